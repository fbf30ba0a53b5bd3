/*
 * Display data for a voucher: name, image, terms, description, allowance value and period balance.
 */
package uk.co.torvidex.www.businessobjects;

import android.graphics.Bitmap;

public class VoucherDetail {

	public String Name;
	public Bitmap Jpeg;
	public String Terms;
	public String Description;
	public int VoucherAllowanceValue;
	public int PeriodBalance;
}
