// Stand-in for a GPUImage filter: the GPU renderer cannot run here, so it only keeps its values.
package jp.co.cyberagent.android.gpuimage.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter group: holds its filters in the order they were added.
 */
public class c extends b_2 {
    private final List<b_2> filters = new ArrayList<>();

    public void a(b_2 filter) {
        filters.add(filter);
    }

    public List<b_2> getFilters() {
        return filters;
    }
}
