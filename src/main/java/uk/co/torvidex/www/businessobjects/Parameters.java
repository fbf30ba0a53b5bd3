/*
 * Session rules with one allow value per weekday, plus start, end and last order times as ints.
 */
package uk.co.torvidex.www.businessobjects;

public class Parameters {

	public int allowMonday;
	public int allowTuesday;
	public int allowWednesday;
	public int allowThursday;
	public int allowFriday;
	public int allowSaturday;
	public int allowSunday;
	public int startTime;
	public int endTime; 
	public int lastOrderTime;
}
