/*
 * Stand-in for the Facebook Audience Network service (plain stand-in in stubs/): no ad ever
 * loads, so loadAd reports an error to the listener and isAdLoaded stays false.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always fails, synchronously, unlike the real asynchronous load.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
