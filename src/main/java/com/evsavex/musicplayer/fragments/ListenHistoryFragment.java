/*
 * Shows the listen history as a paged list that slides in and out. History rows in the local
 * database hold only music ids. For each page, a background thread reads up to 20 rows and hands
 * them to the main handler. The handler joins the ids into one server request, merges the returned
 * details into entities in database order, and passes them to setListData. Page 1 replaces the
 * list; later pages append to it. A broadcast receiver refreshes the adapter when the play list
 * changes. Buttons clear the history or copy the loaded entries into the play list.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.ListenHistoryMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.ExecutorServiceManager;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.InforAlertDialog;
import com.common.dialog.MAlertDialog;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 最近播放列表
 */
public class ListenHistoryFragment extends BaseNormalFragment implements
OnFragmentAnimationListener, IOnErrorRetry{
	static final String TAG="ListenHistoryFragment";
	private View view;
	
	private FragmentManager fragmentManager;
	private TextView tvFragmentTitle;
	private ListViewWithLoadingFooter mListView;
	/**
	 * 1 means the first page; setListData reads it to choose between replacing and appending, and
	 * the scroll listener advances it.
	 */
	int currentPageIndex=1;
	private ListenHistoryMusicListDataAdapter mAdapater;
	/**
	 * Replaced wholesale by page 1 and grown in place by later pages; the same list was handed to
	 * the adapter.
	 */
	private List<MusicBasicEntity> listRecord;
	/**
	 * The application context, set in initControl; initControlListener needs it to register the
	 * receiver.
	 */
	private Context context;
	private PlayMusicChangedReceiver playChangedReciver;
	private ImageView imgClearHistory;
	
	private LoadingLayer loadinglayer;
	
	private LinearLayout playAllContainer;  //添加所有音乐命令
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initControl must run before initControlListener, which attaches listeners to the views
		// and context it sets up. The slide-in animation starts last, and its end triggers the
		// first load.
		view = inflater.inflate(R.layout.listenhistory_fragment, container,
				false);
		fragmentManager=FragmentManagerHelper.getSupportFragmentManager(getActivity());
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	private void initControl(){
		context=ContextHelper.getApplicationContext();
		loadinglayer=new LoadingLayer(context);
		// The loading layer stays visible until setListData hides it, and its retry action calls
		// back into onRetry.
		loadinglayer.initLoadingAnimation(view, this);
		loadinglayer.showLoadingTips();
		
		playAllContainer=(LinearLayout) view.findViewById(R.id.playallContainer);
		tvFragmentTitle=(TextView) view.findViewById(R.id.music_catalog_name);
		mListView=(ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		// Matches the 20 rows that getListenHistory reads per page.
		mListView.setPageSize(20);
		imgClearHistory=(ImageView) view.findViewById(R.id.bt_clear_listenhistory);
	}
	/**
	 * 注册监听函数
	 */
	private void initControlListener(){
		playChangedReciver=new PlayMusicChangedReceiver();
		// Registered on the application context, so onDestroy must unregister it on the same
		// context.
		IntentFilter intentFilter=new IntentFilter("com.common.action.Y2002DJ_MUSIC_PLAYLIST_SERVICE_BROADCAST");
		context.registerReceiver(playChangedReciver, intentFilter);
		tvFragmentTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});
		imgClearHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing to clear until at least one page has loaded and the adapter exists.
				if (listRecord==null || listRecord.size()==0 || mAdapater==null) {
					return;
				}
				final MAlertDialog dialog=new MAlertDialog(getActivity());
				dialog.setContent(R.string.delete_tips);
				dialog.setTitle(R.string.listenhistory_delete_title);
				dialog.setPositiveButtonListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// On success, clears the in-memory list as well and notifies the adapter,
						// so the screen matches the emptied table.
						if (DBOperationHepler.clearListenHirtoryRecord(context)) {
							InforAlertDialog autodialog=new InforAlertDialog(getActivity());
							autodialog.setIcon(R.drawable.dialog_icon_info);
							autodialog.setTitle("删除");
							autodialog.setContent("删除成功");
							listRecord.clear();
							mAdapater.notifyDataSetChanged();
						}else {
							InforAlertDialog autodialog=new InforAlertDialog(getActivity());
							autodialog.setIcon(R.drawable.dialog_icon_error);
							autodialog.setTitle("删除");
							autodialog.setContent("删除失败");
						}
					}
				});
			}
		});
		playAllContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Replaces the play list with every entry loaded so far, in list order; pages not
				// yet scrolled to are not included.
				if (listRecord==null ||listRecord.size()==0) {
					return;
				}
				PlayListUtils.clearUpPlayList();
				for (int i = 0; i < listRecord.size(); i++) {
					MusicBasicEntity entity=listRecord.get(i);
					PlayListUtils.addNewMusicToPlayList(context, entity);
				}
				mAdapater.notifyDataSetChanged();
				ToastUtil.showToast(R.string.common_add_to_play);
			}
		});
		
		mListView.setOnItemClickListener(mLeftListOnItemClick);
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			
			@Override
			public void onPageScrolled(int pageIndex) {
				currentPageIndex=pageIndex;
				getListenHistory(currentPageIndex);
			}
		});
	}
	
	/**
	 * A tapped entry already in the play list, as judged by contains, is ignored. Otherwise the
	 * play list is cleared and holds only that song.
	 */
	AdapterView.OnItemClickListener mLeftListOnItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View conView, int postion, long arg3) {
			if (listRecord==null || postion>=listRecord.size()) return;
			MusicBasicEntity localentity=listRecord.get(postion);
			//如果播放列表中重复，则不再加入播放列表
			if (PlayListUtils.getPlayList().contains(localentity)) {
				return;
			}
			PlayListUtils.clearUpPlayList();
			PlayListUtils.addNewMusicToPlayList(context, localentity);
			mAdapater.notifyDataSetChanged();
		}
	};
	
	/**
	 * A null list only hides the loading layer: the data and the footer stay unchanged. Otherwise,
	 * page 1 installs the list with a fresh adapter, later pages append to the existing one, and
	 * the footer is told how many rows arrived.
	 */
	private void setListData(List<MusicBasicEntity> list){
		loadinglayer.hideLoading();
		if (list!=null) {
			if (currentPageIndex!=1) {
				for (int i = 0; i < list.size(); i++) {
					listRecord.add(list.get(i));
				}
				mAdapater.notifyDataSetChanged();
			}else {
				listRecord=list;
				mAdapater=new ListenHistoryMusicListDataAdapter(getActivity(), listRecord);
				mListView.setAdapter(mAdapater);
			}
			mListView.onPageFinished(list.size());
		}
	}
	
	@Override
	protected String getFragmentTitle() {
		return "最近播放列表";
	}

	/**
	 * Shows the fragment and pushes it as the top fragment. The first page is requested only when
	 * the slide-in ends. If the container is missing, nothing is shown and nothing is loaded.
	 */
	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout=(RelativeLayout) view.findViewById(R.id.listenhistory_container);
		Animation containerAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		if (containerLayout!=null) {
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(fragmentManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getListenHistory(currentPageIndex);
				}
			});
		}
	}

	/**
	 * Pops the fragment from the top stack at once, but removes it from the manager only after the
	 * slide-out finishes.
	 */
	@Override
	public void fragmentOutAnimation() {
		RelativeLayout containerLayout=(RelativeLayout) view.findViewById(R.id.listenhistory_container);
		Animation containerAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		if (containerLayout!=null) {
			containerLayout.startAnimation(containerAnimation);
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
					FragmentManagerHelper.removeFragment(fragmentManager, ListenHistoryFragment.this);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(playChangedReciver);
	}
	class PlayMusicChangedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "msg" extra must name a PlayListEnum constant: valueOf throws
			// IllegalArgumentException for any other name and NullPointerException if the extra is
			// missing.
			CommonEnum.PlayListEnum msgType = CommonEnum.PlayListEnum.valueOf(intent.getStringExtra("msg"));
            switch(msgType){
                case UPDATE_PLAYLIST:{
                	if (mAdapater!=null) {
						mAdapater.notifyDataSetChanged();
					}
                	break;
                }
                default:
                	break;
            }
		}
		
	}

	/**
	 * Shows the loading tips again and reloads from page 1.
	 */
	@Override
	public void onRetry() {
		loadinglayer.showLoadingTips();
		getListenHistory(1);
	}
	Handler handler=new Handler();
	/**
	 * Reads a page from the database on an executor thread, then posts to the main handler. The
	 * handler builds the detail request there, and its callbacks report through setListData or the
	 * error views.
	 */
	private void getListenHistory(final int pageIndex) {
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// A 500 ms pause before the database read; an interruption only ends the pause
					// early.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				// Up to 20 history rows for the requested page.
				final List<Map<String, Object>> listTemp=DBOperationHepler.getListenListory(context, pageIndex, 20);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						/**
						 *查看是否有最近播放的音乐 
						 */
						if (listTemp==null || listTemp.size()<=0) {
							// An empty page hides the loading layer and leaves the existing list
							// as it is.
							setListData(null);
							return;
						}
						/**
						 * 音乐列表
						 */
						final List<MusicBasicEntity> TempDataList=new LinkedList<MusicBasicEntity>();
						/**
						 * 音乐列表请求参数
						 */
						StringBuffer sBuffer=new StringBuffer();
						
						//组成列表，调用获取音乐详细信息接口获取数据
						for (int i = 0; i < listTemp.size(); i++) {
							// Each row becomes a placeholder entity holding only its id, and the
							// ids are joined with commas. For example, musicid 7, 3 and 9 give
							// "7,3,9", and the placeholders stay in that order.
							MusicBasicEntity historyEntity=new MusicBasicEntity();
							Map<String, Object> currentItemMap=listTemp.get(i);
							historyEntity.setId(Integer.parseInt(
									currentItemMap.get("musicid").toString()));
							TempDataList.add(historyEntity);
							sBuffer.append(currentItemMap.get("musicid").toString());
							//如果当前不是最后一条数据
							if (i<listTemp.size()-1) {
								sBuffer.append(",");
							}
						}
						HttpParamCollections collections=new HttpParamCollections();
						collections.addParams("m", "ai");
						collections.addParams("ids", sBuffer.toString());
						// The logged-in user's identity is appended to the parameters after an
						// extra "&".
						HttpUtils.doPostAsyn(context,
								"https://app.musicservice.example/handle/ProcessHandle.ashx",
								collections.getParamsString()+"&"+UserAuthUtil.getLoginedUserIdentify(),
								new HttpCallBackHanler() {
									
									@Override
									public void onRequestCompleteCallBack( HttpContentEntity responseEntity) {
										if (responseEntity.isSuccessed()) {
											List<Map<String, Object>> listMusicInfor=JsonHepler.getList(responseEntity.getContent());
											if (listMusicInfor==null || listMusicInfor.size()==0) {
												setListData(null);
												return;
											}
											Integer musicId=0;
											// Each returned item is matched by id against the
											// placeholders and fills the first one that matches.
											// Placeholders with no match keep only their id, and
											// the list stays in database order, not reply order.
											for (int i = 0; i < listMusicInfor.size(); i++) {
												Map<String, Object> currentObject=listMusicInfor.get(i);
												musicId=Integer.parseInt(currentObject.get("id").toString());
												//遍历查找相同歌曲，并且把数据内容记录下来
												for (int j = 0; j < TempDataList.size(); j++) {
													MusicBasicEntity tEnity=TempDataList.get(j);
													if (tEnity.getId()==musicId) {
														tEnity.setDomainId(Integer.parseInt(currentObject.get("domainid").toString()));
														tEnity.setSongName(currentObject.get("songname").toString());
														tEnity.setNickName(currentObject.get("nickname").toString());
														tEnity.setMusicUrl(currentObject.get("songurl").toString());
														tEnity.setOwnerId(Integer.parseInt(currentObject.get("ownerid").toString()));
														tEnity.setHeadPic(currentObject.get("headpic").toString());
														break;
													}
												}
											}
											setListData(TempDataList);
										}else if (pageIndex==1) {
											loadinglayer.showLoadingErrorTips();
										}else {
											mListView.onErrorHappend();
										}
									}
									
									@Override
									public void onErrorCallBack( HttpErrorType errorType, String errorMsg,
											String interfaceName) {
										if (pageIndex==1) {
											// Network errors get their own tip; every other error
											// type shows the generic loading error.
											if (errorType==HttpErrorType.NetWorkError) {
												loadinglayer.showErrorNetTips();
											}else {
												loadinglayer.showLoadingErrorTips();
											}
										}else {
											mListView.onErrorHappend();
										}
										
									}
								});
					}
				});
			}
		});
		
	}
}
