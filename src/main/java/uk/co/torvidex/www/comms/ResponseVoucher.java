/*
 * Voucher entitlement section, split into five lists by voucher kind; each list is null when the
 * JSON omits it.
 */
package uk.co.torvidex.www.comms;

import java.util.ArrayList;

public class ResponseVoucher {
    public ArrayList<ResponseDiscount> discount;
    public ArrayList<ResponseAllowance> allowance;
    public ArrayList<ResponseReward> reward;
    public ArrayList<ResponsePassThrough> passThrough;
    public ArrayList<ResponsePromotion> promotion;
}
