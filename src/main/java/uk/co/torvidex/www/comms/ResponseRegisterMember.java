package uk.co.torvidex.www.comms;

public class ResponseRegisterMember {
    public String error;   // OK | Details of error

}
