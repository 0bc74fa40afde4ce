/*
 * Displays one drawing document as a zoomable page. The constructor renders the document once at
 * scale 1 into a bitmap sized record.majorVersion by record.minorVersion. While a rescale runs,
 * from startRescale to stopRescale, onDraw paints that bitmap scaled by the rescale factor times
 * the host's scale; otherwise the SvgRenderer draws live. onMeasure sizes the view from the same
 * product. A checkerboard shows behind documents that are not fully covered.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.DrawingHost;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.SvgRenderer;
import app.scene.DrawingRecord;

class PageView extends BaseButton {

  private final DrawingHost client;
  private boolean rescaled;
  private float rescaleFactor;
  private final Bitmap bitmap;

  private final SvgRenderer renderer;

  /**
   * Shared by all pages; the filter flag smooths the cached bitmap when it is scaled during a
   * rescale.
   */
  private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  PageView(Context context, DoodleEditor app, DrawingHost client) {
    super(context, app.getActivity());
    this.client = client;
    DrawingRecord record = client.getDocument();
    renderer = new SvgRenderer(app, client);
    Bitmap bitmap = Bitmap.createBitmap(record.majorVersion, record.minorVersion, Bitmap.Config.ARGB_8888);
    renderer.drawScaled(new Canvas(bitmap), 1f);
    this.bitmap = bitmap;
    // The checkerboard is used when the host or document is missing or when EditCodec reports the
    // document as not fully covered; other documents sit on opaque black.
    if (needsBackground()) {
      Drawable background = createBackground(context);
      setBackgroundDrawable(background);
    } else {
      setBackgroundColor(0xFF000000);
    }
  }

  private Drawable createBackground(Context context) {
    Resources resources = context.getResources();
    // Each square is 8 dp, so at density 2 the squares are 16 px and the tile is 32 by 32. The
    // tile's top-left and bottom-right quarters are dark, so repeating it forms a checkerboard.
    int blockSize = Math.round(8f * getDensity());
    int blockPair = blockSize * 2;
    Bitmap tile = Bitmap.createBitmap(blockPair, blockPair, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(tile);
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xFF999999);
    canvas.drawRect(0f, 0f, blockPair, blockPair, paint);
    paint.setColor(0xFF666666);
    canvas.drawRect(0f, 0f, blockSize, blockSize, paint);
    canvas.drawRect(blockSize, blockSize, blockPair, blockPair, paint);
    BitmapDrawable drawable = new BitmapDrawable(resources, tile);
    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    return drawable;
  }

  private boolean needsBackground() {
    if (null == client) return true;
    DrawingRecord record = client.getDocument();
    if (null == record) return true;
    return !EditCodec.isFullyCovered(record);
  }

  void setRescaleFactor(float factor) {
    rescaleFactor = factor;
  }

  void setRescaled(boolean rescaled) {
    this.rescaled = rescaled;
  }

  /**
   * Redraws only when the factor actually changes; placing and sizing the view is left to the
   * caller.
   */
  void updateRescaleFactor(float factor) {
    if (factor != rescaleFactor) {
      rescaleFactor = factor;
      invalidate();
    }
  }

  @Override
  public void recycle() {
    super.recycle();
    // After this the cached bitmap can no longer be drawn, so the page must not be shown again;
    // setClient in ZoomView removes the view before recycling it.
    bitmap.recycle();
  }

  @Override
  protected String getLogTag() {
    return "PV";
  }

  DrawingHost getClient() {
    return client;
  }

  float getRescaleFactor() {
    return rescaleFactor;
  }

  void startRescale() {
    // Starting at 1 makes the first scaled frame match the current host scale.
    rescaleFactor = 1f;
    setRescaled(true);
    invalidate();
  }

  void stopRescale() {
    setRescaled(false);
    rescaleFactor = 1f;
    invalidate();
  }

  boolean isRescaled() {
    return rescaled;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    float baseFactor = client.getScale();
    if (rescaled) {
      float factor = rescaleFactor * baseFactor;
      canvas.scale(factor, factor);
      canvas.drawBitmap(bitmap, 0f, 0f, paint);
    } else {
      renderer.draw(canvas);
    }
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (null != client && client.getDocument() != null) {
      float baseFactor;
      if (rescaled) {
        baseFactor = rescaleFactor * client.getScale();
      } else {
        baseFactor = client.getScale();
      }
      DrawingRecord renderer = client.getDocument();
      // With host scale 0.5 and rescale factor 2, an 800 by 600 record measures floor(1 × 800) by
      // floor(1 × 600), that is 800 by 600.
      int newWidth = (int)Math.floor(baseFactor * renderer.majorVersion);
      int newHeight = (int)Math.floor(baseFactor * renderer.minorVersion);
      setMeasuredDimension(newWidth, newHeight);
    } else {
      // Without a host or document, the view takes three quarters of each spec size.
      int newWidth = (int)(width * 0.75f);
      int newHeight = (int)(height * 0.75);
      setMeasuredDimension(newWidth, newHeight);
    }
  }
}
