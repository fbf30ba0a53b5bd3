package uk.co.torvidex.www.comms;

public class ResponseAccountCredit {
    public String error;   // OK | Details of error

}
