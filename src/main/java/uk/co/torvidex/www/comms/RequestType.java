/*
 * Kinds of server call used to choose request sections and error checks.
 */
package uk.co.torvidex.www.comms;

public enum RequestType {
    ACCOUNT(0),
    FEEDBACK(1),
    VOUCHER(2),
    LOGIN(4),
    STATEMENT(8),
    ACCOUNT_TOPUP(16),
    REGISTER(32),
    FEEDBACK_SUBMIT(64),
    REGISTER_PUSHNOTIFICATIONS(128),
    POINTSTRATEGY(256),
    REWARD(512),
    ORDERING(1024);

    private RequestType(int value) {
    }

}
