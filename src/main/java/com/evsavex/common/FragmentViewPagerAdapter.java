/*
 * Adapts a fixed list of support fragments to a ViewPager and never removes or detaches them.
 * instantiateItem collects adds of new fragments into one transaction, which finishUpdate commits
 * and runs at once, so each page's view exists when the update ends. finishUpdate then gives the
 * user-visible hint to the primary page alone. The constructor registers the adapter as the
 * pager's page listener, replacing any earlier one.
 */
package com.evsavex.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.common.interfaces.OnExtraPageChangeListener;

import java.util.List;

/**
 * 以fragment为页面的ViewPager适配器
 * <p>
 * Each page is added once to the given FragmentManager with the pager as its container, and keeps
 * its view for good: a page that leaves the offscreen range only has its view taken out of the
 * pager, so its loaded data stays. The adapter listens to the pager itself and passes the page
 * callbacks on to the extra listener.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private FragmentTransaction curTransaction;
	private OnExtraPageChangeListener extraPageChangeListener;
	/** 已收到可见提示的页面 */
	private Fragment visibleFragment;
	/**
	 * The page the pager last set as primary. It may not have a view yet, which is why it is kept
	 * apart from visibleFragment.
	 */
	private Fragment primaryFragment;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page whose view is not created yet returns null here, so it matches no child.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			if (curTransaction == null) {
				curTransaction = fragmentManager.beginTransaction();
			}
			// The manager puts the view into the pager once it has made it.
			curTransaction.add(container.getId(), fragment);
		} else if (fragment.getView() != null && fragment.getView().getParent() == null) {
			// An added fragment whose view was taken out by destroyItem is put back directly. A
			// view still attached to a parent is left alone, so the same child is never added
			// twice.
			container.addView(fragment.getView());
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The fragment stays added, which is what sends a later instantiateItem down the re-add
		// branch.
		container.removeView(((Fragment) object).getView());
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		primaryFragment = (Fragment) object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// commitAllowingStateLoss still works after the activity has saved its state.
			// executePendingTransactions then creates the new pages' views now rather than on a
			// later pass of the loop.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
		// The pages load their data on the visible hint, so it waits for the shown page's view;
		// until then each later layout pass of the pager checks again.
		if (primaryFragment != null && primaryFragment != visibleFragment
				&& primaryFragment.getView() != null) {
			visibleFragment = primaryFragment;
			// Every other added page is told it is hidden before the new page is told it is
			// visible.
			for (Fragment fragment : fragments) {
				if (fragment != visibleFragment && fragment.isAdded()) {
					fragment.setUserVisibleHint(false);
				}
			}
			visibleFragment.setUserVisibleHint(true);
		}
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		this.extraPageChangeListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (extraPageChangeListener != null) {
			extraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (extraPageChangeListener != null) {
			extraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (extraPageChangeListener != null) {
			extraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}
}
