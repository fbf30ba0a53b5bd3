/*
 * Renders OrderDetail lines as list rows of name, quantity, an at sign and price, with the layout
 * varying by LineType. Rows are recycled through convertView, so getView sets every visibility and
 * typeface on each call instead of only changing some. getItem and getItemId both return the
 * position.
 */
package uk.co.torvidex.www.ordering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.LineType;
import uk.co.torvidex.www.businessobjects.OrderDetail;

public class OrderPaymentAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so getCount and getView see later changes to the caller's
     * list.
     */
    private ArrayList<OrderDetail> data;
    private LayoutInflater inflater = null;
    private Activity activity;

    public OrderPaymentAdapter(Activity a, ArrayList<OrderDetail> list) {
        activity = a;
        data = list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if(convertView == null)
            vi = inflater.inflate(R.layout.orderpaymentlist_row, null);

        TextView name = (TextView) vi.findViewById(R.id.txtOrderPaymentProductName);
        TextView price = (TextView) vi.findViewById(R.id.txtOrderPaymentPrice);
        TextView quantity = (TextView) vi.findViewById(R.id.txtOrderPaymentQuantity);
        TextView atSign = (TextView) vi.findViewById(R.id.txtAtSign);

        OrderDetail orderDetail = new OrderDetail();
        orderDetail = data.get(position);
        // LineType is compared numerically: any type numbered above PRODUCT hides the quantity and
        // at sign, leaving the name and price.
        if(orderDetail.LineType > LineType.PRODUCT) {
            quantity.setVisibility(View.GONE);
            atSign.setVisibility(View.GONE);
        } else {
            quantity.setVisibility(View.VISIBLE);
            atSign.setVisibility(View.VISIBLE);
        }
        // INFO rows act as headings, bold with no price. Every other type shows its price in
        // normal weight.
        if(orderDetail.LineType == LineType.INFO) {
            price.setVisibility(View.GONE);
            name.setTypeface(null, Typeface.BOLD);
        } else {
            price.setVisibility(View.VISIBLE);
            name.setTypeface(null, Typeface.NORMAL);
        }
        // setting the product name in the listview
        name.setText(orderDetail.Name);
        // setting the price for this product
        price.setText(String.format("%.2f", (orderDetail.Quantity * (orderDetail.Price) / 100f)));
        // setting the quantity for this product
        quantity.setText(String.format("%d", orderDetail.Quantity));

        return vi;
    }
}
