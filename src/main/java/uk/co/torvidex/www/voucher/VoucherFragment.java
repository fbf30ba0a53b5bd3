/*
 * Lists the member's vouchers, fetching them from the server when the shared Singleton holds none,
 * and lets a pull-down refresh fetch them again. onCreate may start a full data load, replaces the
 * host activity's layout and wires the Pay Now button. onCreateView then calls LoadVoucher, which
 * either builds the list from the shared data or starts GetDataTask. On success that task stores
 * the response in the Singleton and in default preferences, then calls LoadVoucher again, which
 * now finds data and rebuilds the list. Tapping a row opens VoucherDetailActivity with its index,
 * and the class also acts as an action bar tab listener.
 */
package uk.co.torvidex.www.voucher;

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
import uk.co.torvidex.www.businessobjects.GetAllDataTask;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.VoucherDetail;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseAllowance;
import uk.co.torvidex.www.comms.ResponseDiscount;
import uk.co.torvidex.www.comms.ResponsePassThrough;
import uk.co.torvidex.www.comms.ResponsePromotion;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pay.PayActivity;

public class VoucherFragment extends SherlockFragment implements ActionBar.TabListener, GetAllDataTask.RefreshCallback
{
	/**
	 * Set in onCreate from the activity layout; LoadVoucher and GetDataTask rely on it being
	 * assigned before they run.
	 */
	private PullToRefreshListView listView;
	/**
	 * Fragment added by the latest onTabSelected, removed again by onTabUnselected.
	 */
	private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    	Intent i = getActivity().getIntent();
    	Bundle b = i.getExtras();
    	if(b != null)
    	{
    		Boolean loadAll = getActivity().getIntent().getExtras().getBoolean("LOAD_ALL", false);
        	if(loadAll)
        	{
        		new GetAllDataTask(getActivity(), this).execute();
        		// Resetting the extra stops the same intent from triggering another full load when
        		// this fragment is created again.
        		getActivity().getIntent().putExtra("LOAD_ALL", false);
        	}
    	}
    	// The fragment installs its layout on the whole activity rather than returning it from
    	// onCreateView, so the views below are looked up through the activity.
    	getActivity().setContentView(R.layout.voucher_fragment);

        listView = (PullToRefreshListView) getActivity().findViewById(R.id.voucherListView);

