/*
 * Shows in-progress downloads and loads them only when the page becomes visible and no adapter
 * exists yet. FileDownloadManager reads the list from the database and calls back. The callback
 * builds the adapter over the manager's own entity list, hides the loading layer and registers a
 * receiver that redraws rows on downloading-list broadcasts. The top bar switches between pausing
 * and starting all downloads and keeps its state in the view's tag.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FileDownloadManager;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.DownloadingListAdapater;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.common.IPickDataBackListener;
import com.common.interfaces.IOnErrorRetry;
import com.common.ui.ListViewWithLoadingFooter;

/**
 * @ClassName: DownloadingListFragment
 * @Description: 正在下载页
 */
public class DownloadingListFragment extends BaseViewPagerFragment implements
		IOnErrorRetry {

	boolean isFirstInit = false;
	private View view;
	private ListViewWithLoadingFooter mListView;
	private LoadingLayer loadingLayer;
	private DownloadingListAdapater adapater;
	private DownloadingListReciver mReciver;
	private Context context;

	private LinearLayout downActionContainer;// 全部开始/暂停操作栏
	private TextView tv_downloadAction;
	private ImageView img_DownloadAction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.downloading_fragment, container, false);
		initControl();
		initControlListener();
		return view;
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		mListView = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_downloadmusic_musiclist);
		loadingLayer.initLoadingAnimation(view, this);

		downActionContainer = (LinearLayout) view
				.findViewById(R.id.downActionContainer);
		img_DownloadAction = (ImageView) view
				.findViewById(R.id.img_download_action_all);
		tv_downloadAction = (TextView) view
				.findViewById(R.id.tv_download_action_all);
	}

	private void initControlListener() {
		downActionContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tag 为 "0" 表示正在全部下载
				if (v.getTag() != null && v.getTag().toString().equals("0")) {
					v.setTag(1);
					img_DownloadAction
							.setImageResource(R.drawable.bt_download_all_start_nor);// 替换为开始图标
					tv_downloadAction.setText(R.string.common_startall);// 全部开始文本
					FileDownloadManager.pauseAllDownload(context);
				} else {
					img_DownloadAction
							.setImageResource(R.drawable.bt_download_pause_nor);// 替换为暂停图标
					v.setTag(0);
					tv_downloadAction.setText(R.string.common_pauseall);// 全部暂停文本
					FileDownloadManager.startDownloadAll(context);
				}
			}
		});
	}

	private void getDownloadingList() {
		loadingLayer.showLoadingTips();
		FileDownloadManager.getDownloadingListFromDatabase(context,
				new IPickDataBackListener() {
					@Override
					public void onDataPicked(Object object) {
						// The callback's object is not used; the adapter wraps the manager's
						// current downloading list instead.
						adapater = new DownloadingListAdapater(getActivity(),
								FileDownloadManager.getDownloadingEnities());
						mListView.setAdapter(adapater);
						loadingLayer.hideLoading();
						// The receiver exists only after a load completes, so broadcasts sent
						// earlier are not seen.
						registerReciver();
					}
				});
	}

	private void registerReciver() {
		// A later load (a second visible hint or a retry) keeps the receiver it already has.
		if (mReciver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(
				"com.common.action.Y2002DJ_MUSIC_DOWNLOADINGLIST_CHANGED_BROADCAST");
		mReciver = new DownloadingListReciver();
		context.registerReceiver(mReciver, intentFilter);
	}

	class DownloadingListReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapater != null) {
				adapater.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mReciver is null if no load ever completed, so nothing is unregistered in that case.
		if (mReciver != null) {
			context.unregisterReceiver(mReciver);
		}
	}

	@Override
	protected String getCountTitle() {
		return "歌曲下载页";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Loads only while no adapter exists; once the first load completes, becoming visible
			// again does not reload.
			if (adapater == null) {
				getDownloadingList();
			}
		}
	}

	@Override
	public void onRetry() {
		// A retry reloads even if an adapter already exists, and registerReciver keeps the single
		// receiver.
		loadingLayer.showLoadingTips();
		getDownloadingList();
	}
}
