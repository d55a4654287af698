/*
 * Shows a swipeable full-screen image pager whose page count, start page and first URL come from
 * the launching intent. onCreate builds a FragmentStatePagerAdapter of pageSize pages. It wires a
 * listener that keeps currentPageIndex and the page indicator in step with the selected page, then
 * jumps to the start page. The start page is 1-based in the intent and in saved state but 0-based
 * in the pager, so each crossing shifts by one.
 */
package com.evsavex.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.evsavex.musicplayer.base.BaseFragmentActivity;
import com.evsavex.musicplayer.fragments.ImageDetailFragment;

public class ImageViewActivity extends BaseFragmentActivity {

	public static final String IMAGE_SIZE = "image_size";
	public static final String IMAGE_INDEX = "image_index";
	private static final String CURRENT_URL = "current_img_url";
	private static final String IMAGE_ID = "image_id";
	private static final String ALBUM_ID = "album_id";
	private HackyViewPager mPager;
	private int pagePosition;
	private int pageSize;
	private String currentUrl;
	private int imageId;
	private int albumId;
	private TextView indicator;
	public static final int DIRECTION_PRE = -1;
	public static final int DIRECTION_NEXT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_view);

		Intent intent = getIntent();
		currentUrl = intent.getStringExtra(CURRENT_URL);
		// A missing IMAGE_INDEX opens the first page, and a missing IMAGE_SIZE gives a one-page
		// pager.
		pagePosition = intent.getIntExtra(IMAGE_INDEX, 1);
		pageSize = intent.getIntExtra(IMAGE_SIZE, 1);
		imageId = intent.getIntExtra(IMAGE_ID, -1);
		albumId = intent.getIntExtra(ALBUM_ID, -1);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), pageSize);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		CharSequence text = getString(R.string.viewpager_indicator, pagePosition,
				pageSize);
		indicator.setText(text);
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				// currentPageIndex is what getItem compares pages against. The indicator adds one,
				// so position 2 reads as page 3 of pageSize.
				currentPageIndex = postion;
				CharSequence text = getString(
						R.string.viewpager_indicator,
						postion + 1,
						pageSize);
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		if (savedInstanceState != null) {
			// A restored index takes precedence over the intent's, so recreation keeps the page
			// that was showing.
			pagePosition = savedInstanceState.getInt(IMAGE_INDEX);
			indicator.setText(getString(R.string.viewpager_indicator, pagePosition, pageSize));
		}

		mPager.setCurrentItem(pagePosition - 1);
	}

	private int currentPageIndex = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// IMAGE_INDEX is 1-based, the pager item is 0-based
		outState.putInt(IMAGE_INDEX, mPager.getCurrentItem() + 1);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public int fileSize = 0;

		public ImagePagerAdapter(FragmentManager fm, int fileSize) {
			super(fm);
			this.fileSize = fileSize;
		}

		@Override
		public int getCount() {
			return fileSize;
		}

		@Override
		public Fragment getItem(int position) {
			Log.e("postion", position + "");
			// Only the page equal to currentPageIndex gets currentUrl; every other page gets an
			// empty string. With currentPageIndex 2, getItem(3) passes NEXT and getItem(1) passes
			// PRE. getItem(2) passes currentUrl with PRE, since equality falls to PRE.
			return ImageDetailFragment
					.newInstance(
							currentPageIndex == position ? currentUrl : "",
							position,
							albumId,
							(currentPageIndex < position ? DIRECTION_NEXT
									: DIRECTION_PRE));
		}
	}
}
