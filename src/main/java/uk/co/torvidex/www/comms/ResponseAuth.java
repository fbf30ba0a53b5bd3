/*
 * Gson target for the auth part of an ordering reply.
 */
package uk.co.torvidex.www.comms;

public class ResponseAuth {
    public int orderId;
    public String error;
    public String xmlOrder;
    public String xmlSettlement;
}
