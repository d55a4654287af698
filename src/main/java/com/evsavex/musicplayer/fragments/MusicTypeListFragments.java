/*
 * Shows rows of category buttons and opens a song-list page when one is tapped. All four
 * RadioGroups share one listener, which reads the tapped button's tag as a number and its text as
 * the title. These are put into a Bundle under "tid", "kid" and "title", and a new
 * MusicCatalogFragment is added to the activity's fragment_container. Buttons in the two kbps rows
 * pass their number as kid with tid 0; the other rows pass it as tid with kid 0.
 */
package com.evsavex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;

public class MusicTypeListFragments extends BaseViewPagerFragment {
	FragmentManager parentFragmentManager;
	FragmentManager childFragmentManager;
	View view;
	RadioGroup rgNavGroupFirst;
	RadioGroup rgNavGroupSecond;
	RadioGroup rgNavGroupKbps;
	RadioGroup rgNavGroupKbpsSecond;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity's manager is used so the opened page goes into the activity's container
		// rather than inside this fragment.
		parentFragmentManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		childFragmentManager = FragmentManagerHelper.getSupportFragmentManager(this);
		view = inflater.inflate(R.layout.music_typelist_layout, container, false);
		initControl();
		initControlListener();
		return view;
	}

	private void initControl() {
		rgNavGroupFirst = (RadioGroup) view
				.findViewById(R.id.app_nav_group_firstrow);
		rgNavGroupSecond = (RadioGroup) view
				.findViewById(R.id.app_nav_group_secondrow);
		rgNavGroupKbps = (RadioGroup) view.findViewById(R.id.app_nav_group_kbps);
		rgNavGroupKbpsSecond = (RadioGroup) view
				.findViewById(R.id.app_nav_group_kbps_second);

	}

	private void initControlListener() {
		// One listener serves every row and tells the rows apart by group id.
		rgNavGroupFirst.setOnCheckedChangeListener(navCheckLinser);
		rgNavGroupSecond.setOnCheckedChangeListener(navCheckLinser);
		rgNavGroupKbps.setOnCheckedChangeListener(navCheckLinser);
		rgNavGroupKbpsSecond.setOnCheckedChangeListener(navCheckLinser);
	}

	private RadioGroup.OnCheckedChangeListener navCheckLinser = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton rButton = (RadioButton) group.findViewById(checkedId);
			// The tapped button is unchecked again, so the row does not keep a selection after the
			// list opens.
			rButton.setChecked(false);
			Bundle bundle = new Bundle();
			// The tag must be numeric text; Integer.valueOf throws NumberFormatException
			// otherwise.
			String tag = rButton.getTag().toString();
			bundle.putString("title", rButton.getText().toString());
			MusicCatalogFragment fragment = new MusicCatalogFragment();
			// Example: a button tagged "7" in a kbps row gives tid 0 and kid 7; the same tag in
			// the first row gives tid 7 and kid 0.
			if (group.getId() == R.id.app_nav_group_kbps
					|| group.getId() == R.id.app_nav_group_kbps_second) {
				bundle.putInt("tid", 0);
				bundle.putInt("kid", Integer.valueOf(tag));
			} else {
				bundle.putInt("kid", 0);
				bundle.putInt("tid", Integer.valueOf(tag));
			}
			fragment.setArguments(bundle);
			// Each tap adds a new fragment instance under the class-name tag.
			FragmentManagerHelper.addNewFragmentToContainer(parentFragmentManager,
					R.id.fragment_container, fragment,
					MusicCatalogFragment.class.getName());
		}
	};

	@Override
	protected String getCountTitle() {
		return "音乐分类";
	}
}
