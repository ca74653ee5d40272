// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

/**
 * Contrast filter.
 */
public class a_2 extends b_2 {
    public float contrast;

    public void a(float contrast) {
        this.contrast = contrast;
    }
}
