/*
 * Lists the songs of one album, taken from the "albumdata" parcelable argument, loaded 20 at a
 * time by POST once the slide-in animation ends. Each page is parsed with Gson into
 * MusicBasicEntity objects. Page 1 replaces the list and creates a new adapter, and later pages
 * append and notify the adapter. The host activity, when it implements
 * FragmentCommunicationListener, is handed to the adapter.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.JsonHepler;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicAlbum;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserIndexMusicAlbumMusicListFragment extends BaseUserFramgent implements IOnErrorRetry
{
	static final String TAG = "UserIndexMusicAlbumMusicListFragment";

	private ListViewWithLoadingFooter mListView;
	/**
	 * Host activity cast on attach; it stays null when the host does not implement the interface,
	 * and that null is passed to the adapter.
	 */
	private FragmentCommunicationListener callBackHander;
	private UserMusicListDataAdapter mAdapter;
	private List<MusicBasicEntity> musicBasicEntities;
	private View view;
	private Context context;
	private RelativeLayout containerLayout;
	private FragmentManager pManager;
	private MusicAlbum musicAlbumInfor;
	private String method;
	private LoadingLayer loadingLayer;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// For a host without the interface, an exception is created, caught and printed right
		// away, and the attach continues.
		if (activity instanceof FragmentCommunicationListener)
		{
			callBackHander = (FragmentCommunicationListener) activity;
		}
		else
		{
			try
			{
				throw new Exception("未实现接口ICallBackListener");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.user_musicalbummusiclist_fragment, container, false);
		pManager = FragmentManagerHelper.getSupportFragmentManager(this.getActivity());
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	private void initControl()
	{
		context = ContextHelper.getApplicationContext();
		// Requires "albumdata" in the arguments. The album name fills the header, and its owner id
		// and id go into every request.
		musicAlbumInfor = getArguments().getParcelable("albumdata");

		loadingLayer = new LoadingLayer(context);
		initHeader(view, String.format(getString(R.string.user_home_musicalbum_musiclist_title), musicAlbumInfor.getAlbumName()));
		// Request code sent as "m".
		method = "y";
		containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		loadingLayer.initLoadingAnimation(view, this);
		mListView.setPageSize(20);
		mListView.setOnPageSrollListener(new OnPageScrollListener()
		{
			@Override
			public void onPageScrolled(int pageIndex)
			{
				requstNetWork(pageIndex);
			}
		});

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
	}

	protected void requstNetWork(final int pageIndex)
	{
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", method);
		// "uid" is the album owner and "aid" is the album, plus the page index and a size of 20
		// matching setPageSize.
		collections.addParams("uid", musicAlbumInfor.getOwnerId());
		collections.addParams("aid", musicAlbumInfor.getId());
		collections.addParams("pi", pageIndex);
		collections.addParams("size", 20);
		HttpUtils.doPostAsyn(context, "http://app.musicplayer.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler()
		{
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity)
			{
				// A response that arrives after the fragment is detached is ignored.
				if (UserIndexMusicAlbumMusicListFragment.this.isAdded() == false)
				{
					return;
				}
				loadingLayer.hideLoading();
				if (responseEntity.isSuccessed())
				{
					// The TypeToken keeps the generic element type so Gson builds MusicBasicEntity
					// objects rather than plain maps.
					List<MusicBasicEntity> listTemp = JsonHepler.getListEnityFromJsonString(responseEntity.getContent(),
							new TypeToken<List<MusicBasicEntity>>()
					{
					}.getType());
					if (listTemp != null)
					{
						// Later pages add into the list installed by page 1, then ask the adapter
						// to redraw. Page 1 makes listTemp both the field and the adapter's data.
						if (pageIndex != 1)
						{
							for (int i = 0; i < listTemp.size(); i++)
							{
								musicBasicEntities.add(listTemp.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							musicBasicEntities = listTemp;
							mAdapter = new UserMusicListDataAdapter(context, listTemp, callBackHander);
							mListView.setAdapter(mAdapter);
						}
						mListView.onPageFinished(listTemp.size());
					}
					else
					{
						// A null parse result counts as zero rows for the footer.
						mListView.onPageFinished(0);
					}
				}
				else
				{
					// Only pages after the first report the error to the footer, while the error
					// tip is shown for every page.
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
		// The title combines a fixed label with the album id.
		return "专辑歌曲列表:" + musicAlbumInfor.getId();
	}

	@Override
	public void fragmentInAnimation()
	{
		// Shows the fragment and pushes it as top, then requests page 1 when the animation ends;
		// nothing happens if the container is missing.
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
					requstNetWork(1);
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation()
	{
		// The fragment is popped as top immediately and removed from the manager after the
		// slide-out finishes.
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
					FragmentManagerHelper.removeFragment(pManager, UserIndexMusicAlbumMusicListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry()
	{
		// Retry restarts paging at page 1.
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}
}
