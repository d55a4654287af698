/*
 * Renders the current play list, one row per song with its title, singer name and a delete icon.
 * The adapter does not hold the play position itself: it reads it from PlayListUtils on each bind
 * to highlight the playing row. The delete icon edits the play list through PlayListUtils and then
 * sends a broadcast to the play-list screen.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.common.CommonUtil;
import com.entity.MusicBasicEntity;

import java.util.List;

public class PlayListDataAdapter extends BaseAdapter {

	private List<MusicBasicEntity> musicEntities;
	private Context context;

	public PlayListDataAdapter(Context context, List<MusicBasicEntity> musicEntities) {
		this.musicEntities = musicEntities;
		this.context = context;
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
	class ViewHolder {
		TextView tVMusicTitle;
		TextView tVMusicUser;
		ImageView iMDelete;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.playlist_template, parent, false);
			holder.tVMusicTitle = (TextView)convertView.findViewById(R.id.playlist_musictitle);	
			holder.tVMusicUser = (TextView)convertView.findViewById(R.id.playlist_music_user);
			holder.tVMusicUser = (TextView)convertView.findViewById(R.id.playlist_music_user);
			holder.iMDelete = (ImageView)convertView.findViewById(R.id.playlist_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tVMusicTitle.setText(musicInfor.getSongName());
		holder.tVMusicUser.setText(musicInfor.getNickName());
		holder.iMDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read before the delete so the comparison uses the position that was
				// playing when the icon was tapped.
				int currentIndex = PlayListUtils.getCurrentIndex();
				PlayListUtils.deleteFromPlayList(position);
				if(currentIndex == position){
					// Only when the deleted row was the playing one is the play service sent a
					// music URL again, taken from the list as it stands after the delete.
					PlayListUtils.sendMusicURLToPlayService(context);
				}
				// No notifyDataSetChanged is called here; the list is redrawn only through
				// whatever handles this broadcast.
				CommonUtil.sendBroadcastToPlayList(context);
			}
		});
		// The selected state on both text views marks the playing row. It is set in both branches
		// because recycled rows keep their old state.
		if(position == PlayListUtils.getCurrentIndex()){
			holder.tVMusicTitle.setSelected(true);
			holder.tVMusicUser.setSelected(true);
		}
		else
		{
			holder.tVMusicTitle.setSelected(false);
			holder.tVMusicUser.setSelected(false);
		}
		return convertView;
	}

}
