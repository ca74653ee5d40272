package com.dx.fighteditor.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads and shows the app's ads: Facebook native and interstitial ads, Google banners and
 * interstitials.
 */
public class AdManager {
    /**
     * Placeholder Facebook placement ids and Google's public test ad unit ids.
     */
    private static final String FB_INTERSTITIAL_ID = "FB_INTERSTITIAL_PLACEMENT_ID";
    private static final String FB_NATIVE_ID = "FB_NATIVE_PLACEMENT_ID";
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * The switch for showing ads.
     */
    public static boolean enabled = true;
    /**
     * Created and loading from init on, so it may be loaded by the time it is shown.
     */
    public static InterstitialAd interstitialAd;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        interstitialAd = new InterstitialAd(appContext, FB_INTERSTITIAL_ID);
        interstitialAd.loadAd();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Loads a native ad with the caller's listener. A loaded ad would be laid out in the container;
     * the ad service never fills here, so the container is left as the caller set it.
     */
    public static void loadNative(Activity activity, RelativeLayout container, NativeAdListener listener) {
        NativeAd nativeAd = new NativeAd(activity, FB_NATIVE_ID);
        nativeAd.setAdListener(listener);
        nativeAd.loadAd();
    }

    /**
     * Returns a smart banner that is already loading; the caller adds it to its layout.
     */
    public static AdView createBanner(Activity activity, AdListener listener) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(BANNER_ID);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Shows the Facebook interstitial; callers check interstitialAd.isAdLoaded() first.
     */
    public static void showInterstitial(InterstitialAdListener listener) {
        interstitialAd.setAdListener(listener);
        interstitialAd.show();
    }

    /**
     * Loads a Google interstitial and shows it once loaded. The caller's listener hears
     * onAdClosed or onAdFailedToLoad, so its next step runs either way.
     */
    public static void showInterstitial(final AdListener listener) {
        final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(appContext);
        ad.setAdUnitId(INTERSTITIAL_ID);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
