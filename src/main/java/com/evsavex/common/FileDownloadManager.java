/*
 * Keeps the app-wide download queue in static lists, restores unfinished downloads from the
 * database and limits how many run at once. getDownloadingListFromDatabase reads saved rows on a
 * worker thread and moves back to the handler's thread. It then fetches the missing details from
 * the server in one post, adds each entity with a new progress callback, and resumes those that
 * were downloading. The start methods move entities from waiting to downloading and pass them to
 * startTask, which records the id as running and runs a FileDownloader on a pool thread. Download
 * state is kept in the entity and, as an ordinal, in the database.
 */
package com.evsavex.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.common.CommonUtil;
import com.common.DomainHelper;
import com.common.ExecutorServiceManager;
import com.common.FileDownloadCommon;
import com.common.FileHelper;
import com.common.IPickDataBackListener;
import com.common.JsonHepler;
import com.common.db.DBOperationHepler;
import com.common.interfaces.IProgressCallBack;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.DomainEntity;
import com.entity.DownloadMusicEnity;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * MusicDownloadManager操作，包括查询，增加，删除，启停
 */
public class FileDownloadManager {
	final static String TAG="DownloadingUtils";

	/**
	 * Runs parallel to listDownloadListEnities: the callback at index i belongs to the entity at
	 * index i. Both lists must be added to and removed from together, as addToDownloadList and
	 * removeDownloadingEntity do.
	 */
	static List<IProgressCallBack> listCallBacks = new LinkedList<IProgressCallBack>();
	static List<DownloadMusicEnity> listDownloadListEnities=new LinkedList<DownloadMusicEnity>();
	/**
	 * Music ids of tasks handed to a downloader. Its size is checked against allowDownloadingSize
	 * before each new start, and pauseAllDownload empties it.
	 */
	static List<Integer> listDownloadingTasks = new ArrayList<Integer>();

	/**
	 * startNewDownloadingTask and startUnFinishedDownloadTask stop starting tasks once this many
	 * ids are running.
	 */
	public static final int allowDownloadingSize = 2;
	public static int downloadingSize=0;
	/**
	 * Created with the Looper of the thread that first initializes this class. Worker results are
	 * posted through it, so the lists and the listener are used on that thread.
	 */
	static Handler handler = new Handler();

