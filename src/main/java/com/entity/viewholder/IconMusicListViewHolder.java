/*
 * Caches the title, user name and head-picture views of one icon-style music row, so an adapter
 * binding a recycled row can reach them without searching again.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Icon Music List
 */
public class IconMusicListViewHolder {
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public ImageView imgUserHeadPic;
	
	public IconMusicListViewHolder(View convertView) {
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
		imgUserHeadPic = (ImageView)convertView.findViewById(R.id.img_music_user);
	}
}
