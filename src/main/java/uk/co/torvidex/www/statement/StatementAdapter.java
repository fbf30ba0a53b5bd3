/*
 * Turns the sorted list of statement lines built by StatementActivity into list rows. getView
 * picks the row's content from each detail's LineType: 1 is an account line, 2 a voucher and 3
 * loyalty points. All three fill the same row layout with name, date, an optional signed amount
 * and a balance or value. For any other LineType nothing is filled in and the recycled view is
 * returned unchanged.
 */
package uk.co.torvidex.www.statement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.StatementDetail;

public class StatementAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<StatementDetail> data;
	private LayoutInflater inflater = null;

	/**
	 * Keeps the caller's list itself rather than a copy. StatementActivity builds a new adapter
	 * each time it reloads.
	 */
	public StatementAdapter(Activity a, ArrayList<StatementDetail> d) {
		// Set the activity
		activity = a;

		// Set the data
		data = d;

		// Set layout inflater
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One row per detail, so an empty list shows no rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed index, not the StatementDetail, so a caller wanting the detail must
		// look it up in data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create view object
		View v = convertView;

		// Create instance of statement detail
		StatementDetail detail = new StatementDetail();

		// Get selected transaction
		detail = data.get(position);

		// If transaction is account
		if (detail.LineType == 1) {
			// Inflates only when there is no recycled row. All three line types share
			// statementlist_row, so a recycled row of any type fits.
			if (convertView == null)
				v = inflater.inflate(R.layout.statementlist_row, null);

			// Linkup text boxes
			TextView txtStatementName = (TextView) v.findViewById(R.id.txtStatementName);
			TextView txtStatementDate = (TextView) v.findViewById(R.id.txtStatementDate);
			TextView txtStatementCreditDebit = (TextView) v.findViewById(R.id.txtStatementCreditDebit);
			TextView txtStatementBalance = (TextView) v.findViewById(R.id.txtStatementBalance);

			// Populate text boxes
			txtStatementName.setText(detail.Name);
			txtStatementDate.setText(detail.DateTime);

			// Check whether we have a credit or a debit
			if (detail.Credit > 0) {
				// A credit is checked first, so if it is above zero any debit is not shown; for
				// example, a Credit of 5 displays "+ 5.00" in green.
				txtStatementCreditDebit.setText(String.format("+ %3.2f", detail.Credit));
				txtStatementCreditDebit.setTextColor(Color.argb(255, 16, 130, 18));
			} else if (detail.Debit < 0) {
				// Account debits are stored as negative numbers, so they are flipped for display:
				// a Debit of -12.5 shows as "- 12.50".
				float debit = detail.Debit * -1;
				txtStatementCreditDebit.setText(String.format("- %3.2f", debit));
				txtStatementCreditDebit.setTextColor(Color.argb(255, 183, 21, 21));
			} else {
				txtStatementCreditDebit.setText("");
			}
			txtStatementBalance.setText(String.format("Balance: %3.2f", detail.Balance));
		}
		// Else if transaction is voucher
		else if (detail.LineType == 2) {
			if (convertView == null)
				v = inflater.inflate(R.layout.statementlist_row, null);

			// Linkup text boxes
			TextView txtStatementName = (TextView) v.findViewById(R.id.txtStatementName);
			TextView txtStatementDate = (TextView) v.findViewById(R.id.txtStatementDate);
			TextView txtStatementCreditDebit = (TextView) v.findViewById(R.id.txtStatementCreditDebit);
			TextView txtStatementBalance = (TextView) v.findViewById(R.id.txtStatementBalance);

			// Populate text boxes
			txtStatementName.setText(detail.Name);
			txtStatementDate.setText(detail.DateTime);
			// Vouchers clear the credit/debit column and reuse the Balance field as the voucher
			// value.
			txtStatementCreditDebit.setText("");
			txtStatementBalance.setText(String.format("Value: %3.2f", detail.Balance));
		}
		// Else if transaction is loyalty
		else if (detail.LineType == 3) {
			if (convertView == null)
				v = inflater.inflate(R.layout.statementlist_row, null);

			// Linkup text boxes
			TextView txtStatementName = (TextView) v.findViewById(R.id.txtStatementName);
			TextView txtStatementDate = (TextView) v.findViewById(R.id.txtStatementDate);
			TextView txtStatementCreditDebit = (TextView) v.findViewById(R.id.txtStatementCreditDebit);
			TextView txtStatementValue = (TextView) v.findViewById(R.id.txtStatementBalance);

			// Check whether we have credit or debit
			if (detail.CreditPoints > 0) {
				txtStatementCreditDebit.setText(String.format("+ %d", detail.CreditPoints));
				txtStatementCreditDebit.setTextColor(Color.argb(255, 16, 130, 18));
			} else if (detail.DebitPoints > 0) {
				txtStatementCreditDebit.setText(String.format("- %d", detail.DebitPoints));
				txtStatementCreditDebit.setTextColor(Color.argb(255, 183, 21, 21));
			} else {
				txtStatementCreditDebit.setText("");
			}

			// Populate text boxes
			txtStatementName.setText(detail.Name);
			txtStatementDate.setText(detail.DateTime);
			// Points are whole numbers, hence %d rather than the two-decimal format used for
			// money.
			txtStatementValue.setText(String.format("Balance: %d", detail.ValuePoints));
		}

		// Return view object
		return v;
	}
}
