/*
 * Caches the time-and-location and content text of one reply row inside a message's nested reply
 * list. Its ids carry an r prefix, so they differ from those of the outer message row.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder class for user message Replay list adapter
 * */
public class UserMsgReplayViewHolder {
	
	public TextView tvTimeAndLayout;
	public TextView tvContent;

	public UserMsgReplayViewHolder(View convertView) {
		tvTimeAndLayout = (TextView)convertView.findViewById(R.id.tv_rtimelocation);
		tvContent = (TextView)convertView.findViewById(R.id.tv_rmsgcontent);
	}
	
}
