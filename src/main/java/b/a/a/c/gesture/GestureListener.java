/*
 * Callbacks a TouchGesture makes as it begins, changes and ends.
 */
package b.a.a.c.gesture;

public interface GestureListener {
    void onBegin(TouchGesture gesture);
    void onUpdate(TouchGesture gesture);
    void onEnd(TouchGesture gesture);
}
