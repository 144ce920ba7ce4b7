/*
 * Frame layout that watches every touch passing to its children and reports horizontal flings to a
 * registered OnFling listener without taking the gesture from them. onInterceptTouchEvent feeds
 * each event to a GestureDetector, whose listener passes a fling on only when horizontal speed
 * exceeds vertical speed. requestDisallowInterceptTouchEvent only logs and skips the framework
 * version, so children cannot stop this layout from seeing later events of a gesture.
 */
package com.valnetec.android.sco.manage.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayouts extends FrameLayout {
    interface OnFling{
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
    /**
     * Null until set; flings are dropped while it is null.
     */
    private OnFling onFlingListener;
    private GestureDetector gestureDetector;
    private float firstTouchY;

    public MyFrameLayouts(Context context){
        this(context,null);
    }

    public MyFrameLayouts(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public void setOnFlingListener(OnFling onFlingListener){
        this.onFlingListener = onFlingListener;
    }

    public MyFrameLayouts(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        gestureDetector =new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep tracking the gesture, so it can
                // report a fling on release.
                return true;
            }

            // only horizontal flings are passed on to the listener
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
                boolean if_fling = false;
                // For example, velocityX -2000 with velocityY 300 is passed on, while a mainly
                // vertical fling returns false.
                if(Math.abs(velocityX) > Math.abs(velocityY) && onFlingListener != null){
                    Log.v("MyFrameLayouts", "====onFling======");
                    onFlingListener.onFling(e1,e2,velocityX,velocityY);
                    if_fling = true;
                }
                return if_fling;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Down and up events go through the detector with their result ignored, so they never
        // intercept. A move is intercepted only when the detector reports it handled. Flings are
        // detected on the up event, so they reach the listener while the child keeps the gesture.
        int action = ev.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                firstTouchY = ev.getY();
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return gestureDetector.onTouchEvent(ev);
            default:
                gestureDetector.onTouchEvent(ev);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The down event was already fed to the detector in onInterceptTouchEvent.
        if(event.getAction() != MotionEvent.ACTION_DOWN){
            gestureDetector.onTouchEvent(event);
        }
        // Returning true means that when no child consumes the down event, this layout receives
        // the rest of the gesture.
        return true;
    }

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept){
        Log.v("oldTree", "requestDisallowIntercept");
    }
}
