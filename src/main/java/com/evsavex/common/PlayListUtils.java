/*
 * Holds the app's single play list and a cursor into it as static state, and turns each cursor
 * move into broadcasts to the playback service. Navigation (next, previous, mode-driven next and
 * adding the first song) updates playIndex and then calls sendMusicURLToPlayService. That method
 * reads the entry under the cursor and does one of three things: sends a local path directly,
 * builds a URL from the song's domain, or stops playback and tells the UI playing finished when
 * the cursor points nowhere. The play mode affects only calculateNextPlayUrl and the loop flag
 * sent to the service.
 */
package com.evsavex.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evsavex.common.CommonEnum.MusicControlEnum;
import com.evsavex.common.CommonEnum.MusicPlayModeEnum;
import com.common.CommonUtil;
import com.common.DomainHelper;
import com.common.ListenHistoryUtil;
import com.common.interfaces.IDomainCallBack;
import com.entity.DomainEntity;
import com.entity.MusicBasicEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 播放列表管理帮助类.
 */
public class PlayListUtils {
	final static String TAG = "PlayListUtils";
	static Map<Integer, MusicBasicEntity> play;

	/**
	 * 下标指向:始终指向当前正在播放的音乐地址..
	 */
	private static int playIndex = -1;
	
	/**默认的播放模式:列表循环*/
	private static CommonEnum.MusicPlayModeEnum currrentPlayMode = CommonEnum.MusicPlayModeEnum.LIST_LOOP;

	/**播放的列表*/
	private static List<MusicBasicEntity> listPlayList = new LinkedList<MusicBasicEntity>();

	/**
	 * 获得当前播放列表指向的正在播放的音乐对象.
	 */
	public static MusicBasicEntity getCurrentPlayingMusicInfor() {
		// The cursor counts only inside 0..size-1. A -1, or an index left past the end, yields
		// null, which sendMusicURLToPlayService treats as stop and finished.
		if (playIndex >= 0 && listPlayList.size() > 0
				&& playIndex <= listPlayList.size() - 1) {
			return listPlayList.get(playIndex);
		}
		return null;
	}

	/**
	 * 获得当前播放列表中的播放索引*/
	 
	public static int getCurrentIndex() {
		return PlayListUtils.playIndex;
	}
	/***
	 * 跳转到播放列表下一首歌曲.
	 */
	public static void setNextPlayIndex(Context context) {
		// Manual next wraps whatever the play mode is. An empty list resets the cursor to -1 and
		// still broadcasts so the service stops. A single-song list returns without re-sending the
		// current song.
		if (listPlayList.size() == 0) {
			playIndex = -1;
		} else if (listPlayList.size() == 1) {
			return;
		} else {
			// Example with 3 songs: index 2 wraps to 0.
			if (playIndex < listPlayList.size() - 1) {
				playIndex++;
			} else {
				playIndex = 0;
			}
		}
		sendMusicURLToPlayService(context);
	}

	/**
	 * 跳转到播放列表上一首歌曲.
	 */
	public static void setPrePlayIndex(Context context) {
		if (listPlayList.size() == 0) {
			playIndex = -1;
		} else if (listPlayList.size() == 1) {
			return;
		} else {
			// Example with 3 songs: index 0 wraps back to 2.
			if (playIndex > 0) {
				playIndex--;
			} else {
				playIndex = listPlayList.size() - 1;
			}
		}
		sendMusicURLToPlayService(context);
	}

	/**
	 * 下一首歌曲
	 */
	public static boolean setNextPlayEntity(Context context) {
		// Returns true only when the mode produced a valid index. In ORDER_LIST mode at the last
		// song the cursor becomes -1, nothing is sent, and false tells the caller playback reached
		// the end.
		boolean isSuccess = false;
		calculateNextPlayUrl();
		if (playIndex != -1) {
			isSuccess = true;
			sendMusicURLToPlayService(context);
		}
		return isSuccess;
	}

