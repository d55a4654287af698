/*
 * Shows directories as radio-button rows, of which at most one is checked at a time. Each row is
 * built from a map with "albumname", "musiccounts" and "id" entries. A click on a row records its
 * position in selectedIndex, passes the parsed numeric id to the listener, and redraws the list so
 * every visible row recomputes its checked state.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.interfaces.OnSelectedFinishedListener;

import java.util.List;
import java.util.Map;

public class MusicStoreDirListDataAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context context;
	/**
	 * -1 means no row has been picked yet, so no radio button starts checked.
	 */
	private int selectedIndex = -1;
	private OnSelectedFinishedListener listener;

	public MusicStoreDirListDataAdapter(Context context, List<Map<String, Object>> data,OnSelectedFinishedListener listener) {
		this.listener = listener;
		this.data = data;
		this.context = context;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
		public TextView tvDirName;
		public RadioButton rbnId;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Map<String, Object> dirInfor = (Map<String, Object>) getItem(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_store_item, parent, false);
			holder = new ViewHolder();
			holder.rbnId = (RadioButton) convertView.findViewById(R.id.storeIdRadioButtom);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.rbnId.setChecked(false);
		}
		// The label is the name followed by the song count in parentheses; a missing key throws a
		// NullPointerException at toString().
		holder.rbnId.setText(dirInfor.get("albumname").toString() + "("+dirInfor.get("musiccounts").toString() +"首)");
		holder.rbnId.setTag(dirInfor.get("id").toString());
		// The checked state is recomputed from selectedIndex on every bind because a recycled row
		// keeps whatever state it last showed.
		if(position == selectedIndex){
			holder.rbnId.setChecked(true);
		}else{
			holder.rbnId.setChecked(false);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = position;
				// The "id" value must parse as an int, or NumberFormatException is thrown before
				// notifyDataSetChanged runs.
				listener.onSeleted(Integer.parseInt(dirInfor.get("id").toString()));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
