/*
 * Shows one feedback form from the cache, chosen by the "ListPosition" extra: its title, its
 * description, then each line's question with a control of the line's kind. Submit sends the
 * answers, in line order, with the stored credentials. When the server accepts them, the form
 * leaves the cache and the activity ends with RESULT_OK, so FeedbackFragment rebuilds its list.
 */
package uk.co.torvidex.www.feedback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.FeedbackLine;
import uk.co.torvidex.www.businessobjects.FeedbackSubmit;
import uk.co.torvidex.www.businessobjects.FeedbackSubmitBoolean;
import uk.co.torvidex.www.businessobjects.FeedbackSubmitDate;
import uk.co.torvidex.www.businessobjects.FeedbackSubmitScore;
import uk.co.torvidex.www.businessobjects.FeedbackSubmitText;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseFeedback;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class FeedbackDetailActivity extends SherlockFragmentActivity {

    /**
     * This is the cached object itself, not a copy, and onPostExecute removes this same reference
     * from feedbackEntitlement.
     */
    private ResponseFeedback _feedback;
    // One control per form line, in line order
    private ArrayList<View> _answers = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedbackdetail_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "ListPosition" extra must be present and within feedbackEntitlement's range;
        // otherwise the lookup below throws before any view is built.
        int position = getIntent().getExtras().getInt("ListPosition");
        _feedback = Singleton.getInstance().getData().feedbackEntitlement.get(position);

        LinearLayout layout = (LinearLayout) findViewById(R.id.feedbackDetailLayout);
        layout.addView(new FeedbackTitleText(this, _feedback.name));
        TextView description = new TextView(this);
        description.setText(_feedback.description);
        layout.addView(description);

        // A line with none of the four flags set gets its question text but no control and nothing
        // in _answers. The submitted list therefore holds one entry per line that has a control.
        for (FeedbackLine line : _feedback.lines) {
            layout.addView(new FeedbackQuestionText(this, line.name));
            View answer = null;
            // Boolean.TRUE.equals treats a null flag as false. The checks run in this order, so a
            // line flagged as several kinds gets the first match: yes/no, then date, then text,
            // then score.
            if (Boolean.TRUE.equals(line.isBoolean)) {
                ToggleButton yesNo = new ToggleButton(this);
                yesNo.setTextOn("Yes");
                yesNo.setTextOff("No");
                // An untouched toggle submits false.
                yesNo.setChecked(false);
                answer = yesNo;
            } else if (Boolean.TRUE.equals(line.isDate)) {
                answer = new DatePicker(this);
            } else if (Boolean.TRUE.equals(line.isText)) {
                EditText text = new EditText(this);
                // textOption is only a hint and is never submitted; an untouched field sends an
                // empty string.
                text.setHint(line.textOption);
                answer = text;
            } else if (Boolean.TRUE.equals(line.isScore)) {
                RatingBar score = new RatingBar(this);
                // Five stars with a step of 1 allow whole ratings from 0 to 5, and an untouched
                // bar submits 0.
                score.setNumStars(5);
                score.setStepSize(1);
                answer = score;
            }
            if (answer != null) {
                // WRAP_CONTENT width lets the RatingBar show exactly its five stars; a stretched
                // width can show a different number.
                answer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(answer);
                _answers.add(answer);
            }
        }

        Button btnSubmit = new Button(this);
        btnSubmit.setText(_feedback.submitCaption);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built afresh from the controls' current state on every click, so a second press
                // sends a second submission.
                FeedbackSubmit submit = new FeedbackSubmit(_feedback.feedbackId, _feedback.orderId);
                for (View answer : _answers) {
                    if (answer instanceof ToggleButton) {
                        submit.lines.add(new FeedbackSubmitBoolean(((ToggleButton) answer).isChecked()));
                    } else if (answer instanceof DatePicker) {
                        DatePicker date = (DatePicker) answer;
                        // DatePicker months count from 0, hence the +1; with padding, month index
                        // 0 and day 7 become "-01-07".
                        submit.lines.add(new FeedbackSubmitDate(String.format("%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth())));
                    } else if (answer instanceof EditText) {
                        submit.lines.add(new FeedbackSubmitText(((EditText) answer).getText().toString()));
                    } else if (answer instanceof RatingBar) {
                        // getRating returns a float, and the cast drops any fraction; with a step
                        // of 1 the rating is already whole.
                        submit.lines.add(new FeedbackSubmitScore((int) ((RatingBar) answer).getRating()));
                    }
                }
                // The request runs on a background thread; each click starts its own task.
                new SubmitTask().execute(submit);
            }
        });
        layout.addView(btnSubmit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back. Every item returns true, so no menu item reaches the default
        // handling.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    private class SubmitTask extends AsyncTask<FeedbackSubmit, Void, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(FeedbackDetailActivity.this);
            pd.setTitle("Sending Feedback...");
            pd.setMessage("Please wait");
            // Not cancelable, so the user cannot leave the dialog while the request is in flight.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(FeedbackSubmit... params) {
            try {
                // These keys are written by SignInActivity after a successful login. If any is
                // missing, an empty string is sent and the server's reply decides the outcome.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FeedbackDetailActivity.this);
                Member member = new Member();
                member.email = preferences.getString("MEMBER_EMAIL", "");
                member.password = preferences.getString("MEMBER_PASSWORD", "");
                member.orgId = preferences.getString("MEMBER_ORGID", "");

                Request request = new Request(FeedbackDetailActivity.this, member, false);
                request.all.feedbackResponse = new ArrayList<FeedbackSubmit>();
                request.all.feedbackResponse.add(params[0]);
                // LOGIN goes with FEEDBACK_SUBMIT so the server checks the member in the same
                // request that carries the answers.
                String requestJson = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.FEEDBACK_SUBMIT));
                JSONObject json = Network.sendReceive(requestJson);
                // Turned into a String so the result crosses to the UI thread, where SyncResponse
                // parses it again.
                return json.toString();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any checked failure above ends here, and onPostExecute reports the null as a missing
            // network connection.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the result or error dialog is not left behind the progress
            // dialog.
            pd.dismiss();
            Response response = SyncResponse.parseJSON(result);
            if (response != null) {
                // Only the FEEDBACK_SUBMIT entry decides success, and an empty string means the
                // server accepted the answers.
                String error = response.GetError(RequestType.FEEDBACK_SUBMIT);
                if (error.isEmpty()) {
                    // The answered form is no longer offered
                    Singleton.getInstance().getData().feedbackEntitlement.remove(_feedback);
                    new AlertDialog.Builder(FeedbackDetailActivity.this)
                            .setTitle("Feedback")
                            .setMessage("Thank you for your feedback.")
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The caller sees RESULT_OK only on this path; leaving with
                                    // Back or Up returns the default result.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    GenericTextDialog dialog = new GenericTextDialog("Error", error);
                    dialog.show(fragmentManager, "FEEDBACK_SUBMIT");
                }
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                GenericTextDialog dialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
                dialog.show(fragmentManager, "NETWORK_ERROR");
            }
        }
    }
}
