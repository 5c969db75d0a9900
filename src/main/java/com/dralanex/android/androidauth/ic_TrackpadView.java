package com.dralanex.android.androidauth;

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

/**
 * Turns touches on a square pad into D-pad key events, long-press/release callbacks and a short
 * vibration when the finger leaves the view.
 */
public class ic_TrackpadView extends View {

    /**
     * Callback interface for touch events
     */
    public static interface Listener {
        /**
         * Called when user presses and stays on the tracker area
         */
        public void onLongPress();
        /**
         * Called when user swipes on or quickly taps the area
         * @param code one of KeyEvent.KEYCODE_* value
         */
        public void onKey(int code);
        /**
         * Called when user releases the area after a long press
         */
        public void onRelease();
    }

    // radius to disambiguate swipe from tap with noise
    private int tapRadius;

    // squared tap radius
    private int tapRadiusSquared;

    // distance threshold for short swipe
    private int shortSwipeDistance;

    // distance threshold for long swipe
    private int longSwipeDistance;

    // swipe repeat interval for long swipe
    private int longIntervalMs;
    // swipe repeat interval for normal swipe
    private int normalIntervalMs;
    // swipe repeat interval for short swipe
    private int shortIntervalMs;

    // duration to differentiate tap from long press
    private int longPressTimeout;

    /**
     * Start point and time of the tracked pointer. Swipe direction and long-press age are measured
     * from here, not from the last move.
     */
    private long startTime;
    private float startX;
    private float startY;

    private Listener listener;
    /**
     * -1 means no pointer is tracked. Only the first finger down is followed until it lifts.
     */
    private int activePointerId = -1;
    /**
     * 0 means no repeat is queued. Otherwise it is the delay in ms between repeated key events.
     */
    private int repeatDelay = 0;

    private static final int MSG_TIMEOUT = 0;
    /**
     * Set once onLongPress has fired, so it fires only once per touch and the lift reports
     * onRelease instead of a tap.
     */
    private boolean tapSent = false;

    /**
     * Stays 0 until the finger leaves the tap radius. After that it is fixed for the rest of the
     * touch.
     */
    private int direction = 0; // left=1, right=2, up=3, down=4.

    private boolean vibrated = false;

    private Vibrator vibrator;

