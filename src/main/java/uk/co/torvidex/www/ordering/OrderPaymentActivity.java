/*
 * Shows the lines of an order before payment and sends the order to the ordering service. onCreate
 * reads the collection point name and the order lines from the launching intent's extras. It sums
 * those lines into a TOTAL row for OrderPaymentAdapter, and it hides the pay button and shows a
 * funds dialog when the settlement sum differs from the order sum. The pay button builds an
 * OrderingCommit from the same extras and passes it to CheckoutOrderTask, which sends it off the
 * UI thread and then shows a success or error dialog. On success the activity finishes with
 * RESULT_OK once the user presses OK.
 */
package uk.co.torvidex.www.ordering;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.LineType;
import uk.co.torvidex.www.businessobjects.OrderDetail;
import uk.co.torvidex.www.businessobjects.OrderingCommit;
import uk.co.torvidex.www.businessobjects.json.Product;
import uk.co.torvidex.www.comms.NetworkOrdering;
import uk.co.torvidex.www.comms.ResponseOrderingCommit;
import uk.co.torvidex.www.misc.GenericTextDialog;

public class OrderPaymentActivity extends SherlockFragmentActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderpayment_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView collection = (TextView) findViewById(R.id.txtCollectionPoint);
        ListView listView = (ListView) findViewById(R.id.orderPaymentListView);
        Button btnOrder = (Button) findViewById(R.id.btnOrderPaymentPayNow);
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order lines are read from the intent again rather than from the displayed
                // list, so the TOTAL row added in onCreate is not sent. Every other line becomes a
                // Product carrying only its id and name, whatever its LineType. A missing OrderId
                // extra gives 0.
                OrderingCommit request = new OrderingCommit();
                request.header.token = getIntent().getStringExtra("Token");
                request.commit.orderId = getIntent().getIntExtra("OrderId",0);
                // The cast keeps only the low 16 bits, so ids must fit in a short; for example
                // 40000 would arrive as -25536.
                request.commit.collectionPoint.id =  (short)getIntent().getIntExtra("CollectionPointId", 0);
                request.commit.collectionPoint.name = getIntent().getStringExtra("CollectionPointName");
                // add the products
                @SuppressWarnings("unchecked")
                ArrayList<OrderDetail> orderDetails = (ArrayList<OrderDetail>)getIntent().getSerializableExtra("OrderDetails");
                for(OrderDetail detail : orderDetails) {
                    Product p = new Product();
                    p.productId = detail.ProductId;
                    p.name = detail.Name;
                    request.commit.products.add(p);
                }
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                new CheckoutOrderTask().execute(request);
            }
        });

        String collectionPointName = getIntent().getStringExtra("CollectionPointName");
        collection.setText(collectionPointName);

        @SuppressWarnings("unchecked")
        ArrayList<OrderDetail> list = new ArrayList<OrderDetail>((ArrayList<OrderDetail>)getIntent().getSerializableExtra("OrderDetails"));
        int orderTotal = 0, settlementTotal = 0;
        // PRODUCT and DISCOUNT lines add Price × Quantity, and SETTLEMENT lines add Price alone,
        // ignoring quantity. Other types add to neither sum. For example, PRODUCT 150×2 plus a
        // DISCOUNT line with Price -50 and Quantity 1 gives orderTotal 250.
        for(OrderDetail orderDetail : list) {
            if(orderDetail.LineType == LineType.DISCOUNT || orderDetail.LineType == LineType.PRODUCT) {
                orderTotal += orderDetail.Price * orderDetail.Quantity;
            }
            if(orderDetail.LineType == LineType.SETTLEMENT) {
                settlementTotal += orderDetail.Price;
            }
        }
        // add a total field
        OrderDetail total = new OrderDetail();
        total.LineType = LineType.TOTAL;
        total.Name = "Total";
        total.Quantity = 1;
        total.Price = orderTotal;
        list.add(total);

        // Any difference, higher or lower, hides the pay button. With orderTotal 250 and
        // settlementTotal 200 the button is gone and the dialog shows. With both at 250 the button
        // stays.
        if(settlementTotal != orderTotal) {
            btnOrder.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            GenericTextDialog dialog = new GenericTextDialog("Low Funds", "You don't have enough funds in your account to make this purchase, please top-up your account and re-place your order.");
            dialog.show(fragmentManager, "ORDERING_ERROR");
        }

        OrderPaymentAdapter adapter = new OrderPaymentAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and only the home item acts, as back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    /**
     * Sends one OrderingCommit on a background thread and reports the result on the UI thread. The
     * progress dialog opened in onPreExecute is closed at the end of onPostExecute on every path.
     */
    private class CheckoutOrderTask extends AsyncTask<OrderingCommit, Void, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(OrderPaymentActivity.this);
            pd.setTitle("Confirming Order...");
            pd.setMessage("Please wait");
            // Non-cancelable, so the user cannot leave the dialog while the request is in flight.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(OrderingCommit... commits) {
            try {
                // convert to JSON
                Gson gson = new Gson();
                // The whole commit is serialized with Gson. Each listed exception is printed and
                // the method returns null, which onPostExecute reports as no network.
                String str = gson.toJson(commits[0]);
                JSONObject json = NetworkOrdering.sendReceive(str);
                return json.toString();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            Gson gson = new Gson();
            // Gson returns null for null input, so a failed request reaches the network-error
            // branch. A response without a commit section does too.
            ResponseOrderingCommit response = gson.fromJson(data,ResponseOrderingCommit.class);
            if(response != null && response.commit != null) {
                String error = response.commit.error;
                // The text "OK", in any letter case, means success. Any other text is shown to the
                // user as the error message.
                if(error.equalsIgnoreCase("OK")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderPaymentActivity.this);
                    Context context =  builder.getContext();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View layout = inflater.inflate(R.layout.generictext_dialog, null);
                    TextView text = (TextView) layout.findViewById(R.id.txtText);
                    text.setText("Thank you, your order has been placed.  We have sent you an email, please present this email when you collect your order.");
                    builder.setTitle("Order Success")
                            .setView(layout)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // RESULT_OK is set only when the user presses OK on the
                                    // success dialog, so the calling screen sees it only after
                                    // that confirmation.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    builder.create();
                    builder.show();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    GenericTextDialog dialog = new GenericTextDialog("Error", error);
                    dialog.show(fragmentManager, "ORDERING_PAYMENT");
                }

            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                GenericTextDialog dialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
                dialog.show(fragmentManager, "NETWORK_ERROR");
            }
            pd.dismiss();
        }
    }
}
