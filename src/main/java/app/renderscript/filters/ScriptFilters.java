/*
 * Implements the image filter operations on RenderScript by building a fresh script object for
 * each call. Each method clamps or converts its arguments, writes them into the script's globals,
 * runs the script from input to output and then destroys the script. No script outlives a call, so
 * calls share no state. The sepia operation configures a BlurScript with radius and sigma.
 */
package app.renderscript.filters;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Short4;

import app.core.AppActivity;
import app.image.filter.FilterKernels;

public class ScriptFilters extends FilterKernels {

    public ScriptFilters(AppActivity activity) {
        super(activity);
    }

    @Override
    public void invert(RenderScript renderscript, Allocation input, Allocation output) {
        ColorBrowser script = new ColorBrowser(renderscript);
        script.run(input, output);
        // destroy frees the native script right after the run, so each call pays for construction
        // again but keeps nothing alive.
        script.destroy();
    }

    @Override
    public void brightnessContrast(RenderScript renderscript, Allocation input, Allocation output, float brightness, float contrast) {
        // Both inputs are clamped to [-1, 1], and contrast is then shifted to [0, 2]; for example
        // contrast 0.5 becomes 1.5 and -3 becomes 0.
        float c1 = Math.max(-1, Math.min(1, brightness));
        float c2 = Math.max(-1, Math.min(1, contrast)) + 1f;
        BrightnessContrastScript script = new BrightnessContrastScript(renderscript);
        script.setBrightness(c1);
        script.setContrast(c2);
        script.run(input, output);
        script.destroy();
    }

    @Override
    public void colorBalance(RenderScript renderscript, Allocation input, Allocation output, float red, float green, float blue) {
        float redNorm = Math.max(-1, Math.min(1, red));
        float greenNorm = Math.max(-1, Math.min(1, green));
        float blueNorm = Math.max(-1, Math.min(1, blue));
        ColorBalanceScript script = new ColorBalanceScript(renderscript);
        script.setRed(redNorm);
        script.setGreen(greenNorm);
        script.setBlue(blueNorm);
        script.run(input, output);
        script.destroy();
    }

    @Override
    public void threshold(RenderScript renderscript, Allocation input, Allocation output, float scale, int lineColor, int fillColor) {
        // Unpacks ARGB ints into RGBA order: 0x80FF0000 gives (255, 0, 0, 128). lineColor becomes
        // the low color and fillColor the high color.
        Short4 low = new Short4(
                (short) (lineColor >> 16 & 0xff),
                (short) (lineColor >> 8 & 0xff),
                (short) (lineColor & 0xff),
                (short) (lineColor >> 24 & 0xff)
        );
        Short4 high = new Short4(
                (short) (fillColor >> 16 & 0xff),
                (short) (fillColor >> 8 & 0xff),
                (short) (fillColor & 0xff),
                (short) (fillColor >> 24 & 0xff)
        );
        ColorThresholdScript script = new ColorThresholdScript(renderscript);
        script.setLowColor(low);
        script.setHighColor(high);
        script.setScale(scale);
        script.run(input, output);
        script.destroy();
    }

    @Override
    public void posterize(RenderScript renderscript, Allocation input, Allocation output, int strength) {
        // Strength is clamped to 8..127 so that it fits the script's unsigned-byte global, and
        // scale is its reciprocal; for example 200 becomes 127, and 16 gives a scale of 0.0625.
        int s = Math.max(8, Math.min(strength, 127));
        ScaledFilterScript script = new ScaledFilterScript(renderscript);
        script.setStrength((short) s);
        float scale = 1f / s;
        script.setScale(scale);
        script.run(input, output);
        script.destroy();
    }

    @Override
    public void sepia(RenderScript renderscript, Allocation input, Allocation output, float radius, float sigma) {
        BlurScript script = new BlurScript(renderscript);
        script.setRadius(radius);
        script.setSigma(sigma);
        script.run(input, output);
        script.destroy();
    }
}
