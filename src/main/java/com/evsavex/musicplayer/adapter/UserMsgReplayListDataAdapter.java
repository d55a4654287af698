/*
 * Binds the replies of one message to a nested list, one row per reply map, built by the parent
 * message adapter with a reply list that has already been filtered. Each row shows the author's
 * name, a "回复" target name on every row except the first, and the content. Names become clickable
 * spans, VIP content gets its own span, and the row's tag takes the reply's "t_i" index for the
 * shared click listener.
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

import com.evsavex.musicplayer.R;
import com.common.NoUnderlineSpan;
import com.common.VipContentSpan;
import com.common.ui.TextViewFixTouchConsume;
import com.entity.viewholder.UserMsgReplayViewHolder;

import java.util.List;
import java.util.Map;

public class UserMsgReplayListDataAdapter extends BaseAdapter
{
	/**
	 * Owned by the caller; may be null, which makes the list empty.
	 */
	private List<Map<String, Object>> replayList = null;
	
	private FragmentManager pManager=null;
	private OnClickListener replayItemClickListener;
	private Context context;
	public UserMsgReplayListDataAdapter(Context context,FragmentManager pManager,List<Map<String, Object>> msglist,OnClickListener clickListener)
	{
		this.replayList=msglist;
		this.pManager=pManager;
		this.replayItemClickListener=clickListener;
		this.context=context;
	}
	
	@Override
	public int getCount()
	{
		return replayList == null ? 0 : replayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return replayList == null ? null : replayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Map<String, Object> msgItem = (Map<String, Object>) getItem(position);
		UserMsgReplayViewHolder holder;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_msglist_replay_template, parent, false);
			holder = new UserMsgReplayViewHolder(convertView);
			convertView.setTag(R.id.tag_viewholder, holder);
		}
		else
		{
			holder = (UserMsgReplayViewHolder) convertView
					.getTag(R.id.tag_viewholder);
		}
		

		// Bound first and the same for every row.
		holder.tvTimeAndLayout.setText(msgItem.get("ptime").toString() + " "
				+ msgItem.get("userfrom").toString() );

		// 回复消息，对于其中的人名进行NoUnderlineSpan,这些span可以是1个人名，也可以是2个人名，取决于是否有"回复"
		// 而0号位是不用对“回复”人名进行Span的
		int firstUid = Integer.parseInt(msgItem.get("uid").toString());
		// Parsed for every row, including row 0 where it goes unused, so each reply map needs a
		// numeric "ruid".
		int secondUid = Integer.parseInt(msgItem.get("ruid").toString());
		String firstUserString = msgItem.get("nickname").toString();
		String secondUserString = msgItem.get("rnickname").toString();
		// " 回复 " is four characters long, which the span offsets below count in.
		String spannedText = position == 0 ? "" : " 回复 ";
		String spliterText = ": ";
		String msgString = msgItem.get("content").toString();
		// For example, at position 1 with "Bo" replying to "Ann" and content "ok", the text is "Bo
		// 回复 Ann: ok". The first name covers 0 to 2, the second covers 6 to 9, and VIP content
		// covers 11 to 13.
		SpannableString s = new SpannableString(  firstUserString+ spannedText
				+ (position == 0 ? "" : secondUserString)+ spliterText+
				msgString);
		s.setSpan(
				new NoUnderlineSpan(pManager, firstUid), 0, firstUserString
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only rows after the first carry a second name to link.
		if (position > 0)
		{
			s.setSpan(new NoUnderlineSpan(pManager, secondUid),
					firstUserString.length() + spannedText.length(),
					firstUserString.length() + spannedText.length()
							+ secondUserString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		//如果用户是VIp用户，则设置正文的样式
		if(Integer.parseInt(msgItem.get("isvip").toString())==1){
			VipContentSpan tempSpannable = new VipContentSpan();
			//标头长度+回复（或无）长度+第2个用户长度
			// 如果是1号楼，那么第2个用户长度是0

			s.setSpan(tempSpannable, 
					firstUserString.length() + spannedText.length()+ (position > 0 ? secondUserString.length() : 0)+
					spliterText.length(),
					firstUserString.length() + spannedText.length()+ (position > 0 ? secondUserString.length() : 0)+
					spliterText.length()+ msgString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		holder.tvContent.setText(s);
		holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		// "t_i" is the reply's index in the parent adapter's reply list, set in getReplayMsgList,
		// so the click listener learns which reply was tapped.
		convertView.setTag(msgItem.get("t_i"));
		convertView.setOnClickListener(this.replayItemClickListener);
		return convertView;
	}

}
