/*
 * Plain per-account row data, with Balance and credit limits counted in hundredths of the
 * displayed unit.
 */
package uk.co.torvidex.www.account;

import android.graphics.Bitmap;

public class AccountDetail {

	public int AccountId;
	public String Name;
	public int Balance;
    public Boolean isCreditByMember;
    public Boolean isCreditAvailable;
    public int minimumCredit;
    public int maximumCredit;    
	public Bitmap Jpeg;
}
