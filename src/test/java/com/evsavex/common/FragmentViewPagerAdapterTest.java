package com.evsavex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.interfaces.OnExtraPageChangeListener;
import com.evsavex.musicplayer.base.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewPagerAdapterTest {

	/** Notes each visible hint, and whether its view existed then. */
	public static class Page extends Fragment {
		String hints = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			hints += (isVisibleToUser ? "T" : "F") + (getView() != null ? "v" : "-");
		}
	}

	/**
	 * A page holding its own pager, like the home tabs (activity's manager) or a catalog page
	 * (child manager).
	 */
	public static class NestingPage extends Page {
		boolean childManager;
		ArrayList<Fragment> inner = new ArrayList<Fragment>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewPager pager = new ViewPager(getActivity());
			pager.setId(childManager ? 0x7f0f0003 : 0x7f0f0002);
			inner.add(new Page());
			inner.add(new Page());
			pager.setAdapter(new FragmentViewPagerAdapter(childManager ? getChildFragmentManager()
					: getActivity().getSupportFragmentManager(), pager, inner));
			return pager;
		}
	}

	public static class PagerActivity extends BaseFragmentActivity {
		ViewPager pager;
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		String selected = "";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pager = new ViewPager(this);
			pager.setId(0x7f0f0001);
			setContentView(pager);
			pages.add(new Page());
			pages.add(new NestingPage());
			NestingPage third = new NestingPage();
			third.childManager = true;
			pages.add(third);
			FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), pager, pages);
			adapter.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
				public void onExtraPageSelected(int position) {
					selected += position;
				}

				public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onExtraPageScrollStateChanged(int state) {
				}
			});
			pager.setAdapter(adapter);
			pager.setCurrentItem(1);
		}
	}

	@Test
	public void shownPageGetsTheHintOnceItsViewExists() {
		PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fv", ((Page) activity.pages.get(0)).hints);
		assertEquals("Tv", ((Page) activity.pages.get(1)).hints);
		assertEquals("Fv", ((Page) activity.pages.get(2)).hints);

		activity.pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TvFv", ((Page) activity.pages.get(1)).hints);
		assertEquals("FvTv", ((Page) activity.pages.get(2)).hints);
		assertEquals("12", activity.selected);
		for (int i = 1; i < 3; i++) {
			ArrayList<Fragment> inner = ((NestingPage) activity.pages.get(i)).inner;
			assertEquals("Tv", ((Page) inner.get(0)).hints);
			assertEquals("Fv", ((Page) inner.get(1)).hints);
		}
	}
}
