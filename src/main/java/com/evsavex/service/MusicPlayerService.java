/*
 * Runs one shared MediaPlayer in a service that plays a single URL at a time. Playback is driven
 * by binding, by a "url" extra on start, or by command broadcasts on the UI action. Setting a new
 * URL resets and prepares the player on a single background thread; onPrepared then starts
 * playback once audio focus is held. While playing, a handler broadcasts play state, position and
 * duration every second. Buffering, completion and errors go out as broadcasts on the service
 * action with a "msg" extra naming the PlayMsgType. The flags isInited, isPrepared and IsPlaying
 * decide which commands take effect, and focus changes pause or duck the player.
 */
package com.evsavex.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.evsavex.common.CommonEnum;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

	final static String TAG = "MusicService";

	/**
	 * An empty value means nothing is loaded; because initDataSource compares against it, clearing
	 * it on stop, error or completion lets the same URL be loaded again.
	 */
	static String currentPlayUrl = "";

	private static MediaPlayer mediaPlayer;
	private static int currentPositon;
	private static int totalDuration;

	/**
	 * Having a single worker means reset, setDataSource, prepareAsync and start calls run in
	 * submission order and never concurrently.
	 */
	private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * This is set by the SET_NOTIFICATION command; if it is still null when preparation completes,
	 * the service never enters the foreground.
	 */
	private static Notification notification;

	// 接收自定义广播
	private MusicSercieReceiver musicServiceRevicver;

	private final IBinder binder = new LocalBinder();

	/**
	 * This becomes true after buffering reports 100; from then on, buffer broadcasts stop until
	 * the next URL resets it.
	 */
	boolean isBuffed = false;
	boolean IsPlaying = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the progress tick. Each tick sends the play state, then the position
			// and duration, and reschedules itself 1000 ms later only while IsPlaying holds, so a
			// pause, stop or completion ends the loop at the next tick.
			if (msg.what == 1) {
				// 设置播放状态
				sendPlayStateToUI();

				if (mediaPlayer != null && IsPlaying) {
					Intent intent = new Intent();
					try {
						currentPositon = mediaPlayer.getCurrentPosition();
						totalDuration = mediaPlayer.getDuration();

						intent.putExtra("current", currentPositon);
						intent.putExtra("total", totalDuration);
						intent.putExtra("msg", CommonEnum.PlayMsgType.MUSIC_DURATION.toString());
						sendBroadCastToUi(intent);

					} catch (Exception e) {
					}
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void sendPlayStateToUI() {
		// 发送播放状态
		Intent playStateintent = new Intent();
		// The state is 1 while playing and 0 otherwise.
		playStateintent.putExtra("state", IsPlaying ? 1 : 0);
		playStateintent.putExtra("msg", CommonEnum.PlayMsgType.PLAY_STATE.toString());
		sendBroadCastToUi(playStateintent);
	}

	public class LocalBinder extends Binder {
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}

	/**
	 * Called once from onCreate; the listeners share the static player and the flags with
	 * initDataSource and play.
	 */
	public void initPlayer() {

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Intent sendIntent = new Intent();
				sendIntent.putExtra("msg", CommonEnum.PlayMsgType.PLAY_STARTED.toString());
				sendIntent.putExtra("total", mediaPlayer.getDuration());
				sendBroadCastToUi(sendIntent);
				// isPrepared must be set before play(), because play's worker task checks it.
				isPrepared = true;
				// prepared完毕即播放
				play();

				// 启动前台服务
				if (notification != null) {
					startForeground(1, notification);
				}
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				// Percentages are broadcast until the first 100 arrives; for example, 40, 85 and
				// 100 are sent and any later updates are silent.
				if (!isBuffed) {
					Intent sendIntent = new Intent();

					sendIntent.putExtra("msg", CommonEnum.PlayMsgType.MUSIC_BUFFER_PROGRESS.toString());
					sendIntent.putExtra("percent", percent);
					sendBroadCastToUi(sendIntent);
				}
				if (percent == 100) {
					isBuffed = true;
				}
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Both branches return true, so the player treats every error as handled and does
				// not go on to call the completion listener. Only errors other than unknown reset
				// the flags and URL and notify the UI.
				if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					sendErrorBroadCastToUi();
					IsPlaying = false;
					isInited = false;
					currentPlayUrl = "";
					return true;
				}
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When looping is on, the state is left untouched; otherwise the URL is cleared so
				// the same song can be started again.
				if (!mp.isLooping()) {
					IsPlaying = false;
					Intent sendIntent = new Intent();
					sendIntent.putExtra("msg", CommonEnum.PlayMsgType.PLAY_FINISHED.toString());
					sendBroadCastToUi(sendIntent);
					currentPlayUrl = "";
					sendPlayStateToUI();
				}
			}
		});
	}

	@Override
	public void onCreate() {
		initPlayer();

		// 注册广播接收
		musicServiceRevicver = new MusicSercieReceiver();
		// Commands arrive on the UI action while replies go out on the service action, so the
		// service never receives its own broadcasts.
		IntentFilter filter = new IntentFilter("com.common.action.Y2002DJ_UI_BROADCAST");
		registerReceiver(musicServiceRevicver, filter);
		
		Log.i(TAG, "service Start");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra("url");
			// Starting the service with a "url" extra has the same effect as a SET_DATASOURCE
			// command.
			if (url != null) {
				initDataSource(url);
			}
		}
		// The service is not recreated if the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		// The receiver is unregistered before the release so no later command reaches the released
		// player.
		unregisterReceiver(musicServiceRevicver);
		mediaPlayer.release();
		mediaPlayer=null;
		Log.i(TAG, "service close");
	}

	boolean isInited = false;
	boolean isPrepared = false;

	/**
	 * 设置播放源
	 * */
	public void initDataSource(final String url) {
		// A request for the current URL is ignored, so repeating SET_DATASOURCE during playback
		// does not restart the song.
		if (!currentPlayUrl.equals(url)) {
			currentPlayUrl = url;

			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {

					try {

						// The flags are cleared before the reset so the previous track's prepared
						// or playing state cannot carry over to the new one.
						isBuffed = false;
						IsPlaying = false;
						isPrepared = false;

						// 发送设置url的广播通知
						Intent sendIntent = new Intent();
						sendIntent.putExtra("msg", CommonEnum.PlayMsgType.MUSIC_URL_SETTED.toString());
						sendBroadCastToUi(sendIntent);

						// A player set up earlier is stopped and reset, and failures there are
						// swallowed so loading continues; the first time, a reset alone is enough.
						if (isInited) {
							try {
								mediaPlayer.stop();
								mediaPlayer.reset();

							} catch (Exception e) {
							}
						} else {
							mediaPlayer.reset();
						}

						isInited = true;

						mediaPlayer.setDataSource(url);
						// prepareAsync returns immediately, and onPrepared later starts playback.
						mediaPlayer.prepareAsync();

					} catch (Exception e) {
					}
				}
			});

		}
	}

	/**
	 * 接收播放请求信息
	 * 
	 */
	class MusicSercieReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "msg" extra must name a MusicControlEnum constant, since valueOf throws on a
			// null or unknown name.
			CommonEnum.MusicControlEnum msgType = CommonEnum.MusicControlEnum.valueOf(intent.getStringExtra("msg")); // 收到广播的命令不同，则做出的响应也不同
			switch (msgType) {
			case SET_DATASOURCE:

				String url = intent.getStringExtra("url");
				if (url != null) {
					initDataSource(url);
				}
				break;
			case PLAY:
				play();
				break;
			case PAUSE:
				pause();
				break;
			case STOP:
				stop();
				break;
			case SEEKED_POSITION:
				// Senders must use the key "positon" exactly; if it is missing, the seek goes to
				// 0.
				int postion = intent.getIntExtra("positon", 0);
				playSeekTo(postion);
				break;
			case LOOPING:
				int loop = intent.getIntExtra("loop", 0);
				// A value of 1 turns looping on, and any other value turns it off.
				mediaPlayer.setLooping(loop != 1 ? false : true);
				break;
			case EXIT:
				// If no client is still bound, this ends in onDestroy, which releases the player
				// and leaves the foreground.
				stopSelf();
				break;

			case SET_NOTIFICATION:
				notification = (Notification) intent.getParcelableExtra("noti");
				break;
			
			default:
				break;
			}
		}
	}

	private void sendErrorBroadCastToUi() {
		Intent sendIntent = new Intent();
		sendIntent.putExtra("msg", CommonEnum.PlayMsgType.MUSIC_ERROR.toString());
		sendIntent.setAction("com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		sendBroadcast(sendIntent);
	}

	private void sendBroadCastToUi(Intent sendIntent) {
		sendIntent.setAction("com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		sendBroadcast(sendIntent);
	}

	// 检测是否已经获取焦点
	boolean isAudioFocused = false;

	/**
	 * 播放
	 */
	public void play() {

		// Focus is requested only when it is not already held; if the request is refused, play
		// does nothing.
		if (isAudioFocused || getAudioFocus()) {

			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// These are checked on the worker thread after any queued initDataSource task,
					// so a play request made while loading is dropped until onPrepared calls play
					// again.
					if ((mediaPlayer != null) && (isInited) && (isPrepared)) {
						mediaPlayer.start();
						sendPlayStateToUI();
						// This starts the one-second progress loop.
						handler.sendEmptyMessage(1);
						IsPlaying = true;
					}
				}
			});
		}
	}

	/***
	 * 播放指定位置
	 * */
	public void playSeekTo(int position) {

		// Seeking before preparation is ignored; after a seek, playback resumes even if it was
		// paused.
		if (isInited && isPrepared) {
			mediaPlayer.seekTo(position);
			play();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (isInited && IsPlaying) {
			mediaPlayer.pause();
			sendPlayStateToUI();
		}
		// This is cleared unconditionally, even when nothing was playing.
		IsPlaying = false;
	}

	public void stop() {
		if (isInited) {
			mediaPlayer.stop();
			// Clearing isInited makes play refuse to start and sends the next initDataSource down
			// the reset-only path; clearing the URL allows the same song to be loaded again.
			isInited = false;
			IsPlaying = false;
			currentPlayUrl = "";

			sendPlayStateToUI();

		}
	}

	/**
	 * 尝试获取Audio焦点
	 * 
	 * @return ture成功获取焦点，false失败获取焦点
	 */
	private boolean getAudioFocus() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 监听Audio获得焦点的情况变化
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		// 重新获得焦点
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.e("onAudioFocusChange", "获得焦点AUDIOFOCUS_GAIN");
			if (mediaPlayer != null) {
				// Restores full volume after ducking; playback paused by a focus loss is not
				// resumed here.
				mediaPlayer.setVolume(1.0f, 1.0f);
			}
			isAudioFocused = true;
			break;
		// 暂时失去焦点
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.e("onAudioFocusChange", "短暂失去焦点AUDIOFOCUS_LOSS_TRANSIENT");
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				pause();
			}
			isAudioFocused = false;
			break;
		// 暂时失去焦点 可以降低音量
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.e("onAudioFocusChange", "失去焦点,降低音量");
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// While focus is briefly lost, playback continues at 10% volume.
				mediaPlayer.setVolume(0.1f, 0.1f);
			}
			isAudioFocused = false;
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.e("onAudioFocusChange", "失去焦点AUDIOFOCUS_LOSS");
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				pause();
			}
			isAudioFocused = false;
			break;
		}
	}
}
