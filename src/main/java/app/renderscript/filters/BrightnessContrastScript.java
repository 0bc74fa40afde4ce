package app.renderscript.filters;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Binds a compiled script to Java: brightness and contrast globals plus one kernel over U8_4 images.
 */
public class BrightnessContrastScript extends ScriptC {

    private static final String SCRIPT_NAME = "brcon";

    /**
     * Slot numbers must match the order of the script's globals and kernels. Changing one binds
     * the wrong variable.
     */
    private static final int BRIGHTNESS_SLOT = 0;
    private static final int CONTRAST_SLOT = 1;

    /**
     * Kernels are numbered apart from globals, so kernel slot 1 doesn't clash with CONTRAST_SLOT.
     */
    private static final int KERNEL_SLOT = 1;

    /**
     * Made once from the same context. run checks both allocations against it.
     */
    private Element u8x4Element;

    public BrightnessContrastScript(RenderScript renderScript) {
        // Throws RSRuntimeException when the context can't build the script from this bitcode.
        super(renderScript, SCRIPT_NAME, BrightnessContrastBitcode.bitcode32(), BrightnessContrastBitcode.bitcode64());
        u8x4Element = Element.U8_4(renderScript);
    }

    public synchronized void setBrightness(float value) {
        // The value stays in the script's global and applies to every later run.
        setVar(BRIGHTNESS_SLOT, value);
    }

    public synchronized void setContrast(float value) {
        setVar(CONTRAST_SLOT, value);
    }

    public void run(Allocation ain, Allocation aout) {
        // Both allocations must be U8_4 and identical in shape.
        if (!ain.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // Every dimension must match: a 640x480 input with a 480x640 output fails here.
            if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            } else {
                // Null launch options run the kernel over every cell of the allocations.
                forEach(KERNEL_SLOT, ain, aout, null);
            }
        }
    }
}
