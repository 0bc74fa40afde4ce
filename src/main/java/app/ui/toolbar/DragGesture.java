/*
 * Turns one touch sequence into tap, double-tap, drag and two-finger pinch reports for a
 * DragListener. The owner builds an instance from the down event and then passes every later event
 * to handleEvent. handleEvent clears bits of the flags mask as the sequence rules options out, and
 * calls onBegin, onMove and onEnd with the reported kind left in state. While nothing is decided,
 * moved positions are buffered in a static FilterMatrix and replayed once a drag begins;
 * updatePinch computes the pinch focus, span and angle. A static last-event time shared by all
 * instances rejects a down that comes too soon, and a Handler delay chooses between a single and a
 * double tap.
 */
package app.ui.toolbar;

import android.os.Handler;
import android.view.MotionEvent;

import app.util.FilterMatrix;

/** Tracks a single touch sequence and turns raw {@link MotionEvent}s
 * into tap, double-tap, drag and pinch actions for a {@link DragListener}.
 *
 * Timing and distance thresholds come from {@link DragConfig}. **/
public class DragGesture {

    /**
     * Values of phase. handleEvent starts a drag or a pinch only while phase is PHASE_IDLE, and
     * cancel() and isFinished() both test for PHASE_END.
     */
    private static final int 
        PHASE_IDLE = 0,       // touched down, no action decided yet.
        PHASE_PENDING = 1,
        PHASE_DRAG = 2,       // drag threshold crossed -> dragging.
        PHASE_PINCH = 3,      // two pointers -> pinching.
        PHASE_LONG = 4,       // lifted, waiting for a second tap.
        PHASE_HOLD = 7,       // touch sequence is ignored.
        PHASE_END = 9;        // tap/drag/cancel action finished.

    /**
     * Bits of flags chosen by the caller. handleEvent clears bits as the sequence rules out a tap
     * or a pinch, and cancels once no bit is left. Bit 8 (STATE_DONE) also asks for double-tap
     * detection, so 15 turns on all four.
     */
    public static final int
        FLAG_TAP = 0x1, FLAG_DRAG = 0x2, FLAG_PINCH = 0x4;

    /** Reported states, plus the flag value 8. **/
    public static final int
        ACTION_DOWN_KIND = 0,
        ACTION_MOVE_KIND = 1,
        ACTION_UP_KIND = 2,
        ACTION_CANCEL_KIND = 3,
        ACTION_ROTATE_KIND = 4,
        ACTION_SCALE_KIND = 5,
        STATE_DONE = 8, STATE_IGNORED = 86;

    /**
     * Used only as a mask over flags: 9 = FLAG_TAP | 8, so a test against it is non-zero while
     * either a tap or a double tap is still possible.
     */
    private static final int STATE_MAX_HOLD = 9;

    /**
     * Passed as the changed index to updatePinch when no pointer should be left out; updatePinch
     * refuses any index of zero or more.
     */
    public static final int NO_POINTER = -1;

    /**
     * Static, so every instance shares one buffer. The constructor clears it, and ACTION_MOVE
     * appends each new x,y pair while the sequence is undecided; the pairs are read back two
     * entries at a time when a drag begins.
     */
    private static final FilterMatrix
        velocityTracker = new FilterMatrix();
    /**
     * Event time of the latest event handled by any instance, compared with the next sequence's
     * down time in the constructor.
     */
    private static volatile long lastEventTime;

    // the pointer (finger/stylus) being tracked.
    private final int pointerId;

    // timing and distance thresholds.
    public final DragConfig config;

    // the down time of the sequence in milliseconds.
    public final long downTime;

    // touch (screen pixels) positions and times values.
    public float
        currentX, currentY, downX, downY,
        rawX, rawY, span, focusX, focusY;
    /**
     * Pinch values: angles are degrees in [0, 360), and the start values are captured when the
     * pinch begins. startAngle and the focus are set to NaN to mark that the next sample is the
     * first.
     */
    public float
        currentAngle, startAngle,
        startFocusX, startFocusY,
        startSpan;
    public long eventTime;

    /** The action (state) to report. **/
    public int state;

    public int flags;

    private int phase;

    /** The object to invoke. **/
    public DragListener listener;

