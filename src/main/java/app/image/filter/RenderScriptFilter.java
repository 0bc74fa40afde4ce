/*
 * Runs image filters on RenderScript, either one at a time through the public methods or as an
 * ordered chain built from an EditSession's rules. Each single-filter method borrows the editor's
 * shared RenderScript context. It copies the bitmap into an input allocation, runs a kernel into
 * an output allocation of the same type, and writes that output into a fresh mutable copy. The
 * chain instead creates and destroys its own context and passes pixels between two allocations,
 * effect after effect. Custom kernels come from the activity's FilterKernels object, and the rest
 * use platform intrinsics. Every filtering method synchronizes on the instance, so only one filter
 * runs at a time.
 */
package app.image.filter;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix3f;
import android.renderscript.Matrix4f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicConvolve5x5;
import android.util.Log;

import app.doodle.editor.DoodleEditor;
import app.scene.EditSession;
import app.scene.Effect;

import app.util.FilterMatrix;

public class RenderScriptFilter {

    private final DoodleEditor host;
    /**
     * Supplies the custom kernels: invert, brightness/contrast, colour balance, threshold,
     * posterize and sepia. Blur, greyscale, sharpen, colour matrix and convolution use intrinsics
     * instead.
     */
    private final FilterKernels renderer;

    // Convolution kernels and a 5x5 identity colour matrix
    private static final float[] SHARPEN_KERNEL = {
            0,  -1,  0,
            -1,  5, -1,
            0,  -1,  0
    };

    /**
     * These coefficients sum to zero (three -1 and three +1). A uniform area therefore convolves
     * to 0, and only changes along the top-left to bottom-right direction give non-zero output.
     */
    private static final float[] EMBOSS_KERNEL = {
            -1, -1,  0,
            -1,  0,  1,
            0,  1,  1
    };

