/*
 * Drives the app under Robolectric against StubServer, using AppCase helpers such as signIn, tab,
 * next, rows, pull, waitFor, dialogText and confirm. The tests cover the account balances list, a
 * top-up and the server-side balance it changes, and the register-card message for an account
 * without credit. They also cover top-up choices built from minimum and maximum extras, row
 * recycling in AccountAdapter, and the pay screen's QR code and member email, which are fetched
 * again once the cache is cleared.
 */
package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import uk.co.torvidex.www.account.AccountAdapter;
import uk.co.torvidex.www.account.AccountDetail;
import uk.co.torvidex.www.account.AccountTopUpActivity;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pay.PayActivity;

/** Jobs 6 and 7: accounts with their top-ups, and pay. */
public class AccountTest extends AppCase {

    /**
     * The header view count is added because the pull-to-refresh list's adapter includes its
     * headers, so row 0 means the first account. next then returns the AccountTopUpActivity that
     * the click started.
     */
    private static AccountTopUpActivity topUp(MainActivity main, ListView list, int row) throws Exception {
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.btnTopUp).performClick();
        return next(main, AccountTopUpActivity.class);
    }

    @Test
    public void accountsListBalancesAndATopUpRaisesTheBalance() throws Exception {
        MainActivity main = signIn();
        tab(main, "Accounts");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.accountListView)).getRefreshableView();
        assertEquals(List.of("12.50", "15.00", "3.00"), rows(list, R.id.txtAccountBalance));

        AccountTopUpActivity topUp = topUp(main, list, 0);
        topUp.findViewById(R.id.btnSelectValue).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 is the £15.00 choice, as the next assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("£15.00", ((TextView) topUp.findViewById(R.id.txtTopUpValue)).getText().toString());
        topUp.findViewById(R.id.btnTopUp).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Are you sure you want to top-up your account by 15.00?", dialogText());
        confirm();
        assertTrue(dialogText().startsWith("Thank you for topping up"));
        StubServer.Member member = server.members.get("1001").get("demo@example.com");
        // The balance is kept in pence: 1250 + 1500 = 2750, that is 12.50 plus the 15.00 top-up.
        assertEquals(Integer.valueOf(2750), member.balances.get(11));

        // Changed only on the server, so reading "9.00" after the pull shows that the list reloads
        // from the server and not from the cache.
        member.balances.put(11, 900);
        PullToRefreshListView refreshable = (PullToRefreshListView) main.findViewById(R.id.accountListView);
        pull(refreshable);
        waitFor(() -> rows(list, R.id.txtAccountBalance).get(0).equals("9.00"));
        pullFails(refreshable);
    }

    @Test
    public void anAccountWithoutCreditShowsTheRegisterCardMessage() throws Exception {
        MainActivity main = signIn();
        tab(main, "Accounts");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.accountListView)).getRefreshableView();
        // Row 1 is the account without credit, so the value choices are hidden and the
        // register-card message is shown.
        AccountTopUpActivity topUp = topUp(main, list, 1);
        TextView message = (TextView) topUp.findViewById(R.id.txtIsCreditAvailable);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, topUp.findViewById(R.id.valuesLayout).getVisibility());
        // Compares plain text, since the message is shown from the HTML string resource.
        assertEquals(android.text.Html.fromHtml(topUp.getString(R.string.accounttoptup_registercard)).toString(),
                message.getText().toString());
    }

    @Test
    public void topUpChoicesStepByTenFromTheMinimumAndStopAtTen() throws Exception {
        Singleton.getInstance().getData().accountEntitlement = new ArrayList<>();
        List<String> choices = new ArrayList<>();
        Locale locale = Locale.getDefault();
        // The expected "£1.00" style below shows that amounts keep a decimal point even under this
        // locale.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            // Expected results: {5000, 5000} gives no choices. {100, 20000} gives ten, from £1.00
            // in steps of £10 to £91.00, cut off at ten. {550, 5000} gives five, from £5.00 to
            // £45.00, because £55.00 is over the £50.00 maximum.
            for (int[] limits : new int[][] {{5000, 5000}, {100, 20000}, {550, 5000}}) {
                Intent intent = new Intent().putExtra("AccountId", 11).putExtra("AccountMin", limits[0]).putExtra("AccountMax", limits[1]);
                AccountTopUpActivity topUp = Robolectric.buildActivity(AccountTopUpActivity.class, intent).setup().get();
                topUp.findViewById(R.id.btnSelectValue).performClick();
                ShadowLooper.idleMainLooper();
                CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
                choices.add(items.length + (items.length > 0 ? " " + items[0] + ".." + items[items.length - 1] : ""));
            }
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        } finally {
            // Restores the default locale so later tests format amounts as before.
            Locale.setDefault(locale);
        }
        assertEquals(List.of("0", "10 £1.00..£91.00", "5 £5.00..£45.00"), choices);
    }

    @Test
    public void aRecycledRowShowsNoImageForAnAccountWithoutOne() {
        AccountDetail pictured = new AccountDetail();
        pictured.isCreditByMember = false;
        pictured.Jpeg = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        AccountDetail plain = new AccountDetail();
        plain.isCreditByMember = false;
        AccountAdapter adapter = new AccountAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        adapter.setData(new ArrayList<>(List.of(pictured, plain)));
        // Row 0 is built for the pictured account, then handed back as convertView for the plain
        // one, so the test checks that the old bitmap is cleared rather than reused.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertNull(((ImageView) row.findViewById(R.id.imgAccountJpeg)).getDrawable());
    }

    @Test
    public void payShowsTheQrCodeAndEmailFetchingThemWhenNeeded() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.btnPayNow).performClick();
        PayActivity pay = next(main, PayActivity.class);
        assertNotNull(((ImageView) pay.findViewById(R.id.imgViewQrCode)).getDrawable());
        assertEquals("demo@example.com", ((TextView) pay.findViewById(R.id.textViewMember)).getText().toString());

        // Clearing the cache makes the second PayActivity fetch the member from the server;
        // waitFor polls until the email arrives.
        Singleton.getInstance().clear();
        PayActivity fetched = Robolectric.buildActivity(PayActivity.class).setup().get();
        TextView member = (TextView) fetched.findViewById(R.id.textViewMember);
        waitFor(() -> member.getText().toString().equals("demo@example.com"));
        assertNotNull(((ImageView) fetched.findViewById(R.id.imgViewQrCode)).getDrawable());
    }
}
