/*
 * Collects the answer items submitted for one feedback id and order.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class FeedbackSubmit {
	
	public Integer feedbackId;
	public Integer orderId;
	public ArrayList<FeedbackSubmitItem> lines;
	
	/**
	 * lines starts empty, so answers are appended after construction.
	 */
	public FeedbackSubmit(Integer iFeedbackId, Integer iOrderId )
	{
		feedbackId = iFeedbackId;
		orderId = iOrderId;
		lines = new ArrayList<FeedbackSubmitItem>();
	}

}