	/** 从数据库中的得到未完成下载任务 **/
	public static void getDownloadingListFromDatabase(final Context context,final IPickDataBackListener listener) {
		// The database read runs on the fixed pool, so the listener is answered later and never
		// from within this call.
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				// 稍作等待后再读取数据库
				try {
					// An interrupt only prints its trace, and the read still goes ahead.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				final List<Map<String, Object>> list = DBOperationHepler.getUnFinishedDownloadList(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no saved rows no request is made, and the listener gets the current
						// in-memory list.
						if (list == null || list.size() == 0) {
							listener.onDataPicked(listDownloadListEnities);
							return;
						}
						StringBuffer sBuffer = new StringBuffer();
						final List<DownloadMusicEnity> unFinishedList = new LinkedList<DownloadMusicEnity>();
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> tempItemMap = list.get(i);
							DownloadMusicEnity enity = new DownloadMusicEnity();
							enity.setMusicId(Integer.parseInt(tempItemMap.get("musicid").toString()));
							enity.setSavePath(tempItemMap.get("path").toString());
							enity.setTempSaveFileName(tempItemMap.get("t_path").toString());
							// The stored state is an ordinal, written with
							// DownloadState.ordinal(), so reordering the enum would map saved rows
							// to other states. A number outside the enum's range throws.
							enity.setDownloadState(CommonEnum.DownloadState.values()[Integer.parseInt(tempItemMap.get("state").toString())]);
							unFinishedList.add(enity);
							// Ids are joined with commas and no trailing separator: rows with ids
							// 5, 9 and 12 give "5,9,12".
							sBuffer.append(tempItemMap.get("musicid").toString());
							if (i < list.size() - 1) {
								sBuffer.append(",");
							}
						}
						HttpParamCollections collections = new HttpParamCollections();
						collections.addParams("m", "ai");
						collections.addParams("ids", sBuffer.toString());
						// One post asks for the details of all listed ids, with the user identity
						// string appended to the encoded parameters.
						HttpUtils.doPostAsyn(context, "https://app.example/handle/ProcessHandle.ashx", collections.getParamsString() + "&" + UserAuthUtil.getLoginedUserIdentify(), new HttpCallBackHanler() {
							@Override
							public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
								// On a failed or error response nothing is added; the listener gets
								// the current in-memory list.
								if (responseEntity == null || !responseEntity.isSuccessed()) {
									listener.onDataPicked(listDownloadListEnities);
									return;
								}
								List<Map<String, Object>> listMusicInfor = JsonHepler.getList(responseEntity.getContent());
								if (listMusicInfor == null || listMusicInfor.size() == 0)
									return;
								Integer musicId;
								// Each returned item fills the first unfinished entity with the
								// same id. Entities with no matching item keep only their database
								// fields.
								for (int i = 0; i < listMusicInfor.size(); i++) {
									Map<String, Object> currentObject = listMusicInfor.get(i);
									musicId =Integer.parseInt(currentObject.get("id").toString());
									for (int j = 0; j < unFinishedList.size(); j++) {
										DownloadMusicEnity tEnity = unFinishedList.get(j);
										if (tEnity.getMusicId()==musicId) {
											tEnity.setDomainId(Integer.parseInt(currentObject.get("domainid").toString()));
											tEnity.setMusicName(currentObject.get("songname").toString());
											tEnity.setNickName(currentObject.get("nickname").toString());
											tEnity.setMusicUrl(currentObject.get("songurl").toString());
											tEnity.setOwnerId(Integer.parseInt(currentObject.get("ownerid").toString()));
											tEnity.setHeadpic(currentObject.get("headpic").toString());
											break;
										}
									}
								}
								// Each entity gets its progress callback here; addToDownloadList
								// skips one that the list already contains.
								for (int i = 0; i < unFinishedList.size(); i++) {
									addToDownloadList(context, unFinishedList.get(i));
								}
								listener.onDataPicked(listDownloadListEnities);
								// 恢复状态为downloading的未完成任务
								startUnFinishedDownloadTask(context);
							}

							@Override
							public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url) {
								// On a transport error the listener still gets the in-memory list,
								// without the restored rows.
								listener.onDataPicked(listDownloadListEnities);
							}
						});
					}
				});
			}
		});
	}

	/** 删除当前下载 **/
	public synchronized static void removeDownloadingTask(int musicId) {
		// Only the first matching id is removed; get(i) unboxes, so ids are compared by value.
		for (int i = 0; i < listDownloadingTasks.size(); i++) {
			if (listDownloadingTasks.get(i) == musicId) {
				listDownloadingTasks.remove(i);
				break;
			}
		}
	}
	/**从正在下载列表中移除**/
	public static synchronized void removeDownloadingEntity(int musicId){
		removeDownloadingTask(musicId);
		for(int i=0;i<listDownloadListEnities.size();i++){
			if(listDownloadListEnities.get(i).getMusicId()==musicId){
				// The callback at the same index is removed first, so the two lists stay aligned.
				listCallBacks.remove(i);
				listDownloadListEnities.remove(i);
				break;
			}
		}
	}

	/** 返回正在下载列表 **/
	public static List<DownloadMusicEnity> getDownloadingEnities() {
		return listDownloadListEnities;
	}

	/** 添加一条下载信息 **/
	public static boolean addToDownloadList(Context context, DownloadMusicEnity enity) {
		// A new entity is appended to both parallel lists and a list-changed broadcast is sent. If
		// the list already contains it, nothing changes and false is returned.
		if (!listDownloadListEnities.contains(enity)) {
			IProgressCallBack callBack = FileDownloadCommon.getNewCallBack(context, enity);
			listDownloadListEnities.add(enity);
			listCallBacks.add(callBack);
			//发送广播
			CommonUtil.sendBroadCastToDownloadFragment(context, "com.common.action.Y2002DJ_MUSIC_DOWNLOADINGLIST_CHANGED_BROADCAST");
			return true;
		}
		return false;
	}

	/** 开始下载全部 **/
	public synchronized static void startDownloadAll(Context context) {
		for (int i = 0; i < listDownloadListEnities.size(); i++) {
			DownloadMusicEnity tempEntity = listDownloadListEnities.get(i);
			// Every entry not already downloading, paused ones included, is marked waiting in
			// memory and in the database.
			if (tempEntity.getDownloadState() != CommonEnum.DownloadState.downloading) {
				tempEntity.setDownloadState(CommonEnum.DownloadState.waiting);
				DBOperationHepler.updateMusicDownloadState(context, tempEntity.getMusicId(),CommonEnum.DownloadState.waiting.ordinal());
			}
			// This is called once per entry, so each newly waiting entry can start while slots
			// remain. With three paused entries, the first and second start and the third stays
			// waiting because two are already running.
			startNewDownloadingTask(context);
			//每开始一个任务就更新一次列表
			CommonUtil.sendBroadCastToDownloadFragment(context, "com.common.action.Y2002DJ_MUSIC_DOWNLOADINGLIST_CHANGED_BROADCAST");
		}
	}

	/** 暂停全部下载 **/
	public static synchronized void pauseAllDownload(Context context) {
		for (int i = 0; i < listDownloadListEnities.size(); i++) {
			DownloadMusicEnity tempEntity = listDownloadListEnities.get(i);
			// 如果已经下载完成
			if (tempEntity.getDownloadedLength()==tempEntity.getMusicSize()&&tempEntity.getMusicSize()>0) {
				removeDownloadingEntity(tempEntity.getMusicId());
				i--;
				continue;
			}
			// 首先更改下载工作状态
			if (tempEntity.getDownloadState() != CommonEnum.DownloadState.pause) {
				DBOperationHepler.updateMusicDownloadState(context, tempEntity.getMusicId(),CommonEnum.DownloadState.pause.ordinal());
				tempEntity.setDownloadState(CommonEnum.DownloadState.pause);
				FileDownloader fileDownloader=tempEntity.getFileDownloader();
				if(fileDownloader!=null){
					// The downloader is flagged with setStatus(true); startTask calls
					// setStatus(false) on the same downloader to resume it.
					fileDownloader.setStatus(true);
				}
			}
		}
		// All slots are freed, so later starts can again run up to allowDownloadingSize tasks.
		listDownloadingTasks.clear();
		CommonUtil.sendBroadCastToDownloadFragment(context, "com.common.action.Y2002DJ_MUSIC_DOWNLOADINGLIST_CHANGED_BROADCAST");
	}
	
	/**
	 * Resumes entries restored in the downloading state, skipping ids already running. The slot
	 * count is checked for each entry because each startTask may add one. Once two are running,
	 * the remaining downloading entries are set to waiting in memory only, not in the database.
	 */
	synchronized static void startUnFinishedDownloadTask(Context context) {
		for (int i = 0; i < listDownloadListEnities.size(); i++) {
			DownloadMusicEnity tempEntity = listDownloadListEnities.get(i);
			if (listDownloadingTasks.size() < allowDownloadingSize) {
				if (tempEntity.getDownloadState() == CommonEnum.DownloadState.downloading
						&& !listDownloadingTasks.contains(tempEntity.getMusicId())) {
					IProgressCallBack callBack = listCallBacks.get(i);
					startTask(context, tempEntity, callBack);
				}
			}// 如果正在下载个数已达上限
			else {
				if (tempEntity.getDownloadState() == CommonEnum.DownloadState.downloading) {
					tempEntity.setDownloadState(CommonEnum.DownloadState.waiting);
				}
			}
		}
	}

	/**
	 * 开始一个全新的下载任务,不包括重新启动下载之前未完成的
	 * 
	 * @return 是否启动下载
	 */
	public synchronized static boolean startNewDownloadingTask(Context context) {
		for (int i = 0; i < listDownloadListEnities.size(); i++) {
			DownloadMusicEnity tempEntity = listDownloadListEnities.get(i);
			if (listDownloadingTasks.size() >= allowDownloadingSize) {
				break;
			}
			// Only waiting entries start; each is marked downloading and saved before startTask.
			// The method returns true whether or not anything started.
			if (tempEntity.getDownloadState() == CommonEnum.DownloadState.waiting) {
				IProgressCallBack callBack = listCallBacks.get(i);
				tempEntity.setDownloadState(CommonEnum.DownloadState.downloading);
				DBOperationHepler.updateMusicDownloadState(context, tempEntity.getMusicId(),CommonEnum.DownloadState.downloading.ordinal());
				startTask(context, tempEntity, callBack);
			}
		}
		return true;
	}

	/** 开始一个下载任务 **/
	synchronized static void startTask(Context context, DownloadMusicEnity entity, IProgressCallBack callBack) {
		// The URL is the domain name followed by the entity's music URL. For an unknown domain id
		// the database record is deleted, and the task is neither started nor counted, though the
		// entity stays in the lists.
		DomainEntity domainEntity = DomainHelper.getMusicDomainEntity(entity.getDomainId());
		if (domainEntity == null) {
			DBOperationHepler.deleteDownloadRecord(context, entity.getMusicId());
			return;
		}
		//已有下载器则恢复其状态，否则新建下载器
		FileDownloader fileDownloader=entity.getFileDownloader();
		if(fileDownloader==null){
			fileDownloader=new FileDownloader(domainEntity.get_domain_name() + entity.getMusicUrl(), FileHelper.PUBLIC_APP_MUSIC_CACHE_DIR, entity.getTempSaveFileName(),callBack);
			entity.setFileDownloader(fileDownloader);
		}else{
			fileDownloader.setStatus(false);
		}
		// The id is recorded as running before the download is submitted, so the caller's next
		// slot check already counts it.
		listDownloadingTasks.add(entity.getMusicId());
		download(fileDownloader);
	}

	/**
	 * Returns at once, because startDownload runs on a thread of the cached pool.
	 */
	public static void download(final FileDownloader downloader) {
		Log.i(TAG, "开始下载歌曲:"+downloader.savFileName);
		ExecutorServiceManager.cachedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				downloader.startDownload();
			}
		});
	}
}
