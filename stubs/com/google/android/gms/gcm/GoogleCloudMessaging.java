/*
 * A plain stand-in for the push messaging client, which no registry here serves. It has only the
 * members MainActivity calls: register() hands back a registration id made from the sender ids and
 * the app's package, so that the app goes on to send it to its server. No push service is reached.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        return String.join(",", senderIds) + ":" + context.getPackageName();
    }
}
