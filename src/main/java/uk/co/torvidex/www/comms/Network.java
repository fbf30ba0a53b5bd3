package uk.co.torvidex.www.comms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    // The server's address: the stub server on this machine unless a launcher or test points it elsewhere
    public static String server = "http://localhost:8470/";

    // Sends a Sync.Client request to the server's sync address
    public static JSONObject sendReceive(String json) throws KeyManagementException, MalformedURLException, NoSuchAlgorithmException, IOException, JSONException {
        return post(server + "sync", json);
    }

    // POSTs the JSON as UTF-8 and returns the reply parsed
    static JSONObject post(String address, String json) throws MalformedURLException, IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
