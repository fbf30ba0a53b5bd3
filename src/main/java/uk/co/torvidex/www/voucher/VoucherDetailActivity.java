/*
 * Shows one voucher in full: its name, description, picture, an allowance summary and, through the
 * menu, its terms. onCreate rebuilds the flat voucher list from the shared Singleton data and
 * picks the entry at the ListPosition extra. It uses the same order as the list screen:
 * allowances, then discounts, promotions and pass-throughs. That order makes the index match the
 * row the user tapped. The chosen voucher's terms are kept in a field for the Terms menu item,
 * which opens them in a dialog.
 */
package uk.co.torvidex.www.voucher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.VoucherDetail;
import uk.co.torvidex.www.comms.ResponseAllowance;
import uk.co.torvidex.www.comms.ResponseDiscount;
import uk.co.torvidex.www.comms.ResponsePassThrough;
import uk.co.torvidex.www.comms.ResponsePromotion;
import uk.co.torvidex.www.misc.GenericTextDialog;
import uk.co.torvidex.www.misc.Singleton;

public class VoucherDetailActivity extends SherlockFragmentActivity
{
	private Integer position;
	/**
	 * Terms of the displayed voucher, set in onCreate and read when the Terms menu item opens its
	 * dialog.
	 */
	private String _terms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucherdetail_activity);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				
		// The launching intent must carry extras; a missing ListPosition reads as 0.
		position = getIntent().getExtras().getInt("ListPosition");

		ArrayList<VoucherDetail> data = new ArrayList<VoucherDetail>();
		// Expects the shared data and its voucherEntitlement to be loaded already; each of the
		// four groups may be null and is then skipped.
		ArrayList<ResponseAllowance> allowance = Singleton.getInstance().getData().voucherEntitlement.allowance;
		if(allowance != null)
		{
			for(ResponseAllowance ra: allowance)
			{
				VoucherDetail vd = new VoucherDetail();
				vd.Name = ra.name;
				vd.Description = ra.description;
				vd.Terms = ra.terms;
				// Only allowances carry balance figures; the other groups leave PeriodBalance and
				// VoucherAllowanceValue as VoucherDetail initialises them.
				vd.PeriodBalance = ra.periodBalance;
				vd.VoucherAllowanceValue = ra.voucherAllowanceValue;
				if(ra.jpeg != null)
				{
					byte[] decodedString = Base64.decode(ra.jpeg, Base64.DEFAULT);
					// decodeByteArray returns null for bytes it cannot read as an image, so Jpeg
					// can end up null even when a string was sent.
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					vd.Jpeg = decodedByte;
				}
				data.add(vd);
			}
		}
		ArrayList<ResponseDiscount> discount = Singleton.getInstance().getData().voucherEntitlement.discount;
		if(discount != null)
		{
			for(ResponseDiscount rd: discount)
			{
				VoucherDetail vd = new VoucherDetail();
				vd.Name = rd.name;
				vd.Description = rd.description;
				vd.Terms = rd.terms;
				if(rd.jpeg != null)
				{
					byte[] decodedString = Base64.decode(rd.jpeg, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					vd.Jpeg = decodedByte;
				}
				data.add(vd);
			}
		}
		ArrayList<ResponsePromotion> promotion = Singleton.getInstance().getData().voucherEntitlement.promotion;
		if(promotion != null)
		{
			for(ResponsePromotion rp: promotion)
			{
				VoucherDetail vd = new VoucherDetail();
				vd.Name = rp.name;
				vd.Description = rp.description;
				vd.Terms = rp.terms;
				if(rp.jpeg != null)
				{
					byte[] decodedString = Base64.decode(rp.jpeg, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					vd.Jpeg = decodedByte;
				}
				data.add(vd);
			}
		}
		ArrayList<ResponsePassThrough> passthrough = Singleton.getInstance().getData().voucherEntitlement.passThrough;
		if(passthrough != null)
		{
			for(ResponsePassThrough rp: passthrough)
			{
				VoucherDetail vd = new VoucherDetail();
				vd.Name = rp.name;
				vd.Description = rp.description;
				vd.Terms = rp.terms;
				if(rp.jpeg != null)
				{
					byte[] decodedString = Base64.decode(rp.jpeg, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					vd.Jpeg = decodedByte;
				}
				data.add(vd);
			}
		}
		
		VoucherDetail voucher = new VoucherDetail();
		// position must be a valid index into the rebuilt list.
		voucher = data.get(position);
		
		TextView header = (TextView) findViewById(R.id.txtVoucherDetailHeader);
		TextView body = (TextView) findViewById(R.id.txtVoucherDetailDetail);
		ImageView img = (ImageView) findViewById(R.id.imgVoucherDetail);
		TextView periodBalance = (TextView) findViewById(R.id.txtPeriodBalance);

		// A zero allowance hides the balance line entirely.
		if(voucher.VoucherAllowanceValue != 0)
		{
			// Amounts are held in hundredths: a PeriodBalance of 1250 against an allowance of 5000
			// shows 12.50 used of 50.00 with 37.50 remaining.
			periodBalance.setText(String.format("You have used %.2f of your %.2f allowance.  You have %.2f remaining.", (float)voucher.PeriodBalance / 100f, (float)voucher.VoucherAllowanceValue / 100f, (float)(voucher.VoucherAllowanceValue - voucher.PeriodBalance) / 100f));
		}
		else
			periodBalance.setVisibility(View.GONE);
		
		_terms = voucher.Terms;
		header.setText(voucher.Name);
		body.setText(voucher.Description);
		if(voucher.Jpeg != null)
			img.setImageBitmap(voucher.Jpeg);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getSherlock().getMenuInflater();
	    inflater.inflate(R.menu.voucher_menu, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) 
        {
            // The home button behaves like the Back key.
            onBackPressed();
        }
        else if(itemId == R.id.menuTerms)
        {
        	FragmentManager fm = getSupportFragmentManager();
			new GenericTextDialog("Terms & Conditions", _terms).show(fm, "VOUCHER_TERMS");
        }
        // Every item is reported as handled, including ones matched by neither branch.
        return true;
    } 
}
