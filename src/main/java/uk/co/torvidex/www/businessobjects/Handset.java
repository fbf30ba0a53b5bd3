/*
 * Describes the device by platform and resolution strings.
 */
package uk.co.torvidex.www.businessobjects;

public class Handset {
	
	public String platform;
	public String resolution;
}
