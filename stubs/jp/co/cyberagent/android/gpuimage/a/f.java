// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

import android.graphics.Bitmap;

/**
 * Lookup filter: keeps the lookup table image that the colours map through.
 */
public class f extends b_2 {
    public Bitmap lookup;

    public void a(Bitmap lookup) {
        this.lookup = lookup;
    }
}
