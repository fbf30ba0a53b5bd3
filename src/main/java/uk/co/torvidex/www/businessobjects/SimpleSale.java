/*
 * Sale data made of a list of sessions.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class SimpleSale {
	
	public ArrayList<Session> session;
}
