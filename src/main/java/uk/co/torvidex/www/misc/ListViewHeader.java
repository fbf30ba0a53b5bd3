/*
 * A large, centred TextView with 20 pixels of padding on every side, used as a list header. The
 * two-argument constructor gives the regular typeface; the three-argument one can make it bold.
 */
package uk.co.torvidex.www.misc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

public class ListViewHeader extends TextView {

    public ListViewHeader(Context context, String headerText) {
        this(context, headerText, false);
    }

    public ListViewHeader(Context context, String headerText,
                          Boolean boldTypeface) {
        super(context);

        this.setTextAppearance(context, android.R.style.TextAppearance_Large);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.setPadding(20, 20, 20, 20);
        // boldTypeface is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if (boldTypeface)
            this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setText(headerText);
    }
}
