/*
 * Checks the Vouchers, Loyalty and Rewards tabs and the detail screens their rows open, against
 * the demo member's data on the stub server. Most tests sign in, pick a tab, read the rows of its
 * pull-to-refresh list, click a row, read the detail screen's text, and end with pullFails, which
 * stops the server. Two checks work on views directly: a voucher adapter asked to reuse a row, and
 * the stamp grid, whose cells are compared by bitmap identity.
 */
package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.torvidex.www.businessobjects.VoucherDetail;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pointsstrategy.PointStrategyDetailActivity;
import uk.co.torvidex.www.reward.RewardProgressActivity;
import uk.co.torvidex.www.reward.RewardStampActivity;
import uk.co.torvidex.www.voucher.VoucherAdapter;
import uk.co.torvidex.www.voucher.VoucherDetailActivity;

/** Jobs 5, 9 and 10: vouchers, loyalty points and rewards. */
public class LoyaltyTest extends AppCase {

    /**
     * Unwraps the pull-to-refresh widget to the ListView holding the rows, which is what rows and
     * clickRow expect.
     */
    private static ListView list(MainActivity main, int id) {
        return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
    }

    /**
     * Reads a TextView's text by id on any activity. A view of another type fails with
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void vouchersListOpensTheDetailAndItsTerms() throws Exception {
        MainActivity main = signIn();
        ListView list = list(main, R.id.voucherListView);
        // No tab is picked first: the vouchers list is read as the main screen opens.
        assertEquals(List.of("Staff Lunch Allowance", "10% Off Hot Drinks", "Breakfast Deal", "Free Cookie"),
                rows(list, R.id.txtVoucherName));
        clickRow(list, 0);
        VoucherDetailActivity detail = next(main, VoucherDetailActivity.class);
        // The 17.50 remaining is the 25.00 allowance less the 7.50 used.
        assertEquals("You have used 7.50 of your 25.00 allowance.  You have 17.50 remaining.", text(detail, R.id.txtPeriodBalance));
        shadowOf(detail).clickMenuItem(R.id.menuTerms);
        assertEquals("Valid on food only. Unused allowance does not carry over to the next month.", dialogText());
        pullFails((PullToRefreshListView) main.findViewById(R.id.voucherListView));
    }

    @Test
    public void aRecycledVoucherRowShowsNoImageForAVoucherWithoutOne() {
        // The first voucher has a 4x4 bitmap and the second has none.
        VoucherDetail pictured = new VoucherDetail();
        pictured.Jpeg = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        VoucherAdapter adapter = new VoucherAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
                new ArrayList<>(List.of(pictured, new VoucherDetail())));
        // The row built for position 0 is passed back as convertView for position 1, so an image
        // left over from the pictured voucher would appear as a non-null drawable.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertNull(((ImageView) row.findViewById(R.id.imgVoucherJpeg)).getDrawable());
    }

    @Test
    public void loyaltyShowsTheBalanceCashValueAndThreshold() throws Exception {
        MainActivity main = signIn();
        tab(main, "Loyalty");
        ListView list = list(main, R.id.pointStrategyListView);
        assertEquals(List.of("Balance: 37 Points"), rows(list, R.id.txtPointStrategyBalance));
        // clickRow adds the header count, so row 0 is the balance row and not a header.
        clickRow(list, 0);
        PointStrategyDetailActivity detail = next(main, PointStrategyDetailActivity.class);
        assertEquals("Points Cash Value: 5.00", text(detail, R.id.txtPointStrategyDetailAwardValue));
        assertEquals("When you reach 100 Points your account will be credited with the monetary value",
                text(detail, R.id.txtPointStrategyDetailInfo));
        pullFails((PullToRefreshListView) main.findViewById(R.id.pointStrategyListView));
    }

    @Test
    public void rewardsShowTheStampCardAndTheSpendProgress() throws Exception {
        MainActivity main = signIn();
        // voucherEntitlement is nulled in the shared singleton before the tab opens. The adapter
        // is then awaited, since the test expects it to be unset until background work ends.
        Singleton.getInstance().getData().voucherEntitlement = null;
        tab(main, "Rewards");
        ListView list = list(main, R.id.rewardListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Coffee Stamp Card", "Spend and Save"), rows(list, R.id.txtRewardName));

        clickRow(list, 0);
        RewardStampActivity stamps = next(main, RewardStampActivity.class);
        GridView grid = (GridView) stamps.findViewById(R.id.gridviewReward);
        ListAdapter cells = grid.getAdapter();
        // The stamp card has 8 cells. Cells 0 and 2 must return the very same bitmap object and
        // cell 3 a different one, so these are identity checks, not pixel comparisons.
        assertEquals(8, cells.getCount());
        Bitmap active = stamp(cells, grid, 0);
        assertSame(active, stamp(cells, grid, 2));
        assertNotSame(active, stamp(cells, grid, 3));

        clickRow(list, 1);
        RewardProgressActivity progress = next(main, RewardProgressActivity.class);
        // The expected sentence puts the 18.50 spent against the 50.00 target.
        assertEquals("You have currently spent 18.50, when you reach 50.00 you will receive your reward",
                text(progress, R.id.textViewRewardProgressInfo));
        pullFails((PullToRefreshListView) main.findViewById(R.id.rewardListView));
    }

    /**
     * Builds a fresh cell with no convertView and unwraps its drawable. Each cell must be an
     * ImageView holding a BitmapDrawable, or the casts fail.
     */
    private static Bitmap stamp(ListAdapter cells, GridView grid, int position) {
        return ((BitmapDrawable) ((ImageView) cells.getView(position, null, grid)).getDrawable()).getBitmap();
    }
}
