/*
 * Exercises a user's home page and the pages reached from its tabs, rows and menu, in the activity
 * a with its FragmentManager fm. home and login set both fields, so one of them must run before
 * open, toggle or any lookup through fm. Later home calls reuse the running activity, so several
 * homes stack up in it. Lists are found by a depth-first search for the first AdapterView, and
 * rows are counted without ListView headers and footers. Server state is read directly over HTTP
 * where the outcome depends on earlier runs.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.MusicBasicEntity;
import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.fragments.UserFansIntrestedListFragment;
import com.evsavex.musicplayer.fragments.UserIndexFragment;
import com.evsavex.musicplayer.fragments.UserIndexMsgListFragment;
import com.evsavex.musicplayer.fragments.UserIndexMusicAlbumMusicListFragment;
import com.evsavex.musicplayer.fragments.UserIndexMusicAlbumsFragment;
import com.evsavex.musicplayer.fragments.UserIndexMusicListFragment;
import com.evsavex.musicplayer.fragments.UserIndexPhotoAlbumsFragment;
import com.evsavex.musicplayer.fragments.UserIndexPhotoListFragment;
import com.evsavex.musicplayer.fragments.UserIndexPresentsListFragment;
import com.evsavex.musicplayer.fragments.UserIndexVisitorsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 20: alice's (1001) home page from the seed, and what a signed-in visitor does there. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeJobTest {
	/**
	 * Null at the start of each test, because JUnit makes a new instance per test. home or login
	 * sets it, and later home calls reuse it.
	 */
	private MainActivity a;
	private FragmentManager fm;

	/** Opens the user's home as every avatar and user row does, and waits for the profile. */
	private View home(int uid) {
		// Reusing the running activity makes repeated calls add homes to the same FragmentManager
		// instead of starting a new app.
		a = a == null ? AppHost.start() : a;
		fm = a.getSupportFragmentManager();
		AppFragmentUtil.showUserIndexFragment(fm, uid);
		// The tag is the class name plus "-" plus the uid, for example the class name followed by
		// "-1001", so homes of different users can exist side by side.
		String tag = UserIndexFragment.class.getName() + "-" + uid;
		// A home counts as ready when its fragment exists, has a view, and its visitors tab text
		// matches a number. That number is taken as the sign that the profile counts have arrived.
		assertTrue(AppHost.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
				&& JobSteps.text(fm.findFragmentByTag(tag).getView(), R.id.tv_user_home_nav_visitors).matches("访客 \\d+")));
		return fm.findFragmentByTag(tag).getView();
	}

	/** Taps the view, then waits for the page tagged with the class's name to list rows. */
	private AdapterView<?> open(View tap, Class<?> page) {
		tap.performClick();
		// One-slot array so the waiting lambda can hand back the list it found.
		AdapterView<?>[] list = new AdapterView<?>[1];
		assertTrue(page.getSimpleName(), AppHost.waitFor(() -> {
			Fragment f = fm.findFragmentByTag(page.getName());
			// While the wait runs, the page may be missing or may have no view yet; both count as
			// not ready. The list must also have at least one data row.
			list[0] = f == null || f.getView() == null ? null : find(f.getView());
			return list[0] != null && rows(list[0]) > 0;
		}));
		return list[0];
	}

	/**
	 * Depth-first search that returns the view itself if it is an AdapterView, otherwise the first
	 * AdapterView among its descendants in child order, or null.
	 */
	private static AdapterView<?> find(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = find(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int rows(AdapterView<?> list) {
		if (list instanceof ListView) {
			ListView l = (ListView) list;
			// A ListView's getCount includes headers and footers, so both are taken off. For
			// example, getCount 5 with one header and no footer gives 4 rows.
			return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
		}
		return list.getCount();
	}

	private static Object first(AdapterView<?> list) {
		// The first data item sits after any headers, so its position is the header count in a
		// ListView and 0 in any other AdapterView.
		return list.getItemAtPosition(list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
	}

	private static void tapFirst(AdapterView<?> list) {
		int p = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		// getChildAt takes the index among the visible children, so the child matches position p
		// only while the list is scrolled to its top.
		list.performItemClick(list.getChildAt(p), p, list.getItemIdAtPosition(p));
	}

	@Test
	public void profileCountsAndItsPages() {
		View v = home(1001);
		assertTrue(AppHost.waitFor(() -> "小爱".equals(JobSteps.text(v, R.id.tv_content_nickname))));
		assertEquals("歌曲 4", JobSteps.text(v, R.id.tv_user_home_nav_music));
		assertEquals("相册 2", JobSteps.text(v, R.id.tv_user_home_nav_imagealbum));
		assertTrue(AppHost.waitFor(() -> JobSteps.text(v, R.id.tv_user_home_nav_bgmusic_count).equals("2首")));
		assertEquals("星河", JobSteps.text(v, R.id.tv_user_home_nav_bgmusic_title));
		// a retry loads the page again and keeps one background-music listener
		Intent musicState = new Intent("com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		// The receivers for the music-state broadcast are counted before the retry, so the check
		// after it shows that onRetry registers no second one.
		int listeners = shadowOf(a.getApplication()).getReceiversForIntent(musicState).size();
		((TextView) v.findViewById(R.id.tv_user_home_nav_bgmusic_title)).setText("");
		((UserIndexFragment) fm.findFragmentByTag(UserIndexFragment.class.getName() + "-1001")).onRetry();
		// The title was cleared by hand just before, so seeing it again proves that the retry
		// reloaded the page.
		assertTrue(AppHost.waitFor(() -> JobSteps.text(v, R.id.tv_user_home_nav_bgmusic_title).equals("星河")));
		assertEquals(listeners, shadowOf(a.getApplication()).getReceiversForIntent(musicState).size());
		v.findViewById(R.id.tv_user_home_nav_bgmusic_paused).performClick();
		assertEquals("开始播放背景音乐", ShadowToast.getTextOfLatestToast());
		// Pressing play puts the background songs into the play list. The second entry must carry
		// the song name and, in getAddtion, the home's uid 1001.
		List<MusicBasicEntity> played = PlayListUtils.getPlayList();
		assertEquals("归途", played.get(1).getSongName());
		assertEquals(1001, played.get(1).getAddtion());
		// The mini player title is searched in the whole window, not in the home fragment's view.
		assertTrue(AppHost.waitFor(() -> JobSteps.text(a.getWindow().getDecorView(), R.id.mini_player_playing_title).equals("星河")));

		AdapterView<?> songs = open(v.findViewById(R.id.tv_user_home_nav_music), UserIndexMusicListFragment.class);
		assertEquals(4, rows(songs));
		View songsPage = fm.findFragmentByTag(UserIndexMusicListFragment.class.getName()).getView();
		// The newest filter must keep the same four rows. The wait ends once the first row is the
		// expected song.
		songsPage.findViewById(R.id.filter_nav_new).performClick();
		assertTrue(AppHost.waitFor(() -> rows(songs) == 4 && "山歌".equals(((MusicBasicEntity) first(songs)).getSongName())));

		AdapterView<?> albums = open(v.findViewById(R.id.tv_user_home_nav_musicalbum), UserIndexMusicAlbumsFragment.class);
		tapFirst(albums);
		assertTrue(AppHost.waitFor(() -> {
			Fragment f = fm.findFragmentByTag(UserIndexMusicAlbumMusicListFragment.class.getName());
			// The album's song list is looked up again on every pass, since its fragment may not
			// exist yet right after the tap. Exactly three rows are expected.
			return f != null && f.getView() != null && find(f.getView()) != null && rows(find(f.getView())) == 3;
		}));

		AdapterView<?> photoAlbums = open(v.findViewById(R.id.tv_user_home_nav_imagealbum), UserIndexPhotoAlbumsFragment.class);
		assertEquals(2, rows(photoAlbums));
		// a loaded cover stays when its row is bound again to the same album, as a redraw does
		View albumRow = photoAlbums.getChildAt(0);
		ImageView cover = albumRow.findViewById(R.id.album_cover);
		// The cover must first move off the no_covers placeholder; otherwise the rebind check
		// below would prove nothing.
		assertTrue(AppHost.waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.no_covers));
		// Binding position 0 again, with the row's own view as convertView, imitates a redraw. The
		// cover must still hold a bitmap afterwards.
		photoAlbums.getAdapter().getView(0, albumRow, photoAlbums);
		assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
		tapFirst(photoAlbums);
		AdapterView<?>[] photos = new AdapterView<?>[1];
		ImageView[] photo = new ImageView[1];
		assertTrue(AppHost.waitFor(() -> {
			Fragment f = fm.findFragmentByTag(UserIndexPhotoListFragment.class.getName());
			photos[0] = f == null || f.getView() == null ? null : find(f.getView());
			// Only a photo view with a tag and a click listener is taken, because the tap needs
			// both.
			photo[0] = photos[0] == null ? null : tagged(photos[0]);
			return photo[0] != null;
		}));
		photo[0].performClick();
		// Robolectric records the started intent without launching it, so the test builds the
		// viewer from that intent itself.
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		ImageViewActivity iv = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
		assertEquals(3, viewer.getIntExtra("image_size", -1));
		// The expected indicator is formatted from the same index extra and the total 3, so it
		// holds for whichever photo was tapped.
		assertEquals(iv.getString(R.string.viewpager_indicator, viewer.getIntExtra("image_index", -1), 3),
				JobSteps.text(iv.getWindow().getDecorView(), R.id.indicator));
		// once its photo is in, a tap on the photo closes the viewer
		View[] page = new View[1];
		// A viewer page counts as loaded once its loading view is GONE; if several qualify, the
		// last one found is kept.
		assertTrue(AppHost.waitFor(() -> {
			for (Fragment f : iv.getSupportFragmentManager().getFragments()) {
				if (f.getView() != null && f.getView().findViewById(R.id.loading).getVisibility() == View.GONE) {
					page[0] = f.getView();
				}
			}
			return page[0] != null;
		}));
		View image = page[0].findViewById(R.id.image);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the image's centre, at the same time, make a tap. After it the
		// viewer must be finishing.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		AppHost.settle();
		assertTrue(iv.isFinishing());
		// opened at the third photo, swiped back to the first and turned, the viewer still tells the first
		tagged(photos[0].getChildAt(photos[0].getChildCount() - 1)).performClick();
		Intent third = shadowOf(a).getNextStartedActivity();
		assertEquals(3, third.getIntExtra("image_index", -1));
		ActivityController<ImageViewActivity> turned = Robolectric.buildActivity(ImageViewActivity.class, third).setup();
		((ViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(0);
		// recreate destroys and rebuilds the activity. The indicator must then follow the pager's
		// page 0 rather than the intent's index 3.
		turned.recreate();
		assertEquals("1/3", JobSteps.text(turned.get().getWindow().getDecorView(), R.id.indicator));

		assertTrue(rows(open(v.findViewById(R.id.tv_user_home_nav_presents), UserIndexPresentsListFragment.class)) > 0);
		AdapterView<?> visitors = open(v.findViewById(R.id.tv_user_home_nav_visitors), UserIndexVisitorsFragment.class);
		// a retry reloads the counts and the list under the one header
		((UserIndexVisitorsFragment) fm.findFragmentByTag(UserIndexVisitorsFragment.class.getName())).onRetry();
		assertTrue(AppHost.waitFor(() -> rows(visitors) > 0));
		// After the retry the visitors list must still have exactly one header, not a second one
		// added by the reload.
		assertEquals(1, ((ListView) visitors).getHeaderViewsCount());
		// Fans and following use the same fragment class and so the same tag in open. Fans need at
		// least one row; following needs exactly one.
		assertTrue(rows(open(v.findViewById(R.id.tv_userr_focused), UserFansIntrestedListFragment.class)) > 0);
		assertEquals(1, rows(open(v.findViewById(R.id.tv_user_intrested), UserFansIntrestedListFragment.class)));
		assertTrue(rows(open(v.findViewById(R.id.tv_user_home_nav_msgs), UserIndexMsgListFragment.class)) >= 2);
	}

	/** The first photo view of the list that its loader has tagged (the tap needs the tag). */
	private static ImageView tagged(View v) {
		if (v instanceof ImageView && v.getTag() != null && v.hasOnClickListeners()) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = tagged(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Always starts a fresh activity, unlike home, so the session begins signed in before any home
	 * is opened.
	 */
	private void login(String name, String pwd) {
		a = AppHost.start();
		fm = a.getSupportFragmentManager();
		JobSteps.login(a, name, pwd);
	}

	/** The server's follow or black flag of david (1004) for alice, as the home page reads it. */
	private static boolean flag(String name) throws Exception {
		// Reads the server directly, bypassing the app, asking for uid 1001 with luid 1004 as the
		// viewer.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.musicsite.example/handle/ProcessHandle.ashx").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("m=f&uid=1001&luid=1004".getBytes(StandardCharsets.UTF_8));
		// The check is textual on the JSON: a flag that is false and one that is absent both read
		// as false.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"" + name + "\":true");
	}

	/** The "more" menu's follow or blacklist item: the toast tells the change the server then holds, and the menu then offers the reverse. */
	private void toggle(View home, int item, String flag, String on, String off) throws Exception {
		// Earlier runs may leave the flag either way, so it is read first. The expected toast and
		// the later state both follow from it.
		boolean before = flag(flag);
		home.findViewById(R.id.img_more_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		// If the flag was set, the item turns it off, so the off toast is expected. For example,
		// isfocused true expects the unfollow toast.
		assertTrue(AppHost.waitFor(() -> (before ? off : on).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(!before, flag(flag));
		home.findViewById(R.id.img_more_action).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The reopened menu's item must start with the cancel prefix exactly when the flag is now
		// set.
		assertEquals(!before, JobSteps.text(menu.getWindow().getDecorView(), item).startsWith("取消"));
		// The menu is dismissed so that the next toggle's getLatestDialog returns the menu it
		// opens.
		menu.dismiss();
	}

	@Test
	public void followBlacklistAndGuestbook() throws Exception {
		login("david", "david123");
		View v = home(1001);
		toggle(v, R.id.menu_item_befans, "isfocused", "关注成功", "已取消关注");
		toggle(v, R.id.menu_item_blackrooms, "isblacked", "已加入黑名单", "已移出黑名单");

		// nanoTime makes the post unique, so the search below finds this run's post and not an
		// older one.
		String post = "来看看你 " + System.nanoTime();
		v.findViewById(R.id.tv_writemsg).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		((EditText) write.findViewById(R.id.et_content)).setText("短");
		write.findViewById(R.id.img_send).performClick();
		assertEquals("留言内容长度5-200个字符", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.et_content)).setText(post);
		write.findViewById(R.id.img_send).performClick();
		assertTrue(AppHost.waitFor(() -> contains(v.findViewById(R.id.lv_usermsglist), post)));

		ViewGroup msgs = v.findViewById(R.id.lv_usermsglist);
		// The first guestbook row is clicked to reply, and its dialog hint must name david's
		// nickname.
		msgs.getChildAt(0).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		assertEquals("回复:大卫", ((EditText) reply.findViewById(R.id.et_content)).getHint().toString());
		((EditText) reply.findViewById(R.id.et_content)).setText("回复 " + post);
		reply.findViewById(R.id.img_send).performClick();
		// The reply must appear inside the first row's views.
		assertTrue(AppHost.waitFor(() -> contains(msgs.getChildAt(0), "回复 " + post)));

		// david opens his own home (1004) in the same activity, and following himself must be
		// refused with a toast.
		home(1004).findViewById(R.id.img_more_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_item_befans).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first search that is true when any TextView in the tree contains the text, the view
	 * itself included.
	 */
	private static boolean contains(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Issue 10 item 6: re-opening an earlier user's home drops that user's id, so the newer page stays tracked;
	 * re-opening the newest one replaces its page (the ids kept from the other tests, at most two, leave the count as it is). */
	@Test
	public void reopenedHomeKeepsTrackOfTheOthers() {
		// Opens the homes in the order 1002, 1003, 1002, 1003, 1003. Each earlier home is
		// reopened, then the newest one twice, and exactly two UserIndexFragment instances must
		// remain in fm.
		home(1002);
		home(1003);
		home(1002);
		home(1003);
		home(1003);
		List<Fragment> pages = new ArrayList<>();
		for (Fragment f : fm.getFragments()) {
			if (f instanceof UserIndexFragment) {
				pages.add(f);
			}
		}
		assertEquals(2, pages.size());
	}
}
