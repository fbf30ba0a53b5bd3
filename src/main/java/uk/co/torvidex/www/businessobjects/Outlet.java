/*
 * Outlet id together with its list of sessions.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class Outlet {
	
	public int outletId;
	public ArrayList<Session> session;
}
