/*
 * Pairs an account id with a credit value, both set once by the constructor.
 */
package uk.co.torvidex.www.businessobjects;

public class AccountCredit {
	
	public Integer accountId;
	public Integer value;
	
	public AccountCredit(Integer iUserAccountId, Integer iValue)
	{
		accountId = iUserAccountId;
		value = iValue;
	}
}
