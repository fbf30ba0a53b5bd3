/*
 * Shows the reservations detail screen by setting its layout on creation; it holds no other state
 * or logic.
 */
package uk.co.torvidex.www.reservations;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import uk.co.torvidex.www.R;

public class ReservationsDetailActivity extends SherlockActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservations_activity);
	}
}
