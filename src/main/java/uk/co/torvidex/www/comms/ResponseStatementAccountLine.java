/*
 * One account statement line; debit and credit arrive as strings, balance as int.
 */
package uk.co.torvidex.www.comms;

public class ResponseStatementAccountLine {
    public String name;
    public int dateTime;
    public String debit;
    public String credit;
    public int balance;
}
