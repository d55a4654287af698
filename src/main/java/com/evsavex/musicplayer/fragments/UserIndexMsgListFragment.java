/*
 * Shows a user's message board as a paged list loaded 20 rows at a time by POST, starting when the
 * slide-in animation ends. Page 1 replaces the data and builds a new adapter, and later pages
 * append to it. Each loaded page is also split by "parentid" into top-level messages and replies,
 * so the parent and child click listeners can map a view's tag index to the right row. Writing a
 * new message or replying opens a dialog, and a successful send reloads from page 1, as does a
 * retry from the loading layer.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.common.UserMsgHelper;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserMsgListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.PostmessageDialog;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.interfaces.OnSuccessCallBackListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.UserMsgs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserIndexMsgListFragment extends BaseUserFramgent implements IOnErrorRetry
{
	static final String TAG = "UserIndexMsgListFragment";

	/**
	 * Paging list whose footer is driven by onPageFinished and onErrorHappend.
	 */
	private ListViewWithLoadingFooter mListView;
	/**
	 * Every loaded row in load order; the tag index read by msgItemClickListener points into this
	 * list.
	 */
	private List<Map<String, Object>> listData;
	/**
	 * Rows whose parentid is 0; the tag index read by parentMsgItemOnClickListener points into
	 * this list.
	 */
	private List<Map<String, Object>> listMsgItems;
	/**
	 * Rows with any other parentid; the tag index read by childMsgItemOnClickListener points into
	 * this list.
	 */
	private List<Map<String, Object>> listReplayMsgItems;
	private View view;
	private Context context;
	private LoadingLayer loadingLayer;
	private FragmentManager pManager;
	private RelativeLayout containerLayout;
	UserMsgListDataAdapter adpater;
	private TextView tvEmptyTitle;
	private TextView tvWriteMsg;

	/**
	 * The tag carries an index into listMsgItems, so type 0 selects the top-level list.
	 */
	private View.OnClickListener parentMsgItemOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = Integer.parseInt(v.getTag().toString());
			getClickedInfor(index, 0);
		}
	};
	/**
	 * The tag carries an index into listReplayMsgItems, so type 1 selects the reply list.
	 */
	private View.OnClickListener childMsgItemOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = Integer.parseInt(v.getTag().toString());
			getClickedInfor(index, 1);
		}
	};

	/**
	 * Builds and sends a message from the logged-in user. A missing or out-of-range tag index
	 * makes a new top-level message to the board owner. Otherwise it is a reply threaded under a
	 * top-level message: for row id 42 with parentid 0 the id is 42, and for row id 57 with
	 * parentid 42 the id is also 42.
	 */
	private View.OnClickListener msgItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (UserAuthUtil.isUserLogined() == false)
			{
				AppFragmentUtil.showLoginFragment(pManager);
				return;
			}
			int index = -1;
			Map<String, Object> msgItemMap = null;
			final UserMsgs msgs = new UserMsgs();
			msgs.setOwnerId(userInfor.getId());

			if (v.getTag() == null)
			{
				index = -1;
			}
			else
			{
				index = Integer.parseInt(v.getTag().toString());
			}

			// The tag falls back to -1 when absent, and this bounds check turns that into a null
			// row, giving the new-message case.
			if (listData != null && index >= 0 && index <= listData.size() - 1)
			{
				msgItemMap = listData.get(index);
			}
			final PostmessageDialog dialog = new PostmessageDialog(getActivity());
			if (msgItemMap == null)
			{
				msgs.setId(0);// 留言
			}
			else
			{
				dialog.setEditHintText("回复:" + msgItemMap.get("nickname").toString());
				// A parentid of 0 or below marks a top-level row, so its own id becomes the thread
				// id.
				int parentId = Integer.parseInt(msgItemMap.get("parentid").toString());
				if (parentId <= 0)
				{
					parentId = Integer.parseInt(msgItemMap.get("id").toString());
				}
				msgs.setId(parentId);
			}
			msgs.setUserId(UserAuthUtil.getLoginedUser().getId());
			// A reply goes to the row's author ("uid"); a new message goes to the board owner.
			msgs.setReciveId(msgItemMap == null ? userInfor.getId() : Integer.parseInt(msgItemMap.get("uid").toString()));
			msgs.setDeviceType(CommonEnum.DeviceTypeEnum.Android.value());
			dialog.setSendBtnClick(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String msgInput = dialog.getInputContent();
					// The trimmed length must be 5 to 200 characters, or the dialog stays open
					// after a toast. The untrimmed text is what gets sent.
					if (msgInput.trim().length() < 5 || msgInput.trim().length() > 200)
					{
						ToastUtil.showToast("留言内容长度5-200个字符");
						return;
					}
					msgs.setContent(msgInput);
					final CustomLoadingDialog box = new CustomLoadingDialog(getActivity());
					UserMsgHelper.sendMsgToServer(getActivity(), msgs, new HttpCallBackHanler()
					{
						@Override
						public void onRequestCompleteCallBack(HttpContentEntity responseEntity)
						{
							// The progress box is closed on both success and failure before
							// anything else is shown.
							box.closeDialog();
							if (responseEntity.isSuccessed())
							{
								// After a successful send, the dialog closes and page 1 is
								// reloaded, which rebuilds the adapter.
								dialog.closeDialog();
								ToastUtil.showToast(responseEntity.getContentMsg());
								loadingLayer.showLoadingTips();
								loadingLayer.setLoadingText("留言加载中...");
								requstNetWork(1);
							}
							else
							{
								ToastUtil.showToast(responseEntity.getContentMsg());
							}
						}

						@Override
						public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url)
						{
							box.closeDialog();
							ToastUtil.showToast(errorMsg);
						}
					});

				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The order matters: views are looked up first, then listeners are attached, and the
		// animation is started last, since its end triggers the first load.
		view = inflater.inflate(R.layout.user_msglist_fragment, container, false);
		pManager = FragmentManagerHelper.getSupportFragmentManager(this.getActivity());
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	private void initControl()
	{
		// The application context is reused for the loading layer, the animations, the adapter and
		// the HTTP call.
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		initHeader(view, getString(R.string.user_index_msglist_title));
		super.setMoreAction(getString(R.string.user_home_msglist_wirtemsg_title), null);

		containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_msgslist);
		loadingLayer.initLoadingAnimation(view, this);
		// Matches the "size" of 20 sent in requstNetWork.
		mListView.setPageSize(20);
		mListView.setOnPageSrollListener(new OnPageScrollListener()
		{
			@Override
			public void onPageScrolled(int pageIndex)
			{
				requstNetWork(pageIndex);
			}
		});

		tvEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_title);
		tvEmptyTitle.setText(R.string.msgs_empty_tip);

		tvWriteMsg = (TextView) view.findViewById(R.id.tv_userhome_fragment_action);
	}

	private void initControlListener()
	{
		mListView.setOnPageSrollListener(new OnPageScrollListener()
		{
			@Override
			public void onPageScrolled(int pageIndex)
			{
				requstNetWork(pageIndex);
			}
		});

		tvWriteMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserMsgHelper.showReplayMsgDialog(getActivity(), null, userInfor.getId(), new OnSuccessCallBackListener()
				{
					@Override
					public void callBack()
					{
						loadingLayer.showLoadingTips();
						loadingLayer.setLoadingText("留言加载中...");
						requstNetWork(1);
					}
				});
			}
		});
	}

	/**
	 * Splits one page of rows into top-level messages (parentid exactly 0) and replies (any other
	 * value). Page 1 creates fresh lists, and later pages append to them, so page 1 must have been
	 * processed first. A null page leaves both lists unchanged.
	 */
	private void seperateMsgsByParentId(List<Map<String, Object>> templist, int pageIndex)
	{
		if (templist == null)
		{
			return;
		}
		if (pageIndex == 1)
		{
			listMsgItems = new ArrayList<Map<String, Object>>(100);
			listReplayMsgItems = new ArrayList<Map<String, Object>>(50);
		}

		for (int i = 0; i < templist.size(); i++)
		{
			if (Integer.parseInt(templist.get(i).get("parentid").toString()) == 0)
			{
				listMsgItems.add(templist.get(i));
			}
			else
			{
				listReplayMsgItems.add(templist.get(i));
			}
		}
	}

	/**
	 * Type 0 reads from the top-level list; any other type reads from the replies. An index past
	 * the end leaves the row null, and null is then passed to the dialog, as the write button
	 * does. A successful reply reloads page 1.
	 */
	private void getClickedInfor(int index, int type)
	{
		if (UserAuthUtil.isUserLogined() == false)
		{
			AppFragmentUtil.showLoginFragment(pManager);
			return;
		}
		UserMsgs msgs = new UserMsgs();
		msgs.setOwnerId(userInfor.getId());
		Map<String, Object> msgItemMap = null;
		if (type == 0)
		{// 父新息
			if (listMsgItems != null && index < listMsgItems.size())
			{
				msgItemMap = listMsgItems.get(index);
			}
		}
		else
		{// 回复信息
			if (listReplayMsgItems != null && index < listReplayMsgItems.size())
			{
				msgItemMap = listReplayMsgItems.get(index);
			}
		}
		UserMsgHelper.showReplayMsgDialog(getActivity(), msgItemMap, userInfor.getId(), new OnSuccessCallBackListener()
		{
			@Override
			public void callBack()
			{
				loadingLayer.showLoadingTips();
				loadingLayer.setLoadingText("留言加载中...");
				requstNetWork(1);
			}
		});
	}

	/**
	 * Posts "m"=u with the board owner id, the 1-based page index and a page size of 20. The
	 * response is parsed as a list of maps.
	 */
	protected void requstNetWork(final int pageIndex)
	{
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "u");
		collections.addParams("uid", userInfor.getId());
		collections.addParams("pi", pageIndex);
		collections.addParams("size", 20);

		HttpUtils.doPostAsyn(context, "http://app.musicplayer.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler()
		{
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity)
			{
				// A response that arrives after the fragment is detached is dropped before any
				// view is touched.
				if (UserIndexMsgListFragment.this.isAdded() == false)
				{
					return;
				}
				loadingLayer.hideLoading();
				if (responseEntity.isSuccessed())
				{
					List<Map<String, Object>> msgData = JsonHepler.getList(responseEntity.getContent());
					if (msgData != null)
					{
						// Later pages append to listData and hand only the new rows to
						// refreshDataList. Page 1 replaces listData and installs a new adapter
						// wired to the parent and child click listeners.
						if (pageIndex != 1)
						{
							for (int i = 0; i < msgData.size(); i++)
							{
								listData.add(msgData.get(i));
							}
							adpater.refreshDataList(msgData);
						}
						else
						{
							listData = msgData;
							adpater = new UserMsgListDataAdapter(context, listData, pManager, parentMsgItemOnClickListener,
									childMsgItemOnClickListener);
							mListView.setAdapter(adpater);

						}
						// The split runs after the adapter update, for every successfully parsed
						// page.
						seperateMsgsByParentId(msgData, pageIndex);
						// Reports how many rows this page returned to the paging footer.
						mListView.onPageFinished(msgData.size());

					}
					else
					{
						// An unparsable or missing body counts as zero rows and shows the empty
						// layout.
						mListView.onPageFinished(0);
						mListView.setEmptyView(view.findViewById(R.id.empty_layout_container));
					}
				}
				else
				{
					// Only later pages notify the footer of the error, while the error tip is
					// shown for every page.
					if (pageIndex > 1)
					{
						mListView.onErrorHappend();
					}
					loadingLayer.setErrorTips(responseEntity.getContentMsg());
					loadingLayer.showLoadingErrorTips();
				}
			}

			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url)
			{
				// Network failures get their own tip; other failures show the message text from
				// the callback.
				if (errorType == HttpErrorType.NetWorkError)
				{
					loadingLayer.showErrorNetTips();
				}
				else
				{
					loadingLayer.setErrorTips(errorMsg);
					loadingLayer.showLoadingErrorTips();
				}
				if (pageIndex > 1)
				{
					mListView.onErrorHappend();
				}
			}
		});
	}

	@Override
	protected String getFragmentTitle()
	{
		return "会员留言板:" + userInfor.getId();
	}

	@Override
	public void fragmentInAnimation()
	{
		// The fragment is shown and pushed as top only when the container exists; otherwise no
		// load is started.
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		if (containerLayout != null)
		{
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// The first page is requested only after the slide-in completes.
					requstNetWork(1);
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation()
	{
		// The fragment is popped from the top-shown stack right away but removed from the manager
		// only when the slide-out ends.
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		if (containerLayout != null)
		{
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					FragmentManagerHelper.removeFragment(pManager, UserIndexMsgListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry()
	{
		// A retry always restarts from page 1.
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}
}
