/*
 * Binds photo album maps to rows showing the album name, an HTML-formatted line with the image
 * count and last update, and a 120x120 cover. The cover URL is built from the album's domain and
 * cover path, and albums without a cover path show a placeholder instead. A private holder caches
 * the three child views in the row's plain tag, and the cover view's tag records the URL it last
 * showed, which decides whether a reused row must clear its old image.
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
import com.entity.DownImageInfor;

import java.util.List;
import java.util.Map;

public class UserPhotoAlbumListDataAdapter extends BaseAdapter {
	private List<Map<String, Object>> albumList = null;
	Context context = null;

	public UserPhotoAlbumListDataAdapter(Context context,
			List<Map<String, Object>> albumList) {
		this.albumList = albumList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList == null ? null : albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> albumInfor = (Map<String, Object>) getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_photo_albums_template, parent, false);
			holder = new ViewHolder();
			holder.imgCover = (ImageView) convertView
					.findViewById(R.id.album_cover);
			holder.tvAlbumInfor = (TextView) convertView
					.findViewById(R.id.album_infor);
			holder.tvAlbumName = (TextView) convertView
					.findViewById(R.id.album_title);
			convertView.setTag(holder);

			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("UserPhotoAlbumListDataAdapter", "复用");
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAlbumName.setText(albumInfor.get("albumname").toString());
		// The format string from resources gets the image count and last update values, and
		// Html.fromHtml turns the result into styled text.
		holder.tvAlbumInfor
				.setText(Html
						.fromHtml(String.format(
								context.getString(R.string.photoalbums_infor_format),
								albumInfor.get("imgcounts").toString(),
								albumInfor.get("lastupdate").toString())));

		// For example, with domain "d", path "/a.jpg" the URL is "d/Show/a.jpg?size=120*120".
		String coverUrl = 	albumInfor.get("domainname").toString()+"/Show"
					+ albumInfor.get("coverpath").toString() + "?size=120*120";

		// An empty cover path means there is no cover, so the placeholder is shown and no download
		// runs.
		if (albumInfor.get("coverpath").toString().length() == 0) {
			holder.imgCover.setImageResource(R.drawable.no_covers);
			// Tags the view with the empty path so that a later reuse with a real cover sees a
			// different tag and clears the bitmap.
			holder.imgCover.setTag(albumInfor.get("coverpath").toString());
		} else {
			// 复用的图片与当前封面不同时，先清空旧图片
			if (holder.imgCover.getTag() != null
					&& !coverUrl
							.equals(holder.imgCover.getTag().toString())) {
				holder.imgCover.setImageBitmap(null);
			}

			// Tagged before the load starts so the next bind of this view can compare URLs.
			holder.imgCover.setTag(coverUrl);
			DownImageInfor infor = new DownImageInfor();
			infor.imgTarget = holder.imgCover;
			infor.downUrl = coverUrl;
			infor.width = 120;
			infor.height = 120;

			// 相册列表的图片，都是组为2的部分
			infor.groupId = 2;

			// 下载需要的大小
			ImageSize size = new ImageSize();
			// The download size matches the 120*120 asked for in the URL query.
			size.Width = 120;
			size.Height = 120;
			AsyncImageLoader.getInstance().loadImage(coverUrl,
					holder.imgCover, size, null, null, null);
		}

		return convertView;
	}

	/**
	 * Caches the three child views looked up once when a row view is inflated.
	 */
	private class ViewHolder {
		public ImageView imgCover;
		public TextView tvAlbumName;
		public TextView tvAlbumInfor;
	}
}
