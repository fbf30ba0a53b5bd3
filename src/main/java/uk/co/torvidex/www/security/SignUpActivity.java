/*
 * Registers a new member. The button builds a Member from the typed email and password and a
 * RegisterMember from the typed name, both with the org id from resources. SignUpTask sends them
 * as a single REGISTER sync request. On success, a message's OK button opens SignInActivity and
 * closes this screen; a server error or a failed request shows a GenericTextDialog. Nothing is
 * stored on the device, so the member still has to sign in separately.
 */
package uk.co.torvidex.www.security;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.RegisterMember;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;

public class SignUpActivity extends SherlockFragmentActivity
{
	// ********************************************************************
	// Public Methods
	// ********************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity);

		final EditText txtName = (EditText) findViewById(R.id.txtSignUpName);
		final EditText txtEmail = (EditText) findViewById(R.id.txtSignUpEmail);
		final EditText txtPassword = (EditText) findViewById(R.id.txtSignUpPassword);

		Button btnSignUp = (Button) findViewById(R.id.btnSignUpSubmit);
		btnSignUp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Member member = new Member();
				member.email = txtEmail.getText().toString();
				member.password = txtPassword.getText().toString();
				member.orgId = getString(R.string.org_id);

				RegisterMember registerMember = new RegisterMember();
				registerMember.name = txtName.getText().toString();
				registerMember.orgId = member.orgId;

				// The order matters: doInBackground casts the first parameter to Member and the
				// second to RegisterMember.
				new SignUpTask().execute(member, registerMember);
			}
		});
	}

	/** Registers the member on the server */
	private class SignUpTask extends AsyncTask<Object, Void, String>
	{
		private ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(SignUpActivity.this);
			pd.setTitle("Signing Up...");
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params)
		{
			try
			{
				Request request = new Request(SignUpActivity.this, (Member) params[0], false);
				// The name travels only in registerMember; the email and password go in through
				// the Request's Member.
				request.all.registerMember = (RegisterMember) params[1];
				// Only REGISTER is requested, with no LOGIN, so a success here does not sign the
				// member in.
				String requestJson = request.getJSON(EnumSet.of(RequestType.REGISTER));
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
				// Only the REGISTER entry decides success; an empty string means the account was
				// created.
				String error = response.GetError(RequestType.REGISTER);
				if (error.isEmpty())
				{
					new AlertDialog.Builder(SignUpActivity.this)
							.setTitle("Sign Up")
							.setMessage("You are registered, please sign in.")
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// The alert is not cancelable, so this handler is the only way
									// past it.
									dialog.dismiss();
									// Go to sign in screen
									startActivity(new Intent(getBaseContext(), SignInActivity.class));
									// Sign-up leaves the back stack, so Back from sign-in does not
									// return here.
									finish();
								}
							}).show();
				}
				else
				{
					FragmentManager fragmentManager = getSupportFragmentManager();
					new GenericTextDialog("Error", error).show(fragmentManager, "REGISTER_ERROR");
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
