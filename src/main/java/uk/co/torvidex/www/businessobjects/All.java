/*
 * Gathers one field per request section, so a single object can hold the request name, the header,
 * every entitlement, the statement, ordering, feedback, credit and registration parts together.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class All {

	public String request;
	public Header header;
	public LoginMember loginMember;
	public VoucherEntitlement voucherEntitlement;
	public AccountEntitlement accountEntitlement;
	public FeedbackEntitlement feedbackEntitlement;
	public Statement statement;
	public PointStrategyEntitlement pointStrategyEntitlement;
	public VoucherRewardPosition voucherRewardPosition;
	public Ordering ordering;
	public OrderingPlaceOrder orderingResponse;
	public ArrayList<FeedbackSubmit> feedbackResponse;
	public AccountCredit accountCredit;
	public RegisterPushNotifications registerPushNotification;
	public RegisterMember registerMember;
}
