/*
 * Request header pairing member credentials with handset details.
 */
package uk.co.torvidex.www.businessobjects;

public class Header {

	public Member member;
	public Handset handset;
	
}
