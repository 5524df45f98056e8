// Stand-in for the RenderScript support library (it ships only with the Android build tools, no registry serves it): a context owning the allocations that camera_common/util/RotateUtils makes.
package android.support.v8.renderscript;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RenderScript {

    private final List<Allocation> allocations = new ArrayList<>();

    private RenderScript() {
    }

    /**
     * The context is ignored here. The library's create uses it.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    void track(Allocation allocation) {
        allocations.add(allocation);
    }

    /**
     * Frees every allocation made with this context.
     */
    public void destroy() {
        for (Allocation allocation : allocations) {
            allocation.free();
        }
        allocations.clear();
    }
}
