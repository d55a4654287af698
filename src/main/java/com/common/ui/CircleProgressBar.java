/*
 * Draws a circular progress indicator from the ratio of progress to max. Attributes from the
 * layout set its colours, widths and text; each setter stores its value and invalidates, and
 * onDraw rebuilds the whole picture from the current fields.
 */
package com.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evsavex.musicplayer.R;

/**
 * 圆形下载进度条
 * <p>
 * A ring in roundColor with the done part over it in roundProgressColor, clockwise from the top;
 * style FILL fills that part as a pie instead. The percentage shows in the middle when
 * textIsDisplayable. Sizes are byte counts, so max and progress are longs; with max 0 nothing is
 * done yet.
 */
public class CircleProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private boolean textIsDisplayable;
	private int style;
	private long max;
	private long progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density turns the default sizes from dp into pixels; at density 2 the default ring is
		// 4px wide.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		roundColor = a.getColor(R.styleable.CircleProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.CircleProgressBar_roundProgressColor, Color.rgb(0x2e, 0x9b, 0xe8));
		roundWidth = a.getDimension(R.styleable.CircleProgressBar_roundWidth, 2 * density);
		textColor = a.getColor(R.styleable.CircleProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.CircleProgressBar_textSize, 8 * density);
		// The maximum is read from the layout as an int and widened to long.
		max = a.getInteger(R.styleable.CircleProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.CircleProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.CircleProgressBar_style, STROKE);
		a.recycle();
	}

	public void setMax(long max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(long progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The radius is inset by half the stroke so the ring stays inside the view. For a 100x80
		// view with a 4px stroke, the radius is 40 - 2 = 38.
		float radius = Math.min(centerX, centerY) - roundWidth / 2;
		// The rate is clamped to 1, so 150 of 100 draws a full ring; max 0 or less draws nothing
		// done.
		float rate = max > 0 ? Math.min(1f, (float) progress / max) : 0;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A start angle of -90 puts the start at the top. With useCenter true the arc closes
			// to the centre as a pie.
			canvas.drawArc(oval, -90, 360 * rate, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360 * rate, false, paint);
		}

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			// This clears the stroke width the ring left on the shared paint before the text is
			// drawn.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The cast truncates, so a rate of 0.999 shows as 99%.
			String percent = (int) (rate * 100) + "%";
			// Ascent is negative, so subtracting half of ascent plus descent lowers the baseline
			// until the text's middle sits on centerY.
			canvas.drawText(percent, centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
