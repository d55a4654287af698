/*
 * Binds MusicBasicEntity items to song rows showing title, a formatted rq value and upload time.
 * New songs get a highlighted title colour. Tapping the add area reports the icon's window
 * position to the FragmentCommunicationListener, shows a toast and appends the song to the play
 * list. Tapping the row clears the play list and then adds only that song.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.ToastUtil;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.UserMusicListViewHolder;

import java.util.List;

public class UserMusicListDataAdapter extends BaseAdapter {
	private List<MusicBasicEntity> musicEntities = null;
	Context context = null;
	/**
	 * Holds the holder of the row bound most recently. It is a field shared across getView calls,
	 * not one per row.
	 */
	UserMusicListViewHolder holder;
	/**
	 * Starts at -1 and changes only through setSelectItem.
	 */
	private int selectedIndex = -1;
	String currentOrder;
	FragmentCommunicationListener callBack;

	public UserMusicListDataAdapter(Context context,
			List<MusicBasicEntity> musicEntities,
			FragmentCommunicationListener callBack) {
		this.musicEntities = musicEntities;
		this.context = context;
		this.callBack = callBack;
	}

	public void setSelectItem(int selection) {
		selectedIndex = selection;

	}

	@Override
	public int getCount() {
		return musicEntities == null ? 0 : musicEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return musicEntities == null ? null : musicEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_musiclist_item_template, parent, false);
			holder = new UserMusicListViewHolder(convertView);
			convertView.setTag(holder);

			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("MusicListDataAdapter", "复用");
			holder = (UserMusicListViewHolder) convertView.getTag();
			// A recycled view may still have the highlight colour from a new song, so the normal
			// font colour is set back first.
			holder.tvMusicTitle.setTextColor(context.getResources().getColor(
					R.color.font_color));
		}
		// Songs flagged new get the filter colour, which overrides the reset above.
		if (musicInfor.Isnew()) {
			holder.tvMusicTitle.setTextColor(context.getResources().getColor(
					R.color.filter_color));
		}
		// The rq value and upload time are put into format strings from resources.
		holder.tvMusicRq.setText(String.format(context.getString(R.string.music_rq), musicInfor.getRq()));
		holder.tvMusicTitle.setText(musicInfor.getSongName());
		holder.tvUploadTime.setText(String.format(context.getString(R.string.music_uploadtime),musicInfor.getUploadtime()));
		holder.layoutAddToPlayListLayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView ivAddToList = (ImageView) v
								.findViewById(R.id.add_to_playlist);
						int[] location = new int[2];
						// Fills location with the add icon's x and y in the window coordinate
						// space.
						ivAddToList.getLocationInWindow(location);

						RelativeLayout.LayoutParams addtoplaylist = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// The margins carry that position, so the callback receives LayoutParams
						// that point at the icon, such as leftMargin 40 and topMargin 300 for an
						// icon at (40, 300).
						addtoplaylist.leftMargin = location[0];
						addtoplaylist.topMargin = location[1];
						// The callback is optional; the toast and the play-list add below run
						// either way.
						if (callBack != null) {
							callBack.invokeCallBack(
								addtoplaylist);
						}
						
						ToastUtil.showToast(R.string.common_add_to_play);
						PlayListUtils.addNewMusicToPlayList(context, musicInfor);
					}
				});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears before adding, so after a row tap the play list holds just this song.
				PlayListUtils.clearUpPlayList();
				PlayListUtils.addNewMusicToPlayList(context, musicInfor);
			}
		});

		return convertView;
	}
}
