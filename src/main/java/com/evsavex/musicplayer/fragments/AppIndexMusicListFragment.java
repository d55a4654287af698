/*
 * Builds a music home page with five sections: recent hot, user recommendations, guest
 * recommendations, a user ranking grid and an all-loves list. Each section has a "more" button,
 * and every section except the ranking grid has a "play" button. onCreateView finds the views and
 * creates the five IProcessHttpData handlers, then calls init. Once DomainHelper.init reports
 * success, init requests all five sections. Each request goes through setOnDataAttache, which uses
 * a cache file if it has not expired and otherwise falls back to requestNetWork. Both paths end in
 * the section's handler, which parses the JSON and sets an adapter. The counters readLocalTimes
 * and requestNetTimes, together with isDragDownUpdating, decide when the loading layer or the
 * pull-to-refresh indicator is dismissed.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavex.common.AdUtil;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.IconMusicListAdapater;
import com.evsavex.musicplayer.adapter.UserRangeListAdapater;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.common.AsyncTaskUtils;
import com.common.DomainHelper;
import com.common.FileHelper;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.IProcessHttpData;
import com.common.interfaces.OnDomainGetDataCallBackListenner;
import com.common.interfaces.OnFileReadCompleted;
import com.common.net.HttpUtils;
import com.common.ui.LinearLayoutForListView;
import com.common.ui.RefreshableView;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.HttpResponseEntity;
import com.entity.MusicBasicEntity;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * The fragment passes itself to the loading layer as its IOnErrorRetry, so tapping retry after an
 * error comes back through onRetry.
 */
public class AppIndexMusicListFragment extends  BaseViewPagerFragment implements IOnErrorRetry {
	
		private final static String userRangeKey="range";
	private final static String allUsersLoveKey="alll";
	private final static String userRecomandKey="rec";
	private final static String recentHotKey="recent";
	private final static String guestUserUp2IndexKey="guestr";

	private View view;
	 private TextView tvMoreUserRecomand ;
	 private TextView tvMoreRecentHot ;
	 private TextView tvMoreGuestRecomand ;
	 private TextView tvMoreUserange;
	 private TextView tvMoreAllLoves ;
	 private TextView tvPlayUserRecomand ;
	 private TextView tvPlayGuestRecomend ;
	 private TextView tvPlayRecentHot ;
	 private TextView tvPlayAllLoves ;
	 
	private LinearLayoutForListView mListViewRecentHot;
	private LinearLayoutForListView mListViewUserRecomand;
	private LinearLayoutForListView mListViewGuestRecomand;
	private GridView gv_UserRangeList;
	private LinearLayoutForListView mListViewAllLoves;

	private Context context;
	private RefreshableView refreshableView;
	private LoadingLayer loadinglayer;

	private FragmentManager pManager;
	private FragmentManager fragmentManager;

	private int typeid;

	
	private IProcessHttpData hanlerAllLovesData;
	private IProcessHttpData hanlerUserRangeData;
	private IProcessHttpData hanlerGuestRecomandData;
	private IProcessHttpData hanlerUserRecomandData;
	private IProcessHttpData hanlerRecentHotData;
	
