/*
 * Opens the app's pages as fragments through FragmentManagerHelper, each added to a container
 * under a tag so that later calls can find it again. Each show method builds a new fragment,
 * passes its input in a Bundle and adds it under its tag. Most of them first look up a page with
 * the same tag and remove it, so those list pages keep at most one copy at a time. User home pages
 * are tagged per user id and tracked in a shared static list, which caps them at three by evicting
 * the oldest. The user center opens only when a user is logged in; otherwise the login page opens
 * instead.
 */
package com.evsavex.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.fragments.LoginFragment;
import com.evsavex.musicplayer.fragments.UserCenterFragment;
import com.evsavex.musicplayer.fragments.UserFansIntrestedListFragment;
import com.evsavex.musicplayer.fragments.UserIndexFragment;
import com.evsavex.musicplayer.fragments.UserIndexMsgListFragment;
import com.evsavex.musicplayer.fragments.UserIndexMusicAlbumMusicListFragment;
import com.evsavex.musicplayer.fragments.UserIndexMusicAlbumsFragment;
import com.evsavex.musicplayer.fragments.UserIndexMusicListFragment;
import com.evsavex.musicplayer.fragments.UserIndexPhotoAlbumsFragment;
import com.evsavex.musicplayer.fragments.UserIndexPhotoListFragment;
import com.evsavex.musicplayer.fragments.UserIndexPresentsListFragment;
import com.evsavex.musicplayer.fragments.UserIndexVisitorsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理/显示fragment的一些辅助方法
 *
 */
public class AppFragmentUtil {

	//最多只允许显示3个用户主页 新开一个就会把老的那个remove掉
	private static final  int MAX_REMAINS_COUNT = 3;
	/**
	 * Ids of the open user home pages, oldest first and newest last; it is static, so every caller
	 * shares it, and only showUserIndexFragment and removeNewAddUserFragment change it.
	 */
	private static List<Integer> listUserIds = new ArrayList<>(MAX_REMAINS_COUNT);
	/**
	 * Whichever branch runs, the user's id ends at the tail of the list. With [5,7,9], showing 12
	 * evicts 5's page and ends with [7,9,12]; showing 7 removes its old page and ends with
	 * [9,12,7].
	 */
	public static void showUserIndexFragment(FragmentManager pManager,int userid) {
		// The tag is the class name plus "-" and the id, so each user gets a separate tag, for
		// example the class name followed by "-42".
		String frgString = UserIndexFragment.class.getName()+ "-" + userid;
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (listUserIds.contains(userid)) {
			// 最后入栈得才操作
			if(listUserIds.get(listUserIds.size()-1).intValue() != userid) {
				// The page is not the newest one, so its old copy is taken off the top-show record
				// and out of the manager, and it will be re-added at the tail.
				FragmentManagerHelper.removeTopShowFragment(frg);
				FragmentManagerHelper.removeFragment(pManager, frg);
				// The id is boxed so that List.remove(Object) removes this id; remove(int) would
				// treat it as an index.
				listUserIds.remove(Integer.valueOf(userid));
			}else {
				String tempfrgString = UserIndexFragment.class.getName()+ "-" + userid;
				Fragment tempFragment  = FragmentManagerHelper.getFragmentByTag(pManager, tempfrgString);
				// The id is listed but no fragment carries its tag. The stale id is dropped and
				// the top entry popped, then the call starts again; the id is no longer listed, so
				// it takes the not-listed path.
				if(tempFragment == null) {
					listUserIds.remove(Integer.valueOf(userid));
					FragmentManagerHelper.popTopShowFragment();
					showUserIndexFragment(pManager, userid);
					// Returning here keeps the new page from being added a second time once the
					// recursive call has added it.
					return;
				}
				// The page is still there: it gives way to a fresh one, as an older user's does.
				FragmentManagerHelper.removeTopShowFragment(tempFragment);
				FragmentManagerHelper.removeFragment(pManager, tempFragment);
				listUserIds.remove(Integer.valueOf(userid));
			}
		}else {
			// The cap is checked only for a new id, because a listed id swaps its own entry and
			// the size stays the same.
			if(listUserIds.size()==MAX_REMAINS_COUNT) {
				String tempfrgString = UserIndexFragment.class.getName()+ "-" + listUserIds.get(0);
				Fragment tempFragment  = FragmentManagerHelper.getFragmentByTag(pManager, tempfrgString);
				// The oldest id leaves the list even when its fragment is no longer found, so the
				// list still shrinks to make room.
				if(tempFragment !=null) {
					FragmentManagerHelper.removeTopShowFragment(tempFragment);
					FragmentManagerHelper.removeFragment(pManager, tempFragment);
				}
				// This is remove(int), which drops index 0, the oldest id.
				listUserIds.remove(0);
			}
		}
		// The new page reads the user id from the "uid" argument.
		Fragment fragment = new UserIndexFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("uid", userid);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
		// The id is appended only after the add, so the newest page stays last, which is the order
		// the eviction and the last-entry check depend on.
		listUserIds.add(userid);
	}
	// 前面showUserIndexFragment会自动记录的 这里需要手动调用一次
	public static void removeNewAddUserFragment() {
		// The size check keeps an empty list from reaching remove(-1).
		if(listUserIds.size()>0) {
			listUserIds.remove(listUserIds.size()-1);
		}
		
	}
	
