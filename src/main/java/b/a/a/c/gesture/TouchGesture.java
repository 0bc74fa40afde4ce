/*
 * Classifies one touch sequence of Android MotionEvents as a tap, a delayed press, a drag, a
 * two-finger rotation or a double-tap scale, and reports it to a GestureListener through onBegin,
 * onUpdate and onEnd. The caller builds an instance from the down event with a mask of allowed
 * gestures, then passes each later event to onTouchEvent until isFinished is true. The gesture
 * type is kept in the public state and progress in the private phase; once phase reaches
 * PHASE_DONE, cancel does nothing more. The point buffer and the last-event time are static, so
 * every instance shares them, and each constructor clears the buffer.
 */
package b.a.a.c.gesture;

import android.os.Handler;
import android.view.MotionEvent;

import app.util.FilterMatrix;

public class TouchGesture {
    /**
     * Used as a state value that marks a gesture begun too soon after the previous event;
     * onTouchEvent cancels such a gesture on its first event.
     */
    public static final int KEYCODE_SEARCH_LIKE = 0x56;

    public final long downTime;
    /**
     * Private progress marker, separate from the public state the listener reads; PHASE_UP is the
     * running rotation and PHASE_POINTER is the wait for a second tap.
     */
    private int phase;
    private final int pointerId;

    public final ViewConfig config;

    public GestureListener listener;

    /**
     * Gesture type the listener reads in its callbacks; STATE_ENDED is set only by cancel.
     */
    public int state;
    public static final int STATE_ENDED = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_PRESSED = 2;
    public static final int STATE_DRAG = 3;
    public static final int STATE_ROTATE = 4;
    public static final int STATE_SCALE = 5;

    private static final int PHASE_IDLE = 0;
    private static final int PHASE_DOWN = 1;
    private static final int PHASE_MOVE = 2;
    private static final int PHASE_UP = 3;
    private static final int PHASE_POINTER = 4;

    /**
     * Set only in the constructor, together with the too-soon state.
     */
    private static final int PHASE_CANCEL = 0x7;
    private static final int PHASE_DONE = 0x9;

    /**
     * Gestures still possible for this touch, from the constructor's flags; bits are cleared as
     * time or movement rules them out, and several paths cancel once it reaches zero.
     */
    public int pressFlags;
    public static final int FLAG_TAP = 1;
    public static final int FLAG_DRAG = 2;
    public static final int FLAG_ROTATE = 4;
    public static final int FLAG_LONG_PRESS = 8;

    private static final int FLAG_TAP_OR_HOLD = FLAG_TAP | FLAG_LONG_PRESS;
    /**
     * Shared buffer of x,y pairs recorded while the touch is idle and replayed to the listener
     * when a drag starts.
     */
    private static final FilterMatrix path = new FilterMatrix();

    /**
     * Event time of the latest event seen by any instance, so a new gesture can tell how long ago
     * the previous one last moved.
     */
    private static volatile long lastEventTime;
    public long eventTime;

    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float rawX;
    public float rawY;

    public float focusX;
    public float focusY;
    public float centroidX;
    public float centroidY;

    /**
     * Average span captured when the rotation begins, while averageRadius follows each later
     * sample.
     */
    public float spanRadius;
    public float averageRadius;

    /**
     * Degrees in [0, 360); set to NaN when a second pointer goes down so the first two-finger
     * sample seeds both angle and startAngle.
     */
    public float angle;
    public float startAngle;

