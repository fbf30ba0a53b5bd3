/*
 * Binds a list of VoucherDetail objects to rows inflated from voucherlist_row, showing each
 * voucher's name, description and optional bitmap. The list is held as passed in, so its size and
 * contents drive getCount and getView directly.
 */
package uk.co.torvidex.www.voucher;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.VoucherDetail;

public class VoucherAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<VoucherDetail> data;
	private LayoutInflater inflater=null;
	
	public VoucherAdapter(Activity a,ArrayList<VoucherDetail> d) 
	{
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() 
	{
		return data.size();
	}

	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Reuses convertView when the list hands back a recycled row and inflates a new one only when
	 * it is null; position must lie within the list's bounds.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;
		if(convertView == null)
			vi = inflater.inflate(R.layout.voucherlist_row, null);
		
		TextView name = (TextView) vi.findViewById(R.id.txtVoucherName);
		TextView description = (TextView) vi.findViewById(R.id.txtVoucherDescription);
		ImageView img = (ImageView) vi.findViewById(R.id.imgVoucherJpeg);
		
		VoucherDetail voucher = new VoucherDetail();
		voucher = data.get(position);
		
		name.setText(voucher.Name);
		description.setText(voucher.Description);
		// Clearing the image when a voucher has no bitmap matters for recycled rows, which would
		// otherwise keep the previous voucher's picture.
		if(voucher.Jpeg != null)
			img.setImageBitmap(voucher.Jpeg);
		else
			img.setImageDrawable(null);
		
		return vi;
	}
}
