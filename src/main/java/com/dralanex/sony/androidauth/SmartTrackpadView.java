/*
 * Turns touches on a square pad into D-pad key events for a TrackpadListener: a tap gives center,
 * a drag locks one of four directions and repeats that key, and staying within the tap radius past
 * the system long-press timeout gives a long press. Only the first finger down is tracked; its
 * start point, locked direction and repeat delay are shared by the touch callbacks and a Handler
 * that fires the repeats. Each move measures the distance along the locked axis, sends a key at
 * once if no repeat is queued, and schedules the next repeat with a delay chosen from that
 * distance. Lifting or cancelling calls reset, which clears this state and pending repeats;
 * setListener must run before touches arrive, since every key and long-press callback goes
 * straight to the listener.
 */
package com.dralanex.sony.androidauth;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dralanex.R;

public class SmartTrackpadView extends View {
    /**
     * Square of tapRadius, compared against dx² + dy² so the tap test needs no square root.
     */
    private int tapRadiusSquared;
    private int tapRadius;
    private int shortSwipeDistance;
    private int longSwipeDistance;
    private int longIntervalMs;
    private int normalIntervalMs;
    private int shortIntervalMs;
    /**
     * Locked direction: 0 none yet, 1 left, 2 right, 3 up, 4 down; set at most once per gesture by
     * onPointerMoved and cleared by reset.
     */
    private int direction = 0;
    /**
     * Current repeat interval; 0 means handleMessage does not reschedule itself.
     */
    private int delayMs = 0;
    /**
     * -1 when idle; otherwise the id of the one pointer whose moves and lift are acted on.
     */
    private int activePointerId = -1;
    private float startX;
    private float startY;
    private long startTime;
    private int longPressTimeout;
    /**
     * Keeps onLongPress to at most once per gesture and turns the final lift into
     * onLongPressRelease instead of a center tap.
     */
    private boolean longPressFired = false;
    private TrackpadHandler handler;
    private TrackpadListener listener;
    /**
     * Set once the out-of-bounds buzz has played and cleared when the pointer is back inside, so
     * each exit buzzes once.
     */
    private boolean vibrated = false;
    private Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

    private class TrackpadHandler extends Handler {

        final SmartTrackpadView trackpad;

        private TrackpadHandler(SmartTrackpadView trackpad) {
            this.trackpad = trackpad;
        }

        /**
         * Each repeat sends the locked direction with isLongPress false, then drops the duplicates
         * setTimer queued on every move and reschedules a single one with the latest delay; a
         * delay of 0 ends the chain.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                this.trackpad.dispatchDirection(this.trackpad.direction, false);
                removeMessages(0);
                if (this.trackpad.delayMs > 0) {
                    sendEmptyMessageDelayed(0, this.trackpad.delayMs);
                }
            }
        }
    }

    public interface TrackpadListener {
        /**
         * Called when the user presses or taps in a certain direction
         * on the trackpad.
         *
         * @param keyCode KeyEvent key code (DPAD directions or DPAD center)
         */
        void onKey(int keyCode);

        /**
         * Called when the user performs a long press on the trackpad.
         */
        void onLongPress();

        /**
         * Called when the user releases long press.
         */
        void onLongPressRelease();
    }

