/*
 * Runs the ordering screen: a product menu, a sliding basket panel, a collection point picker and
 * a checkout button. onCreate sets the activity's content view and calls LoadOrdering, which
 * builds the screen from the ordering data cached in the Singleton. When nothing is cached,
 * LoadOrdering reads the saved member credentials and starts GetDataTask instead. That task
 * fetches the ordering data off the UI thread, stores it in preferences and the Singleton, and
 * calls LoadOrdering again, which then takes the building branch. The basket adapter is shared by
 * the menu adapter, the basket list and checkout. Picking a collection point rebuilds only the
 * menu adapter.
 */
package uk.co.torvidex.www.ordering;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.OrderDetail;
import uk.co.torvidex.www.businessobjects.Ordering;
import uk.co.torvidex.www.businessobjects.Product;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseOrdering;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class OrderFragment extends SherlockFragment implements ActionBar.TabListener, OrderCollectionPointSelector.DialogListItemSelectedListener {

    private ExpandableListView expListView;
    private ListView orderlistView;
    OrderDetailAdapter adapter;
    /**
     * Fragment added by onTabSelected and removed again by onTabUnselected.
     */
    private Fragment mFragment;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the whole activity's content. LoadOrdering finds its views through
		// getActivity(), so it must run after this line.
		getActivity().setContentView(R.layout.ordermain_fragment);
		LoadOrdering();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Create a new layout manager instance
				mFragment = new OrderFragment();
			    // Add the layout manager to the content view
				ft.add(android.R.id.content,  mFragment);
				ft.attach(mFragment);
		onTabReselected(tab, ft);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Clearing the cached ordering makes the next LoadOrdering download it again instead of
		// reusing it.
		Singleton.getInstance().getData().ordering = null;
		ft.remove(mFragment);	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	private void LoadOrdering() {
		
		// Both the data holder and its ordering must be present. Otherwise the else branch fetches
		// them, and the task reruns this method when it finishes.
		if (Singleton.getInstance().getData() != null && Singleton.getInstance().getData().ordering != null) {
			
			final ResponseOrdering orders = Singleton.getInstance().getData().ordering;
			
			// set up the sliding panel for the basket.
			final SlidingUpPanelLayout layout = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);		    
		    
		    layout.setPanelHeight(100);
		    
		    ImageView t = (ImageView) layout.findViewById(R.id.imgDrawer);
		    // Only the drawer image acts as the drag handle for the panel.
		    layout.setDragView(t);
		    layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
		        @Override
		        public void onPanelSlide(View panel, float slideOffset) {
		        }
		
		        @Override
		        public void onPanelExpanded(View panel) {
		        }
		
		        @Override
		        public void onPanelCollapsed(View panel) {
		        }

		        @Override
		        public void onPanelAnchored(View panel) {
		        }
		    });
		    
		    // Baskets
		    final ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		    // Each call creates a new empty basket list, so rerunning this method starts with an
		    // empty basket.
		    adapter = new OrderDetailAdapter(getActivity(),orderDetails);
		    
		    /** Set checkout click **/
		    Button btnCheckout = (Button)getActivity().findViewById(R.id.btnCheckout);
		    btnCheckout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	// An empty basket only shows an alert; no payment screen is opened.
	            	if(adapter.data.size()==0) {
	            		// create alert
		            	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	        		    builder.setMessage("Select some products before paying");
	        		    builder.setCancelable(true);
	        		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	            public void onClick(DialogInterface dialog, int id) {
	        	                dialog.dismiss();
	        	            }
	        	        });		        
	        		    AlertDialog alertDialog = builder.create();
	        			
	        		    // Show dialog
	        			alertDialog.show();
	            	}
	            	else {
		                Intent orderPaymentScreen = new Intent(getActivity(), OrderPaymentActivity.class);
		                // The basket list is handed to the payment screen under the key
		                // OrderDetails.
		                orderPaymentScreen.putExtra("OrderDetails", adapter.data);
		                v.getContext().startActivity(orderPaymentScreen);
		                // Rebuilding here replaces the basket with a new empty one and rebinds the
		                // menu to it.
		                LoadOrdering();
	            	}
	            }
	        });
		    
		    // Menu
		    expListView = (ExpandableListView) layout.findViewById(R.id.orderList);
		    // Get the default
		    int collectionPointId = 0;
		    
		    // The first collection point is the default. With none, the id passed to the menu
		    // adapter stays 0.
		    if (Singleton.getInstance().getData().ordering != null && Singleton.getInstance().getData().ordering.collectionPoint != null && Singleton.getInstance().getData().ordering.collectionPoint.size() > 0)
		    	collectionPointId = Singleton.getInstance().getData().ordering.collectionPoint.get(0).collectionPointId;
		    
		    // create the adapter by passing your ArrayList data
		    OrderExpandedProductAdapter expListAdapter = new OrderExpandedProductAdapter(getActivity(), orders, adapter, collectionPointId);
		    expListView.setAdapter(expListAdapter);
		    
		    // Product Click
		    expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			    @Override
			    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			                                int childPosition, long id) {
			 
			        Intent orderProductDetailScreen = new Intent(getActivity().getApplicationContext(), OrderProductDetailActivity.class);
			        	
			        // The clicked row's Product is read back from the adapter by the same
			        // positions the row view was built from.
			        Product product = (Product) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					        	
			        orderProductDetailScreen.putExtra("Name", product.name);
			        orderProductDetailScreen.putExtra("Description", product.description);
			        orderProductDetailScreen.putExtra("Price", product.value);
					        	
			        startActivity(orderProductDetailScreen);

			        // Returning false leaves the click unconsumed.
			        return false;
			    }
			});
		    
		    // collection points
		    Button btnCollectionPointSelect = (Button) getActivity().findViewById(R.id.btnCollectionPointSelect);			
		    btnCollectionPointSelect.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Passing this fragment as the listener makes the selector report the chosen
	            	// index back through onDialogListItemClick.
	            	DialogFragment dialog = OrderCollectionPointSelector.newInstance(Singleton.getInstance().getData().ordering.collectionPoint, OrderFragment.this);
	            	dialog.show(getFragmentManager(), "ORDER_COLELCTIONPOINT");
	            }
	        });
		    
		 // set the collection point text view
		    TextView textViewOrderDetailsCollection = (TextView) getActivity().findViewById(R.id.textViewOrderDetailsCollection);
		    
		    if (Singleton.getInstance().getData().ordering != null && Singleton.getInstance().getData().ordering.collectionPoint != null && Singleton.getInstance().getData().ordering.collectionPoint.size() > 0)
		    	textViewOrderDetailsCollection.setText(Singleton.getInstance().getData().ordering.collectionPoint.get(0).name);
		    else
		    	textViewOrderDetailsCollection.setText("No Collection Points");
		    
		    // basket
		    orderlistView = (ListView) getActivity().findViewById(R.id.orderDetailList);
		    // The basket list uses the shared adapter, so the menu's add buttons refresh it
		    // through notifyDataSetChanged.
		    orderlistView.setAdapter(adapter);
		} else {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Member m = new Member();
			// These are credentials saved earlier in the default preferences. A missing value
			// becomes an empty string and is still sent.
			m.email = preferences.getString("MEMBER_EMAIL", "");
			m.password = preferences.getString("MEMBER_PASSWORD", "");
			m.orgId = preferences.getString("MEMBER_ORGID", "");
			new GetDataTask().execute(m);
		}
	}
	
	/**
	 * Downloads login and ordering data on a background thread, showing a progress dialog from
	 * start to finish.
	 */
	private class GetDataTask extends AsyncTask<Member, Void, String> {
		private ProgressDialog pd;
		
		protected void onPreExecute() {
			// Display progress dialog
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading Menu...");
			pd.setMessage("Please wait");
			// The dialog is not cancelable, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);    				
			pd.show();
		}
		
		/* invoked on the thread pool after onPreExecute() completes */
		@Override
		protected String doInBackground(Member... params) { 
			try {
				
				Request request = new Request(getActivity(), params[0], false);
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
				
				request.all.ordering = new Ordering();
				// Sends the stored ordering version, or -1 when none is stored, alongside the
				// login request.
				request.all.ordering.dbVersion = preferences.getInt("ORDERID", -1);
				
				// retrieve all our data
		        String str = request.getJSON(EnumSet.of(RequestType.LOGIN,RequestType.ORDERING));
		        
		        JSONObject json = Network.sendReceive(str);
		        
		        return json.toString();
			}
			catch (KeyManagementException e) {
				e.printStackTrace();
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			} 
			catch (NoSuchAlgorithmException e) {
				 e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
	        
			// Each caught failure ends up here, and the null result makes onPostExecute show the
			// network error dialog.
			return null;
		} 
		
		/* invoked on the UI thread after the background computation finishes */
		@Override 
		protected void onPostExecute(String result) {
			Response response = SyncResponse.parseJSON(result);
			
			if (response != null) {
				
				// check there is no error.
		        String error = response.GetError(RequestType.ORDERING);
		        
		        // An empty error string for ORDERING means the request succeeded.
		        if (error.isEmpty()) {
		        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					int storedVersion = preferences.getInt("ORDERID", -1);
					
					// do we need to sync
					if (response.ordering.dbVersion != storedVersion) {
						SharedPreferences.Editor e = preferences.edit();
			        	e.putInt("ORDERID", response.ordering.dbVersion);
			        	e.putString("ORDER", result);
			        	e.commit();
			        	Singleton.getInstance().setOrdering(response);
					} else {
						Singleton.getInstance().setOrdering(SyncResponse.parseJSON(preferences.getString("ORDER", "")));
					}
					
					// The Singleton now holds ordering data, so this call builds the screen
					// instead of fetching again.
					LoadOrdering();
		        }
		        else {
		        	FragmentManager fragmentManager = getFragmentManager(); 
		        	GenericTextDialog networkDialog = new GenericTextDialog("Error", error);
		        	networkDialog.show(fragmentManager, "ORDERING"); 
		        }
			}
			else {
				FragmentManager fragmentManager = getFragmentManager(); 
	        	GenericTextDialog networkDialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
	        	networkDialog.show(fragmentManager, "NETWORK_ERROR"); 
			}
			
			// This runs on every path, so the progress dialog closes whether loading worked or
			// not.
			pd.dismiss(); 
        }   
	}

	@Override
	public void onDialogListItemClick(int value) {
		// set the collection point text view
	    TextView textViewOrderDetailsCollection = (TextView) getActivity().findViewById(R.id.textViewOrderDetailsCollection);
	    
	    if (Singleton.getInstance().getData().ordering != null && Singleton.getInstance().getData().ordering.collectionPoint != null) {
	    	textViewOrderDetailsCollection.setText(Singleton.getInstance().getData().ordering.collectionPoint.get(value).name);
	    	// A fresh menu adapter picks the session for the chosen point's outlet. The same
	    	// basket adapter is passed again, so items already added stay in the basket.
	    	expListView.setAdapter(new OrderExpandedProductAdapter(getActivity(), Singleton.getInstance().getData().ordering, adapter, Singleton.getInstance().getData().ordering.collectionPoint.get(value).collectionPointId));
	    } else
	    	textViewOrderDetailsCollection.setText("No Collection Points");
	}
}
