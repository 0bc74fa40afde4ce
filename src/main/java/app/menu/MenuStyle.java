/*
 * Sizes, colours and the click callback a MenuItemView reads from its container. Menu implements
 * it, and the values are read during measure, layout, draw and touch handling.
 */
package app.menu;

public interface MenuStyle {
    void onItemClicked(MenuItem item);

    int getMenuItemBgColorNormal();

    int getMenuItemBgColorSelected();

    int getMenuItemCheckboxDim();

    int getMenuItemHeight();

    int getMenuItemIconMaxWidth();

    int getMenuItemPaddingInner();

    int getMenuItemPaddingLeft();

    int getMenuItemPaddingRight();

    int getMenuItemTextColorNormal();

    int getMenuItemTextColorSelected();

    int getMenuItemTextSize();
}
