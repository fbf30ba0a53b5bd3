/*
 * Displays one product's name, description and price, all taken from the extras of the launching
 * intent, with the action bar's home item acting as back.
 */
package uk.co.torvidex.www.ordering;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import uk.co.torvidex.www.R;

public class OrderProductDetailActivity extends SherlockFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderproductdetail_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView header = (TextView) findViewById(R.id.txtOrderProductDetailHeader);
        TextView description = (TextView) findViewById(R.id.txtOrderProductDetailDescription);
        TextView price = (TextView) findViewById(R.id.txtOrderProductDetailPrice);

        header.setText(getIntent().getExtras().getString("Name"));
        description.setText(getIntent().getExtras().getString("Description"));
        // The price extra is an int in hundredths, cast to float before dividing so the fraction
        // survives. For example, 199 shows as "Price: 1.99", and a missing key gives getInt's
        // default of 0, shown as "Price: 0.00".
        price.setText(String.format("Price: %.2f", ((float)getIntent().getExtras().getInt("Price")/(float)100)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }
}
