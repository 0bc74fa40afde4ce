/*
 * Supplies ARGB colors for a button's icon, text and background, in both normal and pressed
 * states.
 */
package app.ui.crop.controls;

public interface ButtonTheme {

    int getNormalContent();

    int getNormalIcon();

    int getPressedIcon();

    int getNormalBackground();

    int getPressedContent();

    int getPressedBackground();

}
