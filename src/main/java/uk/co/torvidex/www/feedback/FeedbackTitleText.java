/*
 * A TextView for a feedback section title, laid out like FeedbackQuestionText but using the medium
 * system text appearance.
 */
package uk.co.torvidex.www.feedback;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class FeedbackTitleText extends TextView
{
    public FeedbackTitleText(Context context, String sectionText)
    {
        super(context);

        this.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.setPadding(0, 50, 0, 5);
        this.setText(sectionText);
    }
}
