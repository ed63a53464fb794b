/*
 * Stand-in for the analytics SDK's Tracker: there is no analytics server, so each hit it is sent
 * is logged under the tag "Tracker" with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", mScreenName);
        Log.i("Tracker", hit.toString());
    }
}