    /**
     * Angle of the line from point 2 to point 1, in [0, 360); for (0,0) and (10,0), atan2(-10, 0)
     * is -90 degrees and (270 - 90 + 360) % 360 gives 180.
     */
    static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) ((270 + Math.toDegrees(Math.atan2(x1 - x2, y1 - y2)) + 360) % 360);
    }

    /**
     * Compares squared distances so no square root is needed; a move exactly at the slop does not
     * count.
     */
    private static boolean exceedsSlop(float dx, float dy, float tapDistanceSquare) {
        return dx * dx + dy * dy > tapDistanceSquare;
    }

    /**
     * Returns true only for exactly two pointers with skipId negative and a usable sample, after
     * updating angle, centroidX/Y and averageRadius; every other case returns false.
     */
    private boolean updateMultiTouch(MotionEvent event, int skipId) {
        boolean update = false;
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2 && skipId < 0) {
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            // x == x is false only for NaN, so samples with a missing coordinate are ignored.
            if (x0 == x0 && y0 == y0 && x1 == x1 && y1 == y1) {
                float newAngle = angleBetween(x0, y0, x1, y1);
                if (Float.isNaN(startAngle)) {
                    angle = newAngle;
                    startAngle = newAngle;
                } else {
                    // a change of 60 degrees or more is turned by 180 degrees
                    float deltaAngle = Math.abs(newAngle - angle);
                    // Folds the gap into [0, 180]; with angle 10 and newAngle 200 the gap 190
                    // becomes 170, so angle is set to 20, treating the line through both fingers
                    // as having no direction.
                    deltaAngle = Math.min(deltaAngle, 360F - deltaAngle);
                    angle = (deltaAngle < 60F) ? newAngle : ((newAngle + 180F) % 360F);
                }

                float sumX = 0F;
                float sumY = 0F;
                float newAverageRadius = 0F;
                int skipCount = 0;
                int j = pointerCount;

                // sum up the valid pointers and count the skipped ones
                while (--j >= 0) {
                    if (j != skipId) {
                        float x = event.getX(j);
                        float y = event.getY(j);
                        if (x == x && y == y) {
                            sumX += x;
                            sumY += y;
                            continue;
                        }
                    }
                    skipCount++;
                }

                int count = pointerCount - skipCount;
                // A centroid needs at least two valid pointers.
                if (count <= 1) {
                    return false;
                }

                float fCount = count;
                float newCentroidX = sumX / fCount;
                float newCentroidY = sumY / fCount;
                // a sample whose centroid jumps further than the swipe distance is rejected, but
                // its centroid is kept for comparing the next sample
                if (centroidX == centroidX && centroidY == centroidY
                        && (Math.abs(newCentroidX - centroidX) > config.swipeDistance || Math.abs(newCentroidY - centroidY) > config.swipeDistance)) {
                    centroidX = newCentroidX;
                    centroidY = newCentroidY;
                    return false;
                }

                centroidX = newCentroidX;
                centroidY = newCentroidY;
                // Each pointer's distance from the centroid is raised to at least half the minimum
                // touch target, so fingers close together still give a usable span.
                float maxRadius = config.minTouchTarget / 2F;

                while (--pointerCount >= 0) {
                    if (pointerCount == skipId) {
                        continue;
                    }

                    float x = event.getX(pointerCount);
                    float y = event.getY(pointerCount);
                    if (x == x && y == y) {
                        float querySquare = x - newCentroidX;
                        querySquare = querySquare * querySquare;

                        float otherSquare = y - newCentroidY;
                        // querySquare already holds dx squared, so this adds dx squared and dy
                        // squared, the squared distance.
                        newAverageRadius += Math.max(maxRadius, (float) Math.sqrt(querySquare + otherSquare * otherSquare));
                    }
                }

                // With pointers at (0,0) and (100,0), the centroid is (50,0) and each distance is
                // 50; at a touch target of 48 the floor is 24, so the result is (50 + 50) * 2 / 2
                // = 100, the mean distance doubled.
                averageRadius = newAverageRadius * 2 / fCount;
                return true;
            }
        }

        return update;
    }

    /**
     * flags is the mask of allowed gestures (FLAG_*); event should be the down event, since only
     * pointer 0 and its down time are read.
     */
    public TouchGesture(MotionEvent event, int flags, ViewConfig config, GestureListener gestureListener) {
        this.config = config;
        pointerId = event.getPointerId(0);
        path.clear();

        downTime = event.getDownTime();
        listener = gestureListener;

        // With holdTime 40, a down at 1030 after a last event at 1000 is 30 ms later and marks the
        // gesture to be dropped.
        if (downTime - lastEventTime < config.holdTime) {
            // a gesture starting too soon after the last event is ignored
            state = KEYCODE_SEARCH_LIKE;
            phase = PHASE_CANCEL;
        } else {
            startX = currentX = event.getX();
            startY = currentY = event.getY();
            rawX = event.getRawX();
            rawY = event.getRawY();
            pressFlags = flags;

            phase = PHASE_IDLE;
            state = STATE_PENDING;
        }
    }

    /**
     * Unlike cancel, this leaves state unchanged, so onEnd sees the gesture type, and it does not
     * check phase first.
     */
    private void finishGesture() {
        phase = PHASE_DONE;
        if (listener != null) {
            listener.onEnd(this);
        }
    }

    private void notifyBegin() {
        if (listener != null) {
            listener.onBegin(this);
        }
    }

    private void notifyUpdate() {
        if (listener != null) {
            listener.onUpdate(this);
        }
    }

    /**
     * Plain difference of two values in [0, 360), not wrapped, so the result lies between -360 and
     * 360; 0 if either angle is NaN.
     */
    public float getRotation() {
        float rotation = 0F;
        if (!Float.isNaN(startAngle) && !Float.isNaN(angle)) {
            rotation = angle - startAngle;
        }

        return rotation;
    }

    public void onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        int action = event.getActionMasked();
        // A too-soon gesture is dropped here with onEnd, because its state value is never changed
        // elsewhere.
        if (action == MotionEvent.ACTION_CANCEL || state == KEYCODE_SEARCH_LIKE) {
            pressFlags = 0;
            cancel(true);
            return;
        }

        // Updated here, after the cancel check, so the static value follows every live event of
        // any instance.
        lastEventTime = eventTime = event.getEventTime();
        boolean timeExceeded = eventTime - downTime > config.tapTimeout;
        int currentSlop = config.touchSlopSquare;
        // Measured from the position before this event; the move handling below can still set it
        // from new samples.
        boolean slopExceeded = exceedsSlop(currentX - startX, currentY - startY, currentSlop);

        // Once the tap timeout passes, a tap is no longer possible; with no other gesture allowed
        // the touch is cancelled.
        if ((pressFlags & FLAG_TAP) != 0 && timeExceeded) {
            pressFlags &= ~FLAG_TAP;
            if (pressFlags == 0) {
                cancel(true);
                return;
            }
        }

        int pointerIndex;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // a new touch down is checked for a double tap below
                break;

            case MotionEvent.ACTION_MOVE:
                switch (phase) {
                    case PHASE_IDLE:
                        int historySize = event.getHistorySize();
                        boolean moved = false;

                        // Historical samples come oldest first; only changed points are recorded,
                        // so each stored pair differs from the one before it.
                        for (int i = 0; i < historySize; ++i) {
                            float newX = event.getHistoricalX(i);
                            float newY = event.getHistoricalY(i);

                            if ((newX != currentX) | (newY != currentY)) {
                                currentX = newX;
                                currentY = newY;

                                slopExceeded |= exceedsSlop(newX - startX, newY - startY, currentSlop);
                                path.addPair(newX, newY);
                                moved = true;
                            }
                        }

                        float newCurrentX = event.getX();
                        float newCurrentY = event.getY();

                        if ((newCurrentX != currentX) | (newCurrentY != currentY)) {
                            currentX = newCurrentX;
                            currentY = newCurrentY;

                            slopExceeded |= exceedsSlop(newCurrentX - startX, newCurrentY - startY, currentSlop);
                            path.addPair(newCurrentX, newCurrentY);
                            moved = true;
                        }

                        // A move with no new position breaks out; the down-time check after the
                        // switch then returns, because the event belongs to this gesture.
                        if (!moved) {
                            break;
                        }

                        // Moving past the slop or waiting past the tap timeout rules out both tap
                        // and long press at once.
                        if ((pressFlags & FLAG_TAP_OR_HOLD) != 0) {
                            if (slopExceeded || timeExceeded) {
                                pressFlags &= ~FLAG_TAP_OR_HOLD;
                                if (pressFlags == 0) {
                                    cancel(true);
                                }
                            }

                            // While a tap is still possible the touch keeps waiting for ACTION_UP
                            // and no drag starts.
                            if ((pressFlags == 0) | ((pressFlags & FLAG_TAP) != 0)) {
                                return;
                            }
                        }

                        if ((pressFlags & FLAG_DRAG) == 0) {
                            break;
                        }

                        // With rotation allowed, a drag starts only after slop or timeout, leaving
                        // room for a second pointer to turn it into a rotation.
                        if ((pressFlags & FLAG_ROTATE) != 0) {
                            // the drag waits while a rotation may still start
                            if (!slopExceeded && !timeExceeded) {
                                break;
                            }
                            pressFlags &= ~FLAG_ROTATE;
                        }

                        phase = PHASE_MOVE;
                        state = STATE_DRAG;
                        // Reset to the start point so onBegin reports where the touch went down,
                        // and the replay then walks the recorded points in order.
                        currentX = startX;
                        currentY = startY;

                        notifyBegin();

                        // replay the recorded path
                        int l = 0;
                        // size() is read as a count of floats: the loop steps two at a time and
                        // reads x and y from each pair.
                        int count = path.size();

                        while (l < count) {
                            currentX = path.get(l);
                            currentY = path.get(l + 1);

                            notifyUpdate();
                            l += 2;
                        }
                        return;

                    case PHASE_MOVE:
                        // Once dragging, each changed sample goes straight to the listener and
                        // nothing more is recorded.
                        historySize = event.getHistorySize();
                        for (int i = 0; i < historySize; ++i) {
                            float newX = event.getHistoricalX(i);
                            float newY = event.getHistoricalY(i);

                            if ((newX != currentX) | (newY != currentY)) {
                                currentX = newX;
                                currentY = newY;
                                notifyUpdate();
                            }
                        }

                        newCurrentX = event.getX();
                        newCurrentY = event.getY();

                        if ((newCurrentX != currentX) | (newCurrentY != currentY)) {
                            currentX = newCurrentX;
                            currentY = newCurrentY;
                            notifyUpdate();
                        }
                        break;

                    case PHASE_UP:
                        // A rotation runs only while exactly two pointers are down; any other
                        // count on a move ends it.
                        int points = event.getPointerCount();
                        if (points == 2) {
                            if (updateMultiTouch(event, -1)) {
                                notifyUpdate();
                            }
                        } else {
                            finishGesture();
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = event.getActionIndex();
                event.getPointerId(pointerIndex);

                // A second pointer ends the gesture unless rotation is allowed and no drag or
                // press phase has started.
                if ((pressFlags & FLAG_ROTATE) == 0 || phase != PHASE_IDLE) {
                    finishGesture();
                    return;
                }

                // NaN centroid skips the jump check in updateMultiTouch, and NaN angles make it
                // seed startAngle, so the first two-finger sample always starts cleanly.
                startAngle = angle = centroidX = centroidY = Float.NaN;
                if (updateMultiTouch(event, -1)) {
                    phase = PHASE_UP;
                    state = STATE_ROTATE;
                    // focusX/Y and spanRadius hold the starting centroid and span; centroidX/Y and
                    // averageRadius keep changing with later samples.
                    focusX = centroidX;
                    focusY = centroidY;
                    spanRadius = averageRadius;
                    notifyBegin();
                }
                return;

            case MotionEvent.ACTION_POINTER_UP:
                finishGesture();
                return;

            case MotionEvent.ACTION_UP:
                // A press counts only if it stayed within slop, ended within the tap timeout and
                // no drag or rotation began.
                if ((pressFlags & FLAG_TAP_OR_HOLD) != 0 && !timeExceeded && !slopExceeded && state == STATE_PENDING) {
                    if ((pressFlags & FLAG_LONG_PRESS) != 0) {
                        // wait for a possible second tap
                        phase = PHASE_POINTER;
                        // The no-argument Handler posts to the Looper of the thread that received
                        // ACTION_UP.
                        longPressHandler = new Handler();
                        longPressHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressHandler = null;
                                // A second tap or a cancel may have moved state or phase
                                // meanwhile; then the delayed task does nothing.
                                if ((state == STATE_PENDING && phase == PHASE_POINTER)) {
                                    if ((pressFlags & FLAG_TAP) != 0) {
                                        state = STATE_PRESSED;
                                        notifyBegin();
                                        finishGesture();
                                    } else {
                                        cancel(true);
                                    }
                                }
                            }
                        }, config.doubleTapTimeout);
                        return;
                    }

                    state = STATE_PRESSED;
                    notifyBegin();
                }

                // Also reached when no press qualifies, so onEnd fires with state still
                // STATE_PENDING, STATE_DRAG or STATE_ROTATE.
                finishGesture();
                return;

            default:
                return;
        }

        // Only a down with a new down time, meaning a second touch, gets past here.
        if (event.getDownTime() == downTime) {
            return;
        }

        // Non-short-circuit OR: a second down is accepted only while waiting after a tap with long
        // press allowed.
        if ((phase != PHASE_POINTER) | ((pressFlags & FLAG_LONG_PRESS) == 0)) {
            cancel(true);
            return;
        }

        // a second touch down inside the double tap slop ends as STATE_SCALE
        if (exceedsSlop(event.getX() - startX, event.getY() - startY, config.doubleTapSlopSquare)) {
            cancel(true);
        } else {
            state = STATE_SCALE;
            notifyBegin();
            finishGesture();
        }
    }

    /**
     * Only the first call takes effect; later calls, or calls after finishGesture, change nothing
     * and send no callback.
     */
    public void cancel(boolean notifyGesture) {
        if (phase != PHASE_DONE) {
            phase = PHASE_DONE;
            state = STATE_ENDED;

            if (notifyGesture && (listener != null)) {
                listener.onEnd(this);
            }
        }
    }

    /**
     * True only after cancel, while isFinished is also true after a normal end.
     */
    public boolean isCancelled() {
        return state == STATE_ENDED;
    }

    public boolean isFinished() {
        return phase == PHASE_DONE;
    }

    private Handler longPressHandler;
}
