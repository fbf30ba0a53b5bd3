/*
 * Holds one process-wide cached Response and a Member in static fields, reached through a lazily
 * created instance. Each set method merges one part of a reply. If nothing is cached, the whole
 * incoming Response becomes the cache; otherwise only the matching field is copied and the other
 * parts are left as they were. getData never returns null, because it creates an empty Response on
 * demand, so callers see null parts rather than a null cache. clear drops the cache, and the next
 * getData starts again from an empty Response.
 */
package uk.co.torvidex.www.misc;

import java.util.ArrayList;

import uk.co.torvidex.www.businessobjects.Member;
import uk.co.torvidex.www.comms.Response;
import uk.co.torvidex.www.comms.ResponseAccount;

public class Singleton {
    /**
     * The state is static, so every caller shares it no matter which instance they hold.
     */
    private static Response _data;
    private static Member _member;
    private static Singleton _instance;

    private Singleton() {
    }

    public static Singleton getInstance() {
        if (_instance == null) {
            _instance = new Singleton();
        }

        return _instance;
    }

    public void clear() {
        setData(null);
    }

    public Member get_member() {
        return _member;
    }

    public void set_member(Member newMember) {
        _member = newMember;
    }

    public void setAccounts(Response accounts) {
        // On an empty cache the incoming object itself is adopted with all its fields. For
        // example, a first setFeedback also caches whatever accounts that reply carried.
        if (_data == null) {
            _data = accounts;
        } else
            _data.accountEntitlement = accounts.accountEntitlement;
    }

    public void setStatement(Response statement) {
        if (_data == null) {
            _data = statement;
        } else
            _data.statement = statement.statement;
    }

    public void setFeedback(Response feedback) {
        if (_data == null) {
            _data = feedback;
        } else
            _data.feedbackEntitlement = feedback.feedbackEntitlement;
    }

    public void setVoucher(Response voucher) {
        if (_data == null) {
            _data = voucher;
        } else
            _data.voucherEntitlement = voucher.voucherEntitlement;
    }

    public void setReward(Response reward) {
        if (_data == null) {
            _data = reward;
        } else
            _data.voucherRewardPosition = reward.voucherRewardPosition;
    }

    public void setOrdering(Response ordering) {
        if (_data == null) {
            _data = ordering;
        } else
            _data.ordering = ordering.ordering;
    }

    /**
     * Needs a cached Response. Unlike getData, this method creates none and dereferences _data
     * directly.
     */
    public void clearReward() {
        _data.voucherRewardPosition = null;
    }

    public void setPointStrategy(Response pointStrategy) {
        if (_data == null) {
            _data = pointStrategy;
        } else
            _data.pointStrategyEntitlement = pointStrategy.pointStrategyEntitlement;
    }

    /**
     * Also reads _data directly, so a Response must already be cached.
     */
    public ArrayList<ResponseAccount> getAccounts() {
        return _data.accountEntitlement;
    }

    public Response getData() {
        if (_data == null)
            _data = new Response();
        return _data;
    }

    public void setData(Response _data) {
        // Writes the static cache through the instance reference, and null empties it.
        this._data = _data;
    }
}