    /**
     * Holds the Handler while a double-tap wait is pending; the delayed runnable clears it when it
     * runs.
     */
    private Handler delayHandler;

    // compute the angle between two points.
    static float angleDegrees(float x1, float y1, float x2, float y2) {
        // atan2 gets the x difference first, so its zero direction lies along the y axis.
        double radians = Math.atan2(x1 - x2, y1 - y2);
        // Adding 270 and then 360 before the modulo keeps the result in [0, 360). E.g. (10, 0)
        // against (0, 0): atan2(10, 0) = 90, then (90 + 630) % 360 = 0; (0, 10) against (0, 0)
        // gives 270.
        return (float) ((Math.toDegrees(radians) + 270.0 + 360.0) % 360.0);
    }

    /**
     * True when dx*dx + dy*dy is greater than slop, with no square root taken; e.g. dx = 3 and dy
     * = 4 give 25, which passes a slop of 20 but not one of 25.
     */
    private static boolean isBeyondSlop(float dx, float dy, float slop) {
        return dx * dx + dy * dy > slop;
    }

    /**
     * Recomputes angle, focus and span from a two-pointer event and returns true only when it
     * updated all of them; callers report a pinch begin or move only on true. It refuses when the
     * pointer count is not 2, a changed index is given, a coordinate is NaN, fewer than two valid
     * pointers remain, or the focus jumped too far.
     */
    private boolean updatePinch(MotionEvent event, int changed) {
        int count = event.getPointerCount();
        if (count != 2 || changed >= 0)
            return false;

        float tx, ty, dx, dy;
        tx = event.getX(0);
        ty = event.getY(0);
        dx = event.getX(1);
        dy = event.getY(1);

        if (Float.isNaN(tx) ||
            Float.isNaN(ty) || Float.isNaN(dx) ||
            Float.isNaN(dy))
            return false;

        float angle = angleDegrees(tx, ty, dx, dy);
        // After POINTER_DOWN the start angle is NaN, so the first sample seeds both angles equal
        // and getAngleDelta starts at 0.
        if (Float.isNaN(startAngle)) {
            currentAngle = angle;
            startAngle = angle;
        }
        else {
            float step = Math.abs(angle - currentAngle);
            // The step is measured the short way round the circle. Current 350 and new 10 give a
            // step of 340 and min(340, 20) = 20, which is accepted. Current 10 and new 195 give
            // min(185, 175) = 175, so the angle becomes (195 + 180) % 360 = 15.
            if (Math.min(step, 360f - step) < 60f) {
                currentAngle = angle;
            }
            else {
                // a jump of 60 degrees or more is taken as swapped pointers.
                currentAngle = (angle + 180f) % 360f;
            }
        }

        // The pointer count is copied because the loops below count it down.
        int targetCount = count;
        float touchX, touchY;
        tx = ty = 0f;
        int skipped = 0;
        while (--count >= 0) {
            if (count != changed) {
                touchX = event.getX(count);
                touchY = event.getY(count);
                // x == x is false only for NaN, so a pointer with a NaN coordinate falls through
                // to skipped.
                if (touchX == touchX && touchY == touchY) {
                    // compute the average focus of all fingers.
                    tx += touchX;
                    ty += touchY;
                    continue;
                }
            }
            // Counts the excluded changed pointer as well as pointers with NaN coordinates.
            skipped++;
        }
        final int valid = targetCount - skipped;
        if (valid <= 1) {
            return false;
        }

        // compute focus of the valid touch points.
        tx /= valid;
        ty /= valid;
        // Focus is NaN only on the first sample of a pinch, which skips the jump check. A jump
        // over maxFocusJump on either axis rejects the event and keeps the old span; its focus is
        // kept for comparing the next sample.
        if (focusX == focusX && focusY == focusY) {
            final float max = config.maxFocusJump;
            float distance;
            distance = Math.abs(tx - focusX);
            float distanceY = Math.abs(ty - focusY);
            // E.g. maxFocusJump 50, old focus (100, 100) and new focus (180, 110): the x jump of
            // 80 rejects this sample.
            if (distance > max || distanceY > max) {
                focusX = tx;
                focusY = ty;
                return false;
            }
        }
        focusX = tx;
        focusY = ty;

        // compute spacing of all pointers from focus.
        float spacing = 0f;
        count = targetCount;
        // Half the minimum span is the floor for each pointer's distance from the focus, so span
        // never drops below minSpan.
        final float min = config.minSpan / 2f;
        while (--count >= 0) {
            if (count == changed) {
                continue;
            }
            touchX = event.getX(count);
            touchY = event.getY(count);
            if (touchX != touchX || touchY != touchY) {
                continue;
            }
            tx = touchX - focusX;
            ty = touchY - focusY;
            // max() keeps each distance at least half the minimum span.
            spacing += Math.max(min, (float)
                Math.sqrt(tx * tx + ty * ty));
        }
        // Doubles the mean distance from the focus. Two pointers 100 px apart are each 50 px from
        // the focus, so spacing is 100 and span is 100 * 2 / 2 = 100. Pointers 10 px apart with
        // minSpan 40 count 20 each, giving a span of 40.
        span = spacing * 2f / (float) valid;

        return true;
    }

