/*
 * Runs the player screen through one long scenario built on a search for 光: the song with id 1 is
 * played and the other two hits are queued behind it, their names kept in order. With the player
 * open it checks song info, the login gate on like and comment, posting and praising comments, the
 * server refusing a second like and a second store into the same directory, the offline store
 * path, both share routes, next, and the three play modes. The helpers finish tween animations so
 * fragments appear and go at once, find fragments by their class-name tag, and read comment rows
 * past any list headers.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.MusicBasicEntity;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.fragments.LoginFragment;
import com.evsavex.musicplayer.fragments.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Job 7: the player screen: song info, comments (list, add, praise), like, store, same listeners,
 * share, next and the play modes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

	@Test
	public void player() {
		MainActivity a = AppHost.start();
		// "光": 晨光 (song 1: three comments and two listeners in the seed), 月光, 微光
		ListView results = AppHost.search(a, "光");
		assertTrue(AppHost.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 3));
		// order[0] is the playing song, then order[1] and order[2] are the queued ones in the
		// order they were added.
		String[] order = new String[3];
		int k = 1;
		// The first pass plays song 1 wherever it sits among the results, so the second pass can
		// queue the others behind it.
		for (int i = 0; i < 3; i++) {
			MusicBasicEntity song = (MusicBasicEntity) results.getAdapter().getItem(i);
			if (song.getId() == 1) {
				results.performItemClick(results, i, i);
				order[0] = song.getSongName();
			}
		}
		for (int i = 0; i < 3; i++) {
			MusicBasicEntity song = (MusicBasicEntity) results.getAdapter().getItem(i);
			// Every hit other than song 1 is added with + in result order, which becomes the play
			// list order.
			if (song.getId() != 1) {
				order[k++] = song.getSongName();
				((View) results.getAdapter().getView(i, null, results).findViewById(R.id.add_to_playlist).getParent())
						.performClick();
			}
		}
		TextView mini = (TextView) a.findViewById(R.id.mini_player_playing_title);
		// The mini player must show song 1 before the player is opened.
		assertTrue(AppHost.waitFor(() -> "晨光".equals(mini.getText().toString())));

		// the mini player opens the player: title, owner, same listeners and comments
		a.findViewById(R.id.mini_player_container).performClick();
		AppHost.waitFor(() -> fragment(a, PlayerFragment.class) != null);
		View player = fragment(a, PlayerFragment.class).getView();
		// Finishes the opening animation so the views are in their final state before they are
		// read.
		endAnimations(player);
		assertEquals("晨光", JobSteps.text(player, R.id.player_playing_title));
		assertEquals("阿博", JobSteps.text(player, R.id.player_playing_user));
		GridView listeners = (GridView) player.findViewById(R.id.listenrGridview);
		assertTrue(AppHost.waitFor(() -> listeners.getAdapter() != null && listeners.getAdapter().getCount() >= 2));
		// The indicator ends with the same listener count the grid shows.
		assertEquals("同听这首歌的人：" + listeners.getAdapter().getCount(), JobSteps.text(player, R.id.listenerindicator));
		ListView comments = (ListView) player.findViewById(R.id.lv_commentslist);
		assertTrue(AppHost.waitFor(() -> comments.getAdapter() != null && comment(comments, 0) != null));
		// Kept to check the count after a comment is posted.
		int before = JobSteps.count(comments);
		assertTrue(before >= 3);

		// song info
		player.findViewById(R.id.musicDataInforImage).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_music_name) != null));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("晨光", ((TextView) info.findViewById(R.id.tv_music_name)).getText().toString());
		// The popularity figure comes from the server's data for song 1.
		assertEquals("人气：39", ((TextView) info.findViewById(R.id.tv_music_rq)).getText().toString());
		info.dismiss();

		// like and comment need a login: like tells so, comment opens the login screen (david)
		player.findViewById(R.id.loveLayout).performClick();
		// Like without a login only shows a toast; comment opens the login page instead.
		assertEquals("登录再来操作吧", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.commentsLayout).performClick();
		AppHost.waitFor(() -> fragment(a, LoginFragment.class) != null);
		View login = fragment(a, LoginFragment.class).getView();
		((EditText) login.findViewById(R.id.et_login_username)).setText("david");
		((EditText) login.findViewById(R.id.et_login_userpwd)).setText("david123");
		login.findViewById(R.id.tv_login_button).performClick();
		// Logging in on the page opened over the player leaves the player behind it for the steps
		// below.
		assertTrue(AppHost.waitFor(UserAuthUtil::isUserLogined));

		// a comment of fewer than 5 characters is refused; a longer one shows first in the list
		player.findViewById(R.id.commentsLayout).performClick();
		Dialog post = ShadowDialog.getLatestDialog();
		EditText input = (EditText) post.findViewById(R.id.et_content);
		// Four characters, under the limit of five, so the send is refused.
		input.setText(" 好听 ");
		post.findViewById(R.id.img_send).performClick();
		assertEquals("内容不能少于5个字符", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the first row can be matched to this post.
		String words = "大卫的评论 " + System.nanoTime();
		input.setText(words);
		post.findViewById(R.id.img_send).performClick();
		assertTrue(AppHost.waitFor(() -> comment(comments, 0) != null && words.equals(comment(comments, 0).get("content"))));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// One more row than before is expected, but never more than 20.
		assertTrue(JobSteps.count(comments) == Math.min(20, before + 1));

		// praise the second comment, then take it back
		Map<String, Object> second = comment(comments, 1);
		// is_praised holds 0 or 1; the wait reads the same map the adapter holds, so it sees the
		// app change it in place.
		int praised = Integer.parseInt(second.get("is_praised").toString());
		// The adapter position adds the header count, as comment does.
		View praise = comments.getAdapter().getView(comments.getHeaderViewsCount() + 1, null, comments)
				.findViewById(R.id.img_zancomment);
		praise.performClick();
		assertTrue(AppHost.waitFor(() -> Integer.parseInt(second.get("is_praised").toString()) == 1 - praised));
		praise.performClick();
		assertTrue(AppHost.waitFor(() -> Integer.parseInt(second.get("is_praised").toString()) == praised));

		// like: a second like is refused by the server
		player.findViewById(R.id.loveLayout).performClick();
		// The first like's outcome is not asserted; only the second like must be refused.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("喜欢"));
		player.findViewById(R.id.loveLayout).performClick();
		assertTrue(AppHost.waitFor(() -> "已经喜欢过这首歌了".equals(ShadowToast.getTextOfLatestToast())));

		// store: OK without a directory asks for one; then into the first directory, twice
		for (int i = 0; i < 2; i++) {
			// The previous dialog is kept so the wait can tell when a new store dialog has
			// appeared.
			Dialog before2 = ShadowDialog.getLatestDialog();
			player.findViewById(R.id.storeLayout).performClick();
			assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before2
					&& ShadowDialog.getLatestDialog().findViewById(R.id.storeDirListListView) != null));
			Dialog store = ShadowDialog.getLatestDialog();
			// OK with no directory selected is refused with a toast.
			store.findViewById(R.id.tv_common_dialog_ok).performClick();
			assertEquals("请选择你要收藏到的专辑", ShadowToast.getTextOfLatestToast());
			ListView dirs = (ListView) store.findViewById(R.id.storeDirListListView);
			// Clicking the first directory row selects it before OK is pressed.
			dirs.getAdapter().getView(0, null, dirs).performClick();
			store.findViewById(R.id.tv_common_dialog_ok).performClick();
			String expect = i == 0 ? null : "这首歌已经在该目录中了";
			assertTrue(AppHost.waitFor(() -> expect == null ? ShadowToast.getTextOfLatestToast().contains("目录")
					|| "收藏成功".equals(ShadowToast.getTextOfLatestToast()) : expect.equals(ShadowToast.getTextOfLatestToast())));
		}

		// offline the directory list fails: its loading dialog closes
		JobSteps.network(false);
		player.findViewById(R.id.storeLayout).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JobSteps.network(true);

		// share to QQ through the stand-in, and "other ways" through the system's send
		player.findViewById(R.id.shareLayout).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		GridView targets = (GridView) share.findViewById(R.id.gv_share);
		// Position 2 is a share target that reports success with a toast.
		targets.performItemClick(targets, 2, 2);
		assertTrue(AppHost.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		player.findViewById(R.id.shareLayout).performClick();
		share = ShadowDialog.getLatestDialog();
		targets = (GridView) share.findViewById(R.id.gv_share);
		// Position 5 hands off to the system's send action.
		targets.performItemClick(targets, 5, 5);
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(send);
		// Either a direct send or a chooser wrapping it is accepted.
		assertTrue(send.toString().contains(Intent.ACTION_SEND) || send.toString().contains("CHOOSER"));

		// issue 10, item 3: next goes to the next song of the play list
		player.findViewById(R.id.player_next).performClick();
		// Next plays order[1], the first queued song.
		assertTrue(AppHost.waitFor(() -> order[1].equals(JobSteps.text(player, R.id.player_playing_title))));
		// it has no comments: the first song's count is gone
		assertTrue(AppHost.waitFor(() -> "评论".equals(JobSteps.text(player, R.id.commentsindicator))));

		// play modes: random, single, then list loop (issue 10, item 4): after the player is
		// closed, the end of the last song starts the list again
		View mode = player.findViewById(R.id.player_playmode);
		// Each click moves to the next mode; the toasts show the cycle from random through single
		// back to list loop.
		String[] toasts = { "随机播放", "单曲循环", "列表循环" };
		for (String toast : toasts) {
			mode.performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		player.findViewById(R.id.common_goback).performClick();
		endAnimations(player);
		// Closing the player must remove its fragment once the closing animation is finished.
		assertTrue(AppHost.waitFor(() -> fragment(a, PlayerFragment.class) == null));
		// A 3000 ms length makes the next song end quickly.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		a.findViewById(R.id.mini_player_imnext).performClick();
		// order[2] is the last song on the play list.
		assertTrue(AppHost.waitFor(() -> order[2].equals(mini.getText().toString())));
		// Songs loaded after this are full length, so the wrap back to 晨光 is seen before another
		// song could end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Under list loop, the end of the last song starts the list again at 晨光.
		assertTrue(AppHost.waitTicking(() -> "晨光".equals(mini.getText().toString())));
	}

	/** Runs the view tree's tween animations to their end, as the frames would. */
	private static void endAnimations(View view) {
		Animation animation = view.getAnimation();
		if (animation != null) {
			Transformation t = new Transformation();
			long now = AnimationUtils.currentAnimationTimeMillis();
			// The first call at now starts the animation; a second call a minute later is past any
			// end time, so the animation lands on its final state.
			animation.getTransformation(now, t);
			animation.getTransformation(now + 60000, t);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Recurses into every child so nested animations are finished too.
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
		// An always-true wait lets queued work run once after the animations end.
		AppHost.waitFor(() -> true);
	}

	private static Fragment fragment(MainActivity a, Class<?> type) {
		// Fragments are added with their class name as tag; returns null when none is showing.
		return a.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> comment(ListView list, int i) {
		// Returns null while row i does not exist yet; positions skip the list's header views.
		return JobSteps.count(list) > i ? (Map<String, Object>) list.getAdapter().getItem(list.getHeaderViewsCount() + i) : null;
	}
}
