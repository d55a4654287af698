/*
 * Shows the shared play list in a list view and keeps it in step with playback and updates. A tap
 * on a row makes that row the current index and tells the play service to play it. A broadcast
 * carrying UPDATE_PLAYLIST, or the fragment becoming visible again, redraws the rows. onCreateView
 * inflates the layout, wires the controls and the receiver, then runs the show animation, and a
 * tap on the content area runs the hide animation, which removes the fragment once it ends. The
 * receiver is registered on the application context in initControl and unregistered from that same
 * context in onDestroy.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.PlayListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;

/**
 * 
 * @package com.evsavex.musicplayer.fragments
 * @class PlayListFragment
 * @description 实体类描述：歌曲列表信息的显示页面
 */
public class PlayListFragment extends BaseNormalFragment implements OnFragmentAnimationListener {

	/**
	 * Application context set in initControl; the receiver is registered and unregistered through
	 * this field, so both calls reach the same context object.
	 */
	private Context context;
	// 主对象创建
	private FragmentManager pManager;
	private View view;

	// 内部容器
	private ListView mListView;
	private LinearLayout contentLayout;
	private RelativeLayout emptyView;

	// 播放器适配器
	private PlayListDataAdapter mAdapater;

	// 列表更新广播
	private MusicPlayListReceiver mReceiver;

	/** 页面标题 **/
	@Override
	protected String getFragmentTitle() {
		return "播放列表页";
	}

	/** 页面重新显示时刷新列表 **/
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Redraws only on becoming visible again; the adapter was built over
		// PlayListUtils.getPlayList(), so a redraw picks up changes made to that list while the
		// page was hidden.
		if (hidden == false) {
			this.mAdapater.notifyDataSetChanged();
		}
	}

	/** 页面加载的过程，创建主对象以及动画的传入 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("PlayListFragment onCreateView", "被调用了");
		this.pManager = FragmentManagerHelper
				.getSupportFragmentManager(this.getActivity());
		view = inflater.inflate(R.layout.playlist_fragment, container, false);

		// Must run after inflation, since every lookup goes through view, and before
		// fragmentInAnimation, which reads the same view and pManager.
		this.initControl();

		fragmentInAnimation();
		return view;
	}

	/** 控件初始化和数据加载 **/
	private void initControl() {
		this.context = ContextHelper.getApplicationContext();
		mListView = (ListView) view.findViewById(R.id.lv_playlist);
		contentLayout = (LinearLayout) view.findViewById(R.id.playlist_content);
		mAdapater = new PlayListDataAdapter(this.context,
				PlayListUtils.getPlayList());
		mListView.setAdapter(this.mAdapater);
		mListView.setOnItemClickListener(this.mLeftListOnItemClick);
		emptyView = (RelativeLayout) view
				.findViewById(R.id.empty_layout_container);
		// The list view hides itself and shows emptyView whenever the adapter reports no rows.
		mListView.setEmptyView(emptyView);

		mReceiver = new MusicPlayListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.common.action.Y2002DJ_MUSIC_PLAYLIST_SERVICE_BROADCAST");
		this.context.registerReceiver(mReceiver, filter);

		// Tapping the content area closes the page through the hide animation rather than removing
		// the fragment at once.
		contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayListFragment.this.fragmentOutAnimation();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 删除接受广播
		this.context.unregisterReceiver(this.mReceiver);
	}

	/** 列表选择动作：通知Service播放所选歌曲 **/
	AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// 仅在选择了不同歌曲时切换播放
			if (PlayListUtils.getCurrentIndex() != position) {
				// For example, with current index 2 a tap on row 5 sets the index to 5 and then
				// notifies the service; a tap on row 2 skips both calls and playback goes on.
				PlayListUtils.setCurrentIndex(position);
				PlayListUtils.sendMusicURLToPlayService(PlayListFragment.this.context);

			}

			// Runs even when the tapped row was already current, so the rows are redrawn on every
			// tap.
			mAdapater.notifyDataSetChanged();
		}
	};

	// 列表更新广播类
	class MusicPlayListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String messageIntent = null;
			CommonEnum.PlayListEnum msgType;

			messageIntent = intent.getStringExtra("msg");
			// The msg extra must hold the name of a PlayListEnum constant; only UPDATE_PLAYLIST
			// leads to a redraw, and any other constant is ignored.
			msgType = CommonEnum.PlayListEnum.valueOf(messageIntent);
			switch (msgType) {
			case UPDATE_PLAYLIST:
				if (PlayListFragment.this.mAdapater != null) {
					mAdapater.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/***************************************************** 动画设置
	 ****************************************************/
	@Override
	public void fragmentInAnimation() {
		// The container and the content animate separately: the background with playlist_bg_show
		// and the content with playlist_show.
		LinearLayout containerLayout = (LinearLayout) view
				.findViewById(R.id.playlist_container);
		LinearLayout contentLayout = (LinearLayout) view
				.findViewById(R.id.playlist_content);
		Animation containerAnimation = AnimationUtils.loadAnimation(
				this.getActivity(), R.anim.playlist_bg_show);
		Animation contentAnimation = AnimationUtils.loadAnimation(
				this.getActivity(), R.anim.playlist_show);
		containerLayout.startAnimation(containerAnimation);
		contentLayout.startAnimation(contentAnimation);

		// Shows this fragment and records it as the top shown one; fragmentOutAnimation takes that
		// record out.
		FragmentManagerHelper.showFragment(this.pManager, this);
		FragmentManagerHelper.pushNewTopShowFragment(this);
	}

	@Override
	public void fragmentOutAnimation() {
		LinearLayout containerLayout = (LinearLayout) view
				.findViewById(R.id.playlist_container);
		LinearLayout contentLayout = (LinearLayout) view
				.findViewById(R.id.playlist_content);
		// Hide animations load from the application context, while fragmentInAnimation loads from
		// the activity.
		Animation containerAnimation = AnimationUtils.loadAnimation(
				this.context, R.anim.playlist_bg_hide);
		Animation contentAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.playlist_hide);
		containerLayout.startAnimation(containerAnimation);
		contentLayout.startAnimation(contentAnimation);

		// This fragment's record is taken out at once (a second tap finds none to take), but the
		// fragment is removed only when the content animation ends, so the hide animation can play
		// on a live view.
		FragmentManagerHelper.removeTopShowFragment(this);
		contentAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Uses the pManager fetched in onCreateView, so removal relies on the view having
				// been created first.
				FragmentManagerHelper.removeFragment(
						PlayListFragment.this.pManager,
						PlayListFragment.this);
			}
		});
	}
}
