/*
 * Routes every picture change and size change to one helper, which is made on first use. The
 * helper draws when it has a shader, and ImageView's own drawing is used otherwise.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture a ShaderHelper draws, through a shader, in the helper's shape. */
public abstract class ShaderImageView extends ImageView {
	private ShaderHelper helper;

	public ShaderImageView(Context context) {
		super(context);
	}

	public ShaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShaderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract ShaderHelper createImageViewHelper();

	private ShaderHelper getHelper() {
		// Created lazily because ImageView's constructor can already set a picture from XML
		// attributes, before this subclass's own setup would run.
		if (helper == null) {
			helper = createImageViewHelper();
		}
		return helper;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Passes getDrawable() rather than the argument, so the helper sees the drawable that
		// ImageView actually holds.
		getHelper().onImageDrawableReset(getDrawable());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		getHelper().onImageDrawableReset(getDrawable());
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		getHelper().onImageDrawableReset(getDrawable());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		getHelper().onSizeChanged(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!getHelper().onDraw(canvas)) {
			super.onDraw(canvas);
		}
	}
}
