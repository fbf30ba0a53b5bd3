/*
 * Describes one feedback line by name, with flags for its kind and a text option.
 */
package uk.co.torvidex.www.businessobjects;

public class FeedbackLine {
	
	public String name;
	public Boolean isBoolean;
	public Boolean isDate;
	public Boolean isText;
	public String textOption;
	public Boolean isScore;
}
