package app.image.filter;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import app.core.AppActivity;
import app.core.ImageProcessor;

/**
 * Abstract RenderScript kernels implemented by subclasses. applyPasses takes the destination
 * allocation before the source, the reverse of every other method here.
 */
public abstract class FilterKernels implements ImageProcessor {
    protected final AppActivity app;

    protected FilterKernels(AppActivity app) {
        this.app = app;
    }

    public abstract void apply(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc);
    public abstract void applyRadius(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc,
                                     float radius, float value);
    public abstract void applyThreshold(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc, float low, float high, float amount);
    public abstract void applyTiled(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc,
                                    float brushSize, int tiledWidth, int tiledHeight);
    public abstract void applyPasses(RenderScript rs, Allocation dstAlloc, Allocation srcAlloc, int passes);
    public abstract void applyBlur(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc,
                                   float amount, float threshold);
}
