/*
 * Circular image view whose shape comes from a CircleShader returned as the ShaderImageView
 * helper; it also remembers the bitmap last set so getCurrentIcon can return it.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CircularImageView extends ShaderImageView {
    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private Bitmap icon;
    
    public Bitmap getCurrentIcon(){
    	return icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ShaderHelper createImageViewHelper() {
        return new CircleShader();
    }

    @Override
	public void setImageBitmap(Bitmap bm) {
		icon = bm;
		super.setImageBitmap(icon);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Drawables other than BitmapDrawable still reach the superclass but leave getCurrentIcon
		// returning null.
		icon = drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;
		super.setImageDrawable(drawable);
	}
}
