package uk.co.torvidex.www.security;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import uk.co.torvidex.www.MainActivity;
import uk.co.torvidex.www.R;

public class HomeActivity extends SherlockActivity
{
	// ********************************************************************
	// Public Methods
	// ********************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the layout for this activity
		setContentView(R.layout.home_activity);

		// Access the shared preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// These will all be set if user did not logout the last time the app was
		// run
		String kappture = preferences.getString("KAPPTURE_LOGINMEMBER", "");
		String email = preferences.getString("MEMBER_EMAIL", "");
		String password = preferences.getString("MEMBER_PASSWORD", "");
		String features = preferences.getString("MEMBER_CLIENTFEATURE", "");

		// Find the sign in button
		Button btnSignIn = (Button) findViewById(R.id.btnSignIn);

		// On click listeners
		btnSignIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Go to sign in screen
				Intent signInScreen = new Intent(v.getContext().getApplicationContext(), SignInActivity.class);
				v.getContext().startActivity(signInScreen);
			}
		});

		// Find the sign up button
		Button btnSignUp = (Button) findViewById(R.id.btnSignUp);

		// On click listeners
		btnSignUp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Go to sign up screen
				Intent signUpScreen = new Intent(v.getContext().getApplicationContext(), SignUpActivity.class);
				v.getContext().startActivity(signUpScreen);
			}
		});
		
		// Adjust the screen depending on which branded build is running
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo;
		try
		{
			packageInfo = pm.getPackageInfo(getPackageName(), 0);

			if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.cardiff"))
			{
				// Hide logo
				LinearLayout linear = (LinearLayout) findViewById(R.id.layoutHeader);
				linear.setVisibility(View.GONE);
				
				// Hide text
				TextView home_title = (TextView)findViewById(R.id.textViewHomeTitle);
				TextView home_decription = (TextView)findViewById(R.id.textViewHomeDescription);
				home_title.setVisibility(View.GONE);
				home_decription.setVisibility(View.GONE);
			}
			else if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.edf"))
			{
				// Hide logo
				LinearLayout linear = (LinearLayout) findViewById(R.id.layoutHeader);
				linear.setVisibility(View.GONE);
				
				// Hide text
				TextView home_title = (TextView)findViewById(R.id.textViewHomeTitle);
				TextView home_decription = (TextView)findViewById(R.id.textViewHomeDescription);
				home_title.setVisibility(View.GONE);
				home_decription.setVisibility(View.GONE);
			}
			else if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.eliorhq"))
			{
				// Hide signup
				btnSignUp.setVisibility(View.GONE);
			}
			else if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.fo"))
			{
				// Show html text
				Spanned sp = Html.fromHtml( getString(R.string.home_description));
				TextView textViewHomeDescription = (TextView)findViewById(R.id.textViewHomeDescription);
				textViewHomeDescription.setText(sp);
			}
			else if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.oxford"))
			{
				// Hide logo
				LinearLayout linear = (LinearLayout) findViewById(R.id.layoutHeader);
				linear.setVisibility(View.GONE);
			}
			else if(packageInfo.packageName.equalsIgnoreCase("uk.co.torvidex.www.ramp1"))
			{
				// Hide signup
				btnSignUp.setVisibility(View.GONE);

				// Hide logo
				LinearLayout linear = (LinearLayout) findViewById(R.id.layoutHeader);
				linear.setVisibility(View.GONE);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}

		// Automatically sign in to the app if user did not logout the last time
		if (kappture.isEmpty() == false && email.isEmpty() == false && password.isEmpty() == false && features.isEmpty() == false)
		{
			// Go to main screen
			Intent main = new Intent(getBaseContext(), MainActivity.class);
			main.putExtra("LOAD_ALL", true);
			startActivity(main);
		}
	}
}
