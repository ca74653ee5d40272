// Stand-in for GPUImage's GPUImageView: its renderer needs OpenGL ES 2.0, which cannot run here, so the
// photo is shown unfiltered. The build leaves the library's own GPUImageView out of target/classes.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Shows the photo scaled to the view's bounds and keeps the filter set on it, so it can be read
 * back. No pixels are filtered.
 */
public class GPUImageView extends View {
    private final Rect bounds = new Rect();
    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Redraws with the current filter.
     */
    public void requestRender() {
        invalidate();
    }

    /**
     * Returns a new bitmap of the view's size holding the photo as shown.
     */
    public Bitmap capture() throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        if (image != null) {
            new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(image, getWidth(), getHeight(), true), 0, 0, null);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(image, null, bounds, null);
        }
    }
}
