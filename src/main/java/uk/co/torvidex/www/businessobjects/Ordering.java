/*
 * Ordering section holding only a dbVersion number.
 */
package uk.co.torvidex.www.businessobjects;

public class Ordering {
	
	public int dbVersion;
}
