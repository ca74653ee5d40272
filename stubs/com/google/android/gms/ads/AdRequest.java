// Stand-in for the Google Mobile Ads SDK: the ad service is not available here, so no ad ever loads.
package com.google.android.gms.ads;

/**
 * A request for an ad, made with its Builder.
 */
public class AdRequest {
    /**
     * Error code for "no ad was available": the stand-in's only answer.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
