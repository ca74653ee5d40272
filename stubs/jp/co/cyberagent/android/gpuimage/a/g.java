// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

/**
 * Sharpen filter.
 */
public class g extends b_2 {
    public float sharpness;

    public void a(float sharpness) {
        this.sharpness = sharpness;
    }
}
