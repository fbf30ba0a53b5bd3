package uk.co.torvidex.www.ordering;

import android.app.Activity;

import java.util.ArrayList;

import uk.co.torvidex.www.businessobjects.OrderDetail;

/**
 * The basket: one row per line, shown as OrderPaymentAdapter shows it. data is the basket list
 * itself, so lines added to it show after notifyDataSetChanged.
 */
public class OrderDetailAdapter extends OrderPaymentAdapter {
    public ArrayList<OrderDetail> data;

    public OrderDetailAdapter(Activity a, ArrayList<OrderDetail> list) {
        super(a, list);
        data = list;
    }
}
