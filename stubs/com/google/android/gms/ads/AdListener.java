// Stand-in for the Google Mobile Ads SDK: the ad service is not available here, so no ad ever loads.
package com.google.android.gms.ads;

/**
 * Ad callbacks; override the ones needed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
