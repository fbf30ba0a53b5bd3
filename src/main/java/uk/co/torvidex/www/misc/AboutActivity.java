/*
 * Shows the about text and the app's version. The Up button in the action bar behaves like Back.
 */
package uk.co.torvidex.www.misc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import uk.co.torvidex.www.R;

public class AboutActivity extends SherlockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // Stays empty if the package lookup fails, so the label then reads just "Version ".
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txtAboutText)).setText(R.string.about);
        ((TextView) findViewById(R.id.txtAboutVersion)).setText("Version " + versionName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ones that are not handled, so none falls through
        // to the default handling.
        return true;
    }
}
