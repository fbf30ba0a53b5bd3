/*
 * One reward position entry: voucher, reward type, position, game details and goal, plus two
 * Bitmap fields named active and inactive.
 */
package uk.co.torvidex.www.comms;

import android.graphics.Bitmap;

public class ResponseVoucherRewardPosition {
    public int voucherId;
    public int voucherRewardTypeId;
    public int position;
    public String gameName;
    public int gameTypeId;
    public String gameCaption;
    public String gameStampInactive;
    public String gameStampActive;
    public int goal;
    public Bitmap active;
    public Bitmap inactive;
}
