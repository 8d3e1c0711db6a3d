/*
 * A ListView that copies each incoming touch event into a buffer and decides per move or release
 * where the gesture goes. When the list cannot scroll in the move's direction and mView is set,
 * the buffered events since the last decision are replayed to mView and the list reports the event
 * unhandled. Otherwise the optional pre-dispatch listener sees the event first and normal ListView
 * dispatch runs only if it declines. useTouch marks a handed-over gesture so its release is
 * replayed to mView as well.
 */
package com.yy.mobile.ui.basicvideomodel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobile.yy.com.toucheventbus.TouchEventHandlerUtil;

public class ComplexTouchListView extends ListView {

    public ComplexTouchListView(Context context) {
        super(context);
    }

    public ComplexTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComplexTouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComplexTouchListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OnPreDispatchTouchEventListener getPreDispatchTouchEventListener() {
        return mPreDispatchTouchEventListener;
    }

    public void setPreDispatchTouchEventListener(OnPreDispatchTouchEventListener preDispatchTouchEventListener) {
        this.mPreDispatchTouchEventListener = preDispatchTouchEventListener;
    }

    /**
     * Consulted before super.dispatchTouchEvent on every path that keeps the event; returning true
     * consumes the event without list dispatch.
     */
    OnPreDispatchTouchEventListener mPreDispatchTouchEventListener;

    public interface OnPreDispatchTouchEventListener {
        boolean onPreDispatchTouchEvent(MotionEvent ev);
    }

    private float downX;
    private float downY;
    private long downTime;
    public View mView;

    private List<MotionEvent> bufferedEvents = new ArrayList<>();
    public boolean useTouch = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The framework may recycle ev after dispatch, so a copy is stored; each copy is recycled
        // in clearBufferedEvents.
        bufferedEvents.add(MotionEvent.obtain(ev));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = System.currentTimeMillis();
                break ;
            case MotionEvent.ACTION_MOVE:
                // Example: finger moved up (dy >= 0 gives direction 1) while the list is already
                // at its bottom, so the gesture is given to mView.
                if (!canScrollVertically(getMoveDirection(ev)) && mView != null) {
                    useTouch = true ;
                    for (MotionEvent motionEvent : bufferedEvents) {
                        mView.dispatchTouchEvent(motionEvent) ;
                    }
                    clearBufferedEvents();
                    return false;
                } else {
                    clearBufferedEvents();
                    return (mPreDispatchTouchEventListener != null && mPreDispatchTouchEventListener.onPreDispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release under 10 px from the down point and within 500 ms counts as a tap and
                // is kept by the list, also ending any handover.
                if (isPerformClick(ev)) {
                    clearBufferedEvents();
                    useTouch = false;
                    return (mPreDispatchTouchEventListener != null && mPreDispatchTouchEventListener.onPreDispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
                }

                // After a handover the release, which is now in the buffer, is replayed to mView
                // with the rest.
                if (useTouch && mView != null) {
                    for (MotionEvent motionEvent : bufferedEvents) {
                        mView.dispatchTouchEvent(motionEvent) ;
                    }
                    clearBufferedEvents();
                    useTouch = false ;
                    return false ;
                } else {
                    clearBufferedEvents();
                    return (mPreDispatchTouchEventListener != null && mPreDispatchTouchEventListener.onPreDispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
                }
        }
        // Down and other actions stay buffered until the next move, release or cancel clears them.
        return (mPreDispatchTouchEventListener != null && mPreDispatchTouchEventListener.onPreDispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    private void clearBufferedEvents() {
        for (MotionEvent motionEvent : bufferedEvents) {
            motionEvent.recycle();
        }
        bufferedEvents.clear();
    }

    private boolean isPerformClick(MotionEvent event) {
        float distance = TouchEventHandlerUtil.distance(event.getX(), event.getY(), downX, downY);
        long timeOffset = System.currentTimeMillis() - downTime;
        return (distance < 10 && timeOffset < 500);
    }

    /**
     * Returns 1 when the finger moved up or not at all, matching canScrollVertically's positive
     * direction, else -1.
     */
    private int getMoveDirection(MotionEvent event) {
        float dy = downY - event.getY();
        if (dy >= 0) {
            return 1;
        }
        return -1;
    }
}
