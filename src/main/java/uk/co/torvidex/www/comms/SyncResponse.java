/*
 * Turns JSON reply text into the comms response types using Gson. parseJSON decodes a whole reply
 * into Response. The other methods decode a single section given on its own, either as one object
 * (vouchers, statement) or as a list whose element type is captured with a TypeToken. Every method
 * returns null for null or empty input and builds a new Gson per call, so the methods share no
 * state.
 */
package uk.co.torvidex.www.comms;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SyncResponse {

    // Parses the response data
    public static Response parseJSON( String jresp ) {
        Gson gson;
        Response resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here, so
            // callers receive it.
            resp = gson.fromJson(jresp, Response.class);
        }

        return(resp);
    }

    // Parses voucher entitlement data
    public static ResponseVoucher parseVoucherJSON( String jresp ) {
        Gson gson;
        ResponseVoucher resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            // Unlike the list parsers, the voucher section is a single JSON object holding its
            // five category lists.
            resp = gson.fromJson(jresp, ResponseVoucher.class);
        }

        return(resp);
    }

    // Parses account entitlement data
    public static ArrayList<ResponseAccount> parseAccountJSON( String jresp ) {
        Gson gson;
        ArrayList<ResponseAccount> resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            // The anonymous TypeToken subclass keeps ArrayList<ResponseAccount> past erasure;
            // passing ArrayList.class instead would give LinkedTreeMap elements rather than
            // ResponseAccount objects.
            java.lang.reflect.Type type = new TypeToken<ArrayList<ResponseAccount>>(){}.getType();
            resp = gson.fromJson(jresp, type);
        }

        return(resp);
    }

    // Parses statement data
    public static ResponseStatement parseStatementJSON( String jresp ) {
        Gson gson;
        ResponseStatement resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            resp = gson.fromJson(jresp, ResponseStatement.class);
        }

        return(resp);
    }

    // Parses feedback entitlement data
    public static ArrayList<ResponseFeedback> parseFeedbackJSON( String jresp ) {
        Gson gson;
        ArrayList<ResponseFeedback> resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<ResponseFeedback>>(){}.getType();
            resp = gson.fromJson(jresp, type);
        }

        return(resp);
    }

    // Parses point strategy entitlement data
    public static ArrayList<ResponsePointStrategy> parsePointJSON( String jresp ) {
        Gson gson;
        ArrayList<ResponsePointStrategy> resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            // Uses the same TypeToken pattern as parseAccountJSON; an empty JSON array yields an
            // empty list, not null.
            java.lang.reflect.Type type = new TypeToken<ArrayList<ResponsePointStrategy>>(){}.getType();
            resp = gson.fromJson(jresp, type);
        }

        return(resp);
    }

    // Parses voucher reward position data
    public static ArrayList<ResponseVoucherRewardPosition> parseRewardJSON( String jresp ) {
        Gson gson;
        ArrayList<ResponseVoucherRewardPosition> resp = null;

        if( jresp != null && jresp.isEmpty() == false ) {
            gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<ResponseVoucherRewardPosition>>(){}.getType();
            resp = gson.fromJson(jresp, type);
        }

        return(resp);
    }

}
