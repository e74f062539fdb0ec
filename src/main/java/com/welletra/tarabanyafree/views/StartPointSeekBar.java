package com.welletra.tarabanyafree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar between min and max whose filled part starts at the middle (the start point)
 * and runs to the thumb. The values are whole numbers (the settings use Integer). The listener
 * hears every value change made by touch.
 */
public class StartPointSeekBar<T extends Number> extends View {

	public interface OnSeekBarChangeListener<T> {
		void onOnSeekBarValueChange(StartPointSeekBar<?> bar, T value);
	}

	private static final int LINE_COLOR = Color.GRAY;
	private static final int ACTIVE_COLOR = Color.rgb(51, 181, 229);

	private final double absoluteMin, absoluteMax;
	private double normalizedValue = 0.5;
	private OnSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	public StartPointSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Sets the thumb from 0 (min) to 1 (max). The listener is not called.
	 */
	public void setNormalizedValue(double value) {
		normalizedValue = value;
		invalidate();
	}

	@SuppressWarnings("unchecked")
	public T getValue() {
		return (T) Integer.valueOf((int) Math.round(absoluteMin + normalizedValue * (absoluteMax - absoluteMin)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 2));
	}

	/** The thumb's centre for a value from 0 to 1; the thumb stays whole inside the view. */
	private float normalizedToScreen(double value) {
		return (float) (thumbRadius + value * (getWidth() - 2 * thumbRadius));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float top = thumbRadius - lineHeight / 2;
		float bottom = thumbRadius + lineHeight / 2;
		paint.setColor(LINE_COLOR);
		canvas.drawRect(normalizedToScreen(0.0), top, normalizedToScreen(1.0), bottom, paint);
		float start = normalizedToScreen(0.5);
		float thumb = normalizedToScreen(normalizedValue);
		paint.setColor(ACTIVE_COLOR);
		canvas.drawRect(Math.min(start, thumb), top, Math.max(start, thumb), bottom, paint);
		canvas.drawCircle(thumb, thumbRadius, thumbRadius, paint);
	}

	/**
	 * Moves the thumb to the touch. The listener is called each time the value changes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			T old = getValue();
			normalizedValue = Math.max(0.0, Math.min(1.0, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
			invalidate();
			T value = getValue();
			if (!value.equals(old)) {
				listener.onOnSeekBarValueChange(this, value);
			}
		}
		return true;
	}
}
