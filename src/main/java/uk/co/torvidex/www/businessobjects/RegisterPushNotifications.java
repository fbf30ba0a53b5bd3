/*
 * Holds the Google push notification registration id string.
 */
package uk.co.torvidex.www.businessobjects;

public class RegisterPushNotifications {

	public String googlePushNotificationRegistrationId;
}
