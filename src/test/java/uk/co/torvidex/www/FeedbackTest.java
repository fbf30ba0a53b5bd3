/*
 * Walks one feedback form from the Feedback tab's list through answering and sending. It then
 * checks what the stub server stored and that the list empties once the form reports success. The
 * result the form sets is fed back to the main screen by hand through receiveResult, using the
 * intent captured when the row was clicked.
 */
package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import uk.co.torvidex.www.feedback.FeedbackDetailActivity;

/** Job 8: a feedback form answered and sent. */
public class FeedbackTest extends AppCase {

    @Test
    public void aSubmittedFormIsAcceptedAndLeavesTheList() throws Exception {
        MainActivity main = signIn();
        tab(main, "Feedback");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.feedbackListView)).getRefreshableView();
        assertEquals(List.of("Tell us how we did"), rows(list, R.id.txtFeedbackName));

        clickRow(list, 0);
        // The request intent is kept so the same request can be answered through receiveResult
        // later.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        FeedbackDetailActivity form = next(main, FeedbackDetailActivity.class);
        ViewGroup layout = (ViewGroup) form.findViewById(R.id.feedbackDetailLayout);
        // The form's controls are found by type, not by id.
        View submit = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ToggleButton) ((ToggleButton) child).setChecked(true);
            else if (child instanceof EditText) ((EditText) child).setText("More seats please");
            else if (child instanceof RatingBar) ((RatingBar) child).setRating(4);
            // Every child is assigned here, so after the loop submit holds the layout's last
            // child, used as the send button. Toggles, text fields and ratings before it each get
            // an answer.
            submit = child;
        }
        submit.performClick();
        assertEquals("Thank you for your feedback.", dialogText());
        confirm();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        StubServer.Member member = server.members.get("1001").get("demo@example.com");
        // The stored answer is read back as text and matched on fragments, so the order of its
        // fields does not matter.
        String answer = member.feedbackAnswers.get(601).toString();
        assertTrue(answer, answer.contains("\"booleanZ\":\"true\"") && answer.contains("More seats please") && answer.contains("\"score\":4"));

        // Answering RESULT_OK runs the main screen's result handling, which is expected to drop
        // the sent form and leave the list empty.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), rows(list, R.id.txtFeedbackName));
        // pullFails stops the server, so it has to be the last step.
        pullFails((PullToRefreshListView) main.findViewById(R.id.feedbackListView));
    }
}