    /**
     * Records the down event and clears the shared move buffer. If the sequence is not ignored, it
     * stores the down position, starts state as ACTION_MOVE_KIND, which the tap paths require, and
     * sets phase to PHASE_IDLE.
     */
    public DragGesture(MotionEvent event, int flags, DragConfig config, DragListener callback) {
        this.config = config;
        this.pointerId = event.getPointerId(0);
        velocityTracker.clear();
        this.downTime = event.getDownTime();
        this.listener = callback;

        // A down too soon after the last event of any instance is ignored. E.g. minDownInterval
        // 100, previous event at 1000 and this down at 1050: 50 < 100, so the first handleEvent
        // call cancels with onEnd.
        if (downTime - lastEventTime < config.minDownInterval) {
            state = STATE_IGNORED;
            phase = PHASE_HOLD; // ignore the rest of this sequence.
        }
        else {
            downX = currentX = event.getX();
            downY = currentY = event.getY();
            rawX = event.getRawX();
            rawY = event.getRawY();
            this.flags = flags;
            phase = PHASE_IDLE;
            state = ACTION_MOVE_KIND;
        }
    }

    /**
     * Sets PHASE_END before calling onEnd, so isFinished() is already true inside the callback;
     * unlike cancel(), it leaves state as it is.
     */
    private void notifyEnd() {
        phase = PHASE_END;
        DragListener listener = this.listener;
        if (listener != null) {
            listener.onEnd(this);
        }
    }

    private void notifyBegin() {
        DragListener listener = this.listener;
        if (listener != null) {
            listener.onBegin(this);
        }
    }

    private void notifyMove() {
        DragListener listener = this.listener;
        if (listener != null) {
            listener.onMove(this);
        }
    }

    /**
     * Returns the plain difference of the two [0, 360) angles since the pinch began, or 0 while
     * either angle is NaN.
     */
    public float getAngleDelta() {
        if (Float.isNaN(startAngle) || Float.isNaN(currentAngle))
            return 0f;
        return currentAngle - startAngle;
    }

    /**
     * Must receive every event after the down. Taps are reported as ACTION_UP_KIND, double taps as
     * ACTION_SCALE_KIND, drags as ACTION_CANCEL_KIND and pinches as ACTION_ROTATE_KIND; listeners
     * read the kind from state.
     */
    public void handleEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        final int action = event.getActionMasked();

        // An ignored sequence ends on its first event; clearing flags stops anything further from
        // starting.
        if (action == MotionEvent.ACTION_CANCEL ||
            state == STATE_IGNORED) {
            // cancelled or ignored sequence.
            flags = 0;
            cancel(true);
            return;
        }

        eventTime = event.getEventTime();
        // The constructor of the next instance reads this value to reject downs that come too
        // soon.
        lastEventTime = eventTime;

        final boolean isLong;
        boolean beyondSlop;
        // isLong and beyondSlop measure the position from before this event; ACTION_MOVE updates
        // beyondSlop for the new samples.
        isLong = (eventTime - downTime) > config.longPressTimeout;
        beyondSlop = isBeyondSlop(currentX -
            downX, currentY - downY, config.touchSlop);

