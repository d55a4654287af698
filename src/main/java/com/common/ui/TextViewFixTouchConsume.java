/*
 * Hands touches that land on a ClickableSpan to the movement method and lets every other touch
 * pass to the views behind. The movement method sets linkHit on the widget during
 * super.onTouchEvent, and this view returns that flag as its answer.
 */
package com.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只消费链接点击的TextView
 * <p>
 * A TextView with a movement method is clickable and so keeps every touch. This one keeps a touch
 * only when it goes down on a ClickableSpan (through LocalLinkMovementMethod); a touch elsewhere
 * goes on to the row around it.
 */
public class TextViewFixTouchConsume extends TextView {
	boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is reset before each event, so only this event's hit decides the result.
		linkHit = false;
		super.onTouchEvent(event);
		// The result of super is ignored, so a touch off a link reports unhandled even though the
		// TextView processed it.
		return linkHit;
	}

	/**
	 * Handles down and up on a ClickableSpan (the click comes on up) and leaves every other touch
	 * unhandled.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * One shared instance, created on the first request, serves every widget.
		 */
		private static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new LocalLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Moves and other actions are left unhandled, so scrolling reaches the parent.
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
				return false;
			}
			// Touch coordinates are turned into layout coordinates by removing padding and adding
			// the scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			// These are the spans that cover the character under the touch.
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			if (links.length == 0) {
				// Touching off a link clears any highlight left by an earlier down.
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				// On down, the link is selected so it shows as pressed until the up.
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			// Only this widget class has the flag; any other TextView just gets the true result.
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
