package com.welletra.tarabanyafree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar between min and max whose filled part starts at the middle (the start point)
 * and runs to the thumb. Values are of the type of min and max; for Integer they are whole numbers.
 * The listener hears every value change made by touch.
 */
public class StartPointSeekBar<T extends Number> extends View {

	public interface OnSeekBarChangeListener<T> {
		void onOnSeekBarValueChange(StartPointSeekBar<?> bar, T value);
	}

	private static final int LINE_COLOR = Color.GRAY;
	private static final int ACTIVE_COLOR = Color.rgb(51, 181, 229);
	private static final int THUMB_COLOR = Color.WHITE;

	private final T absoluteMinValue, absoluteMaxValue;
	private final double absoluteMin, absoluteMax;
	private double normalizedValue = 0.5;
	private OnSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	public StartPointSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Sets the thumb from 0 (min) to 1 (max); values outside are clamped. The listener is not
	 * called.
	 */
	public void setNormalizedValue(double value) {
		normalizedValue = Math.max(0.0, Math.min(1.0, value));
		invalidate();
	}

	public T getValue() {
		return toValue(absoluteMin + normalizedValue * (absoluteMax - absoluteMin));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double value) {
		Number n;
		if (absoluteMinValue instanceof Integer) {
			n = Integer.valueOf((int) Math.round(value));
		} else if (absoluteMinValue instanceof Long) {
			n = Long.valueOf(Math.round(value));
		} else if (absoluteMinValue instanceof Short) {
			n = Short.valueOf((short) Math.round(value));
		} else if (absoluteMinValue instanceof Byte) {
			n = Byte.valueOf((byte) Math.round(value));
		} else if (absoluteMinValue instanceof Float) {
			n = Float.valueOf((float) value);
		} else {
			n = Double.valueOf(value);
		}
		return (T) n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (thumbRadius * 20);
		}
		int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(width, height);
	}

	private float normalizedToScreen(double value) {
		return (float) (getPaddingLeft() + thumbRadius + value * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		float range = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
		if (range <= 0) {
			return 0.0;
		}
		return Math.max(0.0, Math.min(1.0, (x - getPaddingLeft() - thumbRadius) / range));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + thumbRadius;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(LINE_COLOR);
		canvas.drawRect(normalizedToScreen(0.0), cy - lineHeight / 2, normalizedToScreen(1.0), cy + lineHeight / 2, paint);
		float start = normalizedToScreen(0.5);
		float thumb = normalizedToScreen(normalizedValue);
		paint.setColor(ACTIVE_COLOR);
		canvas.drawRect(Math.min(start, thumb), cy - lineHeight / 2, Math.max(start, thumb), cy + lineHeight / 2, paint);
		paint.setColor(THUMB_COLOR);
		canvas.drawCircle(thumb, cy, thumbRadius, paint);
		paint.setColor(ACTIVE_COLOR);
		canvas.drawCircle(thumb, cy, thumbRadius / 2, paint);
	}

	/**
	 * Moves the thumb to the touch. The listener is called each time the value changes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setPressed(true);
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event.getX());
			setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		default:
			break;
		}
		return true;
	}

	private void trackTouch(float x) {
		T old = getValue();
		normalizedValue = screenToNormalized(x);
		invalidate();
		T value = getValue();
		if (listener != null && !value.equals(old)) {
			listener.onOnSeekBarValueChange(this, value);
		}
	}
}
