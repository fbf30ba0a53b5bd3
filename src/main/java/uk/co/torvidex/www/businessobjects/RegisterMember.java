/*
 * Registration data made of name, orgId and tokenId strings.
 */
package uk.co.torvidex.www.businessobjects;

public class RegisterMember {

	public String name;
	public String orgId;
	public String tokenId;
}
