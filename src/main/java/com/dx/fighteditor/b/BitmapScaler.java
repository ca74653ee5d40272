package com.dx.fighteditor.b;

import android.graphics.Bitmap;

public class BitmapScaler {
    /**
     * Returns a filtered copy of exactly width x height; the input is left as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
