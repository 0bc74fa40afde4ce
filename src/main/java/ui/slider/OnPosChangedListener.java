/*
 * Callback for slider position changes; fromUser separates touch input from setPos calls.
 */
package ui.slider;

public interface OnPosChangedListener {

    void onPosChanged(Object src, float pos, boolean fromUser);
}
