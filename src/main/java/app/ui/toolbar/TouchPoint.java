/*
 * Holds a position and a velocity; the MotionEvent constructor copies coordinates only from a down
 * event, and otherwise every field stays zero.
 */
package app.ui.toolbar;

import android.view.MotionEvent;

// A touch point.

public class TouchPoint
{
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    
    public TouchPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
    
    
    public TouchPoint(MotionEvent e)
    {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            x = e.getX();
            y = e.getY();
        }
    }
    
    
}
