/*
 * Lists songs with the uploader's head picture loaded asynchronously. Tapping a row replaces the
 * whole play list with that one song through PlayListUtils.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.IconMusicListViewHolder;

import java.util.List;

public class IconMusicListAdapater extends BaseAdapter {

	private List<MusicBasicEntity> musicEntities;

	private Context context;

	public IconMusicListAdapater(Context ctx, List<MusicBasicEntity> datas) {
		musicEntities = datas;
		context = ctx;
	}

	@Override
	public int getCount() {
		return musicEntities == null ? 0 : musicEntities.size();
	}

	@Override
	public Object getItem(int arg0) {
		return musicEntities == null ? null : musicEntities.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	LoadingImageEntity entity;

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);

		IconMusicListViewHolder musicListViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.icon_musiclist_template,
					arg2, false);

			musicListViewHolder = new IconMusicListViewHolder(convertView);

			convertView.setTag(musicListViewHolder);

			Log.i("新建", "getView");
		} else {
			Log.i("复用", "getView");
			musicListViewHolder = (IconMusicListViewHolder) convertView.getTag();
		}

		musicListViewHolder.tvMusicUser.setText(musicInfor.getNickName());
		musicListViewHolder.tvMusicTitle.setText(musicInfor.getSongName());

		// The picture URL is a fixed host plus the entity's head-pic path. The view is tagged with
		// that URL and a 60 by 60 image is requested from AsyncImageLoader.
		String headpicString = "http://img.musicsite.example/" + musicInfor.getHeadPic();
		musicListViewHolder.imgUserHeadPic.setTag(headpicString);
		ImageSize size = new ImageSize();
		size.Width = 60 ;
		size.Height = 60;
		AsyncImageLoader.getInstance().loadImage(headpicString,
				musicListViewHolder.imgUserHeadPic, size, null, null, null);

		// The play list is cleared first, so the tapped song becomes the only entry rather than
		// being appended.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 点击这个项后，先将播放列表清空
				PlayListUtils.clearUpPlayList();
				PlayListUtils.addNewMusicToPlayList(context, musicInfor);

			}
		});

		return convertView;
	}

}
