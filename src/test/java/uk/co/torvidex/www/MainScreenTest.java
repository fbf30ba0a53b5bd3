/*
 * Checks the main screen's tabs, its menu items (statement, settings, sign out, share) and the
 * reservations screen, using the demo member on the stub server. Menu items are clicked through
 * the activity shadow and the main looper is idled, so work they post runs before the started
 * activity or dialog is read. The statement test follows the options dialog's choice into
 * preferences, into a second StatementActivity built afterwards, and through a recreation that
 * must keep the dialog showing.
 */
package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import uk.co.torvidex.www.misc.AboutActivity;
import uk.co.torvidex.www.misc.SettingsActivity;
import uk.co.torvidex.www.reservations.ReservationsDetailActivity;
import uk.co.torvidex.www.security.SignInActivity;
import uk.co.torvidex.www.statement.StatementActivity;

/** Jobs 4 and 12 to 16: the main screen, its menu and the reservations screen. */
public class MainScreenTest extends AppCase {

    /**
     * Clicks a menu item and runs posted main-thread work, so whatever it starts is queued before
     * the caller looks.
     */
    private static void menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsFollowTheFeatureListAndPushRegistrationReachesTheServer() throws Exception {
        // The organisation's feature list is overridden before sign-in, and the three expected
        // tabs stand for the three features left.
        server.orgs.get("1001").addProperty("clientFeatureCSV", "1,4,7");
        MainActivity main = signIn();
        ActionBar bar = main.getSupportActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++)
            tabs.add(bar.getTabAt(i).getText().toString());
        assertEquals(List.of("Vouchers", "Loyalty", "Ordering"), tabs);

        StubServer.Member member = server.members.get("1001").get("demo@example.com");
        // Push registration finishes in the background after the main screen opens, so the member
        // record is polled until the id arrives.
        waitFor(() -> member.pushRegistrationId != null);
        assertEquals("YOUR_GCM_SENDER_ID:uk.co.torvidex.www", member.pushRegistrationId);
    }

    @Test
    public void statementShowsNewestFirstAndOptionsHideAKind() throws Exception {
        MainActivity main = signIn();
        menu(main, R.id.menuStatement);
        StatementActivity statement = next(main, StatementActivity.class);
        ListView list = ((PullToRefreshListView) statement.findViewById(R.id.statementListView)).getRefreshableView();
        List<String> names = rows(list, R.id.txtStatementName);
        // Nine entries, newest first: the allowance entry at the top and the gift card at the
        // bottom.
        assertEquals(9, names.size());
        assertEquals("Staff Lunch Allowance", names.get(0));
        assertEquals("Gift Card: Birthday gift", names.get(8));

        shadowOf(statement).clickMenuItem(R.id.menuOptions);
        ShadowLooper.idleMainLooper();
        // Item 2 of the options list is ticked, then confirmed. The test expects Staff Lunch
        // Allowance rows hidden, STATEMENT_2 false and STATEMENT_0 still true.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        confirm();
        assertFalse(rows(list, R.id.txtStatementName).contains("Staff Lunch Allowance"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertFalse(prefs.getBoolean("STATEMENT_2", true));
        assertTrue(prefs.getBoolean("STATEMENT_0", false));

        // A new StatementActivity must read the saved choice back: 9 rows less the 1 hidden leaves
        // 8.
        ActivityController<StatementActivity> again = Robolectric.buildActivity(StatementActivity.class).setup();
        ListView list2 = ((PullToRefreshListView) again.get().findViewById(R.id.statementListView)).getRefreshableView();
        assertEquals(8, rows(list2, R.id.txtStatementName).size());

        shadowOf(again.get()).clickMenuItem(R.id.menuOptions);
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity as a configuration change would. The options dialog must
        // come back under its STATEMENT_OPTIONS fragment tag and still be showing.
        again.recreate();
        assertTrue(((DialogFragment) again.get().getSupportFragmentManager().findFragmentByTag("STATEMENT_OPTIONS")).getDialog().isShowing());
        // Uses the first statement screen's list. pullFails stops the server, so it comes last.
        pullFails((PullToRefreshListView) statement.findViewById(R.id.statementListView));
    }

    @Test
    public void settingsShowTheMemberPrivacyAndAbout() throws Exception {
        MainActivity main = signIn();
        menu(main, R.id.menuSettings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.settingsListView);
        // Row 0's right-hand text is the member's email. Rows 2 and 6 are counted past any headers
        // by clickRow.
        assertEquals("demo@example.com", rows(list, R.id.txtSettingsRight).get(0));
        clickRow(list, 2);
        assertTrue(dialogText().contains("Privacy"));
        clickRow(list, 6);
        next(settings, AboutActivity.class);
    }

    @Test
    public void signOutClearsTheCredentialsAndOpensSignIn() throws Exception {
        MainActivity main = signIn();
        menu(main, R.id.menuSignOut);
        // Sign out asks first. confirm presses the positive button, after which the password and
        // organisation must be empty.
        confirm();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("", prefs.getString("MEMBER_PASSWORD", ""));
        assertEquals("", prefs.getString("MEMBER_ORGID", ""));
        next(main, SignInActivity.class);
    }

    @Test
    public void shareOffersTheSharingText() throws Exception {
        MainActivity main = signIn();
        menu(main, R.id.menuShare);
        // Share starts a chooser wrapping the share intent, so the text is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.sharing), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reservationsScreenOpens() {
        // Only checks that the screen builds and its window is shown.
        assertTrue(Robolectric.buildActivity(ReservationsDetailActivity.class).setup().get().getWindow().getDecorView().isShown());
    }
}
