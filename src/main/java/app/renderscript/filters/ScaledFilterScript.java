/*
 * Wraps a compiled RenderScript script with a float scale and a one-byte strength, and runs one
 * kernel over an RGBA byte image. The constructor loads 32-bit and 64-bit bitcode and builds the
 * element types that the checks use. The setters push values into script globals 0 and 1 and cache
 * copies for the getters. runKernel checks that both allocations are U8_4 with identical shape
 * before it launches kernel slot 1.
 */
package app.renderscript.filters;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScaledFilterScript extends ScriptC {

    private static final String SCRIPT_NAME = "pstr";

    private static final int SCALE_SLOT = 0;
    private static final int STRENGTH_SLOT = 1;

    private static final int KERNEL_SLOT = 1;

    private float scale;
    private short strength;

    private Element floatElement;
    private Element u8x4Element;
    private Element u8x4ElementAlt;

    private FieldPacker shortPacker;
    private FieldPacker floatPacker;

    public ScaledFilterScript(RenderScript renderScript) {
        super(renderScript, SCRIPT_NAME, ScaledFilterBitcode.bitcode32(), ScaledFilterBitcode.bitcode64());
        floatElement = Element.F32(renderScript);
        // Despite its name this holds the single-byte U8 element; the U8_4 checks in runKernel use
        // u8x4ElementAlt.
        u8x4Element = Element.U8(renderScript);
        u8x4ElementAlt = Element.U8_4(renderScript);
    }

    public FieldID getScaleFieldId() {
        return createFieldID(SCALE_SLOT, null);
    }

    public synchronized void setScale(float value) {
        setVar(SCALE_SLOT, value);
        this.scale = value;
    }

    public void run(Allocation ain, Allocation aout) {
        runKernel(ain, aout, null);
    }

    public void runKernel(Allocation ain, Allocation aout, LaunchOptions sc) {
        // Input and output must both be four bytes per cell; either mismatch throws before the
        // dimension checks.
        if (!ain.getType().getElement().isCompatible(u8x4ElementAlt)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(u8x4ElementAlt)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // Every shape property must match, so for example two 100x100 images pass but 100x100
            // against 100x101 throws.
            if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            } else {
                forEach(KERNEL_SLOT, ain, aout, null, sc);
            }
        }
    }

    /**
     * The packer is created once with room for one byte; later calls reset it so the new byte is
     * written again at offset 0 and never appended.
     */
    public synchronized void setStrength(short value) {
        if (this.shortPacker != null) {
            this.shortPacker.reset();
        } else {
            this.shortPacker = new FieldPacker(1);
        }

        // addU8 rejects values outside 0–255, so callers must keep strength within one unsigned
        // byte.
        this.shortPacker.addU8(value);
        this.setVar(STRENGTH_SLOT, shortPacker);
        this.strength = value;
    }

    public FieldID getStrengthFieldId() {
        return createFieldID(STRENGTH_SLOT, null);
    }

    public KernelID getKernelId() {
        return createKernelID(KERNEL_SLOT, 59, null, null);
    }

    public float getScale() {
        return scale;
    }

    public short getStrength() {
        return strength;
    }
}
