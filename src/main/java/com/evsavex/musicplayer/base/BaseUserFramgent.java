/*
 * Base for fragments that carry a Users object across recreation and set up a shared header with a
 * title, a back button and an optional action. The object comes from saved state when there is
 * any, otherwise from the arguments bundle, in both cases under the key "data", and it is saved
 * back under that key. initHeader must run before setGobackListener or setMoreAction, because
 * those methods use the views it looks up.
 */
package com.evsavex.musicplayer.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.entity.Users;

public abstract class BaseUserFramgent extends BaseNormalFragment implements
		OnFragmentAnimationListener {

	protected Users userInfor;
	private LinearLayout layoutGoback;
	private TextView tvTitle;
	private TextView tvMoreAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			userInfor = savedInstanceState.getParcelable("data");
		} else {
			// With no saved state, arguments must already be set and must hold the user under
			// "data".
			userInfor = getArguments().getParcelable("data");
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("data", userInfor);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化头部
	 * 
	 * @param view
	 * @param title
	 */
	protected void initHeader(View view, String title) {
		layoutGoback = (LinearLayout) view
				.findViewById(R.id.goback_container);
		tvTitle = (TextView) view
				.findViewById(R.id.tv_userhome_fragment_title);
		tvMoreAction= (TextView) view.findViewById(R.id.tv_userhome_fragment_action);
		tvTitle.setText(title);
		// By default the back button plays the leave animation that the subclass defines;
		// setGobackListener replaces this.
		layoutGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fragmentOutAnimation();
			}
		});
	}
	
	/**
	 * 重新为后退按钮设置事件
	 * @param listener
	 */
	protected void setGobackListener(View.OnClickListener listener){
		layoutGoback.setOnClickListener(listener);
	}
	
	protected void setMoreAction(String moreAction, View.OnClickListener listener) {
		tvMoreAction.setText(moreAction);
		tvMoreAction.setVisibility(View.VISIBLE);
		tvMoreAction.setOnClickListener(listener);
	}

}
