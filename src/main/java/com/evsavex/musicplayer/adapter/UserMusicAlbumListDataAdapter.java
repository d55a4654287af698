/*
 * Binds a list of album maps to rows showing the album name, a song count followed by "首", and a
 * 90x90 cover image loaded asynchronously. Recycled rows reuse the view holder stored as the plain
 * tag of the row view.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.musicplayer.R;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.entity.viewholder.UserMusicAlbumsListViewHolder;

import java.util.List;
import java.util.Map;

public class UserMusicAlbumListDataAdapter extends BaseAdapter{
	/**
	 * May be null, which gives zero rows.
	 */
	private List<Map<String, Object> > albumList=null;
	Context context=null;
	public UserMusicAlbumListDataAdapter(Context context,List<Map<String, Object>> albumList)
	{
		this.albumList = albumList;  		 
		this.context = context;    
	}  

	@Override
	public int getCount() {
		return albumList == null? 0:albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList == null?null:albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> albumInfor = (Map<String, Object>)getItem(position);
		UserMusicAlbumsListViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_musicalbums_template,parent,false);
			holder = new UserMusicAlbumsListViewHolder(convertView);
			// The holder takes the untagged slot, since this adapter keeps nothing else on the row
			// view.
			convertView.setTag(holder);
			
			Log.i("MusicListDataAdapter", "新建");
		}
		else{
			Log.i("MusicListDataAdapter", "复用");
			holder = (UserMusicAlbumsListViewHolder)convertView.getTag(); 
		}
		holder.tvAlbumTitle.setText(albumInfor.get("albumname").toString());
		// Appends "首" directly to the "musiccounts" text, so a count of 12 reads "12首".
		holder.tvAlbumCount.setText(albumInfor.get("musiccounts").toString()+"首");
		// The cover address is a fixed image host prefix followed by the "albumcover" value.
		String coverUrl= "http://images.example/"+albumInfor.get("albumcover").toString();
		// The cover view's tag records which URL it is meant to show.
		holder.imgAlbumCover.setTag(coverUrl);
		LoadingImageEntity entity = new LoadingImageEntity();
        entity.setImg(holder.imgAlbumCover);
        entity.setUrl(coverUrl);
        entity.setWidth(90);
        entity.setHeight(90);
        
      //下载需要的大小
        ImageSize size = new ImageSize();
        size.Width = 90;
        size.Height = 90;
        // Starts an asynchronous load of the cover into the row's image view at 90x90.
        AsyncImageLoader.getInstance().loadImage(coverUrl, holder.imgAlbumCover,size,null,null,null); 
        
		return convertView;
	}

}
