package app.ui.toolbar;

/** Receives the actions a {@link DragGesture} recognises. **/
public interface DragListener {
    /**
     * Each callback gets the recognising gesture, so one listener can serve several gestures.
     */
    void onBegin(DragGesture gesture);

    void onMove(DragGesture gesture);

    void onEnd(DragGesture gesture);
}
