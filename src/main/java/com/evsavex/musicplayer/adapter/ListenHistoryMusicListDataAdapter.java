/*
 * Lists listen-history songs with a zero-padded order label and highlights the one PlayListUtils
 * reports as playing. The delete button removes the history record straight away, with no
 * confirmation. Only when the database delete succeeds does it drop the entry from the backing
 * list and refresh.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.entity.MusicBasicEntity;
import com.entity.viewholder.ListenHistoryViewHolder;

import java.util.List;

public class ListenHistoryMusicListDataAdapter extends BaseAdapter {

	private List<MusicBasicEntity> musicEntities;

	Context context;

	/**
	 * Recomputed on every getView, so it only holds the label of the row bound last.
	 */
	String currentOrder;

	public ListenHistoryMusicListDataAdapter(Context ctx,
			List<MusicBasicEntity> datas) {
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
		// 0 when nothing is playing; the highlight matches entity getId against it.
		int playId = 0;
		MusicBasicEntity playEntity = PlayListUtils
				.getCurrentPlayingMusicInfor();
		if (playEntity == null) {
			playId = 0;
		} else {
			playId = playEntity.getId();
		}

		// position 0 gives "01.", position 9 gives "10.".
		currentOrder = (position < 9 ? "0" : "") + (position + 1) + ".";

		final MusicBasicEntity musicInfor = (MusicBasicEntity) getItem(position);
		ListenHistoryViewHolder musicListViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listenhistory_template, arg2, false);

			musicListViewHolder = new ListenHistoryViewHolder(convertView);

			convertView.setTag(musicListViewHolder);
		} else {
			musicListViewHolder = (ListenHistoryViewHolder) convertView
					.getTag();
		}

		musicListViewHolder.tvMusicTitle.setText(musicInfor.getSongName());
		musicListViewHolder.tvMusicUser.setText(musicInfor.getNickName());
		musicListViewHolder.tvMusicOrder.setText(currentOrder);

		musicListViewHolder.imvDelete
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// History records are deleted by the entity's getId, not a music id; a
						// failed delete shows nothing and leaves the row.
						boolean deleteResult = DBOperationHepler
								.deleteListenHirtoryRecord(context,
										musicInfor.getId());
						if (deleteResult) {
							// Uses the position captured at bind time; the refresh rebinds later
							// rows with their new positions.
							musicEntities.remove(position);
							ToastUtil.showToast(R.string.delete_success);

							notifyDataSetChanged();
						}

					}
				});

		// Reset first because a recycled view may still be marked selected for the song it showed
		// before.
		musicListViewHolder.tvMusicTitle.setSelected(false);
		musicListViewHolder.tvMusicUser.setSelected(false);

		if (playId == musicInfor.getId()) {
			musicListViewHolder.tvMusicTitle
					.setSelected(true);
			musicListViewHolder.tvMusicUser.setSelected(true);
		}

		return convertView;
	}

}
