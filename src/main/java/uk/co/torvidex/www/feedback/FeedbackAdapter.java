/*
 * Shows feedback forms by name in a list, one row per entry of the list it was given. The adapter
 * keeps that list, not a copy, so later changes to it show on the next redraw.
 */
package uk.co.torvidex.www.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.FeedbackDetail;

public class FeedbackAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<FeedbackDetail> data;
	private LayoutInflater inflater=null;

	public FeedbackAdapter(Activity a, ArrayList<FeedbackDetail> d)
	{
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return data.size();
	}

	/**
	 * Returns the position itself, not the FeedbackDetail, so a caller that wants the entry has to
	 * index the list.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		// A recycled row already has the layout, so only a null convertView is inflated; the name
		// is set on every call so a reused row never keeps the previous entry's text.
		if(convertView == null)
			vi = inflater.inflate(R.layout.feedbacklist_row, null);

		TextView name = (TextView) vi.findViewById(R.id.txtFeedbackName);
		name.setText(data.get(position).Name);

		return vi;
	}
}