    private static final float[] IDENTITY_MATRIX = {
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * Construction throws ClassCastException if the activity's getFilterKernels returns something
     * other than FilterKernels.
     */
    RenderScriptFilter(DoodleEditor host) {
        this.host = host;
        this.renderer = (FilterKernels) this.host.getActivity().getFilterKernels();
    }

    /* INVERT */ private void applyInvert(RenderScript rs, Allocation inAlloc, Allocation outAlloc) {
        renderer.invert(rs, inAlloc, outAlloc);
    }

    /**
     * On success the result is always a new bitmap, so getting back the same reference as the
     * argument means the filter failed and was logged. The shared context comes from the host's
     * holder and is not destroyed here.
     */
    public synchronized Bitmap invert(Bitmap bitmap) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            // USAGE_SCRIPT lets kernels read the allocation, and USAGE_SHARED lets it share memory
            // with the bitmap where the platform allows.
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            // The output gets the same dimensions and element type as the input, because every
            // kernel here maps pixel for pixel.
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            applyInvert(rs, inAlloc, outAlloc);

            // The mutable copy of the same config is the destination; copyTo overwrites all of its
            // pixels, so the caller's bitmap is left untouched.
            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            // clean up
            inAlloc.destroy();
            outAlloc.destroy();
            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /* TEMPERATURE */ private void applyTemperature(RenderScript rs, Allocation inAlloc, Allocation outAlloc, float temperature) {
        // Temperature is expressed as colour balance, raising red and lowering blue by the same
        // amount. For example, 0.3 gives (0.3, 0, -0.3), and 2 is clamped to (1, 0, -1).
        applyColorBalance(rs, inAlloc, outAlloc, temperature, 0, -temperature);
    }

    /**
     * Follows the same allocate, run, copy and destroy flow as invert.
     */
    public synchronized Bitmap temperature(Bitmap bitmap, float temperature) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            applyTemperature(rs, inAlloc, outAlloc, temperature);

            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            // clean up
            inAlloc.destroy();
            outAlloc.destroy();
            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /* BRIGHTNESS & CONTRAST */ private void applyBrightnessContrast(RenderScript rs, Allocation inAlloc, Allocation outAlloc, float brightness, float contrast) {
        // Both values saturate at the ends of [-1, 1], so a brightness of 1.7 reaches the kernel
        // as 1.
        brightness = Math.max(-1f, Math.min(1f, brightness));
        contrast = Math.max(-1f, Math.min(1f, contrast));

        renderer.brightnessContrast(rs, inAlloc, outAlloc, brightness, contrast);
    }

    /* COLOUR BALANCE */ private void applyColorBalance(RenderScript rs, Allocation inAlloc, Allocation outAlloc, float red, float green, float blue) {
        // Each channel is clamped on its own to [-1, 1]. Temperature relies on this when it passes
        // -temperature for blue.
        red = Math.max(-1f, Math.min(1f, red));
        green = Math.max(-1f, Math.min(1f, green));
        blue = Math.max(-1f, Math.min(1f, blue));

        renderer.colorBalance(rs, inAlloc, outAlloc, red, green, blue);
    }

    /**
     * Follows the same flow as invert, with clamping done in applyColorBalance.
     */
    public synchronized Bitmap colorBalance(Bitmap bitmap, float red, float green, float blue) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            applyColorBalance(rs, inAlloc, outAlloc, red, green, blue);

            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            inAlloc.destroy();
            outAlloc.destroy();
            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /* THRESHOLD */ private void applyThreshold(RenderScript rs, Allocation inAlloc, Allocation outAlloc, float threshold, int lowColor, int highColor) {
        renderer.threshold(rs, inAlloc, outAlloc, threshold, lowColor, highColor);
    }

    /* POSTERIZE */ private void applyPosterize(RenderScript rs, Allocation inAlloc, Allocation outAlloc, int levels) {
        renderer.posterize(rs, inAlloc, outAlloc, levels);
    }

    /**
     * Applies every effect of the settings in order
     */
    private synchronized Bitmap applyFilterChain(Bitmap bitmap, EditSession metaData) {
        // Asks the VM for a collection before the large allocations below; this is only a hint.
        System.gc();
        Bitmap result = null;
        RenderScript rs = null;

        try {
            // Unlike the single filters, the chain makes its own context. The finally block
            // destroys it on every path, including the return after an exception.
            rs = RenderScript.create(host.getActivity());
            // front always holds the latest finished stage. Each effect reads front, writes back
            // and then swaps, so the next effect sees its output. An effect that breaks out
            // without swapping leaves front at the previous stage.
            final class PingPongBuffers {
                Allocation front;
                Allocation back;

                void swap() {
                    Allocation temp = front;
                    front = back;
                    back = temp;
                }
            }
            PingPongBuffers buffers = new PingPongBuffers();

            buffers.front = Allocation.createFromBitmap(rs, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            // back must match front's type, since every effect writes a full image of the same
            // size into it.
            buffers.back = Allocation.createTyped(rs, buffers.front.getType());

            // Rules run in list order, so BLUR then SHARPEN gives a different image than SHARPEN
            // then BLUR.
            for (Effect effect : metaData.getRules()) {
                switch (effect.mode) {
                    case GRAYSCALE:
                        ScriptIntrinsicColorMatrix grayMatrix = ScriptIntrinsicColorMatrix.create(rs,
                                Element.U8_4(rs));
                        grayMatrix.setGreyscale();
                        grayMatrix.forEach(buffers.front, buffers.back);
                        grayMatrix.destroy();
                        buffers.swap();
                        break;

                    case BLUR:
                        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs,
                                Element.U8_4(rs));
                        // Scales the rule's radius from the session's reference width to the
                        // actual bitmap. With spacing 5, metaData.width 1000 and a 2000-pixel-wide
                        // bitmap, the radius becomes 10; a width of 0 or less leaves spacing as
                        // is.
                        float blurRadius = effect.spacing * (metaData.width > 0 ?
                                (float) bitmap.getWidth() / metaData.width : 1f);
                        // Clamps to 1 to 25, the range ScriptIntrinsicBlur accepts. For example,
                        // 40 becomes 25.
                        blur.setRadius(Math.max(1f, Math.min(25f, blurRadius)));
                        blur.setInput(buffers.front);
                        blur.forEach(buffers.back);
                        blur.destroy();
                        buffers.swap();
                        break;

                    // For SEPIA, spacing is the intensity and padding is the hue shift.
                    case SEPIA: applySepia(rs, buffers.front, buffers.back, effect.spacing, effect.padding);
                        buffers.swap(); break;

                    case SHARPEN:
                        ScriptIntrinsicConvolve3x3 sharp = ScriptIntrinsicConvolve3x3.create(rs,
                                Element.U8_4(rs));
                        sharp.setCoefficients(SHARPEN_KERNEL);
                        sharp.setInput(buffers.front);
                        sharp.forEach(buffers.back);
                        sharp.destroy();
                        buffers.swap();
                        break;

                    case INVERT:
                        applyInvert(rs, buffers.front, buffers.back);
                        buffers.swap();
                        break;

                    case TEMPERATURE:
                        // For TEMPERATURE, spacing carries the temperature, clamped later through
                        // colour balance.
                        applyTemperature(rs, buffers.front, buffers.back, effect.spacing);
                        buffers.swap();
                        break;

                    case BRIGHTNESS_CONTRAST:
                        // For BRIGHTNESS_CONTRAST, spacing is brightness and padding is contrast,
                        // each clamped to [-1, 1].
                        applyBrightnessContrast(rs, buffers.front, buffers.back,
                                effect.spacing, effect.padding);
                        buffers.swap();
                        break;

                    case COLOR_BALANCE:
                        // For COLOR_BALANCE, spacing, padding and radius are the red, green and
                        // blue shifts, in that order.
                        applyColorBalance(rs, buffers.front, buffers.back,
                                effect.spacing, effect.padding, effect.radius);
                        buffers.swap();
                        break;

                    case THRESHOLD:
                        // For THRESHOLD, spacing is the threshold, lineCount is the low colour and
                        // columns is the high colour.
                        applyThreshold(rs, buffers.front, buffers.back,
                                effect.spacing, effect.lineCount, effect.columns);
                        buffers.swap();
                        break;

                    case POSTERIZE:
                        // For POSTERIZE, lineCount gives the number of levels.
                        applyPosterize(rs, buffers.front, buffers.back, effect.lineCount);
                        buffers.swap();
                        break;

                    case COLOR:
                        FilterMatrix cA = effect.anchor;
                        // A colour matrix must have 9 entries (3x3) or 16 entries (4x4); a null
                        // matrix or any other size is logged.
                        if (cA == null || !(cA.size() == 9 || cA.size() == 16)) {
                            // skip the effect, the front buffer stays as it is
                            Log.e("IFP", "invalid arg array");
                            break;
                        }

                        ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(rs,
                                Element.U8_4(rs));

                        // A 3x3 matrix transforms only RGB, while a 4x4 matrix also transforms
                        // alpha.
                        if (cA.size() == 9) {
                            Matrix3f mat3 = new Matrix3f(cA.toArray());
                            colorMatrix.setColorMatrix(mat3);
                        } else {
                            Matrix4f mat4 = new Matrix4f(cA.toArray());
                            colorMatrix.setColorMatrix(mat4);
                        }

                        colorMatrix.forEach(buffers.front, buffers.back);
                        colorMatrix.destroy();
                        buffers.swap();
                        break;

                    case CONVOLVE:
                        cA = effect.anchor;
                        // A convolution kernel must have 9 entries (3x3) or 25 entries (5x5); a
                        // null kernel or any other size is logged.
                        if (cA == null || !(cA.size() == 9 || cA.size() == 25)) {
                            // skip the effect, the front buffer stays as it is
                            Log.e("IFP", "invalid arg array");
                            break;
                        }

                        if (cA.size() == 9) {
                            ScriptIntrinsicConvolve3x3 conv3x3 = ScriptIntrinsicConvolve3x3.create(rs,
                                    Element.U8_4(rs));
                            conv3x3.setCoefficients(cA.toArray());
                            conv3x3.setInput(buffers.front);
                            conv3x3.forEach(buffers.back);
                            conv3x3.destroy();
                        } else {
                            ScriptIntrinsicConvolve5x5 conv5x5 = ScriptIntrinsicConvolve5x5.create(rs,
                                    Element.U8_4(rs));
                            conv5x5.setCoefficients(cA.toArray());
                            conv5x5.setInput(buffers.front);
                            conv5x5.forEach(buffers.back);
                            conv5x5.destroy();
                        }

                        buffers.swap();
                        break;

                    default:
                        // skip the effect, the front buffer stays as it is
                        Log.e("IFP", "unsupported effect");
                        break;
                }
            }

            // render to result
            result = bitmap.copy(bitmap.getConfig(), true);
            buffers.front.copyTo(result);

            //clean up
            buffers.front.destroy();
            buffers.back.destroy();

        } catch (Exception e) {
            // Unlike the single filters, a failed chain returns null, not the input, so
            // applyFilter's caller can receive null.
            Log.e("IFP", "error applying filter", e);
            return null;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
        return result;
    }

    private void applySepia(RenderScript rs, Allocation inAlloc, Allocation outAlloc, float intensity, float hueShift) {
        renderer.sepia(rs, inAlloc, outAlloc, intensity, hueShift);
    }

    /**
     * setGreyscale makes each RGB channel a weighted luminance and copies alpha through.
     */
    public synchronized Bitmap grayscale(Bitmap bitmap) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));
            colorMatrix.setGreyscale();

