/*
 * Builds the download screen: a ViewPager with two pages, the downloaded-songs list and the
 * downloading list, kept in step with a radio-button tab bar in both directions. onCreateView gets
 * the fragment manager, inflates the layout, finds the views, wires the listeners, builds the
 * pages and plays the slide-in animation, in that order, because each step reads fields set by the
 * steps before it. The back label plays the slide-out animation. That pops this fragment from the
 * helper's stack of shown fragments at once, and removes it from the fragment manager only when
 * the animation ends.
 */
package com.evsavex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.FragmentViewPagerAdapter;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.interfaces.OnExtraPageChangeListener;

import java.util.ArrayList;

/**
 * @ClassName: DownloadIndexFragment
 * @Description: 下载管理页
 */
public class DownloadIndexFragment extends BaseNormalFragment implements
		OnFragmentAnimationListener {

	private ArrayList<Fragment> fragments;
	private View view;
	private FragmentManager fragmentManager;
	private ViewPager mViewPager;// 页卡内容
	private RadioGroup radioGroupTab;
	private TextView tvBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before initFragment and fragmentInAnimation, which both pass it on to the
		// helper and the pager adapter.
		fragmentManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.download_layout, container, false);
		initControl();
		initControlListener();
		initFragment();
		fragmentInAnimation();
		return view;
	}

	private void initControl() {
		// Capacity 2 matches the two pages that initFragment adds.
		fragments = new ArrayList<Fragment>(2);
		mViewPager = (ViewPager) view.findViewById(R.id.download_viewpager);
		radioGroupTab = (RadioGroup) view.findViewById(R.id.music_catalog_nav);
		tvBack = (TextView) view.findViewById(R.id.music_catalog_name);
	}

	private void initControlListener() {
		// 切换导航选项时切换到对应页卡
		radioGroupTab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to its child position, so button order must
						// match page order; if no child has checkedId the index stays 0. For
						// example, checking the second button gives index 1 and shows the
						// downloading list.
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
		// 回退点击事件
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});
	}

	private void initFragment() {
		DownloadedListFragment downloadedListFragment = new DownloadedListFragment();
		// The order of the adds fixes the page indices: 0 is downloaded and 1 is downloading,
		// matching the tab buttons by position.
		fragments.add(downloadedListFragment);
		DownloadingListFragment downloadingListFragment = new DownloadingListFragment();
		fragments.add(downloadingListFragment);
		FragmentViewPagerAdapter mAdapetr = new FragmentViewPagerAdapter(
				fragmentManager, mViewPager, fragments);
		// When a swipe selects page i, child i of the group is cast to RadioButton and checked, so
		// every child must be a RadioButton. Checking it calls onCheckedChanged above, which sets
		// the same page again.
		mAdapetr.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				((RadioButton) radioGroupTab.getChildAt(i)).setChecked(true);// 把选中的页码对应的导航选项设为选中状态
			}

			@Override
			public void onExtraPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onExtraPageScrollStateChanged(int i) {
			}
		});
		mViewPager.setAdapter(mAdapetr);
		// setSelected changes only the view's selected state, not its checked state, so no
		// checked-change event fires here.
		radioGroupTab.getChildAt(0).setSelected(true);
	}

	/**
	 * 
	 * @Title: fragmentInAnimation
	 * @Description: Fragment进入动画
	 */
	@Override
	public void fragmentInAnimation() {
		LinearLayout containerLayout = (LinearLayout) view
				.findViewById(R.id.downloadmusic_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_right);
		// If the layout has no container, nothing animates, and the fragment is neither shown nor
		// pushed onto the helper's stack.
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			containerAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});
			// The fragment is shown and pushed as the top shown fragment right after the slide-in
			// starts. These calls do not wait for the animation; its listener does nothing.
			FragmentManagerHelper.showFragment(fragmentManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
		}

	}

	@Override
	protected String getFragmentTitle() {
		return "下载管理页";
	}

	@Override
	public void fragmentOutAnimation() {
		LinearLayout containerLayout = (LinearLayout) view
				.findViewById(R.id.downloadmusic_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is popped from the shown stack at once, but it is removed from the
			// manager only in onAnimationEnd, so the view stays attached while it slides out.
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Inside the anonymous listener, plain this would be the listener, so
							// the outer instance is named explicitly.
							FragmentManagerHelper.removeFragment(
									fragmentManager, DownloadIndexFragment.this);
						}
					});
		}

	}
}