    private TouchHandler handler;
    private class TouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each timeout sends the current direction once more and re-arms itself, so a held
            // swipe repeats every repeatDelay ms until reset() or a zero delay.
            if (msg.what == MSG_TIMEOUT) {
                dispatchDirection(direction, false);
                // Clears any copy still queued, so only one repeat chain runs.
                removeMessages(MSG_TIMEOUT);
                if (repeatDelay > 0) {
                    sendEmptyMessageDelayed(MSG_TIMEOUT, repeatDelay);
                }
            }
        }
    }

    public ic_TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        Resources res = context.getResources();
        tapRadius = res.getDimensionPixelSize(R.dimen.touchpad_tap_radius);
        tapRadiusSquared = tapRadius * tapRadius;
        shortSwipeDistance = res.getDimensionPixelSize(R.dimen.touchpad_short_swipe_distance);
        longSwipeDistance = res.getDimensionPixelSize(R.dimen.touchpad_long_swipe_distance);
        longIntervalMs = res.getInteger(R.integer.touchpad_interval_long_ms);
        normalIntervalMs = res.getInteger(R.integer.touchpad_interval_normal_ms);
        shortIntervalMs = res.getInteger(R.integer.touchpad_interval_short_ms);

        // The result is unused. getLongPressTimeout is static, so this call changes nothing.
        ViewConfiguration.get(context);
        longPressTimeout = ViewConfiguration.getLongPressTimeout();

        handler = new TouchHandler();
    }

    /**
     * Sends the direction at once only when no repeat is pending. This keeps a new call from
     * doubling a running chain. It then re-arms the timer for the given distance.
     */
    private void checkLongPress(float distance) {
        if (!handler.hasMessages(MSG_TIMEOUT)) {
            // Direction 0 plus a touch older than the long-press timeout counts as a long press.
            boolean longPress = getTime() - startTime > longPressTimeout;
            dispatchDirection(direction, longPress);
        }
        setTimer(distance);
    }

    /**
     * The direction is picked only once, from the first move outside the tap radius. Later moves
     * cannot change it.
     */
    private void updateDirection(float x, float y) {
        // compare with the original position to decide
        // to disambiguate swipe from noisy contact
        if (this.direction == 0) {
            float dx = (x - startX);
            float dy = (y - startY);
            // Compares squared lengths to avoid a square root. With radius 10 px, a move of (6, 7)
            // gives 85 < 100 and is still a tap.
            if (dx * dx + dy * dy > tapRadiusSquared) {
                int direction;
                // Ties go to the horizontal axis. A move of (20, -20) counts as right.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    direction = dx >= 0? 2 : 1;
                } else {
                    direction = dy >= 0? 4 : 3;
                }
                this.direction = direction;
            }
        }
    }

    private void dispatchDirection(int direction, boolean longPress) {
        switch (direction) {
        case 0:
            // Direction 0 sends nothing unless it is a first long press.
            if (longPress && !this.tapSent) {
                listener.onLongPress();
                tapSent = true;
            }
            break;
        case 1:
            listener.onKey(KeyEvent.KEYCODE_DPAD_LEFT);
            break;
        case 2:
            listener.onKey(KeyEvent.KEYCODE_DPAD_RIGHT);
            break;
        case 3:
            listener.onKey(KeyEvent.KEYCODE_DPAD_UP);
            break;
        case 4:
            listener.onKey(KeyEvent.KEYCODE_DPAD_DOWN);
            break;
        }
    }

    private void onPointerDown(MotionEvent event) {
        // Later fingers are ignored while one is tracked.
        if (activePointerId == -1) {
            int index = event.getActionIndex();
            float x = event.getX(index);
            float y = event.getY(index);
            activePointerId = event.getPointerId(index);
            startX = x;
            startY = y;
            startTime = getTime();
        }
    }

    private void vibrateOnce() {
        if (!vibrated) {
            vibrator.vibrate(100);
            vibrated = true;
        }
    }

    /**
     * Only the tracked pointer ends the gesture. With no direction it is a tap unless a long press
     * already fired. A swipe sends nothing more on lift.
     */
    private void onPointerUp(MotionEvent event) {
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        if (pointerId == activePointerId) {
            if (direction == 0) {
                if (tapSent) {
                    listener.onRelease();
                } else {
                    // User tapped trackpad. Dispatch DPAD_CENTER.
                    listener.onKey(KeyEvent.KEYCODE_DPAD_CENTER);
                }
            }
            reset();
        }
    }

    private void onPointerMove(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            // Move events carry every pointer, so the tracked id must be found by index.
            if (event.getPointerId(i) == activePointerId) {
                float x = event.getX(i);
                float y = event.getY(i);
                updateDirection(x, y);
                // The distance along the chosen direction sends the key and sets its repeat; with
                // no direction yet, a finger held past the timeout is a long press.
                checkLongPress(distanceMoved(x, y));
            }
        }
    }

    /** As SmartTrackpadView.computeDelta: a finger that moves back takes the start point with it. */
    private float distanceMoved(float x, float y) {
        switch (direction) {
        case 1:
            startX = Math.max(startX, x);
            return startX - x;
        case 2:
            startX = Math.min(startX, x);
            return x - startX;
        case 3:
            startY = Math.max(startY, y);
            return startY - y;
        case 4:
            startY = Math.min(startY, y);
            return y - startY;
        default:
            return 0;
        }
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Below the tap radius any repeat is cancelled. Farther swipes repeat faster: under the short
     * distance use the long interval, under the long distance the normal one, beyond that the
     * short one.
     */
    private void setTimer(float distance) {
        if (distance < tapRadius) {
            repeatDelay = 0;
            handler.removeMessages(MSG_TIMEOUT);
            return;
        }
        repeatDelay = (distance < shortSwipeDistance)? longIntervalMs :
                      (distance < longSwipeDistance)? normalIntervalMs :
                      shortIntervalMs;
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, repeatDelay);
    }

    /**
     * Returns to the idle state and drops any queued repeat. It also runs after each lift of the
     * tracked pointer and when the gesture is cancelled.
     */
    public void reset() {
        activePointerId = -1;
        direction = 0;
        repeatDelay = 0;
        handler.removeMessages(MSG_TIMEOUT);
        tapSent = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // So that the parent view won't intercept the touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Forces a square using the smaller measured side.
        int size = (height < width)? height : width;
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            onPointerDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            onPointerMove(event);
            // getX/getY read pointer index 0, which may not be the tracked pointer. It vibrates
            // once per exit from the view bounds and re-arms on return.
            if ((event.getX() < 0 || event.getY() < 0) ||
                (event.getX() >= getWidth() || event.getY() >= getHeight())) {
                vibrateOnce();
            } else {
                vibrated = false;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(event);
            break;
        case MotionEvent.ACTION_CANCEL:
            reset();
            break;
        }
        // Consumes every event so the rest of the gesture keeps arriving.
        return true;
    }

    /**
     * Set the Listener to listen to gesture events
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
