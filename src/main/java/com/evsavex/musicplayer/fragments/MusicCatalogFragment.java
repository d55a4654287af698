/*
 * Shows one music category as a title bar over a row of radio tabs and a ViewPager with two child
 * list pages (hot and new), which both receive the same tid, kid and title. onCreateView restores
 * those three values, finds the controls, wires the listeners, builds the pager and then plays the
 * slide-in animation. Tab clicks move the pager, and pager swipes check the matching radio button,
 * so the two stay in step. Tapping the title plays the slide-out animation, and the fragment is
 * removed from the host manager when that animation ends. onPause and onResume pass visibility to
 * the current child page, which is what starts its first data load.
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
 * 音乐分类目录页面
 */
public class MusicCatalogFragment extends BaseNormalFragment implements OnFragmentAnimationListener {
	/**
	 * LOG标记
	 */
	static final String TAG = "MoreMusicListFragment";
	/**
	 * 根节点视图
	 */
	private View view;
	/**
	 * 宿主Activity的fragment管理器
	 */
	private FragmentManager pManager;
	/**
	 * 当前fragment的管理器
	 */
	private FragmentManager fragmentManager;
	/**
	 * tab个数
	 */
	private int tabCounts;
	/**
	 * 分类页面的子fragment集
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * 目录主标题
	 */
	private TextView tvCataLogTitle;
	/**
	 * 分组视图
	 */
	private RadioGroup radioGroup;
	/**
	 * 子页面切换控件
	 */
	private ViewPager viewPager;
	/**
	 * 大分类ID
	 */
	private int tid;
	/**
	 * 小分类ID
	 */
	private int kid;
	/**
	 * 页面标题
	 */
	private String _title;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.music_catalog_fragment, container, false);
		// pManager belongs to the host activity and is used to show and remove this fragment,
		// while fragmentManager is obtained for this fragment and hosts the pager's child pages.
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		fragmentManager = FragmentManagerHelper.getSupportFragmentManager(this);
		// 获取传递过来的参数
		if (savedInstanceState != null) {
			tid = savedInstanceState.getInt("tid");
			kid = savedInstanceState.getInt("kid");
			_title = savedInstanceState.getString("title");
		} else {
			// On first creation the arguments must be non-null or this throws; missing keys read
			// as 0 for the ids and null for the title.
			Bundle bundle = getArguments();
			tid = bundle.getInt("tid");
			kid = bundle.getInt("kid");
			_title = bundle.getString("title");
		}
		// The order matters: initControl finds the views and counts the tabs, which the listener
		// setup and the pager build both use.
		initControl();
		initControlListener();
		initFragment();
		// 在视图创建完成后,进行进入动画
		fragmentInAnimation();
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved state takes priority over the arguments when onCreateView runs again.
		outState.putInt("tid", tid);
		outState.putInt("kid", kid);
		outState.putString("title", _title);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化页面控件
	 */
	private void initControl() {
		tvCataLogTitle = (TextView) view.findViewById(R.id.music_catalog_name);
		radioGroup = (RadioGroup) view.findViewById(R.id.music_catalog_nav);
		viewPager = (ViewPager) view.findViewById(R.id.music_catalog_viewpager);
		// tabCounts is used only as the initial list capacity; tab i is expected to match pager
		// page i.
		tabCounts = radioGroup.getChildCount();
	}

	/**
	 * 初始化页面控件监听器
	 */
	private void initControlListener() {
		tvCataLogTitle.setText(_title);
		// 点击分类标题,退出当前页面
		tvCataLogTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});
		// 分组视图默认选择第一个tab
		radioGroup.getChildAt(0).setSelected(true);
		// 设置radiogroup 切换监听器,切换到对应的页面
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Turns the checked button id into its child index, so checking the second button
				// selects page 1; if no child matches, the index stays 0.
				int currentIndex = 0;
				for (int i = 0; i < group.getChildCount(); i++) {
					View radioButton = group.getChildAt(i);
					if (radioButton.getId() == checkedId) {
						currentIndex = i;
					}
				}
				viewPager.setCurrentItem(currentIndex);
			}
		});
	}

	/**
	 * 初始化子fragment及页面切换监听器
	 */
	private void initFragment() {
		fragments = new ArrayList<Fragment>(tabCounts);
		// The hot and new pages share this one Bundle instance.
		Bundle bundle = new Bundle();
		bundle.putInt("tid", tid);
		bundle.putInt("kid", kid);
		bundle.putString("title", _title);
		// 添加第一个fragment
		MusicCatalog_Hot_ListViewFragment hotMusicFragment = new MusicCatalog_Hot_ListViewFragment();
		hotMusicFragment.setArguments(bundle);
		fragments.add(hotMusicFragment);
		// 添加第二个fragment
		MusicCatalog_New_ListViewFragment newMusicFragment = new MusicCatalog_New_ListViewFragment();
		newMusicFragment.setArguments(bundle);
		fragments.add(newMusicFragment);
		FragmentViewPagerAdapter mAdapetr = new FragmentViewPagerAdapter(fragmentManager, viewPager, fragments);
		// Each child of the RadioGroup is cast to RadioButton, and there must be a child for every
		// page position; checking it fires onCheckedChanged, which sets the already-current page
		// again.
		mAdapetr.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				// 滑动切换tab时,切换选中的按钮
				((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onExtraPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onExtraPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setAdapter(mAdapetr);
	}

	@Override
	protected String getFragmentTitle() {
		// The title is prefixed with a fixed label.
		return "歌曲分类:" + _title;
	}

	/**
	 * fragment 进入动画
	 */
	@Override
	public void fragmentInAnimation() {
		LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		// If the container is missing, the fragment is neither animated nor shown nor pushed on
		// the top stack.
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// fragments and viewPager are set in onCreateView, so this relies on the view having been
		// created first.
		fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marking the current child visible lets the hot page start its first load, once its view
		// exists.
		fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(true);
	}

	/**
	 * fragment 退出动画
	 */
	@Override
	public void fragmentOutAnimation() {
		LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// This fragment's entry leaves the top stack at once (a second tap finds none to take),
			// but the fragment is removed only in onAnimationEnd so the slide-out stays visible.
			FragmentManagerHelper.removeTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				/**
				 * 动画完成之后,清除fragment
				 */
				public void onAnimationEnd(Animation animation) {
					// Removal waits until the slide-out animation ends.
					FragmentManagerHelper.removeFragment(pManager, MusicCatalogFragment.this);
				}
			});
		}
	}
}
