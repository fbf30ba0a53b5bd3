/*
 * Signs a member in. The button packs the typed email and password, plus the org id from
 * resources, into a Member. SignInTask sends one sync request that asks for the login together
 * with vouchers, feedback, accounts, statement, point strategy and rewards. On a clean login the
 * credentials are saved to default shared preferences, the reply is stored through
 * GetAllDataTask.storeData, and MainActivity opens. A server error, or a request that fails, shows
 * a GenericTextDialog and leaves the user on this screen.
 */
package uk.co.torvidex.www.security;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.MainActivity;
import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.GetAllDataTask;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;

public class SignInActivity extends SherlockFragmentActivity
{
	// ********************************************************************
	// Public Methods
	// ********************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_activity);

		final EditText txtEmail = (EditText) findViewById(R.id.txtSignInEmail);
		final EditText txtPassword = (EditText) findViewById(R.id.txtSignInPassword);

		Button btnSignIn = (Button) findViewById(R.id.btnSignInSubmit);
		btnSignIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Member member = new Member();
				member.email = txtEmail.getText().toString();
				member.password = txtPassword.getText().toString();
				// The org id comes from resources, not from the user, as it does in
				// SignUpActivity.
				member.orgId = getString(R.string.org_id);
				new SignInTask().execute(member);
			}
		});
	}

	/** Signs in and fetches all the member's data */
	private class SignInTask extends AsyncTask<Member, Void, String>
	{
		private ProgressDialog pd;
		/**
		 * Kept so onPostExecute saves exactly the credentials that were sent. It is set on the
		 * background thread before anything can throw, and read on the UI thread afterwards.
		 */
		private Member member;

		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(SignInActivity.this);
			pd.setTitle("Signing In...");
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
				member = params[0];
				Request request = new Request(SignInActivity.this, member, true);
				// A single round trip both authenticates and fetches the whole data set that
				// storeData caches.
				String requestJson = request.getJSON(EnumSet.of(RequestType.LOGIN,
						RequestType.VOUCHER,
						RequestType.FEEDBACK,
						RequestType.ACCOUNT,
						RequestType.STATEMENT,
						RequestType.POINTSTRATEGY,
						RequestType.REWARD));
				JSONObject json = Network.sendReceive(requestJson);
				return json.toString();
			}
			catch (KeyManagementException e) { e.printStackTrace(); }
			catch (MalformedURLException e) { e.printStackTrace(); }
			catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
			catch (IOException e) { e.printStackTrace(); }
			catch (JSONException e) { e.printStackTrace(); }
			// Any checked failure gives null, which onPostExecute shows as a missing network
			// connection.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			pd.dismiss();
			Response response = SyncResponse.parseJSON(result);
			if (response != null)
			{
				// Only the LOGIN entry decides success; errors in the data parts of the reply are
				// not checked here.
				String error = response.GetError(RequestType.LOGIN);
				if (error.isEmpty())
				{
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SignInActivity.this);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("MEMBER_EMAIL", member.email);
					editor.putString("MEMBER_PASSWORD", member.password);
					editor.putString("MEMBER_ORGID", member.orgId);
					// commit writes synchronously, so the credentials are saved before
					// MainActivity starts; later requests such as FeedbackDetailActivity's read
					// them from these keys.
					editor.commit();
					// Runs only after the credentials are saved and before MainActivity starts, so
					// the main screen opens on the data from this reply.
					GetAllDataTask.storeData(SignInActivity.this, response);

					// Go to main screen
					Intent main = new Intent(getBaseContext(), MainActivity.class);
					// If a MainActivity is already in the task, the activities above it are
					// closed; finish then takes sign-in off the back stack.
					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(main);
					finish();
				}
				else
				{
					FragmentManager fragmentManager = getSupportFragmentManager();
					new GenericTextDialog("Error", error).show(fragmentManager, "LOGIN_ERROR");
				}
			}
			else
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				new GenericTextDialog("Error", "No network connection is available, please try again later").show(fragmentManager, "NETWORK_ERROR");
			}
		}
	}
}
