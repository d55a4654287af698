/*
 * Reports analytics page start and end for pager pages from visibility hints. It ends the report
 * while the fragment is paused and restarts it on resume.
 */
package com.evsavex.musicplayer.base;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseViewPagerFragment extends BaseFragment {
	protected String TAG = "BaseViewPagerFragment";
	private boolean isStartedCount = false;  //统计开关
	/**
	 * Set by onPause only when a report was running, so onResume restarts only what the pause
	 * ended.
	 */
	boolean isPaused = false; //是否因暂停而结束了统计
			
			@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Hints that arrive before attachment are dropped, including the call to the superclass.
		if (getActivity() == null) // fragment尚未关联activity
			return;
		super.setUserVisibleHint(isVisibleToUser);
		
		// Subclasses turn reporting on by overriding getCountTitle.
		if(getCountTitle().equals("base")){  //不统计base情况
			return ;
		}
		
		if (isVisibleToUser && !isStartedCount) { //统计开始
			// umeng 统计
			MobclickAgent.onPageStart(getCountTitle());
			Log.e("count page",getCountTitle()+":统计开始");
			isStartedCount = true;
		}else if(!isVisibleToUser && isStartedCount){ //统计结束
			MobclickAgent.onPageEnd(getCountTitle());
			Log.e("count page",getCountTitle()+":统计结束");
			isStartedCount = false;
		}
		
	}

	/**
	 * 返回统计用的页面标题
	 * @return
	 */
	protected String getCountTitle(){
		return "base";
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (isStartedCount) {
			isPaused = true;
			this.setUserVisibleHint(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isPaused){
			this.setUserVisibleHint(true);
			isPaused = false;
		}
	}

}
