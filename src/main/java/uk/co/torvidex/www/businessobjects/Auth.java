/*
 * Carries an order id together with that order as an XML string.
 */
package uk.co.torvidex.www.businessobjects;

public class Auth {
	
	public int orderId;
	public String xmlOrder;
}
