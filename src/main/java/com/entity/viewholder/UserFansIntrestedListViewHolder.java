/*
 * Caches the cover image and name of one row in a fans or interested-users list, looked up once
 * when the row view is created.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder class for user fans or intreseted list activity 
 * */
public class UserFansIntrestedListViewHolder {

	public ImageView imgUserCover;
	public TextView tvUserName;
	
	public UserFansIntrestedListViewHolder(View view) {
		imgUserCover = (ImageView)view.findViewById(R.id.img_user_cover);
		tvUserName = (TextView)view.findViewById(R.id.tv_username);
	}
}
