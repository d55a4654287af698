/*
 * Logs each touch action and consumes DOWN and MOVE, while UP, CANCEL and any other action return
 * false; TextView's own touch handling is never called.
 */
package com.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyTextView extends TextView{

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true here is what lets the later MOVE, UP and CANCEL events of the gesture
		// reach this view.
		case MotionEvent.ACTION_DOWN:
			Log.i("MyTextView", "ACTION_DOWN");
			return true;
		case MotionEvent.ACTION_UP:
			Log.i("MyTextView", "ACTION_UP");
			return false;
		case MotionEvent.ACTION_CANCEL:
			Log.i("MyTextView", "ACTION_CANCEL");
			
			return false;

		case MotionEvent.ACTION_MOVE:
			Log.i("MyTextView", "ACTION_MOVE");
			return true;

		}
		
		return false;
	}

}
