/*
 * Callback that receives a touch event together with the Positionable it concerns.
 */
package app.ui.toolbar;

import android.view.MotionEvent;

public interface PositionTouchListener {
    void onTouch(Positionable p, MotionEvent e);

}
