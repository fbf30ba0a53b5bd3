/*
 * Gson target for one allowance voucher; its int fields default to zero when omitted.
 */
package uk.co.torvidex.www.comms;

public class ResponseAllowance {
    public String name;
    public String jpeg;
    public String description;
    public int voucherAllowanceValue;
    public int periodBalance;
    public String terms;
}
