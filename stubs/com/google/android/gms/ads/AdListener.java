/*
 * Stand-in for the ad service's listener (not served by any registry): the callbacks AdView
 * makes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
