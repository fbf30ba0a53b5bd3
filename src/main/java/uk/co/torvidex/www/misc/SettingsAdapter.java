/*
 * Turns a list of SettingsDetail into settingslist_row views. Each row shows Name on the left and
 * Description on the right, writes the numeric Ident into txtSettingsId, and shows the arrow only
 * when IsMoreVisible is set. getItem and getItemId both return the position itself, not the
 * SettingsDetail.
 */
package uk.co.torvidex.www.misc;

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
import uk.co.torvidex.www.businessobjects.SettingsDetail;

public class SettingsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<SettingsDetail> data;
    private LayoutInflater inflater = null;

    public SettingsAdapter(Activity a, ArrayList<SettingsDetail> d) {
        activity = a;
        data = d;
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
        View vi = convertView;
        // Reuses a recycled row when one is given, and inflates a new row without a parent only
        // when none is.
        if (convertView == null)
            vi = inflater.inflate(R.layout.settingslist_row, null);

        TextView right = (TextView) vi.findViewById(R.id.txtSettingsRight);
        TextView setting = (TextView) vi.findViewById(R.id.txtSettingsId);
        TextView left = (TextView) vi.findViewById(R.id.txtSettingsLeft);
        ImageView imgSettingsArrow = (ImageView) vi.findViewById(R.id.imgSettingsArrow);

        SettingsDetail settingsDetail = new SettingsDetail();
        settingsDetail = data.get(position);
        // The Ident is written as decimal text, for example 3 becomes "3", which SettingsActivity
        // parses back to choose the action.
        setting.setText(String.format("%d", settingsDetail.Ident));
        left.setText(settingsDetail.Name);
        right.setText(settingsDetail.Description);
        // INVISIBLE hides the arrow but keeps its layout space, so rows keep the same layout
        // whether or not the arrow shows.
        imgSettingsArrow.setVisibility((settingsDetail.IsMoreVisible)? View.VISIBLE: View.INVISIBLE);

        return vi;
    }
}
