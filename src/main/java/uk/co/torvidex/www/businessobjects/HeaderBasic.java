/*
 * Minimal header that carries only a token.
 */
package uk.co.torvidex.www.businessobjects;

public class HeaderBasic {

	public String token;
	
}
