/*
 * Caches the views of one play-list row that also offers deletion: title, user, a delete icon, and
 * the add-to-playlist icon with its wrapping layout. The views are looked up once so a recycled
 * row can be rebound.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Play List
 */
public class MusicListDeleteViewHolder {
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public ImageView imgDelete;
	public ImageView iVAddToPlayList;
	public RelativeLayout layoutAddToPlayListLayout;
	
	public MusicListDeleteViewHolder(View convertView) {
		// The layout is cast to RelativeLayout, so the row's XML must declare this id on a
		// RelativeLayout or the cast throws.
		layoutAddToPlayListLayout = (RelativeLayout) convertView.findViewById(R.id.add_to_playlsit_layout);
		iVAddToPlayList = (ImageView) convertView.findViewById(R.id.add_to_playlist);
		imgDelete = (ImageView) convertView.findViewById(R.id.musiclist_delete);
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
	}
}
