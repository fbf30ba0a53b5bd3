package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.security.SignInActivity;

/** Runs the app against the stub server, started on a free port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Network.server = "http://localhost:" + server.port() + "/";
        Singleton.getInstance().clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as background work ends. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the activity that `from` started last, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a dialog other than a progress dialog and returns its text. */
    protected static String dialogText() throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.txtText);
        return text != null ? text.getText().toString() : shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** Presses the latest dialog's positive button. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text each data row of a list shows in the view textId, headers left out. */
    protected static List<String> rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Clicks a list's data row, counting past its header rows as the app's listeners expect. */
    protected static void clickRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Pulls the list down and lets go, as a finger does to refresh it. */
    protected static void pull(PullToRefreshListView list) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 0, step[1], 0));
        ShadowLooper.idleMainLooper();
    }

    /** Pulls the list to refresh with the server down: the network error shows and the pull ends. */
    protected void pullFails(PullToRefreshListView list) throws Exception {
        server.stop();
        pull(list);
        assertEquals("No network connection is available, please try again later", dialogText());
        assertFalse(list.isRefreshing());
    }

    /** Selects the main screen's tab of that name. */
    protected static void tab(MainActivity main, String name) {
        com.actionbarsherlock.app.ActionBar bar = main.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++)
            if (bar.getTabAt(i).getText().toString().equals(name))
                bar.selectTab(bar.getTabAt(i));
        ShadowLooper.idleMainLooper();
    }

    /** Signs in through the sign-in screen and opens the main screen it starts. */
    protected static MainActivity signIn(String email, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.txtSignInEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.txtSignInPassword)).setText(password);
        signIn.findViewById(R.id.btnSignInSubmit).performClick();
        return next(signIn, MainActivity.class);
    }

    protected static MainActivity signIn() throws Exception {
        return signIn("demo@example.com", "demo1234");
    }
}
