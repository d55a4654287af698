/*
 * The main screen hosts a two-page tab pager, a toolbar with login, search, quick-download and
 * play-list buttons, and a mini player bar that mirrors playback. Playback runs in a separate
 * service. Taps on the mini player send control broadcasts to it, and its broadcasts come back
 * through MusicControlReceiver, which updates the playing flag, the current entity, the progress
 * bar, the time labels and the notification mini player. A second receiver swaps the login avatar
 * when the user status changes. Overlays are pushed onto fragment containers through
 * FragmentManagerHelper, and the back and menu keys check its stack before acting.
 */
package com.evsavex.musicplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsavex.common.AppCacheUtil;
import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.CommonEnum;
import com.evsavex.common.FileDownloadManager;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.FragmentViewPagerAdapter;
import com.evsavex.common.NotificationMiniPlayerUtil;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UpdateProgressNotificaion;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.base.BaseFragment;
import com.evsavex.musicplayer.base.BaseFragmentActivity;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.evsavex.musicplayer.fragments.AppIndexFragment;
import com.evsavex.musicplayer.fragments.LoginFragment;
import com.evsavex.musicplayer.fragments.MyMusicManageFragment;
import com.evsavex.musicplayer.fragments.PlayListFragment;
import com.evsavex.musicplayer.fragments.PlayerFragment;
import com.evsavex.musicplayer.fragments.SearchFragment;
import com.evsavex.service.ServiceManager;
import com.common.AppUpdateHepler;
import com.common.CommonUtil;
import com.common.DomainHelper;
import com.common.EntityFactory;
import com.common.FileHelper;
import com.common.NetWorkUitils;
import com.common.ShortcutHelper;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.DialogUtils;
import com.common.dialog.MAlertDialog;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageDownloader;
import com.common.image.ImageSize;
import com.common.interfaces.IDomainCallBack;
import com.common.interfaces.OnExtraPageChangeListener;
import com.entity.DownloadMusicEnity;
import com.entity.MusicBasicEntity;
import com.entity.Users;
import com.tools.CommonTools;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements
		FragmentCommunicationListener {

	private ViewPager mainViewPager;
	private ImageView imgPlayList, imgbtnSearch, imgFastDown, imgbtnLogin;
	private ImageView imMusicImg;
	private TextView tvMusicName, tvMusicUser, tvMusicTotalTime,
			tvMusicCurrentTime;
	private SeekBar miniPlayerBar;
	private ImageView imgaddToListAnim;

	private ImageView imgbtnPlay, imgbtnPause, imgbtnNext;
	private RelativeLayout miniplayerLayout;
	private ProgressBar loadingBar;
	private LinearLayout loginContainer;

	private RadioGroup mainTab;
	private FragmentManager pManager;
	private ArrayList<Fragment> fragments;
	private MusicControlReceiver uiReceiver;
	private UserLoginStatusChangedReceiver userLoginStatusChangedReceiver;
	/**
	 * Set only when a MUSIC_URL_SETTED broadcast arrives, from PlayListUtils. It stays null until
	 * the first track is set up, which the quick-download, cover and PLAY_STARTED paths all check.
	 */
	private MusicBasicEntity playEntity;
	/**
	 * Mirrors the last PLAY_STATE broadcast. The play button reads it to decide whether to send
	 * PAUSE or PLAY.
	 */
	boolean isPlaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained before any view work because every click listener and initFragment push
		// fragments through this manager.
		pManager = FragmentManagerHelper.getSupportFragmentManager(this);
		setContentView(R.layout.app_index);
		ToastUtil.initToastContext(this);
		NetWorkUitils.registerNetReciver(this);
		MobclickAgent.updateOnlineConfig(this);// 友盟分析更新设置
		MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式，这样将不会再自动统计Activity
		AnalyticsConfig.enableEncrypt(true);
		// Order matters: initControl looks up the views that initFragment and initControlListener
		// then use, so it must run first.
		initControl();
		initFragment();
		initControlListener();
		// Passes no result listener, unlike the menu's update entry, which reports the outcome to
		// the user.
		AppUpdateHepler.checkAppUpdate(this, null);
		ShortcutHelper.createSystemShortCut(this);
	}

	/**
	 * 用于创建快捷启动按钮
	 */
	public void createShortCut() {
		// Answers a shortcut-creation request with a name, icon and launch intent through
		// setResult; any other action reports RESULT_CANCELED.
		if (getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")) {
			Intent addShortCut = new Intent();
			addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "我的快捷方式");
			// 快捷方式的图标
			Parcelable parcel = Intent.ShortcutIconResource
					.fromContext(this, R.drawable.app_logo);
			addShortCut
					.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, parcel);
			Intent startIntent = new Intent(); // 快捷方式需要启动的界面intent

			addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
			setResult(RESULT_OK, addShortCut);
		}
		else {
			setResult(RESULT_CANCELED);
		}

	}

	private void initControl() {
		// The capacity is only a sizing hint; initFragment adds two pages.
		fragments = new ArrayList<Fragment>(3);
		imgaddToListAnim = (ImageView) findViewById(R.id.add_to_playlist_anim);
		imgPlayList = (ImageView) findViewById(R.id.mini_player_implaylist);
		mainViewPager = (ViewPager) findViewById(R.id.index_main_tab_viewpager);
		miniplayerLayout = (RelativeLayout) findViewById(R.id.mini_player_container);
		loadingBar = (ProgressBar) findViewById(R.id.miniplayerLoadingProgress);
		mainTab = (RadioGroup) findViewById(R.id.main_tab_group_container);
		imMusicImg = (ImageView) findViewById(R.id.mini_player_userhead);
		tvMusicName = (TextView) findViewById(R.id.mini_player_playing_title);
		tvMusicUser = (TextView) findViewById(R.id.mini_player_user_name);
		tvMusicTotalTime = (TextView) findViewById(R.id.mini_player_time_total);
		tvMusicCurrentTime = (TextView) findViewById(R.id.mini_player_time_current);
		miniPlayerBar = (SeekBar) findViewById(R.id.miniplayer_seekbar);
		imgbtnPlay = (ImageView) findViewById(R.id.mini_player_implay);
		imgbtnPause = (ImageView) findViewById(R.id.mini_player_impause);
		imgbtnNext = (ImageView) findViewById(R.id.mini_player_imnext);
		imgbtnLogin = (ImageView) findViewById(R.id.img_login);
		imgFastDown = (ImageView) findViewById(R.id.img_fast_down);
		imgbtnSearch = (ImageView) findViewById(R.id.img_search);
		loginContainer = (LinearLayout) findViewById(R.id.login_container);
	}

	private void initFragment() {
		// Page order must match the radio children of mainTab, because page position i highlights
		// tab child i: index 0 is the my-music page and index 1 is the index page.
		MyMusicManageFragment fragmentMyMusic = new MyMusicManageFragment();
		fragments.add(fragmentMyMusic);
		AppIndexFragment fragment = new AppIndexFragment();
		fragments.add(fragment);

		FragmentViewPagerAdapter mAdapetr = new FragmentViewPagerAdapter(
				pManager, mainViewPager, fragments);
		mAdapetr.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				// Exactly one tab child ends up selected, the one at the page position; for
				// example, swiping to page 0 selects child 0 and deselects child 1.
				for (int j = 0; j < mainTab.getChildCount(); j++) {
					View radioButton = mainTab.getChildAt(j);
					if (j != position) {
						radioButton.setSelected(false);
					} else {
						radioButton.setSelected(true);
					}
				}
			}

			@Override
			public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onExtraPageScrollStateChanged(int state) {
			}

		});
		mainViewPager.setAdapter(mAdapetr);
		// Starts on page 1 and highlights tab child 1 directly so the tab row matches the starting
		// page.
		mainViewPager.setCurrentItem(1);
		mainTab.getChildAt(1).setSelected(true);
	}

	private void initControlListener() {
		// The playback service is started before the receivers that listen for its broadcasts are
		// registered.
		ServiceManager.startMusicPlayService(this);
		uiReceiver = new MusicControlReceiver();
		// Both actions feed the same receiver, which branches on the msg extra rather than on the
		// action.
		IntentFilter filter = new IntentFilter(
				"com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		filter.addAction("com.common.action.Y2002DJ_APP_CONTROL_BROADCAST");
		registerReceiver(uiReceiver, filter);

		userLoginStatusChangedReceiver = new UserLoginStatusChangedReceiver();
		filter = new IntentFilter(
				"com.common.action.Y2002DJ_USER_STATUS_BROADCAST");
		// Registered with a permission, so only senders holding CommonUtil.USER_STATUS_PERMISSION
		// reach this receiver.
		registerReceiver(userLoginStatusChangedReceiver, filter, CommonUtil.USER_STATUS_PERMISSION, null);

		loginContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-out users get the login overlay on the top container; logged-in users get
				// their own user page by id.
				if (!UserAuthUtil.isUserLogined()) {
					LoginFragment fragment = new LoginFragment();
					FragmentManagerHelper
							.addNewFragmentToContainer(
									pManager,
									R.id.topfragment_container,
									fragment,
									"");
				} else {
					// 显示用户信息
					AppFragmentUtil.showUserIndexFragment(pManager,UserAuthUtil.getLoginedUser()
							.getId());
				}
			}
		});
		imgbtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 // The class name serves as the fragment tag, the same scheme the play list and
				 // player overlays use for lookups.
				 String frgTag = SearchFragment.class.getName();
				 SearchFragment fragment = new SearchFragment();
				 FragmentManagerHelper
				 .addNewFragmentToContainer(pManager,
				 R.id.fragment_container,
				 fragment, frgTag);
			}
		});
		imgPlayList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOrShowPlayList();
			}
		});

		imgFastDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: a track must have been set, the user must be logged in,
				// and the track must be neither local nor already downloaded.
				if (playEntity == null) {
					ToastUtil.showToast("请先播放一首歌曲吧");
					return;
				}
				if (!UserAuthUtil.isUserLogined()) {
					AppFragmentUtil.showLoginFragment(pManager);
				} else {
					if (playEntity.isLocalMusic() || playEntity.isDownload()) {
						ToastUtil.showToast("本地歌曲,不需要下载");
					} else {
						DownloadMusicEnity downEnity = EntityFactory
								.getDownloadingEnityFromMusicEntity(playEntity);
						// A false result from the database insert is treated as a duplicate
						// download; only on true is the entity queued and the downloader started.
						if (DBOperationHepler.addDownloadToDataBase(
								MainActivity.this, downEnity)) {
							FileDownloadManager.addToDownloadList(
									MainActivity.this, downEnity);
							FileDownloadManager
									.startNewDownloadingTask(MainActivity.this);
							ToastUtil.showToast("成功添加到下载列表");
						} else {
							ToastUtil.showToast("已经下载过了哦");
						}
					}
				}
			}
		});

		mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int childCount = group.getChildCount();
				// Stays -1 only if checkedId does not match a direct child of the group.
				int currentIndex = -1;
				((RadioButton) group.findViewById(checkedId))
						.setChecked(false);
				// The checked radio is unchecked at once, and the tab is highlighted with
				// setSelected instead, the same state the page listener drives.
				for (int i = 0; i < childCount; i++) {
					View currentView = group.getChildAt(i);
					if (currentView.getId() == checkedId) {
						currentView.setSelected(true);
						currentIndex = i;
						break;
					}
				}
				mainViewPager.setCurrentItem(currentIndex);
			}
		});
		miniplayerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty play list the tap does nothing.
				if (PlayListUtils.getPlayList().size() == 0) {
					return;
				}
				MusicBasicEntity musicInfor = PlayListUtils.getCurrentPlayingMusicInfor();
				
				// Local tracks cannot open the player page.
				if(musicInfor != null && musicInfor.isLocalMusic()){
					ToastUtil.showToast("本地歌曲不能打开播放页");
					return ;
				}
				String frgTag = PlayerFragment.class.getName();
			 
				Fragment frg = FragmentManagerHelper
						.getFragmentByTag(pManager, frgTag);
				// The player overlay is added only if none with this tag exists, so repeated taps
				// do not stack duplicates.
				if (frg == null) {
					PlayerFragment fragment = new PlayerFragment();
					FragmentManagerHelper
							.addNewFragmentToContainer(
									pManager,
									R.id.topfragment_container,
									fragment,
									frgTag);
				}
			}

		});
		imgbtnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored when the play list is empty; otherwise isPlaying decides which command
				// goes to the service.
				if (PlayListUtils.getPlayList().size() == 0) {
					return;
				}
				//如果是可以播放的 开始事件的话 首先判断 是否 正在播放中
				if (isPlaying) {
					CommonUtil.sendBroadcastToService(getApplicationContext(),CommonEnum.MusicControlEnum.PAUSE);
				} else {
					CommonUtil.sendBroadcastToService(getApplicationContext(),CommonEnum.MusicControlEnum.PLAY);
				}
			}
		});
		imgbtnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends PAUSE without checking the play list, unlike the play button.
				CommonUtil.sendBroadcastToService(getApplicationContext(), CommonEnum.MusicControlEnum.PAUSE);
			}
		});
		imgbtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping needs at least two tracks; with one or none the tap is ignored.
				if(PlayListUtils.getPlayList().size()>1){
					PlayListUtils.setNextPlayIndex(MainActivity.this);
				}
			}
		});
		imMusicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cover opens the track owner's user page, and only for tracks that are not
				// local.
				if(playEntity!=null && !playEntity.isLocalMusic()){
				AppFragmentUtil.showUserIndexFragment(pManager,
						playEntity.getOwnerId());
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// If an overlay can be popped, the top fragment animates itself out, which requires it to
		// implement OnFragmentAnimationListener. Otherwise a home intent sends the user to the
		// launcher, so this activity is not finished by back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(FragmentManagerHelper.canPopFragment()){
				Fragment frgCurrentShow = FragmentManagerHelper.peekTopShowFragment();
				((OnFragmentAnimationListener)frgCurrentShow).fragmentOutAnimation();
				return true;
			}
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return true;
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			// With an overlay on screen the menu key is left unhandled, so the menu dialog appears
			// only on the base screen.
			if(FragmentManagerHelper.canPopFragment()){
				return false;
			}
			showMenuDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void hideOrShowPlayList() {
 
		String frgTag = PlayListFragment.class.getName();
		// The first tap creates and adds the play list. Later taps toggle it through its in and
		// out animations, based on visibility.
		BaseFragment frg = (BaseFragment) FragmentManagerHelper
				.getFragmentByTag(pManager, frgTag);
		if (frg == null) {
			PlayListFragment frgPlaylist = new PlayListFragment();
			FragmentManagerHelper
					.addNewFragmentToContainer(pManager,
							R.id.fragment_container,
							frgPlaylist, frgTag);
		} else {
			if (frg.isVisible()) {
				//如果是显示的 就隐藏
				((OnFragmentAnimationListener)frg).fragmentOutAnimation();
			} else {
				((OnFragmentAnimationListener)frg).fragmentInAnimation();
			}
		}
	}

	private void showMenuDialog() {
		  // Builds a bottom-anchored menu dialog whose entries each dismiss it before acting.
		  View viewMenu = LayoutInflater.from(this).inflate(R.layout.dialog_menu,
		  null);
		  final AlertDialog dialog = DialogUtils.createDialog(this, viewMenu);
		  dialog.setCanceledOnTouchOutside(true);
		  Window window = dialog.getWindow();
		  window.setGravity(Gravity.BOTTOM);
		  TextView tvUpdate = (TextView)viewMenu.findViewById(R.id.tv_updateapp);
		  final TextView tvClearCache = (TextView)viewMenu.findViewById(R.id.tv_clearcache);
		  TextView tvExit = (TextView)viewMenu.findViewById(R.id.tv_exitapp);
		  TextView tvCancel = (TextView)viewMenu.findViewById(R.id.tv_cancel);
		  // The cache size is computed off the UI path, and the clear-cache label is rewritten
		  // only when the size is above zero.
		  AppCacheUtil.getFolderSizeAsync(FileHelper.PRIVATE_CACHE_DIR,new AppCacheUtil.OnSizeCalculatedListener() {
			
			@Override
			public void onFinished(long size) {
				if(size>0){
					// Converts bytes to megabytes for the label; for example, 3145728 bytes gives
					// 3.0.
					float fileToM = size/(1024f*1024f);
					if(fileToM>0){
					tvClearCache.setText(String.format(getString(R.string.dialog_menu_clear),fileToM));
					}else{
						tvClearCache.setText(getString(R.string.dialog_menu_clear, "小于1"));
					}
				}
			}
		});
		  tvUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The loading dialog is closed in the update callback. Only a negative result
					// shows its message as a toast.
					final CustomLoadingDialog loadingDialog = new CustomLoadingDialog(MainActivity.this);
					AppUpdateHepler.checkAppUpdate(MainActivity.this,new AppUpdateHepler.OnCheckedResultListener() {
						@Override
						public void canUpdate(boolean flag,String msg) {
							loadingDialog.closeDialog();
							Log.e("canUpdate",msg);
							if(!flag){
								ToastUtil.showToast(msg);
							}
						}
					});
				}
			});
		  tvClearCache.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clearing asks for confirmation first. The toast shows whatever message the
					// clear operation reports, success or not.
					final MAlertDialog alertDialog = new MAlertDialog(MainActivity.this);
					alertDialog.setTitle("清除缓存");
					alertDialog.setContent("确定清除缓存吗(已下载的头像等数据)");
					alertDialog.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							final CustomLoadingDialog loadingDialog = new CustomLoadingDialog(MainActivity.this);
							AppCacheUtil.clearAppCacheAsync(new AppCacheUtil.OnClearFinishedListener() {
								
								@Override
								public void onFinished(boolean flag, String msg) {
									loadingDialog.closeDialog();
									ToastUtil.showToast(msg);
								}
							});
						}
					});
				}
			});
		  tvExit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Exit goes out as a broadcast instead of finishing the activity here.
					CommonUtil.sendExitAppSignalBroadcastToUi(MainActivity.this);
				}
			});
		  tvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	  
		Log.i("Main onDestroy", "Called");
		// Both receivers registered in initControlListener are removed before finishApp runs.
		unregisterReceiver(uiReceiver);
		unregisterReceiver(userLoginStatusChangedReceiver);
		finishApp();
	}

	@Override
	public boolean invokeCallBack(Object obj) {
		// Plays the add-to-playlist marker at a position supplied by a fragment. obj must be a
		// MarginLayoutParams or the cast throws.
		Animation alphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.add_to_playlist);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) obj;
		// Mutates the caller's params, shifting the marker up by the status bar height; for
		// example, a topMargin of 400 with a 50 px bar becomes 350.
		params.topMargin -= CommonTools.getStatusBarHeight(MainActivity.this);
		imgaddToListAnim.setLayoutParams(params);
		imgaddToListAnim.setVisibility(View.VISIBLE);
		imgaddToListAnim.startAnimation(alphaAnimation);
		return true;
	}

	class MusicControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
				String msg = intent
						.getStringExtra("msg");
				// Broadcasts without a msg extra are ignored.
				if(msg==null){
					return;
				}
				// EXIT is checked before valueOf, which throws IllegalArgumentException for any
				// name that is not a constant of PlayMsgType.
				if(msg.equals("EXIT")){
					finishApp();
					return ;
				}
				CommonEnum.PlayMsgType msgType = CommonEnum.PlayMsgType.valueOf(msg);
				switch (msgType) {
				case PLAY_STATE:
					int state = intent.getIntExtra("state", 0);
					//取得播放状态，如果已经是播放状态那么不需要在改变界面显示
					if(isPlaying && state == 1){
						return;
					}
					//如果 正在播放的 话，就什么都不干，否则修改当前状态
					isPlaying = state == 1 ;
					//设置播放按钮的背景
					if (isPlaying) {
						imgbtnPlay
								.setImageDrawable(context.getResources()
										.getDrawable(
												R.color.selector_miniplayer_pause));
					} else {
						imgbtnPlay
								.setImageDrawable(context.getResources()
										.getDrawable(
												R.color.selector_miniplayer_play));
					}
					// The notification mini player's play state is kept in step with the in-app
					// button.
					NotificationMiniPlayerUtil.setPlayState(isPlaying);
					break;
				case PLAY_NEXT:
					// When no next entity can be set, the play-over toast shows and the times,
					// progress and notification time are reset.
					if (!PlayListUtils.setNextPlayEntity(context)) {
						ToastUtil.showToast(R.string.common_play_over);
						tvMusicCurrentTime.setText("00:00");
						tvMusicTotalTime.setText("/00:00");
						miniPlayerBar.setProgress(0);
						NotificationMiniPlayerUtil.setCurrentTime("00:00/00:00");
					}
					break;
				case MUSIC_URL_SETTED:
					 playEntity = PlayListUtils
							.getCurrentPlayingMusicInfor();
					// A null current entity puts the default text in the title. Otherwise the
					// labels, progress and cover are reset and the loading spinner shows until
					// PLAY_STARTED hides it.
					if (playEntity == null) {
						tvMusicName
								.setText(R.string.default_mini_text);
						tvMusicUser.setText("");
					} else {
				 
						   NotificationMiniPlayerUtil.showMiniPlayer(context, playEntity
								.getSongName(), playEntity.getNickName());
						tvMusicName.setText(playEntity
								.getSongName());
						tvMusicUser.setText(playEntity
								.getNickName());
						tvMusicCurrentTime.setText("00:00");
						tvMusicTotalTime.setText("/00:00");
						miniPlayerBar.setMax(0);
						miniPlayerBar.setProgress(0);
						imMusicImg.setImageResource(R.drawable.player_default_cover);
						loadingBar.setVisibility(View.VISIBLE);
					}
					break;
				case PLAY_FINISHED:
					// Tries to advance to the next entity. If none is left, the whole mini player
					// returns to its empty look and the spinner is hidden.
					if (!PlayListUtils.setNextPlayEntity(context)) {
						ToastUtil.showToast(R.string.common_play_over);
						tvMusicName.setText(R.string.default_mini_text);
						tvMusicUser.setText("");
					    tvMusicCurrentTime.setText("00:00");
					    tvMusicTotalTime.setText("/00:00");
					    imMusicImg.setImageResource(R.drawable.player_default_cover);
						miniPlayerBar.setProgress(0);
						NotificationMiniPlayerUtil.setCurrentTime("00:00/00:00");
						loadingBar.setVisibility(View.GONE);
					}
					break;
				case PLAY_STARTED:
					// Acts only after MUSIC_URL_SETTED has set playEntity.
					if (playEntity != null) {
						loadingBar.setVisibility(View.GONE);
						// 设置专辑图片
						if(!playEntity.isLocalMusic() && playEntity.getHeadPic() !=null){
						loadUserImage("http://img.musichost.example/"
								+ playEntity.getHeadPic());
						}
						// 获取音乐的总时间
						int duration = intent
								.getIntExtra("total", 0);

						// Total milliseconds are split into minutes and seconds; for example,
						// 215000 gives 3 and 35, formatted as "/03:35".
						int mins = duration / 60000;
						int seonds = (duration % 60000) / 1000;
						String totalTimeString = String.format("/%1$02d:%2$02d",
								mins, seonds);
						miniPlayerBar.setMax(duration);
						tvMusicTotalTime.setText(totalTimeString);
						// The formatted total is kept as a tag so MUSIC_DURATION can build the
						// notification text without recomputing it.
						tvMusicTotalTime.setTag(totalTimeString);
						
						
						NotificationMiniPlayerUtil.setCurrentTime("00:00"+totalTimeString);
					}
					break;
				case MUSIC_DURATION:
					int duration = intent
							.getIntExtra("total", 0);
					int mins = duration / 60000;
					int seonds = (duration % 60000) / 1000;
					String totalTimeString = String.format("/%1$02d:%2$02d", mins, seonds);
					// The max and the progress both use milliseconds, so the bar fills in
					// proportion to elapsed time.
					miniPlayerBar.setMax(duration);
					
					// 设置当前的播放进度
					int cduration = intent.getIntExtra(
							"current", 0);
					// The current position uses the same split; for example, 65000 ms gives
					// "01:05", and the notification shows "01:05/03:35".
					int cmins = cduration / 60000;
					int cseonds = (cduration % 60000) / 1000;
					String currentString = String.format("%1$02d:%2$02d", cmins, cseonds);
					tvMusicCurrentTime.setText(currentString);
					// The tag stays null until PLAY_STARTED has run, so until then the
					// notification time is not updated.
					if(tvMusicTotalTime.getTag()!=null){
					    NotificationMiniPlayerUtil.setCurrentTime(currentString+tvMusicTotalTime.getTag().toString());
					}
					miniPlayerBar.setProgress(cduration);
					break;
				case MUSIC_ERROR:
					// With a network, domain data is reinitialised and playback skips to the next
					// track on success or toasts on failure. Without a network the error toast
					// shows at once.
					miniPlayerBar.setProgress(0);
					if (NetWorkUitils.isNetWorkAvailable()) {
						DomainHelper.reInitMusicDomainData(context,
								new IDomainCallBack() {
									@Override
									public void domainInitedCallBack(
											boolean isSuccess) {
										if (isSuccess) {
											PlayListUtils.setNextPlayIndex(MainActivity.this);
										}
										if (!isSuccess) {
											ToastUtil
													.showToast(R.string.common_play_error);
										}
									}
								});
					} else {
						ToastUtil.showToast(R.string.common_play_error);
					}
					break;
				default:
					break;
				}
		}
	}
	/**
	 * Tears the app down in order: tell the service to exit, close both notifications, let
	 * analytics record the process end, finish the activity, then end the process. onDestroy also
	 * calls this after unregistering the receivers.
	 */
	private void finishApp() {

		//停止服务
		CommonUtil.sendBroadcastToService(MainActivity.this, CommonEnum.MusicControlEnum.EXIT);
		 UpdateProgressNotificaion.closeNotification();
	    NotificationMiniPlayerUtil.closeMiniPlayer(MainActivity.this);
		 MobclickAgent.onKillProcess(this);
		MainActivity.this.finish();
		System.exit(0);
	}
	private void loadUserImage(String imageUrl) {
		// Loads the track cover at 60 by 60 into the mini player. A completed, non-null bitmap is
		// also set as the notification icon; the other download events are ignored.
		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		AsyncImageLoader.getInstance().loadImage(imageUrl,
				imMusicImg, size, null, new ImageDownloader.onDownloadListener() {

					@Override
					public void onDownloadStart(String target) {
					}

					@Override
					public void onDownloadError(String target, String msg) {
					}

					@Override
					public void onDownloadCompleted(String target, Bitmap bitmap) {
						if(bitmap!=null){
						    NotificationMiniPlayerUtil.setPlayIcon(bitmap);
						}
					}

					@Override
					public void onDownloadCancel(String target) {
					}

				}, null);

	}
	private void loadLoginUserImage(String imageUrl) {
		// Loads the logged-in user's avatar into the login button at the same size, with no
		// listeners.
		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		AsyncImageLoader.getInstance().loadImage(imageUrl,
				imgbtnLogin, size, null, null,
				null);

	}

	class UserLoginStatusChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The current user is read before the message is parsed and is used only for the login
			// case.
			Users loginedUser = UserAuthUtil.getLoginedUser();
				String msg = intent
						.getStringExtra("msg");
				if(msg!=null){
				// Same valueOf rule as the music receiver. A login with a known user loads the
				// avatar, an edit leaves it unchanged, and any other status restores the default
				// person icon.
				CommonEnum.UserStatusEnum msgType = CommonEnum.UserStatusEnum.valueOf(msg);
				switch (msgType) {
				case USER_LOGIN_IN:
					if (loginedUser != null) {
						loadLoginUserImage("http://img.musichost.example/"
								+ loginedUser.getHeadpic());
					}
					break;
				case USER_EDIT_INFOR:
					break;
				default:
					imgbtnLogin
							.setImageResource(R.drawable.ic_action_person);
					break;
				}
				}
		}
	}

}
