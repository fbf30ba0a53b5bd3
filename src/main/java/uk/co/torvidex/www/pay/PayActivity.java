/*
 * Shows the signed-in member's QR code and email at full screen brightness. onCreate saves the
 * window's brightness and forces it to full, and onDestroy puts the saved value back. If the
 * shared Singleton already holds a response with a login member, the code is drawn at once.
 * Otherwise the credentials saved in the default shared preferences go through GetDataTask, and a
 * successful response is stored in the Singleton before LoadQrCode reads it. LoadQrCode must
 * therefore run only once that data is present.
 */
package uk.co.torvidex.www.pay;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.comms.Network;
import uk.co.torvidex.www.comms.Request;
import uk.co.torvidex.www.comms.RequestType;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.SyncResponse;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class PayActivity extends SherlockFragmentActivity {
    // used to store current brightness to reset after
    private float brightness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // used to change brightness of screen for Pay Activity
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Read before the override below so that onDestroy can restore whatever value the window
        // had.
        brightness = layout.screenBrightness;
        // The override applies to this window only, not to the system brightness setting.
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layout);

        setContentView(R.layout.pay_activity);

        // check if we already have an active session, if so display
        if(Singleton.getInstance().getData() != null
                && Singleton.getInstance().getData().loginMember != null) {
            // Draws straight from the existing session without a network call.
            LoadQrCode();
        } else {
            // restore data from last login
            SharedPreferences sharedPref;
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            Member m = new Member();
            // A missing key yields an empty string, so a member with nothing saved still triggers
            // a request with a blank email, password and org id.
            m.email = sharedPref.getString("MEMBER_EMAIL", "");
            m.password = sharedPref.getString("MEMBER_PASSWORD", "");
            m.orgId = sharedPref.getString("MEMBER_ORGID","");

            new GetDataTask().execute(m);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // set the brightness back to previous
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Restoring the saved value undoes the full-brightness override made in onCreate.
        layout.screenBrightness = brightness;
        getWindow().setAttributes(layout);
    }

    /**
     * Logs in with the saved member on a background thread. On success it replaces the session
     * held in the Singleton and draws the code, and on failure it shows an error dialog.
     */
    private class GetDataTask extends AsyncTask<Member, Void, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(PayActivity.this);
            pd.setTitle("Loading Member Code...");
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(Member... p) {
            try {
                Request request = new Request(PayActivity.this, p[0], true);
                // One request asks for the login together with the voucher, feedback, account,
                // statement and reward sections. The whole response is stored in the Singleton,
                // but only the LOGIN section's error is checked.
                String requestJson = request.getJSON(EnumSet.of(RequestType.LOGIN, RequestType.VOUCHER, RequestType.FEEDBACK, RequestType.ACCOUNT, RequestType.STATEMENT, RequestType.REWARD));
                JSONObject json = Network.sendReceive(requestJson);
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
            // Each listed exception is printed and null is returned instead of a JSON string.
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            Response response = SyncResponse.parseJSON(data);
            if(response != null){
                String error = response.GetError(RequestType.LOGIN);
                // An empty LOGIN error means success. Any other text is shown to the user and the
                // Singleton is left unchanged, so no QR code appears.
                if(error.isEmpty()) {
                    Singleton.getInstance().setData(response);
                    LoadQrCode();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    GenericTextDialog dialog = new GenericTextDialog("Error", error);
                    dialog.show(fragmentManager, "LOGIN_ERROR");
                }
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                GenericTextDialog dialog = new GenericTextDialog("Error", "No network connection is available, please try again later");
                dialog.show(fragmentManager, "NETWORK_ERROR");
            }
            // Reached on every path, so the non-cancelable progress dialog always closes.
            pd.dismiss();
        }
    }

    private void LoadQrCode() {
        // The member's qr field holds a Base64 string of image bytes, which are decoded into a
        // bitmap.
        byte[] decodedString = Base64.decode(Singleton.getInstance().getData().loginMember.qr, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        // Always scaled to 500×500 pixels whatever the source size. With filtering off, each pixel
        // is sampled from its nearest source pixel, so edges stay hard rather than blended.
        Bitmap resized = Bitmap.createScaledBitmap(decodedByte, 500, 500, false);

        ImageView imgQrCode = (ImageView)this.findViewById(R.id.imgViewQrCode);
        imgQrCode.setImageBitmap(resized);

        TextView txtMember = (TextView)this.findViewById(R.id.textViewMember);
        // The email shown comes from the stored response header, not from the shared preferences.
        txtMember.setText(Singleton.getInstance().getData().header.email);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item acts, as back, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }

        return true;
    }
}
