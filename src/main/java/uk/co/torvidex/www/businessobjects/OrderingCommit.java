/*
 * Commit request whose request name defaults to "Logic", with a fresh header and commit.
 */
package uk.co.torvidex.www.businessobjects;

public class OrderingCommit {
	
	public String request = "Logic";
	public HeaderBasic header = new HeaderBasic();
	public Commit commit = new Commit();
	
	public OrderingCommit() {
	}
}
