/*
 * Shows the member's feedback entitlements in a pull-to-refresh list, using the Response cached in
 * Singleton or fetching it when the cache holds no feedback list. LoadFeedback either builds the
 * list from the cache or starts GetDataTask with the credentials saved in default
 * SharedPreferences. The task sends a combined LOGIN and FEEDBACK request, merges the reply into
 * Singleton, saves the feedback list as JSON, and calls LoadFeedback again, which now takes the
 * list-building branch. Tapping a row opens FeedbackDetailActivity, and any activity result
 * rebuilds the list. The class also serves as an ActionBar tab listener that adds and removes a
 * new instance of itself.
 */
package uk.co.torvidex.www.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.FeedbackDetail;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseFeedback;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.pay.PayActivity;

public class FeedbackFragment extends SherlockFragment implements ActionBar.TabListener {

    /**
     * Instance added by onTabSelected and removed by onTabUnselected, so a tab must be selected
     * before it is unselected.
     */
    private Fragment mFragment;
    private PullToRefreshListView listView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the host activity's whole content view, so the views below are looked up in the
        // activity rather than in a fragment view.
        getActivity().setContentView(R.layout.feedback_fragment);

        listView = (PullToRefreshListView) getActivity().findViewById(R.id.feedbackListView);
        Button btnFeedbackPayNow = (Button)getActivity().findViewById(R.id.btnFeedbackPayNow);
        btnFeedbackPayNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent payScreen = new Intent(v.getContext()
                        .getApplicationContext(), PayActivity.class);
                v.getContext().startActivity(payScreen);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Loading starts here, after onCreate has found listView. The visible UI is the activity
        // layout set in onCreate, not a view returned from this method.
        LoadFeedback();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Each selection creates a new fragment and adds it over the activity's content area.
        mFragment = new FeedbackFragment();
        ft.add(android.R.id.content, mFragment);
        ft.attach(mFragment);
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.remove(mFragment);
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Fetches when the cache has no feedback list. Otherwise binds the cached list to listView,
     * together with the row-click and pull-to-refresh handlers.
     */
    private void LoadFeedback() {
        // Missing preferences become empty strings, so the request is still sent, just with blank
        // credentials.
        if (Singleton.getInstance().getData() == null || Singleton.getInstance().getData().feedbackEntitlement == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Member member = new Member();
            member.email = preferences.getString("MEMBER_EMAIL", "");
            member.password = preferences.getString("MEMBER_PASSWORD", "");
            member.orgId = preferences.getString("MEMBER_ORGID", "");
            new GetDataTask().execute(member);
        } else {
            // Only the id and name of each cached feedback entry are copied into the rows the
            // adapter shows.
            ArrayList<FeedbackDetail> list = new ArrayList<FeedbackDetail>();
            ArrayList<ResponseFeedback> feedbacks = Singleton
                    .getInstance().getData().feedbackEntitlement;
            if (feedbacks != null) {
                for (ResponseFeedback feedback : feedbacks) {
                    FeedbackDetail fd = new FeedbackDetail();
                    fd.FeedbackId = feedback.feedbackId;
                    fd.Name = feedback.name;
                    list.add(fd);
                }
            }
            FeedbackAdapter adapter = new FeedbackAdapter(getActivity(), list);
            listView.getRefreshableView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {
                            Intent feedbackDetailScreen = new Intent(
                                    getActivity()
                                            .getApplicationContext(),
                                    FeedbackDetailActivity.class);
                            // Subtracts one because position counts a leading row ahead of the
                            // data. Tapping the first feedback row (position 1) passes index 0
                            // into the cached list.
                            feedbackDetailScreen
                                    .putExtra("ListPosition", position - 1);
                            // Request code 1 is not checked later; onActivityResult reloads for
                            // any code.
                            startActivityForResult(
                                    feedbackDetailScreen, 1);
                        }
                    });

            // A pull always refetches from the network, even though the cache already holds a
            // list.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    Member member = new Member();
                    member.email = preferences.getString("MEMBER_EMAIL", "");
                    member.password = preferences.getString("MEMBER_PASSWORD", "");
                    member.orgId = preferences.getString("MEMBER_ORGID", "");
                    new GetDataTask().execute(member);
                }
            });
            listView.setAdapter(adapter);
            listView.invalidate();
        }
    }

    /**
     * Rebuilds the list from the cache whenever a started activity returns, ignoring both request
     * and result codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoadFeedback();
    }

    /**
     * The background step returns the reply JSON as a string, or null when any listed exception
     * occurs. onPostExecute runs on the UI thread and updates the cache, the preferences and the
     * list.
     */
    private class GetDataTask extends AsyncTask<Member, Void, String>
    {
        private ProgressDialog pd;

        /**
         * A modal, non-cancelable spinner blocks the screen until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setTitle("Loading Feedback...");
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String  doInBackground(Member... params) {
            try {

                // Only the first Member passed to execute is used.
                Request request = new Request(getActivity(), params[0], false);
                // One request carries both login and feedback parts, so the server checks the
                // credentials on every fetch.
                String requestJson = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.FEEDBACK));
                JSONObject json = Network.sendReceive(requestJson);

                return json.toString();
            } catch(KeyManagementException e) {
                e.printStackTrace();
            } catch(MalformedURLException e) {
                e.printStackTrace();
            } catch(NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null is the failure signal; onPostExecute reports it as a missing network
            // connection.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Response response = SyncResponse.parseJSON(result);
            if (response != null) {
                String error = response.GetError(RequestType.FEEDBACK);
                // An empty error string for the FEEDBACK part means success.
                if (error.isEmpty()) {

                    // Merges only the feedback list into the cache, saves it under
                    // KAPPTURE_FEEDBACK, and then rebuilds the list from the updated cache.
                    Singleton.getInstance().setFeedback(response);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor e = preferences.edit();
                    Gson gson = new Gson();
                    e.putString("KAPPTURE_FEEDBACK", gson.toJson(response.feedbackEntitlement));
                    e.commit();
                    LoadFeedback();
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    GenericTextDialog dialog = new GenericTextDialog("Error", error);
                    dialog.show(fragmentManager, "FEEDBACK");
                }
                // Stops the pull-to-refresh indicator after either outcome of a parsed reply.
                listView.onRefreshComplete();
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                GenericTextDialog dialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
                dialog.show(fragmentManager, "NETWORK_ERROR");
                listView.onRefreshComplete();
            }
            // The progress dialog is dismissed on every path, including the no-network one.
            pd.dismiss();
        }
    }
}
