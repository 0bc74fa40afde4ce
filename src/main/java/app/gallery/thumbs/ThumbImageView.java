/*
 * Draws the bitmap of the parent ThumbCell's item, scaled so its longer side equals
 * config.itemSize, and measures itself to that same size. Both passes fetch the bitmap through
 * ThumbItem.loadBitmap, which loads it from the document store when no cached copy remains.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ThumbImageView extends View {

  private final DrawingPresenter config;

  /**
   * These rects are shared by every instance and reused on each draw.
   */
  private static final Rect srcRect = new Rect();
  private static final Rect dstRect = new Rect();

  ThumbImageView(Context context) {
    super(context);
    throw new UnsupportedOperationException();
  }

  public ThumbImageView(Context context, DrawingPresenter config) {
    super(context);
    this.config = config;
    setDrawingCacheEnabled(false);
  }

  private ThumbItem findThumb() {
    if (null == getParent()) return null;
    // Assumes the parent is a ThumbCell; any other parent fails the cast.
    return ((ThumbCell)getParent()).item;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    ThumbItem thumb = findThumb();
    if (null == thumb) return;
    Bitmap bitmap = thumb.loadBitmap(config.app);
    if (null == bitmap) return;
    int itemSize = config.itemSize;
    // Clamping to 1 keeps the zoom division finite for an empty bitmap.
    int sourceWidth = Math.max(1, bitmap.getWidth());
    int sourceHeight = Math.max(1, bitmap.getHeight());
    // A 400 by 300 bitmap with itemSize 200 gives zoom 0.5 and a 200 by 150 thumbnail.
    float zoom = (float)itemSize / (float)Math.max(sourceWidth, sourceHeight);
    int thumbWidth = Math.round((float)sourceWidth * zoom);
    int thumbHeight = Math.round((float)sourceHeight * zoom);
    // Up to about 1:1, the canvas scales the bitmap while drawing; larger zooms draw a filtered,
    // pre-scaled copy.
    if (zoom <= 1.01) {
      srcRect.set(0, 0, sourceWidth, sourceHeight);
      dstRect.set(0, 0, thumbWidth, thumbHeight);
      canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    } else {
      Bitmap displayed = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
      canvas.drawBitmap(displayed, 0f, 0f, null);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    ThumbItem thumb = findThumb();
    if (null == thumb) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    Bitmap bitmap = thumb.loadBitmap(config.app);
    if (null == bitmap) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    int itemSize = config.itemSize;
    int sourceWidth = Math.max(1, bitmap.getWidth());
    int sourceHeight = Math.max(1, bitmap.getHeight());
    float zoom = (float)itemSize / (float)Math.max(sourceWidth, sourceHeight);
    int newWidth = Math.round((float)sourceWidth * zoom);
    int newHeight = Math.round((float)sourceHeight * zoom);
    setMeasuredDimension(newWidth, newHeight);
  }
}
