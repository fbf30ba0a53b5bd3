/*
 * Shows one points strategy in full, chosen by the "ListPosition" integer in the starting intent.
 * It rebuilds the strategy list from the entitlement data held by the Singleton, in the same order
 * the list screen uses, and reads the entry at that index. From that entry it fills the header,
 * balance, cash value, threshold text and image. The strategy's terms are kept in a field so the
 * menu's terms item can show them in a dialog.
 */
package uk.co.torvidex.www.pointsstrategy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.PointStrategyDetail;
import uk.co.torvidex.www.comms.ResponsePointStrategy;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

/**
 * 
 * PointStrategy Details Activity displaying the detailed information about the selected item
 */
public class PointStrategyDetailActivity extends SherlockFragmentActivity {

	private Integer position;
	private String _terms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pointstrategydetail_activity);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the "ListPosition" extra is absent.
		position = extras.getInt("ListPosition");

		ArrayList<PointStrategyDetail> pointStratey = new ArrayList<PointStrategyDetail>();

		ArrayList<ResponsePointStrategy> arrRPS = Singleton.getInstance()
				.getData().pointStrategyEntitlement;
		if (arrRPS != null) {

			for (ResponsePointStrategy rps : arrRPS) {

				PointStrategyDetail vd = new PointStrategyDetail();

				vd.Name = rps.name;
				vd.Terms = rps.terms;
				vd.Balance = rps.balance;
				vd.AwardThreshold = rps.awardThreshold;
				vd.AwardValue = rps.awardValue;
				// The image arrives as a Base64 string; it is decoded to bytes and then to a
				// Bitmap, and Jpeg stays unset when no image was sent.
				if (rps.jpeg != null) {
					byte[] decodedString = Base64.decode(rps.jpeg,
							Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(
							decodedString, 0, decodedString.length);
					vd.Jpeg = decodedByte;
				}
				pointStratey.add(vd);
			}
		}

		// The position must index into the rebuilt list; with no entitlement data the list is
		// empty and get throws IndexOutOfBoundsException.
		PointStrategyDetail ps = pointStratey.get(position);

		TextView header = (TextView) findViewById(R.id.txtPointStrategyDetailHeader);
		TextView points = (TextView) findViewById(R.id.txtPointStrategyDetailPoints);
		TextView value = (TextView) findViewById(R.id.txtPointStrategyDetailAwardValue);
		TextView info = (TextView) findViewById(R.id.txtPointStrategyDetailInfo);
		ImageView img = (ImageView) findViewById(R.id.imgPointStrategyDetail);

		_terms = ps.Terms;

		header.setText(ps.Name);
		points.setText(String.format("Balance: %d Points", ps.Balance));
		// Casting before dividing keeps the fraction: an AwardValue of 1250 becomes 12.5 and is
		// printed as "12.50".
		double dAwardValue = (double) ps.AwardValue / 100;
		value.setText(String.format("Points Cash Value: %3.2f", dAwardValue));
		info.setText(String.format(
				"When you reach %d Points your account will be credited with the monetary value",
				ps.AwardThreshold));

		if (ps.Jpeg != null) {
			img.setImageBitmap(ps.Jpeg);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSherlock().getMenuInflater();
		inflater.inflate(R.menu.voucher_menu, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The home (up) arrow behaves like the back button and returns to the previous screen.
			onBackPressed();
		}

		else if (id == R.id.menuTerms) {
			FragmentManager fragmentManager = getSupportFragmentManager();

			GenericTextDialog dialog = new GenericTextDialog("Terms & Conditions",
					_terms);

			dialog.show(fragmentManager, "POINTSTRATEGY_TERMS");

		}

		// true is returned for every item, marking it handled even when it matches neither id.
		return true;
	}
}
