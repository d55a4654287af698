/*
 * Caches the title, user and add-to-playlist views of one play-list row, the same set as the
 * deletable variant minus its delete icon. They are found once per inflated row for reuse.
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
public class MusicListViewHolder {
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public ImageView iVAddToPlayList;
	public RelativeLayout layoutAddToPlayListLayout;
	
	public MusicListViewHolder(View convertView) {
		// This id must be declared on a RelativeLayout in the row layout, or the cast fails.
		layoutAddToPlayListLayout = (RelativeLayout) convertView.findViewById(R.id.add_to_playlsit_layout);
		iVAddToPlayList = (ImageView) convertView.findViewById(R.id.add_to_playlist);
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
	}
}
