/*
 * Answer item holding a date exactly as the given string.
 */
package uk.co.torvidex.www.businessobjects;

public class FeedbackSubmitDate extends FeedbackSubmitItem {
	public String date;
	public FeedbackSubmitDate(String iDate)
	{
		date = iDate;
	}
}
