package com.entity;

/**
 * 常量
 */
public class AppConstants {

    /**
     * Storage names and paging settings shared across the app.
     */
    public static final class common {

	/**
	 * App设定空间文件名 Settings
	 */
	public static final String APP_SETTINGS = "Settings";

	/**
	 * File name the logged-in user is kept under, separate from APP_SETTINGS.
	 */
	public static final String LOGINED_USER_FILENAME = "Logined_User";

	/**
	 * 通用方法命名方式
	 */
	public static final String COMMON_METHOD_NAME = "m";
	/**
	 * 用户信息保存 usif
	 */
	public static final String USERDATAKEY = "usif";

	/**
	 * 用户信息全部 非游客 uif
	 */
	public static final String USERINFORKEY = "uif";

	/**
	 * 获取游客用户的推荐 guestr
	 */
	public static final String guestUserUp2IndexKey = "guestr";

	/**
	 * 所有喜欢的用户id
	 */
	public static final String allUsersLoveKey = "alll";
	/**
	 * 用户推荐
	 */
	public static final String userRecomandKey = "rec";

	/**
	 * 每页的数量
	 */
	public static final int pageSize = 20;

	/**
	 * 拼接在方法上的参数
	 */
	public static final String pageSizeParamenters = "&size=" + pageSize;
    }

    /**
     * 临时文件名称....
     */
    public static final class tempname {
	// 喜欢
	public static final String all_loves_temp_data = "rcl.dat";
	// 向上 回到首页
	public static final String up_to_index_temp_data = "upi.dat";
	// 热门
	public static final String recent_hot_temp_data = "rch.dat";
	// 用户的范围
	public static final String user_range_temp_data = "usr.dat";
	// 用户推荐的歌曲
	public static final String user_recomand_musiclist_temp_data = "urml.dat";
    }

    /**
     * 路径mothed api定义
     */
    public static final class url {

	// 音乐播放地址
	public static final String mobile_play_url = "/Songs/%1$d/%2$d.html";

	// 后面域名加/
	public static final String api_domain = "http://app.musicsite.example";

	// 后面域名加/
	public static final String mobile_domain = "http://m.musicsite.example";

	/**
	 * Unlike the other domains this one ends with "/", so image paths appended to it should not
	 * start with one.
	 */
	public static final String img_domain = "http://img.musicsite.example/";

	/**
	 * ?size=120*120
	 */
	public static final String img_thumb_photo__size = "?size=120*120";

	/**
	 * ?size=200*200
	 */
	public static final String img_thumb_oringal = "?size=200*200";

	/**
	 * The method code is appended after "?m=", e.g. app_get_handle_url + method.recent_hot_method
	 * ends in "ProcessHandle.ashx?m=c".
	 */
	public static final String app_get_handle_url = api_domain
		+ "/handle/ProcessHandle.ashx?m=";

	// post
	public static final String app_post_handle_url = api_domain
		+ "/handle/ProcessHandle.ashx";
	// 检测升级
	public static final String api_checkupdate = "/version.xml";
    }

    /**
     * Codes are not unique here: "c", "d", "e" and others serve more than one entry. A code alone
     * does not say which call is meant.
     */
    public static final class method {

	/**
	 * 最新热门 封面版 时间+次:重
	 */
	public static final String recent_hot_method = "c";

	/**
	 * 最新信息 非游客 签到信息
	 */
	public static final String user_sign_infor_method = "c";

	/**
	 * 签到排行分页 非游客 search sign
	 */
	public static final String user_range_method = "d";

	/**
	 * 获取推荐的歌曲签到接口为 非游客 recomand transall
	 */
	public static final String user_recomand_musiclist_method = "e";

	/**
	 * 所有签到 非游客 user sign now
	 */
	public static final String user_sign_now_method = "d";

	/**
	 * 连续签到 非游客 continuous
	 */
	public static final String sign_continuous_sign_method = "o";

	/**
	 * 累计签到 非游客 sign rq
	 */
	public static final String sign_sum_sign_method = "p";

	/**
	 * 所有签到 非游客 all sign
	 */
	public static final String sign_all_sign_method = "q";

	/**
	 * 登录 注册 非游客 注册
	 */
	public static final String user_register_method = "e";

	/**
	 * QQ注册/登录,游客 qq login
	 */
	public static final String user_qq_login_register_method = "cql";

	/**
	 * 第三方 登录 游客 user/mobile login
	 */
	public static final String user_login_method = "a";

	/**
	 * 第三方 授权 登录 游客 user/mobile qqauth...
	 */
	public static final String user_login_infor_auth_method = "b";

	/**
	 * 最新刻录 通用 index transall你喜欢的，粉丝，擅长的
	 */
	public static final String user_newupload_method = "n";

	/**
	 * 用户空间:个人信息，粉丝，原唱，专辑，相册 通用 userinfor
	 */
	public static final String user_userdata_method = "f";

	/**
	 * 个人信息 通用 userinfor
	 */
	public static final String user_userinfor_method = "gui";

	/**
	 * 粉丝 通用 user/data fans
	 */
	public static final String user_data_fans_method = "g";

	/**
	 * 关注 通用 user/data intrested
	 */
	public static final String user_data_intrested_method = "h";

	/**
	 * 红人 非游客 user/search hot
	 */
	public static final String user_hotlist_method = "m";

