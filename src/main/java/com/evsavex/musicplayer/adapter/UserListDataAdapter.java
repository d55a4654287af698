/*
 * Shows a ranking of users. Each row has a rank marker, a nickname, a popularity line and an
 * avatar. Avatars load asynchronously, and the avatar view's tag holds the headpic it was last
 * bound to, so a recycled row can reset a stale picture before the new one arrives.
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
import com.entity.DownImageInfor;
import com.entity.Users;
import com.entity.viewholder.UserListViewHolder;

import java.util.List;

public class UserListDataAdapter extends BaseAdapter {

	private List<Users> userList;
	Context context;
	String currentOrder;
	FragmentCommunicationListener callBack;

	public UserListDataAdapter(Context context, List<Users> userList) {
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

	//异步下载图片
	LoadingImageEntity entity;
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Users userInfor = (Users) getItem(position);
		UserListViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recent_hotuserlist_template, parent, false);
			holder = new UserListViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("UserListDataAdapter", "新建" + position);
		} else {
			Log.i("UserListDataAdapter", "复用" + position);
			holder = (UserListViewHolder) convertView.getTag();
			// When the reused row now shows a different headpic, the default head image replaces
			// the old avatar until the download finishes. getHeadpic must not return null here.
			if (!userInfor.getHeadpic().equals(holder.imgUserCover.getTag().toString())) {
				holder.imgUserCover.setImageResource(R.drawable.default_user_head_circle);
			}
		}
		// Same marker rule as the song ranking. Positions 0 to 2 get the first, second and third
		// medal images; later rows show a zero-padded rank, so position 7 gives "08" and position
		// 11 gives "12".
		if (position < 3) {
			holder.tvUserOrder.setVisibility(View.GONE);
			holder.imgOrder.setVisibility(View.VISIBLE);
			holder.imgOrder.setImageResource((position == 0) ? R.drawable.ranklist_big_top_1 : ((position == 1) ? R.drawable.ranklist_bit_top_2 : R.drawable.ranklist_bit_top_3));
		} else {
			holder.imgOrder.setVisibility(View.GONE);
			holder.tvUserOrder.setVisibility(View.VISIBLE);
			holder.tvUserOrder.setText((position < 9) ? ("0" + (position + 1)) : String.valueOf((position + 1)));
		}
		holder.tvUserName.setText(userInfor.getNickName());
		// The label from resources is followed directly by the getRq value, with no separator
		// added.
		holder.tvUserRq.setText(context.getString(R.string.ranklist_tv_user_rq) + userInfor.getRq());
		// 头像
		String headpicString = "http://img.musicapp.example/" + userInfor.getHeadpic();
		DownImageInfor infor = new DownImageInfor();
		infor.imgTarget = holder.imgUserCover;
		infor.downUrl = headpicString;
		infor.width = 60;
		infor.height = 60;
		infor.groupId = 2;
		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		// The avatar is requested at 60 by 60 and delivered into the holder's view.
		AsyncImageLoader.getInstance().loadImage(headpicString,holder.imgUserCover,size,null,null,null);
		// The tag is set after the load request, but both happen in the same bind, so the next
		// reuse of this row still compares against this user.
		holder.imgUserCover.setTag(userInfor.getHeadpic());
		return convertView;
	}

}
