/*
 * Caches the five child views of one downloading-list row so that an adapter can look them up once
 * per inflated row and reuse them while the row is recycled.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.ui.CircleProgressBar;

/**
 * ViewHolder Class for Fragment "Downloading"
 */
public class DownLoadingViewHolder {
	public TextView tvMusicTitle;
	public ImageView imgAction;
	public ImageView imgDelete;
	public CircleProgressBar cpBar;
	public TextView tvActionTip;
	
	/**
	 * Each lookup searches convertView's subtree. An id that is absent leaves its field null, and
	 * a view of another class makes the cast throw ClassCastException.
	 */
	public DownLoadingViewHolder(View convertView) {
		cpBar = (CircleProgressBar) convertView.findViewById(R.id.circlebar_downloadpercent);
		imgAction = (ImageView) convertView.findViewById(R.id.download_down_action);
		tvActionTip = (TextView) convertView.findViewById(R.id.downloadmusic_actiontip);
		imgDelete = (ImageView) convertView.findViewById(R.id.bt_download_delete);
		tvMusicTitle = (TextView) convertView.findViewById(R.id.tv_music_title);
	}
}