            colorMatrix.forEach(inAlloc, outAlloc);
            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            // clean up
            colorMatrix.destroy();
            inAlloc.destroy();
            outAlloc.destroy();

            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /**
     * Clamps the radius to 1 to 25 before setRadius, so 0 becomes 1 and 30 becomes 25.
     */
    public synchronized Bitmap blur(Bitmap bitmap, float radius) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            radius = Math.max(1f, Math.min(25f, radius));
            blur.setRadius(radius);

            blur.setInput(inAlloc);
            blur.forEach(outAlloc);
            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            // clean up
            blur.destroy();
            inAlloc.destroy();
            outAlloc.destroy();

            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /**
     * Follows the same flow as invert; intensity and hueShift go to the sepia kernel unclamped.
     */
    public synchronized Bitmap sepia(Bitmap bitmap, float intensity, float hueShift) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            applySepia(rs, inAlloc, outAlloc, intensity, hueShift);

            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            // clean up
            inAlloc.destroy();
            outAlloc.destroy();
            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /**
     * Follows the same flow as invert; lowColor and highColor are passed through as packed int
     * colours.
     */
    public synchronized Bitmap threshold(Bitmap bitmap, float threshold, int lowColor, int highColor) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            applyThreshold(rs, inAlloc, outAlloc, threshold, lowColor, highColor);

            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            inAlloc.destroy();
            outAlloc.destroy();
            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /**
     * Follows the same flow as invert, with levels passed straight to the posterize kernel.
     */
    public synchronized Bitmap posterize(Bitmap bitmap, int levels) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            applyPosterize(rs, inAlloc, outAlloc, levels);

            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            inAlloc.destroy();
            outAlloc.destroy();
            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /**
     * The sharpen kernel's coefficients sum to 1 (5 minus four 1s), so flat areas keep their value
     * while edges are strengthened.
     */
    public synchronized Bitmap sharpen(Bitmap bitmap) {
        try {
            RenderScript rs = host.getRenderScriptHolder().getRenderScript();
            Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            ScriptIntrinsicConvolve3x3 sharp = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            sharp.setCoefficients(SHARPEN_KERNEL);

            sharp.setInput(inAlloc);
            sharp.forEach(outAlloc);
            Bitmap result = bitmap.copy(bitmap.getConfig(), true);
            outAlloc.copyTo(result);

            // clean up
            sharp.destroy();
            inAlloc.destroy();
            outAlloc.destroy();

            return result;
        } catch (Exception e) {
            Log.e("IFP", "error applying filter", e);
            return bitmap;
        }
    }

    /**
     * Applies the settings' effects, or returns the bitmap unchanged when there are none
     */
    public Bitmap applyFilter(Bitmap bitmap, EditSession metaData) {
        // With no rules the caller gets back the very same bitmap object, not a copy. Otherwise
        // the result is a new bitmap, or null if the chain fails.
        if (!metaData.hasRules())
            return bitmap;

        return applyFilterChain(bitmap, metaData);
    }
}
