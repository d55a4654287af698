/*
 * Builds the home screen: a radio-button tab bar above a pager that holds four page fragments.
 * Selecting a tab moves the pager, and swiping the pager checks the matching tab, so the tab
 * children and the page list must stay in the same order. onCreateView must run initControl first,
 * because it finds the views and creates the page list that initFragment fills and initTabColumn
 * uses. Visibility hints from the outer pager are passed on to whichever page is showing.
 */
package com.evsavex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.FragmentViewPagerAdapter;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.common.interfaces.OnExtraPageChangeListener;

import java.util.ArrayList;

/**
 *	home fragment
 */
public class AppIndexFragment extends BaseViewPagerFragment {

	private RadioGroup mRadioGroup_content;
	private ViewPager mViewPager;
	FragmentManager fragmentManager;

	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	private int fragmentCounts;
	private ArrayList<Fragment> fragments;

	boolean isInited = false;
	@Override
	protected String getCountTitle() {
		
		return "音乐首页";
	}


	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.index_tab_container, container, false);	
		initControl();
		initFragment();
		initTabColumn();

		return view;
		
	}



	private void initControl() {
		mRadioGroup_content = (RadioGroup) view
				.findViewById(R.id.index_mradiogroup_content);
		mViewPager = (ViewPager) view.findViewById(R.id.index_tab_viewpager);
		
		// The offscreen limit equals the tab count, so no page is destroyed when the user switches
		// tabs.
		fragmentCounts = mRadioGroup_content.getChildCount();
		fragments = new ArrayList<Fragment>(fragmentCounts);
		mViewPager.setOffscreenPageLimit(fragmentCounts);
	}

	/**
	 * 初始化标签栏，选中标签时切换到对应页面
	 */
	private void initTabColumn() {
		// 默认指向第一页
		((RadioButton) mRadioGroup_content.getChildAt(0)).setChecked(true);
		
		// The listener is attached after the first tab is checked, so that initial check does not
		// move the pager.
		mRadioGroup_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Looks up the child position of the checked id: checking the third button
						// gives index 2 and shows the third page. An id that matches no child
						// falls back to page 0.
						int currentIndex = 0;
						for (int i = 0; i < group.getChildCount(); i++) {
							View radioButton = group.getChildAt(i);
							if (radioButton.getId() == checkedId) {
								currentIndex = i;
							}
						}
						mViewPager.setCurrentItem(currentIndex);
					}
				});

	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {

		
		AppIndexMusicListFragment newfragment=new AppIndexMusicListFragment();
		fragments.add(newfragment);
		

		// 音乐类型
		MusicTypeListFragments typefragment = new MusicTypeListFragments();
		fragments.add(typefragment);
		
		RankListFragment fragmentRank=new RankListFragment();
		fragments.add(fragmentRank);
		
		UserSignViewFragment fragmentSign=new UserSignViewFragment();
		fragments.add(fragmentSign);
		
		FragmentViewPagerAdapter mAdapetr = new FragmentViewPagerAdapter(
				fragmentManager, mViewPager, fragments);
		
		mAdapetr.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {
				// Checking the tab fires the tab listener, which sets the pager to the same index,
				// so the two stay in step.
				RadioButton radioButton = (RadioButton) mRadioGroup_content
						.getChildAt(i);
				radioButton.setChecked(true);
			}

			@Override
			public void onExtraPageScrolled(int i, float v, int j) {

			}

			@Override
			public void onExtraPageScrollStateChanged(int i) {

			}
		});

		mViewPager.setAdapter(mAdapetr);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(mViewPager!=null){
			// Only the current page gets the hint, after the base class has handled its own
			// reporting.
			Fragment fragment=fragments.get(mViewPager.getCurrentItem()) ;
			fragment.setUserVisibleHint(isVisibleToUser);
		}
	}
}
