package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Baidu mobads SDK's AdView: a plain placeholder banner, 50dp high, with the word
 * 广告; it loads nothing.
 */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.rgb(0xFF, 0xE0, 0xB2));
		setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
