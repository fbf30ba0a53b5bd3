/*
 * Lists the member's points strategies in a pull-to-refresh list and opens a detail screen for a
 * tapped row. The data comes from the entitlement list held by the Singleton. When that list is
 * missing, or when the user pulls to refresh, GetDataTask logs in with the credentials saved in
 * the default shared preferences and requests the points strategies. On success the response is
 * stored in the Singleton and as JSON in preferences, and LoadLoyalty runs again to rebuild the
 * adapter. The fragment also serves as a tab listener, adding a new instance of itself when its
 * tab is selected and removing it when the tab is left.
 */
package uk.co.torvidex.www.pointsstrategy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import uk.co.torvidex.www.businessobjects.PointStrategyDetail;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponsePointStrategy;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pay.PayActivity;

/**
 * PointStrategy Fragment 
 * 
 * allowing the user to view information about their available points strategies
 */

public class PointStrategyFragment extends SherlockFragment implements
		ActionBar.TabListener {

	private PullToRefreshListView listView;
	private Fragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set on the host activity rather than returned as this fragment's view, so
		// the list and the pay button are looked up through the activity.
		getActivity().setContentView(R.layout.pointstrategy_fragment);

		listView = (PullToRefreshListView) getActivity().findViewById(
				R.id.pointStrategyListView);

		Button btnPayNow = (Button) getActivity().findViewById(R.id.btnPayNow);

		btnPayNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent payScreen = new Intent(v.getContext()
						.getApplicationContext(), PayActivity.class);

				v.getContext().startActivity(payScreen);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Loading starts each time the view is created; the view returned comes from the base
		// class.
		this.LoadLoyalty();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void LoadLoyalty() {

		// The network is used only when nothing is cached, meaning either no data object or no
		// entitlement list inside it.
		if ((Singleton.getInstance().getData() == null)
				|| (Singleton.getInstance().getData().pointStrategyEntitlement == null)) {

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			Member m = new Member();

			m.email = settings.getString("MEMBER_EMAIL", "");
			m.password = settings.getString("MEMBER_PASSWORD", "");
			m.orgId = settings.getString("MEMBER_ORGID", "");

			// The task sends the request off the main thread and calls back into LoadLoyalty once
			// the data is stored.
			new GetDataTask().execute(m);

		} else {

			// Each response entry becomes a PointStrategyDetail in the same order and with the
			// same Base64 image decoding as the detail activity, so list indexes match between the
			// two screens.
			ArrayList<PointStrategyDetail> pointStratey = new ArrayList<PointStrategyDetail>();

			ArrayList<ResponsePointStrategy> arrRPS = Singleton.getInstance()
					.getData().pointStrategyEntitlement;
			if (arrRPS != null) {

				for (ResponsePointStrategy rps : arrRPS) {

					PointStrategyDetail vd = new PointStrategyDetail();

					vd.Name = rps.name;
					vd.Terms = rps.terms;
					vd.Balance = rps.balance;
					vd.AwardThreshold = rps.awardThreshold;
					vd.AwardValue = rps.awardValue;
					if (rps.jpeg != null) {
						byte[] decodedString = Base64.decode(rps.jpeg,
								Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(
								decodedString, 0, decodedString.length);
						vd.Jpeg = decodedByte;
					}
					pointStratey.add(vd);
				}
			}

			PointStrategyAdapter adapter = new PointStrategyAdapter(
					getActivity(), pointStratey);
			listView.setAdapter(adapter);

			listView.getRefreshableView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> av, View v,
								int position, long id) {

							// The detail screen receives only an index and rebuilds its own list
							// from the Singleton; tapping the first strategy (position 1) sends 0.
							Intent pointStrateyDetailScreen = new Intent(
									PointStrategyFragment.this.getActivity()
											.getApplicationContext(),
									PointStrategyDetailActivity.class);

							// the pull-to-refresh header occupies the first row
							pointStrateyDetailScreen.putExtra("ListPosition",
									position - 1);

							startActivity(pointStrateyDetailScreen);
						}

					});

			// A pull reads the saved credentials again and starts a new fetch; onRefreshComplete
			// in the task ends the refresh animation.
			this.listView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {

							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(PointStrategyFragment.this
											.getActivity());
							Member m = new Member();

							m.email = settings.getString("MEMBER_EMAIL", "");
							m.password = settings.getString("MEMBER_PASSWORD",
									"");
							m.orgId = settings.getString("MEMBER_ORGID", "");

							new GetDataTask().execute(m);

						}
					});

			this.listView.invalidate();
		}
	}

	/**
	 * Each selection creates a new fragment instance and adds it to the content area; mFragment
	 * keeps it so that onTabUnselected removes that same instance.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mFragment = new PointStrategyFragment();
		ft.add(android.R.id.content, mFragment);
		ft.attach(mFragment);
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.remove(mFragment);
	}

	private class GetDataTask extends AsyncTask<Member, Void, String> {
		/**
		 * The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
		 */
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(PointStrategyFragment.this.getActivity());

			pd.setTitle("Loading Loyalty...");
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(Member... params) {
			String jsonResp = null;

			try {
				// build request

				Request s = new Request(PointStrategyFragment.this.getActivity(), params[0], false);
				// LOGIN and POINTSTRATEGY are combined into one JSON request string, which is sent
				// in a single exchange.
				String str = s.getJSON(EnumSet.of(RequestType.LOGIN,
						RequestType.POINTSTRATEGY));

				// send request and get response
				JSONObject json = Network.sendReceive(str);

				jsonResp = json.toString();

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

			// If any of the caught exceptions occurs, jsonResp stays null and that null is passed
			// on to onPostExecute.
			return jsonResp;

		}

		@Override
		protected void onPostExecute(String result) {

			// A null Response is reported as no network connection, whatever the underlying cause.
			Response resp = SyncResponse.parseJSON(result);

			if (resp != null) {
				String errString = resp
						.GetError(RequestType.POINTSTRATEGY);
				// An empty error string for the POINTSTRATEGY part counts as success.
				if (errString.isEmpty()) {
					Singleton.getInstance().setPointStrategy(resp);

					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(PointStrategyFragment.this
									.getActivity());
					SharedPreferences.Editor editor = settings.edit();

					Gson gson = new Gson();
					// The entitlement list is also saved as JSON under KAPPTURE_POINT in the
					// default preferences.
					editor.putString("KAPPTURE_POINT",
							gson.toJson(resp.pointStrategyEntitlement));

					editor.commit();

					// LoadLoyalty re-reads the Singleton; once the entitlement list is present it
					// takes the display branch and sets a new adapter.
					LoadLoyalty();
				} else {
					FragmentManager fragmentManager = getFragmentManager();

					GenericTextDialog dialog = new GenericTextDialog(
							"Error", errString);

					dialog.show(fragmentManager, "POINTSTRATEGY");
				}
				// The refresh animation is stopped on both the success and the error path.
				listView.onRefreshComplete();
			} else {

				FragmentManager fragmentManager = getFragmentManager();
				GenericTextDialog dialog = new GenericTextDialog("Error",
						"No network connection is available, please try again later");
				dialog.show(fragmentManager, "NETWORK_ERROR");
				listView.onRefreshComplete();
			}

			// The progress dialog is dismissed last, after any error dialog has been shown.
			pd.dismiss();
		}

	}

}
