/*
 * Refreshes all of a member's data in the background. onPreExecute shows a modal progress dialog,
 * and doInBackground sends one combined request built from the saved credentials and returns the
 * reply as a JSON string. onPostExecute then parses the reply, caches it through storeData and
 * notifies the fragment. The dialog created before the request is dismissed after it, whatever the
 * outcome.
 */
package uk.co.torvidex.www.businessobjects;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.Singleton;

public class GetAllDataTask extends AsyncTask<Object, Void, String> {

	private Context context;
	private ProgressDialog pd;

	public interface RefreshCallback {
		public abstract void onRefreshCallback();
	}
	RefreshCallback mRefreshCallback;
	
	
	/**
	 * The fragment must implement RefreshCallback, or the cast throws ClassCastException. A null
	 * fragment gives a null callback, which onPostExecute skips.
	 */
	public GetAllDataTask(Context context, Fragment fragment) {
		super();
		this.context = context;
		mRefreshCallback = (RefreshCallback) fragment; 
	}

    @Override
    protected void onPreExecute(){
    	
    	// Runs on the UI thread. The dialog cannot be cancelled, so it blocks the screen until
    	// onPostExecute dismisses it.
    	pd = new ProgressDialog(context);
        pd.setTitle("Refreshing...");
        pd.setMessage("Please wait");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    protected String doInBackground(Object... args) {
        JSONObject json = null;
        Request r;
        try {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        	Member member = new Member();
        	// Credentials come from the default preferences. A missing key yields an empty string
        	// rather than null.
        	member.email = prefs.getString("MEMBER_EMAIL", ""); 
        	member.password = prefs.getString("MEMBER_PASSWORD", "");
        	member.orgId = prefs.getString("MEMBER_ORGID", "");
        	
            r = new Request(context, member, true);
            // One request asks for seven sections at once, so a single round trip refreshes login,
            // voucher, feedback, account, statement, point strategy and reward data.
            String jsonString = r.getJSON(
            		EnumSet.of(RequestType.LOGIN,
            		RequestType.VOUCHER,
            		RequestType.FEEDBACK,
            		RequestType.ACCOUNT,
            		RequestType.STATEMENT,
            		RequestType.POINTSTRATEGY,
            		RequestType.REWARD));
            json = Network.sendReceive(jsonString);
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
    protected void onPostExecute(String jsonString) {
    	Response r = SyncResponse.parseJSON(jsonString);
    	if (r != null)
    	{
    		// Data is cached and the callback fired only when the login section reports no error.
    		if ( (r.GetError(RequestType.LOGIN)).isEmpty() )
    		{
    			storeData(context, r);
	            
	    		if (mRefreshCallback != null) 
	    		{
	    			mRefreshCallback.onRefreshCallback();
	    		}
    		}
    		
    	}
        // Dismissed on every path, including a null response or a login error.
        pd.dismiss();
    }

    // Caches a signed-in member's data in Singleton and in preferences
    public static void storeData(Context context, Response r) {
        Singleton singleton = Singleton.getInstance();
        // The Singleton must be set first, because the MEMBER_CLIENTFEATURE value below is read
        // back from it.
        singleton.setData(r);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        // Each section is saved as Gson JSON under its own key, so each one can be read back
        // separately.
        Gson gson = new Gson();
        ed.putString("KAPPTURE_LOGINMEMBER", gson.toJson(r.loginMember) );
        ed.putString("KAPPTURE_VOUCHER", gson.toJson(r.voucherEntitlement) );
        ed.putString("KAPPTURE_ACCOUNT", gson.toJson(r.accountEntitlement) );
        ed.putString("KAPPTURE_STATEMENT", gson.toJson(r.statement) );
        ed.putString("KAPPTURE_FEEDBACK", gson.toJson(r.feedbackEntitlement) );
        ed.putString("KAPPTURE_POINT", gson.toJson(r.pointStrategyEntitlement) );
        ed.putString("KAPPTURE_REWARD", gson.toJson(r.voucherRewardPosition) );
        ed.putString("MEMBER_CLIENTFEATURE", Singleton.getInstance().getData().loginMember.clientFeatureCSV);
        // commit writes synchronously and returns only after the preferences are stored.
        ed.commit();
    }
}
