/*
 * Shows a page of six chart entries; tapping one builds a Bundle with a service url and a title,
 * and adds a new list fragment into R.id.fragment_container through the activity's fragment
 * manager. The new and hot charts open RankMusicListFragment. Week and month open
 * RankMonthWeekMusicListFragment on one shared url and are told apart by type 0 for week and 1 for
 * month. The two user charts open UserRangeListFragment with type 1. onCreateView must look up the
 * controls before wiring their listeners.
 */
package com.evsavex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;

/**
 * 排行榜模块
 * 
 */
public class RankListFragment extends BaseViewPagerFragment {
	/**
	 * Fetched from the hosting activity in onCreateView and used by every click listener below.
	 */
	FragmentManager pManager;
	RelativeLayout ranklistNew, ranklistHot, ranklistWeek, rannklistMonth,
			ranklistUserNew, ranklistUserHot;

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.pManager = FragmentManagerHelper
				.getSupportFragmentManager(this.getActivity());

		view = inflater.inflate(R.layout.ranklist_fragment, container, false);

		initControl();
		// Must follow initControl, since it sets listeners on the fields that initControl fills;
		// before that they are null.
		initControlListener();

		return view;
	}

	/**
	 * 排行榜列表
	 */
	private void initControl() {
		ranklistNew = (RelativeLayout) view
				.findViewById(R.id.ranlist_new_container);
		ranklistHot = (RelativeLayout) view
				.findViewById(R.id.ranlist_hot_container);
		ranklistWeek = (RelativeLayout) view
				.findViewById(R.id.ranlist_week_container);
		rannklistMonth = (RelativeLayout) view
				.findViewById(R.id.ranlist_month_container);
		ranklistUserNew = (RelativeLayout) view
				.findViewById(R.id.ranlist_user_new_container);
		ranklistUserHot = (RelativeLayout) view
				.findViewById(R.id.ranlist_user_hot_container);
	}

	/**
	 * 排行榜元素跳转
	 */
	private void initControlListener() {
		ranklistNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://app.musicsite.example/handle/ProcessHandle.ashx?m=k");
				bundle.putString("title",
						getString(R.string.ranklist_music_new));

				// A new fragment instance is built on every tap, each carrying its own copy of the
				// arguments.
				RankMusicListFragment rankMusicListFragment = new RankMusicListFragment();
				rankMusicListFragment.setArguments(bundle);
				// Passes an empty tag, as every entry on this page does.
				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.fragment_container, rankMusicListFragment, "");
			}
		});

		ranklistHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://app.musicsite.example/handle/ProcessHandle.ashx?m=j");
				bundle.putString("title",
						getString(R.string.ranklist_music_hot));

				RankMusicListFragment rankMusicListFragment = new RankMusicListFragment();
				rankMusicListFragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.fragment_container, rankMusicListFragment, "");
			}
		});

		ranklistWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://app.musicsite.example/handle/ProcessHandle.ashx?m=l");
				bundle.putString("title",
						getString(R.string.ranklist_music_week));
				// Week and month send the same url, so type is the only value that tells them
				// apart: 0 here, 1 for month.
				bundle.putInt("type", 0);

				RankMonthWeekMusicListFragment rankMusicListFragment = new RankMonthWeekMusicListFragment();
				rankMusicListFragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.fragment_container, rankMusicListFragment, "");
			}
		});

		rannklistMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://app.musicsite.example/handle/ProcessHandle.ashx?m=l");
				bundle.putString("title",
						getString(R.string.ranklist_music_month));
				// 1 marks the month chart for RankMonthWeekMusicListFragment.
				bundle.putInt("type", 1);

				RankMonthWeekMusicListFragment rankMusicListFragment = new RankMonthWeekMusicListFragment();
				rankMusicListFragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.fragment_container, rankMusicListFragment, "");
			}
		});

		ranklistUserNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two user charts differ only in url and title; both pass type 1.
				UserRangeListFragment userRangeListFragment = new UserRangeListFragment();

				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://app.musicsite.example/handle/ProcessHandle.ashx?m=n");
				bundle.putString("title",
						getString(R.string.ranklist_music_user_new));
				bundle.putInt("type", 1);
				// Arguments are set before the fragment is handed to the manager, as Android
				// requires setArguments to run before a fragment is attached.
				userRangeListFragment.setArguments(bundle);

				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.fragment_container, userRangeListFragment, "");
			}
		});

		ranklistUserHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserRangeListFragment userRangeListFragment = new UserRangeListFragment();

				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://app.musicsite.example/handle/ProcessHandle.ashx?m=m");
				bundle.putString("title",
						getString(R.string.ranklist_music_user_hot));
				bundle.putInt("type", 1);
				userRangeListFragment.setArguments(bundle);

				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.fragment_container, userRangeListFragment, "");
			}
		});

	}

	@Override
	protected String getCountTitle() {
		// Page title returned to BaseViewPagerFragment.
		return "榜单页";
	}
}
