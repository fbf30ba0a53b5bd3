/*
 * Supplies a stamp-card grid with one cell per unit of the reward goal. Cells before the current
 * position show the active stamp, and the rest show the inactive one. The stamp images come from
 * the server as Base64 when it sends them, and otherwise from bundled drawables.
 */
package uk.co.torvidex.www.reward;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.comms.ResponseVoucherRewardPosition;

public class StampCardAdapter extends BaseAdapter {

	private Activity activity;
	private ResponseVoucherRewardPosition data;
	private Bitmap active;
	private Bitmap inactive;

	public StampCardAdapter(Activity theActivity, ResponseVoucherRewardPosition rewardData) {
		activity = theActivity;
		data = rewardData;

		// Loads the bundled drawables first as defaults; each one is replaced below only if the
		// server sent its own image.
		active = BitmapFactory.decodeResource(activity.getResources(), R.drawable.stamp);
		inactive = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nostamp);

		if (data.gameStampActive != null) {
			byte[] decodedString = Base64.decode(data.gameStampActive, Base64.DEFAULT);
			active = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}

		if (data.gameStampInactive != null) {
			byte[] decodedString = Base64.decode(data.gameStampInactive, Base64.DEFAULT);
			inactive = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}		
	}

	@Override
	public int getCount() {
		// Example: a goal of 10 gives 10 cells.
		return data.goal;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		// New cells are square, each side one third of the screen width, with 4 pixels of padding.
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(activity);

			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			
			imageView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}

		// Example: a position of 3 makes cells 0, 1 and 2 active and every cell from 3 onward
		// inactive.
		if (data.position > position) {
			imageView.setImageBitmap(active);
		} else {
			imageView.setImageBitmap(inactive);
		}

		return imageView;
	}
}
