/*
 * Shows a list of user avatars from string-keyed maps, each row a single image loaded
 * asynchronously from its "headpic" value. Tapping a row first runs the caller's shared click
 * listener and then opens that user's page, using the map's "id" value parsed as an integer. The
 * inner ViewHolder keeps the image view in the row tag so recycled rows skip the lookup.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.musicplayer.R;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;

import java.util.List;
import java.util.Map;

/**
 * 描述：用户头像列表
 */
public class MusicSameListenerAdapater extends BaseAdapter
{
	private Context context;
	/**
	 * Each map must hold "headpic" and "id"; both are read with toString, so a missing key throws.
	 */
	private List<Map<String, Object>> userList;
	FragmentManager pManager;
	LoadingImageEntity entity;
	/**
	 * Must be non-null, since the row click handler calls it without a check.
	 */
	View.OnClickListener onClickListener; //点击每项回调事件
	
		
	public MusicSameListenerAdapater(Context context, List<Map<String, Object>> userList, FragmentManager pManager, View.OnClickListener onClickListener)
	{
		this.userList = userList;
		this.context = context;
		this.pManager = pManager;
		this.onClickListener = onClickListener;
	} 
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so no avatars are shown.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return userList == null ? null : userList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		final Map<String, Object> userInfor = (Map<String, Object>) getItem(position);

		if (convertView == null)
		{
			// Inflated against the parent for layout params but not attached, because the list
			// view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.listener_item, parent, false);
			holder = new ViewHolder();
			holder.imgCover = (ImageView) convertView.findViewById(R.id.img_user_cover);
			convertView.setTag(holder);
			Log.i("getView", "新建");
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			Log.i("getView", "复用");
		}
		
		String headPic = userInfor.get("headpic").toString();
		// The tag records which picture this view is meant to show; the URL below is the fixed
		// image host plus this value.
		holder.imgCover.setTag(headPic);
		//加载用户头像
		String headpicString = "http://img.musicsite.example/" + headPic;
		entity = new LoadingImageEntity();
		entity.setImg(holder.imgCover);
		entity.setUrl(headpicString);
		entity.setWidth(60);
		entity.setHeight(60);

		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		// The loader gets the image view and a 60 by 60 target size.
		AsyncImageLoader.getInstance().loadImage(headpicString, holder.imgCover, size, null, null, null);
		
		//加入监听动作
		convertView.setOnClickListener(new View.OnClickListener() {  
			// The id is parsed at tap time, so a non-numeric value throws only when the row is
			// tapped.
			@Override
			public void onClick(View v) {
				//首先调用集体点击事件
				onClickListener.onClick(v);
				//显示用户主页
				AppFragmentUtil.showUserIndexFragment(pManager, Integer.parseInt(userInfor.get("id").toString()));
			}
		});
		return convertView;
	}

	
	/**
	 * Holds the one image view of a row, stored as the row's tag.
	 */
	class ViewHolder
	{
		public ImageView imgCover;
	}
}
