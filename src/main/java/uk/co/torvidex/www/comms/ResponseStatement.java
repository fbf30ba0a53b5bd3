/*
 * Statement section of a reply, holding separate line lists for accounts, vouchers and point
 * strategies.
 */
package uk.co.torvidex.www.comms;

import java.util.ArrayList;

public class ResponseStatement {
    public ArrayList<ResponseStatementAccountLine> account;
    public ArrayList<ResponseStatementVoucherLine> voucher;
    public ArrayList<ResponseStatementPointStrategyLine> pointStrategy;
}
