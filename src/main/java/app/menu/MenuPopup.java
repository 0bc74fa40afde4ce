/*
 * A PopupWindow showing a Menu at a given size, created non-focusable.
 */
package app.menu;

import android.widget.PopupWindow;

@SuppressWarnings("unused")
public class MenuPopup extends PopupWindow {

    public MenuPopup(Menu menu, int width, int height) {
        super(menu, width, height, false);
    }
}
