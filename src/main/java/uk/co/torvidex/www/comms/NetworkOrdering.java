/*
 * Sends ordering requests through Network's POST helper to the same server address, but on the
 * "ordering" path instead of "sync", so changing Network.server moves both.
 */
package uk.co.torvidex.www.comms;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkOrdering {

    // Sends a Logic request to the server's ordering address
    public static JSONObject sendReceive(String json) throws KeyManagementException, MalformedURLException, NoSuchAlgorithmException, IOException, JSONException {
        return Network.post(Network.server + "ordering", json);
    }
}
