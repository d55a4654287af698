/*
 * Shows the now-playing screen for the current track and keeps it in step with a playback service
 * through broadcasts. onCreateView inflates the layout, binds the views, builds a sticky header
 * over the comment list, registers a receiver and reads the current track from PlayListUtils. The
 * receiver then drives the seek bar, time labels, play button and cover rotation as service
 * messages arrive, and re-reads the track when the service reports a new URL. User actions either
 * send control broadcasts to the service or post requests to a server endpoint for comments,
 * same-track listeners, likes, favorite folders and track details, and most replies are handled
 * only while the fragment is still added. The slide-in animation starts loading the cover, the
 * listeners and the first comment page, while the slide-out animation closes open dialogs and
 * removes the fragment.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsavex.common.AdUtil;
import com.evsavex.common.AnimationHelper;
import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FileDownloadManager;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.MusicCommentsHelper;
import com.evsavex.common.MusicSameListenerUtil;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.MusicCommentsListDataAdapter;
import com.evsavex.musicplayer.adapter.MusicSameListenerAdapater;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.AutoGetDataScrollHandler;
import com.common.CommonFooterViewUtil;
import com.common.CommonUtil;
import com.common.DomainHelper;
import com.common.EntityFactory;
import com.common.JsonHepler;
import com.common.ShareHelper;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.CommonAlertDialog;
import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.PostmessageDialog;
import com.common.dialog.ShareDialog;
import com.common.dialog.StoreMusicDialog;
import com.common.image.AsyncImageLoader;
import com.common.image.BlurImage;
import com.common.image.ImageDownloader.onDownloadListener;
import com.common.image.ImageSize;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.DomainEntity;
import com.entity.DownloadMusicEnity;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;
import com.entity.MusicComments;
import com.google.gson.reflect.TypeToken;
import com.stikkyheader.core.StikkyHeaderBuilder;
import com.stikkyheader.core.StikkyHeaderListView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import java.util.List;
import java.util.Map;

/**
 * 歌曲播放页面碎片类
 */
