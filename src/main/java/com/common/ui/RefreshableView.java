/*
 * Puts the header at child index 0, above the content at index 1, and hides it with a negative top
 * margin once its height is known. onInterceptTouchEvent takes a downward pull when the content is
 * already at its top. onTouchEvent then moves the header with the finger and switches between the
 * pull and release states, starting the refresh on release. Each refresh's finish time is stored
 * per listener id in a preferences file.
 */
package com.common.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.SharedPreferencesUtil;
import com.evsavex.musicplayer.R;

/**
 * 下拉刷新控件
 * <p>
 * Holds one content view (the view given in the layout) under a header that sits hidden above it.
 * When the content is at its top, pulling down brings the header in: it says to pull, and once
 * fully in, to let go. Letting go then starts the refresh, which lasts until finishRefreshing. The
 * header also tells how long ago the last refresh under the listener's id finished.
 */
public class RefreshableView extends LinearLayout {
	/**
	 * The header's states; status decides both the header text and whether touches are handled at
	 * all.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;
	private static final String PREFS_NAME = "pull_to_refresh";
	private static final String UPDATED_AT = "updated_at";
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	private PullToRefreshListener listener;
	private int listenerId;
	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private int headerHeight;
	private int status = STATUS_DONE;
	private float yDown;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The header is inflated without attaching and then added at index 0, so it sits above the
		// child given in the layout.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The height is known only after a layout gives the header a size. It is taken once, so
		// later layouts do not hide a header that is being pulled.
		if (headerHeight == 0 && header.getHeight() > 0) {
			headerHeight = header.getHeight();
			setHeaderTopMargin(-headerHeight);
		}
	}

	/**
	 * @param id 区分各处刷新时间的标识
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
		this.listenerId = id;
	}

	/**
	 * Ends the refresh, notes its time and hides the header; a call without a refresh running
	 * changes nothing.
	 */
	public void finishRefreshing() {
		if (status != STATUS_REFRESHING) {
			return;
		}
		status = STATUS_DONE;
		SharedPreferences.Editor editor = SharedPreferencesUtil.getSharedPreferencesEditor(PREFS_NAME);
		// The key holds the id, so listener id 3 stores under "updated_at3".
		editor.putLong(UPDATED_AT + listenerId, System.currentTimeMillis());
		SharedPreferencesUtil.commitChanges(editor);
		setHeaderTopMargin(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With fewer than two children there is no content to check; while refreshing, touches are
		// left to the content.
		if (status == STATUS_REFRESHING || headerHeight == 0 || getChildCount() < 2) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is noted here because this method sees the down before any child
			// takes the gesture.
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// only a pull down on content that is at its top
			return event.getRawY() - yDown > touchSlop && !getChildAt(1).canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (status == STATUS_REFRESHING || headerHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps the following moves coming here when no child took the
			// gesture.
			yDown = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header moves half as far as the finger. With a 120px header, a 300px drag gives
			// 150, which is at least 120, so the state becomes release and the margin is 30.
			int distance = (int) (event.getRawY() - yDown) / 2;
			// A pull upward leaves the header hidden.
			if (distance <= 0) {
				distance = 0;
			}
			// The time text is computed once, at the start of a pull, not on every move.
			if (status == STATUS_DONE) {
				refreshUpdatedAt();
			}
			status = distance >= headerHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeader();
			setHeaderTopMargin(distance - headerHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is treated like a lift, so an interrupted pull also ends or starts a
			// refresh.
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				updateHeader();
				// A margin of 0 keeps the header fully in view for the length of the refresh.
				setHeaderTopMargin(0);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				status = STATUS_DONE;
				setHeaderTopMargin(-headerHeight);
			}
			return true;
		}
		return false;
	}

	private void setHeaderTopMargin(int topMargin) {
		// The cast holds because LinearLayout gives its children margin layout params;
		// setLayoutParams triggers the relayout that moves the header.
		MarginLayoutParams params = (MarginLayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
	}

	private void updateHeader() {
		if (status == STATUS_REFRESHING) {
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			description.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// The arrow turns over once the pull is far enough to refresh.
			arrow.setRotation(status == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
			description.setText(status == STATUS_RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		}
	}

	private void refreshUpdatedAt() {
		// A stored time of -1, the default, means no refresh has finished under this id.
		long lastUpdateTime = SharedPreferencesUtil.getSharedPreferences(PREFS_NAME).getLong(UPDATED_AT + listenerId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		if (lastUpdateTime == -1) {
			updateAt.setText(R.string.pull_to_refresh_not_updated_yet);
		} else if (timePassed < 0) {
			updateAt.setText(R.string.pull_to_refresh_time_error);
		} else if (timePassed < ONE_MINUTE) {
			updateAt.setText(R.string.pull_to_refresh_updated_just_now);
		} else {
			String value;
			if (timePassed < ONE_HOUR) {
				// Integer division rounds down, so 150000 ms shows as 2 minutes and 3.5 hours as 3
				// hours.
				value = getContext().getString(R.string.pull_to_refresh_minutes, timePassed / ONE_MINUTE);
			} else if (timePassed < ONE_DAY) {
				value = getContext().getString(R.string.pull_to_refresh_hours, timePassed / ONE_HOUR);
			} else {
				value = getContext().getString(R.string.pull_to_refresh_days, timePassed / ONE_DAY);
			}
			updateAt.setText(getContext().getString(R.string.pull_to_refresh_updated_at, value));
		}
	}

	/**
	 * 下拉刷新的监听器
	 */
	public interface PullToRefreshListener {
		/** Called on the UI thread when a refresh starts; finishRefreshing ends it. */
		void onRefresh();
	}
}
