/*
 * Runs once at process start: hands the application context to ContextHelper, then points
 * LoaderImpl's image cache at the private image cache directory.
 */
package com.evsavex.musicplayer;

import android.app.Application;
import android.content.Context;

import com.evsavex.common.ContextHelper;
import com.common.FileHelper;
import com.common.image.LoaderImpl;

public class InitApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		Context context = getApplicationContext();
		ContextHelper.initContext(context);

		LoaderImpl.setCachedDir(FileHelper.PRIVATE_APP_IMAGES_CACHE_DIR);
	}
}
