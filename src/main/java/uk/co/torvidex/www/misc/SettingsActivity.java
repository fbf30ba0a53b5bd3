/*
 * Shows a settings list under a "Settings" header. The member's saved email and the app version
 * appear as plain rows, followed by entries that open HTML text dialogs or the about screen. Each
 * SettingsDetail carries a numeric Ident that SettingsAdapter writes into the row's txtSettingsId
 * view. The click handler reads that text back and switches on it, so Idents 2 to 6 choose an
 * action and 1 chooses none. The Up button in the action bar behaves like Back.
 */
package uk.co.torvidex.www.misc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.SettingsDetail;

public class SettingsActivity extends SherlockFragmentActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        // Stays empty if the package lookup fails, so the Version row then shows a blank value.
        String versionName = "";
        try {
            versionName = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<SettingsDetail> settings = new ArrayList<SettingsDetail>();
        // Both information rows use Ident 1, which matches no case in the click switch, so tapping
        // them does nothing. Passing false hides their arrow.
        settings.add(new SettingsDetail(1, "Member", preferences.getString("MEMBER_EMAIL", ""), false));
        settings.add(new SettingsDetail(1, "Version", versionName, false));
        // These Idents must match the case labels in the click handler. Passing true shows the
        // row's arrow.
        settings.add(new SettingsDetail(2, "Privacy Policy", "", true));
        settings.add(new SettingsDetail(3, "User Agreement", "", true));
        settings.add(new SettingsDetail(4, "Third Party Notices", "", true));
        settings.add(new SettingsDetail(5, "FAQs", "", true));
        settings.add(new SettingsDetail(6, "About", "", true));

        ListView listView = (ListView)findViewById(R.id.settingsListView);
        SettingsAdapter adapter = new SettingsAdapter(this, settings);

        TextView header = new ListViewHeader(listView.getContext(), "Settings");

        // The header becomes row 0, so list positions are one ahead of adapter indexes. The click
        // handler avoids positions entirely by reading the Ident text from the tapped row.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView tv = (TextView) v.findViewById(R.id.txtSettingsId);
                // The header row has no id field
                if (tv == null) {
                    return;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Parses the decimal text that SettingsAdapter wrote with "%d", for example "4"
                // gives 4 and opens the third-party notices.
                int settingId = Integer.parseInt(tv.getText().toString());
                switch (settingId){
                    case 2:
                        // The string resources hold HTML markup, which Html.fromHtml turns into
                        // styled text for the dialog.
                        GenericTextDialog privacy = new GenericTextDialog("Privacy Policy", Html.fromHtml(getResources().getString(R.string.privacy)));
                        privacy.show(fragmentManager, "PRIVACY");
                        break;
                    case 3:
                        GenericTextDialog userAgreement = new GenericTextDialog("User Agreement", Html.fromHtml(getResources().getString(R.string.user_agreement)));
                        userAgreement.show(fragmentManager, "USERAGREEMENT");
                        break;
                    case 4:
                        GenericTextDialog thirdParties = new GenericTextDialog("Third Party Notice", Html.fromHtml(getResources().getString(R.string.thirdparty_notices)));
                        thirdParties.show(fragmentManager, "THIRDPARTY");
                        break;
                    case 5:
                        GenericTextDialog faqs = new GenericTextDialog("FAQs", Html.fromHtml(getResources().getString(R.string.faqs)));
                        faqs.show(fragmentManager, "THIRDPARTY");
                        break;
                    case 6:
                        // Ident 6 opens AboutActivity instead of a dialog.
                        Intent aboutView = new Intent(getBaseContext(), AboutActivity.class);
                        startActivity(aboutView);
                        break;
                }
            }
        });

        // Shows the Up arrow, which onOptionsItemSelected turns into a Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true for every item, so every menu selection is reported as handled, even ones not
     * matched here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
