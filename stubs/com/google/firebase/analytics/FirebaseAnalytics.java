package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, whose server can't be had here: each event, with its params,
 * is written to the log under the tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        for (String key : params.keySet()) {
            event.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", event.toString());
    }
}