        // A long press rules out a tap: with longPressTimeout 500, an event 600 ms after the down
        // clears FLAG_TAP.
        if ((flags & FLAG_TAP) != 0 && isLong) {
            flags &= ~FLAG_TAP;
            if (flags == 0) {
                // too long for a tap and nothing else is wanted.
                cancel(true);
                return;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_UP:

                // A tap needs a tap or double-tap bit, no long press, no slop crossing, and a
                // state still at ACTION_MOVE_KIND, which a begun drag or pinch would have changed.
                if ((flags & STATE_MAX_HOLD) != 0 && !isLong && !beyondSlop
                        && state == ACTION_MOVE_KIND) {
                    // Without bit 8 the tap is reported at once, with no wait.
                    if ((flags & STATE_DONE) == 0) {
                        state = ACTION_UP_KIND;
                        notifyBegin();
                        notifyEnd();
                        return;
                    }

                    // wait whether a second tap follows.
                    phase = PHASE_LONG;
                    // new Handler() binds to the calling thread's Looper, so the runnable runs on
                    // that thread after doubleTapTimeout ms.
                    delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delayHandler = null;

                            // If a second tap already set ACTION_SCALE_KIND, or the gesture ended,
                            // the runnable does nothing.
                            if (state == ACTION_MOVE_KIND &&
                                phase == PHASE_LONG) {
                                if ((flags & FLAG_TAP) != 0) {
                                    // no second tap came: deliver the tap.
                                    state = ACTION_UP_KIND;
                                    notifyBegin();
                                    notifyEnd();
                                }
                                else cancel(true);
                            }
                        }
                    }, config.doubleTapTimeout);
                    return;
                }
                // Any other up ends the gesture with the state it has at that point.
                notifyEnd();
                return;

            case MotionEvent.ACTION_MOVE:

                // Once a drag has begun, each changed position is reported, historical samples
                // first, so no point batched into this event is lost.
                if (phase != PHASE_IDLE) {
                    if (phase == PHASE_DRAG) {
                        int vhist = event.getHistorySize();
                        float tx, ty;
                        for (int j = 0; j < vhist; j++) {
                            tx = event.getHistoricalX(j);
                            ty = event.getHistoricalY(j);
                            if (tx != currentX || ty != currentY) {
                                currentX = tx;
                                currentY = ty;
                                notifyMove();
                            }
                        }
                        tx = event.getX();
                        ty = event.getY();
                        if (tx != currentX || ty != currentY) {
                            currentX = tx;
                            currentY = ty;
                            notifyMove();
                        }
                    }
                    else if (phase == PHASE_PINCH) {
                        // Anything other than exactly two pointers ends the pinch; a refused
                        // sample is dropped without a report.
                        if (event.getPointerCount() != 2) {
                            notifyEnd();
                        } else if (updatePinch(event, NO_POINTER)) {
                            notifyMove();
                        }
                    }
                    break;
                }

                // Undecided sequence: apply and buffer each changed position, and note whether any
                // of them left the touch slop.
                int history = event.getHistorySize();
                boolean hitStore = false;
                float tx, ty;
                // touched down, check the limits.
                for (int j = 0; j < history; j++) {
                    tx = event.getHistoricalX(j);
                    ty = event.getHistoricalY(j);
                    if (tx != currentX || ty != currentY) {
                        currentX = tx;
                        currentY = ty;
                        if (isBeyondSlop(currentX - downX,
                            currentY - downY, config.touchSlop)) {
                            beyondSlop = true;
                        }
                        hitStore = true;
                        velocityTracker.addPair(currentX, currentY);
                    }
                }
                tx = event.getX();
                ty = event.getY();
                if (tx != currentX || ty != currentY) {
                    // the final move position.
                    currentX = tx;
                    currentY = ty;
                    if (isBeyondSlop(currentX - downX,
                        currentY - downY, config.touchSlop)) {
                        beyondSlop = true;
                    }
                    hitStore = true;
                    velocityTracker.addPair(currentX, currentY);
                }
                // Repeated identical positions are not buffered and do not move the decision on.
                if (!hitStore) {
                    break; // no move.
                }

                // Passing the slop or holding too long clears both tap bits with mask 9; with
                // flags 15 this leaves 6, drag and pinch.
                if ((flags & STATE_MAX_HOLD) != 0) {
                    if (beyondSlop || isLong) {
                        flags &= ~STATE_MAX_HOLD;
                        // moved too far or held too long for a tap.
                        if (flags == 0) {
                            cancel(true);
                            return;
                        }
                    }

                    // While a tap is still possible, a move only updates the position, so a small
                    // wobble can still end as a tap.
                    if (flags == 0 || (flags & FLAG_TAP) != 0) {
                        // still waiting for a tap.
                        return;
                    }
                }

                if ((flags & FLAG_DRAG) != 0) {

                    // Inside the slop and before the long press time, the drag is held back so a
                    // second finger can still start a pinch; once either limit is passed, pinching
                    // is no longer allowed.
                    if ((flags & FLAG_PINCH) != 0) {
                        if (!beyondSlop && !isLong) {
                            // a second pointer may still start a pinch.
                            break;
                        }
                        flags &= ~FLAG_PINCH;
                    }

                    // drag starts: replay the recorded positions.
                    phase = PHASE_DRAG;
                    state = ACTION_CANCEL_KIND;

                    // The drag begins at the down point, and then each buffered pair is replayed
                    // through onMove in order; a buffer of [x1, y1, x2, y2] gives two onMove
                    // calls.
                    currentX = downX;
                    currentY = downY;

                    notifyBegin();

                    history = velocityTracker.size();
                    for (int j = 0; j < history; j += 2) {
                        currentX = velocityTracker.get(j);
                        currentY = velocityTracker.get(j + 1);
                        notifyMove();
                    }
                    return;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                final int changed;
                changed = event.getActionIndex();
                event.getPointerId(changed);

                // A second pointer ends the gesture unless pinching is still allowed and no drag
                // or pinch has begun.
                if ((flags & FLAG_PINCH) == 0 || phase != PHASE_IDLE) {
                    notifyEnd();
                    return;
                }

                // NaN marks these values as unset, so updatePinch skips the focus-jump check and
                // seeds both angles.
                focusX = Float.NaN;
                focusY = Float.NaN;
                startAngle = Float.NaN;
                currentAngle = Float.NaN;

                // If the first sample is refused, phase stays PHASE_IDLE and later moves are
                // handled as an undecided sequence.
                if (updatePinch(event, NO_POINTER)) {

                    phase = PHASE_PINCH;
                    state = ACTION_ROTATE_KIND;

                    // Baseline values kept for the listener to read during the pinch.
                    startFocusX = focusX;
                    startFocusY = focusY;
                    startSpan = span;

                    notifyBegin();
                }

                return;

            // Lifting one of several pointers ends the gesture, whatever the phase.
            case MotionEvent.ACTION_POINTER_UP:
                notifyEnd();
                return;

            default:
                return;
        }

        // Events of a later sequence carry a different down time. They arrive when the owner keeps
        // passing events to this instance during the double-tap wait, and the offset from the
        // first down is compared with doubleTapSlop the same way as in isBeyondSlop.
        if (event.getDownTime() != downTime) {
            // a new touch sequence counts only as a second tap near the first.
            if (phase != PHASE_LONG || (flags & STATE_DONE) == 0 ||
                isBeyondSlop((event.getX() - downX), (event.getY() - downY),
                    config.doubleTapSlop)) {
                cancel(true);
                return;
            }
            // A second tap near the first, before the delay runs, is reported as
            // ACTION_SCALE_KIND. notifyEnd then sets PHASE_END, so the pending runnable does
            // nothing.
            state = ACTION_SCALE_KIND;
            notifyBegin();
            notifyEnd();
        }
    }

    /**
     * Acts only on the first call; later calls do nothing. state -1 is what isCancelled() checks,
     * and onEnd is called only when bool is true.
     */
    public void cancel(boolean bool) {
        if (phase != PHASE_END) {
            phase = PHASE_END;
            state = -1;
            if (bool && listener != null) {
                listener.onEnd(this);
            }
        }
    }

    /** If the gesture was cancelled. **/
    public boolean isCancelled() {
        return state == -1;
    }

    /** If the action has been ended, true, for any reason. **/
    public boolean isFinished() {
        return phase == PHASE_END;
    }
}
