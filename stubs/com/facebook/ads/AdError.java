// Stand-in for the Facebook Audience Network SDK: the ad service is not available here, so no ad ever loads.
package com.facebook.ads;

/**
 * Why an ad did not load.
 */
public class AdError {
    /**
     * No ad was available: the stand-in's only answer.
     */
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
