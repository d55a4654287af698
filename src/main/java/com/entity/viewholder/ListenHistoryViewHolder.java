/*
 * Caches the four child views of one listen-history row: order, title, user and a delete button.
 * An adapter can then rebind a recycled row without repeating lookups.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Listen History List
 */
public class ListenHistoryViewHolder {
	public TextView tvMusicOrder;
	public TextView tvMusicTitle;
	public TextView tvMusicUser;
	public ImageView imvDelete;
	
	public ListenHistoryViewHolder(View convertView) {
		tvMusicOrder = (TextView)convertView.findViewById(R.id.tv_music_order);
		tvMusicTitle = (TextView)convertView.findViewById(R.id.tv_music_title);
		tvMusicUser = (TextView)convertView.findViewById(R.id.tv_username);
		// The delete button has its own id, separate from the downloaded and local-music rows.
		imvDelete=(ImageView)convertView.findViewById(R.id.bt_listenhistory_delete);
	}
}
