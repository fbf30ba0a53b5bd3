/*
 * Display data for a point strategy: name, image, terms, award value and threshold, and balance.
 */
package uk.co.torvidex.www.businessobjects;

import android.graphics.Bitmap;

public class PointStrategyDetail {

	public String Name;
	public Bitmap Jpeg;
	public String Terms;
	public int AwardValue;
	public int AwardThreshold;
	public int Balance;
}
