/*
 * Display data for a reward voucher: id, name, description, image and terms.
 */
package uk.co.torvidex.www.businessobjects;

import android.graphics.Bitmap;

public class RewardDetail {

	public int VoucherId;
	public String Name;
	public String Description;
	public Bitmap Jpeg;
	public String Terms;
}
