/*
 * Caches the cover image, title and count views of one row in a user's music-album list, found
 * once so a recycled row can be refilled.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for user music albums list adapter
 */
public class UserMusicAlbumsListViewHolder {
	public ImageView imgAlbumCover;
	public TextView tvAlbumTitle;
	public TextView tvAlbumCount;
	
	public UserMusicAlbumsListViewHolder(View convertView) {
		imgAlbumCover = (ImageView)convertView.findViewById(R.id.img_musicalbum_cover);
		tvAlbumTitle = (TextView)convertView.findViewById(R.id.tv_musicalbum_title);
		tvAlbumCount = (TextView)convertView.findViewById(R.id.tv_musicalbum_count);
	}
}
