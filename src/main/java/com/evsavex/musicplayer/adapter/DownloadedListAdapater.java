/*
 * Lists downloaded songs with a numbered label and a delete button, highlighting the one
 * PlayListUtils reports as playing and greying out rows whose file is gone. Deleting goes through
 * a confirm dialog. It clears the play list first if that song is playing, then removes the
 * database record, and only after that succeeds deletes the file, drops the list entry and
 * refreshes.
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
import com.common.FileHelper;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.MAlertDialog;
import com.entity.DownloadMusicEnity;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.DownloadedViewHolder;

import java.util.List;

public class DownloadedListAdapater extends BaseAdapter {

	private List<DownloadMusicEnity> musicEntities;

	Context context;
	int playMusicId = 0;

	public DownloadedListAdapater(Context ctx, List<DownloadMusicEnity> datas) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Looked up on every bind so the highlight follows the current song; 0 when nothing is
		// playing.
		int playMusicId = 0;
		MusicBasicEntity playEntity = PlayListUtils
				.getCurrentPlayingMusicInfor();
		if (playEntity != null) {
			playMusicId = playEntity.getId();
		}

		// Zero-pads the 1-based order below ten: position 0 gives "01.", position 8 gives "09.",
		// position 9 gives "10.".
		String currentOrder = (position < 9 ? "0" : "") + (position + 1) + ".";
		final DownloadMusicEnity musicInfor = (DownloadMusicEnity) getItem(position);
		DownloadedViewHolder musicListViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.downloaded_template, arg2, false);

			musicListViewHolder = new DownloadedViewHolder(convertView);

			convertView.setTag(musicListViewHolder);

			Log.i("新建", position + "");
		} else {
			Log.i("复用", position + "");
			musicListViewHolder = (DownloadedViewHolder) convertView.getTag();
			// 当复用这个view时，本来应当改变背景色的却未改变，系统默认的却已经变了
			// 所以设置回去
			musicListViewHolder.tvMusicTitle.setTextAppearance(context,
					R.style.music_title);
			musicListViewHolder.tvMusicUser.setTextAppearance(context,
					R.style.music_user);

		}

		musicListViewHolder.tvMusicUser.setText(musicInfor.getNickName());
		musicListViewHolder.tvMusicOrder.setText(currentOrder);
		musicListViewHolder.tvMusicTitle.setText(musicInfor.getMusicName());

		// The grey colour is only ever set here, never cleared; a recycled view gets its normal
		// colours back from the setTextAppearance calls in the reuse branch above.
		if (!musicInfor.IsFileExist()) {
			musicListViewHolder.tvMusicTitle.setTextColor(context
					.getResources().getColor(R.color.disable));
			musicListViewHolder.tvMusicUser.setTextColor(context.getResources()
					.getColor(R.color.disable));
		}

		// Cleared before the check because recycled views may still carry the selection from the
		// song they showed earlier.
		musicListViewHolder.tvMusicTitle.setSelected(false);
		musicListViewHolder.tvMusicUser.setSelected(false);

		if (musicInfor.getMusicId() == playMusicId) {
			musicListViewHolder.tvMusicTitle
					.setSelected(true);
			musicListViewHolder.tvMusicUser.setSelected(true);
		}

        // The listener is replaced on each bind, so it always acts on the item and position of the
        // current binding.
        musicListViewHolder.imvDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                final MAlertDialog dialog = new MAlertDialog(context);
                dialog.setContent(R.string.delete_tips);
                dialog.setTitle(R.string.delete_file_title);
                dialog.setPositiveButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        dialog.dismiss();

                        MusicBasicEntity currentPlayingMusic = PlayListUtils
                                .getCurrentPlayingMusicInfor();

                        // Compares the playing entity's getId with this row's getMusicId, the same
                        // pairing used for the highlight.
                        if (currentPlayingMusic != null
                                && currentPlayingMusic.getId() == musicInfor.getMusicId()) {
                            PlayListUtils.clearUpPlayList();// 删除正在播放的音乐，需要将播放列表清空
                            PlayListUtils.sendMusicURLToPlayService(context);// 通知playerservice清理播放信息
                        }

                        boolean deleteResult = DBOperationHepler
                                .deleteDownloadRecord(context,
                                        musicInfor.getMusicId());
                        // The file and list entry are removed only when the database delete
                        // reports success; otherwise everything stays and a failure toast is
                        // shown.
                        if (deleteResult) {
                            FileHelper.deleteFile(musicInfor.getSavePath());
                            // Removes by the position captured at bind time; notifyDataSetChanged
                            // then rebinds the remaining rows, so their captured positions shift
                            // to match.
                            musicEntities.remove(position);
                            ToastUtil.showToast(R.string.delete_success);

                            notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(R.string.delete_failed);
                        }

                    }
                });

            }
        });

		return convertView;
	}

}
