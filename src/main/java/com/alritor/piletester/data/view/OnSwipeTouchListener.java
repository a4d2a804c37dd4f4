/*
 * Turns touch events into swipe and tap callbacks. onTouch hands each event to a GestureDetector,
 * and its listener calls onSwipeLeft, onSwipeRight or onClick, which subclasses override.
 */
package com.alritor.piletester.data.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener() {
        gestureDetector = new GestureDetector(new GestureListener());
    }

    public OnSwipeTouchListener(Context context, FrameLayout navigationBar, ArrayList<ReportView> reportViews) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    // subclasses are expected to override the swipe handlers
    public void onSwipeRight() {
        // Throws a NullPointerException unless overridden. The catch block in onFling then prints
        // the stack trace and returns false.
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

    /**
     * Runs only after a single tap is confirmed, so not on the first tap of a double tap. It does
     * nothing by default.
     */
    public void onClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){
            onClick();
            return super.onSingleTapConfirmed(e);
        }

        /**
         * With both thresholds at zero, any fling with nonzero horizontal distance and nonzero
         * horizontal speed counts as a swipe.
         */
        private static final int SWIPE_THRESHOLD = 0;
        private static final int SWIPE_VELOCITY_THRESHOLD = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouch claim the down event, so the later move and up events
            // that form a fling keep arriving.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float diffX;

            try {
                float diffY = e2.getY() - e1.getY();
                diffX = e2.getX() - e1.getX();


                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // Only the sign of the x distance picks the direction: moving from x 100 to x
                    // 40 gives diffX -60, which is a left swipe.
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
