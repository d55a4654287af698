/*
 * A FragmentActivity subclass with no behaviour of its own; onCreate only passes the saved state
 * to the parent.
 */
package com.evsavex.musicplayer.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Common parent for the activities that hold support fragments; like BaseActivity it only
 * forwards onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
