/*
 * Login result holding an array of flag strings.
 */
package uk.co.torvidex.www.businessobjects;

public class LoginMember {

	public String[] flags;
}