	/**
	 * 设置音乐的播放模式,一共有 4种播放模式,分别是:
	 * 1 顺序播放;2,列表循环; 3 随机播放; 4 单曲循环;
	 *
	 */
	public static void setPlayMode(Context context, MusicPlayModeEnum mode) {
		Intent intent = new Intent();
		// Only SINGLE_LOOP asks the service to loop (loop=1), and that broadcast is skipped if the
		// mode is already SINGLE_LOOP. Every other mode sends loop=0 even when unchanged.
		intent.putExtra("msg", MusicControlEnum.LOOPING.toString());
		if (mode == MusicPlayModeEnum.SINGLE_LOOP) {
			if (currrentPlayMode != MusicPlayModeEnum.SINGLE_LOOP) {
				intent.putExtra("loop", 1);
				CommonUtil.sendBroadcastToService(context, intent);
			}
		} else{
			intent.putExtra("loop", 0);
			CommonUtil.sendBroadcastToService(context, intent);
		} 
		// Stored only after the comparison above, which needs the previous mode.
		currrentPlayMode = mode;
	}
	
	/**
	 * 根据不同的播放模式计算下一次播放的位置索引.
	 */
	private static void calculateNextPlayUrl() {
		// Any negative result from a mode helper becomes -1, the nothing-to-play cursor. With 4
		// songs at index 3, ORDER_LIST gives -1 and LIST_LOOP gives 0.
		int newPlayUrlPositon = playIndex;
		switch (currrentPlayMode) {
		case ORDER_LIST://顺序播放
			newPlayUrlPositon = getPlayUrlByOrderPosition(playIndex);
			break;
		case LIST_LOOP://列表循环
			newPlayUrlPositon = getPlayUrlByLoopListPosition(playIndex);
			break;
		case RANDOM://随机播放
			newPlayUrlPositon = getPlayUrlByRandomPosition();
			break;
		case SINGLE_LOOP:
			newPlayUrlPositon = getPlayUrlBySingelLoopPosition(playIndex);
			break;
		}
		if(newPlayUrlPositon>=0){
			playIndex = newPlayUrlPositon;
		}else{
			playIndex = -1;
		}
	}

	/**
	 * 按照随机的规则,指定下一首即将播放的音乐.
	 */
	private static int getPlayUrlByRandomPosition() {
		//随机获取下一首即将播放的歌曲地址
		int newPlayUrlPositon = -1;
		if (null != listPlayList && listPlayList.size() > 0) {
			Random random = new Random();
			// A new Random on each call. The pick can equal the current index.
			newPlayUrlPositon = random.nextInt(listPlayList.size());
		}
		return newPlayUrlPositon;
	}
 
