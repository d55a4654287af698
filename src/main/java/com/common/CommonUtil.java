/*
 * Helpers for the app's broadcast messaging. Each action string names one channel, and each send
 * method fills an Intent with its action. Where needed, a msg extra holds an enum's toString text
 * for the receiver to match on. Receivers of the same channel must compare against these exact
 * strings, so changing a constant or an enum name changes what gets matched.
 */
package com.common;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evsavex.common.CommonEnum;

public class CommonUtil {

    public static final String MUSIC_UI_RECEIVE_ACTION = "com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST";
    public static final String MUSIC_SERVICE_RECEIVE_ACTION = "com.common.action.Y2002DJ_UI_BROADCAST";
    public static final String MUSIC_UI_PLAYLIST_RECEIVE_ACTION = "com.common.action.Y2002DJ_MUSIC_PLAYLIST_SERVICE_BROADCAST";

    public static final String MUSIC_UI_DOWNLOADINGLIST_CHANGED_RECEIVE_ACTION = "com.common.action.Y2002DJ_MUSIC_DOWNLOADINGLIST_CHANGED_BROADCAST";
    public static final String MUSIC_UI_DOWNLOADEDLIST_CHANGED_RECEIVE_ACTION = "com.common.action.Y2002DJ_MUSIC_DOWNLOADEDLIST_CHANGED_BROADCAST";

    public static final String IMAGE_INFOR_RECEIVE_ACTION = "com.common.action.Y2002DJ_IMAGE_VIEW_BROADCAST";

    public static final String APP_CONTROL_RECEIVE_ACTION = "com.common.action.Y2002DJ_APP_CONTROL_BROADCAST";

    public static final String USER_STATUS_CHANGED_ACTION = "com.common.action.Y2002DJ_USER_STATUS_BROADCAST";

    /** The manifest's signature permission that a sender of USER_STATUS_CHANGED_ACTION must hold. */
    public static final String USER_STATUS_PERMISSION = "com.evsavex.musicplayer.permission.USER_STATUS";

    public static final String BACKGROUND_MUSIC_UI_RECEIVE_ACTION = "com.common.action.Y2002DJ_BGMUSIC_UI_BROADCAST";

    public static final String BACKGROUND_MUSIC_SERVICE_RECEIVE_ACTION = "com.common.action.Y2002DJ_BGMUSIC_SERVICE_BROADCAST";

    /**
     * Any action already on the caller's Intent is replaced, so only its extras tell the receiver
     * what to do.
     */
    public static void sendBroadcastToService(Context context, Intent intent) {
        intent.setAction(MUSIC_SERVICE_RECEIVE_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Same as sendBroadcastToService but on the background-music service action; the caller's
     * action is replaced here too.
     */
    public static void sendBroadcastToBgService(Context context, Intent intent) {
        intent.setAction(BACKGROUND_MUSIC_SERVICE_RECEIVE_ACTION);
        context.sendBroadcast(intent);
    }

    public static void sendBroadcastToUi(Context context, Intent intent) {
        intent.setAction(MUSIC_UI_RECEIVE_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * The control command travels as the enum's toString text in the msg extra.
     */
    public static void sendBroadcastToService(Context context, CommonEnum.MusicControlEnum controlType) {
        Intent intent = new Intent();
        intent.setAction(MUSIC_SERVICE_RECEIVE_ACTION);
        intent.putExtra("msg", controlType.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Sends the SET_NOTIFICATION command with the Notification itself in the noti extra;
     * Notification is Parcelable, so it can travel inside the intent.
     */
    public static void sendBroadcastToService(Context context, Notification noti) {
        Intent intent = new Intent();
        intent.setAction(MUSIC_SERVICE_RECEIVE_ACTION);
        intent.putExtra("msg", CommonEnum.MusicControlEnum.SET_NOTIFICATION.toString());
        intent.putExtra("noti", noti);
        context.sendBroadcast(intent);
    }

    /**
     * Tells playlist receivers to refresh by sending UPDATE_PLAYLIST in msg.
     */
    public static void sendBroadcastToPlayList(Context context) {
        Intent intent = new Intent();
        intent.setAction(MUSIC_UI_PLAYLIST_RECEIVE_ACTION);
        intent.putExtra("msg", CommonEnum.PlayListEnum.UPDATE_PLAYLIST.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Sends an intent with no extras on whatever action is given, such as one of the two
     * list-changed actions.
     */
    public static void sendBroadCastToDownloadFragment(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * setAction replaces the APP_CONTROL_RECEIVE_ACTION given to the constructor. This EXIT
     * message therefore goes out on MUSIC_UI_RECEIVE_ACTION, the same channel sendBroadcastToUi
     * uses.
     */
    public static void sendExitAppSignalBroadcastToUi(Context context) {
        Intent intent = new Intent(APP_CONTROL_RECEIVE_ACTION);
        intent.putExtra("msg", CommonEnum.AppControlEnum.EXIT.toString());
        intent.setAction(MUSIC_UI_RECEIVE_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Carries the user status enum text in msg on USER_STATUS_CHANGED_ACTION.
     */
    public static void sendUserStatusChangedBroadCast(Context context, CommonEnum.UserStatusEnum statusEnum) {
        Intent intent = new Intent();
        intent.setAction(CommonUtil.USER_STATUS_CHANGED_ACTION);
        intent.putExtra("msg", statusEnum.toString());
        context.sendBroadcast(intent);
    }

}
