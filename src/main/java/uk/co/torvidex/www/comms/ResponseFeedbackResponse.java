package uk.co.torvidex.www.comms;

public class ResponseFeedbackResponse {
    public String error;   // OK | Details of error

}
