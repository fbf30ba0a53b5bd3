/*
 * Answer item holding free text as given.
 */
package uk.co.torvidex.www.businessobjects;

public class FeedbackSubmitText extends FeedbackSubmitItem {
	public String text;
	public FeedbackSubmitText(String iText)
	{
		text = iText;
	}

}
