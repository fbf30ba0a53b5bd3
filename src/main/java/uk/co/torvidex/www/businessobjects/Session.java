/*
 * Named session with its parameters and product group layouts.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class Session {

	public String name;
	public Parameters parameters;
	public ArrayList<Layout> layout;
}
