/*
 * Draws one optional bitmap at the view's top-left corner and sizes the view to that bitmap's
 * pixel size. Without a bitmap, drawing does nothing and measurement falls back to the base class.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.core.AppActivity;
import app.core.BaseView;

public class BitmapView extends BaseView
{
    /**
     * One paint is shared by every instance, and bitmap filtering smooths the image when the
     * canvas is scaled.
     */
    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    static
    {
        bitmapPaint.setColor(Color.WHITE);
    }

    private Bitmap bitmap;

    public BitmapView(Context context, AppActivity dialogs)
    {
        super(context, dialogs);
    }

    public BitmapView(Context context, AppActivity dialogs, Bitmap bm)
    {
        super(context, dialogs);
        this.bitmap = bm;
    }

    @Override
    protected String getLogTag()
    {
        return "BV";
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getBitmapHeight()
    {
        // Zero stands in for a missing bitmap, so callers need no null check.
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public int getBitmapWidth()
    {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas c)
    {
        if(bitmap != null)
        {
            c.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthSpecs, int heightSpecs)
    {
        if(bitmap == null)
        {
            super.onMeasure(widthSpecs, heightSpecs);
        }
        else
        {
            // The measure specs are ignored, so the view is always exactly the bitmap's pixel
            // size.
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * This only stores the bitmap, so callers must invalidate or request layout for new pixels or
     * a new size to show.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
}
