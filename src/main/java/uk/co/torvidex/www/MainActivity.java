/*
 * Serves as the signed-in home screen. On creation it sends users with no stored password to
 * sign-in; otherwise it rebuilds shared cached data from JSON held in the default preferences,
 * adds action-bar tabs chosen by a comma-separated feature list, and starts a background
 * push-registration task. The options menu opens the statement, settings, share or sign-out
 * confirmation, whose positive answer clears the cached data and credentials and returns to
 * sign-in. Push registration keeps the GCM ID and the app version code in a separate private
 * preferences file and posts the ID to the server with the stored member credentials. The context
 * field is set only on the signed-in path of onCreate, and both the background task and sign-out
 * read it.
 */
package uk.co.torvidex.www;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;

import org.json.JSONException;

import uk.co.torvidex.www.account.AccountFragment;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.RegisterPushNotifications;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.feedback.FeedbackFragment;
import uk.co.torvidex.www.misc.ConfirmDialog;
import uk.co.torvidex.www.misc.SettingsActivity;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.ordering.OrderCollectionPointFragment;
import uk.co.torvidex.www.pointsstrategy.PointStrategyFragment;
import uk.co.torvidex.www.reward.RewardFragment;
import uk.co.torvidex.www.security.HomeActivity;
import uk.co.torvidex.www.security.SignInActivity;
import uk.co.torvidex.www.statement.StatementActivity;
import uk.co.torvidex.www.voucher.VoucherFragment;

/**
 * Implements the confirm-dialog listener so the sign-out dialog's answer is delivered to
 * onDialogPositiveClick or onDialogNegativeClick below.
 */
public class MainActivity extends SherlockFragmentActivity implements ConfirmDialog.ConfirmDialogListener{

