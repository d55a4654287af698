/*
 * Keeps the selection as currentItem plus scrollOffset, the pixels by which the content is moved
 * from rest. Drags feed doScroll directly. Flings and snaps run a Scroller, and computeScroll
 * passes each frame's change in its y to doScroll. Whenever a move ends off a whole row, justify
 * starts a snap that ends with scrolling finished. doScroll switches the current item as rows pass
 * the middle, telling the changing listeners; startScrolling and finishScrolling tell the
 * scrolling listeners once per scroll.
 */
package com.common.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evsavex.musicplayer.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件
 * <p>
 * Shows five rows of the adapter's items with the current one in the middle band, followed by
 * the label. Dragging and flinging move through the items and always come to rest on a whole
 * item; a cyclic wheel runs on past either end. The changing listeners hear of each new current
 * item, the scrolling listeners of the start and the end of each scroll.
 */
public class WheelView extends View {
	/**
	 * The number of rows the measured height allows for.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private boolean canScroll = true;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint;
	private Drawable centerDrawable;
	/**
	 * The row height is twice the text size: 18sp at scaled density 2 gives 36px text in 72px
	 * rows.
	 */
	private int itemHeight;
	/** 内容相对当前项的偏移(像素), 正值表示向下 */
	private int scrollOffset;
	private boolean isScrolling;
	/**
	 * True while the Scroller runs a snap or an animated move, so that its end finishes scrolling
	 * instead of starting another snap.
	 */
	private boolean justifying;
	/**
	 * Scroller runs start from 0, so this holds the last y read to work out each frame's change.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
		itemHeight = (int) (textSize * 2);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		labelPaint = new Paint(valuePaint);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_view_center_bg);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, holding still does not end the stream of scroll events.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is cleared but currentItem is kept, even if the new adapter has fewer items.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored on any other.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The index wraps into range: -1 with 10 items gives 9, and 12 gives 2.
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			startScrolling();
			justifying = true;
			lastScrollY = 0;
			// A positive distance moves the content down toward lower indexes. Going from 2 to 5
			// scrolls -3 rows, and doScroll changes the item as each row passes.
			scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight, SCROLL_DURATION);
			invalidate();
		} else {
			// Without animation the item changes at once, with no scrolling listener calls.
			scrollOffset = 0;
			changeItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		int oldItem = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			// Each listener gets the old and new index.
			listener.onChanged(this, oldItem, index);
		}
	}

	private void startScrolling() {
		justifying = false;
		// Only the first call of a scroll notifies, so several drags and a fling make one start.
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the content by delta pixels; each half row passed makes the next item current. A
	 * wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += delta;
		int item = currentItem;
		// Each half row passed moves one item. With 72px rows, an offset of 40 exceeds 36, so the
		// item decreases and the offset becomes -32.
		while (scrollOffset > itemHeight / 2) {
			item--;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2) {
			item++;
			scrollOffset += itemHeight;
		}
		if (cyclic) {
			item = (item % count + count) % count;
		} else if (item <= 0 && (item < 0 || scrollOffset > 0)) {
			item = 0;
			scrollOffset = 0;
		} else if (item >= count - 1 && (item > count - 1 || scrollOffset < 0)) {
			item = count - 1;
			scrollOffset = 0;
		}
		if (item != currentItem) {
			changeItem(item);
		}
		invalidate();
	}

	/** 滚动到最近的整项后结束滚动 */
	private void justify() {
		if (scrollOffset == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// The snap scrolls by the opposite of the offset, so an offset of -20 scrolls 20px back to
		// rest.
		scroller.startScroll(0, 0, 0, -scrollOffset, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// This returns false when no fling or snap is running.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		if (!scroller.isFinished()) {
			invalidate();
		} else if (justifying) {
			finishScrolling();
		} else {
			// A fling that has ended gets a snap to the nearest whole row.
			justify();
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling or snap still running.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is positive when the finger moves up, so it is negated to make the content
			// follow the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// A cyclic wheel gets bounds far outside any real fling.
			int minY = -Integer.MAX_VALUE / 2;
			int maxY = Integer.MAX_VALUE / 2;
			if (!cyclic) {
				// A wheel that is not cyclic may travel only as far as its ends. With 10 items and
				// current 3, the bounds are 6 rows up and 3 rows down.
				minY = -(adapter.getItemsCount() - 1 - currentItem) * itemHeight;
				maxY = currentItem * itemHeight;
			}
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
			invalidate();
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canScroll || adapter == null) {
			// Touches are consumed even when scrolling is off, so they do not reach views behind.
			return true;
		}
		int action = event.getAction();
		// On a lift that the detector did not handle as a fling, the wheel snaps now. A fling
		// snaps later, when computeScroll sees it end.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width allows the longest item plus two digits, measured as widths of "0", and twice
		// the label width.
		float width = valuePaint.measureText("0") * (maxLength + 2);
		if (label != null) {
			width += 2 * labelPaint.measureText(label);
		}
		// Five 72px rows give 360px plus padding.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int bandTop = centerY - itemHeight / 2;
		centerDrawable.setBounds(0, bandTop, getWidth(), bandTop + itemHeight);
		centerDrawable.draw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerX = getWidth() / 2f;
		// rows is 3, so seven rows are drawn, including the ones sliding in past the top and
		// bottom of the five.
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// The baseline is the row centre moved by the scroll offset and lowered so the text is
			// centred on it.
			float baseline = centerY + i * itemHeight + scrollOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
			if (i == 0 && label != null) {
				// The label starts 4px to the right of the current value's text.
				canvas.drawText(label, centerX + valuePaint.measureText(text) / 2 + 4, baseline, labelPaint);
			}
		}
	}
}
