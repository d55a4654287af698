/*
 * Caches the head picture, nickname and visit time of one visitor row, all under visitor-prefixed
 * ids. An adapter rebinding a recycled row reads them without searching again.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for user visitor list
 */
public class UserVisitorListViewHolder {
	public ImageView imgUserHeadPic;
	public TextView tvNickName;
	public TextView tvVisitedTime;
	
	public UserVisitorListViewHolder(View convertView) {
		imgUserHeadPic = (ImageView)convertView.findViewById(R.id.visitor_user_head);
		tvNickName = (TextView)convertView.findViewById(R.id.visitor_nickname);
		tvVisitedTime = (TextView)convertView.findViewById(R.id.visitor_time);
	}
}
