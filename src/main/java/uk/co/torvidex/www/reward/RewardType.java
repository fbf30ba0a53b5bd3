/*
 * Reward type ids compared with voucherRewardTypeId to choose the reward screen.
 */
package uk.co.torvidex.www.reward;

public class RewardType {

	public static final int ORDER_COUNT = 1;
	public static final int ORDER_VALUE = 2;
	public static final int QUANTITY_COUNT = 3;

}
