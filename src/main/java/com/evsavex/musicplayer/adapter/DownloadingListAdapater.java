/*
 * Lists songs in the download queue and shows each row by state: a progress bar for downloading,
 * and an icon with tip text for paused, waiting or anything else. A downloading row starts a
 * one-second Handler poll that updates the bar from the shared entity. On completion it hands off
 * to FileDownloadManager for the next task. Tapping a row pauses or resumes it, and the delete
 * button removes the database record and stops any active downloader. Both write through
 * DBOperationHepler and FileDownloadManager and then refresh the list.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.FileDownloadManager;
import com.evsavex.common.FileDownloader;
import com.evsavex.musicplayer.R;
import com.common.db.DBOperationHepler;
import com.entity.DownloadMusicEnity;
import com.entity.viewholder.DownLoadingViewHolder;

import java.util.List;

public class DownloadingListAdapater extends BaseAdapter {

	private List<DownloadMusicEnity> downloadingEnities;

	Context context;

	public DownloadingListAdapater(Context ctx, List<DownloadMusicEnity> datas) {
		downloadingEnities = datas;
		context = ctx;
	}

	@Override
	public int getCount() {
		return downloadingEnities == null ? 0 : downloadingEnities.size();
	}

	@Override
	public Object getItem(int arg0) {
		return downloadingEnities == null ? null : downloadingEnities.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final DownloadMusicEnity musicInfor = (DownloadMusicEnity) getItem(position);
		final DownLoadingViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.downloading_template, arg2, false);

			viewHolder = new DownLoadingViewHolder(convertView);

			Log.i("DownloadingListAdapater", position + "新建");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DownLoadingViewHolder) convertView.getTag();
			Log.i("DownloadingListAdapater", position + "复用");
		}

		// The bar carries what it was last bound to (a downloading row's poller below, else the
		// URL), so an earlier poller stops once the view is bound again.
		viewHolder.cpBar.setTag(musicInfor.getMusicUrl());
		viewHolder.tvMusicTitle.setText(musicInfor.getMusicName());

		if (musicInfor.getDownloadState() == CommonEnum.DownloadState.downloading) {
			viewHolder.cpBar.setVisibility(View.VISIBLE);
			// A size of 0 or less means the total is not known yet, so the bar keeps its previous
			// maximum until the poller sees a real size.
			if (musicInfor.getMusicSize() > 0) {
				viewHolder.cpBar.setMax(musicInfor.getMusicSize());
			}
			viewHolder.cpBar.setProgress(musicInfor.getDownloadedLength());
			viewHolder.imgAction.setVisibility(View.GONE);
			viewHolder.tvActionTip.setText(R.string.downloadmusic_downloading_tip);

			// Polls every second while the row stays bound to this poller and the item is still
			// downloading. It stops on pause, on rebind, or on completion.
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					long musicSize = musicInfor.getMusicSize();
					long downedSize = musicInfor.getDownloadedLength();
					if (viewHolder.cpBar.getTag() == this) {
						if (musicInfor.getDownloadState() != CommonEnum.DownloadState.downloading) {
							Log.i("download paused", musicInfor.getMusicName());
						} else {
							if (musicSize > 0) {
								viewHolder.cpBar.setMax(musicSize);
								viewHolder.cpBar.setProgress(downedSize);

								// Completion requires exact equality, e.g. size 5000000 with
								// 5000000 bytes downloaded. It removes the entity, starts the next
								// queued task and refreshes, and does not reschedule, so the chain
								// ends.
								if (musicSize == downedSize) {
									Log.i("DOWNLOAING", musicInfor
											.getMusicName()
											+ "下载完成");
									FileDownloadManager
											.removeDownloadingEntity(musicInfor
													.getMusicId());
									FileDownloadManager
											.startNewDownloadingTask(context);
									notifyDataSetChanged();
								} else {
									Log.i("time",
											musicInfor.getMusicName()
													+ " time:"
													+ SystemClock
															.currentThreadTimeMillis()
													+ "musicsize:" + musicSize
													+ ", downloaded:"
													+ downedSize);
									sendEmptyMessageDelayed(1, 1000);
								}
							} else {
								// Size still unknown: keep polling every second until the
								// downloader reports a length.
								Log.i("wait data", musicInfor.getMusicName());
								sendEmptyMessageDelayed(1, 1000);
							}

						}
					}
				}
			};

			// Every bind of a downloading row starts its own poll chain and ends the earlier one.
			viewHolder.cpBar.setTag(handler);
			handler.sendEmptyMessageDelayed(1, 1000);
		} else if (musicInfor.getDownloadState() == CommonEnum.DownloadState.pause) {
			viewHolder.cpBar.setVisibility(View.GONE);
			viewHolder.imgAction.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_downloadmanage_pause));
			viewHolder.imgAction.setVisibility(View.VISIBLE);
			viewHolder.tvActionTip.setText(R.string.downloadmusic_pausetip);
		} else if (musicInfor.getDownloadState() == CommonEnum.DownloadState.waiting) {
			viewHolder.cpBar.setVisibility(View.GONE);
			viewHolder.imgAction.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_downloadmanage_wait));
			viewHolder.imgAction.setVisibility(View.VISIBLE);
			viewHolder.tvActionTip.setText(R.string.downloadmusic_waittip);
		} else {
			viewHolder.cpBar.setVisibility(View.GONE);
			viewHolder.imgAction.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_downloadmanage_fail));
			viewHolder.imgAction.setVisibility(View.VISIBLE);
			viewHolder.tvActionTip.setText(R.string.downloadmusic_error);
		}

		viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// 将状态设为暂停，这样进度条就不会在更新进度了
				musicInfor.setDownloadState(CommonEnum.DownloadState.pause);
				
				// The in-memory state is already paused at this point, so on a failed delete the
				// row stays paused rather than returning to its old state.
				boolean deleteResult = DBOperationHepler.deleteDownloadRecord(
						context, musicInfor.getMusicId());
				if (deleteResult) {
					FileDownloadManager.removeDownloadingEntity(musicInfor
							.getMusicId());
					
					FileDownloader fileDownloader = musicInfor
							.getFileDownloader();
					
					// setStatus(true) is the same call used by the pause path. A new task is
					// started only when this item had an active downloader.
					if(fileDownloader!=null)
					{
						fileDownloader.setStatus(true);
						
						fileDownloader.setDeleteState(true);
						
						FileDownloadManager.startNewDownloadingTask(context);
					}
					
					
					notifyDataSetChanged();
					
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Tapping toggles the row. Downloading or waiting becomes paused; any other state,
		// including error, is queued as waiting and a task start is requested.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				CommonEnum.DownloadState state = musicInfor
						.getDownloadState();

				if (state == CommonEnum.DownloadState.downloading
						|| state == CommonEnum.DownloadState.waiting) {

					musicInfor.setDownloadState(CommonEnum.DownloadState.pause);
					DBOperationHepler.updateMusicDownloadState(context,
							musicInfor.getMusicId(),
							CommonEnum.DownloadState.pause.ordinal());
					if (state == CommonEnum.DownloadState.downloading) {
						FileDownloader fileDownloader = musicInfor
								.getFileDownloader();
						if (fileDownloader != null) {
							fileDownloader.setStatus(true);
						}

						// Only a running item releases its task slot and lets the next queued task
						// start; a waiting item has none to release.
						FileDownloadManager.removeDownloadingTask(musicInfor
								.getMusicId());
						FileDownloadManager.startNewDownloadingTask(context);

						notifyDataSetChanged();
					} else {
						// A waiting row is redrawn in place without notifyDataSetChanged, matching
						// what getView draws for a paused row.
						viewHolder.cpBar.setVisibility(View.GONE);
						viewHolder.imgAction.setVisibility(View.VISIBLE);
						viewHolder.imgAction.setImageDrawable(context
								.getResources()
								.getDrawable(
										R.drawable.ic_downloadmanage_pause));
						viewHolder.tvActionTip.setText(R.string.downloadmusic_pausetip);
					}

				} else {
					// The database is updated before the in-memory state, then
					// startNewDownloadingTask decides whether this item actually begins.
					DBOperationHepler.updateMusicDownloadState(context,
							musicInfor.getMusicId(),
							CommonEnum.DownloadState.waiting.ordinal());
					musicInfor.setDownloadState(CommonEnum.DownloadState.waiting);
					FileDownloadManager.startNewDownloadingTask(context);

					notifyDataSetChanged();
				}

			}
		});

		return convertView;
	}
}
