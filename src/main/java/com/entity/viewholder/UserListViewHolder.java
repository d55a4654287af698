/*
 * Caches one row of a user ranking: the name, an order number as text and as an image, the value
 * shown from tv_userrq, and a cover picture. The views are found once for reuse by the adapter.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Rank List
 */
public class UserListViewHolder {
	public TextView tvUserName;
	public TextView tvUserOrder;
	public TextView tvUserRq;
	public ImageView imgOrder;
	public ImageView imgUserCover;
	
	public UserListViewHolder(View convertView) {
		imgOrder = (ImageView)convertView.findViewById(R.id.img_rank_order);
		imgUserCover = (ImageView)convertView.findViewById(R.id.img_user_cover);
		tvUserOrder = (TextView)convertView.findViewById(R.id.tv_user_order);
		tvUserName = (TextView)convertView.findViewById(R.id.tv_username);
		tvUserRq = (TextView)convertView.findViewById(R.id.tv_userrq);
	}
}
