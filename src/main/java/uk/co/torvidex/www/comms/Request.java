/*
 * Builds the JSON body of a client sync call. The constructor fills a shared All object with a
 * header describing the handset and the given member, plus login flags and the fixed request name.
 * getJSON then adds an empty section for each requested type and serialises the whole object with
 * Gson. Sections added by getJSON stay set on all, so repeated calls on one instance accumulate
 * them.
 */
package uk.co.torvidex.www.comms;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.EnumSet;

import uk.co.torvidex.www.businessobjects.AccountEntitlement;
import uk.co.torvidex.www.businessobjects.All;
import uk.co.torvidex.www.businessobjects.FeedbackEntitlement;
import uk.co.torvidex.www.businessobjects.Handset;
import uk.co.torvidex.www.businessobjects.Header;
import uk.co.torvidex.www.businessobjects.LoginMember;
import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.businessobjects.PointStrategyEntitlement;
import uk.co.torvidex.www.businessobjects.Statement;
import uk.co.torvidex.www.businessobjects.VoucherEntitlement;
import uk.co.torvidex.www.businessobjects.VoucherRewardPosition;

public class Request {

    private Context mContext;

    public All all;

    /**
     * isCleanRequest is unboxed in the if below, so passing null throws NullPointerException.
     */
    public Request( Context context, Member member, Boolean isCleanRequest) {
        Integer screenWidth;
        Integer screenheight;

        mContext = context;

        // Get screen width and height
        DisplayMetrics displayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenheight = displayMetrics.heightPixels;

        all = new All();
        all.header = new Header();
        all.header.handset = new Handset();
        all.header.handset.platform = "Android " + Build.VERSION.SDK_INT;
        // For example, a display 1080 pixels wide and 1920 high gives "1080x1920".
        all.header.handset.resolution = String.format("%dx%d",screenWidth, screenheight);
        all.header.member = member;

        all.loginMember = new LoginMember();
        // The flags array always has one slot; when isCleanRequest is false that slot stays null,
        // and Gson writes it as null inside the array.
        all.loginMember.flags = new String[1];
        if(isCleanRequest) {
            all.loginMember.flags[0] = "Clean";
        }

        all.request = "Sync.Client";
    }

    /**
     * Only STATEMENT, ACCOUNT, VOUCHER, FEEDBACK, POINTSTRATEGY and REWARD add a section, and
     * other types in the set change nothing. Each added section is a new empty object, while
     * fields left null are omitted from the output under Gson's default settings.
     */
    public String getJSON( EnumSet<RequestType> reqArray ) {
        if( reqArray.contains(RequestType.STATEMENT) ) {
            all.statement = new Statement();
        }
        if( reqArray.contains(RequestType.ACCOUNT) ) {
            all.accountEntitlement = new AccountEntitlement();
        }
        if( reqArray.contains(RequestType.VOUCHER) ) {
            all.voucherEntitlement = new VoucherEntitlement();
        }
        if( reqArray.contains(RequestType.FEEDBACK) ) {
            all.feedbackEntitlement = new FeedbackEntitlement();
        }
        if( reqArray.contains(RequestType.POINTSTRATEGY) ) {
            all.pointStrategyEntitlement = new PointStrategyEntitlement();
        }
        if( reqArray.contains(RequestType.REWARD) ) {
            all.voucherRewardPosition = new VoucherRewardPosition();
        }

        Gson gson = new Gson();
        String jreq = gson.toJson(all);

        return( jreq );
    }
}
