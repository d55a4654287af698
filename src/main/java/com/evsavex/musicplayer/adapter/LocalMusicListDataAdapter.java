/*
 * Binds a list of local songs to list rows, highlighting the row whose path matches the track now
 * playing and greying out rows whose file no longer exists. Each getView call first refreshes
 * playUrl from PlayListUtils, so both the highlight and the delete handlers compare against the
 * track playing when the row was last bound. Deleting removes the database record first, and only
 * when that succeeds does it change the shared list and call notifyDataSetChanged so the list
 * redraws.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.common.FileHelper;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.InforAlertDialog;
import com.common.dialog.MAlertDialog;
import com.entity.LocalMusicEntity;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.LocalMusicViewHolder;

import java.util.List;

/**
 * 描述：本地音乐列表数据适配器
 */
public class LocalMusicListDataAdapter extends BaseAdapter
{
	
	/**
	 * Held by reference, so the removals made by the delete handlers also change the caller's
	 * list.
	 */
	private List<LocalMusicEntity> musicEntities;
	Context context;
	//记录当前正在播放的歌曲地址，用于列表项显示高亮
	String playUrl = "";
	
	
	/**
	 * 构造方法
	 * @param musicEntities
	 */
	public LocalMusicListDataAdapter(Context mContext, List<LocalMusicEntity> musicEntities)
	{
		super();
		this.musicEntities = musicEntities;
		this.context = mContext;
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
		// The id is just the position, so ids shift after an item is removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final LocalMusicViewHolder holder;
		
		// If nothing is playing, playUrl keeps whatever value it held from an earlier call.
		MusicBasicEntity playEnitity = PlayListUtils.getCurrentPlayingMusicInfor();
		if ( playEnitity != null){
			playUrl = playEnitity.getMusicUrl();
		}
		
		final LocalMusicEntity musicInfor = (LocalMusicEntity) getItem(position); 
		
		if (convertView == null)
		{
			// Inflated against the parent for layout params but not attached, because the list
			// view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.localmusiclist_template, parent, false);
			holder = new LocalMusicViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (LocalMusicViewHolder) convertView.getTag();
			// Reapplying the styles on a recycled row restores the text look left by whichever
			// song the row showed before.
			holder.tvMusicTitle.setTextAppearance(context, R.style.music_title); //设置字体
			holder.tvMusicUser.setTextAppearance(context,  R.style.music_user);; //设置字体
		}
		
		holder.tvMusicTitle.setText(musicInfor.getMusicName());
		holder.tvMusicUser.setText(musicInfor.getArtist());
		//删除事件
		holder.imvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A song whose file exists asks for confirmation before deleting; a missing file
				// skips confirmation and only the record is removed.
				if (musicInfor.IsFileExist()){
					final MAlertDialog dialog = new MAlertDialog(context);
					dialog.setContent(R.string.delete_tips);
					dialog.setTitle(R.string.delete_file_title);
					dialog.setPositiveButtonListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// When the song being deleted is the one playing, the play list is
							// cleared and the service is told before the file goes away.
							if (playUrl.equals(musicInfor.getMusicPath())){
								//如果是正在播放
								PlayListUtils.clearUpPlayList(); //清空播放列表
								PlayListUtils.sendMusicURLToPlayService(context);
							}
							
							//同时删除数据库记录
							if ( DBOperationHepler.deleteLocalMusicRecord(context, musicInfor.getId())){
								// Reached only after the record was removed; if the record delete
								// fails, the file and the row are left as they were.
								FileHelper.deleteFile(musicInfor.getMusicPath());
								//删除UI数据
								ToastUtil.showToast(R.string.delete_success);
								musicEntities.remove(musicInfor);
								notifyDataSetChanged();
							}else{
								ToastUtil.showToast(R.string.delete_failed);
							}
						}
					});
				}else{
					//文件不存在
					final InforAlertDialog autodialog = new InforAlertDialog(context);
					autodialog.setTitle(R.string.delete_file_title);
					// With no file to delete, only the database record is removed, and the dialog
					// content is switched to the success or failure text.
					autodialog.setContent(R.string.delete_tips);
					//直接删除数据库记录
					if ( DBOperationHepler.deleteLocalMusicRecord(context, musicInfor.getId())){
						autodialog.setIcon(R.drawable.dialog_icon_info);
						autodialog.setContent(R.string.delete_success);
						musicEntities.remove(musicInfor);
						notifyDataSetChanged();
					}else{
						autodialog.setContent(R.string.delete_failed);
					}
				}
			}
		});
		
		/**
		 * 如果文件不存在
		 */
		if ( !musicInfor.IsFileExist() ){
			// Missing files are shown in the disabled colour.
			holder.tvMusicTitle.setTextColor(context.getResources().getColor(R.color.disable));
			holder.tvMusicUser.setTextColor(context.getResources().getColor(R.color.disable));
		}
		
		//如果当前路径正在播放状态，则置为选中状态
		holder.tvMusicTitle.setSelected(false);
		holder.tvMusicUser.setSelected(false);
		// Both views were set unselected just above because a recycled row may still carry the
		// selection of another song.
		if (playUrl.equals(musicInfor.getMusicPath())){
			holder.tvMusicTitle.setSelected(true);
			holder.tvMusicUser.setSelected(true);
		}
		
		return convertView;
	}
}
