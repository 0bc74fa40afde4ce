package app.ui.toolbar;

import android.graphics.drawable.Drawable;

/**
 * One entry of a list dialog: a title and an icon.
 */
public class ListItem {
    private final String text;
    private final Drawable icon;

    /**
     * Both values are kept as given; nothing here checks them.
     */
    public ListItem(String text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }
}
