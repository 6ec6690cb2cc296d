package com.dravinex.gamesdk.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws the picture in the largest circle that fits the view. */
public class CircleShader extends ShaderHelper {
	@Override
	public void draw(Canvas canvas, Paint imagePaint) {
		canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, Math.min(viewWidth, viewHeight) / 2f, imagePaint);
	}
}
