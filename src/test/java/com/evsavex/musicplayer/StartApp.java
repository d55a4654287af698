/*
 * Starts MainActivity through AppHost and waits until the home page's loading layout is no longer
 * visible. It then prints every nonempty text in the window's visible views and saves a picture of
 * the window as start.png. Native graphics mode makes the views really draw into that picture.
 */
package com.evsavex.musicplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under its host, Robolectric: MainActivity with the manifest's Application,
 * on the backend's replacement. Prints the texts the window shows and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppHost.start();
		// The home view is the parent of the refreshable view, and its loading layout is searched
		// inside it.
		final View home = (View) activity.findViewById(R.id.refreshable_view).getParent();
		final View loading = home.findViewById(R.id.common_loading_parent_layout);
		// The wait's result is not asserted, so the texts print even if loading never ends.
		AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		View root = activity.getWindow().getDecorView();
		print(root);
		File picture = AppHost.picture(root, "start.png");
		System.out.println("picture: " + picture.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped along with all its children, so INVISIBLE and GONE
		// branches print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
