/*
 * Lets this RelativeLayout slide its first child up and down by changing that child's top margin,
 * kept between 0 and minus scrollHeight, in response to drags and flings read by a
 * GestureDetector. The layout's own touches go to onTouch, and so do the content ListView's once a
 * scroll listener is set. onTouch feeds the detector and decides whether the list may scroll
 * itself. onScroll moves the margin directly, while onFling starts a worker thread that posts
 * shrinking margin steps to a Handler. Each change is reported to the OnViewScrollingListener, and
 * setContentListView must be called before setScrollListener.
 */
package com.common.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.common.interfaces.OnViewScrollingListener;

/**
 * 可滚出布局,放置分页用的UI层...
 */
public class ScrollRelativeLayout extends RelativeLayout implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    /**
     * Per-step margin change in pixels during a fling; it starts at abs(velocityY)/50 and drops by
     * stepLength each step while it stays above zero.
     */
    private int speed;        // 速度
    private int stepLength;    // 步长
    private int times;        // 次数

    /**
     * How far the first child may be moved up; onScroll and onFling do nothing while it is zero or
     * less.
     */
    private int scrollHeight;
    /**
     * Raw Y of the previous DOWN or MOVE in onTouch, so each MOVE measures only the change since
     * the last event.
     */
    float yDown;

    private ListView lvContent;
    /**
     * Layout params of child 0, cached on first layout and changed in place by onScroll and by the
     * fling steps.
     */
    private MarginLayoutParams params;

    // 用作添加到线程的队列
    private Handler hanlder = new Handler();
    /**
     * onDown clears it, so a new touch stops a running fling loop at its next check.
     */
    private boolean isFling = false;
    private boolean loadOnce = false;

    private OnViewScrollingListener scrollListener;

    // 手势探测
    private GestureDetector mGestureDetector;
    /**
     * onFling ignores gestures with less than 20 px of vertical travel or a vertical speed under
     * 1000 px/s.
     */
    private int verticalMinDistance = 20;// 滑动的最小距离
    private int minVelocity = 1000;// 滑动的最小速度

    public ScrollRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Being long-clickable lets the view's own onTouchEvent consume DOWN, so the rest of the
        // gesture still reaches onTouch when it returns false.
        setOnTouchListener(this);
        setLongClickable(true);
        mGestureDetector = new GestureDetector(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once. Child 0 must exist and carry MarginLayoutParams, as RelativeLayout's own
        // params do, or this cast fails.
        if (!loadOnce)
        {
            loadOnce = true;
            params = (MarginLayoutParams) getChildAt(0).getLayoutParams();
        }
    }

    public void setScrollHeight(int scrollHeight)
    {
        this.scrollHeight = scrollHeight;
    }

    public void setContentListView(ListView lvContent)
    {
        this.lvContent = lvContent;
    }

    public void setScrollListener(final OnViewScrollingListener onScrollingListener)
    {
        scrollListener = onScrollingListener;
        // Sends the list's touches through onTouch too, so lvContent must already be set or this
        // call fails on null.
        lvContent.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean flag = false;
        // Every event reaches the gesture detector before the filtering below, so onScroll and
        // onFling run whatever this method returns.
        mGestureDetector.onTouchEvent(event);

        // Only views whose id is zero or negative, such as a view with no id (View.NO_ID is -1),
        // get the list-edge checks; all others return false.
        if (v.getId() <= 0)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float yMove = event.getRawY();
                // Positive when the finger moved down since the last event. Example: a previous
                // raw Y of 500 and a current one of 530 give 30.
                int scrolledY = (int) (yMove - yDown);
                yDown = event.getRawY();
                // Pulling down is consumed only while the list's first visible row sits exactly at
                // its top, or while the list shows no row.
                if (scrolledY > 0)
                {
                    // 下拉
                    if (lvContent.getChildAt(0) == null || lvContent.getChildAt(0).getTop() == 0)
                    {
                        flag = true;
                    } // 反向
                } else
                {
                    // Pushing up is consumed while the first visible row sits partly above the
                    // list top; returning true keeps the ListView from handling the event itself.
                    if (lvContent.getChildAt(0) != null && lvContent.getChildAt(0).getTop() < 0)
                    {
                        flag = true;
                    }
                }

                break;
            }
        }
        return flag;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        isFling = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean flag = false;
        if (scrollHeight > 0)
        {
            if (params == null)
            {
                Log.e("onScroll", "params is null");
                // Fallback for a gesture that arrives before the first layout has cached the
                // params.
                params = (MarginLayoutParams) getChildAt(0).getLayoutParams();
            }

            Log.i("onScroll", "onScroll activited");
            // distanceY is the previous Y minus the current Y, so it is negative when the finger
            // moves down; a downward drag is ignored when the child is already at margin 0.
            if (distanceY < 0 && params.topMargin == 0)
            {
                return flag = false;
            }
            // 这里需要判断是向上滑动还是向下滑动
            params.topMargin = (int) (params.topMargin - distanceY);
            // Clamps the margin to the range from -scrollHeight to 0. Example: scrollHeight 200,
            // margin -150 and distanceY 80 give -230, which is stored as -200.
            if (distanceY > 0 && params.topMargin <= -scrollHeight)
            {
                params.topMargin = -scrollHeight;
            } else
            {
                if (distanceY < 0 && params.topMargin >= 0)
                {
                    params.topMargin = 0;
                }
            }
            // Setting the params again makes the layout apply the new margin.
            getChildAt(0).setLayoutParams(params);
            // The listener gets the clamped margin, and true when the finger moved up.
            if (scrollListener != null)
            {
                // 用作判断向上和向下滚动
                scrollListener.onScrolling(params.topMargin, distanceY > 0);
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (scrollHeight <= 0)
        {
            return false;
        }
        boolean flag = false;
        // This check also makes distance below at least 20 px in size, so the division by distance
        // never divides by zero.
        if (Math.abs(e2.getY() - e1.getY()) < verticalMinDistance || Math.abs(velocityY) < minVelocity)
        {
            return flag;
        }

        if (params == null)
        {
            Log.e("onScroll", "params is null");
            params = (MarginLayoutParams) getChildAt(0).getLayoutParams();
        }

        // Positive for an upward fling, which moves the child up toward -scrollHeight, and
        // negative for a downward one.
        int distance = (int) (e1.getY() - e2.getY());

        // The cast binds before the division. Example: velocityY -3000 and distance 300 give speed
        // 60, times 10 and stepLength 6. A slow, long fling (1000 px/s over 1500 px) still gives
        // times 1, and a fast, short one (3000 px/s over 30 px) stepLength 1.
        speed = Math.abs((int) velocityY / 50);
        Log.i("onFling", "onFling activited");

        times = Math.max(1, Math.abs((int) velocityY / distance));
        stepLength = Math.max(1, speed / times);

        // A downward fling with the child already fully shown starts no thread.
        if (distance < 0 && params.topMargin == 0)
        {
            return flag = false;

        }
        isFling = true;

        // The worker only paces the steps. Every margin change is posted to hanlder, which belongs
        // to the thread that built this view, so the layout is changed only on that thread.
        Thread flingthread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (speed > 0 && isFling)
                {
                    // Example with speed 60 and stepLength 6: the loop posts nine steps, leaving
                    // speed at 54, 48 and so on down to 6, then stops because 6 - 6 is not above
                    // zero. Each posted step reads speed when it runs, not when it was posted.
                    if (speed - stepLength > 0)
                    {
                        times--;
                        speed -= stepLength;
                        hanlder.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Moves the margin by the current speed in the fling's direction
                                // and clamps it the same way onScroll does.
                                params.topMargin = params.topMargin + (distance > 0 ? -speed : speed);
                                if (distance > 0 && params.topMargin <= -scrollHeight)
                                {
                                    params.topMargin = -scrollHeight;
                                } else
                                {
                                    if (distance < 0 && params.topMargin >= 0)
                                    {
                                        params.topMargin = 0;
                                    }
                                }

                                getChildAt(0).setLayoutParams(params);
                                if (scrollListener != null)
                                    scrollListener.onScrolling(params.topMargin, distance > 0);
                            }
                        });
                        try
                        {
                            // The 30 ms pause between steps sets the pace of the animation.
                            Thread.sleep(30);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        continue;
                    } else
                    {
                        break;
                    }
                }
                isFling = true;
                Log.i("onFling times:speed:step", times + ":" + speed + ":" + stepLength);
            }
        });

        flingthread.start();

        flag = true;

        return flag;
    }

}
