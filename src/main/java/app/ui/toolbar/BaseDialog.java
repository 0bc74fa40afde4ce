/*
 * Builds a floating dialog view: a TitleBar header on top, an optional body view below it and,
 * unless FLAG_NO_SHADOW is set, a ShadowView behind both that draws the frame and its shadow.
 * onMeasure sizes the dialog as the header plus body plus a shadow margin on every side, and
 * onLayout places the children inside that margin. Dragging works only while the parent is an
 * EditorHost.DialogLayer: handleDragTouch records the touch and view origin on ACTION_DOWN and
 * asks the grandparent EditorHost to lay the dialog out at the shifted spot on each ACTION_MOVE.
 * dismiss fires the CloseListener once and then either hides the view or calls recycle, depending
 * on FLAG_HIDE_ON_CLOSE.
 */
package app.ui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import app.core.AppActivity;

// Base class for (floating) dialog. Consists of title bar and optional content as child view
public class BaseDialog extends BaseFilterView implements Positionable {
    private static final String LOG_TAG = "DF";

    public static final int DEFAULT_MIN_WIDTH_DP = 150;
    public static final int DEFAULT_SHADOW_DP = 8;
    public static final int DEFAULT_FRAME_COLOR = 0xff404040;
    /**
     * Flag bits are ORed into the flags argument, and the same value is passed on to the TitleBar;
     * this class itself tests FLAG_DRAGGABLE, FLAG_NO_SHADOW and FLAG_HIDE_ON_CLOSE.
     */
    public static final int FLAG_CLOSABLE = 0x1;
    public static final int FLAG_MINIMIZABLE = 0x2;
    public static final int FLAG_DRAGGABLE = 0x4;
    public static final int FLAG_NO_SHADOW = 0x8;
    public static final int FLAG_HIDE_ON_CLOSE = 0x10;

    // Optional interface for content views: supplies the dialog frame background color
    // and is notified when dragging of the dialog starts and ends
    public interface EnableListener {
        public int getDialogFrameBackgroundColor();
        public void onDragStart(BaseDialog dialog);
        public void onDragEnd(BaseDialog dialog);
    }

    /**
     * Fills the whole dialog area behind the header and body; its paint color is chosen once, when
     * it is built, from the body if that implements EnableListener.
     */
    private class ShadowView extends View {
        private final Paint paint;
        public ShadowView(Context context) {
            super(context);
            paint = new Paint();
            paint.setColor((body instanceof EnableListener)
                    ? ((EnableListener)body).getDialogFrameBackgroundColor()
                    : DEFAULT_FRAME_COLOR);
            paint.setStyle(Paint.Style.FILL);
            // The blur radius equals shadowSize with no offset, so the shadow spreads evenly into
            // the margin that onDraw leaves around the rectangle.
            paint.setShadowLayer(shadowSize, 0, 0, 0x80000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int shsz = shadowSize;
            // The rectangle is inset by shadowSize on every side, so the blurred edge still falls
            // inside this view; with a shadow of 0 it fills the view.
            canvas.drawRect(shsz, shsz, getWidth() - shsz, getHeight() - shsz, paint);
        }
    }

    /**
     * createIcon receives the header's icon dimension, and the returned view becomes the header
     * icon when such a body is set.
     */
    public interface ChildViewProvider {
        View createIcon(int dim);
    }

    public interface CloseListener {
        void onClose(BaseDialog dialog);
    }

    private final int minWidth;
    private final int shadowSize;
    private final ShadowView shadowView;
    private final TitleBar header;
    private final int flags;
    private View body;
    private CloseListener closeListener;
    private Position2D position;

    // dragging support
    private boolean dragging;
    /**
     * Raw screen coordinates of the ACTION_DOWN and the dialog's left/top at that moment; each
     * ACTION_MOVE offsets from these rather than from the previous event.
     */
    private int dragStartX;
    private int dragStartY;
    private int startLeft;
    private int startTop;

    public BaseDialog(Context context,
                      AppActivity activity,
                      String title,
                      int flags) {
        this(context, activity, title, flags, null);
    }

