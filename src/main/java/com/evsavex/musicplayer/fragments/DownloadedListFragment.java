/*
 * Shows finished downloads one page at a time. A background task waits briefly and reads one page
 * of local download records. Back on the handler's thread, it sends their music ids to the server
 * and merges the returned song details into the records before they reach the list. Page 1
 * replaces the list and its adapter, and later pages from the list's paging callback append to it.
 * Two receivers on the application context, registered in onCreateView and unregistered in
 * onDestroy, reload from page 1 when the downloaded list changes and redraw rows when the play
 * list updates.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.DownloadedListAdapater;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.common.EntityFactory;
import com.common.ExecutorServiceManager;
import com.common.FileHelper;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.MAlertDialog;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.DownloadMusicEnity;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DownloadedListFragment
 * @Description: 已下载页
 */
public class DownloadedListFragment extends BaseViewPagerFragment implements
		IOnErrorRetry {

	private View view;
	private ListViewWithLoadingFooter mListView;
	private LoadingLayer loadingLayer;
	private DownloadedListAdapater mAdapter;
	private List<DownloadMusicEnity> musicDownloadedEntities;
	private DownloadedListReciver mReciver;
	private PlayMusicChangedReceiver playChangedReciver;
	private Context context;
	private LinearLayout actionAllContainer;// 播放全部下拉条
	/**
	 * A 1-based page number. It is shared by the paging callback, the request, and setListData,
	 * which uses it to choose between replacing and appending.
	 */
	private int currentPageIndex = 1;
	boolean isLoadingData = false;
	boolean isScrollToLastData = false;
	boolean isHasMoreData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.downloaded_fragment, container, false);
		initControl();
		initControlListener();
		return view;
	}

	private void initControl() {
		// The application context is used for the receivers and database calls; receivers
		// registered on it stay active until onDestroy unregisters them.
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		loadingLayer.initLoadingAnimation(view, this);
		mListView = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_downloadmusic_musiclist);
		actionAllContainer = (LinearLayout) view
				.findViewById(R.id.downActionContainer);
		// musicDownloadedEntities stays null until page 1 arrives, which is why the click handler
		// checks for null.
		mListView.setOnItemClickListener(mListOnItemClick);
	}

	private void initControlListener() {
		// 监听已下载广播
		IntentFilter intentFilter = new IntentFilter(
				"com.common.action.Y2002DJ_MUSIC_DOWNLOADEDLIST_CHANGED_BROADCAST");
		mReciver = new DownloadedListReciver();
		context.registerReceiver(mReciver, intentFilter);
		// 播放列表改变事件侦听广播
		playChangedReciver = new PlayMusicChangedReceiver();
		IntentFilter playListFilter = new IntentFilter(
				"com.common.action.Y2002DJ_MUSIC_PLAYLIST_SERVICE_BROADCAST");
		context.registerReceiver(playChangedReciver, playListFilter);
		actionAllContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until data has loaded. Otherwise it rebuilds the play list from
				// entries whose file still exists: with 3 loaded entries and one missing file, the
				// play list gets 2 songs. The toast shows even if no entry was added.
				if (musicDownloadedEntities != null
						&& musicDownloadedEntities.size() != 0) {
					PlayListUtils.clearUpPlayList();
					for (int i = 0; i < musicDownloadedEntities.size(); i++) {
						DownloadMusicEnity tempEnity = musicDownloadedEntities
								.get(i);
						if (tempEnity.IsFileExist()) {
							MusicBasicEntity entity = EntityFactory
									.getMusicEntityFromDownloadEnity(tempEnity);
							PlayListUtils.addNewMusicToPlayList(context, entity);
						}
					}
					// Redraws the rows so they reflect the new play list.
					mAdapter.notifyDataSetChanged();
					ToastUtil
							.showToast(R.string.common_add_to_play);
				}
			}
		});
		mListView.setOnPageSrollListener(new OnPageScrollListener() {

			@Override
			public void onPageScrolled(int pageIndex) {
				// The list reports the page it wants next; storing it first lets setListData know
				// to append.
				currentPageIndex = pageIndex;
				beginRequestData();
			}
		});
		// The first load starts with currentPageIndex, which is 1 at this point, as soon as the
		// view is built.
		beginRequestData();
	}
	

	public void beginRequestData() {
		// The page size is fixed at 20, so page 3 asks the database for records 41 to 60 in its
		// paging terms.
		requstDownloadList(context, currentPageIndex, 20);
	}

	/**
	 * A null list only hides the loading layer; the list data and the footer stay as they were.
	 * Appending needs page 1 to have set the list and adapter first; the adapter holds the same
	 * list object, so added items show after notifyDataSetChanged. onPageFinished gets the count
	 * that came back, for example 20 on a full page and fewer on the last one.
	 */
	private void setListData(List<DownloadMusicEnity> list) {
		loadingLayer.hideLoading();
		if (list != null) {
			if (currentPageIndex != 1) {
				for (int i = 0; i < list.size(); i++) {
					musicDownloadedEntities.add(list.get(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				musicDownloadedEntities = list;
				mAdapter = new DownloadedListAdapater(getActivity(),
						musicDownloadedEntities);
				mListView.setAdapter(mAdapter);
			}
			mListView.onPageFinished(list.size());

		}
	}

	/**
	 * 
	 * @Title: requstDownloadList
	 * @Description: 请求下载列表
	 * @param context
	 */
	protected void requstDownloadList(final Context context,
			final int pageInex, final int pageSize) {
		// Stored before the asynchronous work, because setListData later reads the field rather
		// than this parameter.
		this.currentPageIndex = pageInex;
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 500 ms before reading the database; an interruption is ignored and the
					// read goes ahead.
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}
				final List<Map<String, Object>> downloadedList = DBOperationHepler
						.getFinisheddownloadedList(context, pageInex, pageSize);
				// Posts back to the thread that built the handler field, so the HTTP call and
				// setListData start from there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null or empty database page turns into an empty list, so page 1 gets
						// an empty adapter and the footer is told 0.
						if (downloadedList != null && downloadedList.size() > 0) {
							final List<DownloadMusicEnity> listTemp = new LinkedList<DownloadMusicEnity>();
							// Joins the ids with commas and no trailing comma; ids 5, 9 and 12
							// become "5,9,12".
							StringBuffer sBuffer = new StringBuffer();
							// 生成请求音乐id间隔文本
							for (int i = 0; i < downloadedList.size(); i++) {
								DownloadMusicEnity downloadEnity = new DownloadMusicEnity();
								Map<String, Object> currentItemMap = downloadedList
										.get(i);
								downloadEnity.setMusicId(Integer
										.parseInt(currentItemMap.get("musicid")
												.toString()));
								downloadEnity.setSavePath(currentItemMap.get(
										"path").toString());
								// The map value must be a Boolean, because it is cast directly.
								downloadEnity.setIsFileExist((Boolean) currentItemMap.get("isexist"));
								listTemp.add(downloadEnity);
								sBuffer.append(currentItemMap.get("musicid")
										.toString());
								if (i < downloadedList.size() - 1) {
									sBuffer.append(",");
								}
							}
							HttpParamCollections collections = new HttpParamCollections();
							collections.addParams("m", "ai");
							collections.addParams("ids", sBuffer.toString());
							// The POST body is the m and ids parameters, then "&", then the
							// logged-in user's identity string.
							HttpUtils
									.doPostAsyn(
											context,
											"https://app.musicplayer.example/handle/ProcessHandle.ashx",
											collections.getParamsString()
													+ "&"
													+ UserAuthUtil
															.getLoginedUserIdentify(),
											new HttpCallBackHanler() {

												@Override
												public void onRequestCompleteCallBack(
														HttpContentEntity responseEntity) {
													if (responseEntity
															.isSuccessed()) {
														List<Map<String, Object>> listMusicInfor = JsonHepler
																.getList(responseEntity
																		.getContent());
														if (listMusicInfor != null
																&& listMusicInfor
																		.size() != 0) {
															// For each server item, it scans listTemp for the
															// first record with the same id, copies the song
															// details into it and stops there. Server items with
															// no matching record are ignored. Records the server
															// left out keep only their id, path and existence
															// flag, and still reach the list.
															int j = 0;
															Integer musicId = 0;
															for (int i = 0; i < listMusicInfor
																	.size(); i++) {
																Map<String, Object> currentObject = listMusicInfor
																		.get(i);
																musicId = Integer
																		.parseInt(currentObject
																				.get("id")
																				.toString());
																for (j = 0; j < listTemp
																		.size(); j++) {
																	DownloadMusicEnity tEnity = listTemp
																			.get(j);
																	if (tEnity.getMusicId() == musicId) {
																		tEnity.setDomainId(Integer
																				.parseInt(currentObject
																						.get("domainid")
																						.toString()));
																		tEnity.setMusicName(currentObject
																				.get("songname")
																				.toString());
																		tEnity.setNickName(currentObject
																				.get("nickname")
																				.toString());
																		tEnity.setMusicUrl(currentObject
																				.get("songurl")
																				.toString());
																		tEnity.setOwnerId(Integer
																				.parseInt(currentObject
																						.get("ownerid")
																						.toString()));
																		tEnity.setHeadpic(currentObject
																				.get("headpic")
																				.toString());
																		break;
																	}
																}
															}
															setListData(listTemp);
														} else {
															// An empty or unparseable server list hides the
															// loading layer but leaves the current rows and the
															// footer untouched.
															setListData(null);
														}
													}
												}

												@Override
												public void onErrorCallBack(
														HttpErrorType errorType,
														String errorMsg,
														String url) {
													// A failure on page 1 shows a full-screen tip, one
													// for network errors and one for anything else. A
													// failure on a later page is reported only to the
													// list footer.
													if (pageInex == 1) {
														if (errorType == HttpErrorType.NetWorkError) {
															loadingLayer
																	.showErrorNetTips();
														} else {
															loadingLayer
																	.showLoadingErrorTips();
														}
													} else {
														mListView
																.onErrorHappend();
													}
												}

											});
						} else {
							setListData(new LinkedList<DownloadMusicEnity>());
						}
					}
				});
			}
		});
	}

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View conView,
				int position, long arg3) {
			// Clicks before any data has loaded are ignored, and so are positions past the data,
			// such as a footer row.
			if (musicDownloadedEntities == null) {
				return;
			}
			if (position < musicDownloadedEntities.size()) {
				final DownloadMusicEnity downloadMusicEnity = musicDownloadedEntities
						.get(position);
				// 判断是否文件存在
				if (downloadMusicEnity.IsFileExist() == false) {
					final MAlertDialog dialog = new MAlertDialog(getActivity());
					dialog.setIcon(R.drawable.dialog_icon_error);
					dialog.setTitle(R.string.common_error);
					dialog.setContent(R.string.common_file_not_exsit);
					// The record is deleted from the database first; the file and the row are
					// removed only if that delete succeeds.
					dialog.setPositiveButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							boolean result = DBOperationHepler
									.deleteDownloadRecord(context,
											downloadMusicEnity.getMusicId());
							if (result) {
								FileHelper.deleteFile(downloadMusicEnity
										.getSavePath());
								ToastUtil.showToast(R.string.delete_success);
								musicDownloadedEntities
										.remove(downloadMusicEnity);
								mAdapter.notifyDataSetChanged();
							} else {
								ToastUtil.showToast(R.string.delete_failed);
							}
						}
					});
				} else {
					// 选中单首歌曲播放
					MusicBasicEntity entity = EntityFactory
							.getMusicEntityFromDownloadEnity(downloadMusicEnity);
					// Plays the tapped song on its own: the play list is cleared and holds only
					// this entry.
					PlayListUtils.clearUpPlayList();
					PlayListUtils.addNewMusicToPlayList(context, entity);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	class DownloadedListReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resetting to page 1 makes setListData replace the list and adapter instead of
			// appending to them.
			currentPageIndex = 1;
			loadingLayer.showLoadingTips();// 显示加载数据界面
			beginRequestData();// 开始请求下载的列表
		}
	}

	class PlayMusicChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// valueOf throws if the "msg" extra is missing or is not a constant name in
			// PlayListEnum.
			CommonEnum.PlayListEnum msgType = CommonEnum.PlayListEnum.valueOf(intent
					.getStringExtra("msg"));
			switch (msgType) {
			case UPDATE_PLAYLIST:
				Log.e("DownloadedListFragment", "更新正在播放列表");
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that creates the
	 * fragment.
	 */
	Handler handler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		context.unregisterReceiver(mReciver);
		context.unregisterReceiver(playChangedReciver);
	}

	@Override
	protected String getCountTitle() {
		return "歌曲已下载页";
	}

	@Override
	public void onRetry() {
		// Retries the page number last stored, with the loading tip shown first.
		loadingLayer.showLoadingTips();
		beginRequestData();
	}
}
