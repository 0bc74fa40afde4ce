package app.draw.element;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.font.manager.FontManager;
import app.scene.Feature;
import app.scene.FilterInfo;
import app.scene.TileDrawable;
import app.sketch.local.Document;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;
import app.font.manager.IconGlyphs;

/**
 * Touch-driven factory for text label primitives.
 *
 * <p>Creates, resizes, and manages text widgets with dynamic font typeface and size adjustment.
 * Maintains a measurement-only {@code Paint} instance for glyph sizing; never draws to canvas.
 * Bold/italic styles are applied via fake-bold and skew-X if the typeface lacks native support.
 */
public class TextShape extends ItemBase {

   private final FontManager fontProvider;
   private final IconGlyphs iconProvider;

   private final Paint paint;
   private TileDrawable element;
   private Feature textElement;

   public TextShape(Editor host) {
      super(host);
      this.fontProvider = host.getEditor().getFontManager();
      this.iconProvider = fontProvider.getFontRegistry();
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      // The initial typeface lasts only until the first resize, which always sets one from the
      // filter key and style.
      this.paint.setTypeface(fontProvider.getFontAwesome(0));
   }

   @Override
   public TileDrawable create(float touchX, float touchY) {
      Document doc = host.getSketch();
      // With no document, or a document without an effect, the filter registered for the "fa-flag"
      // code is used.
      FilterInfo effect = doc != null ? doc.getEffect() : null;
      if (effect == null) {
         effect = iconProvider.getEntry(iconProvider.indexOf("fa-flag"));
      }
      textElement = new Feature(effect);
      // The touch point is parked in lineWidth and opacity; resize later writes the box origin to
      // the same fields.
      textElement.lineWidth = touchX;
      textElement.opacity = touchY;
      element = new TileDrawable(textElement);
      return element;
   }

   /**
    * Repositions and rescales a {@link Feature}. Measures glyph bounds and
    * flips negative drag directions by translating origin.
    */
   @Override
   public TileDrawable resize(TileDrawable element, float x, float y, float w, float h) {
      Feature textElement = element.getGlyph();
      FilterInfo filter = textElement.owner;
      invalidate(element);

      // A negative size means the drag went left or up. The size is flipped and the origin moved,
      // so x=100, w=-30 becomes x=70, w=30.
      if (w < 0) {
         w = -w;
         x -= w;
      }
      if (h < 0) {
         h = -h;
         y -= h;
      }

      byte style = textElement.flags;
      Typeface typeface = fontProvider.getTypeface(filter.key, style);
      if (typeface == null) {
         typeface = Typeface.SANS_SERIF;
      }
      int typeStyle = typeface.getStyle();
      paint.setTypeface(typeface);

      // The 1 bit of the style flags asks for bold and the 2 bit for italic. The paint is reused, so each
      // effect is switched off when not needed.
      if ((style & 1) != 0 && (typeStyle & Typeface.BOLD) == 0) {
         paint.setFakeBoldText(true);
      } else {
         paint.setFakeBoldText(false);
      }

      if ((style & 2) != 0 && (typeStyle & Typeface.ITALIC) == 0) {
         paint.setTextSkewX(-0.25f);
      } else {
         paint.setTextSkewX(0f);
      }

      paint.setTextSize(h);
      Paint.FontMetrics fm = paint.getFontMetrics();
      float fontHeight = fm.descent - fm.ascent;

      textElement.lineWidth = x;
      textElement.opacity = y;
      textElement.offsetX = w;
      textElement.offsetY = h;
      textElement.scale = h;

      // The glyph at filter.index is stretched to fill w: a glyph 60 wide in a box 120 wide gives
      // scaleX (width) 2.
      char[] single = new char[]{ (char) filter.index };
      float textWidth = paint.measureText(single, 0, 1);
      textElement.width = w / textWidth;
      // Derived from the top y, the box height and the font metrics: y=10, h=40, fontHeight=40,
      // descent=8 gives 10 + 40 - 8 = 42.
      textElement.rotation = textElement.opacity + (h + fontHeight) / 2f - fm.descent;
      invalidate(element);

      return element;
   }

   @Override
   public void reset() {
      textElement = null;
      element = null;
   }

   @Override
   public TileDrawable drag(float startX, float startY, float endX, float endY) {
      float left = Math.min(startX, endX);
      float top = Math.min(startY, endY);
      // Normalizes to the top-left corner with at least one unit per side before resizing.
      float width = Math.max(1, Math.abs(endX - startX));
      float height = Math.max(1, Math.abs(endY - startY));
      resize(element, left, top, width, height);
      return element;
   }

   @Override
   public TileDrawable finish() {
      TileDrawable result = element;
      textElement = null;
      element = null;
      return result;
   }

   @Override
   public int getShapeType() {
      return 26;
   }

   @Override
   public boolean supportsFill() {
      return true;
   }

   @Override
   public void releaseResources() {
      host.onPause();
   }
}
