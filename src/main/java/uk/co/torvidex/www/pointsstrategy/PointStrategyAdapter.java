/*
 * Binds a list of PointStrategyDetail objects to list rows; each row shows the strategy's name,
 * its balance as "Balance: N Points", its terms and its picture when there is one. The list given
 * to the constructor is kept by reference, so the row count follows its current size.
 */
package uk.co.torvidex.www.pointsstrategy;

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
import uk.co.torvidex.www.businessobjects.PointStrategyDetail;

/**
 * Adapter for the PointStrategy Fragment updating the screen with the available points strategies
 */
public class PointStrategyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PointStrategyDetail> data;
	private LayoutInflater inflater = null;

	public PointStrategyAdapter(Activity a, ArrayList<PointStrategyDetail> d) {
		activity = a;
		data = d;
		// The inflater is fetched once from the activity and reused for every new row.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled, so a row layout is inflated only when the list view passes in no old
		// row to reuse.
		if (convertView == null)
			v = inflater.inflate(R.layout.pointstrategylist_row, null);

		TextView name = (TextView) v.findViewById(R.id.txtPointStrategyName);
		TextView balance = (TextView) v.findViewById(R.id.txtPointStrategyBalance);
		TextView terms = (TextView) v.findViewById(R.id.txtPointStrategyTerms);
		ImageView img = (ImageView) v.findViewById(R.id.imgPointStrategyJpeg);

		PointStrategyDetail ps = new PointStrategyDetail();
		ps = data.get(position);

		name.setText(ps.Name);
		balance.setText("Balance: " + ps.Balance + " Points");
		terms.setText(ps.Terms);
		
		if(ps.Jpeg != null){
			img.setImageBitmap(ps.Jpeg);
		} else {
			// Clearing the image matters on a recycled row, which may still show the picture of an
			// earlier strategy.
			img.setImageDrawable(null);
		}
		
		return v;
	}

}
