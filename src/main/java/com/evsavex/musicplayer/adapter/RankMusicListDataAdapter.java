/*
 * Shows an online ranking of songs. Each row gets a rank marker, the singer, the title and an
 * add-to-playlist area. A tap on that area reports the window position of its icon to the hosting
 * fragment through callBack, shows a toast and appends the song to the play list through
 * PlayListUtils.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.ToastUtil;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.RankMusicListViewHolder;

import java.util.List;

/*
 * 在线榜单音乐列表
 * */
public class RankMusicListDataAdapter extends BaseAdapter {

	private List<MusicBasicEntity> musicEntities;
	private int selectedIndex = -1;
	Context context;
	String currentOrder;
	// 添加到播放列表回调
	FragmentCommunicationListener callBack;

	public RankMusicListDataAdapter(Context context,List<MusicBasicEntity> musicEntities, FragmentCommunicationListener callBack) {
		this.musicEntities = musicEntities;
		this.context = context;
		this.callBack = callBack;
	}
	
	public void setSelectItem(int index){
		selectedIndex = index;
	}

	public int getCount() {
		return musicEntities == null ? 0 : musicEntities.size();
	}

	public Object getItem(int position) {
		return musicEntities == null ? null : musicEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	RankMusicListViewHolder holder;
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);
		
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_musiclist_item_template, parent, false);
			holder = new RankMusicListViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("MusicListDataAdapter", "复用");
			holder = (RankMusicListViewHolder) convertView.getTag();
		}
		// Rank is position + 1. Positions 0 to 2 show a medal image for first, second and third
		// and hide the number text; every other row hides the image and shows the number.
		if(position<3)
		{
			holder.topOrderImageView.setVisibility(View.VISIBLE);
			holder.topOrderImageView.setImageResource((position == 0) ? R.drawable.ranklist_big_top_1 : ((position == 1) ? R.drawable.ranklist_bit_top_2 : R.drawable.ranklist_bit_top_3));
			holder.orderTextView.setVisibility(View.GONE);
		}
		else
		{
			holder.topOrderImageView.setVisibility(View.GONE);
			holder.orderTextView.setVisibility(View.VISIBLE);
			// Ranks below 10 are zero-padded to two digits: position 4 gives "05", position 9
			// gives "10", and position 120 gives "121".
			holder.orderTextView.setText((position < 9) ? ("0" + (position + 1)) : String.valueOf((position + 1)));
		}
		holder.tvMusicUser.setText(musicInfor.getNickName());
		holder.tvMusicTitle.setText(musicInfor.getSongName());
		holder.layoutAddToPlayListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// v is the tapped layout, so the icon is looked up inside this row only, not
				// across the whole list.
				ImageView img = (ImageView)v.findViewById(R.id.add_to_playlist);
				int[] location = new int[2];
				// getLocationInWindow fills the array with x then y in window coordinates. These
				// become the left and top margins, so whoever receives the params can place a view
				// exactly over the icon.
				img.getLocationInWindow(location);
				RelativeLayout.LayoutParams addtoplaylist = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				addtoplaylist.leftMargin = location[0];
				addtoplaylist.topMargin = location[1];
				// When callBack is null, the toast and the play-list add still happen; only the
				// position report is skipped.
				if(callBack != null){
					callBack.invokeCallBack(addtoplaylist);
				}
				ToastUtil.showToast(R.string.common_add_to_play);
				PlayListUtils.addNewMusicToPlayList(context,musicInfor);
			}
		});
		return convertView;
	}
}
