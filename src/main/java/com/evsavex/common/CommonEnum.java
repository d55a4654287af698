package com.evsavex.common;

/**
 * Shared enums for player commands, player messages, user state, play modes, device types and
 * download state.
 */
public class CommonEnum {

	public enum MusicControlEnum {
		/**
		 * 设置音乐地址
		 * */
		SET_DATASOURCE,
		/**
		 * 播放命令
		 * */
		PLAY,
		/**
		 * 暂停命令
		 * */
		PAUSE,
		/**
		 * 停止命令
		 * */
		STOP,
		/**
		 * 更新播放位置
		 * */
		SEEKED_POSITION,
		/**
		 * 循环播放
		 * */
		LOOPING,
		/**
		 * 检查播放状态
		 * */
		CHECK_STATE,

		/**
		 * 退出服务
		 * */
		EXIT,

		/**
		 * 设置通知
		 * */
		SET_NOTIFICATION
	};

	public enum PlayListEnum {

		/**
		 * 更新播放列表
		 * */
		UPDATE_PLAYLIST,

	};

	public enum AppControlEnum {
		EXIT,
	};

	public enum PlayMsgType {
		/**
		 * 播放结束
		 * */
		PLAY_FINISHED,
		/**
		 * 开始播放
		 * */
		PLAY_STARTED,
		/**
		 * 歌曲长度
		 * */
		MUSIC_DURATION,
		/**
		 * 播放状态
		 * */
		PLAY_STATE,
		/**
		 * 设置播放地址
		 * */
		MUSIC_URL_SETTED,
		/**
		 * 缓冲进度
		 */
		MUSIC_BUFFER_PROGRESS,
		/**
		 * 歌曲播放错误
		 * 
		 */
		MUSIC_ERROR,
		/**
		 * 播放下一首
		 * */
		PLAY_NEXT,
	};

	public enum UserStatusEnum {
		/**
		 * 用户已经登录
		 * */
		USER_LOGIN_IN,
		/**
		 * 没有登录
		 * */
		USER_LOGIN_OUT,
		/**
		 * 编辑个人资料
		 * */
		USER_EDIT_INFOR,
	}

	public enum MusicPlayModeEnum {
		/**
		 * 顺序播放
		 * */
		ORDER_LIST,

		/**
		 * 列表循环
		 * */
		LIST_LOOP,

		/**
		 * 随机播放
		 * */
		RANDOM,

		/**
		 * 单曲循环
		 * */
		SINGLE_LOOP,

	}
	
	/**
	 * 设备类型
	 * */
	public enum DeviceTypeEnum{
		
		/**
		 * 网站
		 * */
		WWWSite(0,"网站"),
		
		/**
		 * wap 网站
		 * */
		WapSite(1,"手机网站"),
		
		/**
		 * Andriod客户端
		 * */
		Android(2,"安卓客户端"),
		
		/**
		 * 苹果客户端
		 * */
		IOS(3,"苹果客户端");
		
		/**
		 * The code returned by value() is set explicitly. Reordering or inserting constants
		 * changes ordinal() but not value(). For example, IOS stays 3.
		 */
		private int _value;
		private String _tip;
		
		public int  value(){
			return _value;
		}
		
		/**
		 * Each constant pairs a numeric code (0 to 3) with a display label read through getTip().
		 */
		DeviceTypeEnum(int value, String tip) {
			_value=value;
			_tip=tip;
		};
		
		public String getTip() {
			return _tip;
		}

	}
	
	/**
	 * 下载状态；
	 * */
	public enum DownloadState{
		/**
		 * 等待
		 */
		waiting,
		
		/**
		 * 暂停
		 * */
		pause,
		
		/**
		 * 下载中
		 * */
		downloading,
		
		/**
		 * 下载错误
		 * */
		downloaderror,
		
		/**
		 * 下载完成
		 * */
		downloaded,
	}
}
