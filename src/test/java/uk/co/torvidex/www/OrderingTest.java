/*
 * Drives ordering from the Ordering tab through the menu and basket to payment, against the stub
 * server's collection points, products and the member's balances. placeOrder is the shared path:
 * it picks the second collection point, adds two of a drink and one roll, edits a session's end
 * time, opens a product's detail and places the order, returning the payment screen. The tests
 * then pay and check the server's balance, force low funds, build the payment screen straight from
 * an intent, or leave the tab while its loading dialog shows.
 */
package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import uk.co.torvidex.www.businessobjects.LineType;
import uk.co.torvidex.www.businessobjects.OrderDetail;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.ordering.OrderActivity;
import uk.co.torvidex.www.ordering.OrderPaymentActivity;
import uk.co.torvidex.www.ordering.OrderProductDetailActivity;

/** Job 11: ordering, from the collection point to the payment. */
public class OrderingTest extends AppCase {

    /** Chooses the second collection point, adds a drink and a roll, and places the order. */
    private OrderPaymentActivity placeOrder() throws Exception {
        MainActivity main = signIn();
        tab(main, "Ordering");
        TextView collection = (TextView) main.findViewById(R.id.textViewOrderDetailsCollection);
        // The first point's name appears only once loading ends, so waiting here makes sure the
        // list is ready before the select button opens it.
        waitFor(() -> collection.getText().toString().equals("Front Counter"));
        main.findViewById(R.id.btnCollectionPointSelect).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 is the second collection point in the dialog list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Takeaway Window", collection.getText().toString());
        main.findViewById(R.id.btnOrderNext).performClick();

        OrderActivity order = next(main, OrderActivity.class);
        ExpandableListView menu = (ExpandableListView) order.findViewById(R.id.orderList);
        ExpandableListAdapter products = menu.getExpandableListAdapter();
        assertEquals(2, products.getChildrenCount(1)); // the Takeaway Window's menu
        // The drink's add button is kept and pressed twice around the roll's press. The basket
        // must merge both drinks into one row of quantity 2 and keep the order in which products
        // were first added.
        View addDrink = products.getChildView(0, 0, false, null, menu).findViewById(R.id.btnAddOrderProduct);
        addDrink.performClick();
        products.getChildView(1, 0, false, null, menu).findViewById(R.id.btnAddOrderProduct).performClick();
        addDrink.performClick();
        ListView basket = (ListView) order.findViewById(R.id.orderDetailList);
        assertEquals(List.of("Flat White", "Bacon Roll"), rows(basket, R.id.txtOrderPaymentProductName));
        assertEquals(List.of("2", "1"), rows(basket, R.id.txtOrderPaymentQuantity));

        // The shared singleton's data is changed in place, so the open menu sees it on the next
        // click. The detail screen must still open and show the price.
        Singleton.getInstance().getData().ordering.outlet.get(1).session.get(0).parameters.endTime = 0; // the session ends while the menu is open
        menu.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, since position 0 is the group
        // header; the view passed is null.
        menu.performItemClick(null, 1, 0);
        OrderProductDetailActivity detail = next(order, OrderProductDetailActivity.class);
        // 2.80 each, so the two drinks later make 5.60.
        assertEquals("Price: 2.80", ((TextView) detail.findViewById(R.id.txtOrderProductDetailPrice)).getText().toString());

        order.findViewById(R.id.btnPlaceOrder).performClick();
        return next(order, OrderPaymentActivity.class);
    }

    @Test
    public void aPlacedOrderIsPricedSettledAndPaid() throws Exception {
        OrderPaymentActivity payment = placeOrder();
        assertEquals("Takeaway Window", ((TextView) payment.findViewById(R.id.txtCollectionPoint)).getText().toString());
        ListView lines = (ListView) payment.findViewById(R.id.orderPaymentListView);
        assertEquals(List.of("Flat White", "Bacon Roll", "Payments", "Cashless Account", "Total"),
                rows(lines, R.id.txtOrderPaymentProductName));
        // 9.10 is 5.60 plus 3.50. Payments is a 0.00 heading line, and the cashless line covers
        // the whole total.
        assertEquals(List.of("5.60", "3.50", "0.00", "9.10", "9.10"), rows(lines, R.id.txtOrderPaymentPrice));

        payment.findViewById(R.id.btnOrderPaymentPayNow).performClick();
        assertTrue(dialogText().startsWith("Thank you, your order has been placed."));
        StubServer.Member member = server.members.get("1001").get("demo@example.com");
        // Balances are kept in hundredths: 9.10 is 910, taken from 1250.
        assertEquals(Integer.valueOf(1250 - 910), member.balances.get(11));
        // The Total row shown on screen must not be sent to the server as a product.
        assertFalse(member.orders.get(0).products.contains("Total"));
    }

    @Test
    public void theTotalCountsProductsAndDiscountsButNotPayments() {
        ArrayList<OrderDetail> lines = new ArrayList<>();
        // Amounts are in hundredths: two drinks at 280 make 560, and the discount takes 56, giving
        // 504.
        lines.add(new OrderDetail(101, "Flat White", (short) 2, 280, (short) 1, LineType.PRODUCT));
        lines.add(new OrderDetail(0, "10% Off Hot Drinks", (short) 1, -56, (short) 0, LineType.DISCOUNT));
        lines.add(new OrderDetail(0, "Payments", (short) 0, 0, (short) 0, LineType.INFO));
        // The settlement line is left out of the total, which stays 504, shown as 5.04.
        lines.add(new OrderDetail(0, "Cashless Account", (short) 1, 504, (short) 0, LineType.SETTLEMENT));
        Intent intent = new Intent().putExtra("OrderDetails", lines).putExtra("CollectionPointName", "Front Counter");
        OrderPaymentActivity payment = Robolectric.buildActivity(OrderPaymentActivity.class, intent).setup().get();
        ListView list = (ListView) payment.findViewById(R.id.orderPaymentListView);
        // Row 4 is the Total row, added after the four given lines.
        assertEquals("5.04", rows(list, R.id.txtOrderPaymentPrice).get(4));
        // The info row, position 2, is built first and handed back as convertView for the product
        // at position 0. Anything hidden or bolded for the info row would carry over here.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        for (int id : new int[] {R.id.txtOrderPaymentQuantity, R.id.txtAtSign, R.id.txtOrderPaymentPrice})
            assertEquals(View.VISIBLE, recycled.findViewById(id).getVisibility());
        Typeface face = ((TextView) recycled.findViewById(R.id.txtOrderPaymentProductName)).getTypeface();
        assertTrue(face == null || !face.isBold());
        // Expected visible here, unlike the low-funds case below, where it is GONE.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnOrderPaymentPayNow).getVisibility());
    }

    @Test
    public void leavingTheOrderingTabWhileItLoadsEndsTheLoad() throws Exception {
        MainActivity main = signIn();
        tab(main, "Ordering");
        // Right after the tab is picked, the latest dialog is the collection-point loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading Collection Points...", shadowOf(loading).getTitle().toString());
        tab(main, "Vouchers");
        // Switching tabs must close the loading dialog, which is polled for.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void anOrderBeyondTheBalanceShowsLowFunds() throws Exception {
        // Set before sign-in, the balance of 500 is below the 910 the placed order costs, so
        // payment must report low funds and hide the pay button.
        server.members.get("1001").get("demo@example.com").balances.put(11, 500);
        OrderPaymentActivity payment = placeOrder();
        assertTrue(dialogText().startsWith("You don't have enough funds"));
        assertEquals(View.GONE, payment.findViewById(R.id.btnOrderPaymentPayNow).getVisibility());
    }
}
