/*
 * Gson target for one reward voucher entry within ResponseVoucher.
 */
package uk.co.torvidex.www.comms;

public class ResponseReward {
    public int voucherId;
    public String name;
    public String jpeg;
    public String description;
    public String terms;
}
