/*
 * Declares six RenderScript operations as abstract methods, each taking the RenderScript context,
 * a source and a destination Allocation, and its own numeric parameters. The class itself runs no
 * kernel. A concrete subclass supplies every body, and callers holding this type reach them
 * through these signatures.
 */
package app.image.filter;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import app.core.AppActivity;
import app.core.ImageProcessor;

/**
 * Abstract RenderScript kernels implemented by subclasses.
 */
public abstract class FilterKernels implements ImageProcessor {
    /**
     * Set once by the subclass constructor; only subclasses can read it, since no method here uses
     * it.
     */
    protected final AppActivity app;

    protected FilterKernels(AppActivity app) {
        this.app = app;
    }

    public abstract void invert(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc);
    public abstract void brightnessContrast(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc,
                                     float radius, float value);
    public abstract void colorBalance(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc, float low, float high, float amount);
    public abstract void threshold(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc,
                                    float brushSize, int tiledWidth, int tiledHeight);
    public abstract void posterize(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc, int passes);
    public abstract void sepia(RenderScript rs, Allocation srcAlloc, Allocation dstAlloc,
                                   float amount, float threshold);
}
