/*
 * Shows one row per keyword and reuses row views through a ViewHolder kept in each view's tag.
 * Every bind sets the title and a fresh click listener on the add icon that captures that row's
 * keyword. A null list counts as empty.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

import java.util.List;

/**
 * 搜索历史列表
 * <p>
 * A tap on the row is left to the list's item click; only the add icon at the row's end hands the
 * keyword to the listener.
 */
public class SearchHistoryListAdapater extends BaseAdapter {

	private List<String> keyWords;
	private Context context;
	private IKeyWordsSeletedListener listener;

	public SearchHistoryListAdapater(Context context, List<String> keyWords, IKeyWordsSeletedListener listener) {
		this.context = context;
		this.keyWords = keyWords;
		this.listener = listener;
	}

	public int getCount() {
		return keyWords == null ? 0 : keyWords.size();
	}

	public Object getItem(int position) {
		return keyWords == null ? null : keyWords.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// This reads keyWords without a null check. It relies on getCount being 0 for a null list,
		// so the list never asks for a row.
		final String keyWord = keyWords.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_history_template, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_history_title);
			holder.imgAdd = (ImageView) convertView.findViewById(R.id.img_history_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(keyWord);
		// The listener is replaced on every bind, so a recycled row never reports the keyword it
		// showed before.
		holder.imgAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelected(keyWord);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView tvTitle;
		public ImageView imgAdd;
	}

	/**
	 * 选中历史关键字的监听器
	 */
	public interface IKeyWordsSeletedListener {
		void onSelected(String keyWord);
	}
}
