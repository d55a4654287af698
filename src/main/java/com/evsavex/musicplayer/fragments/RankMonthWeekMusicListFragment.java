/*
 * Shows a paged list of ranked songs for one month or one week, lets the user step or pick the
 * period, and on a tap replaces the play list with the chosen song. The arguments supply a base
 * URL, a title and a type, where 1 means month and anything else means week. The first page is
 * requested when the slide-in animation ends, and later pages come from the list's page-scroll
 * callback. The first successful response sets the period bounds from the server time. A period
 * change from the arrows or the date dialog runs setDateTitle and then calculateTime, which adds
 * bt/et range parameters to the URL and reloads from page one.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AppConfig;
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
import com.common.dialog.DateAlertDialog;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.IProcessHttpData;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.common.ui.wheelview.OnWheelScrollListener;
import com.common.ui.wheelview.WheelView;
import com.entity.HttpContentEntity;
import com.entity.HttpResponseEntity;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RankMonthWeekMusicListFragment extends BaseNormalFragment
		implements IOnErrorRetry, OnFragmentAnimationListener {
	private static final String TAG = "RankMusicList";
	private View view;
	private Context context;
	private FragmentManager fManager;
	private LoadingLayer loadingLayer;
	private ListViewWithLoadingFooter mListView;
	private RankMusicListDataAdapter mAdapter;
	private FragmentCommunicationListener callBackHander;

	private List<MusicBasicEntity> listMusicEntities;
	private IProcessHttpData processHandle;
	/**
	 * dataUrl is methodUrl plus the bt/et range once a period has been chosen; each request
	 * appends pi and size to it.
	 */
	private String dataUrl;
	/**
	 * methodUrl keeps the base URL from the arguments unchanged, so each new range replaces the
	 * old bt/et instead of adding to them.
	 */
	private String methodUrl;
	private String title;
	private int currentPageIndex = 1;
	private int dateType;
	private boolean isScrolling=false;
	private boolean isInitedTime=false;
	private TextView tvTitle;
	private TextView tvPre, tvNext, tvDateCurrent;
	/**
	 * currentDate is the period of the data last requested, serverDate is the latest period that
	 * Next may reach, and selectedDate is the period shown in the title.
	 */
	private Calendar currentDate, serverDate,selectedDate;
	DateAlertDialog dialog;
	private int currentYear, currentMonthOrWeek;
	/**
	 * currentMonthOrWeekIndex stays -1 until the dialog's OK button is first pressed; after that
	 * it is passed back into each new dialog.
	 */
	private int currentYearIndex = -1, currentMonthOrWeekIndex = -1;
	private int maxYear;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCommunicationListener) {
			// Kept so that it can be handed to the list adapter; it stays null when the activity
			// does not implement the interface.
			callBackHander = (FragmentCommunicationListener) activity;
		} else {
			try {
				throw new Exception("未实现接口ICallBackListener");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.ranklist_month_week_fragment, container, false);
		// initControl must find the views before initControlListener wires them up, and
		// fragmentInAnimation needs both view and context.
		initControl();
		initControlListener();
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
		tvPre = (TextView) view.findViewById(R.id.tv_ranklist_pre);
		tvNext = (TextView) view.findViewById(R.id.tv_ranklist_next);
		tvDateCurrent = (TextView) view.findViewById(R.id.tv_ranklist_datecurrent);
		currentDate = Calendar.getInstance();
		serverDate = Calendar.getInstance();
		selectedDate=Calendar.getInstance();
	}

	private void initControlListener() {
		Bundle bundle = this.getArguments();
		dataUrl = bundle.getString("url");
		methodUrl=dataUrl;
		title = bundle.getString("title");
		tvTitle.setText(title);
		dateType=bundle.getInt("type");
		

		// Matches the size=20 sent with every request, so that a full page of 20 can be told apart
		// from a short last page.
		mListView.setPageSize(20);
		mListView.setOnItemClickListener(mListOnItemClick);
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int pageIndex) {
				// The index is stored before the request is sent, because the callback only
				// accepts a URL built from the current index.
				currentPageIndex = pageIndex;
				getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex
						+ "&size=20", context);
			}
		});

		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});
		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next works only while the period last fetched lies before serverDate.
				if (currentDate.getTimeInMillis() < serverDate
						.getTimeInMillis()) {
					setDateTitle(1);
					calculateTime();
				}
			}
		});
		tvPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Previous works only while the shown period lies after AppConfig.MIN_DATE.
				if (selectedDate.getTimeInMillis() > AppConfig.MIN_DATE
						.getTimeInMillis()) {
					setDateTitle(-1);
					calculateTime();
				}
			}
		});
		tvDateCurrent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog = new DateAlertDialog(getActivity(), serverDate,
						selectedDate, dateType);
				// the year wheel starts at 2011
				currentYearIndex=selectedDate.get(Calendar.YEAR)-AppConfig.MIN_DATE_YEAR;
				dialog.setCurrentYear(currentYearIndex);
				dialog.setCurrentWeekOrMonthIndex(currentMonthOrWeekIndex);
				dialog.setYearScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
						// While the year wheel moves, the second wheel is locked and isScrolling
						// makes the OK button ignore presses.
						dialog.setSecondCanScroll(false);
						isScrolling=true;
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						dialog.setSecondCanScroll(true);
						isScrolling=false;
						currentYear = Integer.parseInt(wheel.getAdapter()
								.getItem(wheel.getCurrentItem()));
						// The wheel's year goes on a copy: selectedDate moves only on OK, and stays on its
						// Sunday or 1st.
						Calendar yearDate = (Calendar) selectedDate.clone();
						yearDate.set(Calendar.YEAR, currentYear);
						dialog.setSecondAdapter(yearDate);
					}
				});
				dialog.setPositiveButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The second wheel may still hold values for the old year until the year
						// scroll finishes.
						if(isScrolling){
							return;
						}
						currentYearIndex=dialog.getCurrentYearIndex();
						currentMonthOrWeekIndex=dialog.getCurrentWeekOrMonthIndex();
						dialog.dismiss();
						currentYear = dialog.getCurrentYearValue();
						currentMonthOrWeek = dialog
								.getCurrentMonthOrWeekValue();

						// Month example: a dialog value of 3 first sets MONTH to 3 and then steps
						// back one, giving MONTH 2, which is the third month because Calendar
						// counts months from 0.
						selectedDate.set(Calendar.YEAR, currentYear);
						// type 1: month ranking, otherwise week ranking
						if (dateType == 1) {
							selectedDate.set(Calendar.MONTH, currentMonthOrWeek);
							selectedDate.add(Calendar.MONTH, -1);
						} else {
							selectedDate.set(Calendar.WEEK_OF_YEAR,
									currentMonthOrWeek);
						}
						// With addValue 0 this only snaps the date and refreshes the title;
						// calculateTime then fetches, unless the period is unchanged.
						setDateTitle(0);
						calculateTime();

					}
				});
			}
		});

		processHandle = new IProcessHttpData() {

			@Override
			public void processData(String JsonResult) {
				// Responses that arrive after the fragment has left its activity are ignored.
				if (isAdded()) {
					HttpContentEntity entity = JsonHepler
							.getContentEntity(JsonResult);

					List<MusicBasicEntity> tempBasicEntities;
					if (entity.isSuccessed()) {
						// Only the first successful response sets the bounds, so later pages and
						// ranges do not move serverDate.
						if(!isInitedTime){
							serverDate.setTime(entity.getServieTime());
							selectedDate.setTime(entity.getServieTime());
							setDateTitle(0);
							// currentDate starts equal to the snapped serverDate, so Next is
							// disabled until Previous has moved back.
							currentDate.setTime(serverDate.getTime());
							isInitedTime=true;
						}
						tempBasicEntities = JsonHepler
								.getListEnityFromJsonString(
										entity.getContent(),
										new TypeToken<List<MusicBasicEntity>>() {
										}.getType());

						// A null adapter marks the first page of a period, since calculateTime
						// clears it, so the list is replaced; otherwise the new page is appended
						// to the shown list.
						if (mAdapter == null) {
							listMusicEntities = tempBasicEntities;
							mAdapter = new RankMusicListDataAdapter(context,
									listMusicEntities, callBackHander);
							mListView.setAdapter(mAdapter);
						} else {
							if (listMusicEntities != null) {
								for (int i = 0; i < tempBasicEntities.size(); i++)
									listMusicEntities.add(tempBasicEntities
											.get(i));
								mAdapter.notifyDataSetChanged();
							}
						}
						mListView.onPageFinished(tempBasicEntities.size());
					} else {
						mListView.onErrorHappend();
					}

				}

			}
		};

	}
	/**
	 * Snaps selectedDate to the start of its period, pulls serverDate to the same point when
	 * snapping was needed, then moves by addValue periods and writes the title.
	 */
	private void setDateTitle(int addValue){
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTitle;
		if (dateType == 0) {
			selectedDate.setFirstDayOfWeek(Calendar.MONDAY);
			selectedDate.setMinimalDaysInFirstWeek(1);
			// Calendar.SUNDAY is 1, so this holds on every day but Sunday; a Wednesday (4) moves
			// back 3 days to the Sunday before it.
			if (selectedDate.get(Calendar.DAY_OF_WEEK) - 1 > 0) {

				selectedDate.add(Calendar.DAY_OF_MONTH,
						-selectedDate.get(Calendar.DAY_OF_WEEK) + 1);
				serverDate.setFirstDayOfWeek(Calendar.MONDAY);
				serverDate.setMinimalDaysInFirstWeek(1);
				serverDate.setTime(selectedDate.getTime());
				Log.i("serverDate", dFormat.format(serverDate.getTime()));
			} 
			// For example, addValue -1 moves back 7 days, one week.
			selectedDate.add(Calendar.DAY_OF_MONTH, (7*addValue));
			Log.i("selectedDate", dFormat.format(selectedDate.getTime()));
			dateTitle = String
					.format(getString(R.string.ranklist_tv_title_week),
							selectedDate.get(Calendar.YEAR),
							selectedDate.get(Calendar.WEEK_OF_YEAR));
		} else {
			// A date on the 15th moves back 14 days to the 1st, then one more month, so the title
			// shows the month before the current date.
			if (selectedDate.get(Calendar.DAY_OF_MONTH) - 1 > 0) {
				selectedDate.add(Calendar.DAY_OF_MONTH,
						-selectedDate.get(Calendar.DAY_OF_MONTH) + 1);
				selectedDate.add(Calendar.MONTH, -1);
				serverDate.setTime(selectedDate.getTime());

			}
			Log.i("serverDate", dFormat.format(serverDate.getTime()));
			// addValue steps whole months, so the day stays on the 1st.
			selectedDate.add(Calendar.MONTH,addValue);
			dateTitle = String
					.format(getString(R.string.ranklist_tv_title_month),
							selectedDate.get(Calendar.YEAR),
							selectedDate.get(Calendar.MONTH)+1);
		}
		tvDateCurrent.setText(dateTitle);
	}
	/**
	 * Runs the GET off the UI thread and handles the reply in the callback, where only a reply for
	 * the current range and page is used.
	 */
	protected void getdataFromNetWork(final String url, final Context context) {


		AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() {

			@Override
			public HttpResponseEntity call() {
				return HttpUtils.doGet(context, url);
			}
		}, new ICallback<HttpResponseEntity>() {

			@Override
			public void onCallback(HttpResponseEntity pCallbackValue) {
				// A response to a period or page asked for before the current one is dropped.
				if (!url.equals(dataUrl + "&pi=" + currentPageIndex + "&size=20")) {
					return;
				}
				// The error layer appears only when no list is shown yet; in every other case the
				// reply goes to processData, whose failure branch marks the list footer.
				if (!pCallbackValue.isSuccessed() && mAdapter == null) {
						loadingLayer.showErrorNetTips();
				} else {
					if (currentPageIndex == 1)
						loadingLayer.hideLoading();
					processHandle.processData(pCallbackValue
							.getResponseContent());
				}
			}
		});
	}

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Taps at positions beyond the loaded songs are ignored.
			if (listMusicEntities != null
					&& position < listMusicEntities.size()) {
				PlayListUtils.clearUpPlayList();
				PlayListUtils.addNewMusicToPlayList(context,
						listMusicEntities.get(position));
			}
		}
	};

	private void calculateTime() {
		// Returns without a request when the period has not changed, for example when OK confirms
		// the period already shown.
		if(currentDate.getTimeInMillis()==selectedDate.getTimeInMillis()){
			return;
		}
		currentDate.setTime(selectedDate.getTime());
		String beginTime, endTime;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// For a month, selectedDate is on the 1st, so bt is that day and et is the 1st of the next
		// month; currentDate is then stepped back so that it equals selectedDate again.
		endTime = df.format(currentDate.getTime());

		if (dateType == 1) {

			currentDate.add(Calendar.MONTH, 1);
			beginTime = endTime;
			endTime = df.format(currentDate.getTime());
			currentDate.add(Calendar.MONTH, -1);
		} else {
			currentDate.setFirstDayOfWeek(Calendar.MONDAY);
			// For a week, et is the selected Sunday and bt is the day seven days earlier;
			// currentDate is restored afterwards.
			currentDate.add(Calendar.DAY_OF_MONTH, -7);
			beginTime = df.format(currentDate.getTime());
			currentDate.add(Calendar.DAY_OF_MONTH, 7);
		}
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.i("currentDate", dFormat.format(currentDate.getTime()));
		Log.i("selectedDate", dFormat.format(selectedDate.getTime()));
		dataUrl=methodUrl + "&bt=" + beginTime + "&et=" + endTime;
		// Clearing the adapter makes processData replace the list, and page 1 is set on both the
		// list and the index that the callback checks.
		mAdapter = null;
		currentPageIndex = 1;
		mListView.setCurrentPageIndex(currentPageIndex);
		loadingLayer.showLoadingTips();
		getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex + "&size=20", context);
	}

	@Override
	protected String getFragmentTitle() {
		return "歌曲排行榜:" + title;
	}

	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		// Without layout_container nothing is shown and no first request is sent, because that
		// request is made by this animation's listener.
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(fManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if(mAdapter==null)
						loadingLayer.showLoadingTips();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Fetches only when no page is shown yet, so showing the fragment again does
					// not reload data that is already loaded.
					if(mAdapter==null)
						getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex
								+ "&size=20", context);
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment leaves the stack of shown fragments at once, but it is removed only
			// after the slide-out ends.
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
					if (dialog != null) {
						// An open date dialog is closed so that it does not remain after the
						// fragment is gone.
						dialog.dismiss();
					}
					FragmentManagerHelper.removeFragment(fManager,
							RankMonthWeekMusicListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		// Repeats the request for the current range and page, using the same URL the callback
		// check expects.
		loadingLayer.showLoadingTips();
		getdataFromNetWork(dataUrl + "&pi=" + currentPageIndex + "&size=20", context);
	}

}
