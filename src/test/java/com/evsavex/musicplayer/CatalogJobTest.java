/*
 * Drives a genre's catalog page through the activity. Tapping the first genre button opens the
 * catalog fragment, whose child fragments hold the hot and new lists. The new list's page size is
 * shrunk so that scrolling to its end asks for a second page, and the logged request and the
 * footer text show that the list stops there. Last, a row's add control fills a play list that was
 * emptied first.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.ui.ListViewWithLoadingFooter;
import com.entity.MusicBasicEntity;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.fragments.MusicCatalogFragment;
import com.evsavex.musicplayer.fragments.MusicCatalog_New_ListViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 2: a genre's hot and new lists, paging of the new list, "+" adds to the play list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobTest {

	@Test
	public void genreHotAndNewListsPageAndAdd() {
		MainActivity a = AppHost.start();
		RadioGroup genres = (RadioGroup) a.findViewById(R.id.app_nav_group_firstrow);
		RadioButton first = (RadioButton) genres.getChildAt(0);
		assertEquals("1", first.getTag());
		first.performClick();
		// The fragment is found by its class name used as a tag, so catalog can be null until the
		// transaction runs, and the wait checks for that before reading its view.
		final MusicCatalogFragment catalog = (MusicCatalogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(MusicCatalogFragment.class.getName());
		AppHost.waitFor(() -> catalog != null && catalog.getView() != null);
		assertEquals(first.getText(), ((TextView) catalog.getView().findViewById(R.id.music_catalog_name)).getText());

		// hot tab first: the six songs of genre 1 (the seed's ids 4, 8, ... 24)
		ListView hot = list(catalog.getChildFragmentManager().getFragments().get(0));
		assertTrue(AppHost.waitFor(() -> hot.getAdapter() != null));
		assertEquals(6, songs(hot).size());

		// new tab: the same songs, newest first
		((RadioButton) ((RadioGroup) catalog.getView().findViewById(R.id.music_catalog_nav)).getChildAt(1)).performClick();
		// The child fragment at index 1 exists only after the new tab's button has been clicked.
		Fragment newFragment = catalog.getChildFragmentManager().getFragments().get(1);
		assertTrue(newFragment instanceof MusicCatalog_New_ListViewFragment);
		ListViewWithLoadingFooter news = list(newFragment);
		// the seed's genre holds fewer songs than a page of 20: a page of 6 lets its end ask the next page
		news.setPageSize(6);
		assertTrue(AppHost.waitFor(() -> news.getAdapter() != null));
		List<String> names = songs(news);
		assertEquals("[远方, 落叶, 归途, 灯火, 月光, 回声]", names.toString());

		// scrolled to its end, the new list asks page 2 (not page 1 again) and ends there
		ShadowLog.clear();
		AbsListView.OnScrollListener scroll = shadowOf(news).getOnScrollListener();
		int total = news.getAdapter().getCount();
		// Reporting first visible 0 with a visible count equal to the total puts the last row on
		// screen, and the idle state change that follows lets the list act on it.
		scroll.onScroll(news, 0, total, total);
		scroll.onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView tip = (TextView) news.findViewById(R.id.tv_common_load_more);
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(tip.getText().toString())));
		assertTrue(ShadowLog.getLogsForTag("MusicCatalog_New_ListViewFragment").get(0).msg.endsWith("&pi=2"));
		// The second page adds no songs, so the names still equal the first page's six.
		assertEquals(names, songs(news));

		// "+" on a row adds that song to the play list (it starts playing as the list was empty)
		PlayListUtils.clearUpPlayList();
		// Child 1 is the second row, the song at index 1 of names, so at least two children must
		// be laid out.
		AppHost.waitFor(() -> news.getChildCount() > 1);
		news.getChildAt(1).findViewById(R.id.add_to_playlsit_layout).performClick();
		assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());
		assertEquals(1, PlayListUtils.getPlayList().size());
		assertEquals("落叶", PlayListUtils.getPlayList().get(0).getSongName());
	}

	private static ListViewWithLoadingFooter list(Fragment f) {
		AppHost.waitFor(() -> f.getView() != null);
		return (ListViewWithLoadingFooter) f.getView().findViewById(R.id.lv_musiclist);
	}

	/**
	 * Collects song names in adapter order. Entries that are not MusicBasicEntity, such as a
	 * footer's, are skipped, so only songs are counted.
	 */
	private static List<String> songs(ListView list) {
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof MusicBasicEntity) {
				names.add(((MusicBasicEntity) o).getSongName());
			}
		}
		return names;
	}
}
