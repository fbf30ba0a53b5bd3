/*
 * One voucher statement line: a name, an int dateTime and an int value.
 */
package uk.co.torvidex.www.comms;

public class ResponseStatementVoucherLine {
    public String name;
    public int dateTime;
    public int value;
}
