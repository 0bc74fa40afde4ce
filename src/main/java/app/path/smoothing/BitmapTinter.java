package app.path.smoothing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class BitmapTinter
{
    /**
     * Multiplies the alpha of an existing color by a factor,
     * and returns the result as a new color.
     *
     * @param color in 0xAARRGGBB form
     * @param alphaFactor from 0 to 1
     */
    public static final int applyAlpha(int color, float alphaFactor) {
        if (alphaFactor != 1f) {
            // >>> keeps the alpha in 0 to 255 even when the top bit is set. Example: alpha 0x80
            // (128) times 0.5 gives 64, stored as 0x40 in the top byte.
            int oldAlpha = color >>> 24;
            int newAlpha = Math.round(oldAlpha*alphaFactor);
            return (newAlpha << 24) | (color & 0x00FFFFFF);
        }
        return color;
    }

    /**
     * Parses #XXX, #XXXX, #XXXXXX, or #XXXXXXXX colour strings
     * but not any other strings (e.g. English colour names).
     * Returns 0 on failure.
     */
    public static final int parseColor(String colorStr) {
        if (colorStr==null) {
            return 0;
        }
        int ncolorStr = colorStr.length();
        if (ncolorStr > 0 && colorStr.charAt(0) == '#') {
            // Example: "#F0A" expands to "#FF00AA".
            if (ncolorStr == 4) {
                // repeating each char is for #XXX
                char r = colorStr.charAt(1);
                char g = colorStr.charAt(2);
                char b = colorStr.charAt(3);
                colorStr = "#" + r + r + g + g + b + b;
            } else if (ncolorStr == 5) {
                // repeating each char is for #XXXX
                char r = colorStr.charAt(1);
                char g = colorStr.charAt(2);
                char b = colorStr.charAt(3);
                char a = colorStr.charAt(4);
                colorStr = "#" + r + r + g + g + b + b + a + a;
            }
            try {
                // parsed as long so that 8 hex digits fit
                int alphaNum =
                    (int) Long.parseLong(colorStr.substring(1), 16);
                // ncolorStr is the length before expansion: only 5 and 9 carry alpha, and every
                // other length is forced opaque.
                if (ncolorStr != 9 && ncolorStr != 5) {
                    // no alpha given: fully opaque
                    alphaNum |= 0xFF000000;
                }
                return alphaNum;
            } catch (Exception e) {
                Log.e("UU", "unparseable color: "+colorStr);
                // 0 is also fully transparent black, so callers cannot tell failure from that
                // color.
                return 0;
            }
        } else {
            // colour strings like "brown" are unsupported
            return 0;
        }
    }

    /**
     * Draws the drawable into a new Bitmap, then replaces the RGB of
     *   every pure white pixel with the given color, keeping its alpha.
     *
     * @param baseColor used for setting pixel colours
     * @return the colorized Bitmap, or null on error
     */
    public static Bitmap colorizeDrawable (Drawable drawable,
        int baseColor)
    {
        Bitmap bm = null;
        // Alpha of baseColor is discarded; each pixel keeps its own alpha.
        baseColor = (baseColor & 0x00FFFFFF);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, which makes createBitmap throw; that is
        // caught and gives null.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        try {
            bm = Bitmap.createBitmap(
                intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            // apply
            Canvas canvas = new Canvas(bm);
            drawable.draw(canvas);
            // now the colorization part
            for (int x = 0; x < intrinsicWidth; x += 1) {

                for (int y = 0; y < intrinsicHeight; y += 1) {
                    int pixel = bm.getPixel(x, y);
                    // white becomes the base colour
                    if (( pixel & 0x00FFFFFF ) == 0x00FFFFFF) {
                        bm.setPixel(x, y,
                            (pixel & 0xFF000000) | baseColor);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("UIUtil", "Error colorizing icon", ex);
            return null;
        }
        return bm;
    }

    private BitmapTinter ()
    {
        // should never be instantiated: static class
    }

	// Calls TextView.setTextIsSelectable through reflection,
	//   as it only exists from API level 11 on.
	// returns true if managed to set selectable
	public static boolean setTextSelectable(TextView textView, boolean selectable) {
        // Below API 11 the block is left at once and false is returned.
        need_api_level_3: {
            if (Build.VERSION.SDK_INT < 11) {
                break need_api_level_3; // no-op
            }

            try {
                Class[] parTypes = {Boolean.TYPE};
                Method setTextIsSelectable = TextView.class.getMethod(
                    "setTextIsSelectable", parTypes);
                // Any reflection failure, including an exception thrown by the method itself,
                // falls through to false.
                setTextIsSelectable.invoke(textView, selectable);
                return true;
            } catch (Exception e) {
                // method not available
            }
        }
        return false;
    }

}
