/*
 * Dialog that lists collection point names and reports the picked position back to the fragment
 * that opened it.
 */
package uk.co.torvidex.www.ordering;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import uk.co.torvidex.www.businessobjects.CollectionPoint;

public class OrderCollectionPointSelector extends DialogFragment {

	public interface DialogListItemSelectedListener {
		public abstract void onDialogListItemClick(int value);
	}

	/**
	 * The listener must be a Fragment because it becomes the target fragment with request code
	 * 100. The list travels in the arguments as a Serializable so the dialog can rebuild it.
	 */
	public static OrderCollectionPointSelector newInstance(ArrayList<CollectionPoint> collectionPoints, DialogListItemSelectedListener listener) { 
		OrderCollectionPointSelector f = new OrderCollectionPointSelector(); 
		f.setTargetFragment((Fragment)listener, 100);
		Bundle args = new Bundle();
		args.putSerializable("points", collectionPoints);
		f.setArguments(args);
		return f; 
	}

	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String[] arr;
		@SuppressWarnings("unchecked")
		ArrayList<CollectionPoint> points = (ArrayList<CollectionPoint>) getArguments().getSerializable("points");

		ArrayList<String> items = new ArrayList<String>();
		// Names are added in list order, so the clicked position is also the index into the
		// caller's list.
		for(CollectionPoint point : points){
			items.add(point.name);
		}
		String[] arrstr = new String[items.size()];
		arr = items.toArray(arrstr); 

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
		builder.setTitle("Select Collection Point").setItems(arr, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				// The target fragment set in newInstance is cast back to the listener to deliver
				// the index.
				Fragment frag = getTargetFragment();
				((DialogListItemSelectedListener)frag).onDialogListItemClick(which);
			} 
		}); 
		return builder.create(); 
	} 
}
