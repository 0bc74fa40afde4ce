/*
 * Wraps a compiled RenderScript script that takes a float scale and two four-byte colors and runs
 * one kernel over an RGBA byte image. The constructor loads the script from separate 32-bit and
 * 64-bit bitcode and prepares the element types that the checks and packing use. Each setter
 * writes its value into a numbered script global and keeps a Java copy, because the getters read
 * only those copies. runKernel rejects any allocation pair that is not U8_4 on both sides or whose
 * shapes differ, and only then launches kernel slot 1 from input to output.
 */
package app.renderscript.filters;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Short4;
import android.renderscript.Type;

public class ColorThresholdScript extends ScriptC {

    private static final String SCRIPT_NAME = "thrsh";

    /**
     * Global slot indices shared by the setters and the field-ID getters, so each value is always
     * written and looked up through the same index.
     */
    private static final int SCALE_SLOT = 0;
    private static final int LOW_COLOR_SLOT = 1;
    private static final int HIGH_COLOR_SLOT = 2;

    /**
     * Kernel index used both for the forEach launch and for createKernelID.
     */
    private static final int KERNEL_SLOT = 1;

    /**
     * Java-side copies returned by the getters; they are updated only through the setters, so they
     * hold null or 0 until a setter runs.
     */
    private float scale;
    private Short4 lowColor;
    private Short4 highColor;

    private Element floatElement;
    private Element u8x4Element;

    private FieldPacker lowPacker;
    private FieldPacker highPacker;

    public ColorThresholdScript(RenderScript renderScript) {
        super(renderScript, SCRIPT_NAME, ColorThresholdBitcode.bitcode32(), ColorThresholdBitcode.bitcode64());
        floatElement = Element.F32(renderScript);
        u8x4Element = Element.U8_4(renderScript);
    }

    public FieldID getLowColorFieldId() {
        return createFieldID(LOW_COLOR_SLOT, null);
    }

    /**
     * synchronized so the script global and the cached copy change together when several threads
     * set the scale.
     */
    public synchronized void setScale(float value) {
        setVar(SCALE_SLOT, value);
        scale = value;
    }

    public void run(Allocation ain, Allocation aout) {
        runKernel(ain, aout, null);
    }

    public void runKernel(Allocation ain, Allocation aout, LaunchOptions sc) {
        // Both allocations must hold four unsigned bytes per cell; a mismatch throws before
        // anything is launched.
        if (!ain.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // Shapes must agree on count, all three dimensions, faces and mipmaps; for example, a
            // 640x480 input with a 480x640 output fails on getX.
            if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            } else {
                // No user data is passed; a null sc, as run passes, launches over the whole
                // allocation.
                forEach(KERNEL_SLOT, ain, aout, null, sc);
            }
        }
    }

    public synchronized void setLowColor(Short4 value) {
        this.lowColor = value;
        // A 4-byte packer holds exactly one U8_4 value: addU8(Short4) writes each component as one
        // byte, and dims {1} marks the global as a single element.
        FieldPacker fp = new FieldPacker(4);
        fp.addU8(value);
        int[] dims = new int[]{1};
        this.setVar(LOW_COLOR_SLOT, fp, this.u8x4Element, dims);
    }

    public FieldID getHighColorFieldId() {
        return this.createFieldID(HIGH_COLOR_SLOT, null);
    }

    public synchronized void setHighColor(Short4 value) {
        this.highColor = value;
        FieldPacker fp = new FieldPacker(4);
        fp.addU8(value);
        int[] dims = new int[]{1};
        this.setVar(HIGH_COLOR_SLOT, fp, this.u8x4Element, dims);
    }

    public FieldID getScaleFieldId() {
        return this.createFieldID(SCALE_SLOT, null);
    }

    public KernelID getKernelId() {
        return this.createKernelID(KERNEL_SLOT, 59, null, null);
    }

    public Short4 getLowColor() {
        return lowColor;
    }

    public Short4 getHighColor() {
        return highColor;
    }

    public float getScale() {
        return scale;
    }
}