	/**
	 * 喜欢的歌曲 通用 user/lovemusic mylove
	 */
	public static final String user_lovedmusiclist_method = "k";

	/**
	 * 保存的歌曲 通用 user/storemusic mystore
	 */
	public static final String user_storedmusiclist_method = "j";

	/**
	 * 个性展示 非游客 user index visitors
	 */
	public static final String user_index_visitors_method = "w";

	/**
	 * 热度分析数据 user index data
	 */
	public static final String user_index_visitors_data_method = "v";

	/**
	 * 红人热门排行歌曲 非游客 user rec new
	 */
	public static final String user_index_rhot_musiclist_method = "t";

	/**
	 * 人气 非游客 user rec hot
	 */
	public static final String user_index_hot_musiclist_method = "s";

	/**
	 * 最新 非游客 user rec new
	 */
	public static final String user_index_new_musiclist_method = "r";

	/**
	 * 留言 通用 user/guestbook transall
	 */
	public static final String user_index_msglist_method = "u";

	/**
	 * 送礼 通用 user/present transall
	 */
	public static final String user_index_presents_method = "z";

	/**
	 * 专辑 非游客 user/searchmusicalbum
	 */
	public static final String user_index_musicalbums_method = "x";

	/**
	 * 添加到专辑 非游客 musicalbum adddetails
	 */
	public static final String user_index_musicalbums_musiclist_method = "y";

	/**
	 * 关注 通用 user/dofocus
	 */
	public static final String user_index_addfocus_method = "ad";

	/**
	 * 加入黑名单 通用
	 */
	public static final String user_index_addblackuser_method = "ae";

	/**
	 * 写留言 通用 user/guestbook
	 */
	public static final String user_index_addmsgs_method = "ab";

	/**
	 * 获取背景音乐列表 通用 musicalbum allbycid
	 */
	public static final String user_index_bgmusiclist_method = "ac";

	/**
	 * 获取全部相册 通用 user/album
	 */
	public static final String user_index_photoalbums_method = "am";

	/**
	 * 获取全部相片 通用 user/searchpicbyalbum
	 */
	public static final String user_index_photolist_method = "an";

	/**
	 * 用户全部排行歌曲 通用 user/rec new
	 */
	public static final String week_month_top500_musiclist_method = "l";

	/**
	 * 最热歌手TOP500 非游客 top/hotusers/total
	 */
	public static final String hot_top500_musiclist_method = "j";
	/**
	 * 推荐歌曲TOP500 非游客 top/newusers/total
	 */
	public static final String new_top500_musiclist_method = "k";

	/**
	 * type 分页 transit/hottracks
	 */
	public static final String musictype_hot_musiclist_method = "h";

	/**
	 * month transit/newtacks
	 */
	public static final String musictype_new_musiclist_method = "i";

	/**
	 * user 接口 visitors 游客 user
	 */
	public static final String guest_recomand_musiclist_method = "f";

	/**
	 * 全部喜欢的歌曲
	 */
	public static final String allLoves_musiclist_method = "g";

	/**
	 * 获取全部域内歌曲 transit/index 通用
	 */
	public static final String common_music_index = "index";
	/**
	 * 分页获取歌曲 通用 transit/domainlist
	 */
	public static final String common_music_domainlist_menthod = "a";

	/**
	 * 图片墙 transit/domainoriginals 通用
	 */
	public static final String common_image_domainlist_menthod = "b";

	/**
	 * 获取歌曲数据 通用 music view top
	 */
	public static final String music_get_musicdata_method = "af";

	/**
	 * 图片墙 专辑 photoView userbyalbum
	 */
	public static final String photo_view_getphoto_method = "ao";

	/**
	 * 搜索歌曲 分页获取歌曲 domainlist (filter)
	 */
	public static final String music_search_method = "q";

	/**
	 * music 详情 留言 获取music留言列表最新 通用 music/transall
	 */
	public static final String music_get_comments_method = "o";

	/**
	 * music 详情 添加留言 通用 music/add transall
	 */
	public static final String music_add_comments_method = "p";

	/**
	 * music 详情 留言 奖赏 通用 music/message tranall
	 */
	public static final String music_add_comments_praise_method = "aj";

	/**
	 * music 详情 和你一样喜欢的人 通用 music/samelistener tranall
	 */
	public static final String music_get_samelistener_method = "al";

	/**
	 * music 添加关注 通用 music/adduser
	 */
	public static final String music_add_samelistener_method = "ak";

	/**
	 * 添加到存储 music/addstoremusic 非游客
	 */
	public static final String music_addstore_data_method = "ah";

	/**
	 * 获取存储目录 user/storedir 非游客
	 */
	public static final String music_storedir_data_method = "ag";

	/**
	 * 通过id分页获取music music/ids/page 通用
	 */
	public static final String music_get_musiclistinfor_by_ids_method = "ai";

	/**
	 * 添加到love列表 user/lovemusic 非游客
	 */
	public static final String user_addlovemusic_method = "l";

	/**
	 * 取消喜欢 user/deletelovemusic 非游客
	 */
	public static final String user_deletelovemusic_method = "m";

	/**
	 * 从store列表删除 非游客
	 */
	public static final String user_deletestoremusic_method = "n";

    }
}
