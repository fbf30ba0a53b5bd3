/*
 * Lets the user build an order from the shared ordering catalogue, send it for pricing, and pass
 * the priced result on to payment. onCreate calls LoadOrdering. If the shared Singleton data has
 * no ordering, LoadOrdering closes the screen; otherwise it wires an expandable product list, an
 * order list and a place-order button around one OrderDetailAdapter basket. The button turns the
 * basket into XML with CreateXmlOrder, Base64-encodes it and sends it through SendOrderTask.
 * CreateXmlOrder also records product names in _productNames, which onPostExecute reads by line
 * position to name the returned lines. A successful reply opens OrderPaymentActivity for a result,
 * and an OK result from payment also closes this screen.
 */
package uk.co.torvidex.www.ordering;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlSerializer;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.LineType;
import uk.co.torvidex.www.businessobjects.OrderDetail;
import uk.co.torvidex.www.businessobjects.OrderingSettlement;
import uk.co.torvidex.www.businessobjects.Product;
import uk.co.torvidex.www.comms.NetworkOrdering;
import uk.co.torvidex.www.comms.ResponseOrdering;
import uk.co.torvidex.www.comms.ResponseOrderingAuth;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.xml.Line;
import uk.co.torvidex.www.xml.LineSettlement;
import uk.co.torvidex.www.xml.Order;
import uk.co.torvidex.www.xml.OrderSettlement;

public class OrderActivity extends SherlockFragmentActivity{

