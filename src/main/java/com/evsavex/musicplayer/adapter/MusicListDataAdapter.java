/*
 * Binds song entries to rows showing title and uploader nickname, each with an add-to-play-list
 * area. Tapping that area reports the icon's window position to the callback as RelativeLayout
 * margins, shows a toast and adds the song to the play list through PlayListUtils.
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
import com.entity.viewholder.MusicListViewHolder;

import java.util.List;

/**
 * 描述 音乐列表Data适配器，同时实现功能、添加单曲至播放列表
 */
public class MusicListDataAdapter extends BaseAdapter
{
	/**
	 * Held by reference to the caller's list; the adapter only reads it.
	 */
	private List<MusicBasicEntity> musicEntities;
	Context context;
	/**
	 * May be null; the click handler checks it before calling.
	 */
	FragmentCommunicationListener callBack;  //事件回调函数
	/**
	 * 记录当前选择项
	 */
	private int selectedIndex = -1;
	
	MusicListViewHolder holder;
	String currentOrder;
	
	/**
	 * 构造方法
	 * @param mContext
	 * @param musicEntities
	 */
	public MusicListDataAdapter(Context mContext, List<MusicBasicEntity> musicEntities,FragmentCommunicationListener callBack)
	{
		super();
		this.musicEntities = musicEntities;
		this.context = mContext;
		this.callBack = callBack;
	}

	/**
	 * 设置选中项
	 * @param selectedIndex
	 */
	public void setSelectItem(int selectedIndex){
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view shows no rows.
		return musicEntities == null ? 0 : musicEntities.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return musicEntities == null ? null : musicEntities.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is just the position.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Declared final so the click listener captures the song bound in this call.
		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);
		
		if (convertView == null)
		{
			// Inflated against the parent for layout params but not attached, because the list
			// view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.musiclist_item_template, parent, false);
			holder = new MusicListViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", position + "新建");
		}
		else
		{
			Log.i("MusicListDataAdapter", position + "新建");
			// A recycled row reuses the holder stored in its tag instead of looking views up
			// again.
			holder = (MusicListViewHolder) convertView.getTag();
		}
		
		holder.tvMusicUser.setText(musicInfor.getNickName());
		holder.tvMusicTitle.setText(musicInfor.getSongName());
		  
		
		holder.layoutAddToPlayListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// v is the clicked layout, so the icon is looked up inside that row.
				ImageView ivAddToList = (ImageView) v.findViewById(R.id.add_to_playlist);
				int[] location = new int[2];
				ivAddToList.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
				
				android.widget.RelativeLayout.LayoutParams addtoplaylist = new android.widget.RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Window coordinates are reused as margins; an icon at (40, 600) gives leftMargin
				// 40 and topMargin 600.
				addtoplaylist.leftMargin = location[0];//设置margin值，不是绝对坐标
				addtoplaylist.topMargin = location[1];//设置margin值
				
				//发送消息给主界面
				if ( callBack != null ){
					// The callback gets the position before the song is added.
					callBack.invokeCallBack(addtoplaylist); //执行回调函数
				}

				ToastUtil.showToast(R.string.common_add_to_play);
				// Runs whether or not a callback was set.
				PlayListUtils.addNewMusicToPlayList(context, musicInfor);
			}
		});
		return convertView;
	} 
}
