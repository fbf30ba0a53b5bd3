/*
 * Shows a title and a text, plain or styled HTML with clickable links, with an OK button that
 * closes it.
 */
package uk.co.torvidex.www.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import uk.co.torvidex.www.R;

public class GenericTextDialog extends DialogFragment {

    private String mTitle;
    /**
     * A CharSequence rather than a String, so Spanned text such as parsed HTML keeps its styling
     * and link spans.
     */
    private CharSequence mText;

    // Empty constructor required for DialogFragment
    public GenericTextDialog() {
    }

    public GenericTextDialog(String title, CharSequence text) {
        super();
        mTitle = title;
        mText = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog becomes the parent through setView below.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.generictext_dialog, null);
        TextView text = (TextView) layout.findViewById(R.id.txtText);
        text.setText(mText);
        // Without this movement method, link spans are drawn but do not respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle)
               .setView(layout)
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // OK only closes the dialog; nothing is reported back to the host.
                       dialog.dismiss();
                   }
               });
        return builder.create();
    }
}
