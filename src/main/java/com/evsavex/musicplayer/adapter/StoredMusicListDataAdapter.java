/*
 * Lists stored songs, each row with the singer, the title, a delete icon and an add-to-playlist
 * area. Delete posts the logged-in user's id and the song id to the server asynchronously. Only
 * after a successful reply does it remove the song from the list and redraw. Adding works the same
 * way as in the ranking list: the icon's window position goes to the hosting fragment through
 * callBack, then the song is appended through PlayListUtils.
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

public class StoredMusicListDataAdapter extends BaseAdapter {

	/**
	 * This is the list object the caller passed in, so removals made in the delete callback also
	 * change the caller's list.
	 */
	private List<MusicBasicEntity> musicEntities;
	Context context;
	String currentOrder;
	// 添加到播放列表回调
	FragmentCommunicationListener callBack;

	public StoredMusicListDataAdapter(Context context, List<MusicBasicEntity> musicEntities, FragmentCommunicationListener callBack) {
		this.musicEntities = musicEntities;
		this.context = context;
		this.callBack = callBack;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);
		MusicListDeleteViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.musiclist_item_delete_template, parent, false);
			holder = new MusicListDeleteViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", "新建");
		} else {
			Log.i("MusicListDataAdapter", "复用");
			holder = (MusicListDeleteViewHolder) convertView.getTag();
		}
		holder.tvMusicUser.setText(musicInfor.getNickName());
		holder.tvMusicTitle.setText(musicInfor.getSongName());
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is closed in both the success and the error callback,
				// whatever the outcome.
				final CustomLoadingDialog box = new CustomLoadingDialog(context);
				HttpParamCollections collections = new HttpParamCollections();
				// The request carries a fixed "m" parameter plus "uid" and "mid". getLoginedUser
				// must return a user, or this throws before any request is sent.
				collections.addParams("m", "n");
				collections.addParams("uid", UserAuthUtil.getLoginedUser().getId());
				collections.addParams("mid", musicInfor.getId());
				// The call returns at once; the row is only changed later, inside the callbacks
				// below.
				HttpUtils.doPostAsyn(context, "http://app.musicapp.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler() {

					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
						box.closeDialog();
						if(responseEntity.isSuccessed()){
							ToastUtil.showToast(responseEntity.getContentMsg());
							// The local list changes only after the server reports success;
							// the song this row was bound to is removed, wherever it is now.
							musicEntities.remove(musicInfor);
							notifyDataSetChanged();
						}else{
							// On a refused delete the server's message is shown and the list is
							// left unchanged.
							ToastUtil.showToast(responseEntity.getContentMsg());
						}
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url) {
						// On a network error the dialog is closed, but no message is shown and the
						// row stays in the list.
						box.closeDialog();
					}
				});
			}
		});
		// Same positioning logic as the ranking list: the icon's window x and y become the left
		// and top margins passed to the fragment.
		holder.layoutAddToPlayListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView ivAddToList = (ImageView)v.findViewById(R.id.add_to_playlist);
				int[] location = new int[2];
				ivAddToList.getLocationInWindow(location);
				RelativeLayout.LayoutParams addtoplaylist = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				addtoplaylist.leftMargin = location[0];
				addtoplaylist.topMargin = location[1];
				// When callBack is null, only the position report is skipped; the toast and the
				// play-list add still run.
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
