/*
 * One row of Menu: an optional icon, the title and an optional checkbox laid out left to right.
 * Its background switches between the style's normal and selected colours while the row is
 * pressed. All sizes and colours come from the MenuStyle it was built with. Touches go through a
 * GestureDetector: down highlights the row, and a single tap clears the highlight, toggles any
 * checkbox and calls `selectItem`, which runs the item's listener and then the style's
 * `onItemClicked`.
 */
package app.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.ui.widget.BitmapView;
import app.ui.widget.CheckboxView;
import app.ui.widget.UiUtil;

public class MenuItemView extends BaseLayout implements CheckboxView.CheckboxListener {

    private final MenuStyle style;
    private final MenuItem item;
    private final BitmapView iconView;
    private final TextView titleView;
    private final CheckboxView checkBox;
    private final GestureDetector gestureDetector;

    public MenuItemView(Context context, AppActivity config, MenuStyle style, MenuItem item) {
        super(context, config);
        setWillNotDraw(false);
        this.style = style;
        this.item = item;
        getDensity();
        if (item.hasIcon()) {
            Bitmap icon = item.getIcon();
            if (icon == null) {
                // A resource icon is turned into a bitmap so that BitmapView can draw it.
                Drawable d = getResources().getDrawable(item.getIconRes());
                icon = UiUtil.toBitmap(d);
            }
            iconView = new BitmapView(context, config, icon);
            addView(iconView);
        }
        else {
            iconView = null;
        }

        titleView = new TextView(context);
        // A non-zero title resource takes precedence over the title string.
        if (item.getTitleRes() != 0) {
            titleView.setText(item.getTitleRes());
        }
        else {
            titleView.setText(item.getTitle());
        }
        // TextView treats this single-argument size as sp.
        titleView.setTextSize(style.getMenuItemTextSize());
        titleView.setTextColor(style.getMenuItemTextColorNormal());

        titleView.setTypeface(Typeface.SANS_SERIF);
        addView(titleView);

        if (item.isCheckable()) {
            checkBox = new CheckboxView(context, config);
            checkBox.setChecked(item.isChecked());
            checkBox.setCheckboxListener(this);
            addView(checkBox);
        }
        else {
            checkBox = null;
        }
        gestureDetector = createGestureDetector(context);
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                super.onDown(e);
                setPressed(true);
                invalidate();
                titleView.setTextColor(style.getMenuItemTextColorSelected());
                titleView.invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setPressed(false);
                invalidate();
                final CheckboxView checkbox = checkBox;
                if (checkbox != null) {
                    checkbox.toggle();
                }
                titleView.setTextColor(style.getMenuItemTextColorNormal());
                titleView.invalidate();
                selectItem();
                return true;
            }
        });
    }

    /**
     * The item's own listener runs before the style's `onItemClicked`, which in Menu dismisses the
     * menu.
     */
    private void selectItem() {
        invalidate();
        invalidateTree();
        item.performClick();
        style.onItemClicked(item);
    }

    @Override
    public void onCheckboxToggled(CheckboxView checkbox) {
        selectItem();
    }

    public int getIconHeight() {
        final BitmapView v = iconView;
        return (v == null) ? 0 : v.getBitmapHeight();
    }

    public int getIconWidth() {
        final BitmapView v = iconView;
        return (v == null) ? 0 : v.getBitmapWidth();
    }

    public int getItemId() {
        return item.getItemId();
    }

    public MenuItem getMenuItem() {
        return item;
    }

    @Override
    protected String getLogTag() {
        return "IV";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final MenuStyle style = this.style;
        canvas.drawColor(isPressed()
                         ? style.getMenuItemBgColorSelected()
                         : style.getMenuItemBgColorNormal());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // `bottom` is the row height in local coordinates; each child is centred vertically with
        // `(bottom - size) >> 1`.
        int bottom = b - t, yy;
        final MenuStyle style = this.style;
        int iconMaxWidth = style.getMenuItemIconMaxWidth();
        final int paddingInner = style.getMenuItemPaddingInner();
        int paddingLeft = style.getMenuItemPaddingLeft();

        final BitmapView icon = iconView;
        if (icon != null) {
            final int ww = icon.getBitmapHeight();
            yy = (bottom - ww) >> 1;
            icon.layout(paddingLeft, yy, paddingLeft + icon.getBitmapWidth(), yy + ww);
        }
        // When any row has an icon, every title starts after the widest icon, so titles line up
        // even in rows without one. For example, padding 24 plus icon width 48 plus inner padding
        // 24 puts the title at 96.
        paddingLeft += (iconMaxWidth > 0) ? (iconMaxWidth + paddingInner)
                : (icon != null) ? (icon.getBitmapWidth() + paddingInner) : 0;

        final TextView text = titleView;
        int w = text.getMeasuredWidth(), h = text.getMeasuredHeight();
        yy = (bottom - h) >> 1;
        text.layout(paddingLeft, yy, paddingLeft + w, yy + h);

        final CheckboxView checkbox = checkBox;
        if (checkbox != null) {
            // The checkbox sits right after the title, not against the right edge.
            int left = paddingLeft + w + paddingInner;
            w = style.getMenuItemCheckboxDim();
            h = w;
            yy = (bottom - h) >> 1;
            checkbox.layout(left, yy, left + w, yy + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec),
                maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final MenuStyle style = this.style;
        final int height = style.getMenuItemHeight();
        final int paddingLeft = style.getMenuItemPaddingLeft(),
                paddingRight = style.getMenuItemPaddingRight(),
                paddingInner = style.getMenuItemPaddingInner(),
                checkboxWidth = style.getMenuItemCheckboxDim(),
                iconMaxWidth = style.getMenuItemIconMaxWidth();

        final BitmapView icon = iconView;
        if (icon != null) {
            measureChild(icon, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }

        final TextView text = titleView;
        measureChild(text, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        final CheckboxView checkbox = checkBox;
        if (checkbox != null) {
            final int measureSpec = MeasureSpec.makeMeasureSpec(checkboxWidth, MeasureSpec.EXACTLY);
            measureChild(checkbox, measureSpec, measureSpec);
        }

        // The width sum mirrors the offsets used in `onLayout`. For example, 24 + 24 + title 200 +
        // icon 48 + 24 + 24 + checkbox 28 gives 372.
        int w = paddingLeft + paddingRight + text.getMeasuredWidth();
        if (iconMaxWidth > 0) {
            w += iconMaxWidth + paddingInner;
        }
        else {
            w += (icon != null) ? (icon.getBitmapWidth() + paddingInner) : 0;
        }
        w += (checkbox != null) ? (paddingInner + checkboxWidth) : 0;
        // The height is always the style's item height, whatever the spec allows.
        setMeasuredDimension(w, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up, cancel or a second pointer clears the highlight before the detector sees the event,
        // so a multi-finger touch does not stay highlighted.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                setPressed(false);
                invalidate();
                titleView.setTextColor(style.getMenuItemTextColorNormal());
                titleView.invalidate();
            }
        }
        // Any exception from the detector is swallowed and the event is reported as consumed.
        try {
            return gestureDetector.onTouchEvent(event);
        }
        catch (Exception e) {
            return true;
        }
    }
}