    public SmartTrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        // Pixel sizes come from dimension resources, so the distance thresholds scale with screen
        // density.
        tapRadius = res.getDimensionPixelSize(R.dimen.touchpad_tap_radius);
        tapRadiusSquared = tapRadius * tapRadius;
        shortSwipeDistance = res.getDimensionPixelSize(R.dimen.touchpad_short_swipe_distance);
        longSwipeDistance = res.getDimensionPixelSize(R.dimen.touchpad_long_swipe_distance);
        longIntervalMs = res.getInteger(R.integer.touchpad_interval_long_ms);
        normalIntervalMs = res.getInteger(R.integer.touchpad_interval_normal_ms);
        shortIntervalMs = res.getInteger(R.integer.touchpad_interval_short_ms);
        ViewConfiguration.get(context);
        longPressTimeout = ViewConfiguration
                .getLongPressTimeout();
        // Created on the constructing thread, so repeats run on that thread's looper alongside the
        // touch callbacks.
        handler = new TrackpadHandler(this);
    }

    /**
     * Returns the view to idle and cancels any pending repeat. Runs after the tracked pointer
     * lifts or the gesture is cancelled.
     */
    public void reset() {
        this.activePointerId = -1;
        this.direction = 0;
        this.delayMs = 0;
        this.handler.removeMessages(0);
        this.longPressFired = false;
    }

    public void setListener(TrackpadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square from the smaller measured side, e.g. 800×600 becomes 600×600.
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        if (height < width) {
            width = height;
        }
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(ev);
                // Uses the first pointer's coordinates; leaving the view's bounds buzzes once, and
                // coming back re-arms it.
                if (ev.getX() < 0 || ev.getY() < 0 || ev.getX() >= getWidth() || ev.getY() >= getHeight())
                    vibrateOnce();
                else
                    this.vibrated = false;
                break;
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stops ancestors such as scrolling containers from intercepting drags on the pad; undone
        // on detach.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    private void vibrateOnce() {
        if (!this.vibrated) {
            this.vibrator.vibrate(100);
            this.vibrated = true;
        }
    }

    private void onPointerDown(MotionEvent ev) {
        // Extra fingers are ignored while one is tracked; start point and time are set only for a
        // new gesture.
        if (this.activePointerId == -1) {
            int index = ev.getActionIndex();
            float x = ev.getX(index);
            float y = ev.getY(index);
            this.activePointerId = ev.getPointerId(index);
            this.startX = x;
            this.startY = y;
            this.startTime = getTime();
        }
    }

    /**
     * Lifting the tracked finger with no locked direction counts as a tap, sending
     * KEYCODE_DPAD_CENTER, unless a long press already fired. Then it ends the long press instead.
     */
    private void onPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        int pointerId = ev.getPointerId(index);
        // Only the tracked pointer ends the gesture; a lift after a direction lock sends nothing
        // more, since keys were already sent while moving.
        if (pointerId == this.activePointerId) {
            if (this.direction == 0) {
                if (this.longPressFired) {
                    this.listener.onLongPressRelease();
                } else {
                    this.listener.onKey(KeyEvent.KEYCODE_DPAD_CENTER);
                }
            }
            reset();
        }
    }

    private void onPointerMove(MotionEvent ev) {
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (ev.getPointerId(i) == this.activePointerId) {
                onPointerMoved(ev.getX(i), ev.getY(i));
            }
        }
    }

    private void onPointerMoved(float x, float y) {
        float deltaX;
        float deltaY;
        // Direction is chosen once, when the finger first leaves the tap radius. E.g. tapRadius 10
        // gives 100; a move of dx 6, dy 9 gives 117 > 100, |dy| is larger and positive, so it
        // locks to 4 (down). Ties go horizontal.
        if (this.direction == 0) {
            deltaX = x - this.startX;
            deltaY = y - this.startY;
            if ((deltaX * deltaX) + (deltaY * deltaY) > this.tapRadiusSquared) {
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                    this.direction = deltaX >= 0.0f ? 2 : 1;
                } else {
                    this.direction = deltaY >= 0.0f ? 4 : 3;
                }
            }
        }
        // Until a direction locks, computeDelta returns 0, so setTimer cancels repeats and
        // processDistance only checks for a long press.
        deltaX = computeDelta(x, y);
        processDistance(deltaX);
    }

    /**
     * Returns distance along the locked direction, pulling the start point back whenever the
     * finger goes behind it, so reversing yields 0, not a negative value. E.g. locked right with
     * startX 100: x 90 moves startX to 90 and returns 0; then x 150 returns 60.
     */
    private float computeDelta(float x, float y) {
        switch (this.direction) {
            case 1:
                if (this.startX - x < 0.0f) {
                    this.startX = x;
                }
                return this.startX - x;
            case 2:
                if (x - this.startX < 0.0f) {
                    this.startX = x;
                }
                return x - this.startX;
            case 3:
                if (this.startY - y < 0.0f) {
                    this.startY = y;
                }
                return this.startY - y;
            case 4:
                if (y - this.startY < 0.0f) {
                    this.startY = y;
                }
                return y - this.startY;
            default:
                return 0.0f;
        }
    }

    private void processDistance(float distance) {
        // A key is sent immediately only when no repeat is queued, so the first move after locking
        // reacts at once and later keys come from the handler.
        if (!this.handler.hasMessages(0)) {
            boolean isLongPress = false;
            // The long-press check happens only here, on move events, while direction is still 0.
            if (getTime() - this.startTime > this.longPressTimeout) {
                isLongPress = true;
            }
            dispatchDirection(this.direction, isLongPress);
        }
        setTimer(distance);
    }

    private long getTime() {

        return System.currentTimeMillis();
    }

    private void setTimer(float distance) {
        // Within the tap radius no repeat runs. Beyond it, bands pick the interval, e.g. with
        // tapRadius 10, shortSwipeDistance 50 and longSwipeDistance 150, a distance of 80 gets
        // normalIntervalMs and 200 gets shortIntervalMs.
        if (distance < this.tapRadius) {
            this.delayMs = 0;
            this.handler.removeMessages(0);
            return;
        }

        if (distance < this.shortSwipeDistance) {
            this.delayMs = this.longIntervalMs;
        } else if (distance < this.longSwipeDistance) {
            this.delayMs = this.normalIntervalMs;
        } else {
            this.delayMs = this.shortIntervalMs;
        }
        // Queued on every move; handleMessage collapses the extras when it fires.
        this.handler.sendEmptyMessageDelayed(0, this.delayMs);
    }

    /**
     * Maps direction codes 1–4 to DPAD key codes; code 0 sends nothing unless it is the gesture's
     * first long press.
     */
    private void dispatchDirection(int direction, boolean isLongPress) {
        switch (direction) {
            case 0:
                if (isLongPress && !this.longPressFired) {
                    this.listener.onLongPress();
                    this.longPressFired = true;
                    return;
                }
                return;
            case 1:
                this.listener.onKey(KeyEvent.KEYCODE_DPAD_LEFT);
                return;
            case 2:
                this.listener.onKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                return;
            case 3:
                this.listener.onKey(KeyEvent.KEYCODE_DPAD_UP);
                return;
            case 4:
                this.listener.onKey(KeyEvent.KEYCODE_DPAD_DOWN);
                return;
            default:
                return;
        }
    }
}
