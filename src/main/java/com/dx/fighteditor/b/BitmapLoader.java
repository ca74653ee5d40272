package com.dx.fighteditor.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dx.fighteditor.BitmapDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps sampled down to fit size {width, height}. Both return null when the source
 * cannot be read.
 */
public class BitmapLoader {

    public static Bitmap loadAsset(Context context, int[] size, String assetPath) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            options.inSampleSize = BitmapDecoder.getInstance().calculateInSampleSize(options, size[0], size[1]);
            options.inJustDecodeBounds = false;
            inputStream = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Goes through BitmapDecoder, so the photo's EXIF orientation is applied.
     */
    public static Bitmap loadFile(Context context, int[] size, String path) {
        return BitmapDecoder.getInstance().decodeSampledBitmap(context, new File(path), size[0], size[1]);
    }
}
