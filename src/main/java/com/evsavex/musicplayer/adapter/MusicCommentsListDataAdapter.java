/*
 * Binds comment records, held as string-keyed maps, to rows showing author, text, time, praise
 * count and avatar. Values are read by fixed keys and parsed from strings, so a missing or
 * non-numeric required value throws while binding. Tapping the praise icon needs a logged-in user;
 * the server's retCode decides whether the comment is now praised or not, and the adapter writes
 * the new count and flag back into the same map so later rebinds show them. The avatar's tag holds
 * its headpic value so a recycled row keeps its current image when the picture is the same.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsavex.common.AnimationHelper;
import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.MusicCommentsHelper;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.image.LoadingImageEntity;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.viewholder.MusicCommentsViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 描述：音乐神评列表数据adapter
 */
public class MusicCommentsListDataAdapter extends BaseAdapter
{

	/**
	 * Shared with the caller; praise results change these maps in place.
	 */
	private List<Map<String, Object>> replayList;
	private Context context;
	private FragmentManager pManager;
	private View.OnClickListener replayItemClickListener; //回复项的事件
	private AnimationHelper helper;
	
	/**
	 * Sent with every praise request together with the comment id.
	 */
	private int musicId = 0;

	/**
	 * 构造方法，初始化数据
	 * @param msglist
	 * @param clickListener
	 */
	public MusicCommentsListDataAdapter(Context context, FragmentManager pManager, List<Map<String, Object>> msglist, int mId,
			View.OnClickListener clickListener)
	{
		this.replayList = msglist;
		this.pManager = pManager;
		this.replayItemClickListener = clickListener;
		this.context = context;
		this.musicId = mId;
		// One helper per adapter, shared by every row for the praise animation.
		helper = new AnimationHelper(context);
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final MusicCommentsViewHolder holder;
		final Map<String, Object> msgItem = (Map<String, Object>) getItem(position);

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.music_comments_template, parent, false);
			holder = new MusicCommentsViewHolder(convertView);
			convertView.setTag(holder);
			Log.i("MusicListDataAdapter", "新建child");
		}
		else
		{
			Log.i("MusicListDataAdapter", "复用child");
			// The praise icon and count colour are reset to the unpraised look because the
			// previous item may have been praised; the praised branch below puts them back when
			// needed.
			holder = (MusicCommentsViewHolder) convertView.getTag();
			//需要清理之前的缓存
			holder.imgZan.setImageResource(R.drawable.list_icon_praise);
			holder.tvZanCounts.setTextColor(context.getResources().getColor(R.color.deepgray));
			// The tag was set to the headpic of the song this view last showed, so the default
			// image is shown only when the picture actually changes, avoiding a flash of the
			// default on same-user rows.
			if (!msgItem.get("headpic").toString().equals(holder.imgUserHead.getTag().toString()))
			{
				holder.imgUserHead.setImageResource(R.drawable.default_user_head_circle);
			}
		}

		// Both ids are parsed now so the listeners capture plain ints; a non-numeric value throws
		// NumberFormatException here.
		final int commentId = Integer.parseInt(msgItem.get("id").toString());
		final int firstUid = Integer.parseInt(msgItem.get("userid").toString());
		holder.tvUserNickName.setText(msgItem.get("nickname").toString());
		holder.tvContent.setText(msgItem.get("content").toString());
		holder.tvTime.setText(msgItem.get("publishtime").toString());

		//此处此判断是否是VIP,显示不同颜色
		if (msgItem.get("isvip") != null && Integer.parseInt(msgItem.get("isvip").toString()) == 1)
		{
			// A missing isvip key counts as not VIP.
			holder.tvContent.setTextAppearance(context, R.style.viptext); //设置字体
		}
		else
		{
			holder.tvContent.setTextAppearance(context, R.style.normaltext); //设置字体
		}

		//处理赞事件
		if (msgItem.get("is_praised") != null && Integer.parseInt(msgItem.get("is_praised").toString()) == 1)
		{
			// A missing is_praised key leaves the unpraised look set during the reset.
			holder.imgZan.setImageResource(R.drawable.list_icon_praise_red);
			holder.tvZanCounts.setTextColor(context.getResources().getColor(R.color.main_color));
		}
		holder.tvZanCounts.setText(msgItem.get("zancounts").toString());

		/**
		 * 点赞动作
		 */
		holder.imgZan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without a login no request is sent; the login screen is shown instead.
				if (!UserAuthUtil.isUserLogined())
				{
					AppFragmentUtil.showLoginFragment(pManager);
				}
				else
				{
					// Closed in both callbacks.
					final CustomLoadingDialog box = new CustomLoadingDialog(context);
					//发送赞请求
					MusicCommentsHelper.praiseCommentsByCid(context, musicId, commentId, new HttpCallBackHanler()
					{
						@Override
						public void onRequestCompleteCallBack(HttpContentEntity responseEntity)
						{
							box.closeDialog();
							if (responseEntity.isSuccessed())
							{
								//返回 1表示点赞，0表示取消点赞
								int retCode = Integer.parseInt(JsonHepler.getMap(responseEntity.getContent()).get("retCode").toString());
								// retCode comes from the JSON content: 1 means now praised, 0
								// means praise withdrawn, and any other value leaves the map and
								// icon as they were.
								if (retCode == 1)
								{
									//已点赞
									msgItem.put("zancounts", Integer.parseInt(msgItem.get("zancounts").toString()) + 1);
									// The stored count is replaced by an Integer, e.g. "12"
									// becomes 13; toString still reads it correctly next time.
									holder.imgZan.setImageResource(R.drawable.list_icon_praise_red);
									msgItem.put("is_praised", 1);
									holder.tvZanCounts.setTextColor(context.getResources().getColor(R.color.main_color));

									// The animation plays only when a praise is added.
									helper.startPropertyAnimation(holder.imgZan, R.anim.like_comment);
								}
								else if (retCode == 0)
								{
									//取消点赞
									holder.imgZan.setImageResource(R.drawable.list_icon_praise);
									holder.tvZanCounts.setTextColor(context.getResources().getColor(R.color.deepgray));

									msgItem.put("is_praised", 0);
									// Withdrawing lowers the stored count by one, e.g. 13 back to
									// 12.
									msgItem.put("zancounts", Integer.parseInt(msgItem.get("zancounts").toString()) - 1);
								}

								// The text is taken from the map so the view matches the stored
								// value.
								holder.tvZanCounts.setText(msgItem.get("zancounts").toString());
							}
							else
							{
								// A failed response shows the server's message and leaves the
								// praise state unchanged.
								ToastUtil.showToast(responseEntity.getContentMsg());
							}

						}

						@Override
						public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url)
						{
							box.closeDialog();
							// A transport error shows the error text and leaves the praise state
							// unchanged.
							ToastUtil.showToast(errorMsg);
						}
					});
				}

			}
		});

		//判断图片是否正确，防止图片错乱
		holder.imgUserHead.setTag(msgItem.get("headpic").toString());
		//点击用户图片动作,切换到用户其他界面
		holder.imgUserHead.setOnClickListener(new View.OnClickListener()
		{
			// The caller's shared listener runs first, then the author's page opens for firstUid.
			@Override
			public void onClick(View v)
			{
				//首先调用集体点击事件
				replayItemClickListener.onClick(v);
				//显示用户主页
				AppFragmentUtil.showUserIndexFragment(pManager, firstUid);
			}
		});

		//加载网络图片
		String headpicString = "http://img.musicsite.example/" + msgItem.get("headpic").toString();
		LoadingImageEntity entity = new LoadingImageEntity();
		entity.setImg(holder.imgUserHead);
		entity.setUrl(headpicString);
		entity.setWidth(60);
		entity.setHeight(60);

		ImageSize size = new ImageSize();
		size.Width = 60;
		size.Height = 60;
		// The avatar URL is the fixed image host plus the headpic value, loaded into the row's
		// image view at 60 by 60.
		AsyncImageLoader.getInstance().loadImage(headpicString, holder.imgUserHead, size, null, null, null);

		return convertView;
	}
}
