/*
 * Takes over every touch gesture that starts inside this LinearLayout and passes its DOWN, MOVE
 * and UP events to an OnTranferTouchListener. onInterceptTouchEvent claims the gesture before any
 * child sees it. onTouchEvent then receives the events and forwards them, while CANCEL is only
 * logged.
 */
package com.common.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 用于触摸事件的传递...
 * 
 */
public class TouchTransferLinearLayout extends LinearLayout
{
    private int scrollHeight = 600;
    float pressY;
    int touchSlop;
    OnTranferTouchListener touchListener;

    public TouchTransferLinearLayout(Context context)
    {
        this(context, null);
    }

    public TouchTransferLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TouchTransferLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled touch slop in pixels for this screen's density.
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setOnTouchEventReleasedListener(OnTranferTouchListener listener)
    {
        this.touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action)
        {
        case MotionEvent.ACTION_CANCEL:
            Log.i("parent onInterceptTouchEvent", "ACTION_CANCEL");
            return false;
        case MotionEvent.ACTION_UP:
            Log.i("parent onInterceptTouchEvent", "ACTION_UP");
            return false;
        case MotionEvent.ACTION_MOVE:
            Log.i("parent onInterceptTouchEvent", "ACTION_MOVE");
            return true;
        case MotionEvent.ACTION_DOWN:
            Log.i("parent onInterceptTouchEvent", "ACTION_DOWN");
            // Claiming DOWN sends the whole gesture to onTouchEvent, so the children get none of
            // it.
            return true;
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            Log.i("parent onTouchEvent", "ACTION_DOWN");
            if (touchListener != null)
                touchListener.onTouched(event);
            // Returning true on DOWN keeps this view as the gesture's target, so later MOVE and UP
            // events still arrive even though they return false.
            return true;
        case MotionEvent.ACTION_MOVE:
            Log.i("parent onTouchEvent", "ACTION_MOVE");
            if (touchListener != null)
                touchListener.onTouched(event);
            break;
        case MotionEvent.ACTION_CANCEL:
            Log.i("parent onTouchEvent", "ACTION_CANCEL");
            break;
        case MotionEvent.ACTION_UP:
            Log.i("parent onTouchEvent", "ACTION_UP");
            if (touchListener != null)
                touchListener.onTouched(event);
            break;
        }
        return false;
    }

    /**
     * This layout ignores the boolean that onTouched returns.
     */
    public interface OnTranferTouchListener
    {
        boolean onTouched(MotionEvent event);
    }
}
