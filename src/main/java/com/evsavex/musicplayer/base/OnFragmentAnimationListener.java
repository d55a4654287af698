package com.evsavex.musicplayer.base;

/**
 * 为fragment添加动画的接口，此接口用于实现定义进入动画和离开动画
 *
 */
public interface OnFragmentAnimationListener {
	/**
	 * 进入动画
	 */
	public abstract void fragmentInAnimation();

	/**
	 * 离开动画
	 */
	public abstract void fragmentOutAnimation();
}
