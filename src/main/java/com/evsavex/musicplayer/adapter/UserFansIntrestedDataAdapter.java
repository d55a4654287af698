/*
 * Shows users with a round avatar and a nickname. Avatars load asynchronously from an image host
 * path built from each user's headpic value. The avatar view's tag holds the headpic it was last
 * bound to, so a recycled row can tell whether it is about to show a different user.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.entity.Users;
import com.entity.viewholder.UserFansIntrestedListViewHolder;

import java.util.List;

/*
 * 用户感兴趣的人
 * */
public class UserFansIntrestedDataAdapter extends BaseAdapter {

	private List<Users> userList;
	Context context;
	String currentOrder;
	FragmentCommunicationListener callBack;

	public UserFansIntrestedDataAdapter(Context context, List<Users> userList) {
		this.userList = userList;
		this.context = context;
	}

	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	public Object getItem(int position) {
		return userList == null ? null : userList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	LoadingImageEntity entity;
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Users userInfor = (Users) getItem(position);
		UserFansIntrestedListViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.userlist_template, parent, false);
			holder = new UserFansIntrestedListViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("MusicListDataAdapter", "复用");
			holder = (UserFansIntrestedListViewHolder) convertView.getTag();
			// When a recycled row switches to another user, its old avatar is replaced at once
			// with the default head image, so the previous user's picture is not shown while the
			// new one downloads. If the headpic matches, the current image stays. getHeadpic must
			// not return null here.
			if(!userInfor.getHeadpic().equals(holder.imgUserCover.getTag().toString())){
				holder.imgUserCover.setImageResource(R.drawable.default_user_head_circle);
			}
		}
		// The tag is updated on every bind, so the next reuse of this row compares against this
		// user.
		holder.imgUserCover.setTag(userInfor.getHeadpic());
		holder.tvUserName.setText(userInfor.getNickName());

		// 头像
		String headpicString = "http://img.musicapp.example/" + userInfor.getHeadpic();
		entity = new LoadingImageEntity();
		entity.setImg(holder.imgUserCover);
		entity.setUrl(headpicString);
		entity.setWidth(60);
		entity.setHeight(60);
		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		// The avatar is requested at 60 by 60 and delivered into the view given here.
		AsyncImageLoader.getInstance().loadImage(headpicString,holder.imgUserCover,size,null,null,null);
		return convertView;
	}

}
