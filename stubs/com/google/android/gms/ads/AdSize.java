// Stand-in for the Google Mobile Ads SDK: the ad service is not available here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Banner size. A smart banner is the screen's width and 50 dp high.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }
}