		Button btnPayNow = (Button) getActivity().findViewById(R.id.btnPayNow);
		btnPayNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent payScreen = new Intent(v.getContext().getApplicationContext(), PayActivity.class);
			    v.getContext().startActivity(payScreen);
			}
		});    	
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// onCreate has already run by now, so listView is set when LoadVoucher uses it.
		LoadVoucher();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void LoadVoucher()
	{
		Singleton s = Singleton.getInstance();
		// Both the shared data and its voucherEntitlement must exist to build the list; otherwise
		// the else branch fetches them.
		if((s.getData() != null) && (s.getData().voucherEntitlement != null))
		{			
			// Built in the same group order as in VoucherDetailActivity; the two must stay in step
			// or a tapped row opens the wrong voucher.
			ArrayList<VoucherDetail> data = new ArrayList<VoucherDetail>();
			ArrayList<ResponseAllowance> allowance = Singleton.getInstance().getData().voucherEntitlement.allowance;
			if(allowance != null)
			{
				for(ResponseAllowance ra: allowance)
				{
					VoucherDetail vd = new VoucherDetail();
					vd.Name = ra.name;
					vd.Description = ra.description;
					vd.Terms = ra.terms;
					// Only allowance entries copy the balance figures that the detail screen
					// shows.
					vd.VoucherAllowanceValue = ra.voucherAllowanceValue;
					vd.PeriodBalance = ra.periodBalance;
					if(ra.jpeg != null)
					{
						byte[] decodedString = Base64.decode(ra.jpeg, Base64.DEFAULT);
						// A bitmap that cannot be decoded comes back null, leaving Jpeg null,
						// which the adapter shows as no picture.
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	
						vd.Jpeg = decodedByte;
					}
					data.add(vd);
				}
			}
			ArrayList<ResponseDiscount> discount = Singleton.getInstance().getData().voucherEntitlement.discount;
			if(discount != null)
			{
				for(ResponseDiscount rd: discount)
				{
					VoucherDetail vd = new VoucherDetail();
					vd.Name = rd.name;
					vd.Description = rd.description;
					vd.Terms = rd.terms;
					if(rd.jpeg != null)
					{
						byte[] decodedString = Base64.decode(rd.jpeg, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	
						vd.Jpeg = decodedByte;
					}
					data.add(vd);
				}
			}
			ArrayList<ResponsePromotion> promotion = Singleton.getInstance().getData().voucherEntitlement.promotion;
			if(promotion != null)
			{
				for(ResponsePromotion rp: promotion)
				{
					VoucherDetail vd = new VoucherDetail();
					vd.Name = rp.name;
					vd.Description = rp.description;
					vd.Terms = rp.terms;
					if(rp.jpeg != null)
					{
						byte[] decodedString = Base64.decode(rp.jpeg, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	
						vd.Jpeg = decodedByte;
					}
					data.add(vd);
				}
			}
			ArrayList<ResponsePassThrough> passthrough = Singleton.getInstance().getData().voucherEntitlement.passThrough;
			if(passthrough != null)
			{
				for(ResponsePassThrough rp: passthrough)
				{
					VoucherDetail vd = new VoucherDetail();
					vd.Name = rp.name;
					vd.Description = rp.description;
					vd.Terms = rp.terms;
					if(rp.jpeg != null)
					{
						byte[] decodedString = Base64.decode(rp.jpeg, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	
						vd.Jpeg = decodedByte;
					}
					data.add(vd);
				}
			}

			// A new adapter is made on each call, so a refresh replaces the whole list.
			VoucherAdapter adapter = new VoucherAdapter(getActivity(), data);
			listView.setAdapter(adapter);

			listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Tapping the first voucher reports position 1, which is sent on as index 0.
					Intent voucherDetailScreen = new Intent(VoucherFragment.this.getActivity().getApplicationContext(), VoucherDetailActivity.class);
					// the pull-to-refresh header occupies the first row
					voucherDetailScreen.putExtra("ListPosition", position - 1);
				    startActivity(voucherDetailScreen);
				}
			});
			
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) 
				{
					// Credentials come from default preferences; a missing value is sent as an
					// empty string.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

					Member m = new Member();
					m.email = prefs.getString("MEMBER_EMAIL", "");
					m.password = prefs.getString("MEMBER_PASSWORD", "");
					m.orgId = prefs.getString("MEMBER_ORGID", "");
				
					new GetDataTask().execute(m);
				}
			});

			listView.invalidate();
		}
		else
		{
			// With no data yet, the stored credentials drive a fetch; only a successful fetch
			// calls LoadVoucher again, so a failure does not loop.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Member m = new Member();
			m.email = prefs.getString("MEMBER_EMAIL", "");
			m.password = prefs.getString("MEMBER_PASSWORD", "");
			m.orgId = prefs.getString("MEMBER_ORGID", "");
			new GetDataTask().execute(m);
		}
	}
	
	/**
	 * Performs the voucher request off the main thread while a blocking progress dialog is shown,
	 * then applies the result on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Member, Void, String>
	{
    	private ProgressDialog pd;
    	
    	@Override
    	protected void onPreExecute()
    	{
    	    // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
    	    pd = new ProgressDialog(VoucherFragment.this.getActivity());
	        pd.setTitle("Loading Vouchers...");
	        pd.setMessage("Please wait");
	        pd.setCancelable(false);
	        pd.setIndeterminate(true);
	        pd.show();
    	}
    	
    	@Override
    	protected String doInBackground(Member... params)
    	{
			try 
			{
				Request r = new Request(VoucherFragment.this.getActivity(), params[0], false);
				// Login and voucher sections are requested together in one message.
				String j = r.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.VOUCHER));
				JSONObject json = Network.sendReceive(j);
				return json.toString();
			} 
			catch (KeyManagementException e) 
			{
				e.printStackTrace();
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (NoSuchAlgorithmException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
    		// Reached after any caught exception; the null result is handed to onPostExecute.
    		return null;
    	}

    	@Override
    	protected void onPostExecute(String result)
    	{
    		// A null parse result is treated as a lost connection in the else branch.
    		Response r = SyncResponse.parseJSON(result);
    		if(r != null)
    		{
    			String s = r.GetError(RequestType.VOUCHER);
        		// An empty error string for the voucher section means success.
        		if(s.isEmpty())
            	{
        			// Storing the response in the Singleton is what lets LoadVoucher and
        			// VoucherDetailActivity see the new vouchers.
        			Singleton.getInstance().setVoucher(r);
        	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VoucherFragment.this.getActivity());
        	    	SharedPreferences.Editor editor = prefs.edit();
        	        Gson gson = new Gson();
        	      	// Only voucherEntitlement is saved, as JSON under KAPPTURE_VOUCHER; commit
        	      	// writes it synchronously before the list is rebuilt.
        	      	editor.putString("KAPPTURE_VOUCHER", gson.toJson(r.voucherEntitlement));
        	    	editor.commit();
        	    	
        	        LoadVoucher();
            	}
            	else
            	{
            		FragmentManager fm = getFragmentManager();
            		new GenericTextDialog("Error", s).show(fm, "VOUCHERS");
            	}
        		
        		// The pull-to-refresh indicator is stopped on both success and an error response.
        		listView.onRefreshComplete();
    		}
    		else
    		{
        		FragmentManager fm = getFragmentManager();
        		new GenericTextDialog("Error", "No network connection is available, please try again later").show(fm, "NETWORK_ERROR");
        		listView.onRefreshComplete();
    		}
	    	// The progress dialog is dismissed last, after whichever branch ran.
	    	pd.dismiss();
    	}
	}
	
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
    {
        // Each selection creates a fresh VoucherFragment in the activity's content area.
        mFragment = new VoucherFragment();
        ft.add(android.R.id.content, mFragment);
        ft.attach(mFragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
    {
        // Removes the instance created by the latest onTabSelected on this object.
        ft.remove(mFragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
    {
    }

	/**
	 * Called through GetAllDataTask.RefreshCallback, since onCreate passes this fragment to that
	 * task; the list is rebuilt from whatever shared data is then held.
	 */
	@Override
	public void onRefreshCallback() 
	{
		LoadVoucher();
	}
}