    /**
     * Reused for every tab added in onCreate, so after creation it holds only the last tab added.
     */
    ActionBar.Tab tab;
    SharedPreferences prefs;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        com.actionbarsherlock.view.MenuInflater inflater = getSherlock().getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // Hides the share item for one specific package name; if the package lookup fails, the
            // exception is swallowed and the item stays visible.
            if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.ee"))
            {
                MenuItem mi=menu.findItem(R.id.menuShare);
                mi.setVisible(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not matched below, so no selection is passed
        // on to the superclass.
        int id = item.getItemId();
        if (id == R.id.menuStatement) {
            Intent statementScreen = new Intent(getApplicationContext(), StatementActivity.class);
            startActivity(statementScreen);
        }
        else if(id == R.id.menuSettings) {
            Intent settingsScreen = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settingsScreen);
        }
        else if(id == R.id.menuSignOut) {
            //confirm the signout
            ConfirmDialog dialog = new ConfirmDialog("Sign Out", "Do you really want to sign out?");
            dialog.show(getSupportFragmentManager(), "SIGNOUT");
        }
        else if (id== R.id.menuShare) {
        	// String.format with no arguments still parses the resource text, so a literal percent
        	// sign in it must be escaped or formatting throws.
        	String message = String.format(getResources().getString(R.string.sharing));
        	Intent share = new Intent(Intent.ACTION_SEND); 
        	share.setType("text/plain"); 
        	share.putExtra(Intent.EXTRA_TEXT, message); 
        	startActivity(Intent.createChooser(share, "Share"));
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
        String password = preferences.getString("MEMBER_PASSWORD", "");
        // An empty stored password is the signed-out marker; sign-out removes this key, so the
        // next creation of this activity lands here.
        if(password.equalsIgnoreCase(""))
        {
            // route to signin screen
            Intent signInScreen = new Intent(getBaseContext(), SignInActivity.class);
            signInScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signInScreen);
            // Finishing removes this activity from the back stack, so Back from sign-in does not
            // return to an empty home screen.
            finish();
        }
        else
        {
            // we have been logged in
            ActionBar actionBar = getSupportActionBar();
            // Tab navigation mode is set before any tab is added below.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            String loginMemberJSON = preferences.getString("KAPPTURE_LOGINMEMBER", "");
            String voucherJSON = preferences.getString("KAPPTURE_VOUCHER", "");
            String accountJSON = preferences.getString("KAPPTURE_ACCOUNT", "");
            String statementJSON = preferences.getString("KAPPTURE_STATEMENT", "");
            String feedbackJSON = preferences.getString("KAPPTURE_FEEDBACK", "");
            String pointJSON = preferences.getString("KAPPTURE_POINT", "");
            String rewardJSON = preferences.getString("KAPPTURE_REWARD", "");

            Response response = new Response();
            // Cached sections are restored only when the login-member entry exists. Each non-empty
            // section is parsed into the same Response and handed to its Singleton setter, while
            // empty entries leave their field unset and their setter uncalled.
            if(!loginMemberJSON.isEmpty())
            {
                if(!voucherJSON.isEmpty())
                {
                    response.voucherEntitlement = SyncResponse.parseVoucherJSON(voucherJSON);
                    Singleton.getInstance().setVoucher(response);
                }
                if(!accountJSON.isEmpty())
                {
                    response.accountEntitlement = SyncResponse.parseAccountJSON(accountJSON);
                    Singleton.getInstance().setAccounts(response);
                }
                if(!statementJSON.isEmpty())
                {
                    response.statement = SyncResponse.parseStatementJSON(statementJSON);
                    Singleton.getInstance().setStatement(response);
                }
                if(!feedbackJSON.isEmpty())
                {
                    response.feedbackEntitlement = SyncResponse.parseFeedbackJSON(feedbackJSON);
                    Singleton.getInstance().setFeedback(response);
                }
                if(!pointJSON.isEmpty())
                {
                    response.pointStrategyEntitlement = SyncResponse.parsePointJSON(pointJSON);
                    Singleton.getInstance().setPointStrategy(response);
                }
                if(!rewardJSON.isEmpty())
                {
                    response.voucherRewardPosition = SyncResponse.parseRewardJSON(rewardJSON);
                    Singleton.getInstance().setReward(response);
                }
            }

            // load the correct tabs
            String clientFeature = preferences.getString("MEMBER_CLIENTFEATURE", "");

            // For example "1,4,7" gives ["1","4","7"], and an empty list gives [""], which matches
            // nothing, so no tabs are added.
            String[] items = clientFeature.split(",");
            Boolean isVoucherAvailable = false;
            Boolean isAccountAvailable = false;
            Boolean isFeedbackAvailable = false;
            Boolean isLoyaltyAvailable = false;
            Boolean isRewardAvailable = false;
            Boolean isOrderingAvailable = false;
            for(String item : items)
            {
                // Only exact tokens match, so " 2" with a space or an unlisted value such as "6"
                // is ignored.
                if(item.equalsIgnoreCase("1")) isVoucherAvailable = true;
                if(item.equalsIgnoreCase("2")) isAccountAvailable = true;
                if(item.equalsIgnoreCase("3")) isFeedbackAvailable = true;
                if(item.equalsIgnoreCase("4")) isLoyaltyAvailable = true;
                if(item.equalsIgnoreCase("5")) isRewardAvailable = true;
                if(item.equalsIgnoreCase("7")) isOrderingAvailable = true;
            }
            // Tabs are added in this fixed order whatever the list order, so "7,1" still yields
            // Vouchers and then Ordering.
            if(isVoucherAvailable == true)
            {
                 tab = actionBar.newTab().setTabListener(new VoucherFragment());
                 tab.setText("Vouchers");
                 actionBar.addTab(tab);
            }
            if(isAccountAvailable == true)
            {
                tab = actionBar.newTab().setTabListener(new AccountFragment());
                tab.setText("Accounts");
                actionBar.addTab(tab);
            }
            if(isFeedbackAvailable == true)
            {
                tab = actionBar.newTab().setTabListener(new FeedbackFragment());
                tab.setText("Feedback");
                actionBar.addTab(tab);
            }
            if(isLoyaltyAvailable == true)
            {
                tab = actionBar.newTab().setTabListener(new PointStrategyFragment());
                tab.setText("Loyalty");
                actionBar.addTab(tab);
            }
            if(isRewardAvailable == true)
            {
                tab = actionBar.newTab().setTabListener(new RewardFragment());
                tab.setText("Rewards");
                actionBar.addTab(tab);
            }
            if(isOrderingAvailable == true)
            {
                tab = actionBar.newTab().setTabListener(new OrderCollectionPointFragment());
                tab.setText("Ordering");
                actionBar.addTab(tab);
            }

            // get the registration
            // if is emty then this device needs to be registered
            context = getApplicationContext();

            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(this);
            }
            
            // Runs on every signed-in creation; even when a stored ID is reused, the task still
            // rewrites it and sends it to the server.
            registerBackground();
        }
    }

    /**
     * Created lazily, either here in onCreate or inside the background task if still null.
     */
    GoogleCloudMessaging gcm;
    Context context;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Clearing the in-memory singleton first means no tab reads stale data; the cached
        // preference entries other than the full response, and the email, stay stored.
        Singleton.getInstance().clear();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("MEMBER_PASSWORD");
        editor.remove("MEMBER_ORGID");
        editor.remove("KAPPTURE_FULLRESPONSE");
        // commit writes synchronously, so the password is gone before sign-in starts and a
        // relaunch routes straight to sign-in.
        editor.commit();
        Intent signInScreen = new Intent(getBaseContext(), SignInActivity.class);
        signInScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signInScreen);
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
         // Do nothing
    }
    
    /**
     * Key for the GCM ID in the private GCM preferences file, not in the default preferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Stored with the ID so a version change can be detected in getRegistrationId.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // Returns the stored ID only when it is non-empty and was saved under the current version
        // code; otherwise it returns an empty string to force a new registration.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
        	registrationId =  "";
        }
        else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
            	registrationId =  "";
            }
        }
        return registrationId;
    }
    
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Opens a private file named after another activity's simple name, so any code opening
        // that same name shares these values.
        return getSharedPreferences(HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer compared against the stored appVersion.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerBackground() {
        // execute the registration to GCM and then callback the backend to register
        RegisterAsync registerTask = new RegisterAsync();
        // execute runs doInBackground off the main thread, since both gcm.register and the network
        // send block.
        registerTask.execute();
    }

    /**
     * Stores the registration ID locally and sends it to the server.
     */
    private void setRegistrationId(Context context, String regId) throws KeyManagementException, MalformedURLException, NoSuchAlgorithmException, IOException, JSONException {
        // ID and version are committed before the network call, so the local copy is kept even if
        // sending to the server throws.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        
        // Get the credentials and add to all object sent 
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Credentials come from the default preferences and become empty strings when absent, for
        // example after sign-out removed the password and org id.
        Member member = new Member();
        member.email = preferences.getString("MEMBER_EMAIL", "");
        member.password = preferences.getString("MEMBER_PASSWORD", "");
        member.orgId = preferences.getString("MEMBER_ORGID", "");

        Request request = new Request(context, member, false);
        request.all.registerPushNotification = new RegisterPushNotifications();
        request.all.registerPushNotification.googlePushNotificationRegistrationId = regId;
        // Builds the request JSON for just the push-registration section carrying the new ID.
        String json = request.getJSON(EnumSet.of(RequestType.REGISTER_PUSHNOTIFICATIONS));

        // The reply is not examined; any network or JSON exception propagates to the background
        // task.
        Network.sendReceive(json);
    }
    
    private class RegisterAsync extends AsyncTask<Void, Void, String> 
    {
		@Override
		protected String doInBackground(Void... params) {
         	String msg = "";
            try {
                // Needed when the task's field read finds it unset; uses the stored application
                // context.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // If reg ID is known locally
        		String regID = getRegistrationId(context);
                if (regID.equalsIgnoreCase("")) {
                    // Blocking call; an IOException here jumps to the outer catch and skips the
                    // server send.
                    regID = gcm.register(SENDER_ID);
                    msg = "Device registered, registration id=" + regID;
                }            
                // we have the regID so register this device on the server
                try {
					// Skips the server call if registration somehow produced an empty ID.
					if(regID.equalsIgnoreCase("") == false)
						setRegistrationId(context, regID);
				} 
                catch (KeyManagementException e) {
					// These three are logged only; IOException and MalformedURLException from
					// setRegistrationId fall through to the outer catch instead.
					e.printStackTrace();
				} 
                catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} 
                catch (JSONException e) {
					e.printStackTrace();
				}
            	
            } catch (IOException ex) {
                // The error text replaces any earlier success message.
                msg = "Error :" + ex.getMessage();
            }
            // Empty when a stored ID was reused without errors, otherwise the registration or
            // error message.
            return msg;
        	}
    }

}
