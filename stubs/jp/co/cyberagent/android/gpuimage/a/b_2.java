// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

/**
 * The base filter: on its own it leaves the photo as it is.
 */
public class b_2 {
}
