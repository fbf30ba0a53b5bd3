/*
 * Settlement request named "Logic" that carries a token header and an Auth body.
 */
package uk.co.torvidex.www.businessobjects;

public class OrderingSettlement {
	
	public String request = "Logic";
	public HeaderBasic header = new HeaderBasic();
	public Auth auth = new Auth();
	
	public OrderingSettlement() {
	}
}
