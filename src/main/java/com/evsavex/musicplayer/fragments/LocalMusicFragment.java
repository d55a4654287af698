/*
 * Shows a paged list of locally stored songs read from a database, with a song count, a
 * full-device rescan, play-all and tap-to-play. After the view is inflated and wired,
 * fragmentInAnimation slides it in, and only when that animation ends does beginGetData load the
 * count and page 1. Later pages load as the list view reports scrolling to a new page index.
 * currentPageIndex decides whether a result replaces the list and adapter (page 1) or is appended
 * to them. A receiver registered on the application context redraws rows when the play list
 * changes and is unregistered in onDestroy.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.LocalMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.AsyncTaskUtils;
import com.common.EntityFactory;
import com.common.FileHelper;
import com.common.LocalMusicLoader;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.InforAlertDialog;
import com.common.dialog.MAlertDialog;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.LocalMusicEntity;
import com.entity.MusicBasicEntity;

import java.util.List;

/**
 * 本地音乐列表界面
 * 
 */
public class LocalMusicFragment extends BaseNormalFragment implements
		IOnErrorRetry, OnFragmentAnimationListener {
	final static String TAG = "LocalMusicManageFragment";// 日志名称
	private View view;// 界面View
	/**
	 * The application context from initControl, used for database calls, play list updates and
	 * registering the receiver.
	 */
	private Context context;
	private FragmentManager fragmentManager;

	private TextView tvLocalTitle;// 音乐分类名称
	private TextView tvLocalMusicCount;// 本地音乐的总数
	private ImageView imgRefreshLocalMusic;// 强制刷新本地音乐按钮
	private LinearLayout playAllContainer;// 播放全部歌曲盒子
	private ListViewWithLoadingFooter mListView;// 歌曲列表
	private LoadingLayer loadinglayer;// 加载Dialog

	private LocalMusicListDataAdapter mAdapater;// 本地音乐列表的数据适配器
	/**
	 * The value 1 means the first page. getLocalData shows the loading layer and replaces the
	 * whole list only while this is 1; other values come from the list view's page-scroll
	 * listener.
	 */
	private int currentPageIndex = 1;// 本地音乐列表滚动的当前的页码
	/**
	 * Null until the first page arrives. From then on it is the same list object the adapter
	 * holds, so appending to it or removing from it and calling notifyDataSetChanged updates the
	 * rows.
	 */
	private List<LocalMusicEntity> listLocalList;// 本地音乐列表的数据

	/**
	 * Registered in initControlLinstener and unregistered in onDestroy.
	 */
	private PlayMusicChangedReceiver playChangedReciver;// 播放列表改变的广播

	// 列表子项点击
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View conView, int position,
				long arg3) {
			// 做判断如果文件不存在 则直接不能添加进入播放列表
			final LocalMusicEntity localEntity = listLocalList.get(position);
			if (!localEntity.IsFileExist()) {
				final MAlertDialog dialog = new MAlertDialog(getActivity());
				dialog.setIcon(R.drawable.dialog_icon_error);
				dialog.setTitle(R.string.common_error);
				dialog.setContent(R.string.common_file_not_exsit);
				// The database record is deleted first; the file is deleted and the row removed
				// only if that delete returns true.
				dialog.setPositiveButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 删除音乐列表数据
						if (DBOperationHepler.deleteLocalMusicRecord(context,
								localEntity.getId())) {
							// 删除音乐文件
							FileHelper.deleteFile(localEntity.getMusicPath());
							// 提示删除成功
							ToastUtil.showToast(R.string.delete_success);
							// Removing the entry from the shared list and notifying the adapter
							// updates the view without reloading from the database.
							listLocalList.remove(localEntity);
							mAdapater.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(R.string.delete_failed);
						}
					}
				});
			} else {
				// 文件存在直接添加到播放列表
				if (!PlayListUtils.getPlayList().contains(localEntity)) {
					// 清空播放列表
					PlayListUtils.clearUpPlayList();
					// Reached only when the song is not already in the play list. The play list
					// was just emptied, so it ends up holding this one song.
					MusicBasicEntity entity = EntityFactory
							.getMusicEntityFromLocalMusicEntity(localEntity);
					// 向播放列表添加新的音乐
					PlayListUtils.addNewMusicToPlayList(context, entity);
					mAdapater.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for showing and removing this fragment in the two animation methods.
		fragmentManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		// 设置布局根view
		view = inflater.inflate(R.layout.localmusiclist_fragment, container,
				false);
		// This must run before initControlLinstener, which uses the context and the views found
		// here.
		initControl();
		initControlLinstener();
		// 默认会把当前的Fragment显示出来
		fragmentInAnimation();
		return view;
	}

	/** 实例控件 */
	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadinglayer = new LoadingLayer(context);
		// Passes this fragment as the IOnErrorRetry, so a retry goes to onRetry and reloads the
		// current page.
		loadinglayer.initLoadingAnimation(view, this);
		playAllContainer = (LinearLayout) view
				.findViewById(R.id.playallContainer);
		mListView = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_localmusic_musiclist);
		// Matches the page size of 20 that getLocalData requests from the database.
		mListView.setPageSize(20);

		tvLocalTitle = (TextView) view.findViewById(R.id.music_catalog_name);
		tvLocalMusicCount = (TextView) view
				.findViewById(R.id.tv_local_music_count);
		imgRefreshLocalMusic = (ImageView) view
				.findViewById(R.id.refresh_localmusic);
	}

	/** 控件事件 */
	private void initControlLinstener() {
		playChangedReciver = new PlayMusicChangedReceiver();
		// The action must match the one the play list service broadcasts, or no updates arrive.
		IntentFilter intentFilter = new IntentFilter(
				"com.common.action.Y2002DJ_MUSIC_PLAYLIST_SERVICE_BROADCAST");
		context.registerReceiver(playChangedReciver, intentFilter);

		// 标题点击
		tvLocalTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title acts as a back action by sliding the fragment out.
				fragmentOutAnimation();
			}
		});

		// 强制刷新本地音乐按钮点击
		imgRefreshLocalMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanLocalMusic();
			}
		});

		// 播放所有音乐按钮点击
		playAllContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listLocalList == null || listLocalList.size() == 0)
					return;
				// Replaces the play list with every loaded entry whose file exists. For example,
				// with 5 loaded entries of which 2 files are missing, the play list holds 3 songs.
				// Only pages already loaded are included.
				PlayListUtils.clearUpPlayList();
				for (int i = 0; i < listLocalList.size(); i++) {
					final LocalMusicEntity tempEnity = listLocalList.get(i);
					if (tempEnity.IsFileExist()) {
						MusicBasicEntity entity = EntityFactory
								.getMusicEntityFromLocalMusicEntity(tempEnity);
						// 向播放列表添加新的音乐
						PlayListUtils.addNewMusicToPlayList(context, entity);
					}
				}
				mAdapater.notifyDataSetChanged();
				ToastUtil.showToast(R.string.common_add_to_play);
			}
		});

		// 歌曲列表子项点击
		mListView.setOnItemClickListener(mLeftListOnItemClick);
		// The page index is stored before loading because the load callback reads the field, not
		// its own argument.
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int pageIndex) {
				currentPageIndex = pageIndex;
				getLocalData(getActivity(), currentPageIndex);
			}
		});

	}

	/** 开始获取数据 */
	private void beginGetData() {
		// 获取本地音乐数量
		getLocalMusicCounts();
		// 获取本地音乐数据
		getLocalData(getActivity(), currentPageIndex);
	}

	/**
	 * 获取本地音乐数据列表
	 */
	private void getLocalData(final Context context, final int pageIndex) {
		Log.i(TAG, "Begin to get local music list");
		// 正在刷新
		if (currentPageIndex == 1) {
			// The full-screen loading layer is used only for the first page; later pages show no
			// loading layer.
			loadinglayer.setLoadingText(R.string.common_loading_data);
			loadinglayer.showLoadingTips();
		}
		AsyncTaskUtils.doAsync(null, new ICallable<List<LocalMusicEntity>>() {
			@Override
			public List<LocalMusicEntity> call() {
				// Runs off the main thread and queries with the captured pageIndex and a size of
				// 20.
				return DBOperationHepler.getLocalMusicList(context, pageIndex,
						20);
			}
		}, new ICallback<List<LocalMusicEntity>>() {
			@Override
			public void onCallback(List<LocalMusicEntity> pCallbackValue) {
				if (currentPageIndex == 1)
					loadinglayer.hideLoading();
				// A null result is reported to the list view as zero new rows, and the current
				// list is left unchanged.
				if (pCallbackValue == null) {
					mListView.onPageFinished(0);
					return;
				}
				// Append path. For example, a 20-row list plus a second page of 20 becomes 40 rows
				// in the same list object.
				if (currentPageIndex != 1) {
					for (int i = 0; i < pCallbackValue.size(); i++)
						listLocalList.add(pCallbackValue.get(i));
					mAdapater.notifyDataSetChanged();
				} else {
					// Page 1 replaces the list and creates a new adapter, dropping any earlier
					// pages; this is how a reload after a rescan starts fresh.
					listLocalList = pCallbackValue;
					mAdapater = new LocalMusicListDataAdapter(context,
							listLocalList);
					mListView.setAdapter(mAdapater);
				}
				// Tells the list view how many rows this page delivered.
				mListView.onPageFinished(pCallbackValue.size());
			}
		});
	}

	/** 强制全盘扫描音乐 */
	private void scanLocalMusic() {
		// 显示加载提示
		loadinglayer.showLoadingTips();
		// Reads every audio file's basic details from the device, not from the database.
		AsyncTaskUtils.doAsync(null, new ICallable<List<LocalMusicEntity>>() {
			@Override
			public List<LocalMusicEntity> call() {
				// 获取手机中所有的音频文件的基本信息
				return LocalMusicLoader
						.getLocalMusicList(context);
			}
		}, new ICallback<List<LocalMusicEntity>>() {
			@Override
			public void onCallback(List<LocalMusicEntity> locaList) {
				// Counts only entries whose file exists and whose database insert returns true.
				int addCounts = 0;
				if (locaList != null) {
					for (int i = 0; i < locaList.size(); i++) {
						// 音频文件存在而且成功添加到数据库
						if (locaList.get(i).IsFileExist()
								&& DBOperationHepler.addLoaclMusicInfor(context,
										locaList.get(i)))
							addCounts++;
					}
					InforAlertDialog dialog = new InforAlertDialog(
							getActivity());
					dialog.setIcon(R.drawable.dialog_icon_info);
					dialog.setTitle(R.string.scanlocalmusic_title);
					// Builds the message from the count, for example "扫描结束.新增3首本地歌曲" when 3 songs
					// were added.
					dialog.setContent("扫描结束.新增" + addCounts + "首本地歌曲");
					// Resetting to page 1 makes beginGetData reload the count and replace the list
					// rather than append to it.
					currentPageIndex = 1;
					beginGetData(); 
				} 
				// Hidden whether or not the scan returned a list. The page-1 reload started above
				// also hides the layer in its own callback.
				loadinglayer.hideLoading();
			}
		});
	}

	/** 获取本地音乐总数 */
	private void getLocalMusicCounts() {
		Log.i(TAG, "Begin to get local counts");
		// Counts the database records off the main thread.
		AsyncTaskUtils.doAsync(null, new ICallable<Integer>() {
			@Override
			public Integer call() {
				return DBOperationHepler.getLocalMusicCounts(context);
			}
		}, new ICallback<Integer>() {
			@Override
			public void onCallback(Integer pCallbackValue) {
				// For example, a count of 42 is shown as "(42首)".
				tvLocalMusicCount.setText("("+pCallbackValue.toString()+"首)");
			}
		});
	}

	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.localmusic_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_right);
		// If the container is not found, the fragment is not shown and no data is loaded.
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is shown and pushed as the top fragment at once, before the animation
			// finishes.
			FragmentManagerHelper.showFragment(fragmentManager, this);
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
					// Data loading waits until the slide-in has finished.
					beginGetData();
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.localmusic_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is popped from the top stack immediately, but removed from the fragment
			// manager only when the slide-out ends.
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentManagerHelper
							.removeFragment(fragmentManager, LocalMusicFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		// Reloads the page currently recorded in currentPageIndex.
		getLocalData(getActivity(), currentPageIndex);
	}

	@Override
	protected String getFragmentTitle() {
		return "本地歌曲列表页";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same application context used in initControlLinstener.
		context.unregisterReceiver(playChangedReciver);// 取消监听
	}

	/**
	 * 播放列表服务通知播放列表改变的广播接收器
	 */
	class PlayMusicChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "msg" extra must name a PlayListEnum constant. Enum.valueOf throws
			// IllegalArgumentException for any other name and NullPointerException when the extra
			// is missing.
			CommonEnum.PlayListEnum msgType = CommonEnum.PlayListEnum.valueOf(intent
					.getStringExtra("msg"));
			switch (msgType) {
			case UPDATE_PLAYLIST:
				Log.e("LocalMusicFragment", "更新正在播放列表");
				// The adapter is null until the first page has loaded, so there are no rows to
				// redraw before then.
				if (mAdapater != null)
					mAdapater.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
