/*
 * Empty abstract root shared by the app's support-library fragments.
 */
package com.evsavex.musicplayer.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
