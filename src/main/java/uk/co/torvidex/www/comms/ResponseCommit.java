/*
 * Gson target holding the error text of an ordering commit reply.
 */
package uk.co.torvidex.www.comms;

public class ResponseCommit {
    public String error;
}
