package app.font.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.scene.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Font Awesome glyph table: icon names and indexes to the code points drawn with
 * {@link FontManager#getFontAwesome(int)}. The table holds the code points of the Font Awesome
 * range that the typeface has, plus the named icons the app asks for; it is built on first use,
 * after the font manager has loaded its inventories.
 */
public class IconGlyphs {

    private static final String FONT_NAME = "FontAwesome Regular";
    private static final int FIRST_CODE = 0xf000;
    /**
     * An inclusive range of 768 code points, each below 0x10000, so a single char holds each one.
     */
    private static final int LAST_CODE = 0xf2ff;

    // Names used by the app, with their Font Awesome 4.7 code points.
    private static final String[] NAMES = { "fa-flag", "fa-lock", "fa-cog", "fa-check",
            "fa-times-circle", "fa-check-square-o", "fa-facebook-square", "fa-twitter",
            "fa-times-circle-o", "fa-filter" };
    /**
     * Parallel to NAMES: entry i is the code of NAMES[i]. Keep both arrays the same length and
     * order.
     */
    private static final int[] NAME_CODES = { 0xf024, 0xf023, 0xf013, 0xf00c, 0xf057, 0xf046,
            0xf082, 0xf099, 0xf05c, 0xf0b0 };

    // Icons are drawn on a square the size of the action icons, in dp.
    private static final int ICON_SIZE_DP = 32;

    private final Context context;
    private final FontManager fonts;
    /**
     * Built once under the lock in codes(). A typeface loaded later is not rescanned.
     */
    private int[] codes;

    public IconGlyphs(Context context, FontManager fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    private synchronized int[] codes() {
        if (codes == null) {
            Typeface typeface = fonts.getFontAwesome(0);
            Paint paint = new Paint();
            paint.setTypeface(typeface);
            List<Integer> found = new ArrayList<Integer>();
            for (int code = FIRST_CODE; code <= LAST_CODE; code++) {
                // With no typeface nothing is found, and the table holds just the ten named codes.
                if (typeface != null && paint.hasGlyph(String.valueOf((char) code))) {
                    found.add(code);
                }
            }
            // Named codes missing from the font are appended after the scanned range, so every
            // name in NAMES resolves to an index.
            for (int code : NAME_CODES) {
                if (!found.contains(code)) {
                    found.add(code);
                }
            }
            int[] table = new int[found.size()];
            for (int i = 0; i < table.length; i++) {
                table[i] = found.get(i);
            }
            codes = table;
        }
        return codes;
    }

    public int getCount() {
        return codes().length;
    }

    /** The code point at an index, drawn with the Font Awesome typeface. */
    public int getGlyphChar(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return codes()[index];
    }

    /** Index of a code point, or -1. */
    public int indexOf(int code) {
        int[] table = codes();
        for (int i = 0; i < table.length; i++) {
            if (table[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /** Index of an icon name such as "fa-flag", or -1. */
    public int indexOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return indexOf(NAME_CODES[i]);
            }
        }
        return -1;
    }

    /** The glyph at an index as a selection: its code point and the font it is drawn with. */
    public FilterInfo getEntry(int index) {
        return new FilterInfo(getGlyphChar(index), FONT_NAME, null);
    }

    /**
     * The named icon drawn in white and centred on a square the size of the action icons, so it
     * can be tinted like them.
     */
    public Drawable getIcon(String name) {
        Resources res = context.getResources();
        // At density 2.0 the square is 64 px and the text 48 px.
        int size = Math.round(ICON_SIZE_DP * res.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(fonts.getFontAwesome(0));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.75f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The baseline that puts the middle of the ascent-descent box on the middle of the square.
        float baseline = (size - metrics.ascent - metrics.descent) / 2f;
        // name must be one of NAMES. Any other name gives index -1, and getGlyphChar then throws.
        new Canvas(bitmap).drawText(String.valueOf((char) getGlyphChar(indexOf(name))), size / 2f, baseline, paint);
        return new BitmapDrawable(res, bitmap);
    }
}
