/*
 * Turns one statement line of the account, voucher or point strategy kind into display values.
 * Each constructor sets LineType for its kind and converts the amounts. It also copies the raw
 * dateTime into Sort so that lines can be ordered, then formats that time as text in the device's
 * time zone.
 */
package uk.co.torvidex.www.businessobjects;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import uk.co.torvidex.www.comms.ResponseStatementAccountLine;
import uk.co.torvidex.www.comms.ResponseStatementPointStrategyLine;
import uk.co.torvidex.www.comms.ResponseStatementVoucherLine;

public class StatementDetail {
	
	public int LineType;
	public Integer Sort;
	public String DateTime;
	public float Debit;
	public float Credit;
	public float Balance;
	public int DebitPoints;
	public int CreditPoints;
	public int ValuePoints;
	public String Name;
	
	public StatementDetail() {
	}
	
	public StatementDetail(
			ResponseStatementAccountLine lineData) {
		LineType = 1; // account line
		// A null or empty debit counts as 0. Other text is parsed and divided by 100, so "250"
		// becomes 2.5. Non-numeric text throws NumberFormatException.
		if (lineData.debit != null && !lineData.debit.equalsIgnoreCase(""))
			Debit = (float) (Float.parseFloat(lineData.debit) / 100.0);
		else
			Debit = 0;
		if (lineData.credit != null && !lineData.credit.equalsIgnoreCase(""))
			Credit = (float) (Float.parseFloat(lineData.credit) / 100.0);
		else
			Credit = 0;
		Name = lineData.name;
		// The balance is already numeric and is scaled the same way, so 1999 becomes 19.99.
		Balance = (float)((float)lineData.balance / 100.0);
		Sort = lineData.dateTime;
		// dateTime is counted in seconds from 1 Jan 2012
		Calendar cal = Calendar.getInstance();
		cal.set(2012, Calendar.JANUARY, 1, 0, 0, 0);
		// Dividing by 1000 drops the milliseconds that getInstance took from the current time,
		// since set does not clear them.
		long it = cal.getTimeInMillis() / 1000;
		it += (long)lineData.dateTime;
		// For example, a dateTime of 86400 seconds gives 02 Jan 2012 00:00:00 in the default zone,
		// with an English locale.
		cal.setTimeInMillis(it * 1000);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		DateTime = dateFormat.format(cal.getTime());
	}

	public StatementDetail(
			ResponseStatementVoucherLine lineData) {
		LineType = 2; // voucher line
		Name = lineData.name;
		Balance = (float)((float)lineData.value / 100.0);
		Sort = lineData.dateTime;
		// dateTime is counted in seconds from 1 Jan 2012
		Calendar cal = Calendar.getInstance();
		cal.set(2012, Calendar.JANUARY, 1, 0, 0, 0);
		long it = cal.getTimeInMillis() / 1000;
		it += (long)lineData.dateTime;
		cal.setTimeInMillis(it * 1000);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		DateTime = dateFormat.format(cal.getTime());
	}

	public StatementDetail(
			ResponseStatementPointStrategyLine lineData) {
		LineType = 3; // point strategy line
		// Points stay whole numbers. Null or empty text is 0, and other text goes through
		// Integer.parseInt with no scaling.
		if (lineData.debit != null && !lineData.debit.equalsIgnoreCase(""))
			DebitPoints = Integer.parseInt(lineData.debit);
		else
			DebitPoints = 0;
		if (lineData.credit != null && !lineData.credit.equalsIgnoreCase(""))
			CreditPoints = Integer.parseInt(lineData.credit);
		else
			CreditPoints = 0;
		Name = lineData.name;
		ValuePoints = lineData.balance;
		Sort = lineData.dateTime;
		// dateTime is counted in seconds from 1 Jan 2012
		Calendar cal = Calendar.getInstance();
		cal.set(2012, Calendar.JANUARY, 1, 0, 0, 0);
		long it = cal.getTimeInMillis() / 1000;
		it += (long)lineData.dateTime;
		cal.setTimeInMillis(it * 1000);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		DateTime = dateFormat.format(cal.getTime());
	}
	
}
