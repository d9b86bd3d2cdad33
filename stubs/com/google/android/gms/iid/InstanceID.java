// Plain stand-in of the Google Play services host (not served here): gives push tokens. A token is made
// once per sender and scope and kept (in the program's preferences) until deleteInstanceID(), after
// which new tokens are given.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

public final class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private static final String ID_KEY = "instance_id";
    private static final SecureRandom random = new SecureRandom();

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Answers at once from the stored preferences on any thread and ignores the extras; the Play
     * services getToken throws IOException when called on the main thread.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            String id = prefs.getString(ID_KEY, null);
            if (id == null) {
                id = randomString(8);
            }
            token = id + ":" + randomString(32);
            prefs.edit().putString(ID_KEY, id).putString(key, token).apply();
        }
        return token;
    }

    public synchronized void deleteInstanceID() throws IOException {
        prefs.edit().clear().apply();
    }

    private static String randomString(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
