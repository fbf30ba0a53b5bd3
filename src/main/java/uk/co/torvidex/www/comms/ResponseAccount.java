/*
 * Gson target for one account entry; its boxed fields stay null when the JSON omits them.
 */
package uk.co.torvidex.www.comms;

public class ResponseAccount {
    public Integer accountId;
    public String name;
    public String jpeg;
    public Integer balance;
    public Integer maximumCredit;
    public Integer minimumCredit;
    public Boolean isCreditByMember;
    public Boolean isCreditAvailable;
    public String terms;
}
