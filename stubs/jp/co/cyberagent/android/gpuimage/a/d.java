// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

/**
 * Exposure filter.
 */
public class d extends b_2 {
    public float exposure;

    public void a(float exposure) {
        this.exposure = exposure;
    }
}
