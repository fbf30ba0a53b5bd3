/*
 * Binds each RewardDetail in a list to a rewardlist_row view, filling the name, description, terms
 * and image, and reuses recycled row views where the list offers them. The adapter keeps the list
 * reference the caller passed in, so a later redraw shows whatever that list then holds.
 */
package uk.co.torvidex.www.reward;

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
import uk.co.torvidex.www.businessobjects.RewardDetail;

public class RewardAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * This is the caller's own list object; RewardFragment indexes the same list on item clicks,
	 * so rows and taps line up.
	 */
	private ArrayList<RewardDetail> data;
	private LayoutInflater inflater=null;

	public RewardAdapter(Activity theActivity, ArrayList<RewardDetail> items) {
		activity = theActivity;
		data = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the RewardDetail, so callers look items up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi=convertView;
		// Inflates only when no recycled view is offered; a recycled row keeps its child views and
		// is refilled below.
		if (convertView==null)
			vi = inflater.inflate(R.layout.rewardlist_row, null);
		
		TextView name = (TextView)vi.findViewById(R.id.txtRewardName);
		TextView desc = (TextView)vi.findViewById(R.id.txtRewardDescription);
		TextView terms = (TextView)vi.findViewById(R.id.txtRewardTerms);
		ImageView img = (ImageView)vi.findViewById(R.id.imgRewardJpeg);
		
		RewardDetail detail = new RewardDetail();
		detail = data.get(position);
		
		name.setText(detail.Name);
		desc.setText(detail.Description);
		terms.setText(detail.Terms);
		if (detail.Jpeg != null) {
			img.setImageBitmap(detail.Jpeg);	
		} else {
			// Clears the image so a recycled row does not keep the picture of the reward it showed
			// before.
			img.setImageDrawable(null);
		}
				
		return vi;
	}
}
