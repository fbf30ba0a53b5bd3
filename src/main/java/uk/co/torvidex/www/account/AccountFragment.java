/*
 * Shows the member's accounts in a pull-to-refresh list and offers a button that opens the pay
 * screen. LoadAccounts is the single entry point. When the shared Singleton holds no account data,
 * it starts GetDataTask, which logs in and fetches accounts on a background thread. The task
 * caches the result in the Singleton and in preferences, then calls LoadAccounts again. When data
 * is present, LoadAccounts turns each ResponseAccount into an AccountDetail, decodes any Base64
 * image and binds the list. Pulling the list always fetches again, whatever is cached.
 */
package uk.co.torvidex.www.account;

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
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseAccount;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pay.PayActivity;

public class AccountFragment extends SherlockFragment implements ActionBar.TabListener {
	
	private AccountAdapter		adapter;
	private PullToRefreshListView listView;
	private Fragment mFragment;
	
  @Override 
  public void onCreate(Bundle savedInstanceState) 
  {
	    super.onCreate(savedInstanceState);
		// The layout is set on the host activity rather than returned from onCreateView, so the
		// list and pay button are found through getActivity().
		getActivity().setContentView(R.layout.account_fragment);
		adapter = new AccountAdapter(getActivity());
		listView = (PullToRefreshListView) getActivity().findViewById(R.id.accountListView);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Credentials are read from default preferences again on every refresh, and
				// missing keys fall back to empty strings.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Member m = new Member();
				m.email= preferences.getString("MEMBER_EMAIL", "");
				m.password= preferences.getString("MEMBER_PASSWORD", "");
				m.orgId = preferences.getString("MEMBER_ORGID", "");
				new GetDataTask().execute(m);
			}
		});
		
		
	    Button btnAccountPayNow = (Button)getActivity().findViewById(R.id.btnAccountPayNow);
	    btnAccountPayNow.setOnClickListener(new View.OnClickListener() 
	    {
          public void onClick(View v) {
          Intent payScreen = new Intent(v.getContext().getApplicationContext(), PayActivity.class);
          v.getContext().startActivity(payScreen);
          }
        });
  }
  
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	// Loading starts here, after onCreate has created adapter and found listView, because
	// LoadAccounts uses both.
	LoadAccounts();
	return super.onCreateView(inflater, container, savedInstanceState);
}

@Override
public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
{
	   // Each selection adds a new AccountFragment to the content area and keeps it in mFragment,
	   // so onTabUnselected can remove that same instance.
	   mFragment = new AccountFragment();
	   ft.add(android.R.id.content, mFragment);
	   ft.attach(mFragment);
}

@Override
public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	ft.remove(mFragment);
}

@Override
public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
}

private void LoadAccounts()
{
	// Fetches only when no account list is cached; otherwise the list is rebuilt from the cache
	// with no network call.
	if (Singleton.getInstance().getData() == null || Singleton.getInstance().getData().accountEntitlement == null)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Member m = new Member();
		m.email= preferences.getString("MEMBER_EMAIL", "");
		m.password= preferences.getString("MEMBER_PASSWORD", "");
		m.orgId = preferences.getString("MEMBER_ORGID", "");
		new GetDataTask().execute(m);
	}
	else
	{
		  ArrayList<AccountDetail> list = new ArrayList<AccountDetail>();
		  ArrayList<ResponseAccount> accounts = Singleton.getInstance().getData().accountEntitlement;
		  
		  if (accounts != null)
		  {
			  for (ResponseAccount account : accounts) {
			        
			          AccountDetail accountDetail = new AccountDetail();
					  accountDetail.AccountId = account.accountId;
				      accountDetail.Name = account.name;
				      accountDetail.Balance = account.balance;
				      accountDetail.isCreditByMember = account.isCreditByMember;
				      accountDetail.isCreditAvailable = account.isCreditAvailable;
				      accountDetail.minimumCredit = account.minimumCredit;
				      accountDetail.maximumCredit = account.maximumCredit;
					  
			          if (account.jpeg!=null){
			      		// The image arrives as Base64 text. decodeByteArray returns null for bytes
			      		// it cannot decode, which leaves Jpeg null and the row's image untouched.
			      		byte[] decodedString = Base64.decode(account.jpeg, Base64.DEFAULT);
			      		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			      		accountDetail.Jpeg = decodedByte;
			          }
			          // Add this account to the list
			          list.add( accountDetail);
			          
			     }
		  }
		  
		  // The new list replaces the adapter's data as a whole, and notifyDataSetChanged makes
		  // the list redraw from it.
		  adapter.setData(list);	
		  listView.setAdapter(adapter);	
		  adapter.notifyDataSetChanged();
	}
	

}

/**
 * Runs the combined login-and-accounts request off the UI thread. onPreExecute and onPostExecute
 * run on the UI thread, so the dialogs and list updates happen there.
 */
private class GetDataTask extends AsyncTask<Member, Void, String> {
	  
    private ProgressDialog pd;

    protected void onPreExecute() {
       
        pd = new ProgressDialog(getActivity()); 
        pd.setTitle("Loading Accounts...");
        pd.setMessage("Please wait");
        // The dialog cannot be cancelled, so it blocks the screen until onPostExecute dismisses
        // it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

	@Override
    protected String doInBackground(Member... params) {
        try {
        	
        	Request request = new Request(getActivity(), params[0], false);
        	// One request carries both a login and an account query, so every fetch signs in with
        	// the stored credentials.
        	String requestStr = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.ACCOUNT));
        	JSONObject json = Network.sendReceive(requestStr);
				return json.toString();

          
        }
        catch (KeyManagementException e) { e.printStackTrace(); }
	    catch (MalformedURLException e) { e.printStackTrace(); }
	    catch (NoSuchAlgorithmException e) { e.printStackTrace(); } 
	    catch (IOException e) { e.printStackTrace(); }
	    catch (JSONException e) { e.printStackTrace(); }
        // Any of the network, TLS setup or JSON failures above prints its stack trace and ends
        // with null here.
        return null;
    }

    protected void onPostExecute(String result) {

    	Response response = SyncResponse.parseJSON(result);
        
        if (response != null)
        {
        	// An empty error string for the ACCOUNT part means success; any other text is shown to
        	// the user as it is.
        	String error = response.GetError(RequestType.ACCOUNT);
        	if (error.isEmpty()){
        		Singleton.getInstance().setAccounts(response);
			  	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor e = preferences.edit();
				Gson gson = new Gson();
			    // The account list is also stored as JSON under this preference key, so it is kept
			    // beyond the in-memory Singleton.
			    e.putString("KAPPTURE_ACCOUNT", gson.toJson(response.accountEntitlement));
			  	e.commit();
			  	// Reloading now reads the newly cached data and rebinds the list.
			  	LoadAccounts();
			  		  
        	}
        	else
        	{
        		FragmentManager fragmentManager = getFragmentManager(); 
        		GenericTextDialog alertDialog = new GenericTextDialog("Error", error);
        		alertDialog.show(fragmentManager, "ACCOUNTS");
        	}
        	
        	// Stops the pull-to-refresh indicator whenever a response was parsed, whether or not
        	// it held an error.
        	listView.onRefreshComplete();
        }
        else
        {
    		FragmentManager fragmentManager = getFragmentManager(); 
    		GenericTextDialog alertDialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
    		alertDialog.show(fragmentManager, "NETWORK_ERROR");
    		listView.onRefreshComplete();
        }
        // The progress dialog is dismissed on both paths.
        pd.dismiss();
    }
}

}
