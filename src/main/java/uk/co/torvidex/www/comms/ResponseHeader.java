/*
 * Reply header; Response.GetError returns its error when no member section exists.
 */
package uk.co.torvidex.www.comms;

public class ResponseHeader {
    public String email;
    public String error;
}
