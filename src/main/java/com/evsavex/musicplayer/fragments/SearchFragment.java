/*
 * Runs a song search screen with a keyword box, a sort selector, a paged result list and a list of
 * past keywords read from the local database. The Enter key, the search icon and taps on history
 * rows all go through checkInputKeyWord, which checks the text, stores it in history and asks
 * getSearchData for page 1. Scrolling asks getSearchData for later pages, and a sort change
 * reloads page 1. The fields searchKey, sortWay and listBasicEntities are shared by these paths. A
 * page-1 response installs a new adapter and a later page appends rows to the same list.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AnimationHelper;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.MusicListDataAdapter;
import com.evsavex.musicplayer.adapter.SearchHistoryListAdapater;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.ExecutorServiceManager;
import com.common.IMEUtil;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.db.DBOperationHepler;
import com.common.dialog.MAlertDialog;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;
import com.tools.CommonTools;

import java.util.List;

public class SearchFragment extends BaseNormalFragment implements OnFragmentAnimationListener,
		IOnErrorRetry {
	private Context context;
	private AnimationHelper animationHepler;
	private View view;
	private FragmentManager pManager;
	private ImageView imgSearch;
	private ImageView imgClear;
	private TextView tvBack;
	private EditText edtKeyWords;
	private RadioGroup rdgSortWay;
	private ListViewWithLoadingFooter mListView;
	private RelativeLayout emptyLayout;
	private TextView tvEmptyTitle;
	private LoadingLayer loadingLayer;
	private MusicListDataAdapter mAdapter;
	private FragmentCommunicationListener callBackHander;
	private RelativeLayout containerLayout;
	private ListView lvHistoryList;
	/**
	 * Filled from the background history query; the footer row sits at the position equal to its
	 * size.
	 */
	private List<String> listHistory;
	private View historyFooterView;
	/**
	 * The ordinal of each constant is what goes to the server, so reordering the constants changes
	 * the request.
	 */
	enum SortWay {
		SortByTime, SortByDefault
	}

	/**
	 * Last submitted keyword after whitespace handling; while it is null or empty, sort changes do
	 * nothing.
	 */
	private String searchKey;
	/**
	 * Same list object that the page-1 adapter holds, so appending to it updates the adapter's
	 * data.
	 */
	private List<MusicBasicEntity> listBasicEntities;
	/**
	 * Holds an enum ordinal, so SortByTime gives 0 and SortByDefault gives 1 in the "st"
	 * parameter.
	 */
	private int sortWay = SortWay.SortByDefault.ordinal();

	/**
	 * pManager must be set before fragmentInAnimation uses it, and initControl must run before
	 * initControlListener, which uses the views it looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.search_fragment, container, false);
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	/**
	 * The activity becomes the callback passed to each result adapter; if it lacks the interface,
	 * the exception is only logged and callBackHander stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCommunicationListener) {
			callBackHander = (FragmentCommunicationListener) activity;
		} else {
			try {
				throw new Exception("未实现接口ICallBackListener");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Page size 20 on the list matches the "size" sent in getSearchData, and the empty view shows
	 * the prompt text until a search returns nothing.
	 */
	private void initControl() {
		context = ContextHelper.getApplicationContext();
		animationHepler = new AnimationHelper(context);
		loadingLayer = new LoadingLayer(context);
		loadingLayer.initLoadingAnimation(view, this);
		loadingLayer.hideLoading();
		tvBack = (TextView) view.findViewById(R.id.tv_topfragment_title);
		edtKeyWords = (EditText) view.findViewById(R.id.ed_search_txt);
		imgSearch = (ImageView) view.findViewById(R.id.img_search);
		imgClear = (ImageView) view.findViewById(R.id.img_clear);
		rdgSortWay = (RadioGroup) view.findViewById(R.id.rdg_sortway);
		containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout_container);
		tvEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_title);
		tvEmptyTitle.setText("输入关键字,开始搜索吧");
		mListView.setBlankFooterEnable(true);
		mListView.setPageSize(20);
		mListView.setEmptyView(emptyLayout);

		lvHistoryList = (ListView) view.findViewById(R.id.lv_searchhistory);
		historyFooterView = LayoutInflater.from(context).inflate(
				R.layout.search_history_clear_template, lvHistoryList, false);

		// The footer takes the position right after the last history entry, which
		// mHistoryItemClick treats as the clear-history row.
		lvHistoryList.addFooterView(historyFooterView);

	}

	private void initControlListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});

		// Returning true consumes Enter. If Enter is delivered for both key down and key up, the
		// second call finds the same key in searchKey and returns early.
		edtKeyWords.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBreak = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					IMEUtil.hideIME(context, v);
					checkInputKeyWord();
					isBreak = true;
				}
				return isBreak;
			}
		});

		edtKeyWords.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the box reloads history and hides the clear icon; non-empty text only
				// shows the icon.
				if (s.length() == 0) {
					getSeachHistoryList();
					imgClear.setVisibility(View.GONE);
				} else {
					imgClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		imgClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgClear.setVisibility(View.GONE);
				edtKeyWords.setText("");
				// Resetting searchKey lets the same word be searched again instead of hitting the
				// duplicate check in checkInputKeyWord.
				searchKey = "";
				getSeachHistoryList();

			}
		});

		rdgSortWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// With no search yet, sortWay is left unchanged and nothing is requested.
				if (searchKey == null || searchKey.length() == 0) {
					// to do nothing
				} else {
					switch (checkedId) {
					case R.id.rdb_sort_default:
						sortWay = SortWay.SortByDefault.ordinal();
						break;
					case R.id.rdb_sort_by_time:
						sortWay = SortWay.SortByTime.ordinal();
						break;
					default:
						break;
					}
					// Paging restarts at 1 so that later scroll pages follow the new order.
					mListView.setCurrentPageIndex(1);
					getSearchData(searchKey, 1);
				}
			}
		});

		// The list supplies the next page index; the key is always the last submitted searchKey.
		mListView.setOnPageSrollListener(new OnPageScrollListener() {

			@Override
			public void onPageScrolled(int pageIndex) {
				getSearchData(searchKey, pageIndex);
			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IMEUtil.hideIME(context, v);
				checkInputKeyWord();
			}
		});

		lvHistoryList.setOnItemClickListener(mHistoryItemClick);
		mListView.setOnItemClickListener(mListOnItemClick);

		getSeachHistoryList();
	}

	/**
	 * The Handler is built on the calling UI thread, so the database read runs on the executor
	 * while the list update runs back on the UI thread. A null result hides the history list. Each
	 * call builds a new adapter, and choosing a word from it only fills the box without searching.
	 */
	private void getSeachHistoryList() {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						lvHistoryList.setVisibility(View.VISIBLE);
						listHistory = (List<String>) msg.obj;
						SearchHistoryListAdapater adapater = new SearchHistoryListAdapater(context,
								listHistory, new SearchHistoryListAdapater.IKeyWordsSeletedListener() {

									@Override
									public void onSelected(String keyWord) {
										edtKeyWords.setText(keyWord);
										edtKeyWords.setSelection(keyWord.length());
										edtKeyWords.requestFocus();
									}
								});
						lvHistoryList.setAdapter(adapater);

					} else {
						lvHistoryList.setVisibility(View.GONE);
					}
				}
			}
		};

		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				List<String> list = DBOperationHepler.getUserSearchHistoryList(context);
				Message msg = handler.obtainMessage(1, list);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * An empty result after CommonTools.replaceWhiteSpaces shows a tip instead of searching. Focus
	 * moves to the title so the box stops editing. History stores the raw box text, while
	 * searchKey stores the processed text.
	 */
	private void checkInputKeyWord() {
		String tempKey = CommonTools.replaceWhiteSpaces(edtKeyWords.getText().toString());

		if (tempKey.length() == 0) {
			ToastUtil.showToast(R.string.search_fragment_tip);
		} else {
			edtKeyWords.clearFocus();
			tvBack.requestFocus();
			lvHistoryList.setVisibility(View.GONE);
			if (tempKey.equals(searchKey)) {
				return; // 防止重复搜索
			}
			searchKey = tempKey;
			mListView.setCurrentPageIndex(1);
			DBOperationHepler.addNewSearchHistory(context, edtKeyWords.getText().toString());
			getSearchData(searchKey, 1);
		}
	}

	/**
	 * Only page 1 shows the full loading layer; later pages rely on the list footer. Responses
	 * that arrive after the fragment is detached are dropped through isAdded.
	 */
	private void getSearchData(final String key, final int pageIndex) {
		if (pageIndex == 1) {
			loadingLayer.showLoadingTips();
		}
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "q");
		collections.addParams("key", key);
		collections.addParams("st", sortWay);
		collections.addParams("pi", pageIndex);
		collections.addParams("size", 20);

		HttpUtils.doPostAsyn(context, "http://app.musicservice.example/handle/ProcessHandle.ashx",
				collections.getParamsString(), new HttpCallBackHanler() {

					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
						if (isAdded()) {
							if (responseEntity.isSuccessed()) {
								if (pageIndex == 1) {
									loadingLayer.hideLoading();
								}
								List<MusicBasicEntity> listTemp = JsonHepler
										.getListEnityFromJsonString(responseEntity.getContent(),
												new TypeToken<List<MusicBasicEntity>>() {
												}.getType());
								if (listTemp != null) {
									// Later pages go into listBasicEntities, the list the adapter
									// was built with, so notifyDataSetChanged is enough to show
									// them.
									if (pageIndex != 1) {
										for (int i = 0; i < listTemp.size(); i++) {
											listBasicEntities.add(listTemp.get(i));
										}
										mAdapter.notifyDataSetChanged();
									} else {
										listBasicEntities = listTemp;
										mAdapter = new MusicListDataAdapter(context, listTemp,
												callBackHander);
										mListView.setAdapter(mAdapter);
									}
									// Reports how many items this page returned, for example 20
									// for a full page.
									mListView.onPageFinished(listTemp.size());
								} else {
									// the key is user input, escape it before embedding in HTML
									tvEmptyTitle.setText(Html
											.fromHtml("没有搜索到有关"
													+ "\""
													+ "<font color=\"#cc0033\"><b>"
													+
													(key == null ? null : TextUtils.htmlEncode(key))
													+
													"</b></font>"
													+ "\"" + "的歌曲"));
									mListView.setAdapter(null);
									mListView.onPageFinished(0);
								}
							} else {
								// For page 2 or later, the list footer is also told so it can
								// handle the failed load.
								if (pageIndex > 1) {
									mListView.onErrorHappend();
								}
								loadingLayer.setErrorTips(responseEntity.getContentMsg());
								loadingLayer.showLoadingErrorTips();
							}
						}
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType, String errorMsg,
							String url) {
						// Network failures get their own tips; other errors show the message
						// supplied with the callback.
						if (errorType == HttpErrorType.NetWorkError) {
							loadingLayer.showErrorNetTips();
						} else {
							loadingLayer.setErrorTips(errorMsg);
							loadingLayer.showLoadingErrorTips();
						}
						if (pageIndex > 1) {
							mListView.onErrorHappend();
						}
					}
				});

	}

	/**
	 * With three history entries, positions 0 to 2 are keywords and position 3 is the footer.
	 */
	AdapterView.OnItemClickListener mHistoryItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View conView, int position, long id) {
			if (listHistory != null) {
				// the footer item after the last history entry clears the history
				if (position == listHistory.size()) {
					IMEUtil.hideIME(context, conView);
					final MAlertDialog dialog = new MAlertDialog(getActivity());
					dialog.setContent("确定清空搜索记录吗?");
					dialog.setTitle("清空记录");
					dialog.setPositiveButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DBOperationHepler.clearSearchHistory(context);
							lvHistoryList.setVisibility(View.GONE);
						}
					});
				} else {
					// A tapped history word runs a full search, the same as pressing Enter.
					String words = listHistory.get(position);
					edtKeyWords.setText(words);
					edtKeyWords.setSelection(words.length());
					lvHistoryList.setVisibility(View.GONE);
					IMEUtil.hideIME(context, conView);
					checkInputKeyWord();
				}
			}
		}
	};

	/**
	 * Tapping a result replaces the play list with that one song; positions past the data, such as
	 * the footer, are ignored.
	 */
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View conView, int position, long id) {
			if (listBasicEntities != null && position < listBasicEntities.size()) {
				PlayListUtils.clearUpPlayList();
				PlayListUtils.addNewMusicToPlayList(context, listBasicEntities.get(position));
				ToastUtil.showToast(R.string.common_press_to_play);
			}
		}
	};

	/**
	 * Does nothing before the view exists. When the slide ends, the keyword box gets focus and the
	 * keyboard opens; the fragment is shown and pushed as the top fragment right away.
	 */
	@Override
	public void fragmentInAnimation() {
		if (containerLayout != null) {
			animationHepler.startTweenAnimation(containerLayout, R.anim.slide_in_right,
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							edtKeyWords.requestFocus();
							IMEUtil.showIME(context, edtKeyWords);
						}
					});
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
		}
	}

	/**
	 * The fragment leaves the top-fragment stack at once, but it is removed only when the
	 * slide-out ends, so the animation stays visible.
	 */
	@Override
	public void fragmentOutAnimation() {
		if (containerLayout != null) {
			edtKeyWords.clearFocus();
			IMEUtil.hideIME(context, edtKeyWords);
			FragmentManagerHelper.removeTopShowFragment(this);
			animationHepler.startTweenAnimation(containerLayout, R.anim.slide_out_right,
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							FragmentManagerHelper.removeFragment(pManager, SearchFragment.this);
						}
					});
		}
	}

	/**
	 * initControl passed this fragment to loadingLayer as its retry target. A retry always reloads
	 * page 1 with the last key, even when a later page failed.
	 */
	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips();
		getSearchData(searchKey, 1);
	}

}
