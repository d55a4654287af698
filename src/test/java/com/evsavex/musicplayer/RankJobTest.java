/*
 * Walks each rank page opened from the ranks tab: paging, the week and month title navigation with
 * the previous and next links and the date wheel dialog, and the user ranks. The helper open taps
 * a rank and waits for its list's adapter. top treats the last fragment in the manager as the page
 * just opened. songs keeps only the song rows. The field a is set at the start of each test and
 * read by open and top, so they may be called only after AppHost.start.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.wheelview.WheelView;
import com.entity.MusicBasicEntity;
import com.entity.Users;
import com.evsavex.musicplayer.fragments.UserIndexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 3: new and hot TOP500, week and month with previous/next and the date wheels, new and hot user ranks. */
@RunWith(RobolectricTestRunner.class)
public class RankJobTest {
	/**
	 * Set by each test before open or top is called, since both helpers read it.
	 */
	private MainActivity a;

	@Test
	public void ranks() {
		a = AppHost.start();

		// new TOP500: newest first, 20 a page, the last 5 at its end
		ListView list = open(R.id.ranlist_new_container, R.id.lv_musiclist);
		// getItemAtPosition counts header views, so this cast holds only if position 0 is already
		// a song.
		assertEquals("晨光", ((MusicBasicEntity) list.getItemAtPosition(0)).getSongName());
		assertEquals(20, songs(list).size());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// A first visible item of 0 with 22 of 22 items shown puts the last row on screen. Going
		// idle afterwards makes the listener ask for page 2, which adds 5 songs to the 20 for a
		// total of 25.
		scroll.onScroll(list, 0, 22, 22);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppHost.waitFor(() -> songs(list).size() == 25));
		assertEquals("朝/暮", songs(list).get(24).getSongName());
		// hot TOP500: by clicks
		ListView hot = open(R.id.ranlist_hot_container, R.id.lv_musiclist);
		assertEquals(20, songs(hot).size());

		// week: the last 7 days first (the seed's 4 new songs); next stops at the server's week
		ListView week = open(R.id.ranlist_week_container, R.id.lv_musiclist);
		assertEquals(4, songs(week).size());
		TextView weekTitle = (TextView) top().getView().findViewById(R.id.tv_ranklist_datecurrent);
		String w0 = weekTitle.getText().toString();
		assertTrue(w0.matches("\\d{4}年第\\d+周"));
		top().getView().findViewById(R.id.tv_ranklist_next).performClick();
		// Next on the newest week leaves the title as it was.
		assertEquals(w0, weekTitle.getText().toString());
		// previous: the week before the last full one, 7 to 20 days back
		top().getView().findViewById(R.id.tv_ranklist_pre).performClick();
		assertNotEquals(w0, weekTitle.getText().toString());
		// While the previous week loads, the adapter may be null or still hold the newest songs.
		// The wait therefore also needs a first song other than the one that tops the new list.
		assertTrue(AppHost.waitFor(() -> week.getAdapter() != null && songs(week).size() > 0
				&& !songs(week).get(0).getSongName().equals("晨光")));
		for (MusicBasicEntity s : songs(week)) {
			// The first 10 characters of the upload time are parsed as yyyy-MM-dd. The date must
			// lie 7 to 20 days before today inclusive, and the raw upload time is the message when
			// it doesn't.
			LocalDate day = LocalDate.parse(s.getUploadtime().substring(0, 10));
			assertTrue(s.getUploadtime(), !day.isBefore(LocalDate.now().minusDays(20)) && !day.isAfter(LocalDate.now().minusDays(7)));
		}
		top().getView().findViewById(R.id.tv_ranklist_next).performClick();
		assertEquals(w0, weekTitle.getText().toString());

		// month: title the last full month (on the 1st, this month); previous gives the month before; the wheels take it back
		ListView month = open(R.id.ranlist_month_container, R.id.lv_musiclist);
		TextView monthTitle = (TextView) top().getView().findViewById(R.id.tv_ranklist_datecurrent);
		LocalDate today = LocalDate.now();
		// On the 1st the title shows the current month, otherwise the month before. So on the 15th
		// of month 5 it reads month 4, and on the 1st of month 5 it reads month 5.
		LocalDate last = today.getDayOfMonth() == 1 ? today : today.withDayOfMonth(1).minusMonths(1);
		assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", monthTitle.getText().toString());
		// A one-element array, so the lambdas can compare against the adapter shown before. A new
		// adapter instance marks that the reload is done.
		final Object[] shown = { month.getAdapter() };
		top().getView().findViewById(R.id.tv_ranklist_pre).performClick();
		LocalDate before = last.minusMonths(1);
		assertEquals(before.getYear() + "年" + before.getMonthValue() + "月", monthTitle.getText().toString());
		// The yyyy-MM prefix of the month before, which every upload time must start with.
		String bym = before.toString().substring(0, 7);
		assertTrue(AppHost.waitFor(() -> month.getAdapter() != shown[0]
				&& songs(month).stream().allMatch(s -> s.getUploadtime().startsWith(bym))));
		// Recorded again, so the wheel choice below is judged by its own reload and not by the
		// previous one.
		shown[0] = month.getAdapter();
		monthTitle.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView years = (WheelView) d.findViewById(R.id.wheelview_date_first);
		WheelView months = (WheelView) d.findViewById(R.id.wheelview_date_second);
		assertEquals(String.valueOf(last.getYear()), years.getAdapter().getItem(years.getCurrentItem()));
		// The month wheel is set to last's month value minus 1, its items starting at index 0.
		months.setCurrentItem(last.getMonthValue() - 1);
		d.findViewById(R.id.tv_common_dialog_ok).performClick();
		assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", monthTitle.getText().toString());
		String ym = last.toString().substring(0, 7);
		// Besides a new adapter, at least one song is needed, so an empty list cannot pass the
		// allMatch check.
		assertTrue(AppHost.waitFor(() -> month.getAdapter() != shown[0] && songs(month).size() > 0
				&& songs(month).stream().allMatch(s -> s.getUploadtime().startsWith(ym))));

