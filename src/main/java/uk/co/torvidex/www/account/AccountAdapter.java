/*
 * Feeds a list with one row per AccountDetail, showing its name, its balance in whole currency
 * units and an optional image. Each row also has a top-up button, shown only for accounts the
 * member can credit. setData must be called before the list asks for getCount. Each row's button
 * carries its account id as a tag. The shared click listener reads that tag, looks up the matching
 * account's credit limits in the current data and starts AccountTopUpActivity with them as extras.
 */
package uk.co.torvidex.www.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.torvidex.www.R;

public class AccountAdapter extends BaseAdapter	{

    private Activity activity;
    private ArrayList<AccountDetail> data;
    private LayoutInflater inflater=null;

    public  AccountAdapter(Activity a) {
    	activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setData(ArrayList<AccountDetail> a )
    {
        data=a;
    }
    
    
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ListContent holder;
        
        // Rows are recycled: only a newly inflated row gets a new holder, and a recycled row
        // reuses the holder in its tag, so the button lookup runs once per row view.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.accountlist_row, null);
            holder = new ListContent();
            holder.button = (Button)vi.findViewById(R.id.btnTopUp);
            vi.setTag(holder);
        }
        else
              holder = (ListContent)vi.getTag();
        
        holder.button.setOnClickListener(mOnTopUpClickListener);
        
        TextView name = (TextView)vi.findViewById(R.id.txtAccountName); 
        TextView balance = (TextView)vi.findViewById(R.id.txtAccountBalance);
        ImageView img = (ImageView)vi.findViewById(R.id.imgAccountJpeg);
        AccountDetail newData = new AccountDetail();
        newData = data.get(position);
        
        // isCreditByMember is unboxed for this comparison, so it must not be null.
        holder.button.setVisibility((newData.isCreditByMember == true)?View.VISIBLE:View.GONE);
        // The tag is reset on every bind because recycled rows move between positions, and the
        // click listener needs the current row's account id here.
        holder.button.setTag(Integer.valueOf(newData.AccountId));
        name.setText(newData.Name);
        // Balance is held in hundredths, so 1234 shows as 12.34.
        balance.setText(String.format("%3.2f", ((float)newData.Balance / 100)));
  
        if (newData.Jpeg != null) {
            img.setImageBitmap(newData.Jpeg);
        } else {
            img.setImageDrawable(null);
        }
        
        return vi;
    }
    
    public View.OnClickListener mOnTopUpClickListener = new View.OnClickListener() {

         public void onClick(View v) {
              Intent accountTopUpScreen = new Intent(v.getContext().getApplicationContext(), AccountTopUpActivity.class);
              Integer accountId = (Integer)v.getTag();
              accountTopUpScreen.putExtra("AccountId", accountId);
              // If no account with this id is in data, the min and max extras are not added.
              for (AccountDetail ac : data) {
                    if (ac.AccountId == accountId.intValue()) {
                        accountTopUpScreen.putExtra("AccountMin", ac.minimumCredit);
                        accountTopUpScreen.putExtra("AccountMax", ac.maximumCredit);
                        break;
                    }
              	
              }
              v.getContext().startActivity(accountTopUpScreen);
        }
   };
}
