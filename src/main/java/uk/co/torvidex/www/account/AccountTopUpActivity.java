/*
 * Lets the member top up one account. It reads the account id and credit limits from the launching
 * intent and shows that account's balance and name from the Singleton cache. It hides the value
 * controls when the account cannot be credited. The value button opens AccountTopUpSelector, whose
 * choice comes back through onDialogListItemClick and sets _topUpValue in hundredths. The top-up
 * button asks for confirmation, then runs a background login-plus-top-up request and reports
 * success, a server error or a network failure in a dialog.
 */
package uk.co.torvidex.www.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.AccountCredit;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseAccount;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class AccountTopUpActivity extends SherlockFragmentActivity implements AccountTopUpSelector.DialogListItemSelectedListener {

	private int		_accountId;
	/**
	 * Amount to credit, in hundredths. It starts at 1000 (shown as 10.00) until a value is picked.
	 */
	private int		_topUpValue;
	/**
	 * Credit limits in hundredths, taken from the intent and passed to the selector to build its
	 * choices.
	 */
	private int mMin;
	private int mMax;
	
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      _topUpValue=1000;
	      
	      setContentView(R.layout.accounttopup_activity);
	      
		  Button btnSelectValue = (Button)findViewById(R.id.btnSelectValue);
		  btnSelectValue.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  FragmentManager fragmentManager = getSupportFragmentManager(); 
				  // mMin and mMax are set further down in onCreate, but this listener runs only on
				  // a later click, by which time they hold the intent values.
				  AccountTopUpSelector alertDialog = new AccountTopUpSelector(mMin, mMax);
				  alertDialog.show(fragmentManager, "ACCOUNT_TOPUP");
			  }
		   });

		  // The intent must carry extras. getInt returns 0 for a missing key, so when no limits
		  // were added, min and max are both 0 and the selector offers no choices.
		  _accountId = getIntent().getExtras().getInt("AccountId");
		  mMin = getIntent().getExtras().getInt("AccountMin");
		  mMax = getIntent().getExtras().getInt("AccountMax");
		  TextView txtAccountTopUpBalance = (TextView)findViewById(R.id.txtAccountTopUpBalance);
		  TextView txtAccountTopUpDescription = (TextView)findViewById(R.id.txtAccountTopUpDescription);
          TextView txtIsCreditAvailable = (TextView)findViewById(R.id.txtIsCreditAvailable);

          LinearLayout valuesLayout = (LinearLayout)findViewById(R.id.valuesLayout);
		  LinearLayout valuesTopUpLayout = (LinearLayout)findViewById(R.id.valuesTopUpLayout);

		  
		  // The Singleton must already hold account data here. If no account matches _accountId,
		  // the balance and description views keep their layout contents.
		  for (ResponseAccount account : Singleton.getInstance().getData().accountEntitlement)
		  {
		    	if (account.accountId == _accountId)
		    	{
    				// Three cases. If the account is creditable but no credit is available, a
    				// linked message replaces the value controls. If it is not creditable,
    				// everything is hidden. Otherwise the controls stay and the message is hidden.
    				// Both flags are unboxed, so a null one throws NullPointerException.
    				if (account.isCreditByMember == true && account.isCreditAvailable == false) 
    				{
    					valuesLayout.setVisibility(View.GONE);
    					valuesTopUpLayout.setVisibility(View.GONE);
    					txtIsCreditAvailable.setVisibility(View.VISIBLE);
    					txtIsCreditAvailable.setText(Html.fromHtml(getResources().getString(R.string.accounttoptup_registercard)));
    					txtIsCreditAvailable.setMovementMethod(LinkMovementMethod.getInstance());
    				} else if (account.isCreditByMember == false) 
    				{
    					valuesLayout.setVisibility(View.GONE);
    					valuesTopUpLayout.setVisibility(View.GONE);
    					txtIsCreditAvailable.setVisibility(View.GONE);
    				} else 
    				{
    					txtIsCreditAvailable.setVisibility(View.GONE);
    				}
		    		
		    		// A balance of 2550 hundredths shows as 25.50.
		    		txtAccountTopUpBalance.setText(String.format("%3.2f", ((float)account.balance / 100)));
		    		txtAccountTopUpDescription.setText(account.name);
		    		break;
		    	}
		  }

		  getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		  
		  Button btnTopUp = (Button)findViewById(R.id.btnTopUp);
		  btnTopUp.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  
				  // A new task is built on every click because an AsyncTask can be executed only
				  // once, and it starts only if the user confirms below.
				  final AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
					  
					    private ProgressDialog pd;
	
					    protected void onPreExecute() {
					       
					        pd = new ProgressDialog(AccountTopUpActivity.this); 
					        pd.setTitle("Account Top Up...");
					        pd.setMessage("Please wait");
					        pd.setCancelable(false);
					        pd.setIndeterminate(true);
					        pd.show();
					    }
	
						@Override
					    protected String doInBackground(Object... params) {
					        
					        try {
					        	
					        	Request request = new Request(AccountTopUpActivity.this, (Member)params[0], false);
					    	    // The credit is set on the request before getJSON builds the text,
					    	    // so the ACCOUNT_TOPUP part is built from this account and amount.
					    	    request.all.accountCredit = (AccountCredit)params[1];
					        	String requestStr = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.ACCOUNT_TOPUP));
					        	
					        		JSONObject json = Network.sendReceive(requestStr);
										return json.toString();
	
					          
					        }
					        catch (KeyManagementException e) { e.printStackTrace(); }
						    catch (MalformedURLException e) { e.printStackTrace(); }
						    catch (NoSuchAlgorithmException e) { e.printStackTrace(); } 
						    catch (IOException e) { e.printStackTrace(); }
						    catch (JSONException e) { e.printStackTrace(); }
					        // Any of the failures above prints its stack trace and ends with null
					        // here.
					        return null;
					    }
	
					    protected void onPostExecute(String result) {
	
					    	// Dismissed first, so that whichever result dialog follows is shown
					    	// without the progress dialog.
					    	pd.dismiss();
					    	
					    	Response response = SyncResponse.parseJSON(result);
					    	if (response != null)
					        {
					        	String error = response.GetError(RequestType.ACCOUNT_TOPUP);
					        	// Success only confirms that the request was accepted, and the
					        	// cached balance is not refreshed here.
					        	if (error.isEmpty()){
					        		FragmentManager fragmentManager = getSupportFragmentManager();
	
					        		GenericTextDialog alertDialog = new GenericTextDialog("Account Top-up", "Thank you for topping up your account.  We are processing the transaction and you will be notified shortly when the funds have cleared");
					        		alertDialog.show(fragmentManager, "ACCOUNT_TOPUP");
					        	
					        	}
					        	else	
					        	{
					        		FragmentManager fragmentManager = getSupportFragmentManager(); 
					        		GenericTextDialog alertDialog = new GenericTextDialog("Error", error);
					        		alertDialog.show(fragmentManager, "ACCOUNT_TOPUP");
					        	}
					        
					        }
					        else
					        {
					        	FragmentManager fragmentManager = getSupportFragmentManager(); 
					    		GenericTextDialog alertDialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
					    		alertDialog.show(fragmentManager, "NETWORK_ERROR");
					        	
	
					        }
					       
					    }
					}; 
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AccountTopUpActivity.this);
				  // The prompt shows _topUpValue in whole units, so 1500 reads as 15.00.
				  builder.setTitle("Account Top-Up")
						 	.setMessage(String.format("Are you sure you want to top-up your account by %.2f?", ((double)_topUpValue / 100)))
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   
					        	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AccountTopUpActivity.this);
								    Member m = new Member();
								    m.email = preferences.getString("MEMBER_EMAIL", "");
								    m.password = preferences.getString("MEMBER_PASSWORD", "");
								    m.orgId = preferences.getString("MEMBER_ORGID", "");
					        	    // _accountId and _topUpValue are read when OK is pressed, so
					        	    // the most recently picked value is the one sent.
					        	    AccountCredit accountCredit = new AccountCredit(_accountId, _topUpValue);

					        	    task.execute(m, accountCredit);
					        	    dialog.dismiss();
					           }
					       })
					       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					           }
					       }).setCancelable(false);
				    builder.show();
		  }
		});

	      
	  }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        switch (item.getItemId()) 
        {
            case android.R.id.home:
            	onBackPressed();
                break;
        }
        
        // Every menu item is reported as handled, not only Home.
        return true;
    }

	@Override
	public void onDialogListItemClick(DialogFragment dialog, String value) {
		
		TextView txtTopUpValue = (TextView)findViewById(R.id.txtTopUpValue);
		txtTopUpValue.setText(value);
		
        // The pound sign is removed before parsing, so "£15.00" gives 15.0. The cast applies to f
        // before the multiply, giving 15 * 100 = 1500, and any fractional part is dropped.
        float f = Float.parseFloat(value.replace("£", ""));
		_topUpValue = (int)f * 100;  
	}
	
	
	
}
