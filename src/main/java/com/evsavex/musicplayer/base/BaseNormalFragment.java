/*
 * Reports analytics page start and end as the fragment resumes and pauses, keyed by the title that
 * subclasses return; the default title "base" turns reporting off.
 */
package com.evsavex.musicplayer.base;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 继承此类的fragment，进行自定义统计，当fragment进入或离开时
 * 
 */
public abstract class BaseNormalFragment extends BaseFragment {
	/**
	 * True between a reported start and its end, so each start is paired with exactly one end.
	 */
	private boolean isStartCount = false;

	@Override
	public void onPause() {
		super.onPause();
		if (isStartCount) {
			isStartCount = false;
			// umeng 统计
			MobclickAgent.onPageEnd(getFragmentTitle());
			Log.e("count page", getFragmentTitle() + ":统计结束");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!getFragmentTitle().equals("base") && !isStartCount && !isHidden()) {
			isStartCount = true;
			// umeng 统计
			MobclickAgent.onPageStart(getFragmentTitle());
			Log.e("count page", getFragmentTitle() + ":统计开始");
		}

	}

	/**
	 * 返回fragment对应的title
	 * 
	 * @return
	 */
	protected String getFragmentTitle() {
		return "base";
	}
}
