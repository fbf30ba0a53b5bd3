package uk.co.torvidex.www.statement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.StatementDetail;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseStatement;
import uk.co.torvidex.www.comms.ResponseStatementAccountLine;
import uk.co.torvidex.www.comms.ResponseStatementPointStrategyLine;
import uk.co.torvidex.www.comms.ResponseStatementVoucherLine;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.ListViewHeader;
import uk.co.torvidex.www.misc.Singleton;

public class StatementActivity extends SherlockFragmentActivity {
	private PullToRefreshListView listView;

	// ********************************************************************
	// Public Methods
	// ********************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement_activity);

		// Add back button on header
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (PullToRefreshListView) findViewById(R.id.statementListView);
		TextView header = new ListViewHeader(listView.getContext(),"Statement");
		listView.getRefreshableView().addHeaderView(header);

		// Load data
		LoadStatement();
	}

	/** Load statement */
	private void LoadStatement() {
		// Read options
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showAccounts = prefs.getBoolean("STATEMENT_0", true);
		boolean showLoyalty = prefs.getBoolean("STATEMENT_1", true);
		boolean showVouchers = prefs.getBoolean("STATEMENT_2", true);

		// If data is not null
		if (Singleton.getInstance().getData() != null && Singleton.getInstance().getData().statement != null) {
			// Create list to hold statement
			ArrayList<StatementDetail> statements = new ArrayList<StatementDetail>();

			// Load statements
			ResponseStatement statement = Singleton.getInstance().getData().statement;

			// If data is not null
			if (statement != null) {
				// If statement is not null
				if (statement.account != null && showAccounts == true) {
					for (ResponseStatementAccountLine transaction : statement.account) {
						StatementDetail detail = new StatementDetail(transaction);
						statements.add(detail);
					}
				}

				// If statement is not null
				if (statement.voucher != null && showVouchers == true) {
					for (ResponseStatementVoucherLine transaction : statement.voucher) {
						StatementDetail detail = new StatementDetail(transaction);
						statements.add(detail);
					}
				}

				// If statement is not null
				if (statement.pointStrategy != null && showLoyalty == true) {
					for (ResponseStatementPointStrategyLine transaction : statement.pointStrategy) {
						StatementDetail detail = new StatementDetail(transaction);
						statements.add(detail);
					}
				}

			}
			java.util.Collections.sort(statements, new CustomComparator());

			// Create custom statement adapter 
			StatementAdapter adapter = new StatementAdapter(this, statements);

			// Set refresh event
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Access shared preferences
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StatementActivity.this);

					// Create login member object and populate
					Member member = new Member();
					member.email = preferences.getString("MEMBER_EMAIL", "");
					member.password = preferences.getString("MEMBER_PASSWORD", "");
					member.orgId = preferences.getString("MEMBER_ORGID", "");

					// Create and execute async task
					new GetDataTask().execute(member);
				}
			});

			// Set the custom adapter
			listView.setAdapter(adapter);

			listView.invalidate();
		}
		// If no statement is loaded attempt to load current data
		else {
			// Access shared preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StatementActivity.this);

			// Create login member object and populate
			Member member = new Member();
			member.email = preferences.getString("MEMBER_EMAIL", "");
			member.password = preferences.getString("MEMBER_PASSWORD", "");
			member.orgId = preferences.getString("MEMBER_ORGID", "");

			// Create and execute async task
			new GetDataTask().execute(member);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSherlock().getMenuInflater();
		inflater.inflate(R.menu.statement_menu, menu);

		// Always return true
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses
		switch (item.getItemId()) {
		// Handle go to the previous activity
		case android.R.id.home:
			onBackPressed();
			break;
		// Handle menu check
		case R.id.menuOptions:
			// Show check dialog
			FragmentManager fragmentManager = getSupportFragmentManager();
			CheckDialog status = new CheckDialog();
			status.show(fragmentManager, "STATEMENT_OPTIONS");
			break;
		}
		return true;
	}

	/** Check dialog class */
	public static class CheckDialog extends DialogFragment {
		public ArrayList<Integer> selectedItems;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Create checkbox list
			selectedItems = new ArrayList<Integer>();

			// All available statements
			final CharSequence[] items = { "Accounts", "Loyalty", "Vouchers" };

			// Access shared preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// Which ones are checked?
			boolean[] checked = { prefs.getBoolean("STATEMENT_0", true), prefs.getBoolean("STATEMENT_1", true), prefs.getBoolean("STATEMENT_2", true) };

			// Add items to list
			if (prefs.getBoolean("STATEMENT_0", true) == true) {
				selectedItems.add(0);
			}
			if (prefs.getBoolean("STATEMENT_1", true) == true) {
				selectedItems.add(1);
			}
			if (prefs.getBoolean("STATEMENT_2", true) == true) {
				selectedItems.add(2);
			}

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Options").setMultiChoiceItems(items, checked,

			new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						// If the user checked the item, add it to the selected
						// items
						selectedItems.add(which);
					} else if (selectedItems.contains(which)) {
						// Else, if the item is already in the array, remove it
						selectedItems.remove(Integer.valueOf(which));
					}
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Get access to shared preferences
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor e = preferences.edit();
					e.putBoolean("STATEMENT_0", false);
					e.putBoolean("STATEMENT_1", false);
					e.putBoolean("STATEMENT_2", false);
					for (Integer item : selectedItems) {
						Log.v(item.toString(), item.toString());
						e.putBoolean("STATEMENT_" + item.toString(), true);
					}
					
					// Save options
					e.commit();

					// Refresh list
					((StatementActivity) getActivity()).LoadStatement();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			// Create the dialog
			return builder.create();
		}
	}

	/** Custom comparator */
	public class CustomComparator implements Comparator<StatementDetail> {
		@Override
		public int compare(StatementDetail s1, StatementDetail s2) {
			return s2.Sort - s1.Sort;
		}
	}

	/** Login and sync with server */
	private class GetDataTask extends AsyncTask<Member, Void, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Display 'loading display' as app has started login process
			pd = new ProgressDialog(StatementActivity.this);
			pd.setTitle("Loading Statement...");
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(Member... params) {
			// Execute sync process with server
			try {
				Request request = new Request(StatementActivity.this, params[0], false);
				String requestJson = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.STATEMENT));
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Get response object from json result
			Response response = SyncResponse.parseJSON(result);
			if (response != null) {
				// Get reported error/success
				String error = response.GetError(RequestType.STATEMENT);

				if (error.isEmpty() == true) {
					// Add response to singleton
					Singleton.getInstance().setStatement(response);

					// Get access to shared preferences
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StatementActivity.this);
					SharedPreferences.Editor e = preferences.edit();
					Gson gson = new Gson();
					e.putString("KAPPTURE_STATEMENT", gson.toJson(response.statement));
					e.commit();

					// Load statement
					LoadStatement();
				} else {
					// Show error message
					FragmentManager fragmentManager = getSupportFragmentManager();
					GenericTextDialog status = new GenericTextDialog("Error", error);
					status.show(fragmentManager, "STATEMENT");
				}

				// Call onRefreshComplete when the list has been refreshed.
				listView.onRefreshComplete();
			} else {
				// Show error message
				FragmentManager fragmentManager = getSupportFragmentManager();
				GenericTextDialog status = new GenericTextDialog("Error", "No network connection is available, please try again later");
				status.show(fragmentManager, "NETWORK_ERROR");
				listView.onRefreshComplete();
			}

			// Dismiss progress dialog
			pd.dismiss();
		}
	}

}
