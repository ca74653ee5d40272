/*
 * Decodes an image file into a bitmap that is downsampled to roughly a requested size and turned
 * upright from its EXIF orientation tag. `decodeSampledBitmap` reads the file's dimensions first,
 * picks a power-of-two sample size with `calculateInSampleSize`, decodes, and then passes the
 * result to `applyExifRotation`. One shared instance is reached through `getInstance`.
 */
package com.dx.fighteditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    static BitmapDecoder INSTANCE = new BitmapDecoder();

    private BitmapDecoder() {
    }

    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        inSampleSize = 1;
        // Doubles until both halved dimensions fit. For example, 4000×3000 with a 1000×1000
        // request goes 1, 2, 4: at 4 the height is 750 and the width 1000, neither over the limit,
        // so 4 is returned.
        while ((height / inSampleSize) > reqHeight || (options.outWidth / inSampleSize) > reqWidth) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    public static BitmapDecoder getInstance() {
        return INSTANCE;
    }

    public Bitmap decodeSampledBitmap(Context context, File path, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        try {
            // The stream is opened twice because the bounds-only pass consumes it; the second open
            // starts the real decode from the beginning.
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.fromFile(path));
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Calculate inSampleSize
            inputStream = context.getContentResolver().openInputStream(Uri.fromFile(path));
            // Relies on `outWidth` and `outHeight` filled in by the bounds-only pass above.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap= BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();


            // EXIF is read from the file path rather than the stream; any failure here logs and
            // falls through to return the unrotated bitmap.
            try {
                ExifInterface exifInterface = new ExifInterface(path.getAbsolutePath());
                // A missing tag reads as undefined, which falls to the default case and leaves the
                // bitmap unchanged.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // We only recognise a subset of orientation tag values.
                return applyExifRotation(bitmap,orientation);
            } catch (Exception e) {
                Log.e("Exif error","");
            }
            return bitmap;
        } catch (IOException e) {
            // Failure to open or close the file yields null, so callers must handle a null bitmap.
            return null;
        }
    }

    public Bitmap applyExifRotation(Bitmap bitmap, int orientation) {

        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // `postScale` applies the mirror after the rotation, so these cases are a
                // rotate-then-flip composition.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        try {
            // On success the input bitmap is recycled and must not be used again; on out-of-memory
            // null is returned and the input is left as it was.
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
