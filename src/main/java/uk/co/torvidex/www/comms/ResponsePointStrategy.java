/*
 * Gson target for one point strategy entry, with balance, award threshold and value.
 */
package uk.co.torvidex.www.comms;

public class ResponsePointStrategy {
    public int balance;
    public String name;
    public String jpeg;
    public int awardThreshold;
    public int awardValue;
    public String terms;
}
