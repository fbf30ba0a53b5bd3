/*
 * Sign-in credentials made of email, password and orgId.
 */
package uk.co.torvidex.www.businessobjects;

public class Member {

	public String email;
	public String password;
	public String orgId;
}
