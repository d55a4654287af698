/*
 * Shows the users of a ranking list as rows of head image and nickname. Each head image is
 * requested at 100×100 from the image host. Tapping a row uses the supplied FragmentManager to
 * open that user's index fragment through AppFragmentUtil.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.musicplayer.R;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.entity.Users;

import java.util.List;

/**
 * 用户(达人)展示列表
 */
public class UserRangeListAdapater extends BaseAdapter {

	static final String TAG = "UserRangeListAdapater";
	
	// 加载图片实体
	LoadingImageEntity entity;
	// 基本内容
	private List<Users> entities;
	
	private Context context;
	
	private FragmentManager pManager;
	
	/**
	 * The FragmentManager is kept only for the row click navigation.
	 */
	public UserRangeListAdapater(Context context, FragmentManager pManager, List<Users> entities) {
		this.entities = entities;
		this.pManager = pManager;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities == null ? null : entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Users userInfor = (Users) getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.index_userrange_template, parent, false);
			holder.iVUserImag = (ImageView) convertView.findViewById(R.id.img_music_user);
			holder.tVMusicUser = (TextView) convertView.findViewById(R.id.tv_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The image tag holds the headpic path of the user this view last showed. A different
			// path means the view was recycled for another user, so the default head is shown
			// until the new image arrives.
			if (!userInfor.getHeadpic().equals(holder.iVUserImag.getTag().toString())) {
				holder.iVUserImag.setImageResource(R.drawable.default_user_head);
			}
		}

		// The tag is updated before loading so the next recycle check compares against this user.
		holder.iVUserImag.setTag(userInfor.getHeadpic());
		String headpicString = "http://img.photohost.example/" + userInfor.getHeadpic();
		ImageSize size = new ImageSize();
		size.Width = 100;
		size.Height = 100;
		AsyncImageLoader.getInstance().loadImage(headpicString, holder.iVUserImag, size, null, null, null);
		holder.tVMusicUser.setText(userInfor.getNickName());		
		// A new listener is set on every bind, so a recycled view always opens the user it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppFragmentUtil.showUserIndexFragment(pManager, userInfor.getId());
			}
		});

		return convertView;
	}
	
	/**
	 * Holds the head image and the nickname view of a row.
	 */
	class ViewHolder {
		ImageView iVUserImag;

		TextView tVMusicUser;
	}

}
