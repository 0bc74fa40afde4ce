/*
 * Plain data for one menu entry: its id, title and icon (each either a resource id or a direct
 * value), checkable state, and a click listener that `performClick` forwards to.
 */
package app.menu;

import android.graphics.Bitmap;

@SuppressWarnings("unused")
public class MenuItem {

    private boolean checkable, checked;
    private final int itemId;
    private int iconRes, titleRes;
    private Bitmap icon;
    private String title;
    private ItemClickListener listener;

    public MenuItem(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Called by MenuItemView when the row is selected; does nothing without a listener.
     */
    protected void performClick() {
        final ItemClickListener listener = this.listener;
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Read only when a MenuItemView is built; later checkbox toggles are not written back here.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getItemId() {
        return itemId;
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A bitmap icon is preferred by MenuItemView; the resource id is used only when the bitmap is
     * null.
     */
    public boolean hasIcon() {
        return iconRes != 0 || icon != null;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }


    public interface ItemClickListener {
        void onItemClick(MenuItem item);
    }
}
