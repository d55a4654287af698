/*
 * Shows one user's home page in a sliding fragment, keyed by an integer uid. When the slide-in
 * animation ends, it starts four independent async POST requests: profile, counters, background
 * music and messages. Each reply fills its own part of the layout and is ignored once the fragment
 * is detached. A profile reply wires the bottom navigation, a counters reply wires the more menu
 * with the follow and blacklist state, and a non-empty music list registers a broadcast receiver
 * that mirrors the music service's state into the play and pause icons. Scrolling fades the title
 * bar between a white transparent look and a dark near-opaque one, and retry from the loading
 * layer re-runs all four requests.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.common.UserMsgHelper;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserMsgListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.CommonUtil;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.dialog.UserMoreActionDialog;
import com.common.image.AsyncImageLoader;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.ImageCallback;
import com.common.interfaces.OnSuccessCallBackListener;
import com.common.interfaces.ScrollViewListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.LinearLayoutForListView;
import com.common.ui.ObservableScrollView;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;
import com.entity.UserData;
import com.entity.UserMsgs;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户主页
 */
public class UserIndexFragment extends BaseNormalFragment implements
		OnFragmentAnimationListener, IOnErrorRetry {
	static final String TAG = "UserIndexMusicListFragment";
	private Context context;
	private FragmentManager pManager;
	private RelativeLayout containerLayout;
	private RelativeLayout userTitleLayout; // 标题头
	private LinearLayout userbgContainer; // 个人主页根布局
	private LinearLayoutForListView userMsglistView; // 用户留言列表布局
	private ObservableScrollView svContent; // scollview
	private TextView tvWriteMsg; // 创作留言
	private TextView tvHideMoreMsg; // 查看更多留言
	private TextView tvUserBgMusicTitle; // 用户背景音乐标题
	private TextView tvUserBgMusicCounts; // 用户背景音乐数量
	private ImageView imgUserBgMusicPaused; // 用户背景音乐暂停控制
	private ImageView imgUserBgMusicPlaying; // 用户背景音乐播放控制
	private TextView tvUserMusic; // 创作音乐
	private TextView tvUserImageAlbums; // 个人相册
	private TextView tvUserMusicAlbums; // 音乐专辑
	private TextView tvUserMsgs; // 陌声
	private TextView tvUserPresents; // 陌礼
	private TextView tvUserVisitors; // 陌访
	private ImageView imgMore;
	private TextView tvUserRq; // 人气
	private TextView tvUserFocused; // 被关注
	private TextView tvUserIntrested; // 关注
	private View view;
	private LoadingLayer loadingLayer;
	private ScrollViewListener scrollListener;
	private LinearLayout goBackContainer;
	private TextView tvNickName; // 用户昵称
	private TextView tvContentNickName; // 用户昵称
	private ImageView imgUserSex; // 性别
	private ImageView imgUserHead; // 头像
	/**
	 * Stays null until the profile request succeeds. The navigation listeners that pass it on are
	 * attached in that same success branch, so they only exist once it is set.
	 */
	private Users userInfor; // 用户基本信息
	private LinearLayout medallistContainer;
	private ImageView imgMedalRealName; // 实名认证
	private ImageView imgMedalVip; // vip用户
	private ImageView imgMedalPopular; // 人气勋章
	private ImageView imgMedalSign; // 签约歌手
	private ImageView imgMedalRq; // 人气榜勋章
	private ImageView imgMedalHot; // 热榜勋章
	private ImageView imgGoBack;
	private TextView tvGoback;
	/**
	 * The full message list from the last successful load; it is also the list handed to the
	 * adapter.
	 */
	private List<Map<String, Object>> msgData;
	/**
	 * Rebuilt on each load from msgData: items whose parentid is 0 go here and the rest go to
	 * listReplayMsgItems, both keeping server order. The click listeners index into these two
	 * lists.
	 */
	private List<Map<String, Object>> listMsgItems;
	private List<Map<String, Object>> listReplayMsgItems;
	/**
	 * Background songs for this user. The play and pause handlers and the receiver read it after
	 * initBgControl has run.
	 */
	private List<MusicBasicEntity> listBgMusicList; // 背景音乐列表

	/**
	 * Seeded from the counters reply and flipped after each successful follow or blacklist
	 * request. The current value is sent as "tp", 1 meaning the user is already followed or
	 * blacked.
	 */
	private boolean isFocused = false; // 是否关注用户
	private boolean isBlacked = false; // 是否拉黑用户

	/**
	 * Read from saved state or the arguments; 0 is treated as no user, and fragmentInAnimation
	 * then shows the error tips instead of loading.
	 */
	private int uid; // 用户id

	/**
	 * Divisor for the scroll fractions in the title fade; y equal to half of it (150) is where the
	 * title switches from white to black.
	 */
	float headerHeight = 300; // 头部创建时的高度

	@Override
	protected String getFragmentTitle() {

		// The uid is part of the title, so two pages for different users get different titles.
		return "会员主页:" + uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be inflated and found before the animation starts, because the animation's
		// end handler starts requests whose callbacks write into these fields.
		view = inflater.inflate(R.layout.user_home_fragment, container, false);
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		// 获取 传递过来的 参数
		if (savedInstanceState != null) {
			uid = savedInstanceState.getInt("uid");
		} else {
			uid = getArguments().getInt("uid");
		}
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps uid across re-creation; onCreateView reads it back from the bundle.
		outState.putInt("uid", uid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化 控制变量
	 */
	private void initControl() {
		// The application context is used for the loading layer, the string lookups and receiver
		// registration. The receiver is therefore registered and unregistered through this same
		// context.
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		// Receives this fragment, which implements IOnErrorRetry, alongside the root view.
		loadingLayer.initLoadingAnimation(view, this);
		containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		userTitleLayout = (RelativeLayout) view
				.findViewById(R.id.scroll_title_header);
		userbgContainer = (LinearLayout) view.findViewById(R.id.userbg_container);
		userMsglistView = (LinearLayoutForListView) view
				.findViewById(R.id.lv_usermsglist);
		svContent = (ObservableScrollView) view.findViewById(R.id.svcontent);
		tvWriteMsg = (TextView) view.findViewById(R.id.tv_writemsg);
		tvHideMoreMsg = (TextView) view.findViewById(R.id.tv_morehidemsg);
		tvUserBgMusicTitle = (TextView) view
				.findViewById(R.id.tv_user_home_nav_bgmusic_title);
		tvUserBgMusicCounts = (TextView) view
				.findViewById(R.id.tv_user_home_nav_bgmusic_count);
		imgUserBgMusicPaused = (ImageView) this.view
				.findViewById(R.id.tv_user_home_nav_bgmusic_paused);
		imgUserBgMusicPlaying = (ImageView) this.view
				.findViewById(R.id.tv_user_home_nav_bgmusic_playing);
		tvUserMusic = (TextView) view
				.findViewById(R.id.tv_user_home_nav_music);
		tvUserImageAlbums = (TextView) view
				.findViewById(R.id.tv_user_home_nav_imagealbum);
		tvUserMusicAlbums = (TextView) view
				.findViewById(R.id.tv_user_home_nav_musicalbum);
		tvUserMsgs = (TextView) view
				.findViewById(R.id.tv_user_home_nav_msgs);
		tvUserPresents = (TextView) view
				.findViewById(R.id.tv_user_home_nav_presents);
		tvUserVisitors = (TextView) view
				.findViewById(R.id.tv_user_home_nav_visitors);
		imgMore = (ImageView) view.findViewById(R.id.img_more_action);
		imgGoBack = (ImageView) view.findViewById(R.id.common_goback);
		tvGoback = (TextView) view.findViewById(R.id.tv_go_back);
		goBackContainer = (LinearLayout) view.findViewById(R.id.goback_container);
		tvUserRq = (TextView) view.findViewById(R.id.tv_userrq);
		tvUserIntrested = (TextView) view.findViewById(R.id.tv_user_intrested);
		tvUserFocused = (TextView) view.findViewById(R.id.tv_userr_focused);
		tvNickName = (TextView) view
				.findViewById(R.id.tv_userhome_fragment_title);
		tvContentNickName = (TextView) view
				.findViewById(R.id.tv_content_nickname);
		imgUserSex = (ImageView) view.findViewById(R.id.img_user_sex);
		imgUserHead = (ImageView) view.findViewById(R.id.img_userhead);
		medallistContainer = (LinearLayout) view.findViewById(R.id.medal_container);
		imgMedalRealName = (ImageView) view.findViewById(R.id.img_medal_realname);
		imgMedalVip = (ImageView) view.findViewById(R.id.img_medal_vip);
		imgMedalPopular = (ImageView) view.findViewById(R.id.img_medal_popular);
		imgMedalSign = (ImageView) view.findViewById(R.id.img_medal_sign);
		imgMedalRq = (ImageView) view.findViewById(R.id.img_medal_rq);
		imgMedalHot = (ImageView) view.findViewById(R.id.img_medal_hot);
	}

	/**
	 * 设置标题为白色
	 */
	@SuppressWarnings("deprecation")
	private void setTitileWhite() {
		// The white variant is used while the header image shows behind the title, near the top of
		// the scroll.
		imgGoBack.setImageResource(R.color.selector_user_home_go_back_white);
		imgMore.setImageResource(R.color.selector_user_home_more_white);
		tvGoback.setTextColor(getResources().getColorStateList(
				R.color.selector_user_home_go_back_text_white));
		tvNickName.setTextColor(Color.WHITE);
	}

	/**
	 * 设置标题为黑色
	 */
	@SuppressWarnings("deprecation")
	private void setTitileBlack() {
		// The black variant is used once the title background has become mostly opaque, past y =
		// 150.
		tvNickName.setTextColor(Color.BLACK);
		imgGoBack.setImageResource(R.color.selector_user_home_go_back_black);
		tvGoback.setTextColor(getResources().getColorStateList(
				R.color.selector_user_home_go_back_text_black));
		imgMore.setImageResource(R.color.selector_user_home_more_black);
	}

	/**
	 * 初始化 事件监听
	 */
	private void initControlListener() {
		// An empty listener makes the container clickable, so taps on it are consumed there
		// instead of reaching views behind it.
		userbgContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		goBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back starts the exit animation, which pops this fragment and removes it when the
				// slide ends.
				fragmentOutAnimation();
			}
		});
		scrollListener = new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				// setAlpha 需要 api version>=11
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Near the top, the title icons and text are fully opaque white and the title
					// background is fully transparent.
					if (y < 30) {
						setTitileWhite();
						imgMore.setAlpha(1.0f);
						imgGoBack.setAlpha(1.0f);
						tvNickName.setAlpha(1.0f);
						userTitleLayout.setAlpha(0);
						tvGoback.setAlpha(1.0f);
					} else {
						// rate drives the background alpha and tRate the foreground alpha, which
						// runs twice as fast. For y = 60, rate = 0.2 and tRate = 0.4.
						float rate = (float) y / headerHeight;
						float tRate = 2 * (float) y / headerHeight;
						// Past 150, tRate is above 1 and tRate - 1 grows from 0 to 1 and is then
						// clamped, with a floor of 0.2. For y = 200, tRate is 1.333 and the alpha
						// is 0.333. For y = 160 it would be 0.067, so it becomes 0.2. For y = 300
						// and beyond the alpha is 1.
						if (y > 150) {
							setTitileBlack();
							tRate = (tRate - 1 > 1.0f) ? 1.0f : tRate - 1;
							tRate = tRate < 0.2 ? 0.2f : tRate;
							tvNickName.setAlpha(tRate);
							imgGoBack.setAlpha(tRate);
							imgMore.setAlpha(tRate);
							tvGoback.setAlpha(tRate);
						} else {
							setTitileWhite();
							// Between 30 and 150, tRate is at most 1, so the else branch gives 1 -
							// tRate: the white title fades as y rises. For y = 60 the alpha is
							// 0.6; at y = 150 it would be 0, so the 0.2 floor applies.
							tRate = (tRate - 1 > 0f) ? 1.0f : (1 - tRate);
							tRate = tRate < 0.2 ? 0.2f : tRate;
							tvNickName.setAlpha(tRate);
							imgGoBack.setAlpha(tRate);
							imgMore.setAlpha(tRate);
							tvGoback.setAlpha(tRate);
						}
						// The background alpha tracks rate but stops at 0.95; for y = 285 or more
						// it stays at 0.95.
						if (rate >= 0.95f) {
							userTitleLayout.setAlpha(0.95f);
						} else {
							userTitleLayout.setAlpha(rate);
						}
					}
				}
			}
		};
		svContent.setScrollViewListener(scrollListener);
		tvWriteMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writing requires login. The dialog gets a null item, meaning a new top-level
				// message to this uid, and on success the message list is reloaded.
				if (!UserAuthUtil.isUserLogined()) {
					AppFragmentUtil.showLoginFragment(pManager);
				} else {
					UserMsgHelper.showReplayMsgDialog(getActivity(), null , uid,
							new OnSuccessCallBackListener() {
								@Override
								public void callBack() {
									getUserMsg();
								}
							});
				}
			}
		});
	}

	/**
	 * 私信中按parentid 分开父子级信息
	 * 
	 * @param templist
	 *            需要分开的列表
	 */
	private void seperateMsgsByParentId(List<Map<String, Object>> templist) {
		// A null list leaves the previous split lists untouched. The capacities are only initial
		// sizes, not limits.
		if (templist != null) {
			listMsgItems = new ArrayList<Map<String, Object>>(100);
			listReplayMsgItems = new ArrayList<Map<String, Object>>(50);
			for (int i = 0; i < templist.size(); i++) {
				// parentid is compared as text parsed to an int, so it must be present on every
				// item and hold a whole number.
				if (Integer.parseInt(templist.get(i).get("parentid").toString()) == 0) {
					listMsgItems.add(templist.get(i));
				} else {
					listReplayMsgItems.add(templist.get(i));
				}
			}
		}
	}

	/**
	 * Shared by the messages tab and the "more messages" text; both open the full message list for
	 * userInfor.
	 */
	private View.OnClickListener userMsgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppFragmentUtil.showUserMsgListFragment(pManager, userInfor);
		}
	};

	/**
	 * 私信响应事件
	 */
	private View.OnClickListener parentMsgItemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag is parsed as the position in listMsgItems, and type 0 selects that
			// list.
			int index = Integer.parseInt(v.getTag().toString());
			getClickedInfor(index, 0);
		}
	};

	/**
	 * 回复响应事件
	 */
	private View.OnClickListener childMsgItemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same tag scheme as for top-level messages, but type 1 selects
			// listReplayMsgItems.
			int index = Integer.parseInt(v.getTag().toString());
			getClickedInfor(index, 1);
		}
	};

	/**
	 * signle点击事件
	 * 
	 * @param index
	 *            索引
	 * @param type
	 *            0 私信 1：会员回复
	 */
	private void getClickedInfor(int index, int type) {
		// Logged-out users are sent to login instead of the reply dialog.
		if (!UserAuthUtil.isUserLogined()) {
			AppFragmentUtil.showLoginFragment(pManager);
		} else {
			UserMsgs msgs = new UserMsgs();
			Map<String, Object> msgItemMap = null;
			msgs.setOwnerId(uid); // 被回复者的用户信息id
			if (type == 0) { // 表示私信
				// An index past the end or a missing list leaves msgItemMap null. The dialog then
				// receives null, the same input the new-message button passes.
				if (listMsgItems != null && index < listMsgItems.size()) {
					msgItemMap = listMsgItems.get(index);
				}
			} else { // 表示 回复
				if (listReplayMsgItems != null && index < listReplayMsgItems.size()) {
					msgItemMap = listReplayMsgItems.get(index);
				}
			}
			// A successful reply reloads page 1 of the messages, which rebuilds both split lists.
			UserMsgHelper.showReplayMsgDialog(getActivity(), msgItemMap,
					userInfor.getId(), new OnSuccessCallBackListener() {
						@Override
						public void callBack() { // 刷新数据列表
							getUserMsg();
						}
					});
		}
	}

	/**
	 * 初始化 底部导航访问点击事件
	 */
	private void initNavAction() {
		// Called only from the profile success branch, so every handler here passes a userInfor
		// that is already set.
		tvUserMsgs.setOnClickListener(userMsgClickListener);

		// 访客
		tvUserVisitors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserVisitedFragment(pManager, userInfor);
			}
		});

		// 相册
		tvUserImageAlbums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserPhotoAlbumListFragment(pManager,
						userInfor);
			}
		});

		// Re-attaches the same empty consumer as initControlListener, replacing that listener with
		// an equivalent one.
		userbgContainer.setOnClickListener(new View.OnClickListener() {
			// 背景导航容器容灾
			@Override
			public void onClick(View v) {
			}
		});

		// 陌礼
		tvUserPresents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserPresentsListFragment(pManager, userInfor);
			}
		});

		// 关注的人
		tvUserIntrested.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The followed list and the fans list share one fragment; they differ only in the
				// "h" versus "g" argument and the title resource.
				AppFragmentUtil.showUserFansOrInterestFragment(pManager,
						userInfor, "h", R.string.user_intested_fragment_title);
			}
		});

		// 用户 被关注信息
		tvUserFocused.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserFansOrInterestFragment(pManager,
						userInfor, "g", R.string.user_fans_fragment_title);
			}
		});

		// 音乐列表
		tvUserMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserMusicListFragment(pManager, userInfor);
			}
		});

		// 音乐专辑
		tvUserMusicAlbums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserMusicAlbumFragment(pManager, userInfor);
			}
		});

	}

	
	/**
	 * 音频广播接收器
	 */
	private MusicControlReceiver uiReciver;

	/**
	 * 是否已经添加到播放列表
	 */
	boolean isAddToPlayList = false;

	/**
	 * 音乐是否准备好播放
	 */
	boolean isMusicReady = false;
	/**
	 * 获取背景音乐列表
	 */
	private void getUserBgMusicList() {
		// Method "ac" with the page's uid returns the background song list as JSON.
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "ac");
		collections.addParams("uid", uid);
		HttpUtils.doPostAsyn(this.context,
				"http://app.musicsite.example/handle/ProcessHandle.ashx",
				collections.getParamsString(), new HttpCallBackHanler() {

					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
						// Replies that arrive after the fragment is detached are dropped without
						// touching any view.
						if (isAdded() == false) { // 如果没有成功加载到界面
							return;
						}
						if (responseEntity.isSuccessed()) {
							listBgMusicList = JsonHepler
									.getListEnityFromJsonString(
											responseEntity.getContent(),
											new TypeToken<List<MusicBasicEntity>>() {
											}.getType());
							// A null or empty list leaves the title as laid out and skips
							// initBgControl, so the play controls never get listeners. For three
							// songs the count reads "3首".
							if (listBgMusicList != null && listBgMusicList.size() > 0) { // 表示有背景音乐
								tvUserBgMusicTitle.setText(listBgMusicList.get(0).getSongName());
								tvUserBgMusicCounts.setText(new StringBuilder().append(listBgMusicList.size()).append("首").toString());
								initBgControl();
							}
						} else {
							// A server-side failure only sets this text; network errors go to
							// onErrorCallBack and show a toast.
							tvUserBgMusicTitle.setText("未设置背景音乐");
						}
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						ToastUtil.showToast(errorMsg);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered by initBgControl, if any load got that far.
		if (uiReciver != null) {
			context.unregisterReceiver(uiReciver);
		}
	}

	/**
	 * 初始化 背景音乐控制
	 */
	private void initBgControl() {
		// A reload replaces the receiver of the last load.
		if (uiReciver != null) {
			context.unregisterReceiver(uiReciver);
		}
		// Listens on the music service's broadcast action; each reply that reaches here builds one
		// new receiver.
		uiReciver = new MusicControlReceiver();
		IntentFilter filter = new IntentFilter(
				"com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		context.registerReceiver(uiReciver, filter);

		this.imgUserBgMusicPaused.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click pauses whatever is playing, clears the shared play list and
				// loads every background song. Later clicks only send PLAY. The receiver resets
				// isAddToPlayList when the current track is not this user's, so the list is
				// rebuilt next time.
				if (isAddToPlayList == false) { // 如果 还没有 添加到播放列表
					CommonUtil
							.sendBroadcastToService(context, CommonEnum.MusicControlEnum.PAUSE);
					PlayListUtils.clearUpPlayList();
					for (int i = 0; i < listBgMusicList.size(); i++) {
						MusicBasicEntity entity = listBgMusicList.get(i);
						// 添加音乐 到
						entity.setAddtion(uid);
						PlayListUtils.addNewMusicToPlayList(context, entity);
					}
					isAddToPlayList = true;
					ToastUtil.showToast("开始播放背景音乐");
				} else {
					CommonUtil.sendBroadcastToService(context,
							CommonEnum.MusicControlEnum.PLAY);
				}
			}
		});

		this.imgUserBgMusicPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 音乐已经准备好才能暂停
				// Pausing is allowed only after the service has reported a duration and before any
				// error report; otherwise the click does nothing.
				if (isMusicReady) {
					CommonUtil.sendBroadcastToService(context,CommonEnum.MusicControlEnum.PAUSE);
					imgUserBgMusicPaused.setVisibility(View.VISIBLE);
					imgUserBgMusicPlaying.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 获取 用户信息
	 */
	private void getUserInfor() {
		HttpParamCollections collections = new HttpParamCollections();
		// Method "gui" returns the profile as a single Users object.
		collections.addParams("m", "gui");
		collections.addParams("uid", uid);
		HttpUtils.doPostAsyn(context,
				"http://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString(),
				new HttpCallBackHanler() {

					@Override
					public void onRequestCompleteCallBack(
							HttpContentEntity responseEntity) {
						if (isAdded() == false) { // 如果没有成功加载到界面
							return;
						}
						if (responseEntity.isSuccessed()) {
							loadingLayer.hideLoading();
							userInfor = JsonHepler
									.GetSingleEnityFromJsonString(
											responseEntity.getContent(),
											new TypeToken<Users>() {
											}.getType());
							if (userInfor != null) {
								loadingLayer.hideLoading();
								// The head picture name from the profile is requested at 200*200
								// and then loaded by showUserHeadPic at 150x150.
								String headPicUrl = "http://img.musicsite.example/images/"
										+ userInfor.getHeadpic()
										+ "?size=200*200";
								showUserHeadPic(headPicUrl); // 显示头像
								// Only true switches the sex icon; otherwise the layout's icon
								// stays.
								if (userInfor.getSex() == true) {
									imgUserSex
											.setImageResource(R.drawable.sex_w);
								}
								tvNickName.setText(userInfor.getNickName());
								tvContentNickName.setText(userInfor.getNickName());
								setMedalList(); // 设置勋章
								// Navigation is wired here, after the profile is known, because
								// each tab passes userInfor on.
								initNavAction(); // 初始化底部导航事件
							} else {
								// An unparsable profile shows the error tips, from which retry
								// restarts all loads.
								loadingLayer.showLoadingErrorTips();
							}
						} else {
							loadingLayer.setErrorTips(responseEntity
									.getContentMsg());
							loadingLayer.showLoadingErrorTips();
						}
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						// Network errors get their own tips; any other error shows its message
						// through the generic error tips.
						if (errorType == HttpErrorType.NetWorkError) {
							loadingLayer.showErrorNetTips();
						} else {
							loadingLayer.setErrorTips(errorMsg);
							loadingLayer.showLoadingErrorTips();
						}
					}
				});
	}

	/**
	 * 设置用户勋章
	 */
	private void setMedalList() {
		// The VIP medal depends only on isVip and is applied even when the medal list is null.
		if (userInfor.isVip()) {
			imgMedalVip.setImageResource(R.drawable.medal_vip);
		}
		if (userInfor.getMedalList() != null) {
			// Each medal ImageView's tag holds a numeric medal id. The map links that id to its
			// drawable, and imgMedalVip is not part of it.
			Map<Integer, Integer> medalIdImageId = new HashMap<Integer, Integer>();
			medalIdImageId.put(
					Integer.parseInt(imgMedalRealName.getTag().toString()),
					R.drawable.medal_realname);
			medalIdImageId.put(
					Integer.parseInt(imgMedalPopular.getTag().toString()),
					R.drawable.medal_popular);
			medalIdImageId.put(
					Integer.parseInt(imgMedalSign.getTag().toString()),
					R.drawable.medal_sign);
			medalIdImageId.put(
					Integer.parseInt(imgMedalRq.getTag().toString()),
					R.drawable.medal_rq);
			medalIdImageId.put(
					Integer.parseInt(imgMedalHot.getTag().toString()),
					R.drawable.medal_hot);
			// The medal list is a comma-separated string of ids. Each id must equal a view's tag
			// string exactly, so a token with spaces finds no view and is skipped.
			String[] medals = userInfor.getMedalList().split(",");
			if (medals.length > 0) {
				for (int i = 0; i < medals.length; i++) {
					ImageView imgMedal = (ImageView) this.medallistContainer
							.findViewWithTag(medals[i]);
					if (imgMedal != null) {
						Integer imageId = medalIdImageId.get(Integer
								.parseInt(medals[i]));
						// A tagged view whose id has no entry in the map keeps its layout image.
						if (imageId != null) {
							imgMedal.setImageResource(imageId);
						}
					}
				}
			}
		}
	}

	/******
	 * 菜单
	 *********************/
	/**
	 * 添加 关注
	 */
	private void beFans() {
		// Does nothing when logged out; the menu that calls it already requires login. Following
		// oneself is refused before any request.
		if (UserAuthUtil.isUserLogined()) { // 表示已登录
			if (uid == UserAuthUtil.getLoginedUser().getId()) {
				ToastUtil.showToast("不能关注自己");
			} else {
				HttpParamCollections collections = new HttpParamCollections();
				collections.addParams("m", "ad");
				collections.addParams("fuid", uid);
				// 1 asks to undo an existing follow and 0 asks to add one. The logged-in user's
				// identity string is appended to the parameters.
				collections.addParams("tp", isFocused == true ? 1 : 0);
				HttpUtils.doPostAsyn(
						context,
						"https://app.musicsite.example/handle/ProcessHandle.ashx",
						collections.getParamsString() + "&"
								+ UserAuthUtil.getLoginedUserIdentify(),
						new HttpCallBackHanler() {
							@Override
							public void onRequestCompleteCallBack(
									HttpContentEntity responseEntity) {
								if (isAdded() == false) { // 如果没有成功加载到界面
									return;
								}
								if (responseEntity.isSuccessed()) {
									ToastUtil.showToast(responseEntity.getContentMsg());
									// Only a successful reply flips the flag; the next menu
									// opening then shows the cancel-follow text.
									isFocused = isFocused == true ? false : true;
								} else {
									ToastUtil.showToast(responseEntity.getContentMsg());
								}
							}

							@Override
							public void onErrorCallBack(HttpErrorType errorType,
									String errorMsg, String url) {
								ToastUtil.showToast(errorMsg);
							}
						});

			}
		}
	}

	/**
	 * 加黑名单
	 */
	private void addBlackUsers() {
		// Mirrors beFans: a login check, a self check, then "tp" set from the current state.
		if (UserAuthUtil.isUserLogined()) {
			if (uid == UserAuthUtil.getLoginedUser().getId()) {
				ToastUtil.showToast("不有添加自己到黑名单哦");
			} else {
				HttpParamCollections collections = new HttpParamCollections();
				collections.addParams("m", "ae");
				collections.addParams("buid", uid);
				collections.addParams("tp", isBlacked == true ? 1 : 0);
				HttpUtils.doPostAsyn(
						context,
						"https://app.musicsite.example/handle/ProcessHandle.ashx",
						collections.getParamsString() + "&"
								+ UserAuthUtil.getLoginedUserIdentify(),
						new HttpCallBackHanler() {
							@Override
							public void onRequestCompleteCallBack(
									HttpContentEntity responseEntity) {
								if (isAdded() == false) { // 如果没有成功加载到界面
									return;
								}
								if (responseEntity.isSuccessed()) {
									ToastUtil.showToast(responseEntity.getContentMsg());
									// Only a successful reply flips the flag, which decides
									// whether the next menu shows the cancel-blacklist text.
									isBlacked = isBlacked == true ? false : true;
								} else {
									ToastUtil.showToast(responseEntity.getContentMsg());
								}
							}

							@Override
							public void onErrorCallBack(HttpErrorType errorType,
									String errorMsg, String url) {
								ToastUtil.showToast(errorMsg);
							}
						});

			}
		}
	}

	/**
	 * 获取用户全部留言
	 */
	private void getUserMsg() {
		HttpParamCollections collections = new HttpParamCollections();
		// Method "u" asks for page 1 with 20 items; the 20 must match the threshold used below.
		collections.addParams("m", "u");
		collections.addParams("uid", uid);
		collections.addParams("pi", 1);
		collections.addParams("size", 20);
		HttpUtils.doPostAsyn(context,
				"http://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString(),
				new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(
							HttpContentEntity responseEntity) {
						if (isAdded() == false) { // 如果没有成功加载到界面
							return;
						}
						if (responseEntity.isSuccessed()) {
							// The adapter gets the full unsplit list. Separating first is what
							// makes the tag indices in the click listeners valid.
							msgData = JsonHepler.getList(responseEntity.getContent());
							if (msgData != null) {
								seperateMsgsByParentId(msgData); // 分级数据
								UserMsgListDataAdapter adpater = new UserMsgListDataAdapter(
										context, msgData, pManager,
										parentMsgItemOnClickListener,
										childMsgItemOnClickListener);
								userMsglistView.setAdapter(adpater);

								tvHideMoreMsg.setText(R.string.user_home_moremsg);
								// Fewer than 20 items means everything fit on one page, so the
								// more link is hidden; exactly 20 keeps it.
								if (msgData.size() < 20) { // 如果消息不足 则隐藏 查看更多
									tvHideMoreMsg.setVisibility(View.GONE);
								}
								tvHideMoreMsg
										.setOnClickListener(userMsgClickListener);
							} else {
								// A reply that does not parse as a list shows the no-messages
								// text.
								tvHideMoreMsg
										.setText(R.string.user_home_nogmsg);
							}
						} else {
							tvHideMoreMsg.setText("留言获取失败");
						}

					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						ToastUtil.showToast("留言获取失败!!");

					}
				});
	}

	/**
	 * 初始化更多菜单
	 */
	private void initMore() {
		// Attached only after the counters load, so the dialog texts reflect the fetched follow
		// and blacklist flags.
		imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserAuthUtil.isUserLogined()) {
					AppFragmentUtil.showLoginFragment(pManager);
				} else {
					final UserMoreActionDialog dialog = new UserMoreActionDialog(
							getActivity());
					if (isFocused == true) {
						dialog.setFocusText(R.string.dialog_cancel_focus);
					}
					if (isBlacked == true) {
						dialog.setBlackedText(R.string.dialog_cancel_blacked);
					}
					dialog.setMeunItemClickListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,int checkedId) {
							// The dialog is closed before the chosen action runs. The first case
							// opens the home page of the logged-in user, not of this uid.
							dialog.closeDialog(); // 关闭 对话框
							switch (checkedId) {
							case R.id.menu_item_userindex:
								AppFragmentUtil.showUserIndexFragment(pManager, UserAuthUtil.getLoginedUser().getId());
								break;
							case R.id.menu_item_userhome:
								AppFragmentUtil.showUserCenterFragment(pManager);
								break;
							case R.id.menu_item_befans:
								beFans(); // 关注
								break;
							case R.id.menu_item_blackrooms:
								addBlackUsers();
								break;
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 获取用户基本数据
	 */
	private void getUserData() {
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "f");
		collections.addParams("uid", uid);
		// luid carries the viewer's id, or 0 when logged out. The same reply supplies the
		// isfocused and isblacked flags read below.
		collections.addParams("luid",
				UserAuthUtil.isUserLogined() ? UserAuthUtil.getLoginedUser()
						.getId() : 0);
		HttpUtils.doPostAsyn(context, "http://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString(),new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
						if (isAdded() == false) { // 如果没有成功加载到界面
							return;
						}
						if (responseEntity.isSuccessed()) {
							UserData userData = JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(), new TypeToken<UserData>() {}.getType());
							if(userData!=null){
								// Each counter is formatted into its string resource template and
								// written to its header or tab view.
								String text = String.format(context.getString(R.string.user_header_tv_rq),userData.getRq());
								tvUserRq.setText(text);
								text = String.format(context.getString(R.string.user_header_tv_fans),userData.getFanscount());
								tvUserFocused.setText(text);
								text = String.format(context.getString(R.string.user_header_tv_intrested),userData.getIntrestedcount());
								tvUserIntrested.setText(text);

								text = String.format(context.getString(R.string.user_home_nav_music),userData.getMusicount());
								tvUserMusic.setText(text);

								text = String.format(context.getString(R.string.user_home_nav_imagealbums),userData.getImageAlbumcount());
								tvUserImageAlbums.setText(text);
								text = String.format(context.getString(R.string.user_home_nav_musicalbums),userData.getMusicAlbumcount());
								tvUserMusicAlbums.setText(text);
								
								text = String.format(context.getString(R.string.user_home_nav_msgs),userData.getMsgCount());
								tvUserMsgs.setText(text);
								
								text = String.format(context.getString(R.string.user_home_nav_presents),userData.getPresentCount());
								tvUserPresents.setText(text);
								
								text = String.format(context.getString(R.string.user_home_nav_visitors),userData.getVisitorCount());
								tvUserVisitors.setText(text);
								
								isFocused = userData.isfocused();
								isBlacked = userData.isblacked();
								// The more menu is enabled only from here, once the follow and
								// blacklist state is known.
								initMore();
							}else{
								loadingLayer.showLoadingErrorTips();
							}
						} else {
							loadingLayer.setErrorTips(responseEntity
									.getContentMsg());
							loadingLayer.showLoadingErrorTips();
						}
					}
					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						if (errorType == HttpErrorType.NetWorkError) {
							loadingLayer.showErrorNetTips();
						} else {
							loadingLayer.setErrorTips(errorMsg);
							loadingLayer.showLoadingErrorTips();
						}
					}
				});
	}

	/**
	 * 显示 用户头像
	 */
	private void showUserHeadPic(String url) {
		// Requests a 150x150 bitmap; a null result falls back to the default round head image.
		AsyncImageLoader.getInstance().loadImage(url, 150, 150, true,
				new ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl,int width, int height) {
						if (bitmap != null) {
							imgUserHead.setImageBitmap(bitmap);
						} else { // 默认为 头像
							imgUserHead.setImageResource(R.drawable.default_user_head_circle);
						}
					}
				});
	}

	/**
	 * 进入动画
	 */
	@Override
	public void fragmentInAnimation() {
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is shown and pushed as the top shown fragment right away, while the
			// slide is still running.
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A uid of 0, as when the arguments lack "uid", skips all requests and shows
					// the error tips.
					if (uid == 0) {
						loadingLayer.showLoadingErrorTips();
					} else {
						// The four requests do not depend on each other and may complete in any
						// order.
						getUserInfor();
						getUserData(); // 用户基本数据
						getUserBgMusicList();
						getUserMsg();
					}
				}
			});
		}
	}

	/**
	 * 退出动画
	 */
	@Override
	public void fragmentOutAnimation() {
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The bookkeeping pops happen at once, but the fragment is removed only when the slide
			// ends, so the animation stays visible.
			FragmentManagerHelper.popTopShowFragment();
			AppFragmentUtil.removeNewAddUserFragment();
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentManagerHelper.removeFragment(pManager,UserIndexFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		// Shows the loading tips again and re-runs all four requests. A repeated music load goes
		// through initBgControl, which replaces the earlier receiver.
		loadingLayer.showLoadingTips();
		getUserInfor();
		getUserData(); // 用户基本数据
		getUserBgMusicList();
		getUserMsg();
	}

	/**
	 * An inner class, so it reads and updates the fragment's uid, flags and views directly.
	 */
	class MusicControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "msg" names a PlayMsgType constant; the current track comes from the shared play
			// list.
			String msg = intent.getStringExtra("msg");
			MusicBasicEntity entity = PlayListUtils.getCurrentPlayingMusicInfor();
			// Missing data or another user's track resets isAddToPlayList and shows the paused
			// icon with the first background song's title.
			if (msg == null
					|| entity == null
					|| entity.getAddtion() != uid) { // 不是此用户音乐
				isAddToPlayList = false;
				if (listBgMusicList != null) {
					tvUserBgMusicTitle.setText(listBgMusicList.get(0).getSongName());
					imgUserBgMusicPaused.setVisibility(View.VISIBLE);
					imgUserBgMusicPlaying.setVisibility(View.GONE);
				}
			} else {				
				tvUserBgMusicTitle.setText(entity.getSongName());
				int state = 0;
				CommonEnum.PlayMsgType msgType;
				try {
					// Message names that are not PlayMsgType constants are ignored.
					msgType = CommonEnum.PlayMsgType.valueOf(msg);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (msgType) {
				// A reported duration means the track is ready, so pausing is enabled and the
				// playing icon is shown.
				case MUSIC_DURATION:
					isMusicReady = true;
					imgUserBgMusicPaused.setVisibility(View.GONE);
					imgUserBgMusicPlaying.setVisibility(View.VISIBLE);
					break;
				case PLAY_STATE:
					// State 1 shows the playing icon; any other value, including a missing extra
					// that defaults to 0, shows the paused icon.
					state = intent.getIntExtra("state", 0);
					if (state == 1) {
						imgUserBgMusicPaused.setVisibility(View.GONE);
						imgUserBgMusicPlaying.setVisibility(View.VISIBLE);
					} else {
						imgUserBgMusicPaused.setVisibility(View.VISIBLE);
						imgUserBgMusicPlaying.setVisibility(View.GONE);
					}
					break;
				case MUSIC_ERROR:
					// An error disables the pause click until the next duration report.
					isMusicReady = false;
					break;
				default:
					break;
				}
			}
		}
	}
}
