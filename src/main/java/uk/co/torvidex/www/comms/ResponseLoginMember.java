/*
 * Login section of a reply; Response.GetError treats any error other than OK as failure.
 */
package uk.co.torvidex.www.comms;

public class ResponseLoginMember {
    public String token;
    public String error;
    public String clientFeatureCSV;
    public String qr;
}
