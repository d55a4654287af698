/*
 * Holds the title, user and delete views of one local-music row. They are found once by id so a
 * recycled row can be rebound cheaply.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Fragment "Local Music"
 */
public class LocalMusicViewHolder {
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public ImageView imvDelete;
	
	public LocalMusicViewHolder(View convertView) {
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
		imvDelete=(ImageView)convertView.findViewById(R.id.bt_localmusic_delete);
	}
}
