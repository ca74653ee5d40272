// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

import android.graphics.PointF;

/**
 * Vignette filter: centre (0 to 1 of the photo), edge colour (r, g, b) and the start and end of
 * the fade.
 */
public class i extends b_2 {
    public final PointF center;
    public final float[] color;
    public final float start, end;

    public i(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
