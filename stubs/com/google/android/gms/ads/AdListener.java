/*
 * Stand-in for the ads SDK's AdListener: told when the stand-in AdView has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
