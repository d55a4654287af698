/*
 * A ViewPager subclass that changes only touch interception: it returns false instead of letting
 * an IllegalArgumentException escape.
 */
package com.evsavex.musicplayer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager
 * <p>
 * Pinch zoom on a page can make ViewPager's onInterceptTouchEvent throw an
 * IllegalArgumentException (a pointer index that no longer exists); that event is then simply not
 * intercepted.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false passes this event on to the child view instead of the pager.
			return false;
		}
	}
}