	private ListView orderlistView;
	/**
	 * Basket of chosen lines, shown in the order list and also handed to the product list adapter;
	 * the place-order button reads its data.
	 */
	private OrderDetailAdapter _adapter;
	private ExpandableListView expListView;
	/**
	 * Names of the lines last sent, in sending order. Each CreateXmlOrder call rebuilds it, and
	 * the priced reply reads it by index.
	 */
	private ArrayList<String> _productNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordermain_fragment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LoadOrdering();
	}

	private void LoadOrdering(){

		// Without shared ordering data there is nothing to show, so the screen finishes instead.
		if(Singleton.getInstance().getData() != null && Singleton.getInstance().getData().ordering != null){

			final ResponseOrdering orders = Singleton.getInstance().getData().ordering;

			SlidingUpPanelLayout layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
			layout.setPanelHeight(100);
			ImageView t = (ImageView)layout.findViewById(R.id.imgDrawer);
			layout.setDragView(t);
			layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
				public void onPanelSlide(View panel, float slideOffset) {
				}
				public void onPanelExpanded(View panel) {
				}
				public void onPanelCollapsed(View panel) {
				}
				public void onPanelAnchored(View panel) {
				}
			});


			ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
			_adapter = new OrderDetailAdapter(this, orderDetails);

			Button btnPlaceOrder = (Button)findViewById(R.id.btnPlaceOrder);
			btnPlaceOrder.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// An empty basket only gets a warning dialog and nothing is sent.
					if(_adapter.data.size() == 0){
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setMessage("Select some products before placing order");
						builder.setCancelable(true);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					else{

						String order = CreateXmlOrder(_adapter.data);
						// The XML travels as Base64 text inside the JSON request; getBytes uses
						// the platform default charset.
						String encoded = Base64.encodeToString(order.getBytes(), Base64.DEFAULT); 

						Time now = new Time();
						now.setToNow();

						OrderingSettlement orderingSettlement = new OrderingSettlement();
						// The token comes from the launching intent, which the collection point
						// screen fills from the logged-in member.
						orderingSettlement.header.token = getIntent().getExtras().getString("Token");
						// The order id is the current time as HHMMSS digits: 14:05:09 gives
						// "140509", i.e. 140509, while 09:05:03 gives 90503 because parseInt drops
						// the leading zero.
						orderingSettlement.auth.orderId = Integer.parseInt(String.format("%02d%02d%02d", now.hour, now.minute, now.second));
						orderingSettlement.auth.xmlOrder = encoded;

						new SendOrderTask().execute(orderingSettlement);
					}
				}
			});


			expListView = (ExpandableListView)layout.findViewById(R.id.orderList);
			// CollectionPointId falls back to 0 when the intent lacks it.
			final OrderExpandedProductAdapter expListAdapter = new OrderExpandedProductAdapter(this, orders, _adapter, getIntent().getIntExtra("CollectionPointId", 0));
			expListView.setAdapter(expListAdapter);
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Intent orderProductDetailScreen = new Intent(OrderActivity.this, OrderProductDetailActivity.class);
					Product product = (Product) expListAdapter.getChild(groupPosition, childPosition);
					orderProductDetailScreen.putExtra("Name", product.name);
					orderProductDetailScreen.putExtra("Description", product.description);
					orderProductDetailScreen.putExtra("Price", product.value);
					startActivity(orderProductDetailScreen);

					return false;
				}
			});

			orderlistView = (ListView)findViewById(R.id.orderDetailList);
			orderlistView.setAdapter(_adapter);
		}
		else{
			finish();
		}
	}

	/**
	 * Writes one line element per basket entry under order/content, numbering ids 0, 1, 2 in list
	 * order, so two entries give line ids 0 and 1. Any serializer error is rethrown unchecked.
	 */
	protected String CreateXmlOrder(ArrayList<OrderDetail> data)
	{
		// create an XmlSerializer
		XmlSerializer serializer = Xml.newSerializer(); 
		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer); 
			serializer.startDocument("UTF-8", true); 

			// create the root tag
			serializer.startTag("", "order"); 
			serializer.attribute("", "type", "Sale");
			serializer.attribute("", "sessionId", "1");


			// Cleared here so that the names line up by index with the lines of this request only.
			_productNames.clear();

			int i = 0;

			serializer.startTag("", "content"); 

			for(OrderDetail detail : data){
				serializer.startTag("", "line"); 
				serializer.attribute("", "id", Integer.toString(i));
				serializer.attribute("", "productId", Integer.toString(detail.ProductId));
				serializer.attribute("", "productGroupId", Integer.toString(detail.ProductGroupId));
				serializer.attribute("", "qty", Integer.toString(detail.Quantity));
				serializer.attribute("", "value", Integer.toString(detail.Price));
				serializer.endTag("", "line");	
				i++;

				_productNames.add(detail.Name);
			}

			serializer.endTag("", "content");
			serializer.endTag("", "order");
			serializer.endDocument();

		}
		catch (Exception e) {
			throw new RuntimeException(e); 
		} 

		return writer.toString();
	}

	/**
	 * Runs the pricing request off the UI thread behind a non-cancellable progress dialog.
	 */
	private class SendOrderTask extends AsyncTask<OrderingSettlement, Void, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(OrderActivity.this);  
			pd.setTitle("Calculating Order...");  
			pd.setMessage("Please wait");  
			pd.setCancelable(false);  
			pd.setIndeterminate(true);  
			pd.show();  
		}

		@Override
		protected String doInBackground(OrderingSettlement... params) {

			try {

				Gson gson = new Gson();  
				// Gson builds the request JSON from the settlement object's fields.
				String str = gson.toJson(params[0]);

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

			// Every caught network or JSON failure ends here with null, which onPostExecute
			// reports as a network error.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Gson gson = new Gson(); 
			// Gson returns null for null input, which sends a failed request to the network error
			// branch.
			ResponseOrderingAuth response = gson.fromJson(result, ResponseOrderingAuth.class); 

			if(response != null && response.auth != null){

				String error = response.auth.error;
				// Only an error text of OK, in any case, counts as success; any other text is
				// shown to the user as the error.
				if(error.equalsIgnoreCase("OK")){
					try {

						Serializer serializer = new Persister();	

						byte[] decoded = Base64.decode(response.auth.xmlOrder, Base64.DEFAULT);
						String orderXml = new String(decoded);

						Order order = serializer.read(Order.class, orderXml);

						ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
						int index = 0;
						for(Line line : order.Content){
							OrderDetail od = new OrderDetail();
							od.Name = (_productNames.size() > index) ? _productNames.get(index) : line.VoucherName;
							od.Price = line.Value;
							od.ProductId = line.ProductId;
							od.ProductGroupId = line.ProductGroupId;
							od.Quantity = line.Quantity;
							od.LineType =  (_productNames.size() > index) ? LineType.PRODUCT : LineType.DISCOUNT;
							orderDetails.add(od);
							index++;
						}

						// An INFO row labelled Payments separates the order lines from the
						// settlement lines in the list passed on.
						OrderDetail settlementTitle = new OrderDetail();
						settlementTitle.Name = "Payments";
						settlementTitle.LineType = LineType.INFO;
						orderDetails.add(settlementTitle);

						byte[] decodedSettlements = Base64.decode(response.auth.xmlSettlement, Base64.DEFAULT);
						String settlementXml = new String(decodedSettlements);

						OrderSettlement settlements = serializer.read(OrderSettlement.class, settlementXml);
						for(LineSettlement line : settlements.Content){
							OrderDetail od = new OrderDetail();
							// A settlement line shows its voucher name when it has a non-empty
							// one, otherwise its account name; quantity is fixed at 1.
							od.Name = (line.VoucherName != null && !line.VoucherName.isEmpty()) ? line.VoucherName : line.AccountName;
							od.Price = line.Value;
							od.Quantity = 1;
							od.LineType = LineType.SETTLEMENT;
							orderDetails.add(od);
						}

						Intent orderPayment = new Intent(getApplicationContext(), OrderPaymentActivity.class);
						orderPayment.putExtra("OrderDetails", orderDetails);
						orderPayment.putExtra("Token", getIntent().getStringExtra("Token"));
						orderPayment.putExtra("OrderId", response.auth.orderId);
						orderPayment.putExtra("CollectionPointId", getIntent().getIntExtra("CollectionPointId", 0));
						orderPayment.putExtra("CollectionPointName", getIntent().getStringExtra("CollectionPointName"));
						// Started for a result, so that a completed payment can also finish this
						// screen.
						startActivityForResult(orderPayment, REQUEST_PAYMENT);
					}
					catch(Exception e){
						e.printStackTrace();
						new GenericTextDialog("Error", "Invalid ordering data").show(getSupportFragmentManager(), "ORDERING");
					}
				}
				else{
					FragmentManager fragmentManager = getSupportFragmentManager();
					GenericTextDialog dialog = new GenericTextDialog("Error", error);
					dialog.show(fragmentManager, "ORDERING");
				}
			}
			else
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				GenericTextDialog dialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
				dialog.show(fragmentManager, "NETWORK_ERROR");
			}
			// Dismissed after whichever outcome dialog or screen was started.
			pd.dismiss();
		}
	}

	static final int REQUEST_PAYMENT = 0; 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes, such as a cancelled payment, leave the user on this screen with the
		// basket unchanged.
		if(requestCode == REQUEST_PAYMENT){
			if(resultCode == Activity.RESULT_OK){
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar up button behaves as back, and every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
}
