/*
 * Shows the check-in ranking, one user per row, with medal and rank images for the first three
 * positions and a zero-padded rank number for the rest. Each row also shows the nickname and two
 * check-in counts formatted from string resources, and loads the head image at 60×60 from the
 * image host. Tapping a row opens that user's index fragment through the supplied FragmentManager.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.musicplayer.R;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.entity.DownImageInfor;
import com.entity.UserData;
import com.entity.viewholder.UserSignListViewHolder;

import java.util.List;

/**
 * 签到用户列表
 */
public class UserSignListDataAdapter extends BaseAdapter {

	// 加载图片实体
	LoadingImageEntity entity;

	// 排序顺序
	String currentOrder;

	private List<UserData> userList;

	// 上下文对象
	Context context;

	// Fragment管理器
	FragmentManager pManager;

	/**
	 * List order sets the rank, since getView derives the rank from the position.
	 */
	public UserSignListDataAdapter(Context context, FragmentManager pManager, List<UserData> userList) {
		this.userList = userList;
		this.context = context;
		this.pManager = pManager;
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
		final UserData userData = (UserData) getItem(position);
		UserSignListViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.usersignlist_more_template, parent, false);
			holder = new UserSignListViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("MusicListDataAdapter", "复用");
			holder = (UserSignListViewHolder) convertView.getTag();
			// The cover tag is the headpic path last bound to this view; on a mismatch the default
			// circular head is shown while the new image loads.
			if (!userData.getHeadpic().equals(holder.imgUserCover.getTag().toString())) {
				holder.imgUserCover
						.setImageResource(R.drawable.default_user_head_circle);
			}
		}

		// 头三名名次高亮度
		if (position < 3) {
			holder.imgRangeMedal.setVisibility(View.VISIBLE);
			holder.imgRangeMedal
				.setImageResource(position == 0 ? R.drawable.medal1_60
						: (position == 1 ? R.drawable.medal2_60
								: R.drawable.medal3_60));
			holder.tvUserOrder.setVisibility(View.GONE);
			holder.imgOrder.setVisibility(View.VISIBLE);
			holder.imgOrder
				.setImageResource(position == 0 ? R.drawable.ranklist_big_top_1
						: (position == 1 ? R.drawable.ranklist_bit_top_2
								: R.drawable.ranklist_bit_top_3));
		} else {
			holder.imgRangeMedal.setVisibility(View.GONE);
			holder.imgOrder.setVisibility(View.GONE);
			holder.tvUserOrder.setVisibility(View.VISIBLE);
			// Ranks below 10 are padded; for example, position 3 shows "04" and position 9 shows
			// "10".
			holder.tvUserOrder.setText(position < 9 ? "0" + (position + 1) : "" + (position + 1));
		}

		holder.tvUserName.setText(userData.getNickName());
		// Each resource string is used as a format pattern for its count.
		holder.tvUserCtimes.setText(String.format(context.getString(R.string.tv_signlist_csignlist), userData.getCsignTimes()));
		holder.tvUserAtimes.setText(String.format(context.getString(R.string.tv_signlist_asignlist), userData.getAsignTimes()));

		String headpicString = "http://img.photohost.example/" + userData.getHeadpic();
		// The tag is set before the load so the reuse check on the next bind sees this user's
		// headpic.
		holder.imgUserCover.setTag(userData.getHeadpic());
		DownImageInfor infor = new DownImageInfor();
		infor.imgTarget = holder.imgUserCover;
		infor.downUrl = headpicString;
		infor.width = 60;
		infor.height = 60;
		infor.groupId = 2;
		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		AsyncImageLoader.getInstance().loadImage(headpicString,
				holder.imgUserCover, size, null, null, null);
		// The listener is rebound each time so the click always uses this row's user id.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppFragmentUtil.showUserIndexFragment(pManager, userData.getId());
			}
		});
		return convertView;
	}

}