	/**
	 * True from the start of a pull to refresh until all of that round's requests succeed or one
	 * fails. While it is true, the cache is skipped and the refresh indicator is left open.
	 */
	private boolean isDragDownUpdating=false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// pManager is the activity's fragment manager. The "more" buttons add their fragments to
		// R.id.fragment_container through it.
		this.pManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		this.fragmentManager = FragmentManagerHelper
				.getSupportFragmentManager(this);
		view = inflater.inflate(R.layout.index_musiclist_fragment, container,
				false);
		// initControl must run before initControlListener, because the listeners attach to the
		// views it finds. initControlListener must run before init, because it creates the loading
		// layer and the handler fields that the request path reads.
		initControl();
		initControlListener();
		AdUtil.addAdTo(getActivity(), (LinearLayout)view.findViewById(R.id.ad_layout));
		init();
		return view;
	}

	/**
	 * 初始化listview和按钮
	 */
	private void initControl() {
		// This is the application context, not the activity. Adapters, the loading layer,
		// DomainHelper and most string lookups use it.
		context = ContextHelper.getApplicationContext();
		mListViewRecentHot = (LinearLayoutForListView) view
				.findViewById(R.id.lv_musiclist_recenthot);
		mListViewUserRecomand = (LinearLayoutForListView) view
				.findViewById(R.id.lv_musiclist_userrecomand);
		mListViewGuestRecomand = (LinearLayoutForListView) view
				.findViewById(R.id.lv_musiclist_guestrecomand);
		gv_UserRangeList = (GridView) view
				.findViewById(R.id.gv_musiclist_userrange);
		mListViewAllLoves = (LinearLayoutForListView) view
				.findViewById(R.id.lv_musiclist_allloves);
		tvMoreRecentHot=(TextView)view.findViewById(R.id.tv_recenthot_more_data);
		tvMoreUserRecomand=(TextView)view.findViewById(R.id.tv_userrecomand_more_data);
		tvMoreGuestRecomand=(TextView)view.findViewById(R.id.tv_guestrecomand_more_data);
		tvMoreUserange=(TextView)view.findViewById(R.id.tv_userrange_more_data);
		tvMoreAllLoves=(TextView)view.findViewById(R.id.tv_all_loves_more_data);
		refreshableView=(RefreshableView)view.findViewById(R.id.refreshable_view);
		tvPlayRecentHot=(TextView)view.findViewById(R.id.tv_play_recenthot);
		tvPlayUserRecomand=(TextView)view.findViewById(R.id.tv_play_userrecomand);
		tvPlayGuestRecomend=(TextView)view.findViewById(R.id.tv_play_guestrecomand);
		tvPlayAllLoves=(TextView)view.findViewById(R.id.tv_play_allloves);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The guard drops pulls while a refresh is already running. Resetting both
				// counters makes requestNetTimes count only this round's requests.
				if(!isDragDownUpdating){
					readLocalTimes=0;
					requestNetTimes=0;
					isDragDownUpdating=true;
					requestDataFromNetWork();
				}
			}
		}, 1000);
	}

	private void init() {
		// Both counters restart at zero, so a retry through onRetry does not carry counts over
		// from the failed attempt.
		readLocalTimes=0;
		requestNetTimes=0;
		DomainHelper.init(context, new OnDomainGetDataCallBackListenner() {
			@Override
			public void callBack(boolean states) {
				// If domain setup fails, no section is requested at all. The error tips lead back
				// to onRetry, which runs init again.
				if (!states) {
					loadinglayer.showLoadingErrorTips();
				} else {
					requestDataFromNetWork();
					//检测登陆状况
					UserAuthUtil.checkLoginedUser(context);
				}
			}
		});
	}
	/**
	 * 请求各个api接口的数据
	 */
	private void requestDataFromNetWork(){
		//设置热门歌单数据源
		setOnDataAttache("http://app.music-service.example/handle/ProcessHandle.ashx?m=c", "rch.dat", hanlerRecentHotData,3600000L);
		//设置用户推荐
		setOnDataAttache("http://app.music-service.example/handle/ProcessHandle.ashx?m=e", "urml.dat", hanlerUserRecomandData, 300000L);
		//设置用户个性推荐
		setOnDataAttache("http://app.music-service.example/handle/ProcessHandle.ashx?m=f", "upi.dat", hanlerGuestRecomandData, 600000L);
		//设置近期听歌范围排行数据源
		setOnDataAttache("http://app.music-service.example/handle/ProcessHandle.ashx?m=d", "usr.dat", hanlerUserRangeData, 18000000L);
		//设置大家都在听歌单列表
		setOnDataAttache("http://app.music-service.example/handle/ProcessHandle.ashx?m=g", "rcl.dat", hanlerAllLovesData, 18000000L);
	}
	
	/**
	 * These hold the last successfully parsed list for each section and stay null until the first
	 * success. The play buttons read them at click time.
	 */
	List<MusicBasicEntity> recentHotEntities;
	List<MusicBasicEntity> guestRecomandEntities;	
	List<MusicBasicEntity> userReomandEntities;	
	List<MusicBasicEntity> allLovesEntities;
	void addSheetToPlayList(List<MusicBasicEntity> entities){
		// A null list means the section has not loaded yet, so nothing happens. Otherwise the
		// whole playlist is replaced by the songs in list order. An empty list still shows the
		// toast and clears the playlist, adding nothing.
		if(entities!=null){
			ToastUtil.showToast("开始播放此歌单");
			PlayListUtils.clearUpPlayList();
			for(int i=0;i<entities.size();i++){
				PlayListUtils.addNewMusicToPlayList(context, entities.get(i));
			}
		}
	}
	/**
	 * 初始化监听
	 */
	private void initControlListener() {
		// 初始化载入动画
		loadinglayer = new LoadingLayer(context);
		loadinglayer.initLoadingAnimation(view, this);
		tvPlayRecentHot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSheetToPlayList(recentHotEntities);
			}
		});
		tvPlayUserRecomand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSheetToPlayList(userReomandEntities);
			}
		});
		tvPlayGuestRecomend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSheetToPlayList(guestRecomandEntities);				
			}
		});
		tvPlayAllLoves.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSheetToPlayList(allLovesEntities);				
			}
		});
		hanlerRecentHotData = new IProcessHttpData() {

			@Override
			public void processData(String data) {
				// Each handler parses the response envelope. Only when the envelope reports
				// success does it parse the content as a JSON list and install a new adapter.
				// Otherwise the section keeps its previous adapter and stored list.
				HttpContentEntity contentEntity = JsonHepler
						.getContentEntity(data);
				if (contentEntity.isSuccessed()) {
					// 获取热门列表
					recentHotEntities = JsonHepler
							.getListEnityFromJsonString(
									contentEntity.getContent(),
									new TypeToken<List<MusicBasicEntity>>() {
									}.getType());
					IconMusicListAdapater adapater = new IconMusicListAdapater(context, recentHotEntities);
					mListViewRecentHot.setAdapter(adapater);
				}
			}
		};
		hanlerUserRangeData = new IProcessHttpData() {

			@Override
			public void processData(String data) {
				HttpContentEntity contentEntity = JsonHepler
						.getContentEntity(data);
				if (contentEntity.isSuccessed()) {
					// 获取最经歌单的range user
					List<Users> usrRankEntities = JsonHepler
							.getListEnityFromJsonString(
									contentEntity.getContent(),
									new TypeToken<List<Users>>() {
									}.getType());
					// The ranking list is not kept in a field, because no play button uses it. The
					// adapter receives the activity's fragment manager.
					UserRangeListAdapater adapater = new UserRangeListAdapater(
							context, pManager, usrRankEntities);
					gv_UserRangeList.setAdapter(adapater);
				}

			}
		};
		hanlerGuestRecomandData = new IProcessHttpData() {

			@Override
			public void processData(String data) {
				HttpContentEntity contentEntity = JsonHepler
						.getContentEntity(data);
				if (contentEntity.isSuccessed()) {
					// 获取为您推荐的列表
					guestRecomandEntities = JsonHepler
							.getListEnityFromJsonString(
									contentEntity.getContent(),
									new TypeToken<List<MusicBasicEntity>>() {
									}.getType());
					IconMusicListAdapater adapater = new IconMusicListAdapater(
							context, guestRecomandEntities);
					mListViewGuestRecomand.setAdapter(adapater);
				}
			}
		};

		hanlerUserRecomandData = new IProcessHttpData() {

			@Override
			public void processData(String data) {
				HttpContentEntity contentEntity = JsonHepler
						.getContentEntity(data);
				if (contentEntity.isSuccessed()) {
					// 获取喜欢本歌单的人也喜欢
					userReomandEntities = JsonHepler
							.getListEnityFromJsonString(
									contentEntity.getContent(),
									new TypeToken<List<MusicBasicEntity>>() {
									}.getType());
					IconMusicListAdapater adapater = new IconMusicListAdapater(
							context, userReomandEntities);
					mListViewUserRecomand.setAdapter(adapater);
				}
			}
		};
		hanlerAllLovesData = new IProcessHttpData() {

			@Override
			public void processData(String data) {
				HttpContentEntity contentEntity = JsonHepler
						.getContentEntity(data);
				if (contentEntity.isSuccessed()) {
					// 获取所有用户喜欢的歌单
					allLovesEntities = JsonHepler
							.getListEnityFromJsonString(
									contentEntity.getContent(),
									new TypeToken<List<MusicBasicEntity>>() {
									}.getType());
					IconMusicListAdapater adapater = new IconMusicListAdapater(
							context, allLovesEntities);
					mListViewAllLoves.setAdapter(adapater);
				}
			}
		};
		tvMoreRecentHot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener reads the title through getActivity(), unlike the others, which
				// use the application context.
				String titleString=getActivity().getString(R.string.app_indicator_recenthot);
				showMoreMusicList(titleString, "http://app.music-service.example/handle/ProcessHandle.ashx?m=c");
			}
		});
		tvMoreAllLoves.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String titleString=context.getString(R.string.app_indicator_allloves);
				showMoreMusicList(titleString, "http://app.music-service.example/handle/ProcessHandle.ashx?m=g");
			}
		});
		tvMoreGuestRecomand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String titleString=context.getString(R.string.app_indicator_uptoindex);
				showMoreMusicList(titleString, "http://app.music-service.example/handle/ProcessHandle.ashx?m=f");
			}
		});
		tvMoreUserRecomand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String titleString=context.getString(R.string.app_indicator_userrecomand);
				showMoreMusicList(titleString, "http://app.music-service.example/handle/ProcessHandle.ashx?m=e");
			}
		});
		tvMoreUserange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   	// Each click builds a new UserRangeListFragment with url, title and type 1 as
				   	// arguments. It is added with an empty tag, so no existing instance is looked
				   	// up or reused.
				   	UserRangeListFragment fragment = new UserRangeListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://app.music-service.example/handle/ProcessHandle.ashx?m=m");
					bundle.putString("title", getString(R.string.ranklist_music_user_hot));
					bundle.putInt("type", 1);
					fragment.setArguments(bundle);
					FragmentManagerHelper.addNewFragmentToContainer(pManager,
							R.id.fragment_container, fragment, "");
			}
		});
		
	
	}
	/**
	 * 显示音乐列表
	 * @param title
	 * @param url
	 */
	private void showMoreMusicList(String title,String url){
		// The tag is the class name. A MoreMusicListFragment added earlier under this tag is found
		// and reused: its title and URL are updated and its entry animation replays, instead of a
		// second copy being stacked.
		String frgTag = MoreMusicListFragment.class.getName();
		MoreMusicListFragment frg = (MoreMusicListFragment) FragmentManagerHelper
				.getFragmentByTag(pManager, frgTag);
		// 判断当前fragment栈中，是否已经存在MoreMusicListFragment
		if (frg == null) {
			MoreMusicListFragment fragment =new MoreMusicListFragment();	
			fragment.setTitle(title);
			fragment.setMethodUrl(url);			
			FragmentManagerHelper.addNewFragmentToContainer(pManager,
					R.id.fragment_container, fragment, frgTag);
		} else {

			frg.setTitle(title);
			frg.setMethodUrl(url);
			frg.fragmentInAnimation();
		}
	}
	/**
	 * readLocalTimes counts sections served from an unexpired cache file. requestNetTimes counts
	 * network requests that are still waiting for a successful reply.
	 */
	int readLocalTimes=0;
	int requestNetTimes=0;
	/**
	 * 根据数据源设置列表数据
	 * @param url
	 * @param tempName
	 * @param processHttpData
	 * @param exireTime
	 */
	private void setOnDataAttache(String url,String tempName,
			IProcessHttpData processHttpData,final long exireTime) {
		// Outside a pull to refresh, the cache file named by tempName is tried first. During a
		// refresh, the else branch goes straight to the network.
		if(!isDragDownUpdating){
		// 读取缓存，未过期则直接使用
		FileHelper.readFileInAppDataDir(
				FileHelper.PRIVATE_APP_DATA_CACHE_DIR + tempName,
				new OnFileReadCompleted() {

					@Override
					public void onFileReadEnded(Object data,
							long lastModifiedTime) {
						Date dateNow = new Date();
						long now = dateNow.getTime();
						// The expiry is in milliseconds and is added to the file's modification
						// time. For the recent-hot section, 3600000 ms is one hour, so a file
						// written at time T is used until T + 3600000. After that, or if there is
						// no data or lastModifiedTime is not positive, the section goes to the
						// network.
						if (data != null && lastModifiedTime > 0
								&& exireTime+lastModifiedTime >= now) {
							processHttpData.processData(data.toString());
							readLocalTimes++;
							// The loading layer is hidden once the fourth cached section is
							// processed. For example, if four of the five files are fresh, it
							// hides at the fourth, and the fifth section's network reply later
							// takes requestNetTimes from 1 to 0.
							if(readLocalTimes==4){
								loadinglayer.hideLoading();
							}
						} else {
							// The counter is raised before the request starts, so the reply's
							// decrement always has a matching increment.
							requestNetTimes++;
							requestNetWork(url, tempName, processHttpData);
						}
					}
				});
		}
		else{
			// In a refresh every section takes this branch, so a five-section round raises
			// requestNetTimes to 5.
			requestNetTimes++;
			requestNetWork(url,tempName,processHttpData);
		}
	}
	private void requestNetWork(final String url,final String tempName,final IProcessHttpData processHttpData){
		// call() performs the GET, and its HttpResponseEntity is handed to onCallback.
		AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() {

			@Override
			public HttpResponseEntity call() {
				return HttpUtils.doGet(context, url);
			}
		}, new ICallback<HttpResponseEntity>() {

			@Override
			public void onCallback(HttpResponseEntity pCallbackValue) {
				// This runs on every response, whether it succeeded or failed, unless a pull to
				// refresh is in progress: that ends when all sections are in or one fails.
				if (!isDragDownUpdating)
					refreshableView.finishRefreshing();
				if (pCallbackValue.isSuccessed()) {
					requestNetTimes--;
					// Example: on a cold start with no cache files, five misses raise
					// requestNetTimes to 5. Each success subtracts one, and the fifth reaches 0
					// and hides the loading layer. In a refresh, reaching 0 instead clears the
					// flag and closes the refresh indicator.
					if(requestNetTimes==0){
					if(isDragDownUpdating){						
					isDragDownUpdating=false;
					refreshableView.finishRefreshing();
					}
					else {
						loadinglayer.hideLoading();
					}
					}
					// The handler runs after the counting, whatever the envelope says. The
					// response is then written to the cache file, so later loads skip the network
					// until it expires.
					processHttpData.processData(pCallbackValue.getResponseContent());
					// 向缓存文件写入数据
					// Content the server marks unsuccessful is not cached, so the next load asks again.
					if (JsonHepler.getContentEntity(pCallbackValue.getResponseContent()).isSuccessed())
						FileHelper.createFileInAppDataDir(
								FileHelper.PRIVATE_APP_DATA_CACHE_DIR + tempName,
								pCallbackValue.getResponseContent());
				} else {
					// A failure does not decrement requestNetTimes. For errors other than network
					// errors, the response content becomes the tip text. A network error shows the
					// dedicated network tips instead.
					if (pCallbackValue.getErrorType() != HttpErrorType.NetWorkError) {
						loadinglayer.setErrorTips(pCallbackValue.getResponseContent());
						loadinglayer.showLoadingErrorTips();
					} else {

						loadinglayer.showErrorNetTips();
					}
					// A single failed request ends the refresh. Replies that arrive later in the
					// same round see the flag as false and close the indicator directly.
					if(isDragDownUpdating){
						isDragDownUpdating=false;
						refreshableView.finishRefreshing();
					}
				}

			}
		});
	}

	@Override
	public void onRetry() {
		// Shows the loading tips again, then reruns init. That resets both counters and repeats
		// the domain check before the sections are requested.
		loadinglayer.showLoadingTips();
		init();
	}

	@Override
	protected String getCountTitle() {
		// This is the fixed title that the base pager class asks for.
		return "音乐主页";
	}

	
}
