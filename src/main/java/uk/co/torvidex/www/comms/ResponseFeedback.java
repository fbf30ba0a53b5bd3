/*
 * Gson target for one feedback entry, filled through Response.feedbackEntitlement or
 * SyncResponse.parseFeedbackJSON, with its lines held as FeedbackLine objects.
 */
package uk.co.torvidex.www.comms;

import java.util.ArrayList;

import uk.co.torvidex.www.businessobjects.FeedbackLine;

public class ResponseFeedback {
    public Integer feedbackId;
    public Integer orderId;
    public String name;
    public ArrayList<FeedbackLine> lines;
    public String description;
    public String submitCaption;
}
