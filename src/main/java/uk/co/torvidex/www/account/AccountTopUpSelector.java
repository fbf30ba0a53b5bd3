/*
 * Builds a list dialog of top-up amounts between a minimum and a maximum given in hundredths, and
 * reports the chosen label to the host activity. The host must implement
 * DialogListItemSelectedListener. It is kept in onAttach, and the choices are built when the
 * dialog is created.
 */
package uk.co.torvidex.www.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public class AccountTopUpSelector extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface DialogListItemSelectedListener {
        public void onDialogListItemClick(DialogFragment dialog, String value);
    }

    // Use this instance of the interface to deliver action events
    DialogListItemSelectedListener mListener;

    
    // Empty constructor required for DialogFragment
    public AccountTopUpSelector() {
	}
    
    
	
	/**
	 * min and max are in hundredths, as AccountTopUpActivity passes them.
	 */
	public AccountTopUpSelector(int min, int max) {
		super();
		// kept in the arguments, so a dialog rebuilt by the system has them too
		Bundle args = new Bundle();
		args.putInt("min", min);
		args.putInt("max", max);
		setArguments(args);
		
	}



	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener so we can send events to it
            mListener = (DialogListItemSelectedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
    	// The limits become whole units by integer division, so 550 becomes 5. Choices start at
    	// the minimum and step by 10 while below the maximum: min 500 and max 5000 give 5, 15, 25,
    	// 35 and 45. If the minimum is not below the maximum, the list is empty.
    	int minimumValue = getArguments().getInt("min") / 100;
   		int maxValue = getArguments().getInt("max") / 100;

    	ArrayList<String> items = new ArrayList<String>();
    	   
    	while (minimumValue < maxValue) {
    		// Labels carry a pound sign and two decimals, such as "£15.00", and the host removes
    		// the sign before parsing.
    		items.add(String.format(Locale.UK, "£%.2f", (float)minimumValue));
    		minimumValue += 10;
    		
    		// At most ten choices are offered
    		if (items.size() >= 10)
    			break;
    	}
    	
    	final String[] choices = items.toArray(new String[items.size()]);
    	
         
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Top Up Value")
               .setItems(choices, new DialogInterface.OnClickListener() {
                   // The tapped label text, not a number, is passed to the host.
                   public void onClick(DialogInterface dialog, int which) {
                       // The 'which' argument contains the index position
                       // of the selected item
                	   mListener.onDialogListItemClick(AccountTopUpSelector.this, choices[which]);
                   }
               });
        
        
        return builder.create();
        
    }
	
	
	
	

}
