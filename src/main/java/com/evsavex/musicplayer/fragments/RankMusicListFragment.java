/*
 * Shows one ranked song list, fetched from a URL passed in the fragment's arguments and loaded
 * twenty songs per page as the list scrolls. The slide-in animation shows the fragment and starts
 * the first request once the animation ends, and only if nothing has loaded yet. Each request runs
 * in the background, and its reply goes through processHandle, which either creates the adapter
 * over the first page or appends later pages to the same list. Tapping a row replaces the play
 * list with that song, and tapping the title slides the fragment out and removes it.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.RankMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.AsyncTaskUtils;
import com.common.JsonHepler;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.IProcessHttpData;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpResponseEntity;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RankMusicListFragment extends BaseNormalFragment implements IOnErrorRetry,
		OnFragmentAnimationListener {

	private static final String TAG = "RankMusicList";

	/**
	 * Page number sent as the pi query value; it starts at 1 and is overwritten by the list's
	 * page-scroll callback, so onRetry reloads the last page asked for.
	 */
	private int currentPageIndex = 1;

	private ListViewWithLoadingFooter mListView;
	private RankMusicListDataAdapter mAdapter;

	private View view;
	private String dataUrl;
	private TextView tvTitle;
	private LoadingLayer loadingLayer;
	private Context context;
	/**
	 * Created from the first page and then shared with the adapter, so later pages are added to
	 * this same list and shown after notifyDataSetChanged.
	 */
	private List<MusicBasicEntity> listMusicEntities;
	private String title;
	private IProcessHttpData processHandle;
	private FragmentManager fManager;

	/**
	 * Stays null when the host activity does not implement the interface, and is passed to the
	 * adapter as it is.
	 */
	private FragmentCommunicationListener callBackHander;

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View conView, int position,
				long arg3) {
			// Ignores a tap whose position is beyond the loaded songs.
			if (listMusicEntities != null
					&& position < listMusicEntities.size()) {
				// Clears the play list first, so the tapped song becomes its only entry.
				PlayListUtils.clearUpPlayList();

				PlayListUtils.addNewMusicToPlayList(context,
						listMusicEntities.get(position));
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCommunicationListener) {
			callBackHander = (FragmentCommunicationListener) activity;
		} else {
			try {
				throw new Exception("未实现接口" + "ICallBackListener");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());

		view = inflater.inflate(R.layout.rank_musiclist_fragment, container,
				false);

		initControl();
		initControlListener();

		// Must follow initControl and initControlListener, because the animation end uses dataUrl,
		// loadingLayer and processHandle.
		fragmentInAnimation();

		return view;
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);

		mListView = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_musiclist);
		loadingLayer.initLoadingAnimation(view, this);

		tvTitle = (TextView) view.findViewById(R.id.music_catalog_name);
	}

	private void initControlListener() {

		Bundle bundle = getArguments();
		dataUrl = bundle.getString("url");
		title = bundle.getString("title");
		tvTitle.setText(title);
		// Must match the size=20 put in every request URL, so the list can tell a short page from
		// a full one.
		mListView.setPageSize(20);

		mListView.setOnItemClickListener(mListOnItemClick);

		mListView.setOnPageSrollListener(new OnPageScrollListener() {

			@Override
			public void onPageScrolled(int pageIndex) {
				currentPageIndex = pageIndex;
				// With dataUrl ending in "?id=3", page 2 requests "?id=3&pi=2&size=20".
				getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex + "&size=20",
						context);
			}
		});

		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});

		processHandle = new IProcessHttpData() {

			@Override
			public void processData(String data) {

				// Drops replies that arrive after the fragment is no longer added to its activity.
				if (isAdded()) {

					HttpContentEntity contentEntity = JsonHepler
							.getContentEntity(data);

					if (contentEntity.isSuccessed()) {
						List<MusicBasicEntity> tempBasicEntities = JsonHepler
								.getListEnityFromJsonString(contentEntity
										.getContent(),
										new TypeToken<List<MusicBasicEntity>>() {
										}.getType());
						// A null adapter means this is the first page: the parsed list becomes the
						// backing list.
						if (mAdapter == null) {
							listMusicEntities = tempBasicEntities;
							mAdapter = new RankMusicListDataAdapter(context,
									listMusicEntities, callBackHander);
							mListView.setAdapter(mAdapter);
						} else {
							if (listMusicEntities != null) {
								for (int i = 0; i < tempBasicEntities.size(); i++) {
									listMusicEntities.add(tempBasicEntities
											.get(i));
								}
								mAdapter.notifyDataSetChanged();
							}
						}
						// Passes the number of songs received, e.g. 20 for a full page or 7 for a
						// last partial page.
						mListView.onPageFinished(tempBasicEntities.size());
					} else {
						mListView.onErrorHappend();
					}
				}
			}
		};
	}

	/**
	 * The HTTP GET runs off the UI thread through AsyncTaskUtils, and the callback then handles
	 * the HttpResponseEntity.
	 */
	protected void getdataFromNetWork(final String url, final Context context) {

		AsyncTaskUtils.doAsync(null,
				new ICallable<HttpResponseEntity>() {
					@Override
					public HttpResponseEntity call() {
						return HttpUtils.doGet(context, url);
					}
				}, new ICallback<HttpResponseEntity>() {

					@Override
					public void onCallback(HttpResponseEntity pCallbackValue) {

						// The error screen appears only when nothing has loaded yet; after the
						// first page, a failed response still goes to processData.
						if (!pCallbackValue.isSuccessed() && mAdapter == null) {
							loadingLayer.showErrorNetTips();
						} else {
							// Only the first page hides the full-screen loading layer, because
							// later pages load while the list is already showing.
							if (currentPageIndex == 1) {
								loadingLayer.hideLoading();
							}
							processHandle.processData(pCallbackValue
									.getResponseContent());
						}
					}
				});
	}

	/**
	 * Shows the fragment and pushes it as the top shown fragment at the same moment the slide-in
	 * starts.
	 */
	@Override
	public void fragmentInAnimation() {

		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);

		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);

			FragmentManagerHelper.showFragment(fManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);

			containerAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (mAdapter == null) {
						loadingLayer.showLoadingTips();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Starts the first load only after the slide-in ends, and skips it when
					// returning to a list that already has an adapter.
					if (mAdapter == null) {
						getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex + "&size=20",
								context);
					}
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation() {
		final RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);

			// Pops the top shown fragment right away, but removes the fragment only after the
			// slide-out ends, so the animation stays visible.
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentManagerHelper.removeFragment(fManager,
							RankMusicListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips();
		getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex + "&size=20",
				context);
	}

	@Override
	protected String getFragmentTitle() {
		return "歌曲TOP500:" + title;
	}
}