    public BaseDialog(Context context,
                      AppActivity activity,
                      String title,
                      int flags,
                      View view) {
        super(context, activity);
        this.flags = flags;
        float dens = getDensity();
        // At density 2 the minimum width is 300 px and the shadow margin is 16 px.
        minWidth = Math.round(DEFAULT_MIN_WIDTH_DP * dens);
        if ((this.flags & FLAG_NO_SHADOW) == 0) {
            shadowSize = Math.round(DEFAULT_SHADOW_DP * dens);
            shadowView = new ShadowView(context);
            addView(shadowView);
        } else {
            shadowSize = 0;
            shadowView = null;
        }

        header = new TitleBar(context, activity, this, title, this.flags);
        addView(header);

        position = new Position2D();
        if (view != null) {
            setBody(view);
        }
    }

    /**
     * True only when this view is its ViewGroup parent's last child, which is drawn on top of its
     * siblings; it is false when there is no ViewGroup parent.
     */
    private boolean isLastChild() {
        ViewParent parent = getParent();

        boolean b = false;

        if((parent instanceof ViewGroup)) {
            ViewGroup parentFrame = (ViewGroup) parent;
            b = (parentFrame.indexOfChild(this) + 1) == parentFrame.getChildCount();
        }

        return b;
    }

    @Override
    public void moveTo(float x, float y) {
        // The Position2D is created on first use; after that the existing object is updated
        // through set.
        if (position == null) {
            position = new Position2D(x, y);
        } else {
            position.set(x, y);
        }
    }

