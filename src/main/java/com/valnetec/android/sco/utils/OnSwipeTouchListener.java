/*
 * Feeds each touch event to a GestureDetector and finishes the given activity on a rightward
 * fling. onDown returns true so the detector follows the whole gesture. onFling counts a fling
 * only when horizontal movement outweighs vertical movement and both distance and speed exceed
 * 100.
 */
package com.valnetec.android.sco.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 页面右滑返回：从左向右快速滑动时关闭当前Activity
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final Activity activity;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Activity activity) {
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down event of the gesture.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // e.g. 150 px right, 40 px down at 500 px/s counts as a right swipe; 150 px right,
                // 200 px down is vertical and ignored.
                if (Math.abs(diffX) > Math.abs(diffY)
                        && Math.abs(diffX) > SWIPE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    }
                    // A horizontal fling to the left is consumed too, but does nothing.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 右滑：返回
     */
    public void onSwipeRight() {
        activity.finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because onDown returns true, touches reaching here are consumed, so the view's own touch
        // handling, such as clicks, does not see them.
        return gestureDetector.onTouchEvent(event);
    }
}
