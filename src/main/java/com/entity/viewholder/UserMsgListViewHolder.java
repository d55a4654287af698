/*
 * Caches one message row: the sender's head picture, a time-and-location text, the content, and a
 * container holding a nested ListView of replies. Replies are bound through
 * UserMsgReplayViewHolder. Keeping the inner list reachable here lets the adapter reuse it when
 * the row is recycled.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder class for user message list adapter
 * */
public class UserMsgListViewHolder {
	public ImageView imgUserHead;
	public TextView tvTimeAndLayout;
	public TextView tvContent;
	public LinearLayout replayLayout;
	public ListView lstReplayList;
	
	public UserMsgListViewHolder(View convertView){
		// The container is cast to LinearLayout and the reply list to ListView, so the row XML
		// must use those classes for these ids.
		replayLayout = (LinearLayout)convertView.findViewById(R.id.usermsg_replaylist);
		imgUserHead = (ImageView)convertView.findViewById(R.id.img_user_headpic);
		tvTimeAndLayout = (TextView)convertView.findViewById(R.id.tv_timelocation);
		tvContent = (TextView)convertView.findViewById(R.id.tv_msgcontent);
		lstReplayList = (ListView)convertView.findViewById(R.id.lv_replaymsgslist);
	}

}
