/*
 * Builds the "my music" page. It shows counts of local, downloaded and recently played songs, plus
 * the user's head picture and name, and has entries that open the local, download, history,
 * loved-list and user-center pages. Counts are read from the database by AsyncTaskUtils each time
 * the page becomes visible or a login broadcast arrives; the download and history counts are
 * written to the screen only for a logged-in user. A UserStatusReceiver on the application context
 * updates the header on login and resets it on other status messages until onDestroy releases it.
 * Entries that need a user open the login page instead when no one is logged in.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonUtil;
import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.AsyncTaskUtils;
import com.common.db.DBOperationHepler;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.entity.Users;

public class MyMusicManageFragment extends BaseViewPagerFragment  {
	FragmentManager fragmentManager;
	View view;
	RelativeLayout LocalMusic;
	RelativeLayout RecentPlayMusic;
	RelativeLayout DownloadMusic;
	TextView tvLocalCounts;
	TextView tvDownloadCounts;
	TextView tvListenHistoryCounts;
	LinearLayout lovedMusiclist;
	Context context;

	/**
	 * Both flags are reset to false on each login or logout broadcast.
	 */
	boolean isSignInforGettted = false;
	boolean IsTodaySigned = false;
	/**
	 * Written by getLocalDataCount's background call and read by its callback.
	 */
	int listenHistoryCounts;
	int localCounts;
	int downloadCounts;

	AsyncImageLoader loader = AsyncImageLoader.getInstance();
	ImageView imgUserHeadPic;
	TextView tvLoginTip;
	Users loginedUser;
	UserStatusReceiver userStatusReceiver;
	ImageView imgMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// The activity's manager is used so pages open in the activity's containers and the lookup
		// in gotoUserCenter can find a UserCenterFragment added earlier.
		fragmentManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.music_manage_fragment, container, false);
		initControl();
		initControlListener();
		return view;
	}

	private void initControl() {
		// The application context is used for the database queries as well as for the receiver
		// registration.
		context = ContextHelper.getApplicationContext();
		LocalMusic = (RelativeLayout) view.findViewById(R.id.manage_localmusic);
		DownloadMusic = (RelativeLayout) view.findViewById(R.id.manage_downloadmusic);
		RecentPlayMusic = (RelativeLayout) view.findViewById(R.id.manage_recentplaymusic);

		tvLocalCounts = (TextView) view.findViewById(R.id.tv_mymusic_localmusic_count);
		tvDownloadCounts = (TextView) view.findViewById(R.id.tv_mymusic_download_count);
		tvListenHistoryCounts = (TextView) view.findViewById(R.id.tv_mymusic_listen_history_count);

		imgUserHeadPic = (ImageView) view.findViewById(R.id.mymusic_login);
		tvLoginTip = (TextView) view.findViewById(R.id.tv_login_tip);
		imgMore = (ImageView) view.findViewById(R.id.img_user_more);
		lovedMusiclist = (LinearLayout) view.findViewById(R.id.loved_musiclist);
	}

	@Override
	protected String getCountTitle() {
		return "音乐管理页面 ";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Counts are reloaded on every return to this page, so changes made on other pages show
		// up.
		if (isVisibleToUser) {// 再次可见是则去重新获取
			getLocalDataCount();
		}
	}

	private void getLocalDataCount() {
		AsyncTaskUtils.doAsync(null, new ICallable<Boolean>() {

			@Override
			public Boolean call() {
				// The three counts are separate queries; the returned true carries nothing,
				// because the callback reads the fields instead.
				localCounts = DBOperationHepler.getLocalMusicCounts(context);
				downloadCounts = DBOperationHepler.getDownloadMusicCounts(context);
				listenHistoryCounts = DBOperationHepler.getListenHistoryCounts(context);
				return true;
			}
		}, new ICallback<Boolean>() {

			@Override
			public void onCallback(Boolean pCallbackValue) {
				tvLocalCounts.setText(String.valueOf(localCounts) + "首");
				// While logged out, the download and history texts are not touched here; a logout
				// broadcast sets them to "0首".
				if (UserAuthUtil.isUserLogined()) {
					tvDownloadCounts.setText(String.valueOf(downloadCounts) + "首");
					tvListenHistoryCounts.setText(String.valueOf(listenHistoryCounts)
							+ "首");
				}
			}
		});
	}

	private void gotoUserCenter() {
		String frgString = UserCenterFragment.class.getName();
		Fragment frg = FragmentManagerHelper.getFragmentByTag(fragmentManager,
				frgString);
		// When a UserCenterFragment is already registered under its class name, its entry
		// animation is played instead of adding a second one; that fragment must implement
		// OnFragmentAnimationListener or the cast throws ClassCastException.
		if (frg == null) {
			UserCenterFragment fragment = new UserCenterFragment();
			FragmentManagerHelper.addNewFragmentToContainer(fragmentManager,
					R.id.fragment_container, fragment, frgString);
		} else {
			OnFragmentAnimationListener AnimationHander = (com.evsavex.musicplayer.base.OnFragmentAnimationListener) frg;
			AnimationHander.fragmentInAnimation();
		}
	}

	private void initControlListener() {
		// The pager makes this page's view again while the fragment stays, so the receiver of the
		// earlier view is let go before a new one is registered.
		if (userStatusReceiver != null)
			context.unregisterReceiver(userStatusReceiver);
		userStatusReceiver = new UserStatusReceiver();
		// The receiver is registered on the application context, and takes broadcasts only from apps
		// holding the app's own signature permission. The unregister in onDestroy must use that same
		// context.
		IntentFilter intentFilter = new IntentFilter("com.common.action.Y2002DJ_USER_STATUS_BROADCAST");
		context.registerReceiver(userStatusReceiver, intentFilter, CommonUtil.USER_STATUS_PERMISSION, null);
		imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserAuthUtil.isUserLogined()) {
					gotoUserCenter();
				}
			}
		});
		imgUserHeadPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Users loginedUsers = UserAuthUtil.getLoginedUser();
				if (loginedUsers == null) {
					LoginFragment fragment = new LoginFragment();
					// The login page goes into topfragment_container, not fragment_container like
					// the other pages.
					FragmentManagerHelper.addNewFragmentToContainer(fragmentManager,
							R.id.topfragment_container, fragment, "");
				} else {
					gotoUserCenter();
				}
			}
		});

		LocalMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalMusicFragment fragmentLocalMusic = new LocalMusicFragment();
				FragmentManagerHelper.addNewFragmentToContainer(fragmentManager,
						R.id.fragment_container, fragmentLocalMusic, "");
			}
		});

		DownloadMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download and history entries both require a logged-in user.
				if (!UserAuthUtil.isUserLogined()) {
					AppFragmentUtil.showLoginFragment(fragmentManager);
				} else {
					DownloadIndexFragment fragmentDownload = new DownloadIndexFragment();
					FragmentManagerHelper.addNewFragmentToContainer(fragmentManager,
							R.id.fragment_container, fragmentDownload, "");
				}
			}
		});

		RecentPlayMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserAuthUtil.isUserLogined()) {
					AppFragmentUtil.showLoginFragment(fragmentManager);
				} else {
					ListenHistoryFragment fragmentListenHistory = new ListenHistoryFragment();
					FragmentManagerHelper.addNewFragmentToContainer(fragmentManager,
							R.id.fragment_container, fragmentListenHistory, "");
				}
			}
		});

		lovedMusiclist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserAuthUtil.isUserLogined())
				{
					UserLoveMusicListFragment fragmentLovedMusic = new UserLoveMusicListFragment();
					FragmentManagerHelper.addNewFragmentToContainer(fragmentManager,
							R.id.fragment_container, fragmentLovedMusic, "");
				}else {
					AppFragmentUtil.showLoginFragment(fragmentManager);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the receiver created by the latest initControlListener is still registered at this
		// point.
		context.unregisterReceiver(userStatusReceiver);
	}

	class UserStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The current user is read on every broadcast, before the message is looked at.
			loginedUser = UserAuthUtil.getLoginedUser();
			String msg = intent.getStringExtra("msg");
			// Broadcasts without a "msg" extra are ignored; a name that is not a UserStatusEnum
			// constant makes valueOf throw IllegalArgumentException.
			if (msg != null) {
				CommonEnum.UserStatusEnum msgType = CommonEnum.UserStatusEnum.valueOf(msg);
				switch (msgType) {
					case USER_LOGIN_IN:
						// A login message while no user is stored changes nothing on the page.
						if (loginedUser != null) {
							isSignInforGettted = false;
							IsTodaySigned = false;
							showLoginedUserHeadPic("http://img.musicsite.example/"
									+ loginedUser.getHeadpic());
							tvLoginTip.setText(loginedUser.getNickName());
							imgMore.setVisibility(View.VISIBLE);
							// Reloading the counts lets the download and history values appear now
							// that a user is logged in.
							getLocalDataCount();
						}
						break;
					case USER_EDIT_INFOR:
						// Profile edits leave this page unchanged.
						break;
					default:
						// Any other status, such as a logout, hides the more button and zeros the
						// login-only counts; the local count is left as it was.
						imgMore.setVisibility(View.GONE);
						isSignInforGettted = false;
						IsTodaySigned = false;
						tvDownloadCounts.setText("0首");
						tvListenHistoryCounts.setText("0首");
						imgUserHeadPic.setImageResource(R.drawable.default_user_head_circle);
						tvLoginTip.setText(R.string.musicmanage_login_tip);
						break;
				}
			}
		}
	}

	private void showLoginedUserHeadPic(String url) {
		// Asks the image loader for a 120 by 120 image for the head picture.
		ImageSize size = new ImageSize();
		size.Width = 120;
		size.Height = 120;
		AsyncImageLoader.getInstance().loadImage(url, imgUserHeadPic, size, null, null,
				null);
	}
}