	/**
	 * 根据当前播放列表的位置,通过列表循环的规则,来获取下一个播放url在playlist的位置索引;
	 * @param currentPosition
	 */
	private static int getPlayUrlByLoopListPosition(int currentPosition) {
		if (null != listPlayList && listPlayList.size() >0) {
			if (currentPosition < listPlayList.size() - 1) {
				return ++currentPosition;
			} else {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 根据当前播放列表的位置,通过单曲循环的规则,来获取下一个播放url在playlist的位置索引;
	 * 
	 * @param currentPosition
	 */
	private static int getPlayUrlBySingelLoopPosition(int currentPosition) {
		// Returns the cursor unchanged, so the same entry is re-sent. A -1 cursor stays -1.
		return currentPosition;
	}

	/**
	 * 根据当前播放列表的位置,通过顺序播放的方式,来获取下一个播放url在playlist的位置索引;
	 * 
	 * @param currentPosition
	 */
	private static int getPlayUrlByOrderPosition(int currentPosition) {
		if (null != listPlayList && listPlayList.size() > 0) {
			if (currentPosition < listPlayList.size() - 1) {
				return ++currentPosition;
			}
		}
		return -1;
	}

	/**
	 * 设置当前正在播放的列表播放指针
	 * 
	 * @param pos
	 */
	public static void setCurrentIndex(int pos) {
		// Only the upper bound is checked. A pos past the end is ignored. A negative pos is
		// stored, and getCurrentPlayingMusicInfor then reports no current song.
		if (pos <= listPlayList.size() - 1) {
			playIndex = pos;
		}
	}

	/**
	 * 获取本地的播放列表.
	 */
	public static List<MusicBasicEntity> getPlayList() {
		// Returns the live list, so changes made through it skip the cursor bookkeeping done here.
		return listPlayList;
	}

	/**
	 * 添加音乐到播放列表.
	 * 重复的歌曲不会重复添加
	 */
	public static boolean addNewMusicToPlayList(Context context,
			MusicBasicEntity musicItemEntity) {
		boolean isOk = false;
		// contains uses MusicBasicEntity's equals. A duplicate returns false and sends no
		// broadcast.
		if (!listPlayList.contains(musicItemEntity)) {
			// 播放列表中不包含该音乐项,说明可以添加
			listPlayList.add(musicItemEntity);
			// A -1 cursor starts playback at index 0, which is the first song in the list, not
			// necessarily the one just added. Otherwise only the play-list view is refreshed.
			if (getCurrentIndex() == -1) {
				playIndex = 0;
				sendMusicURLToPlayService(context);
			} else {
				CommonUtil.sendBroadcastToPlayList(context);
			}
			isOk = true;
			// Only remote songs are recorded in listen history, by id.
			if (!musicItemEntity.isLocalMusic()) {
				ListenHistoryUtil.addNewHistory(context, musicItemEntity.getId());
			}
		}
		return isOk;
	}

	/**
	 * 删除指定位置的音乐项。
	 */
	public static boolean deleteFromPlayList(int pos) {
		// Removing at or before the cursor moves it back one so it still points at the same song.
		// Example with cursor 2: deleting 1 gives cursor 1 on the same song, and deleting 2 leaves
		// cursor 1 on the previous song.
		if (pos <= playIndex) {
			playIndex --;
		}
		if(pos < listPlayList.size()){
			listPlayList.remove(pos);
		}
		return true;
	}
	/**
	 * 清理播放列表
	 * */
	public static boolean clearUpPlayList() {
		// Sends no broadcast; the service is not told the list is empty here.
		listPlayList.clear();
		playIndex = -1;
		return true;
	}

	/**
	 * 发送音乐播放地址到播放服务中.
	 * 
	 * @param context
	 */
	public static void sendMusicURLToPlayService(final Context context) {
		// Everything below is driven by the cursor, so callers must set playIndex before calling.
		final MusicBasicEntity playMusicEntity = PlayListUtils.getCurrentPlayingMusicInfor();
		if (playMusicEntity != null) {
			//如果是本地歌曲,或者已经下载完成
			if (playMusicEntity.isLocalMusic() || playMusicEntity.isDownload()) {
				Intent playPathIntent = new Intent();
				playPathIntent.putExtra("msg",MusicControlEnum.SET_DATASOURCE.toString());
				playPathIntent.putExtra("url", playMusicEntity.getMusicUrl());
				CommonUtil.sendBroadcastToService(context, playPathIntent);
				CommonUtil.sendBroadcastToPlayList(context);
				return;
			} else {
				DomainEntity host = DomainHelper.getMusicDomainEntity(playMusicEntity.getDomainId());
				// Domain not cached: reload the domain data asynchronously and repeat the lookup
				// in the callback. If the domain is still unknown, the song is removed and the
				// next one is chosen by the play mode.
				if (null == host) {
					DomainHelper.reInitMusicDomainData(context, new IDomainCallBack() {

						@Override
						public void domainInitedCallBack(boolean domainInited) {
							if (domainInited) {
								DomainEntity host = DomainHelper.getMusicDomainEntity(playMusicEntity.getDomainId());
								if(null == host){
									Log.i(TAG,"歌曲的域ID有误");
									//删除这首歌曲,并且播放下一首歌
									deleteFromPlayList(getCurrentIndex());
									setNextPlayEntity(context);
								}else{
									Intent playPathIntent = new Intent();
									playPathIntent.putExtra("msg",MusicControlEnum.SET_DATASOURCE.toString());
									playPathIntent.putExtra("url", host.get_domain_name() + playMusicEntity.getMusicUrl());
									CommonUtil.sendBroadcastToService(context, playPathIntent);
								}
							}
						}
					});
				} else {
					// Only this synchronous path records a same-listener entry. The callback path
					// above does not.
					MusicSameListenerUtil.addNewMusicSameListener(context,playMusicEntity.getId());
					Intent playPathIntent = new Intent();
					playPathIntent.putExtra("msg",MusicControlEnum.SET_DATASOURCE.toString());
					playPathIntent.putExtra("url", host.get_domain_name() + playMusicEntity.getMusicUrl());
					CommonUtil.sendBroadcastToService(context, playPathIntent);
				}
			}
		}else{
			// No valid entry: stop the service and tell the UI playing finished.
			CommonUtil.sendBroadcastToService(context, MusicControlEnum.STOP);
			Intent intent= new Intent();
			intent.putExtra("msg", CommonEnum.PlayMsgType.PLAY_FINISHED.toString());
			CommonUtil.sendBroadcastToUi(context, intent);
		}
		// The local branch returned after its own refresh, so this runs only for the remote and
		// empty cases. In the async case it runs before the domain callback completes.
		CommonUtil.sendBroadcastToPlayList(context);
	}
}
