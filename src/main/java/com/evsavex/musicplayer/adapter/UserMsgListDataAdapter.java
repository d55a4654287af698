/*
 * Adapts a flat list of message maps to a two-level list: entries whose "parentid" is 0 become the
 * rows, and every other entry is a reply shown in a nested list inside the row of the message
 * whose "id" equals its "parentid". The constructor and every notifyDataSetChanged call rebuild
 * the two lists from the full list before the view refreshes. Each row's getView asks
 * getReplayMsgList for that message's replies and hands them to a fresh
 * UserMsgReplayListDataAdapter together with the shared FragmentManager and reply click listener.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.musicplayer.R;
import com.common.NoUnderlineSpan;
import com.common.VipContentSpan;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.common.ui.TextViewFixTouchConsume;
import com.entity.viewholder.UserMsgListViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserMsgListDataAdapter extends BaseAdapter
{

	/**
	 * Top-level messages (parentid 0), one per row; getCount and getItem read only this list.
	 */
	private List<Map<String, Object>> listMsgList = null;
	/**
	 * The list passed to the constructor, the source that setMsgListByType splits on each rebuild.
	 */
	private List<Map<String, Object>> listAllMsgList = null;
	/**
	 * Reply messages (parentid not 0), searched by getReplayMsgList for each row.
	 */
	private List<Map<String, Object>> listReplayList = null;

	private FragmentManager pManager = null;
	private LayoutInflater mInflater;
	private Context context;
	private OnClickListener parentItemClickListener;
	private OnClickListener replayItemClickListener;

	public UserMsgListDataAdapter(Context context,
			List<Map<String, Object>> msglist, FragmentManager pManager,
			OnClickListener parentClickListener,
			OnClickListener childClickListener)
	{
		this.listAllMsgList = msglist;
		this.context = context;
		this.pManager = pManager;
		this.parentItemClickListener = parentClickListener;
		this.replayItemClickListener = childClickListener;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setMsgListByType();
	}

	/**
	 * Replaces both derived lists with new ones on each call; when the full list is null, both
	 * keep their previous value, which is null right after construction.
	 */
	private void setMsgListByType()
	{
		if (this.listAllMsgList != null)
		{
			listMsgList = new ArrayList<Map<String, Object>>(20);
			listReplayList = new ArrayList<Map<String, Object>>(10);

			for (int i = 0; i < listAllMsgList.size(); i++)
			{
				// Integer.parseInt throws NumberFormatException if "parentid" is missing from the
				// text or is not a whole number, so each entry must carry a numeric parentid.
				if (Integer.parseInt(listAllMsgList.get(i).get("parentid")
						.toString()) == 0)
				{
					listMsgList.add(listAllMsgList.get(i));
				}
				else
				{
					listReplayList.add(listAllMsgList.get(i));
				}
			}
		}
	}

	/**
	 * Scans the replies from last to first, so a message's replies come back in the reverse of
	 * their stored order. For example, with replies whose parentids are [5, 7, 5] and pid 5, the
	 * result holds index 2 and then index 0.
	 */
	private List<Map<String, Object>> getReplayMsgList(int pid)
	{
		int pos = listReplayList.size() - 1;
		List<Map<String, Object>> replayMsgList = new ArrayList<Map<String, Object>>(10);

		Map<String, Object> tempItem;
		for (; pos >= 0; pos--)
		{
			tempItem = listReplayList.get(pos);
			if (Integer.parseInt(tempItem.get("parentid").toString()) == pid)
			{
				// Writes the reply's index in listReplayList into the shared map, and the reply
				// adapter later puts it on the row as its tag for the click listener.
				tempItem.put("t_i", pos);
				replayMsgList.add(tempItem);
			}
		}
		// Returns null instead of an empty list; getView relies on null to skip building a nested
		// adapter.
		if (replayMsgList.size() <= 0)
		{ 
			replayMsgList = null;
		}

		return replayMsgList;
	}

	/**
	 * Sorts each new entry into the top-level or reply list by the same parentid rule and gives
	 * replies a "t_i" of the current reply count plus the loop index before calling
	 * notifyDataSetChanged.
	 */
	public void refreshDataList(List<Map<String, Object>> newList)
	{
		for (int i = 0; i < newList.size(); i++)
		{
			if (Integer.parseInt(newList.get(i).get("parentid").toString()) == 0)
			{
				listMsgList.add(newList.get(i));
			}
			else
			{
				Map<String, Object> tempItemMap = newList.get(i);
				// 为了得到当前Item，位置信息
				tempItemMap.put("t_i", listReplayList.size() + i);

				listReplayList.add(newList.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Re-splits listAllMsgList into the two lists before BaseAdapter tells the observing list to
	 * redraw.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		setMsgListByType();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return listMsgList == null ? 0 : listMsgList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listMsgList == null ? null : listMsgList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Map<String, Object> msgItem = (Map<String, Object>) getItem(position);
		UserMsgListViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(
					R.layout.user_msglist_template, parent, false);
			holder = new UserMsgListViewHolder(convertView);
			convertView.setTag(R.id.tag_viewholder, holder);
		}
		else
		{
			holder = (UserMsgListViewHolder) convertView
					.getTag(R.id.tag_viewholder);

			// Drops the reply adapter left over from the row this view showed before; a new one is
			// set below only when the message has replies.
			holder.lstReplayList.setAdapter(null);
			// The head image's tag holds the headpic of the row it last showed. When it differs,
			// the default avatar stands in until the new image loads, which keeps the old face
			// from flashing on a recycled row.
			if (!msgItem.get("headpic").toString()
					.equals(holder.imgUserHead.getTag().toString()))
			{
				holder.imgUserHead.setImageResource(R.drawable.default_user_head_circle);
			}
		}
		// The holder sits under the keyed tag, so the plain tag is free to carry the row position
		// for parentItemClickListener.
		convertView.setTag(position);

		// 父消息，利用SpannableString对正文中的人名进行NoUnderlineSpan
		int userId = Integer.parseInt(msgItem.get("uid").toString());
		String userName = msgItem.get("nickname").toString();
		String spliterText = ": ";
		String msgString = msgItem.get("content").toString();
		SpannableString s = new SpannableString(  userName+ spliterText+
				msgString);
		// Makes the nickname clickable. For "Ann" with content "hi", the text is "Ann: hi", the
		// name span covers 0 to 3, and for a VIP the content span below covers 5 to 7.
		s.setSpan(new NoUnderlineSpan(pManager, userId), 0, userName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//如果用户是VIp用户，则设置正文的样式
		if(Integer.parseInt(msgItem.get("isvip").toString())==1){
			 
			s.setSpan(new VipContentSpan(),  userName.length()+ spliterText.length(),  
					userName.length()+ spliterText.length() +msgString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// 设置带下划线的Spanbile

		holder.tvContent.setText(s);
		holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
				.getInstance());
		holder.tvTimeAndLayout.setText(msgItem.get("ptime").toString() + " "
				+  msgItem.get("userfrom").toString() );
		// 得到该父消息的回复List
		List<Map<String, Object>> tempList = getReplayMsgList(Integer
				.parseInt(msgItem.get("id").toString()));

		 
		// 有才进行设置，避免Item复用，而没有回复的父消息回复依然存在
		if (tempList != null)
		{
			// Built anew for each bind because the reply list is derived per message id.
			UserMsgReplayListDataAdapter tempAdapter = new UserMsgReplayListDataAdapter(
					context, pManager, tempList, replayItemClickListener);
			holder.lstReplayList.setAdapter(tempAdapter);
		} 
		// Recorded before loading so the next reuse of this view can compare headpics.
		holder.imgUserHead.setTag(msgItem.get("headpic").toString());
		
		String headpicString= "http://images.example/"+msgItem.get("headpic").toString();
		LoadingImageEntity entity = new LoadingImageEntity();
        entity.setImg(holder.imgUserHead);
        entity.setUrl(headpicString);
        entity.setWidth(30);
        entity.setHeight(30);
        
      //下载需要的大小
        ImageSize size = new ImageSize();
        size.Width = 30;
        size.Height = 30;
        // Requests a 30x30 image for the head view at the image URL formed from the headpic value.
        AsyncImageLoader.getInstance().loadImage(	headpicString, holder.imgUserHead,size,null,null,null); 

		convertView.setOnClickListener(this.parentItemClickListener);
		// Opens the profile of the message author; msgItem is final so the listener keeps this
		// row's map.
		holder.imgUserHead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppFragmentUtil.showUserIndexFragment(pManager,Integer.parseInt(msgItem.get("uid").toString()));
			}
		});
		return convertView;
	}

}
