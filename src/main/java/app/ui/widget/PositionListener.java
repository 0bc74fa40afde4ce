package app.ui.widget;

/**
 * Parent of dragged panels; a FloatingPanel drags only when its parent implements this and moves
 * it from the reported bounds.
 */
public interface PositionListener
{
    /**
     * Notifies the listener that the FloatingPanel is currently being moved. Occurs at every movement event.
     * 
     * The x,y and x2,y2 coordinates can be negative!!
     * 
     * ATTENTION: The parameters x,y,x2,y2 passed with this callback are relative to the parent view.
     * 
     * @param fpanel the panel being moved
     * @param x the new left edge
     * @param y the new top edge
     * @param x2 the new right edge
     * @param y2 the new bottom edge
     */
    public void onPositionChanged(FloatingPanel fpanel, int x, int y, int x2, int y2);
}
