/*
 * A popup menu view that stacks one MenuItemView per added MenuItem, with divider gaps between
 * rows, over a shadowed backing rectangle. It is also the MenuStyle its rows read sizes and
 * colours from, and every dimension is scaled from dp by display density when it is built.
 * `onMeasure` first finds the widest icon, so all titles line up in one column, then measures each
 * row to size the menu; `onLayout` stacks the rows from the top. An item click, or any touch the
 * menu gets itself, calls the LifecycleHandler's `onDismiss`.
 */
package app.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Menu extends BaseLayout implements MenuStyle {

    public static final int DEFAULT_WIDTH = 300;
    public static final int DEFAULT_ITEM_HEIGHT = 42;
    public static final int DEFAULT_BG_COLOR_NORMAL = 0xFF505050;
    public static final int DEFAULT_BG_COLOR_SELECTED = 0xFFFF9931;
    public static final int DEFAULT_TEXT_COLOR_NORMAL = 0XFFFFFFFF;
    public static final int DEFAULT_TEXT_COLOR_SELECTED = 0XFFFFFFFF;
    public static final int DEFAULT_SHADOW_COLOR = 0xFF707070;
    private static final int DEFAULT_CHECKBOX_DIM = 14;
    private static final int DEFAULT_PADDING_INNER = 12;
    private static final int DEFAULT_PADDING_SIDE = 12;
    private static final int DEFAULT_MARGIN_SIDE = 10;
    private static final int DEFAULT_MARGIN_BOTTOM = 10;
    private static final int DEFAULT_SHADOW_RADIUS = 6;
    private static final int DEFAULT_DIVIDER_HEIGHT = 1;
    private static final int DEFAULT_TEXT_SIZE = 17;
    // Row views in insertion order, matching the children added in `addItem`. `getItem` indexes
    // into this list and throws for positions out of range.
    private final List<MenuItemView> items = new ArrayList<>();
    private final int minWidth;
    private final int sideMargin;
    private final int bottomMargin;
    private final int shadowRadius;
    private final int dividerHeight;
    private final int itemHeight;
    private final int checkboxDim;
    private final int paddingInner;
    private final int paddingSide;
    private final int textSize;
    private final Paint shadowPaint;
    private int bgColorNormal = DEFAULT_BG_COLOR_NORMAL;
    private int bgColorSelected = DEFAULT_BG_COLOR_SELECTED;
    private int textColorNormal = DEFAULT_TEXT_COLOR_NORMAL;
    private int textColorSelected = DEFAULT_TEXT_COLOR_SELECTED;
    // Computed at the start of each `onMeasure`, before the rows are measured, because each row
    // reads it in its own measure and layout.
    private int iconMaxWidth;
    private LifecycleHandler lifecycleHandler;

    public Menu(Context context, AppActivity config) {
        super(context, config);
        // Lets ViewGroup run `onDraw`, which paints the backing rectangle.
        setWillNotDraw(false);
        // Converts dp to pixels. For example, at density 2 the width 300 becomes 600 and the item
        // height 42 becomes 84.
        float D = getDensity();
        minWidth = Math.round(DEFAULT_WIDTH * D);
        sideMargin = Math.round(DEFAULT_MARGIN_SIDE * D);
        bottomMargin = Math.round(DEFAULT_MARGIN_BOTTOM * D);
        shadowRadius = Math.round(DEFAULT_SHADOW_RADIUS * D);
        dividerHeight = Math.round(DEFAULT_DIVIDER_HEIGHT * D);
        itemHeight = Math.round(DEFAULT_ITEM_HEIGHT * D);
        checkboxDim = Math.round(DEFAULT_CHECKBOX_DIM * D);
        paddingInner = Math.round(DEFAULT_PADDING_INNER * D);
        paddingSide = Math.round(DEFAULT_PADDING_SIDE * D);
        textSize = config.scaleTextSize(this, DEFAULT_TEXT_SIZE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(DEFAULT_SHADOW_COLOR);
        shadowPaint.setStyle(Paint.Style.FILL);
        // The blurred half-alpha black layer around the filled rectangle forms the menu's drop
        // shadow.
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, 0x80000000);
    }

    // Called by MenuItemView after the item's own listener has run, so a click both acts and
    // closes the menu.
    @Override
    public void onItemClicked(MenuItem item) {
        LifecycleHandler h = lifecycleHandler;
        if (h != null) {
            h.onDismiss();
        }
    }

    // The row is given this menu as its style. `requestLayout` makes the next measure include it.
    public void addItem(MenuItem item) {
        MenuItemView view = new MenuItemView(getContext(), getAppActivity(), this, item);
        addView(view);
        items.add(view);
        requestLayout();
        invalidate();
    }

    public MenuItem getItem(int position) {
        return items.get(position).getMenuItem();
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    protected String getLogTag() {
        return "MP";
    }

    public LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    public int getMenuItemBgColorNormal() {
        return bgColorNormal;
    }

    public int getMenuItemBgColorSelected() {
        return bgColorSelected;
    }

    @Override
    public int getMenuItemCheckboxDim() {
        return checkboxDim;
    }

    @Override
    public int getMenuItemHeight() {
        return itemHeight;
    }

    @Override
    public int getMenuItemIconMaxWidth() {
        return iconMaxWidth;
    }

    @Override
    public int getMenuItemPaddingInner() {
        return paddingInner;
    }

    @Override
    public int getMenuItemPaddingLeft() {
        return paddingSide;
    }

    @Override
    public int getMenuItemPaddingRight() {
        return paddingSide;
    }

    public int getMenuItemTextColorNormal() {
        return textColorNormal;
    }

    public int getMenuItemTextColorSelected() {
        return textColorSelected;
    }

    @Override
    public int getMenuItemTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is inset by `sideMargin` on each side and `bottomMargin` at the bottom,
        // and starts `shadowRadius` down, so the shadow shows around the rows.
        int w = getWidth(), h = getHeight(), l = sideMargin, t = shadowRadius;
        int r = w - sideMargin;
        int b = h - bottomMargin;
        canvas.drawRect(l, t, r, b, shadowPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        List<MenuItemView> itemViews = items;
        final int itemHeight = this.itemHeight;
        // Rows span from `sideMargin` to width minus `sideMargin` in local coordinates. For
        // example, a 600 px wide menu with a 20 px margin places rows at 20..580.
        r = r - l - sideMargin;
        l = sideMargin;
        t = 0;
        final int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            MenuItemView item = itemViews.get(i);
            item.layout(l, t, r, t + itemHeight);
            // Each row starts `dividerHeight` below the previous one; the gap shows the backing
            // rectangle's colour as a divider.
            t += dividerHeight + itemHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width limit is used; the height spec is ignored.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final List<MenuItemView> items = this.items;
        final int itemHeight = this.itemHeight;
        final int size = items.size();
        int maxIconWidth = 0;
        for (int i = 0; i < size; i++) {
            maxIconWidth = Math.max(maxIconWidth, items.get(i).getIconWidth());
        }
        iconMaxWidth = maxIconWidth;
        // The variable is reused here to track the widest measured row.
        maxIconWidth = 0;
        int w;
        for (int i = 0; i < size; i++) {
            MenuItemView item = items.get(i);
            int makeMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            int makeMeasureSpec1 = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            measureChild(item, makeMeasureSpec, makeMeasureSpec1);
            maxIconWidth = Math.max(maxIconWidth, item.getMeasuredWidth());
        }
        // For example, with a widest row of 372 and a 20 px margin, the width is 412.
        maxIconWidth = maxIconWidth + (2 * sideMargin);
        w = itemHeight * size;
        // For example, 3 rows of 84 with 2 px dividers and a 20 px bottom margin give 252 + 4 + 20
        // = 276. With no rows the height is `bottomMargin - dividerHeight`.
        int h = w + (size - 1) * dividerHeight + bottomMargin;
        setMeasuredDimension(maxIconWidth, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LifecycleHandler h = lifecycleHandler;
        if (h != null) {
            h.onDismiss();
        }
        return true;
    }

    public void setLifecycleHandler(LifecycleHandler lifecycleHandler) {
        this.lifecycleHandler = lifecycleHandler;
    }

    public void setMenuItemBgColorNormal(int bgColorNormal) {
        this.bgColorNormal = bgColorNormal;
    }

    public void setMenuItemBgColorSelected(int bgColorSelected) {
        this.bgColorSelected = bgColorSelected;
    }

    public void setMenuItemTextColorNormal(int textColorNormal) {
        this.textColorNormal = textColorNormal;
    }

    public void setMenuItemTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }
}
