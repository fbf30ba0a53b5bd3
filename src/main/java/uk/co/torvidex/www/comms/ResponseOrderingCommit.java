/*
 * Wraps an ordering commit reply: a response string plus its ResponseCommit error.
 */
package uk.co.torvidex.www.comms;

public class ResponseOrderingCommit {
    public String response;
    public ResponseCommit commit;
}
