// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

/**
 * White balance filter: the colour temperature in kelvin.
 */
public class j extends b_2 {
    public float temperature;

    public void a(float temperature) {
        this.temperature = temperature;
    }
}
