/*
 * Wraps an ordering auth reply: a response string plus its ResponseAuth details.
 */
package uk.co.torvidex.www.comms;

public class ResponseOrderingAuth {
    public String response;
    public ResponseAuth auth;
}
