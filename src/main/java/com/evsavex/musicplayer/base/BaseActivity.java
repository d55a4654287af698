/*
 * Activity base that only forwards creation to the platform Activity.
 */
package com.evsavex.musicplayer.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
