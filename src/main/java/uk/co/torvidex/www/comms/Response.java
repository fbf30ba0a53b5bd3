/*
 * Top-level shape of a decoded server reply, filled by Gson in SyncResponse.parseJSON; each field
 * maps one JSON section and is null when that section is absent. GetError turns the reply into a
 * message for a given request type. An empty string means success; otherwise it returns the
 * server's own error text or a fixed numbered message.
 */
package uk.co.torvidex.www.comms;

import java.util.ArrayList;

public class Response {
    public ResponseHeader header;
    public ResponseLoginMember loginMember;
    public ResponseAccountCredit accountCredit;
    public ResponseRegisterMember registerMember;
    public ResponseStatement statement;
    public ArrayList<ResponseAccount> accountEntitlement;
    public ArrayList<ResponseVoucherRewardPosition> voucherRewardPosition;
    public ResponseVoucher voucherEntitlement;
    public ArrayList<ResponseFeedback> feedbackEntitlement;
    public ArrayList<ResponsePointStrategy> pointStrategyEntitlement;
    public ResponseFeedbackResponse feedbackResponse;
    public ResponseOrdering ordering;

    /**
     * The full check needs header plus either loginMember or registerMember. With only a header it
     * returns header.error, which may itself be null, and with no header it returns error[10]. Any
     * exception inside becomes error[11] plus the exception message; for example, LOGIN with a
     * null loginMember or a null error string ends there.
     */
    public String GetError( RequestType reqType) {
        String respError = "Sorry an error[1] has occurred";

        try {
            if (this != null && header != null && (loginMember != null || registerMember != null)) {
                respError = "";
                // Types whose branch is empty succeed once the header and member checks pass; only
                // ACCOUNT_TOPUP, LOGIN, REGISTER and FEEDBACK_SUBMIT inspect their own section's
                // error.
                if (reqType == RequestType.ACCOUNT) {
                } else if (reqType == RequestType.ACCOUNT_TOPUP) {
                    if (accountCredit != null && accountCredit != null) {
                        // The comparison ignores case, so "ok" or "Ok" also count as success.
                        if (accountCredit.error.equalsIgnoreCase("OK") == false) {
                            respError = accountCredit.error;
                        }
                    }
                } else if (reqType == RequestType.FEEDBACK) {
                } else if (reqType == RequestType.LOGIN) {
                    if (loginMember.error.equalsIgnoreCase("OK") == false) {
                        respError = loginMember.error;
                    }
                } else if (reqType == RequestType.REGISTER) {
                    if (registerMember.error.equalsIgnoreCase("OK") == false) {
                        respError = registerMember.error;
                    }
                } else if (reqType == RequestType.STATEMENT) {
                } else if (reqType == RequestType.VOUCHER) {
                } else if (reqType == RequestType.POINTSTRATEGY) {
                } else if (reqType == RequestType.REWARD) {
                } else if (reqType == RequestType.ORDERING) {
                } else if (reqType == RequestType.FEEDBACK_SUBMIT) {
                    // A missing section or missing error text counts as success here, unlike the
                    // LOGIN and REGISTER checks.
                    if (feedbackResponse != null) {
                        if (feedbackResponse.error != null) {
                            if (feedbackResponse.error.equalsIgnoreCase("OK") == false) {
                                respError = feedbackResponse.error;
                            }
                        }
                    }
                } else {
                    // Among the enum's constants, only REGISTER_PUSHNOTIFICATIONS reaches this
                    // branch; a null reqType does too.
                    respError = "Sorry an error[2] has occurred";
                }
            } else if( this != null && header != null )
            {
                respError = header.error;
            }else
            {
                respError = "Sorry an error[10] has occurred";
            }
        } catch( Exception e ) {
            respError = "Sorry an error[11] has occurred " + e.getMessage();
        }
        return(  respError );
    }
}
