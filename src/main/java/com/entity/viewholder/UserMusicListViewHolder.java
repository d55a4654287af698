/*
 * Caches one row of a user's uploaded music: the title, the value from tv_music_rq, the upload
 * time, and the add-to-playlist icon and layout. The views are looked up once per inflated row.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for user music list adapter
 */
public class UserMusicListViewHolder {
	public TextView tvMusicTitle;
	public TextView tvMusicRq;
	public TextView tvUploadTime;
	public ImageView iVAddToPlayList;
	public RelativeLayout layoutAddToPlayListLayout;
	
	public UserMusicListViewHolder(View convertView) {
		// The add-to-playlist ids match those in the other music-list holders, so this row layout
		// has to reuse the same RelativeLayout id.
		layoutAddToPlayListLayout = (RelativeLayout) convertView.findViewById(R.id.add_to_playlsit_layout);
		iVAddToPlayList = (ImageView) convertView.findViewById(R.id.add_to_playlist);
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicRq = (TextView)convertView.findViewById(R.id.tv_music_rq);
		tvUploadTime = (TextView)convertView.findViewById(R.id.tv_music_uploadtime);
	}
}
