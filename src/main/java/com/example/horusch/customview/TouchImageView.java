/*
 * Shows an image that the user pans with one finger and pinch-zooms with two. initImageView is
 * called after the image is set; it fits and centres the image in the given area and fixes the
 * minimum scale. onTouchEvent then rebuilds the display matrix from a copy saved at the start of
 * each gesture, so each move applies the gesture's total change once.
 */
package com.example.horusch.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片控件
 */
public class TouchImageView extends ImageView {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private final float[] values = new float[9];
	private int mode = NONE;
	private float oldDist = 1f;
	// 适应屏幕时的缩放比例，缩放范围为其1到4倍
	private float minScale = 1f;
	private int viewWidth, viewHeight;

	public TouchImageView(Context context) {
		super(context);
	}

	/**
	 * 按给定区域等比缩放并居中显示图片
	 */
	public void initImageView(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		setScaleType(ScaleType.MATRIX);
		matrix.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// The smaller ratio keeps the whole image visible. For example, a 1000x500 image in a
			// 500x500 area gives min(0.5, 1) = 0.5 and a vertical offset of (500-250)/2 = 125.
			minScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
			matrix.setScale(minScale, minScale);
			matrix.postTranslate((viewWidth - dw * minScale) / 2, (viewHeight - dh * minScale) / 2);
		}
		setImageMatrix(matrix);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once initImageView has supplied a size, the view requests that size instead of the
		// drawable's own.
		if (viewWidth > 0 && viewHeight > 0) {
			setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec),
					resolveSize(viewHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10px do not start a zoom, which keeps the later newDist/oldDist
			// ratio from blowing up.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Every move applies the total offset since ACTION_DOWN to the saved matrix, so
				// small per-event errors do not build up.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					savedMatrix.getValues(values);
					float cur = values[Matrix.MSCALE_X];
					// The target is the saved scale times the change in finger spread, held
					// between minScale and 4*minScale. With minScale 0.5, a saved scale of 1.0 and
					// a doubled spread, it gives 2.0, exactly the cap. Scaling by target/cur
					// around the midpoint lands the scale on the target.
					float target = Math.max(minScale, Math.min(minScale * 4, cur * newDist / oldDist));
					matrix.set(savedMatrix);
					matrix.postScale(target / cur, target / cur, mid.x, mid.y);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any one finger ends the gesture, so a finger still down moves nothing until the
		// next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		return true;
	}

	// 两指间距离
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
