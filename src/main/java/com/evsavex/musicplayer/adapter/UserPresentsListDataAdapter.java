/*
 * Lists gifts a user received. Each row binds the giver's nickname, the time, a present name in
 * colored HTML with its count, and the giver's head image loaded at 60×60 from the image host.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;

import java.util.List;
import java.util.Map;

public class UserPresentsListDataAdapter extends BaseAdapter{

	private List<Map<String, Object>> userList;
	
	// 上下文对象
	Context context;
	
	public UserPresentsListDataAdapter(Context context, List<Map<String, Object>> userList) {
		this.userList = userList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList == null ? null : userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Items are maps that must contain nickname, gtime, presentname, counts and headpic; a
		// missing key fails at toString.
		final Map<String, Object> userInfor = (Map<String, Object>) getItem(position);
		PresentsViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_presents_template, parent, false);
			holder = new PresentsViewHolder();
			holder.imgUserHead = (ImageView) convertView
					.findViewById(R.id.presents_user_head);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.presents_nickname);
			holder.tvGiveTime = (TextView) convertView
					.findViewById(R.id.presents_time);
			holder.tvPrensentsInfor = (TextView) convertView
					.findViewById(R.id.presents_title);
			convertView.setTag(holder);
			Log.i("UserPresentsListDataAdapter", "新建");
		} else {
			Log.i("UserPresentsListDataAdapter", "复用");
			holder = (PresentsViewHolder) convertView.getTag();
			// A recycled view is reset to the default head so the previous user's image does not
			// show while the new one loads.
			holder.imgUserHead.setImageResource(R.drawable.default_user_head_circle);
		}
		holder.tvNickName.setText(userInfor.get("nickname").toString());
		holder.tvGiveTime.setText(userInfor.get("gtime").toString());
		// The present name is wrapped in a colored font tag, and the quantity follows on a second
		// line through the br tag.
		holder.tvPrensentsInfor.setText(Html.fromHtml("<font size=\"7\" color=\"#cc0033\">" 
				+ userInfor.get("presentname").toString() + "</font><br/>数量:" + userInfor.get("counts").toString()));
		
		String headpicString = "http://img.photohost.example/" + userInfor.get("headpic").toString();
		// The view is tagged with the full head image URL before the async load is started.
		holder.imgUserHead.setTag(headpicString);
		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		AsyncImageLoader.getInstance().loadImage(headpicString, holder.imgUserHead, size,null, null, null);
		return convertView;
	}

	/**
	 * Holds the four views of a present row, found once per inflated view.
	 */
	class PresentsViewHolder {
		public ImageView imgUserHead;

		public TextView tvNickName;

		public TextView tvGiveTime;
		
		public TextView tvPrensentsInfor;
	}
}