		// user ranks: newest users (seed's newest, or one registered since), users by heat; a tap opens the user's home
		ListView newUsers = open(R.id.ranlist_user_new_container, R.id.lv_userlist);
		// At least 6, because users registered since the seed can join the newest ones.
		assertTrue(newUsers.getCount() >= 6);
		ListView hotUsers = open(R.id.ranlist_user_hot_container, R.id.lv_userlist);
		Users first = (Users) hotUsers.getItemAtPosition(0);
		assertEquals("小爱", first.getNickName());
		hotUsers.performItemClick(null, 0, 0);
		// The user home is tagged with the fragment class name, "-" and the user id, here 1001 for
		// the user in row 0.
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(UserIndexFragment.class.getName() + "-1001"));
	}

	/** Two quick taps on previous show the week two back alone, not the week between with it added on. */
	@Test
	public void weekPreviousTwice() {
		a = AppHost.start();
		ListView week = open(R.id.ranlist_week_container, R.id.lv_musiclist);
		top().getView().findViewById(R.id.tv_ranklist_pre).performClick();
		top().getView().findViewById(R.id.tv_ranklist_pre).performClick();
		LocalDate today = LocalDate.now();
		// getDayOfWeek runs from 1 for Monday to 7 for Sunday, so the modulo gives 0 on Sunday and
		// 1 to 6 otherwise. Adding 14 steps back two weeks more: on a Wednesday (3), end is 17
		// days back. Every song must be dated strictly before end.
		LocalDate end = today.minusDays(today.getDayOfWeek().getValue() % 7 + 14);
		assertTrue(AppHost.waitFor(() -> songs(week).size() > 0
				&& songs(week).stream().allMatch(s -> LocalDate.parse(s.getUploadtime().substring(0, 10)).isBefore(end))));
	}

	/** A week picked after the year wheel moved is the week shown, and next's limit stays at the server's week. */
	@Test
	public void weekPickedAfterTheYearMoved() {
		a = AppHost.start();
		open(R.id.ranlist_week_container, R.id.lv_musiclist);
		TextView title = (TextView) top().getView().findViewById(R.id.tv_ranklist_datecurrent);
		title.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// a slow drag one row (36 px here) down turns the year wheel back a year
		WheelView years = (WheelView) d.findViewById(R.id.wheelview_date_first);
		// All three events share t as their down time, and their event times are a second apart,
		// which keeps the drag's speed low.
		long t = SystemClock.uptimeMillis();
		years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 86, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 86, 0));
		assertEquals(String.valueOf(LocalDate.now().getYear() - 1), years.getAdapter().getItem(years.getCurrentItem()));
		d.findViewById(R.id.tv_common_dialog_ok).performClick();
		// With no week chosen after the year moved, the title shows week 1 of the year before.
		String picked = (LocalDate.now().getYear() - 1) + "年第1周";
		assertEquals(picked, title.getText().toString());
		top().getView().findViewById(R.id.tv_ranklist_next).performClick();
		// Next must move off the picked week, since it lies well before the server's week.
		assertNotEquals(picked, title.getText().toString());
	}

	/** Taps a rank on the ranks tab; returns the list of the page it opens, once its first page is in. */
	private ListView open(int rank, int listId) {
		a.findViewById(rank).performClick();
		// The page just opened is the last fragment, and the list is searched in that page's view
		// only.
		ListView list = (ListView) top().getView().findViewById(listId);
		assertTrue(AppHost.waitFor(() -> {
			// Advances the main looper's clock by 100 ms on each check and runs what is due, so
			// posted answers reach the page.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return list.getAdapter() != null;
		}));
		return list;
	}

	private Fragment top() {
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// Assumes the page on screen is the last entry in the manager's list.
		return all.get(all.size() - 1);
	}

	private static List<MusicBasicEntity> songs(ListView list) {
		List<MusicBasicEntity> songs = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows that are not songs, such as headers or footers, are skipped, so sizes and
			// indexes count songs only.
			if (list.getItemAtPosition(i) instanceof MusicBasicEntity) {
				songs.add((MusicBasicEntity) list.getItemAtPosition(i));
			}
		}
		return songs;
	}
}
