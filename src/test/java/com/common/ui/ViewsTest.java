package com.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.DialogUtils;
import com.common.ui.wheelview.NumericWheelAdapter;
import com.common.ui.wheelview.OnWheelChangedListener;
import com.common.ui.wheelview.OnWheelScrollListener;
import com.common.ui.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
/** Drives the wheel, the pull-to-refresh view and the dialogs as a user would. */
public class ViewsTest {
	String log = "";

	static MotionEvent ev(int action, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
	}

	@Test
	public void wheelDragMovesWholeItemsBetweenScrollCallbacks() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView w = new WheelView(a, null);
		w.setAdapter(new NumericWheelAdapter(2011, 2014));
		w.setCyclic(false);
		w.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int o, int n) { log += "c" + o + n; }
		});
		w.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) { log += "S"; }
			public void onScrollingFinished(WheelView wheel) { log += "F"; }
		});
		w.setCurrentItem(3);
		assertEquals("2014", w.getAdapter().getItem(w.getCurrentItem()));
		w.setCurrentItem(7);
		assertEquals(3, w.getCurrentItem());
		w.setCyclic(true);
		w.setCurrentItem(5);
		assertEquals(1, w.getCurrentItem());
		w.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		w.layout(0, 0, 200, w.getMeasuredHeight());
		w.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 200));
		for (int y = 190; y >= 100; y -= 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			w.onTouchEvent(ev(MotionEvent.ACTION_MOVE, y));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		w.onTouchEvent(ev(MotionEvent.ACTION_UP, 100));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			w.computeScroll();
		}
		// a 100px drag up passes three 36px rows of the cyclic wheel: 1, 2, 3, 0
		assertEquals("c03c31Sc12c23c30F", log);
		assertEquals(0, w.getCurrentItem());
	}

	@Test
	public void loadingDialogClosesTwiceAndLate() {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		CustomLoadingDialog d = new CustomLoadingDialog(c.get());
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		d.closeDialog();
		d.closeDialog();
		assertFalse(shown.isShowing());
		CustomLoadingDialog late = new CustomLoadingDialog(c.get());
		c.pause().stop().destroy();
		late.closeDialog();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		TextView tv = new TextView(b);
		assertTrue(DialogUtils.createDialog(b, tv).isShowing());
		assertNotNull(tv.getParent());
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceAndNotesTheTime() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshableView r = new RefreshableView(a, null);
		ScrollView sv = new ScrollView(a);
		sv.addView(new TextView(a));
		r.addView(sv, new android.widget.LinearLayout.LayoutParams(-1, -1));
		a.setContentView(r);
		shadowOf(Looper.getMainLooper()).idle();
		r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		r.layout(0, 0, 480, 800);
		r.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() { log += "R"; }
		}, 1000);
		r.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100));
		for (int y = 110; y <= 400; y += 10) {
			r.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, y));
		}
		TextView desc = (TextView) r.findViewById(com.evsavex.musicplayer.R.id.description);
		TextView at = (TextView) r.findViewById(com.evsavex.musicplayer.R.id.updated_at);
		assertEquals("释放立即刷新", desc.getText().toString());
		assertEquals("暂未更新过", at.getText().toString());
		r.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 400));
		assertEquals("R", log);
		r.finishRefreshing();
		r.finishRefreshing();
		r.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100));
		for (int y = 110; y <= 400; y += 10) {
			r.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, y));
		}
		assertEquals("刚刚更新", at.getText().toString());
	}

	@Test
	public void messageTextKeepsOnlyTouchesOnItsLink() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TextViewFixTouchConsume tv = new TextViewFixTouchConsume(a, null);
		SpannableString s = new SpannableString("Ann: hello there");
		s.setSpan(new ClickableSpan() {
			public void onClick(View widget) { log += "L"; }
		}, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setLayoutParams(new android.view.ViewGroup.LayoutParams(400, -2));
		tv.setText(s);
		tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
		tv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, 400, tv.getMeasuredHeight());
		float y = tv.getMeasuredHeight() / 2f;
		assertFalse(tv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0)));
		assertTrue(tv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0)));
		tv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals("L", log);
	}
}
