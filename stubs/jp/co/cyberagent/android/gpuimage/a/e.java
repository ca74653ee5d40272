// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

/**
 * Highlight and shadow filter.
 */
public class e extends b_2 {
    public float highlights, shadows;

    public void a(float highlights) {
        this.highlights = highlights;
    }

    public void b(float shadows) {
        this.shadows = shadows;
    }
}
