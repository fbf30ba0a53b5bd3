/*
 * A TextView for a feedback question: small system text, centred in both directions, with 50
 * pixels of padding above and 5 below.
 */
package uk.co.torvidex.www.feedback;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class FeedbackQuestionText extends TextView {

    public FeedbackQuestionText(Context context, String questionText) {
        super(context);

        this.setTextAppearance(context, android.R.style.TextAppearance_Small);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.setPadding(0, 50, 0, 5);
        this.setText(questionText);
    }
}
