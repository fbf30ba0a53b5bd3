/*
 * Pairs a feedback id with its name.
 */
package uk.co.torvidex.www.businessobjects;

public class FeedbackDetail {
	
	public Integer FeedbackId;
	public String Name;
}
