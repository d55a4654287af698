/*
 * Builds the progress callback for one download entity. The callback methods update the entity and
 * database, then post SUCCESS or FAILED messages to a Handler. The Handler's thread does the
 * follow-up work: dequeueing, starting the next task, broadcasting list changes and posting a
 * notification. Because the Handler uses the no-argument constructor, getNewCallBack must be
 * called on a thread that has a Looper.
 */
package com.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.FileDownloadManager;
import com.common.db.DBOperationHepler;
import com.common.interfaces.IProgressCallBack;
import com.entity.DownloadMusicEnity;

public class FileDownloadCommon {

	static final int DOWNLOAD_FAILED=1;
    static final int DOWNLOAD_SUCCESS=2;
    static final String TAG="FileDownloadCommon";
    
	public static IProgressCallBack getNewCallBack(final Context context,final DownloadMusicEnity enity) {
		// 创建一个下载进度回调，用来根据进度提示文件的下载状况
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_SUCCESS: { // 下载成功
					// Success drops the finished entry from the downloading set, then starts the
					// next queued download.
					FileDownloadManager.removeDownloadingEntity(enity.getMusicId());
					FileDownloadManager.startNewDownloadingTask(context);
					CommonUtil.sendBroadCastToDownloadFragment(context,
							"com.common.action.Y2002DJ_MUSIC_DOWNLOADEDLIST_CHANGED_BROADCAST");
					// Both outcomes use CustomNotification, which shares id 0, so each result
					// replaces the previous download notice.
					CustomNotification notification = new CustomNotification(
							context, "下载完成:" + enity.getMusicName(),
							"已下载");
					notification.showNotice();
					break;
				}
				case DOWNLOAD_FAILED:{
					// This sets only the in-memory state. The database is marked as errored in
					// onErrorCallBack, not when the move or update in onProgressUpdate fails.
					enity.setDownloadState(CommonEnum.DownloadState.downloaderror);
					Log.i("下载失败", enity.getMusicName()+","+msg.obj);
					CustomNotification notification = new CustomNotification(context,"下载失败:"+enity.getMusicName(),"请重新下载");
		            notification.showNotice();
		            CommonUtil.sendBroadCastToDownloadFragment(context,"com.common.action.Y2002DJ_MUSIC_DOWNLOADINGLIST_CHANGED_BROADCAST");
					break;
				}
				}
			}
		};
		return new IProgressCallBack() {

			
			public void onInited(long fileLength) {
				enity.setMusicSize(fileLength);
			}

			
			public void onErrorCallBack(String errString) {
				// The database state and task removal happen before the message is posted, so the
				// failed state is stored even if the message is never handled.
				DBOperationHepler.updateMusicDownloadState(context, enity.getMusicId(),CommonEnum.DownloadState.downloaderror.ordinal());
				FileDownloadManager.removeDownloadingTask(enity.getMusicId());
				Message msg = handler.obtainMessage();
				msg.obj=errString;
				msg.what = DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}

			
			public void onProgressUpdate(long len) {
				enity.setDownloadedLength(len);
				
				// len is treated as the running total. The download counts as finished only when
				// it equals the size recorded by onInited; for example, size 4096 and len 4096
				// completes, while 4095 does nothing.
				if (enity.getMusicSize()==len) {
					//文件已经下载完毕
					Message msg = handler.obtainMessage();
					// 把临时文件移动到保存路径, 再同步下载完成的文件状态到磁盘
					if (FileHelper.MoveFileTo(FileHelper.PUBLIC_APP_MUSIC_CACHE_DIR,
							enity.getTempSaveFileName(),
							enity.getSavePath())
							&& DBOperationHepler.updateMusicDownloadState(
							context, enity.getMusicId(),
							CommonEnum.DownloadState.downloaded.ordinal())) {
						// The temp file is moved synchronously, and then the state saved, before
						// success is reported. If the move fails, the file stays in the temp
						// directory, the state is not saved, and failure is reported with no
						// message object, as when the database update fails.
						msg.what = DOWNLOAD_SUCCESS;
						handler.sendMessage(msg);
					}else {
						msg.what = DOWNLOAD_FAILED;
						handler.sendMessage(msg);
					}
				}
			}

			
			// Completion is handled in onProgressUpdate, so this callback does nothing.
			public void onDownloadCompletedCallBack(String savePath,
					String saveName) {
			}
		};
	}
	
	
}
