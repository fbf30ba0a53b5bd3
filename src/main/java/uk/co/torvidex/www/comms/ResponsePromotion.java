/*
 * Gson target for one promotion entry within ResponseVoucher.
 */
package uk.co.torvidex.www.comms;

public class ResponsePromotion {
    public String name;
    public String jpeg;
    public String description;
    public String terms;
}