	/**
	 * 显示 粉丝或者关注列表
	 * @param pManager
	 * @param destParcelable
	 * @param method
	 * @param titleResid
	 */
	public static void showUserFansOrInterestFragment(FragmentManager pManager,Parcelable destParcelable,String method,int  titleResid) {
		// The tag is just the class name, so a second call finds and replaces the page from the
		// first call.
		String frgString = UserFansIntrestedListFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserFansIntrestedListFragment();
		Bundle bundle = new Bundle();
		// The page receives the caller's Parcelable under "data", the "method" string and the
		// title resource id under "titleid".
		bundle.putParcelable("data", destParcelable);
		bundle.putString("method", method);
		bundle.putInt("titleid", titleResid);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment,frgString);
	}
	
	//显示用户音乐列表
	public static void showUserMusicListFragment(FragmentManager pManager,Parcelable destParcelable) {
		// Same replace-then-add order as the fans list: any existing copy is removed before the
		// new one is added under the same tag.
		String frgString = UserIndexMusicListFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexMusicListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", destParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	//显示用户发送得消息列表
	public static void showUserMsgListFragment(FragmentManager pManager,Parcelable destParcelable) {
		// The message list is replaced in the same way; the new page gets its input under "data".
		String frgString = UserIndexMsgListFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexMsgListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", destParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	public static void showUserVisitedFragment(FragmentManager pManager,Parcelable destParcelable) {
		// Each visitors call removes any earlier visitors page first, then adds a fresh one.
		String frgString = UserIndexVisitorsFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexVisitorsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", destParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	public static void showUserMusicAlbumFragment(FragmentManager pManager,Parcelable destParcelable) {
		// The album list is replaced in the same way as the other single-copy pages.
		String frgString = UserIndexMusicAlbumsFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexMusicAlbumsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", destParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	//显示个人专辑里面的歌曲
	public static void showUserMusicAlbumMusicListFragment(FragmentManager pManager, Parcelable albumParcelable) {
		String frgString = UserIndexMusicAlbumMusicListFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexMusicAlbumMusicListFragment();
		Bundle bundle = new Bundle();
		// This page reads its input under "albumdata", not the "data" key that the sibling pages
		// use.
		bundle.putParcelable("albumdata", 	albumParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	
	//显示收到的礼物
	public static void showUserPresentsListFragment(FragmentManager pManager, Parcelable destParcelable) {
		// The gifts list is also kept to one copy by removing any tagged match before adding the
		// new page.
		String frgString = UserIndexPresentsListFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexPresentsListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", 	destParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	
	//显示照片专辑
	public static void showUserPhotoAlbumListFragment(FragmentManager pManager, Parcelable destParcelable) {
		String frgString = UserIndexPhotoAlbumsFragment.class.getName();
		// The lookup result is not used, so nothing is removed before the new photo album page is
		// added.
		FragmentManagerHelper.getFragmentByTag(pManager, frgString);

		Fragment fragment = new UserIndexPhotoAlbumsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", 	destParcelable);
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}
	
	//显示照片列表
	public static void showUserPhotoListFragment(FragmentManager pManager, Bundle bundle) {
		String frgString = UserIndexPhotoListFragment.class.getName();
		Fragment frg  = FragmentManagerHelper.getFragmentByTag(pManager, frgString);
		if (frg != null) {
			FragmentManagerHelper.removeTopShowFragment(frg);
			FragmentManagerHelper.removeFragment(pManager, frg);
		}

		Fragment fragment = new UserIndexPhotoListFragment();
		fragment.setArguments(bundle);

		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.fragment_container, fragment, frgString);
	}

	// show 登录
	public static void showLoginFragment(FragmentManager pManager) {
		// The login page goes into the top container rather than the main one and is tagged with
		// its class name.
		LoginFragment fragment = new LoginFragment();
		FragmentManagerHelper.addNewFragmentToContainer(pManager,
				R.id.topfragment_container, fragment,LoginFragment.class.getName());
	}
	
	

	public static void showUserCenterFragment(FragmentManager pManager) {
		// When no user is logged in, the request falls through to the login page instead of the
		// user center.
		if (UserAuthUtil.isUserLogined()) {
			String frgString = UserCenterFragment.class.getName();
			UserCenterFragment fragment = new UserCenterFragment();
			FragmentManagerHelper.addNewFragmentToContainer(pManager, R.id.fragment_container, fragment,frgString);
		} else {
			showLoginFragment(pManager);
		}

	}

}
