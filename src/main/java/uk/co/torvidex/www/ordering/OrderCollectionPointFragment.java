/*
 * Shows the collection point for an order and starts OrderActivity with it, first loading the
 * ordering data when the shared Singleton holds none. LoadOrdering either wires the next and
 * select buttons from the shared collection point list, defaulting to the first point, or starts
 * GetDataTask with stored member credentials. GetDataTask sends a login and ordering request
 * carrying the last stored database version. It caches the reply JSON when the version changed or
 * reuses the cached JSON when it did not, then stores the result in the Singleton and calls
 * LoadOrdering again. Picking a point in OrderCollectionPointSelector calls back
 * onDialogListItemClick with its list index.
 */
package uk.co.torvidex.www.ordering;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.Ordering;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class OrderCollectionPointFragment extends SherlockFragment implements ActionBar.TabListener, OrderCollectionPointSelector.DialogListItemSelectedListener {

	/**
	 * The chosen point that is passed to OrderActivity; it is set from the first point on load and
	 * from the selector afterwards.
	 */
	private String _collectionPointName;
	private int _collectionId;
	private Fragment _fragment; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the host activity's whole content, so the views below are looked up on the
		// activity rather than on a fragment view.
		getActivity().setContentView(R.layout.ordercollectionpoint_fragment);

		LoadOrdering();
	}

	/**
	 * Each selection builds a fresh fragment, which loads its own data in onCreate.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		_fragment = new OrderCollectionPointFragment();
		ft.add(android.R.id.content, _fragment);
		ft.attach(_fragment);
		onTabReselected(tab, ft);
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Clearing the shared ordering data makes the next fragment fetch it again rather than
		// reuse the old list.
		Singleton.getInstance().getData().ordering = null;
		ft.remove(_fragment);
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	private void LoadOrdering(){

		if(Singleton.getInstance().getData() != null && Singleton.getInstance().getData().ordering != null){

			Button btnOrderNext = (Button)getActivity().findViewById(R.id.btnOrderNext);
			btnOrderNext.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent orderScreen = new Intent(getActivity(), OrderActivity.class);
					orderScreen.putExtra("CollectionPointName", _collectionPointName);
					orderScreen.putExtra("CollectionPointId", _collectionId);
					// The token comes from the logged-in member in the shared data; OrderActivity
					// puts it in its settlement header.
					orderScreen.putExtra("Token", Singleton.getInstance().getData().loginMember.token);
					v.getContext().startActivity(orderScreen);
				}
			});

			Button btnCollectionPointSelect = (Button)getActivity().findViewById(R.id.btnCollectionPointSelect);
			btnCollectionPointSelect.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The selector calls back onDialogListItemClick on this fragment with the
					// picked index.
					DialogFragment dialog = OrderCollectionPointSelector.newInstance(Singleton.getInstance().getData().ordering.collectionPoint, OrderCollectionPointFragment.this);
					dialog.show(getFragmentManager(), "ORDER_COLLECTIONPOINT");
				}
			});

			TextView textViewOrderDetailsCollection = (TextView)getActivity().findViewById(R.id.textViewOrderDetailsCollection);
			// A missing or empty point list hides both buttons, so no order can be started without
			// a point.
			if(Singleton.getInstance().getData().ordering != null && Singleton.getInstance().getData().ordering.collectionPoint != null && Singleton.getInstance().getData().ordering.collectionPoint.size() > 0){
				textViewOrderDetailsCollection.setText(Singleton.getInstance().getData().ordering.collectionPoint.get(0).name);
				_collectionId = Singleton.getInstance().getData().ordering.collectionPoint.get(0).collectionPointId;
				_collectionPointName = Singleton.getInstance().getData().ordering.collectionPoint.get(0).name;
			}
			else{
				textViewOrderDetailsCollection.setText("Ordering is unavailable at this time");

				btnCollectionPointSelect.setVisibility(View.GONE);
				btnOrderNext.setVisibility(View.GONE);
			}
		}
		else{
			// Credentials saved in default preferences are used to log in again; missing keys give
			// empty strings.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

			Member m = new Member();
			m.email = preferences.getString("MEMBER_EMAIL", "");
			m.password = preferences.getString("MEMBER_PASSWORD", "");
			m.orgId = preferences.getString("MEMBER_ORGID", "");

			new GetDataTask().execute(m);
		}
	}

	/**
	 * value is a position in the same collectionPoint list the selector was built from, so it
	 * indexes that list directly.
	 */
	public void onDialogListItemClick(int value) {
		TextView textViewOrderDetailsCollection = (TextView)getActivity().findViewById(R.id.textViewOrderDetailsCollection);
		if(Singleton.getInstance().getData().ordering != null && Singleton.getInstance().getData().ordering.collectionPoint != null && Singleton.getInstance().getData().ordering.collectionPoint.size() > 0){
			textViewOrderDetailsCollection.setText(Singleton.getInstance().getData().ordering.collectionPoint.get(value).name);
			_collectionId = Singleton.getInstance().getData().ordering.collectionPoint.get(value).collectionPointId;
			_collectionPointName = Singleton.getInstance().getData().ordering.collectionPoint.get(value).name;
		}
		else
			textViewOrderDetailsCollection.setText("No Collection Points");
	}

	private class GetDataTask extends AsyncTask<Member, Void, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());  
			pd.setTitle("Loading Collection Points...");  
			pd.setMessage("Please wait");  
			pd.setCancelable(false);  
			pd.setIndeterminate(true);  
			pd.show();  
		}

		@Override
		protected String doInBackground(Member... params) {
			try {
				Request request = new Request(getActivity(), params[0], false);

				// load the remembered value of the last received version of the Ordering database
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

				// generate the JSON including Ordering database version
				request.all.ordering = new Ordering();
				// -1 is sent when no version has been stored yet, so the first reply is stored
				// unless its own version is also -1.
				request.all.ordering.dbVersion = preferences.getInt("ORDERID", -1);
				String str = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.ORDERING));

				JSONObject json = Network.sendReceive(str);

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
		protected void onPostExecute(String result) {
			// the tab was left while loading: a new fragment loads again when it is selected
			if(!isAdded()){
				pd.dismiss();
				return;
			}
			Response response =  SyncResponse.parseJSON(result);

			if(response != null){
				// An empty error string for the ORDERING part means success.
				String error = response.GetError(RequestType.ORDERING);

				if(error.isEmpty()){

					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					int storedVersion = preferences.getInt("ORDERID", -1);

					// A new version is saved along with the full reply JSON: with 3 stored and 4
					// received, ORDERID becomes 4 and ORDER holds this reply.
					if(response.ordering.dbVersion != storedVersion){
						SharedPreferences.Editor e = preferences.edit();
						e.putInt("ORDERID", response.ordering.dbVersion);
						e.putString("ORDER", result);
						e.commit();
					}
					else{
						// For the same version, the reply is replaced by the cached JSON saved
						// when that version was first received.
						String order = preferences.getString("ORDER", "");
						if(!order.isEmpty())
							response = SyncResponse.parseJSON(order);
						else{
							FragmentManager fragmentManager = getFragmentManager();
							GenericTextDialog dialog = new GenericTextDialog("Error", "Invalid ordering data");
							dialog.show(fragmentManager, "ORDERING");
						}
					}

					// The result goes into the shared data, then LoadOrdering runs again so the
					// view is wired from it.
					Singleton.getInstance().setOrdering(response);
					LoadOrdering();
				}
				else{
					FragmentManager fragmentManager = getFragmentManager();
					GenericTextDialog dialog = new GenericTextDialog("Error", error);
					dialog.show(fragmentManager, "ORDERING");
				}
			}
			else
			{
				FragmentManager fragmentManager = getFragmentManager();
				GenericTextDialog dialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
				dialog.show(fragmentManager, "NETWORK_ERROR");
			}

			pd.dismiss();
		}
	}
}
