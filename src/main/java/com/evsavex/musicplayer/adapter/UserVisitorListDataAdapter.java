/*
 * Lists the visitors to a user's page with nickname and visit time. Instead of loading head images
 * directly, getView queues a LoadingImageEntity for each row in DownloadingImageList, which then
 * handles the actual 60×60 download.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.musicplayer.R;
import com.common.image.DownloadingImageList;
import com.common.image.LoadingImageEntity;
import com.entity.viewholder.UserVisitorListViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 用户访问列表适配器
 */
public class UserVisitorListDataAdapter extends BaseAdapter{

	private List<Map<String, Object>> userList;
	
	// 上下文对象
	Context context;
	
	public UserVisitorListDataAdapter(Context context, List<Map<String, Object>> userList) {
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

		// Items are maps that need nickname, visitedtime and headpic keys; a missing key fails at
		// toString.
		final Map<String, Object> userInfor = (Map<String, Object>) getItem(position);
		UserVisitorListViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_visitors_template, parent, false);
			holder = new UserVisitorListViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("MusicListDataAdapter", "复用");
			holder = (UserVisitorListViewHolder) convertView.getTag();
			// The image tag holds the headpic path last bound to this view; a mismatch means the
			// view was recycled, so the default head is shown until the queued download completes.
			if (!userInfor.get("headpic").toString().equals(holder.imgUserHeadPic.getTag().toString())) {
				holder.imgUserHeadPic.setImageResource(R.drawable.default_user_head_circle);
			}
		}

		holder.tvNickName.setText(userInfor.get("nickname").toString());
		holder.tvVisitedTime.setText(userInfor.get("visitedtime").toString());
		String headpicString = "http://img.photohost.example/" + userInfor.get("headpic").toString();
		// The tag stores the bare headpic path, not the full URL, matching the comparison made on
		// reuse.
		holder.imgUserHeadPic.setTag(userInfor.get("headpic").toString());
		// The entity bundles the target view, the full URL and a 60×60 size for the shared
		// download list.
		LoadingImageEntity entity = new LoadingImageEntity();
		entity.setImg(holder.imgUserHeadPic);
		entity.setUrl(headpicString);
		entity.setWidth(60);
		entity.setHeight(60);
		DownloadingImageList.addEntity(entity);

		return convertView;
	}

}
