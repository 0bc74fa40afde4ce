package app.renderscript.filters;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Binds a compiled script to Java: one kernel over U8_4 images that inverts the colours. It has no
 * globals.
 */
public class ColorBrowser extends ScriptC {

    private static final String SCRIPT_NAME = "invert";

    /**
     * Index of the invert kernel in the compiled script, passed to forEach; it must match the slot
     * the script was built with.
     */
    private static final int KERNEL_SLOT = 1;

    private Element u8x4Element;

    public ColorBrowser(RenderScript renderScript) {
        super(renderScript, SCRIPT_NAME, ColorBrowserBitcode.bitcode32(), ColorBrowserBitcode.bitcode64());
        // Made once, for the same context, so every run checks both allocations against it.
        u8x4Element = Element.U8_4(renderScript);
    }

    /**
     * Runs the kernel over every cell of ain into aout, after checking that both are U8_4 and
     * shaped alike, so a mismatch fails here with a message.
     */
    public void run(Allocation ain, Allocation aout) {
        // Both allocations must be U8_4 and identical in shape.
        if (!ain.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            } else {
                // A null launch option covers the whole allocation.
                forEach(KERNEL_SLOT, ain, aout, null);
            }
        }
    }
}
