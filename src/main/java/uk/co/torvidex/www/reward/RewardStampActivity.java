/*
 * Shows a stamp-card reward for the voucher id passed as VoucherId. onCreate rebuilds the reward
 * details from Singleton to find the terms for that voucher. It then looks up the voucher's reward
 * position and fills the title, the caption and a grid of stamps drawn by StampCardAdapter. The
 * options menu goes back or shows the terms.
 */
package uk.co.torvidex.www.reward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.RewardDetail;
import uk.co.torvidex.www.comms.ResponseReward;
import uk.co.torvidex.www.comms.ResponseVoucherRewardPosition;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class RewardStampActivity extends SherlockFragmentActivity {
	/**
	 * Terms of the matching reward; they stay null when no reward has this voucher id, and the
	 * terms dialog then receives null.
	 */
	private String _terms;
	private int mVoucherId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewardstamp_fragment);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Bundle data = getIntent().getExtras();
		// Bundle.getInt returns 0 when the extra is absent.
		mVoucherId = data.getInt("VoucherId");
		
		ArrayList<RewardDetail> list = new ArrayList<RewardDetail>();
		ArrayList<ResponseReward> rewards;

		// Needs Singleton data and its voucher entitlement to be non-null; RewardFragment only
		// builds the list that opens this screen after checking both.
		rewards = Singleton.getInstance().getData().voucherEntitlement.reward;
		if (rewards != null) {
			for (ResponseReward reward : rewards) {
				RewardDetail rewardDetail = new RewardDetail();
				
				rewardDetail.Name = reward.name;
				rewardDetail.Description = reward.description;
				rewardDetail.Terms = reward.terms;
				rewardDetail.VoucherId = reward.voucherId;
								
				if (reward.jpeg != null) {
					byte[] decodedString = Base64.decode(reward.jpeg, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					rewardDetail.Jpeg = decodedByte;
				}
				
				list.add(rewardDetail);
			}
		}
				
		RewardDetail detail = null; 
		// Looks up by voucher id rather than by list index, so the order of rewards does not
		// matter here.
		for (RewardDetail reward : list) {
			if (mVoucherId == reward.VoucherId) {
				detail = reward;
				break;
			}
		}
		
		if (detail != null) {
			_terms = detail.Terms;
		}

		ArrayList<ResponseVoucherRewardPosition> rewardPositions;
		ResponseVoucherRewardPosition rewardPosition = null;
		
		rewardPositions = Singleton.getInstance().getData().voucherRewardPosition;
		for (ResponseVoucherRewardPosition pos: rewardPositions) {
			if (mVoucherId == pos.voucherId) {
				rewardPosition = pos;
				break;
			}
		}
		
		// With no matching position, the screen keeps its layout defaults and the grid gets no
		// adapter.
		if (rewardPosition != null) {
			TextView title = (TextView)findViewById(R.id.textViewRewardStamp);
			title.setText(rewardPosition.gameName);
			
			TextView caption = (TextView)findViewById(R.id.textViewRewardStampCaption);
			caption.setText(rewardPosition.gameCaption);
			
			GridView gridView = (GridView)findViewById(R.id.gridviewReward);
			// The adapter draws one cell per unit of the goal and fills as many stamps as the
			// position.
			gridView.setAdapter(new StampCardAdapter(this, rewardPosition));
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
		
		return true;
	}
}
