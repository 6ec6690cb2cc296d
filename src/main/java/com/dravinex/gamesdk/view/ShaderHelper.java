/*
 * Holds the view size and the bitmap and rebuilds the paint's shader whenever either changes. The
 * shader stays null until there is a bitmap and a non-zero size, and a null shader tells the view
 * to draw as usual.
 */
package com.dravinex.gamesdk.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Paints a view's picture through a BitmapShader scaled to cover the view; a subclass gives the shape. */
public abstract class ShaderHelper {
	protected final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int viewWidth;
	protected int viewHeight;
	private Bitmap bitmap;

	public void onSizeChanged(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		updateShader();
	}

	public void onImageDrawableReset(Drawable drawable) {
		// Any drawable that is not a BitmapDrawable clears the bitmap, so such pictures fall back
		// to the view's own drawing.
		bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		updateShader();
	}

	/** Draws the picture; false when there is none, so the view draws as usual. */
	public boolean onDraw(Canvas canvas) {
		if (imagePaint.getShader() == null) {
			return false;
		}
		draw(canvas, imagePaint);
		return true;
	}

	public abstract void draw(Canvas canvas, Paint imagePaint);

	private void updateShader() {
		if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
			imagePaint.setShader(null);
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger ratio covers the view and centers the overflow: a 200x100 bitmap in a 100x100
		// view scales by max(0.5, 1) = 1 and shifts by (100 - 200) / 2 = -50 horizontally.
		float scale = Math.max((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f, (viewHeight - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
		imagePaint.setShader(shader);
	}
}
