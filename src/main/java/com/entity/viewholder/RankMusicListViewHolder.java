/*
 * Caches the views of one ranking row: title, user, the add-to-playlist icon and layout, and two
 * views for the rank. One is an image, the other text. The row layout therefore has to carry both,
 * and binding code decides which one a given rank uses.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Rank List
 */
public class RankMusicListViewHolder {
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public TextView orderTextView;
	public ImageView topOrderImageView;
	public ImageView iVAddToPlayList;
	public RelativeLayout layoutAddToPlayListLayout;
	
	public RankMusicListViewHolder(View convertView) {
		layoutAddToPlayListLayout = (RelativeLayout) convertView.findViewById(R.id.add_to_playlsit_layout);
		iVAddToPlayList = (ImageView) convertView.findViewById(R.id.add_to_playlist);
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
		// The image and text rank views share ids with the user-ranking holders, so the same id
		// names work across those row layouts.
		topOrderImageView = (ImageView)convertView.findViewById(R.id.img_rank_order);
		orderTextView = (TextView)convertView.findViewById(R.id.tv_music_order);
	}
}
