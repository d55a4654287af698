/*
 * Waits for the loading view to disappear and all five home sections to fill, then checks the
 * domain list and the seed counts. A synthesized pull gesture must rewrite a section cache file.
 * Last, the heat section's "more" list is opened and scrolled to its end so that it loads a second
 * page. touch sends one event and runs the main looper, so the view has reacted before the next
 * event arrives.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.DomainHelper;
import com.common.FileHelper;
import com.common.ui.LinearLayoutForListView;
import com.common.ui.RefreshableView;
import com.evsavex.musicplayer.fragments.MoreMusicListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job 1: the domain list and the five home sections, pull to refresh, a section's "more" list pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Test
	public void homeSectionsRefreshAndMore() throws Exception {
		MainActivity a = AppHost.start();
		LinearLayoutForListView hot = (LinearLayoutForListView) a.findViewById(R.id.lv_musiclist_recenthot);
		LinearLayoutForListView rec = (LinearLayoutForListView) a.findViewById(R.id.lv_musiclist_userrecomand);
		LinearLayoutForListView guest = (LinearLayoutForListView) a.findViewById(R.id.lv_musiclist_guestrecomand);
		LinearLayoutForListView loves = (LinearLayoutForListView) a.findViewById(R.id.lv_musiclist_allloves);
		GridView users = (GridView) a.findViewById(R.id.gv_musiclist_userrange);
		View loading = a.findViewById(R.id.common_loading_parent_layout);
		assertTrue(AppHost.waitFor(() -> loading.getVisibility() == View.GONE && users.getAdapter() != null
				&& hot.getChildCount() > 0 && rec.getChildCount() > 0 && guest.getChildCount() > 0 && loves.getChildCount() > 0));
		// Domain entry 2 is read from the list loaded at start.
		assertEquals("http://music2.musicsite.example", DomainHelper.getMusicDomainEntity(2).get_domain_name());
		// the seed: 4 new songs, 8 recommended, the first 10 by heat and by loves, 6 users (more once others register)
		assertEquals(4, hot.getChildCount());
		assertEquals(8, rec.getChildCount());
		assertEquals(10, guest.getChildCount());
		assertEquals(10, loves.getChildCount());
		assertTrue(users.getAdapter().getCount() >= 6);
		assertEquals("白云", ((TextView) guest.getChildAt(0).findViewById(R.id.tv_music_title)).getText().toString());

		// pull to refresh: the sections come from the server again, though their cache is fresh
		File cache = new File(FileHelper.PRIVATE_APP_DATA_CACHE_DIR + "rch.dat");
		assertTrue(AppHost.waitFor(cache::exists));
		// Backdating by a minute gives a clearly earlier time, so a rewrite shows even if the
		// clock barely moves.
		cache.setLastModified(System.currentTimeMillis() - 60000);
		long before = cache.lastModified();
		RefreshableView pull = (RefreshableView) a.findViewById(R.id.refreshable_view);
		// Down at 100, a small move to 140, then a long move to 900 pulls far enough to reach the
		// refreshing state; the up at 900 releases the pull.
		touch(pull, MotionEvent.ACTION_DOWN, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 140);
		touch(pull, MotionEvent.ACTION_MOVE, 900);
		touch(pull, MotionEvent.ACTION_UP, 900);
		assertEquals("正在刷新…", ((TextView) pull.findViewById(R.id.description)).getText().toString());
		assertTrue(AppHost.waitFor(() -> cache.lastModified() > before));

		// "more" of the heat section: page 1 of 20, then at its end page 2 with the last 4
		a.findViewById(R.id.tv_guestrecomand_more_data).performClick();
		Fragment more = a.getSupportFragmentManager().findFragmentByTag(MoreMusicListFragment.class.getName());
		ListView list = (ListView) more.getView().findViewById(R.id.lv_musiclist);
		assertTrue(AppHost.waitFor(() -> {
			// Each try idles the main looper for 100 ms so that the fragment's delayed work can
			// run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return list.getAdapter() != null;
		}));
		assertEquals("为您推荐", ((TextView) more.getView().findViewById(R.id.tv_topfragment_title)).getText().toString());
		assertEquals(22, list.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// A visible count equal to the total of 22 puts the end on screen before the idle state
		// asks for page 2.
		scroll.onScroll(list, 0, 22, 22);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView tip = (TextView) list.findViewById(R.id.tv_common_load_more);
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(tip.getText().toString())));
		assertEquals(27, list.getAdapter().getCount());
	}

	private static void touch(View v, int action, float y) {
		// The down and event times are both the current uptime, x is fixed at 50, and the meta
		// state is 0.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Runs whatever the event posted before the next event is sent.
		ShadowLooper.idleMainLooper();
	}
}