public class PlayerFragment extends BaseNormalFragment implements
		OnFragmentAnimationListener {

	/** 当前选择的播放模式(1:列表循环,2:随机播放,3:单曲循环) */
	int playMode = 1;
	/**
	 * Created with the fragment; loadUserHeadImage posts its bitmap result through this handler so
	 * the view updates run on that handler's thread rather than on the download callback's thread.
	 */
	Handler handler = new Handler();// 匿名类需要用到的全局Handler变量
	StoreMusicDialog storeDialog;// 收藏对话框
	int commentPageIndex = 1;// 评论起始页为第一页
	/**
	 * Inflated on the first details request and refilled on later ones; the details button reuses
	 * it directly only while currentPlayId still equals the loaded track's id.
	 */
	private View musicInforView;// 显示歌曲信息控件
	private View headerView;// 歌曲评论和同听人布局

	/** 是否处于暂停状态 */
	boolean isPaused = true;
	/** 是否处于拖动seekBar过程中 */
	private boolean isDargSeekBar = false;
	/** 当前显示头像所属用户ID */
	private int currentUserId;
	/** 歌曲播放控制UI广播接收器 */
	private MusicControlReceiver uiReceiver;
	/** 上下文 */
	private Context context;
	/** 页面视图 */
	private View view;
	/** 过度动画操作助手类 */
	private AnimationHelper animationHelper;
	/** 碎片管理器 */
	private FragmentManager pManager;
	private LinearLayout downLayout;
	private GridView listenerGridView;
	private ImageView imgBack;
	private PostmessageDialog dialogComment;
	private StikkyHeaderBuilder builder;
	private TextView tvCommentsIndicator;
	private ListView lvCommentsList;
	/**
	 * Replaced by page 1 of the comment reply and appended to by later pages; the adapter is built
	 * on this same list, so notifyDataSetChanged is enough to show appended rows.
	 */
	private List<Map<String, Object>> listComments;
	private TextView tvSongName;
	private UMSocialService umSocialService;
	private LinearLayout shareLayout;
	private ImageView imgUserCover;
	private TextView tvCurrentTime;
	private ImageView imgPlayMode;
	private MusicCommentsListDataAdapter mAdapter;
	private LinearLayout commentLayout;
	/**
	 * Id of the track for which PLAY_STARTED was last received, 0 before that. initPlayInfor
	 * compares it with the current track to skip resetting the progress and reloading data when
	 * the same track is set again.
	 */
	private int currentPlayId = 0;
	private ImageView imgPlayNext;
	private ImageView imgPlay;
	private SeekBar playBar;
	private ImageView imgPlayPrev;
	private MusicBasicEntity playEntity;
	private TextView tvTotalTime;
	private TextView tvNickName;
	private RelativeLayout playerBgCoverLayout;
	private TextView tvListenerIndicator;
	private TextView tvNoListenerTip;
	private LinearLayout loveLayout;
	private LinearLayout storeLayout;
	private ImageView imgSongInfor;
	/**
	 * True between onPause and onResume; while it is set the receiver handles only PLAY_STATE
	 * messages and drops the rest.
	 */
	private boolean isFragmentPaused = false;
	private StikkyHeaderListView stikkyHeaderListView;
	/**
	 * Drives comment paging: its page callback calls getMusicComments, and each request must end
	 * with onPagingFinished or onErrorHappend so the handler knows whether to ask for the next
	 * page.
	 */
	private AutoGetDataScrollHandler scrollHandler;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evsavex.musicplayer.base.BaseNormalFragment#getFragmentTitle()
	 */
	@Override
	protected String getFragmentTitle() {
		// With a loaded track whose id is 42, the title becomes the page prefix followed by 42;
		// without a track the base title is used.
		return playEntity == null ? super.getFragmentTitle()
				: "歌曲播放页:" + playEntity.getId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered on the application context, so it stays registered until
		// onDestroy unregisters it, independent of the activity.
		context = ContextHelper.getApplicationContext();// 获得应用上下文
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		// The view must be inflated before initControl, and initControl must run before
		// initControlListener, because the listeners are attached to the fields initControl fills.
		view = inflater.inflate(R.layout.player_fragment, container, false);
		initControl();// 初始化控件
		initControlListener();// 初始化控件事件处理
		AdUtil.addAdTo(getActivity(), (LinearLayout) view.findViewById(R.id.ad_layout));
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		// 获取控件
		playerBgCoverLayout = (RelativeLayout) view
				.findViewById(R.id.playerCoverBgLayout);
		imgPlayMode = (ImageView) view.findViewById(R.id.player_playmode);
		imgBack = (ImageView) view.findViewById(R.id.common_goback);

		lvCommentsList = (ListView) view.findViewById(R.id.lv_commentslist);// 歌曲评论列表
		// Created before the sticky list is built so its scroll listener can be handed to that
		// list below.
		scrollHandler=new AutoGetDataScrollHandler(context, lvCommentsList);
		// 歌曲名，昵称，封面
		tvSongName = (TextView) view.findViewById(R.id.player_playing_title);
		tvNickName = (TextView) view.findViewById(R.id.player_playing_user);
		imgUserCover = (ImageView) view.findViewById(R.id.img_player_userhead);

		// 上一首歌，播放，下一首歌
		imgPlayPrev = (ImageView) view.findViewById(R.id.player_prev);
		imgPlay = (ImageView) view.findViewById(R.id.player_play);
		imgPlayNext = (ImageView) view.findViewById(R.id.player_next);
		imgSongInfor = (ImageView) view.findViewById(R.id.musicDataInforImage);

		// 当前时间，总时间，拖动条
		tvCurrentTime = (TextView) view.findViewById(R.id.player_currenttime);
		tvTotalTime = (TextView) view.findViewById(R.id.player_totaltime);
		playBar = (SeekBar) view.findViewById(R.id.player_progressbar);

		// 喜欢，评论，下载，分享，收藏
		loveLayout = (LinearLayout) view.findViewById(R.id.loveLayout);
		commentLayout = (LinearLayout) view.findViewById(R.id.commentsLayout);
		downLayout = (LinearLayout) view.findViewById(R.id.downloadLayout);
		shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
		storeLayout = (LinearLayout) view.findViewById(R.id.storeLayout);
		tvCommentsIndicator = (TextView) view
				.findViewById(R.id.commentsindicator);
		tvListenerIndicator = (TextView) view
				.findViewById(R.id.listenerindicator);
		listenerGridView = (GridView) view.findViewById(R.id.listenrGridview);
		tvNoListenerTip = (TextView) view.findViewById(R.id.nolistenerText);
		// The grid shows this text whenever its adapter is null or empty; getMusicSameListenr
		// writes the loading, empty or error text into it.
		listenerGridView.setEmptyView(tvNoListenerTip);

		// 粘性头部每个Item的高度
		if (builder == null) {
			initStikkyHeader();
		}

		// 生成控件
		stikkyHeaderListView = (StikkyHeaderListView) builder.build();
		// The paging handler's scroll listener is what notices the end of the list and reports the
		// next page index to onPageScrolled.
		stikkyHeaderListView.setOnScrollListener(scrollHandler.getScrollListener());
		// 添加列表自动加载更多时间监听器
		scrollHandler.setOnPageSrollListener(new OnPageScrollListener() {

			@Override
			public void onPageScrolled(int pageIndex) {
				getMusicComments(pageIndex);
			}
		});
		// 初始化底部显示形式
		scrollHandler.initFooter();
		// The footer is added before any adapter is set, which older ListView versions require;
		// the adapter stays null until the first comment page arrives.
		CommonFooterViewUtil.addViewToTargetFooter(context, lvCommentsList, R.layout.common_footer);
		lvCommentsList.setAdapter(null);
	}

	/**
	 * 初始化粘性头部
	 */
	private void initStikkyHeader() {
		headerView = view.findViewById(R.id.player_header_container);
		// 最小头部高度
		int minHeigh = context.getResources()
				.getDimensionPixelSize(R.dimen.item_indicator_height)
				* 3;
		builder = StikkyHeaderBuilder.stickTo(lvCommentsList)
				.setHeader(headerView).minHeightHeader(minHeigh);
	}

	/**
	 * 初始化控件的事件监听器
	 */
	private void initControlListener() {
		// 初始化全局变量
		uiReceiver = new MusicControlReceiver();// 实例化广播接收器
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		// Listens for the playback service's broadcast action; the matching unregister is in
		// onDestroy.
		context.registerReceiver(uiReceiver, intentFilter);

		animationHelper = new AnimationHelper(context);// 实例化碟片动画助手
		// Null when nothing is playing, in which case the page slides straight back out instead of
		// in.
		playEntity = PlayListUtils.getCurrentPlayingMusicInfor(); // 正在播放的歌曲信息
		// 歌名，歌手名赋值与碟片动画启动或停止
		if (playEntity != null) {
			tvSongName.setText(playEntity.getSongName());
			tvNickName.setText(playEntity.getNickName());
			fragmentInAnimation();
		} else {
			fragmentOutAnimation();
		}
		// 点击用户头像，进入歌手或用户个人首页
		imgUserCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentOutAnimation();// 关闭当前歌曲播放页面
				// Uses the owner of the track loaded at the time of the click, so it must run
				// before anything replaces playEntity.
				AppFragmentUtil.showUserIndexFragment(pManager, playEntity.getOwnerId());
			}
		});

		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentOutAnimation();// 关闭当前歌曲播放页面
			}
		});

		// 添加歌曲喜欢事件
		loveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loveMusic();// 喜欢歌曲
			}
		});

		// 添加歌曲收藏事件
		storeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getStoreDirList();// 获取收藏夹目录列表
			}
		});

		// 添加分享歌曲事件
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();// 分享歌曲事件
			}
		});

		imgSongInfor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the cached details view only when the track last reported as started is
				// still the loaded track; otherwise the details are fetched again for the current
				// id.
				if (currentPlayId == playEntity.getId() && musicInforView != null) {
					new CommonAlertDialog(getActivity(), musicInforView).setTitle("歌曲信息");
				} else {
					getMusicDataInfor();// 获取歌曲详细信息
				}
			}
		});
		// 改变播放模式
		imgPlayMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The modes cycle 2 (random) to 3 (single) to 1 (loop list) and back to 2. Any
				// other value goes to 2. The number indexes
				// MusicPlayModeEnum.values(), so the enum order must keep matching these numbers.
				switch (playMode) {
				case 2:
					playMode = 3;
					imgPlayMode.setImageDrawable(context.getResources()
							.getDrawable(R.color.selector_player_playmode_roundsingle));
					ToastUtil.showToast(R.string.player_playmode_roundsingle);
					break;

				case 3:
					playMode = 1;
					imgPlayMode.setImageDrawable(context.getResources()
							.getDrawable(R.color.selector_player_playmode_looplist));
					ToastUtil.showToast(R.string.player_playmode_looplist);
					break;
				default:
					playMode = 2;
					imgPlayMode.setImageDrawable(context.getResources()
							.getDrawable(R.color.selector_player_playmode_random));
					ToastUtil.showToast(R.string.player_playmode_random);
					break;
				}
				// 设置播放列表当前播放模式
				PlayListUtils.setPlayMode(context,
						CommonEnum.MusicPlayModeEnum.values()[playMode]);
			}
		});
		// 播放/暂停
		imgPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPaused mirrors the last PLAY_STATE broadcast, so this only sends the opposite
				// command; the button icon changes later, when the service confirms the new state.
				if (!isPaused) {// 当前处于播放状态
					// 发送暂停控制信息
					CommonUtil.sendBroadcastToService(
							context,CommonEnum.MusicControlEnum.PAUSE);
				} else {// 当前处于暂停状态
					// 发送继续播放控制信息
					CommonUtil.sendBroadcastToService(
							context,CommonEnum.MusicControlEnum.PLAY);
				}
			}
		});
		// 下一首
		imgPlayNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With zero or one track in the list the button does nothing; otherwise the play
				// list moves its index and the service's later broadcasts refresh this page.
				if (PlayListUtils.getPlayList().size() > 1) {
					// 将当前播放歌曲设置为播放列表的下一首歌曲
					PlayListUtils.setNextPlayIndex(context);
				}
			}
		});
		// 上一首
		imgPlayPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (PlayListUtils.getPlayList().size() > 1) {
					// 将当前播放歌曲设置为播放列表的上一首歌曲
					PlayListUtils.setPrePlayIndex(context);
				}
			}
		});
		// 下载
		downLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addMusicToDownloadList();// 添加歌曲到下载列表
			}
		});
		// 评论
		commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentsDialog();// 添加评论
			}
		});

		// 播放进度条变化监听
		playBar.setOnClickListener(null);
		// 添加监听事件
		playBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						// A seek is sent only when the drag began while a duration was known; the
						// extras carry the progress in milliseconds and the SEEKED_POSITION name
						// as the message.
						if (isDargSeekBar) {
							Intent intent = new Intent();
							intent.putExtra(
									"positon",
									seekBar.getProgress());
							intent.putExtra(
									"msg",
									CommonEnum.MusicControlEnum.SEEKED_POSITION
											.toString());
							CommonUtil.sendBroadcastToService(
									context, intent);
							isDargSeekBar = false;
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						// A max of 0 means no duration is known yet, as set by initPlayInfor for a
						// new track and by MUSIC_ERROR, so a drag then is not treated as a seek.
						if (seekBar.getMax() > 0) {
							isDargSeekBar = true;// 表示播放进度条已经被拖动过
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags update the label here; service progress goes through the
						// receiver. For example, progress 125000 ms gives 2 minutes and 5 seconds,
						// shown as "02:05".
						if (fromUser) {
							int cduration = seekBar.getProgress();// 当前毫秒数
							int cmins = (cduration / 1000) / 60;
							int cseonds = (cduration / 1000) % 60;
							String currentString = String.format("%1$02d:%2$02d",
									cmins, cseonds);
							tvCurrentTime.setText(currentString);
						}
					}
				});
		// 点击评论列表进入评论输入框
		lvCommentsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				showCommentsDialog();
			}
		});

		// 解决和父滚动控件的滚动冲突，通过自动向主控件传递的方式
		listenerGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Adds the header's current vertical translation to the touch point and hands the
				// event to the comment list, so dragging over the grid scrolls the sticky list;
				// returning true keeps the grid from handling the event itself.
				event.setLocation(event.getX(),
						event.getY() + headerView.getTranslationY());
				lvCommentsList.dispatchTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * 获取歌曲详细数据
	 */
	private void getMusicDataInfor() {
		// The loading dialog is closed in both the success and the error callback.
		final CustomLoadingDialog maskBox = new CustomLoadingDialog(getActivity());
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "af");
		collections.addParams("mid", playEntity.getId());
		HttpUtils.doPostAsyn(context, "http://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(
							HttpContentEntity responseEntity) {
						maskBox.closeDialog();
						// The reply can arrive after the fragment is detached; getString and
						// getActivity below need it attached, so the reply is dropped otherwise.
						if (isAdded()) {
							if (responseEntity.isSuccessed()) {
								Object object = JsonHepler.getMap(responseEntity
										.getContent());
								if (object != null) {
									@SuppressWarnings("unchecked")
									Map<String, Object> musicDataMap = (Map<String, Object>) object;
									// Inflated only once; each successful reply overwrites the
									// same text views before the dialog is shown.
									if (musicInforView == null) {
										musicInforView = LayoutInflater
												.from(context)
												.inflate(
														R.layout.player_music_data_infor,
														null, false);
									}
									TextView tvMusicRq = (TextView) musicInforView
											.findViewById(R.id.tv_music_rq);
									TextView tvMusicClicks = (TextView) musicInforView
											.findViewById(R.id.tv_music_clicks);
									TextView tvMusicStore = (TextView) musicInforView
											.findViewById(R.id.tv_music_store);
									TextView tvMusicLove = (TextView) musicInforView
											.findViewById(R.id.tv_music_love);
									TextView tvMusicTitle = (TextView) musicInforView
											.findViewById(R.id.tv_music_name);
									TextView tvMusicSize = (TextView) musicInforView
											.findViewById(R.id.tv_music_size);
									TextView tvMusicKpbs = (TextView) musicInforView
											.findViewById(R.id.tv_music_kbps);
									TextView tvMusicTime = (TextView) musicInforView
											.findViewById(R.id.tv_music_time);
									tvMusicTitle.setText(playEntity
											.getSongName());

									// Each value from the reply map is formatted into its string
									// resource and then parsed as HTML, so the resource can style
									// the number.
									tvMusicRq.setText(Html.fromHtml(String
											.format(getString(R.string.player_musicdata_rq),
													musicDataMap.get("rq")
															.toString())));
									tvMusicClicks
											.setText(Html
													.fromHtml(String
															.format(getString(R.string.player_musicdata_clicks),
																	musicDataMap
																			.get("clicks")
																			.toString())));
									tvMusicStore
											.setText(Html
													.fromHtml(String
															.format(getString(R.string.player_musicdata_store),
																	musicDataMap
																			.get("storetimes")
																			.toString())));
									tvMusicLove
											.setText(Html
													.fromHtml(String
															.format(getString(R.string.player_musicdata_loves),
																	musicDataMap
																			.get("uptimes")
																			.toString())));
									tvMusicSize.setText(Html.fromHtml(String
											.format(getString(R.string.player_musicdata_filelength),
													musicDataMap.get("songsize")
															.toString())));
									tvMusicKpbs.setText(Html.fromHtml(String
											.format(getString(R.string.player_musicdata_kbps),
													musicDataMap.get("kbps")
															.toString())));
									tvMusicTime.setText(Html.fromHtml(String
											.format(getString(R.string.player_musicdata_time),
													musicDataMap.get("songlength")
															.toString())));
									new CommonAlertDialog(getActivity(),
											musicInforView).setTitle("歌曲信息");
								}
							} else {
								// A failed reply shows the server's message instead of the dialog.
								ToastUtil.showToast(responseEntity.getContentMsg());
							}
						}
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						maskBox.closeDialog();
						ToastUtil.showToast(errorMsg);
					}
				});
	}

	/**
	 * 显示评论弹窗
	 */
	private void showCommentsDialog() {
		// Checks run in order: logged-out users go to the login page, local tracks are refused,
		// and only then is the comment dialog opened.
		if (!UserAuthUtil.isUserLogined()) {// 用户未登录
			AppFragmentUtil.showLoginFragment(pManager);// 切换到登陆界面
		} else {
			if(playEntity.isLocalMusic()){
				ToastUtil.showToast("本地歌曲无法评论");
			}else{
				dialogComment = new PostmessageDialog(getActivity());
				dialogComment.setEditHintText(getString(R.string.player_wirtecomment_tip));
				dialogComment.setSendBtnClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final String text = dialogComment.getInputContent();
						// Length is counted after trimming, so "  hi  " counts as 2 characters and
						// is rejected.
						if (text.trim().length() < 5) {
							ToastUtil.showToast("内容不能少于5个字符");
						} else {
							final CustomLoadingDialog box = new CustomLoadingDialog(
									getActivity());
							MusicCommentsHelper.sendCommentsToServer(context,
									UserAuthUtil.getLoginedUser().getId(),
									playEntity.getId(), text,
									new HttpCallBackHanler() {
										@Override
										public void onRequestCompleteCallBack(
												HttpContentEntity responseEntity) {
											box.closeDialog();
											if (responseEntity.isSuccessed()) {
												dialogComment.closeDialog();
												// Reloading page 1 resets paging and the count so
												// the new comment and the updated total appear.
												getMusicComments(1);
											}
											ToastUtil.showToast(responseEntity
													.getContentMsg());
										}

										@Override
										public void onErrorCallBack(HttpErrorType errorType,
												String errorMsg, String url) {
											// On a network error only the loading dialog closes;
											// the comment dialog stays open with the typed text.
											box.closeDialog();
										}
									});
						}
					}
				});
			}
		}
	}

	/**
	 * 分享歌曲事件
	 */
	private void showShare() {
		// Does nothing without a loaded track. The page path is built from the owner id and track
		// id, e.g. owner 7 and track 42 give "/Songs/7/42.html".
		if (playEntity != null) {
			ShareDialog dialog = new ShareDialog(getActivity());
			umSocialService = ShareHelper.getShareController();// 获取一体化分享服务控制器
			String playUrl = "http://m.musicsite.example"
					+ String.format("/Songs/%1$d/%2$d.html",
							playEntity.getOwnerId(), playEntity.getId()); // 分享链接
			DomainEntity domainEntity=DomainHelper.getMusicDomainEntity(playEntity.getDomainId());
			// The audio address is the domain entry's name prefixed to the track's music URL,
			// looked up through the track's domain id.
			UMusic uMusic = new UMusic(domainEntity.get_domain_name()+playEntity.getMusicUrl());// 音乐地址
			umSocialService
					.setShareContent("我发现了一首非常不错的歌曲:" + playEntity.getSongName()
							+ ",听听看:" + playUrl);
			umSocialService
					.setAppWebSite("http://app.musicsite.example/MusicSite客户端.apk");
			uMusic.setAuthor(playEntity.getNickName());
			uMusic.setTitle(playEntity.getSongName());
			uMusic.setThumb(new UMImage(context, "http://img.musicsite.example/" + playEntity.getHeadPic()));
			uMusic.setTargetUrl(playUrl);
			umSocialService.setShareMedia(uMusic);// 设置分享内容
			dialog.setShareControl(umSocialService);// 设置分享控制器
		}
	}

	/**
	 * 添加歌曲为喜欢
	 */
	private void loveMusic() {
		// Local tracks are refused before the login check; for a logged-in user the server's
		// message is shown whether the like succeeded or not.
		if(playEntity.isLocalMusic()){
			ToastUtil.showToast("本地歌曲不能喜欢");
		}else{
			if (UserAuthUtil.isUserLogined()) {
				HttpParamCollections collections = new HttpParamCollections();
				collections.addParams("m", "l");
				collections.addParams("uid",UserAuthUtil.getLoginedUser().getId());
				collections.addParams("mid", playEntity.getId());
				HttpUtils.doPostAsyn(context, "http://app.musicsite.example/handle/ProcessHandle.ashx",
						collections.getParamsString(),
						new HttpCallBackHanler() {
							@Override
							public void onRequestCompleteCallBack(
									HttpContentEntity responseEntity) {
								if (responseEntity.isSuccessed()) {
									ToastUtil.showToast(responseEntity
											.getContentMsg());
								} else {
									ToastUtil.showToast(responseEntity
											.getContentMsg());
								}
							}
		
							@Override
							public void onErrorCallBack(HttpErrorType errorType,
									String errorMsg, String url) {
							}
						});
			} else {
				ToastUtil.showToast("登录再来操作吧");
			}
		}
	}

	/**
	 * 获取 收藏夹列表
	 */
	private void getStoreDirList() {
		// Fetches the user's folders, shows them in a dialog, and on confirm calls addToStore with
		// the chosen folder and the loaded track's id.
		if (UserAuthUtil.isUserLogined()) {
			final CustomLoadingDialog box = new CustomLoadingDialog(
					getActivity());
			HttpParamCollections collections = new HttpParamCollections();
			collections.addParams("m", "ag");
			// The user's identify string from UserAuthUtil is appended after an "&" to the
			// parameter string.
			HttpUtils.doPostAsyn(context, "https://app.musicsite.example/handle/ProcessHandle.ashx",
					collections.getParamsString() + "&"
							+ UserAuthUtil.getLoginedUserIdentify(),
					new HttpCallBackHanler() {
						@Override
						public void onRequestCompleteCallBack(
								HttpContentEntity responseEntity) {
							if (isAdded()) {
								box.closeDialog();
								if (responseEntity.isSuccessed()) {// 调用成功
									Object object = JsonHepler
											.getList(responseEntity.getContent());// 得到内容Json数组,具体转化类型交给具体使用方制定
									if (object != null) {
										// 匿名类调用要用final否则报错
										final List<Map<String, Object>> dataList = (List<Map<String, Object>>) object;
										storeDialog = new StoreMusicDialog(
												getActivity(), dataList);
										storeDialog
												.setOnOkClickedListner(new OnClickListener() {
													@Override
													public void onClick(View v) {
														int id = storeDialog
																.getSeletedId();
														// An id of 0 or less means no folder has been
														// selected, so the dialog stays open.
														if (id <= 0) {
															ToastUtil
																	.showToast("请选择你要收藏到的专辑");
														} else {
															storeDialog.dismiss();
															addToStore(
																	id,
																	playEntity
																			.getId());
														}
													}
												});
									} else {
										ToastUtil.showToast(responseEntity
												.getContentMsg());
									}
								} else {
									ToastUtil.showToast(responseEntity
											.getContentMsg());
								}
							}
						}

						@Override
						public void onErrorCallBack(HttpErrorType errorType,
								String errorMsg, String url) {
							box.closeDialog();
							ToastUtil.showToast(errorMsg);
						}
					});
		} else {// 登陆再来操作吧
			AppFragmentUtil.showLoginFragment(pManager);
		}
	}

	/**
	 * 添加到收藏夹
	 * 
	 * @param did
	 *            收藏夹ID
	 */
	private void addToStore(int did, int sid) {
		// Without a logged-in user this returns without any request or message.
		if (UserAuthUtil.isUserLogined()) {
			final CustomLoadingDialog box = new CustomLoadingDialog(
					getActivity());
			HttpParamCollections collections = new HttpParamCollections();
			collections.addParams("m", "ah");
			collections.addParams("sid", sid);
			collections.addParams("did", did);
			HttpUtils.doPostAsyn(context, "https://app.musicsite.example/handle/ProcessHandle.ashx",
					collections.getParamsString() + "&"
							+ UserAuthUtil.getLoginedUserIdentify(),
					new HttpCallBackHanler() {
						@Override
						public void onRequestCompleteCallBack(
								HttpContentEntity responseEntity) {
							if (isAdded()) {
								box.closeDialog();
								if (responseEntity.isSuccessed()) {// 调用成功
									ToastUtil.showToast(responseEntity
											.getContentMsg());
								}
								ToastUtil.showToast(responseEntity
										.getContentMsg());
							}
						}

						@Override
						public void onErrorCallBack(HttpErrorType errorType,
								String errorMsg, String url) {
							box.closeDialog();
							ToastUtil.showToast(errorMsg);
						}
					});
		}
	}


	/**
	 * 添加歌曲到下载列表
	 */
	private void addMusicToDownloadList() {
		if (!UserAuthUtil.isUserLogined()) {
			AppFragmentUtil.showLoginFragment(pManager);// 切换到登陆界面
		} else {
			if(playEntity.isLocalMusic()){
				ToastUtil.showToast("本地歌曲,不需要下载");
			}else{
				// A local track is refused before this point; otherwise the track is converted to
				// a download entity for the database and the queue.
				DownloadMusicEnity downloadEntity = EntityFactory.getDownloadingEnityFromMusicEntity(playEntity);// 下载歌曲实体
				// A false result from the database insert is reported as already downloaded; only
				// a successful insert queues the entity and starts a download task.
				if (DBOperationHepler.addDownloadToDataBase(context, downloadEntity)) { // 加入数据库
					FileDownloadManager.addToDownloadList(context, downloadEntity); // 加入下载队列
					FileDownloadManager.startNewDownloadingTask(context);
					ToastUtil.showToast("成功添加到下载列表");
				} else {
					ToastUtil.showToast("已经下载过了哦");
				}
			}
		}
	}

	/**
	 * 获取听过同样歌曲的用户列表
	 */
	private void getMusicSameListenr() {
		// Shows the loading tip and clears the grid before the request so the previous track's
		// listeners are not shown.
		tvNoListenerTip.setText(R.string.listener_loading_tip);
		listenerGridView.setAdapter(null);
		MusicSameListenerUtil.getMusicSameListener(context,
				playEntity.getId(), new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(
							HttpContentEntity responseEntity) {
						if (isAdded()) {
							if (responseEntity.isSuccessed()) {
								// The reply message carries the listener count for the indicator
								// text, and the content carries the listener rows.
								tvListenerIndicator.setText(String.format(
										getString(R.string.comment_listener_tip),
										responseEntity.getContentMsg()));
								List<Map<String, Object>> listenerList = JsonHepler
										.getList(responseEntity.getContent());
								// A null or empty list switches the empty view to the no-listener
								// tip.
								if (listenerList != null
										&& listenerList.size() > 0) {
									MusicSameListenerAdapater adapater = new MusicSameListenerAdapater(
											context, listenerList, pManager,
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													fragmentOutAnimation();
												}
											});
									listenerGridView.setAdapter(adapater);
								} else {
									tvNoListenerTip
											.setText(R.string.no_listener_tip);
									listenerGridView.setAdapter(null);
								}
							}
						}
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						tvNoListenerTip.setText(R.string.comment_loading_error_tip);
						// On error the tip becomes a tap-to-retry; the click reissues the request
						// and removes itself so repeated taps do not stack requests.
						tvNoListenerTip.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getMusicSameListenr();
								tvNoListenerTip.setText(R.string.listener_loading_tip);
								tvNoListenerTip.setOnClickListener(null);
							}
						});
						listenerGridView.setAdapter(null);
					}
				});
	}

	/**
	 * 获取歌曲评论
	 */
	private void getMusicComments(final int pageIndex) {
		try {
			// Page 1 resets paging, the count and the adapter before the request, so comments from
			// the previous track are not shown while the new ones load.
			if (pageIndex == 1) {
				scrollHandler.reset();
				tvCommentsIndicator.setText(R.string.comment_indicator_default);
				lvCommentsList.setAdapter(null);
			}
			HttpParamCollections collections = new HttpParamCollections();
			collections.addParams("m", "o");
			collections.addParams("mid", playEntity.getId());
			collections.addParams("pi", pageIndex);
			// Logged-out users are sent as uid 0.
			collections.addParams("uid", UserAuthUtil.getLoginedUser() == null ? 0
					: UserAuthUtil.getLoginedUser().getId());
			// Each page asks for 20 comments.
			collections.addParams("size", 20);
			HttpUtils.doPostAsyn(context, "http://app.musicsite.example/handle/ProcessHandle.ashx",
					collections.getParamsString(), new HttpCallBackHanler() {
						@Override
						public void onRequestCompleteCallBack(
								HttpContentEntity responseEntity) {
							if (isAdded()) {
								if (responseEntity.isSuccessed()) {
									// The same content is parsed twice: the typed list is used
									// only for its size, while the list of maps feeds the adapter.
									List<MusicComments> listTemp = JsonHepler
									.getListEnityFromJsonString(
											responseEntity.getContent(),
											new TypeToken<List<MusicComments>>() {
											}.getType());
									// 得到评论列表
									List<Map<String, Object>> commentsDataList = JsonHepler
									.getList(responseEntity.getContent());
									if (commentsDataList != null && commentsDataList.size() > 0) {
										// Later pages append to the list the adapter already
										// holds.
										if (pageIndex != 1) {//分页加载更多
											for (int i = 0; i < commentsDataList
													.size(); i++) {
												listComments.add(commentsDataList.get(i));
											}
											mAdapter.notifyDataSetChanged();
										} else {//开始刷新第一页数据
											// Page 1 replaces the list and builds a new adapter;
											// the total shown in the indicator is read from the
											// "counts" field of the first row.
											listComments = commentsDataList;
											tvCommentsIndicator.setText(String.format(
													getString(R.string.comment_indicator_title,listComments.get(0).get("counts").toString())));
											mAdapter = new MusicCommentsListDataAdapter(getActivity(),
													pManager, listComments,
													playEntity.getId(),
													new OnClickListener() {
														@Override
														public void onClick(View v) {
															fragmentOutAnimation();
														}
													});
											lvCommentsList.setAdapter(mAdapter);
										}
										// This reports how many comments arrived on this page. A
										// null or empty map list reports 0 instead.
										scrollHandler.onPagingFinished(listTemp.size());
									}else{
										scrollHandler.onPagingFinished(0);
									}
								}else{
									// A failed reply on page 1 is not reported to the paging
									// handler; only failures while loading more are.
									if(pageIndex>1){//加载更多时加载失败
										scrollHandler.onErrorHappend();
									}
								}
							}
						}

						@Override
						public void onErrorCallBack(HttpErrorType errorType,
								String errorMsg, String url) {
							scrollHandler.onErrorHappend();
						}
					});
		} catch (Exception e) {
			// Any exception thrown while building the request, e.g. with no loaded track, is shown
			// as a toast with its message.
			ToastUtil.showToast(e.getMessage());
		}
	}


	/**
	 * 加载用户头像并设置模糊背景
	 */
	private void loadUserHeadImage(String filePath) {
		// The image is requested at 150 by 150.
		ImageSize imageSize =new ImageSize();
		imageSize.Width=150;
		imageSize.Height=150;
		// 开始下载图片
		AsyncImageLoader.getInstance().loadImage(filePath, imgUserCover,imageSize,
				null, new onDownloadListener() {
					@Override
					public void onDownloadStart(String url) {
					}

					@Override
					public void onDownloadError(String url, String msg) {
					}

					@Override
					public void onDownloadCompleted(String url, final Bitmap bitmap) {
						// Only the completion callback acts; a null bitmap restores the default
						// cover and background, otherwise the bitmap becomes the blurred
						// background.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (bitmap == null) {
									playerBgCoverLayout
											.setBackgroundResource(R.drawable.player_default_bg);
									imgUserCover
											.setImageResource(R.drawable.player_default_cover);
								} else {
									setPlayBg(bitmap);
								}
							}
						});
					}

					@Override
					public void onDownloadCancel(String url) {
					}
				}, null);
	}

	/**
	 * 设置播放页面背景
	 * 
	 * @param bitmap
	 */
	public void setPlayBg(Bitmap bitmap) {
			// The bitmap is blurred with radius 20 before being used as the page background.
			BitmapDrawable drawable = new BitmapDrawable(
					context.getResources(), BlurImage.fastBlur(bitmap, 20, false));
			playerBgCoverLayout.setBackgroundDrawable(drawable);
	}

	/** 歌曲播放控制UI广播接收类 */
	class MusicControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a message are ignored; the name must match a PlayMsgType constant
			// for valueOf to accept it.
			String msg = intent.getStringExtra("msg");
			if (msg != null) {
				CommonEnum.PlayMsgType msgType = CommonEnum.PlayMsgType
						.valueOf(msg);
				// Passes when the message is PLAY_STATE or the fragment is not paused, so while
				// paused only play-state changes are tracked and isPaused stays correct for
				// onResume.
				if (!(msgType != CommonEnum.PlayMsgType.PLAY_STATE && isFragmentPaused)) {
					switch (msgType) {
					// Resets both progress bars and both labels to zero and marks the player as
					// paused.
					case PLAY_FINISHED:// 发送播放结束消息
						// 解决快速hide和show导致的界面未刷新问题
						playBar.setProgress(0);// 播放进度重新从零开始
						playBar.setSecondaryProgress(0);// 播放进度重新从零开始
						tvCurrentTime.setText("00:00");
						tvTotalTime.setText("00:00");
						isPaused = true;
						break;
					// Records the started track and reloads the cover only when its owner differs
					// from the one shown, e.g. two tracks by the same owner keep the same cover.
					case PLAY_STARTED:
						//设置当前播放ID
						currentPlayId=playEntity.getId();
						// 加载用户头像 判断当前播放的歌曲头像是否为当前显示的头像
						if (currentUserId != playEntity.getOwnerId()) {
							loadUserHeadImage("http://img.musicsite.example/"
									+ playEntity.getHeadPic());
							currentUserId = playEntity.getOwnerId();
						}
						break;
					case MUSIC_DURATION:
						// While the user drags, service progress is ignored so the thumb does not
						// jump back under the finger.
						if (!isDargSeekBar) {// 拖动播放进度条状态无需刷新播放进度
							// The maximum is set only while it is 0, which initPlayInfor restores
							// for each new track; e.g. a total of 215000 ms sets max 215000 and
							// shows "03:35".
							if (playBar.getMax() == 0) {
								int duration = intent.getIntExtra("total", 0);// 总毫秒数
								int mins = (duration / 1000) / 60;
								int seonds = (duration / 1000) % 60;
								playBar.setMax(duration);// 设置总毫秒数
								String totalString = String.format(
										"%1$02d:%2$02d", mins, seonds);
								tvTotalTime.setText(totalString);
							}
							int cduration = intent.getIntExtra("current", 0);// 当前毫秒数
							int cmins = (cduration / 1000) / 60;
							int cseonds = (cduration / 1000) % 60;
							String currentString = String.format("%1$02d:%2$02d",
									cmins, cseonds);
							tvCurrentTime.setText(currentString);
							// 改变处理进度
							playBar.setProgress(cduration);// 当前播放毫秒数
						}
						break;
					case PLAY_STATE:
						int state = intent.getIntExtra("state", 0);// 0：暂停 其他：播放
						// Acts only on a real change, so repeated broadcasts of the same state do
						// not restart the cover animation; a state of 0 means paused.
						if (isPaused != (state == 0)) {
							isPaused = (state == 0);
							// 改变播放按钮的显示状态
							if (!isPaused) {
								imgPlay.setImageDrawable(context.getResources()
										.getDrawable(R.color.selector_player_pause));
							} else {
								imgPlay.setImageDrawable(context.getResources()
										.getDrawable(R.color.selector_player_play));
							}
							// 动态旋转碟片动画
							animationHelper.startRoatePlayCoverAnimation(
									imgUserCover, isPaused);
						}
						break;
					// The service switched to another track, so the page re-reads the current
					// track and reloads its data.
					case MUSIC_URL_SETTED:
						// 播放列表角标切换后，更新歌曲信息
						initPlayInfor();
						break;
					case MUSIC_BUFFER_PROGRESS:
						int percent = intent.getIntExtra("percent", 0);
						// The buffer percentage is scaled to the millisecond range, e.g. 40
						// percent of a 200000 max gives 80000.
						playBar.setSecondaryProgress((percent * playBar
								.getMax()) / 100);
						break;
					// Setting max to 0 also blocks seeking until the next duration message
					// arrives.
					case MUSIC_ERROR:
						isPaused = true;
						animationHelper.startRoatePlayCoverAnimation(imgUserCover,
								isPaused);
						tvCurrentTime.setText("00:00");
						tvTotalTime.setText("00:00");
						playBar.setProgress(0);// 播放进度重新从零开始
						playBar.setMax(0);// 播放进度重新从零开始
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/** 歌曲过度进入动画 */
	@Override
	public void fragmentInAnimation() {
		final FrameLayout playerContentLayout = (FrameLayout) view
				.findViewById(R.id.player_fragment_container);
		// The fragment is shown and pushed as the top fragment before the animation; data loading
		// waits until the slide-in has finished.
		FragmentManagerHelper.showFragment(pManager, this);// 显示碎片
		// This pairs with removeTopShowFragment in fragmentOutAnimation.
		FragmentManagerHelper.pushNewTopShowFragment(this);   
		// 向上入场动画
		animationHelper.startTweenAnimation(playerContentLayout,R.anim.slide_in_from_bottom,
						new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								if(playEntity!=null){
									// currentUserId is set before the cover loads, so a following
									// PLAY_STARTED for the same owner does not load it again.
									currentUserId=playEntity.getOwnerId();
									//加载播放页面背景
									loadUserHeadImage("http://img.musicsite.example/images/"
											+ playEntity.getHeadPic()+"?size=200*200");
									// 添加听过同样歌曲的用户信息
									getMusicSameListenr();
									// 添加歌曲评论信息
									getMusicComments(1);
								}
						}
				});
	}

	/** 歌曲过度退出动画 */
	@Override
	public void fragmentOutAnimation() {
		final FrameLayout playerContentLayout = (FrameLayout) view
				.findViewById(R.id.player_fragment_container);
		// The fragment leaves the top-fragment stack at once, but is removed from the manager only
		// after the slide-out ends and any open favorites or comment dialog is closed.
		FragmentManagerHelper.removeTopShowFragment(this);
		animationHelper.startTweenAnimation(playerContentLayout,
				R.anim.slide_out_to_bottom, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (storeDialog != null) {
							storeDialog.dismiss();
						}
						if (dialogComment != null) {
							dialogComment.closeDialog();
						}
						// 移除当前碎片
						FragmentManagerHelper.removeFragment(pManager, PlayerFragment.this);
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in initControlListener, on the same application context.
		context.unregisterReceiver(uiReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag guard keeps a second onPause from repeating this; the cover rotation is cleared
		// only if the player was playing.
		if (!isFragmentPaused) {
			isFragmentPaused = !isFragmentPaused;
			if(!isPaused){
				animationHelper.clearPlayCoverAnimation();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Most broadcasts were dropped while paused, so the track info is re-read here; this path
		// expects a loaded track, since playEntity is used without a null check.
		if (isFragmentPaused) {
			isFragmentPaused = !isFragmentPaused;
			initPlayInfor();
			//刷新用户头像旋转
			if(currentUserId!=playEntity.getOwnerId()){
				currentUserId=playEntity.getOwnerId();
				//加载播放页面背景
				loadUserHeadImage("http://img.musicsite.example/"
						+ playEntity.getHeadPic());
			}
			// Restarts or stops the cover rotation according to the play state kept up to date
			// during the pause.
			animationHelper.startRoatePlayCoverAnimation(imgUserCover,isPaused);
		}
	}
	
	/**
	 * 初始化播放信息
	 */
	private void initPlayInfor() {
			// 刷新界面控件
			playEntity = PlayListUtils.getCurrentPlayingMusicInfor(); // 正在播放的歌曲信息
			// With no current track the views keep whatever they last showed.
			if (playEntity != null) {
				tvSongName.setText(playEntity.getSongName());
				tvNickName.setText(playEntity.getNickName());
				// 判断当前播放的歌曲头像是否为当前显示的头像
				if (currentUserId != playEntity.getOwnerId()) {
					imgUserCover.setImageResource(R.drawable.player_default_cover);
					playerBgCoverLayout.setBackgroundResource(R.drawable.player_default_bg);
				}
				// Local tracks and a repeat of the last started id keep their progress and data;
				// any other track resets the bar and labels and reloads listeners and page 1 of
				// the comments.
				if (!playEntity.isLocalMusic()&&currentPlayId != playEntity.getId()) {//同一首歌曲，不需要再次刷新
					playBar.setMax(0);
					playBar.setProgress(0);
					playBar.setSecondaryProgress(0);
					tvCurrentTime.setText("00:00");
					tvTotalTime.setText("00:00");
					getMusicSameListenr();
					// 添加歌曲评论
					getMusicComments(1);
				}
			}
	}
}
