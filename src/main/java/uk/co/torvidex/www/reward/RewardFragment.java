/*
 * Shows the member's rewards in a pull-to-refresh list built from voucher data held in Singleton,
 * and fetches that data from the server when it is not loaded yet or when the user pulls to
 * refresh. LoadReward either builds the list or starts GetDataTask, whose onPostExecute stores the
 * response in Singleton and in preferences and then calls LoadReward again. Tapping a reward finds
 * its reward position by voucher id and opens the stamp or progress screen, depending on the
 * reward type. The fragment also serves as its own tab listener, adding and removing a fresh
 * instance as its tab changes.
 */
package uk.co.torvidex.www.reward;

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
import uk.co.torvidex.www.businessobjects.RewardDetail;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseReward;
import uk.co.torvidex.www.comms.ResponseVoucherRewardPosition;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pay.PayActivity;

public class RewardFragment extends SherlockFragment implements ActionBar.TabListener {
	/**
	 * Rewards in server order, rebuilt by each LoadReward call; the click handler indexes it by
	 * list position minus the header, so it must stay the list the adapter holds.
	 */
	private ArrayList<RewardDetail> mRewards;
	private PullToRefreshListView listView;
	/**
	 * Instance added by onTabSelected and removed by onTabUnselected; it stays null until a tab is
	 * selected on this listener.
	 */
	private Fragment mFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the host activity's whole content with the reward layout, so the list and the
        // pay button are found through the activity rather than through a fragment view.
        getActivity().setContentView(R.layout.reward_fragment);
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.rewardListView);
        
        Button btnPayNow = (Button) getActivity().findViewById(R.id.btnPayNow);
		btnPayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent payScreen;
				payScreen = new Intent(v.getContext().getApplicationContext(), PayActivity.class);
				v.getContext().startActivity(payScreen);
			}
		});
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // LoadReward uses listView, which onCreate sets, and onCreate runs before onCreateView in
        // the fragment lifecycle.
        LoadReward();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void LoadReward() {
		// Builds from loaded data only when both the data and its voucher entitlement exist;
		// otherwise the else branch fetches from the server.
		if (Singleton.getInstance().getData() != null && Singleton.getInstance().getData().voucherEntitlement != null) {
			mRewards = new ArrayList<RewardDetail>();
			
	    	ArrayList<ResponseReward> rewards = Singleton.getInstance().getData().voucherEntitlement.reward;
	    	if (rewards != null) {
				for (ResponseReward reward : rewards) {
					RewardDetail detail = new RewardDetail();
					
					detail.VoucherId = reward.voucherId;
					detail.Name = reward.name;
					detail.Description = reward.description;
					detail.Terms = reward.terms;
					
					if (reward.jpeg != null) {
						// The server sends images as Base64 text; decodeByteArray returns null for
						// bytes it cannot decode, and the row then shows no image.
						byte[] decodedString = Base64.decode(reward.jpeg, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						detail.Jpeg = decodedByte;
					}
					
					mRewards.add(detail);
				}
	    	}
	    	
	    	RewardAdapter adapter = new RewardAdapter(getActivity(), mRewards);
	    	listView.setAdapter(adapter);
			listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					// The pull-to-refresh header occupies the first list position
					RewardDetail detail = mRewards.get(position - 1);
										
					ArrayList<ResponseVoucherRewardPosition> rewardPositions;
					ResponseVoucherRewardPosition rewardPosition = null;
					
					// Linear search by voucher id; if no entry matches, the tap does nothing.
					rewardPositions = Singleton.getInstance().getData().voucherRewardPosition;
					for (ResponseVoucherRewardPosition pos: rewardPositions) {
						if (detail.VoucherId == pos.voucherId) {
							rewardPosition = pos;
							break;
						}
					}
					
					if (rewardPosition != null) {
						// Types ORDER_COUNT and QUANTITY_COUNT both open the stamp card, keyed by
						// voucher id; ORDER_VALUE opens the progress screen, keyed by list index;
						// any other type does nothing.
						if (rewardPosition.voucherRewardTypeId == RewardType.ORDER_COUNT) {
							Intent rewardStampScreen = new Intent(getActivity().getApplicationContext(), RewardStampActivity.class);
							rewardStampScreen.putExtra("VoucherId", rewardPosition.voucherId);
							startActivity(rewardStampScreen);
						} else {
							if (rewardPosition.voucherRewardTypeId == RewardType.ORDER_VALUE) {
								Intent rewardProgressScreen = new Intent(getActivity().getApplicationContext(), RewardProgressActivity.class);
								// Example: tapping the first reward gives position 1, so index 0
								// is passed; RewardProgressActivity rebuilds the list from
								// Singleton in the same order and reads index 0.
								rewardProgressScreen.putExtra("ListPosition", position-1);
								startActivity(rewardProgressScreen);
							} else {
								if (rewardPosition.voucherRewardTypeId == RewardType.QUANTITY_COUNT) {
									Intent rewardStampScreen = new Intent(getActivity().getApplicationContext(), RewardStampActivity.class);
									rewardStampScreen.putExtra("VoucherId", rewardPosition.voucherId);
									startActivity(rewardStampScreen);								
								}
							}
						}
					}
				}
			});
	    	
	    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Credentials come from the default preferences; a missing key becomes an
					// empty string and is sent as it is.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					Member member = new Member();
					member.email = preferences.getString("MEMBER_EMAIL", "");
					member.password = preferences.getString("MEMBER_PASSWORD", "");
					member.orgId = preferences.getString("MEMBER_ORGID", "");
					
					// Clears the held reward data before the fetch replaces it.
					Singleton.getInstance().clearReward();
					new GetDataTask().execute(member);
				}
	    	});
	    	
	    	listView.invalidate();
		} else {
			// No data loaded yet, so it fetches first; onPostExecute calls LoadReward again once
			// the response is stored.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Member member = new Member();
			member.email = preferences.getString("MEMBER_EMAIL", "");
			member.password = preferences.getString("MEMBER_PASSWORD", "");
			member.orgId = preferences.getString("MEMBER_ORGID", "");
			
			Singleton.getInstance().clearReward();
			new GetDataTask().execute(member);
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Creates a new fragment each time the tab is selected and keeps the reference so
		// onTabUnselected can remove that same instance.
		mFragment = new RewardFragment();
		fragmentTransaction.add(android.R.id.content, mFragment);
		fragmentTransaction.attach(mFragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		fragmentTransaction.remove(mFragment);
	}
	
	// Loads the voucher and reward data for the current member
	private class GetDataTask extends AsyncTask<Member, Void, String> {
		private ProgressDialog pd;

		protected void onPreExecute() {
			// Built on the main thread before doInBackground; it cannot be cancelled, so the user
			// waits for the fetch to finish.
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading Reward Card...");
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();		
		}

		protected String doInBackground(Member... params) {
			String requestJson;

			try {
				Request request = new Request(getActivity(), params[0], false);
				// A single request combines the login, voucher and reward sections, so one round
				// trip returns all the data this screen needs.
				requestJson = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.VOUCHER, RequestType.REWARD));
				JSONObject json = Network.sendReceive(requestJson);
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

			// Any of the caught exceptions ends here with null, and onPostExecute then handles it
			// as a failed response.
			return null;
		}

		protected void onPostExecute(String result) {
			Response response = SyncResponse.parseJSON(result);
			if (response != null) {
				// Checks the voucher section first; the reward section is read only when the
				// voucher section has no error, and GetError must return a non-null string for
				// isEmpty.
				String error = response.GetError(RequestType.VOUCHER);
				if (error.isEmpty()) {
					Singleton.getInstance().setVoucher(response);

					// Update the Card in the preferences - for a cache if needed
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor e = preferences.edit();
					Gson gson = new Gson();
					// Caches the voucher entitlement as Gson JSON under this key; the cache is
					// committed below even if the reward section fails.
					e.putString("KAPPTURE_VOUCHER", gson.toJson(response.voucherEntitlement));
					
					error = response.GetError(RequestType.REWARD);
					if (error.isEmpty()) {
						Singleton.getInstance().setReward(response);
						e.putString("KAPPTURE_REWARD", gson.toJson(response.voucherRewardPosition));
						e.commit();
					} else {
						FragmentManager fragmentManager = getFragmentManager();
						GenericTextDialog textDialog = new GenericTextDialog("Error", error);
						textDialog.show(fragmentManager, "REWARDS");						
					}
					
					// Commits the voucher cache whether or not the reward section succeeded.
					e.commit();
					// Rebuilds the list from the data just stored in Singleton.
					LoadReward();
				} else {
					FragmentManager fragmentManager = getFragmentManager();
					GenericTextDialog textDialog = new GenericTextDialog("Error", error);
					textDialog.show(fragmentManager, "VOUCHER REWARD");					
				}

				// Stops the pull-to-refresh indicator; the else branch does the same, so the
				// header stops in both outcomes.
				listView.onRefreshComplete();
			} else {
				FragmentManager fragmentManager = getFragmentManager();
				// A null parsed response, including the null returned after a caught exception, is
				// reported to the user as no network connection.
				GenericTextDialog textDialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
				textDialog.show(fragmentManager, "NETWORK_ERROR");
				listView.onRefreshComplete();
			}

			pd.dismiss();
		}
	}    

}
