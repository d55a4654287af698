/*
 * Caches one row of the sign-in ranking: the user's name and cover, an order shown as text or
 * image, the two sign-in counters and a medal image. The values it displays come from a
 * UserSignData-style record.
 */
package com.entity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * ViewHolder Class for Rank List
 */
public class UserSignListViewHolder {
	public TextView tvUserName;
	public TextView tvUserOrder;
	public TextView tvUserCtimes;
	public TextView tvUserAtimes;
	public ImageView imgOrder;
	public ImageView imgUserCover;
	public ImageView imgRangeMedal;
	
	public UserSignListViewHolder(View convertView) {
		imgOrder = (ImageView)convertView.findViewById(R.id.img_rank_order);
		imgUserCover = (ImageView)convertView.findViewById(R.id.img_user_cover);
		tvUserOrder = (TextView)convertView.findViewById(R.id.tv_user_order);
		tvUserName = (TextView)convertView.findViewById(R.id.tv_username);
		tvUserCtimes = (TextView)convertView.findViewById(R.id.tv_userctimes);
		tvUserAtimes = (TextView)convertView.findViewById(R.id.tv_useratimes);
		// Of the seven ids, only the medal id is unique to this holder. The order and cover ids
		// match UserListViewHolder, so both row layouts declare them.
		imgRangeMedal = (ImageView)convertView.findViewById(R.id.img_sign_medal);
	}
}
