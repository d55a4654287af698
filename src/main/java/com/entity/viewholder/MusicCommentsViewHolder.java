/*
 * Caches the six views of one comment row: the like icon and count, the commenter's head picture
 * and nickname, the time, and the content. An adapter binds a comment into them without repeating
 * findViewById.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder class for music comments listview
 * */
public class MusicCommentsViewHolder {
	public ImageView imgZan;
	public ImageView imgUserHead;
	public TextView tvZanCounts;
	public TextView tvUserNickName;
	public TextView tvContent;
	public TextView tvTime;
	
	/**
	 * A missing id leaves that field null rather than failing here, so the failure shows up later
	 * when the adapter touches the field.
	 */
	public MusicCommentsViewHolder(View convertView) {
		imgZan = (ImageView)convertView.findViewById(R.id.img_zancomment);
		imgUserHead = (ImageView)convertView.findViewById(R.id.img_user_headpic);
		tvZanCounts = (TextView)convertView.findViewById(R.id.tv_zancounts);
		tvUserNickName = (TextView)convertView.findViewById(R.id.tv_user_nickname);
		tvTime = (TextView)convertView.findViewById(R.id.tv_time);
		tvContent = (TextView)convertView.findViewById(R.id.tv_content);
	}
}
