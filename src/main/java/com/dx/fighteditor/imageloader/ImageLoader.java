package com.dx.fighteditor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.dx.fighteditor.ArcSpinnerDrawable;
import com.dx.fighteditor.BitmapDecoder;
import com.dx.fighteditor.ads.AppController;
import com.dx.fighteditor.d.DisplayUtils;

import java.io.File;

/**
 * Singleton that loads grid thumbnails. The view spins an ArcSpinnerDrawable while the file is
 * decoded on a background thread at AppController.cellSize, then shows the picture.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The view's tag holds the path it is loading. A view already showing or loading the same
     * path is left alone, and a recycled view drops the late result of its old path.
     */
    public void loadImage(String path, View view) {
        ImageView imageView = (ImageView) view;
        if (path.equals(imageView.getTag()))
            return;
        stopSpinner(imageView);
        imageView.setTag(path);

        ArcSpinnerDrawable spinner = new ArcSpinnerDrawable(Color.WHITE, DisplayUtils.dpToPx(view.getContext(), 3));
        imageView.setImageDrawable(spinner);
        spinner.start();
        new DecodeTask(imageView, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void stopSpinner(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof ArcSpinnerDrawable)
            ((ArcSpinnerDrawable) drawable).stop();
    }

    /**
     * Decodes in doInBackground; onPostExecute runs on the main thread and shows the bitmap only
     * if the view still waits for this path.
     */
    private static class DecodeTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String path;
        private final Context context;

        DecodeTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
            this.context = imageView.getContext().getApplicationContext();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return BitmapDecoder.getInstance().decodeSampledBitmap(context, new File(path),
                    AppController.cellSize, AppController.cellSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (!path.equals(imageView.getTag()))
                return;
            stopSpinner(imageView);
            imageView.setImageBitmap(bitmap);
        }
    }
}
