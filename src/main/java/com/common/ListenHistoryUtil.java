/*
 * Records a listen of a music id through DBOperationHepler and returns its boolean result.
 */
package com.common;

import android.content.Context;

import com.common.db.DBOperationHepler;

public class ListenHistoryUtil {
  public static boolean addNewHistory(Context context,int musicId)
  {
	  return DBOperationHepler.addListenRecordMusicInfor(context, musicId);
  }
}
