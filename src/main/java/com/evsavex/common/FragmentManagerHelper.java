/*
 * Wraps common support-library fragment transactions in static helpers and keeps one process-wide
 * stack of BaseFragment objects for the screens shown on top. Only explicit push, pop, peek and
 * remove calls change the stack; the transaction helpers never update it. Adding a fragment
 * commits and executes at once, while remove, detach and attach commit allowing state loss and run
 * later on the main thread.
 */
package com.evsavex.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.evsavex.musicplayer.base.BaseFragment;

import java.util.Stack;

public class FragmentManagerHelper {

	private static Stack<BaseFragment> topFragments = new Stack<BaseFragment>();

	public static FragmentManager getSupportFragmentManager(FragmentActivity activity) {
		return activity.getSupportFragmentManager();
	}

	/**
	 * Returns the fragment's child manager, so transactions on it affect only fragments nested
	 * inside that fragment.
	 */
	public static FragmentManager getSupportFragmentManager(Fragment fragment) {
		return fragment.getChildFragmentManager();
	}

	public static void pushNewTopShowFragment(BaseFragment frg) {
		topFragments.push(frg);
	}

	public static BaseFragment popTopShowFragment() {
		// Pop and peek return null on an empty stack instead of throwing EmptyStackException.
		return topFragments.size() > 0 ? topFragments.pop() : null;
	}

	public static void removeTopShowFragment(Fragment frg) {
		// Removes the first equal element wherever it sits in the stack, not only at the top, and
		// does nothing if it is absent.
		topFragments.remove(frg);
	}

	public static BaseFragment peekTopShowFragment() {
		return topFragments.size() > 0 ? topFragments.peek() : null;
	}

	public static boolean canPopFragment() {
		return topFragments.size() > 0;
	}

	public static Fragment getFragmentByTag(FragmentManager fragmentManager,String tag) {
		return fragmentManager.findFragmentByTag(tag);
	}

	public static void addNewFragmentToContainer(FragmentManager fragmentManager,int containerId, Fragment frg, String frgTag) {
		try {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(containerId, frg, frgTag);
			fragmentTransaction.commit();
			// Executing pending transactions means the fragment is added before the method
			// returns. Any failure, such as committing after state is saved, is only logged with
			// the tag.
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			Log.e("addNewFragmentToContainer", frgTag + ":" + e.getMessage());
		}
	}

	public static void removeFragment(FragmentManager fragmentManager,Fragment frg) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(frg);
		// A commit that allows state loss does not throw after state is saved, but the change can
		// be lost if the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public static void detachFragment(FragmentManager fragmentManager, Fragment frg) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.detach(frg);
		fragmentTransaction.commitAllowingStateLoss();
	}
	public static void attachFragment(FragmentManager fragmentManager, Fragment frg) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.attach(frg);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static void showFragment(FragmentManager fragmentManager,Fragment frg) {
		if (frg.isHidden()) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.show(frg);
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			// Only a hidden fragment is shown. onResume is called here because showing does not
			// resume it, and hideFragment pairs this with onPause.
			frg.onResume();
		}
	}

	public static void hideFragment(FragmentManager fragmentManager,Fragment frg) {
		if (frg.isVisible()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(frg);
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			frg.onPause();
		}
	}

	public static void popFragmentBackStack(FragmentManager fragmentManager) {
		fragmentManager.popBackStack();
	}
}
