/*
 * Runs the search page through one session. It covers an empty key, a key with a full page of
 * songs under both orders, and load-more paging with an offline failure. It then covers a key with
 * no songs, the history list with a repeat and a clear, and the offline error with retry. All
 * steps share one page and the network switch, so each depends on what the earlier ones left, such
 * as the keys kept in the history. row adds the header count, so index 0 is the first song.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.MusicBasicEntity;
import com.evsavex.musicplayer.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: search by key and order, the history, the empty-key tip and the retry after an error. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
	/**
	 * Set once the search fragment has a view, and read by the later steps.
	 */
	private View view;

	@Test
	public void search() {
		MainActivity a = AppHost.start();
		a.findViewById(R.id.img_search).performClick();
		// The fragment is added after the click, so both the fragment and its view are awaited
		// before use.
		AppHost.waitFor(() -> fragment(a) != null && fragment(a).getView() != null);
		view = fragment(a).getView();
		EditText key = (EditText) view.findViewById(R.id.ed_search_txt);
		ListView results = (ListView) view.findViewById(R.id.lv_musiclist);
		ListView history = (ListView) view.findViewById(R.id.lv_searchhistory);

		// an empty key gives the tip and sends nothing
		key.setText("  ");
		view.findViewById(R.id.img_search).performClick();
		assertEquals(a.getString(R.string.search_fragment_tip), ShadowToast.getTextOfLatestToast());

		// "a" is in every user name but bobby's: 20 songs, then newest first on "by time"
		key.setText("a");
		view.findViewById(R.id.img_search).performClick();
		assertTrue(AppHost.waitFor(() -> JobSteps.count(results) == 20));
		view.findViewById(R.id.rdb_sort_by_time).performClick();
		// Switching the order reloads the list; id 2 in row 0 marks that the reload is in.
		assertTrue(AppHost.waitFor(() -> JobSteps.count(results) == 20 && row(results, 0).getId() == 2));
		for (int i = 0; i < 20; i++) {
			assertTrue(!"阿博".equals(row(results, i).getNickName()));
			// Under this order each row's id must be larger than the id of the row above it.
			assertTrue(i == 0 || row(results, i).getId() > row(results, i - 1).getId());
		}
		// a full page: at its end the list asks page 2, which holds no more songs
		AbsListView.OnScrollListener scroll = shadowOf(results).getOnScrollListener();
		scroll.onScroll(results, 0, 22, 22);
		scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView tip = (TextView) results.findViewById(R.id.tv_common_load_more);
		// The footer text must change while the count stays 20, because page 2 adds no songs.
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(tip.getText().toString()) && JobSteps.count(results) == 20));

		// page 2 fails offline; back online, the next order's list still asks its page 2
		view.findViewById(R.id.rdb_sort_default).performClick();
		// A new footer view means the list for the default order was rebuilt, so the scroll below
		// asks for its page 2.
		assertTrue(AppHost.waitFor(() -> results.findViewById(R.id.tv_common_load_more) != tip));
		JobSteps.network(false);
		scroll.onScroll(results, 0, 22, 22);
		scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView failed = (TextView) results.findViewById(R.id.tv_common_load_more);
		assertTrue(AppHost.waitFor(() -> "加载失败，点击重试".equals(failed.getText().toString())));
		JobSteps.network(true);
		view.findViewById(R.id.rdb_sort_by_time).performClick();
		// Switching order back online again builds a new footer, and that list must still reach
		// its end on page 2.
		assertTrue(AppHost.waitFor(() -> results.findViewById(R.id.tv_common_load_more) != failed));
		scroll.onScroll(results, 0, 22, 22);
		scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView next = (TextView) results.findViewById(R.id.tv_common_load_more);
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(next.getText().toString())));

		// a key without songs says so
		key.setText("zz<b>");
		view.findViewById(R.id.img_search).performClick();
		TextView empty = (TextView) view.findViewById(R.id.tv_empty_title);
		assertTrue(AppHost.waitFor(() -> empty.getText().toString().equals("没有搜索到有关\"zz<b>\"的歌曲")));

		// clearing the key shows the history, newest first; picking one searches it again
		view.findViewById(R.id.img_clear).performClick();
		// Three rows: the two keys searched so far, newest first, and a last row that is used
		// later to clear the history.
		assertTrue(AppHost.waitFor(() -> history.getVisibility() == View.VISIBLE && history.getAdapter() != null
				&& history.getAdapter().getCount() == 3));
		assertEquals("zz<b>", history.getAdapter().getItem(0));
		assertEquals("a", history.getAdapter().getItem(1));
		// Row 1 is the older key; picking it fills the key field and runs the search again.
		history.performItemClick(history, 1, 1);
		assertEquals("a", key.getText().toString());
		assertTrue(AppHost.waitFor(() -> JobSteps.count(results) == 20));

		// the footer row clears the history after the confirm
		view.findViewById(R.id.img_clear).performClick();
		// The wait's result is not asserted; the click below only needs the adapter in place.
		AppHost.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
		history.performItemClick(history, 2, 2);
		// Row 2, the last row, asks for a confirm, and OK hides the history at once. A later clear
		// then shows nothing, because the history is empty.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_common_dialog_ok).performClick();
		assertEquals(View.GONE, history.getVisibility());
		view.findViewById(R.id.img_clear).performClick();
		assertTrue(AppHost.waitFor(() -> history.getVisibility() == View.GONE));

		// offline the search shows the network error; back online, retry searches again
		JobSteps.network(false);
		key.setText("夜");
		view.findViewById(R.id.img_search).performClick();
		View retry = view.findViewById(R.id.bt_common_netword_reload);
		// Offline, the retry button is shown at once after the tap, without any wait.
		assertTrue(retry.isShown());
		JobSteps.network(true);
		retry.performClick();
		assertTrue(AppHost.waitFor(() -> JobSteps.count(results) == 2 && !retry.isShown()));
		assertEquals("夜雨", row(results, 0).getSongName());
	}

	private static Fragment fragment(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
	}

	private static MusicBasicEntity row(ListView list, int i) {
		// Adapter positions include header views, so the header count is added to i.
		return (MusicBasicEntity) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}
}
