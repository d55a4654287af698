/*
 * Holds the order number, title, user and delete button of one downloaded-music row, found once so
 * that a recycled row skips repeated findViewById searches.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Fragment "Downloaded"
 */
public class DownloadedViewHolder {
	public TextView tvMusicOrder;
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public ImageView imvDelete;
	
	public DownloadedViewHolder(View convertView) {
		tvMusicOrder = (TextView)convertView.findViewById(R.id.tv_music_order);
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
		// Uses the same delete id as the local-music row, so both row layouts must declare
		// bt_localmusic_delete.
		imvDelete=(ImageView)convertView.findViewById(R.id.bt_localmusic_delete);
	}
}
