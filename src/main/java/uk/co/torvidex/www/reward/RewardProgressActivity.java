/*
 * Shows a spend-towards-goal reward as a progress wheel. onCreate rebuilds the reward list from
 * Singleton, takes the entry at the index passed as ListPosition, and finds that entry's reward
 * position by voucher id. onStart then animates the wheel on a background thread from zero up to
 * the share of the goal reached, and shows the amount spent and the amount needed. The options
 * menu goes back or shows the reward's terms.
 */
package uk.co.torvidex.www.reward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.RewardDetail;
import uk.co.torvidex.www.comms.ResponseReward;
import uk.co.torvidex.www.comms.ResponseVoucherRewardPosition;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class RewardProgressActivity extends SherlockFragmentActivity {

	/**
	 * Matching position for the chosen reward; onCreate must find one, because the title, the
	 * caption and onStart use it without a null check.
	 */
	ResponseVoucherRewardPosition rewardPosition;
	ProgressWheel wheel;
	/**
	 * Degrees drawn so far; shared by onStart and the animation thread, and reset to 0 before each
	 * new run.
	 */
	int progress = 0;
	/**
	 * True while an animation thread runs, so that onStart does not start a second one.
	 */
	boolean running;
	private String _terms;
	private Integer position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewardprogress_fragment);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;		
		wheel = (ProgressWheel)findViewById(R.id.progressBar);
		// Makes the wheel square and 20 pixels narrower than the screen.
		wheel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-20, screenWidth-20));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Bundle data = getIntent().getExtras();
		// A 0-based index into the reward list, sent by RewardFragment after it removes the header
		// offset.
		position = data.getInt("ListPosition");

		ArrayList<RewardDetail> list = new ArrayList<RewardDetail>();
		ArrayList<ResponseReward> rewards;

		rewards = Singleton.getInstance().getData().voucherEntitlement.reward;
		if (rewards != null) {
			for (ResponseReward reward : rewards) {
				RewardDetail rewardDetail = new RewardDetail();

				rewardDetail.VoucherId = reward.voucherId;
				rewardDetail.Name = reward.name;
				rewardDetail.Description = reward.description;
				rewardDetail.Terms = reward.terms;

				if (reward.jpeg != null) {
					byte[] decodedString = Base64.decode(reward.jpeg, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					rewardDetail.Jpeg = decodedByte;
				}

				list.add(rewardDetail);
			}
		}

		// The index must fall within the list; the order matches the fragment's list because both
		// are built from the same Singleton reward list.
		RewardDetail detail = list.get(position);
		_terms = detail.Terms;

		for (ResponseVoucherRewardPosition responseReward : Singleton.getInstance().getData().voucherRewardPosition) {
			if (responseReward.voucherId == detail.VoucherId) {
				rewardPosition = responseReward;
				break;
			}
		}

		TextView title = (TextView)findViewById(R.id.textViewRewardProgressTitle);
		TextView caption = (TextView)findViewById(R.id.textViewRewardProgressCaption);

		title.setText(rewardPosition.gameName);
		caption.setText(rewardPosition.gameCaption);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Progress towards the goal in degrees of the wheel
		final int value = (int)((float)rewardPosition.position / rewardPosition.goal * 360.0);
		// The amount each degree stands for after dividing by 100: a goal of 5000 gives 50/360,
		// about 0.139, so at 180 degrees the label reads 25.00.
		final float segmentValue = (float)((float)rewardPosition.goal / 100.0 / 360.0);
		final TextView info = (TextView)findViewById(R.id.textViewRewardProgressInfo);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				running = true;

				while(progress < value) {
					wheel.incrementProgress();
					wheel.setText(String.format("%.2f", segmentValue * progress));
					progress++;

					try {
						// 5 ms per degree, so a full circle takes at least about 1.8 seconds.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The final label shows the exact amount rather than the last stepped value.
				wheel.setText(String.format("%.2f", (float)(rewardPosition.position / 100.0)));
				running = false;
			}
		};

		info.setText(String.format("You have currently spent %.2f, when you reach %.2f you will receive your reward", (float)(rewardPosition.position / 100.0), (float)(rewardPosition.goal / 100.0)));

		// If an earlier animation is still running, it keeps its progress and no new thread
		// starts.
		if (!running) {
			progress = 0;
			wheel.resetCount();

			Thread thread = new Thread(r);
			thread.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSherlock().getMenuInflater();
		inflater.inflate(R.menu.voucher_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iMenuId = item.getItemId();

		switch (iMenuId)  {
		case android.R.id.home:
			// app icon in action bar clicked; go back
			onBackPressed();
			break;

		case R.id.menuTerms:
			FragmentManager fragmentManager = getSupportFragmentManager();
			GenericTextDialog textDialog = new GenericTextDialog("Terms & Conditions", _terms);
			textDialog.show(fragmentManager, "REWARD_TERMS");
			break;

		default:
			break;
		}

		// Reports every item as handled, including ids that match no case.
		return true;
	}
}
