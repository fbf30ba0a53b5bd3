/*
 * Answer item that stores a boolean as its string form, such as "true".
 */
package uk.co.torvidex.www.businessobjects;

public class FeedbackSubmitBoolean extends FeedbackSubmitItem {
	public String booleanZ;
	public FeedbackSubmitBoolean(Boolean iBoolean)
	{
		booleanZ = Boolean.toString(iBoolean);
	}
}
