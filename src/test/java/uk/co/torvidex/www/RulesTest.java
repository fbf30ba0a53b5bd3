package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import uk.co.torvidex.www.businessobjects.StatementDetail;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseAccountCredit;
import uk.co.torvidex.www.comms.ResponseFeedback;
import uk.co.torvidex.www.comms.ResponseFeedbackResponse;
import uk.co.torvidex.www.comms.ResponseHeader;
import uk.co.torvidex.www.comms.ResponseLoginMember;
import uk.co.torvidex.www.comms.ResponseStatementAccountLine;
import uk.co.torvidex.www.comms.ResponseStatementPointStrategyLine;
import uk.co.torvidex.www.misc.Singleton;

/** The rules the jobs rest on: reply errors, the cache's merging and statement lines. */
public class RulesTest {

    private static Response signedIn() {
        Response r = new Response();
        r.header = new ResponseHeader();
        r.loginMember = new ResponseLoginMember();
        r.loginMember.error = "OK";
        return r;
    }

    @Test
    public void getErrorReportsEachPartsReason() {
        Response refused = new Response();
        refused.header = new ResponseHeader();
        refused.header.error = "The password is not correct";
        assertEquals("The password is not correct", refused.GetError(RequestType.VOUCHER));
        assertEquals("Sorry an error[10] has occurred", new Response().GetError(RequestType.LOGIN));

        Response r = signedIn();
        assertEquals("", r.GetError(RequestType.LOGIN));
        assertEquals("", r.GetError(RequestType.ACCOUNT_TOPUP));
        r.accountCredit = new ResponseAccountCredit();
        r.accountCredit.error = "Top-ups must be between 5.00 and 50.00";
        assertEquals("Top-ups must be between 5.00 and 50.00", r.GetError(RequestType.ACCOUNT_TOPUP));
        r.feedbackResponse = new ResponseFeedbackResponse();
        r.feedbackResponse.error = "Please answer every question";
        assertEquals("Please answer every question", r.GetError(RequestType.FEEDBACK_SUBMIT));
        assertEquals("Sorry an error[2] has occurred", r.GetError(RequestType.REGISTER_PUSHNOTIFICATIONS));

        r.loginMember.error = "Member suspended";
        assertEquals("Member suspended", r.GetError(RequestType.LOGIN));
        r.loginMember.error = null;
        assertTrue(r.GetError(RequestType.LOGIN).startsWith("Sorry an error[11] has occurred"));
    }

    @Test
    public void singletonAdoptsTheFirstReplyAndThenMergesOnePart() {
        Singleton singleton = Singleton.getInstance();
        singleton.clear();
        Response first = signedIn();
        first.accountEntitlement = new ArrayList<>();
        singleton.setFeedback(first);
        assertSame(first, singleton.getData());
        assertSame(first.accountEntitlement, singleton.getAccounts());

        Response second = new Response();
        second.feedbackEntitlement = new ArrayList<ResponseFeedback>();
        singleton.setFeedback(second);
        assertSame(first, singleton.getData());
        assertSame(second.feedbackEntitlement, singleton.getData().feedbackEntitlement);
        assertSame(first.loginMember, singleton.getData().loginMember);

        singleton.clear();
        assertNull(singleton.getData().loginMember);
    }

    @Test
    public void statementLinesCountFrom2012AndKeepTheirSigns() {
        ResponseStatementAccountLine debit = new ResponseStatementAccountLine();
        debit.dateTime = 86400 + 3661;
        debit.debit = "-750";
        debit.balance = 1250;
        StatementDetail account = new StatementDetail(debit);
        assertEquals("02 Jan 2012 01:01:01", account.DateTime);
        assertEquals(-7.5f, account.Debit, 0.001f);
        assertEquals(0f, account.Credit, 0.001f);
        assertEquals(12.5f, account.Balance, 0.001f);

        ResponseStatementPointStrategyLine points = new ResponseStatementPointStrategyLine();
        points.credit = "7";
        points.balance = 37;
        StatementDetail loyalty = new StatementDetail(points);
        assertEquals(7, loyalty.CreditPoints);
        assertEquals(0, loyalty.DebitPoints);
        assertEquals(37, loyalty.ValuePoints);
    }
}
