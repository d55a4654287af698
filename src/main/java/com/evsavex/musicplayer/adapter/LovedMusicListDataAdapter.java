/*
 * Binds server-side song entries to rows that each have a delete button and an add-to-play-list
 * area. Delete posts the logged-in user's id and the song id asynchronously and removes the entry
 * from the shared list only when the response reports success. Adding reads the icon's window
 * position, passes it to the callback as RelativeLayout margins so the host can place something at
 * that spot, then adds the song to the play list through PlayListUtils.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.ToastUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.MusicListDeleteViewHolder;

import java.util.List;

/**
 * 描述：我喜欢、播放列表的数据适配器 特意需要显示删除按钮
 */
public class LovedMusicListDataAdapter extends BaseAdapter{

	/**
	 * Held by reference, so successful deletes also shrink the caller's list.
	 */
	private List<MusicBasicEntity> musicEntities;
	Context context;
	/**
	 * May be null; the add handler checks it before calling.
	 */
	FragmentCommunicationListener callback; //回调函数
	
	/**
	 * 构造方法
	 * @param musicEntities
	 */
	public LovedMusicListDataAdapter(Context mContext, List<MusicBasicEntity> musicEntities,
			FragmentCommunicationListener callback)
	{
		super();
		this.musicEntities = musicEntities;
		this.context = mContext;
		this.callback = callback;
	}
	
	@Override
	public int getCount()
	{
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
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final MusicListDeleteViewHolder holder;
		// Declared final so each listener captures the song bound in this call, not the row's
		// later song.
		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.musiclist_item_delete_template, parent, false);
			holder = new MusicListDeleteViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MusicListDeleteViewHolder) convertView.getTag();
		}
		
		holder.tvMusicTitle.setText(musicInfor.getSongName());
		holder.tvMusicUser.setText(musicInfor.getNickName());
		
		//删除事件
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One loading dialog per request; both the success and the error callback close
				// it.
				final CustomLoadingDialog box = new CustomLoadingDialog(context);
				//调用API进行歌曲删除
				HttpParamCollections collections = new HttpParamCollections();
				collections.addParams("m", "m");
				// The user id comes from the logged-in user, so this handler expects someone to be
				// logged in.
				collections.addParams("uid", UserAuthUtil.getLoginedUser().getId());
				collections.addParams("mid", musicInfor.getId()); //歌曲ID
				//异步请求
				HttpUtils.doPostAsyn(context, "http://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString(), 
						new HttpCallBackHanler() {
							
							@Override
							public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
								// The server message is shown either way; only a successful
								// response removes the entry and refreshes the list.
								box.closeDialog();
								if ( responseEntity.isSuccessed() ){
									ToastUtil.showToast(responseEntity.getContentMsg());
									musicEntities.remove(musicInfor); //移除对象
									notifyDataSetChanged();
								}else{
									ToastUtil.showToast(responseEntity.getContentMsg());
								}
							}
							
							@Override
							public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url) {
								
								// On a transport error only the dialog closes; the list stays
								// unchanged and no message is shown.
								box.closeDialog();
							}
						});
			}
		});
		
		//添加事件
		holder.layoutAddToPlayListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// v is the clicked layout, so the icon is looked up inside that row.
				ImageView ivAddToList = (ImageView) v.findViewById(R.id.add_to_playlist);
				int[] location = new int[2];
				ivAddToList.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
				
				android.widget.RelativeLayout.LayoutParams addtoplaylist = new android.widget.RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Window coordinates are reused as margins; an icon at (300, 820) gives leftMargin
				// 300 and topMargin 820.
				addtoplaylist.leftMargin = location[0];//设置margin值，不是绝对坐标
				addtoplaylist.topMargin = location[1];//设置margin值
				
				//发送消息给主界面
				if ( callback != null ){
					callback.invokeCallBack(addtoplaylist); //执行回调函数
				}

				ToastUtil.showToast(R.string.common_add_to_play);
				// The song is added after the callback and the toast, whether or not a callback
				// was set.
				PlayListUtils.addNewMusicToPlayList(context, musicInfor);
			}
		});
		return convertView;
	} 
}
