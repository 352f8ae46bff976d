package com.alvonor.talkabout.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Turns RulerView's drags and flings into horizontal scroll distances for its ScrollingListener,
 * and snaps to a tick (onJustify) when the movement stops.
 */
public class RulerViewScroller {

    public interface ScrollingListener {
        /** A positive distance is a move to the right. */
        void onScroll(int distance);

        void onStarted();

        void onFinished();

        /** The movement has stopped between ticks. */
        void onJustify();
    }

    private static final int SCROLLING_DURATION = 400;
    /** One animation step a frame. */
    private static final long FRAME_DELAY = 16;
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private final ScrollingListener listener;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollX;
    private float lastTouchedX;
    private boolean isScrollingPerformed;
    private boolean inMinPos;
    private boolean inMaxPos;

    /**
     * Runs on the main thread. One message chain, a frame apart, drives either phase:
     * MESSAGE_SCROLL ends in justify(), MESSAGE_JUSTIFY ends in finishScrolling().
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            // The Scroller moves to negative x for a move right, so the difference is flipped
            // back: currX going from 0 to -10 gives +10.
            int delta = lastScrollX - currX;
            lastScrollX = currX;
            if (delta != 0) {
                listener.onScroll(delta);
            }
            // Within a pixel of the end counts as done, so the chain stops without waiting for the
            // slow tail.
            if (Math.abs(currX - scroller.getFinalX()) < 1) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public RulerViewScroller(Context context, ScrollingListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling toward an end already reached is refused. The false return makes
                // onTouchEvent justify instead.
                if ((velocityX > 0 && inMinPos) || (velocityX < 0 && inMaxPos)) {
                    return false;
                }
                lastScrollX = 0;
                scroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
                setNextMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * Scrolls by the distance (positive to the right) over the given time.
     */
    public void scroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollX = 0;
        // A time of 0 uses SCROLLING_DURATION (400 ms).
        scroller.startScroll(0, 0, -distance, 0, time != 0 ? time : SCROLLING_DURATION);
        setNextMessage(MESSAGE_SCROLL);
        startScrolling();
    }

    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    public void setInMinPos(boolean inMinPos) {
        this.inMinPos = inMinPos;
    }

    public void setInMaxPos(boolean inMaxPos) {
        this.inMaxPos = inMaxPos;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedX = event.getX();
                // A touch stops any running animation so the finger takes over.
                scroller.forceFinished(true);
                animationHandler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (event.getX() - lastTouchedX);
                if (distance != 0) {
                    startScrolling();
                    listener.onScroll(distance);
                    lastTouchedX = event.getX();
                }
                break;
        }
        // An ACTION_UP that is not a fling snaps to a tick.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private void setNextMessage(int message) {
        // Dropping queued messages keeps a single chain running.
        animationHandler.removeCallbacksAndMessages(null);
        animationHandler.sendEmptyMessage(message);
    }

    private void justify() {
        // If onJustify starts a scroll, its MESSAGE_SCROLL is replaced here. That scroll then runs
        // under MESSAGE_JUSTIFY and ends in onFinished, not in another justify.
        listener.onJustify();
        setNextMessage(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        // onStarted and onFinished come in pairs, once per movement.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            listener.onStarted();
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            listener.onFinished();
            isScrollingPerformed = false;
        }
    }
}
