/*
 * Stand-in for the ads SDK's InterstitialAd: there is no ad server, so it is loaded once loadAd was
 * called, and show() shows a plain "Ad" placeholder dialog.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        new AlertDialog.Builder(mContext).setTitle("Ad").setMessage(mAdUnitId)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
