/*
 * Integer codes for order line kinds, from PRODUCT at 0 up to INFO at 4.
 */
package uk.co.torvidex.www.businessobjects;

public class LineType {
	public static int PRODUCT = 0;
	public static int DISCOUNT = 1;
	public static int SETTLEMENT = 2;
	public static int TOTAL = 3;
	public static int INFO = 4;
}