    // process drag by mouse/finger events.
    // only handled while the dialog is placed in the dialog layer
    void handleDragTouch(MotionEvent event) {
        ViewParent parent = getParent();
        if(!(parent instanceof EditorHost.DialogLayer)) {
            return;
        }
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: a down at raw (100, 200) with the dialog at left/top (40, 60), then
                    // a move to (130, 180), gives dx 30 and dy -20, so the dialog is laid out from
                    // (70, 40) at its current width and height.
                    int dx = ((int) event.getRawX()) - dragStartX;
                    int dy = ((int) event.getRawY()) - dragStartY;

                    invalidate();
                    ((EditorHost) getParent().getParent()).layoutDialog(
                            this, startLeft + dx, startTop + dy,
                            startLeft + dx + getWidth(), startTop + dy + getHeight());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A non-draggable dialog never sets dragging, so its ACTION_MOVE events do
                // nothing.
                if ((flags & FLAG_DRAGGABLE) != 0) {
                    dragStartX = (int) event.getRawX();
                    dragStartY = (int) event.getRawY();
                    startLeft = getLeft();
                    startTop = getTop();
                    dragging = true;
                    bringToFront();
                    if (body instanceof EnableListener) {
                        ((EnableListener) body).onDragStart(this);
                    }
                }
                break;
            // Any up, cancel or second-pointer event ends the drag, and onDragEnd is called on
            // each such event whether or not a drag had started.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                if (body instanceof EnableListener) {
                    ((EnableListener) body).onDragEnd(this);
                }
        }
    }

    @Override
    public void recycle() {
        // nothing to do
    }

    public View getBody() {
        return body;
    }

    public CloseListener getCloseListener() {
        return closeListener;
    }

    public int getHdrButtonDim() {
        return header.getButtonDim();
    }

    public int getHdrIconDim() {
        return header.getIconDim();
    }

    @Override
    public Position2D getPosition() {
        return position;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raises the dialog above its siblings on any touch that reaches it while it is not on
        // top, then redraws shadow, header and body; returning false lets the children still
        // receive the event.
        if(!isLastChild()) {
            bringToFront();
            if (shadowView != null) {
                shadowView.invalidate();
            }
            if (header != null) {
                header.invalidate();
            }
            if (body != null) {
                body.invalidate();
            }
        }
        return false;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        if (shadowView != null) {
            shadowView.layout(0, 0, w, h);
       }
        // The shadow margin pads the header on the left, top and right; the body starts directly
        // under the header.
        int pad = shadowSize;
        header.layout(pad, pad, w - pad, pad + header.getMeasuredHeight());
        if (body != null) {
            int bw = body.getMeasuredWidth();
            int bh = body.getMeasuredHeight();
            // The body is centred horizontally but never placed left of the margin; for example, w
            // 300 and body width 100 give left 100, while w 432 and body width 400 give max(16,
            // 16) = 16.
            int bl = Math.max(pad, (w - bw) >> 1);
            int bt = pad + header.getMeasuredHeight();
            body.layout(bl, bt, bl + bw, bt + bh);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthUB = MeasureSpec.getSize(widthMeasureSpec);
        int heightUB = MeasureSpec.getSize(heightMeasureSpec);
        int pad = shadowSize;
        // ORing 0x80000000 sets the MeasureSpec AT_MOST mode, so the header and body may take up
        // to the full available size.
        measureChild(header, widthUB | 0x80000000, heightUB | 0x80000000);

        int ww = header.getMeasuredWidth();
        int wh = header.getMeasuredHeight();

        // Example at density 2: a header of 200×48 gives width max(232, 300) = 300 and height 80;
        // a 400×300 body then raises these to 432 wide and 380 high.
        ww = Math.max(ww + pad + pad, minWidth);
        wh += pad + pad;
        if (body != null) {
            measureChild(body, widthUB | 0x80000000, (heightUB - header.getMeasuredHeight()) | 0x80000000);
            ww = Math.max(ww, body.getMeasuredWidth() + pad + pad);
            wh += body.getMeasuredHeight();
        }
        setMeasuredDimension(ww, wh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Draggable dialogs are brought to front in handleDragTouch, so here only
            // non-draggable ones in the dialog layer are raised; returning true consumes every
            // touch so it does not reach views below.
            if((flags & FLAG_DRAGGABLE) == 0) {
                if(getParent() instanceof EditorHost.DialogLayer) {
                    bringToFront();
                }
            }
        }
        return true;
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The close listener is cleared after it runs, so a second dismiss does not notify it again.
     */
    void dismiss() {
        onBeforeDismiss();
        if (closeListener != null) {
            closeListener.onClose(this);
            closeListener = null;
        }

        // Without FLAG_HIDE_ON_CLOSE the dialog's old area in the parent is invalidated before it
        // becomes GONE, so the spot it left is redrawn; with the flag, only recycle is called,
        // which does nothing here.
        if ((flags & BaseDialog.FLAG_HIDE_ON_CLOSE) == 0) {
            invalidate();
            if (body != null) {
                body.invalidate();
            }

            View parent = (View) getParent();
            if (parent != null) {
                parent.invalidate(getLeft(), getTop(), getRight(), getBottom());
            }

            setVisibility(View.GONE);
        } else {
            recycle();
        }
    }

    // detach body. Caller responsibility to recycle body view
    public View detachBody() {
        return removeBody();
    }

    /**
     * Returns the body that was removed, or null when there was none; the header and shadow stay
     * in place.
     */
    protected View removeBody() {
        View ret = body;
        if (body != null) {
            removeView(body);
            body = null;
        }
        return ret;
    }

    /** Hands over the body: it is no longer a child of this dialog. **/
    protected void removeChildren() {
        removeBody();
    }

    /** Takes this dialog off its parent. **/
    protected void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * A dialog hidden by dismiss is GONE and so reports false here even while still attached.
     */
    public boolean isShowing() {
        return getParent() != null && getVisibility() == View.VISIBLE;
    }

    /** Hook: lets go of what the dialog holds once it is closed for good. **/
    public void release() {
    }

    public void setBody(View body) {
        // Setting the same body again does nothing, and passing null only removes the current
        // body; the header icon is replaced only when the new body is a ChildViewProvider.
        if (body != this.body) {
            if (this.body != null) {
                removeView(this.body);
            }
            this.body = body;
            if (body != null) {
                addView(body);
            }
            if (body instanceof ChildViewProvider) {
                header.setIcon(((ChildViewProvider)body).createIcon(header.getIconDim()));
            }
            invalidate();
            requestLayout();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void setPosition(Position2D position) {
        this.position = position;
    }

    public void setPosition(float x, float y) {
        setPosition(new Position2D(x, y));
    }

    public void setTitle(int titleId) {
        header.setTitle(titleId);
        invalidate();
        invalidateTree();
    }

    public void setTitle(String title) {
        header.setTitle(title);
        invalidate();
        invalidateTree();
    }

    public void setTitleGrayed(boolean grayed) {
        header.setTitleGrayed(grayed);
    }

    public boolean hidesOnClose() {
        return (flags & FLAG_HIDE_ON_CLOSE) != 0;
    }

    protected void onBeforeDismiss()
    {}
}
