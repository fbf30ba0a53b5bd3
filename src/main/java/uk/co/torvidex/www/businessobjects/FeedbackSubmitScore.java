/*
 * Answer item holding a whole-number score.
 */
package uk.co.torvidex.www.businessobjects;

public class FeedbackSubmitScore extends FeedbackSubmitItem {
	public Integer score;
	public FeedbackSubmitScore(Integer iScore)
	{
		score = iScore;
	}

}
