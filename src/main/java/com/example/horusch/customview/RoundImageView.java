/*
 * Draws its drawable as a centre-cropped circle with up to two concentric rings. The constructor
 * reads the thickness and the two ring colours from XML. onDraw turns the drawable into a bitmap,
 * shrinks the circle by one thickness per coloured ring, fills the circle through a bitmap shader,
 * then strokes the inside ring and the outside ring. A colour of 0 leaves that ring out, and it
 * takes no space.
 */
package com.example.horusch.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.horusch.R;

/**
 * 圆形图片，可带内外两层边框（roundedimageview: border_thickness, border_inside_color, border_outside_color）
 */
public class RoundImageView extends ImageView {
	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth(), h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null) {
			return;
		}
		float cx = w / 2f, cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		int rings = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		// For example, a 200x200 view with thickness 10 and both colours set gives a radius of 100
		// - 2*10 = 80, which leaves room for both rings inside the view.
		radius -= rings * borderThickness;

		// 居中裁剪后画成圆
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// The larger ratio makes the bitmap cover the circle's full diameter on both axes. The
		// translation then centres it, so any overflow is cut evenly from both sides.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		// The rings use this same paint, so the shader is cleared here to draw them in plain
		// colour.
		paint.setShader(null);

		// 边框：先内后外
		if (borderThickness > 0) {
			// A stroke is centred on its path. In the example above, the first ring's centre line
			// sits at 85, half a thickness outside the image edge, and the second ring's sits at
			// 95.
			float ring = radius + borderThickness / 2f;
			if (insideColor != 0) {
				drawRing(canvas, cx, cy, ring, insideColor);
				ring += borderThickness;
			}
			if (outsideColor != 0) {
				drawRing(canvas, cx, cy, ring, outsideColor);
			}
		}
	}

	private void drawRing(Canvas canvas, float cx, float cy, float r, int color) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, r, paint);
	}

	// 任意Drawable转成Bitmap，没有固有尺寸时按控件大小
	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			if (bm != null) {
				return bm;
			}
		}
		// A drawable with no intrinsic size is rendered at the view's size instead.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bm = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		return bm;
	}
}
