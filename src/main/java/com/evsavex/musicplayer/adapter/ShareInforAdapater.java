/*
 * Fills a list of share targets, each built from a map. Its "icon" entry holds a drawable resource
 * id as a number or a numeric string, and its "title" entry holds the label. The icon is set on
 * the image view and is also drawn above the title text.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.image.LoadingImageEntity;

import java.util.List;
import java.util.Map;

/**
 * 分享界面
 * 
 */
public class ShareInforAdapater extends BaseAdapter {

	private List<Map<String, Object>> shareIcons;
	private Context context;
	LoadingImageEntity entity;

	public ShareInforAdapater(Context context, List<Map<String, Object>> itemLists) {
		this.context = context;
		shareIcons = itemLists;

	}

	public int getCount() {
		return shareIcons == null ? 0 : shareIcons.size();
	}

	public Object getItem(int position) {
		return shareIcons == null ? null : shareIcons.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder holder;
		Map<String, Object> shareItem = (Map<String, Object>) getItem(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.common_share_template, parent, false);
			holder = new ShareViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_share_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_share_title);
			convertView.setTag(holder);
		} else {
			holder = (ShareViewHolder) convertView.getTag();
		}
		// The value is parsed through toString, so both Integer and String entries work. A
		// non-numeric value throws NumberFormatException, and a missing key throws
		// NullPointerException.
		holder.imgIcon.setImageResource(Integer.parseInt(shareItem.get("icon").toString()));
		holder.tvTitle.setText(shareItem.get("title").toString());
		// The arguments run left, top, right, bottom, so the drawable goes in the top slot at its
		// intrinsic size and appears above the text.
		holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,
				context.getResources().getDrawable(Integer.parseInt(shareItem.get("icon").toString())), null, null);
		return convertView;
	}

	/**
	 * Being static, a holder keeps no hidden reference to the adapter.
	 */
	static class ShareViewHolder {
		public TextView  tvTitle;
		public ImageView imgIcon;
	}
}
