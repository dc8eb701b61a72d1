/*
 * Draws a 3x3 grid of dots that the user links by dragging. onSizeChanged lays out the dots,
 * onTouchEvent records which dots the finger passes, and onDraw paints lines and dots from that
 * shared state. On lift, the dot order becomes a digit string that is compared with the key from
 * setKey, and the result goes to the listener. Until a key is set, every gesture compares as
 * failed.
 */
package com.example.horusch.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件：3x3个点，手指依次连接，抬起时把连接顺序（点的编号1-9）与密码比较
 */
public class GestureLockView extends View {
	private static final int COLOR_NORMAL = Color.parseColor("#ccffffff");
	private static final int COLOR_SELECTED = Color.parseColor("#ffd740");
	// 九个点的圆心
	private final float[] cx = new float[9];
	private final float[] cy = new float[9];
	private float radius;
	// 已连接的点
	private final List<Integer> selected = new ArrayList<Integer>();
	private float touchX, touchY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String key;
	private OnGestureFinishListener onGestureFinishListener;

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnGestureFinishListener {
		void OnGestureFinish(boolean success, String currentKey);
	}

	public void setOnGestureFinishListener(OnGestureFinishListener onGestureFinishListener) {
		this.onGestureFinishListener = onGestureFinishListener;
	}

	// 设置正确的手势密码
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 在居中的正方形内均分三行三列
		float side = Math.min(w, h);
		float cell = side / 3;
		float left = (w - side) / 2, top = (h - side) / 2;
		// A dot's radius is a quarter of a cell, so a dot spans half its cell; a 300px square
		// gives a 100px cell and a 25px radius.
		radius = cell / 4;
		for (int i = 0; i < 9; i++) {
			// Dots are numbered row by row, column i%3 and row i/3. For example, index 5 is row 1,
			// column 2, centred at left+250, top+150 with 100px cells.
			cx[i] = left + cell * (i % 3) + cell / 2;
			cy[i] = top + cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStrokeWidth(radius / 8);
		// 连线
		paint.setColor(COLOR_SELECTED);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(cx[a], cy[a], cx[b], cy[b], paint);
		}
		// The last segment follows the finger from the most recently linked dot to the current
		// touch point.
		if (!selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(cx[last], cy[last], touchX, touchY, paint);
		}
		// 圆点
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(on ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(cx[i], cy[i], radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx[i], cy[i], radius / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < 9; i++) {
				float dx = touchX - cx[i], dy = touchY - cy[i];
				// A dot is added once, the first time a sampled touch point falls inside its
				// circle, so no digit repeats within a gesture.
				if (!selected.contains(i) && dx * dx + dy * dy <= radius * radius) {
					selected.add(i);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selected.isEmpty()) {
				break;
			}
			StringBuilder sb = new StringBuilder();
			for (int i : selected) {
				// Indices run 0-8 but the key uses digits 1-9, so swiping along the top row gives
				// "123".
				sb.append(i + 1);
			}
			// 每次输入后清空
			selected.clear();
			invalidate();
			String currentKey = sb.toString();
			// A cancelled gesture is cleared without a callback; only a real lift reports the
			// result and the entered string.
			if (event.getAction() == MotionEvent.ACTION_UP && onGestureFinishListener != null) {
				onGestureFinishListener.OnGestureFinish(currentKey.equals(key), currentKey);
			}
			break;
		}
		return true;
	}
}
