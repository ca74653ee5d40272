package com.dx.fighteditor.ads;

import android.app.Application;
import android.os.StrictMode;

/**
 * The application: sizes the saved photos grid from the screen width and starts the ads.
 */
public class AppController extends Application {
    /**
     * cellSize is a third of the screen width (three columns); placeholderSize is the full width.
     */
    public static int cellSize, placeholderSize;

    @Override
    public void onCreate() {
        super.onCreate();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        cellSize = screenWidth / 3;
        placeholderSize = screenWidth;
        AdManager.init(this);
        // ShareUtils hands file:// Uris to other apps; the default VM policy of targetSdk 24+
        // would refuse them.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
