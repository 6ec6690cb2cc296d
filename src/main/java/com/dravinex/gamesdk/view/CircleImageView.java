/*
 * Draws the bitmap last passed to setImageBitmap or setImageDrawable as a circular picture on a
 * white disk, in place of the ImageView's usual drawing. onDraw crops the bitmap to a centred
 * square, scaled down when larger than the size taken from radius, masks it to a circle with
 * SRC_IN, then sizes the view to the disk and paints disk and picture centred.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.DensityUtil;

public class CircleImageView extends ImageView {

	public static final String TAG = "CircleImageView";

	/**
	 * Marks that no size limit was set; getCropCircleBitmap skips scaling when dest equals it.
	 */
	private static final int INVILD_RADIUS = -1;
	private Paint circlePaint; // 圆弧画笔
	private Paint picPaint; // 圆圈内图片画笔

	/**
	 * Stays -1 with the one-argument constructor; the attribute constructors set it to 30 whenever
	 * attrs is non-null.
	 */
	private int radius = INVILD_RADIUS;

	private boolean isMenu = false;

	private Bitmap icon;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs!=null){
			isMenu = false;
			radius = 30;
		}
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(attrs!=null){
			isMenu = false;
			radius = 30;
		}
		init();
	}
	
	// 绘制白色实心圆
	private void drawOutCircle(Canvas canvas, int cX, int cY, int radius) {

		// 画圆
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cX, cY, radius, paint);
	}

	// 剪切 成圆, dest 指定圆的半径大小 小于的话 不裁剪
	private Bitmap getCropCircleBitmap(Bitmap bitmap, int dest) {
		Bitmap cropBitmap = null; // 先按照宽和高获取中间正方形图片
		int w = bitmap.getWidth(); // 得到图片的高，宽
		int h = bitmap.getHeight();

		// 正方形 边长
		int cropSide = Math.min(w, h);
		if (dest == INVILD_RADIUS) { // 外部无法 修改 圆的半径
			cropBitmap = getNormalCropBitmap(bitmap, w, h, 0, 0);
		} else { // 限定圆的半径
			// Only a shorter side above dest is scaled, keeping the aspect ratio so the shorter
			// side becomes dest: 200x100 with dest 60 becomes 120x60, then the middle 60x60 from
			// x=30 is kept. Smaller or equal images are only cropped.
			if (cropSide > dest) { // 长宽过大 裁剪成 dest大小的 长宽
				// 按照宽高比例 算出 指定后的 宽高
				int destW = w;
				int destH = h;
				if (w > h) {
					destW = dest * w / h;
					destH = dest;
				} else if (w < h) {
					destW = dest;
					destH = dest * h / w;
				} else { // 相等直接指定
					destW = dest;
					destH = dest;
				}
				bitmap = Bitmap.createScaledBitmap(bitmap, destW, destH, true);
				cropBitmap = getNormalCropBitmap(bitmap, destW, destH, 0, 0);
			} else if (cropSide < dest) {
				// 图片 不做处理 直接 做普通裁剪
				cropBitmap = getNormalCropBitmap(bitmap, w, h, 0, 0);
			} else {
				cropBitmap = getNormalCropBitmap(bitmap, w, h, 0, 0);
			}
		}

		Bitmap output = Bitmap.createBitmap(cropBitmap.getWidth(), cropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// 画出园画圈
		drawOutCircle(canvas, output.getWidth() / 2, output.getHeight() / 2, output.getWidth() / 2);
		// 这个是圈外的部分 去除
		Paint paint = new Paint();
		paint.setColor(Color.WHITE); // 使用白颜色
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// SRC_IN keeps source pixels only where the destination is already opaque, so the white
		// disk drawn above acts as a mask and the square's corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, output.getWidth() / 2, paint);
		// 居中画出
		canvas.drawBitmap(cropBitmap, output.getWidth() / 2 - cropBitmap.getWidth() / 2,
				output.getHeight() / 2 - cropBitmap.getHeight() / 2, paint);

		return output;

	}

	// 取中间的正方形; 宽大于高时水平居中, 高大于宽时垂直居中
	private Bitmap getNormalCropBitmap(Bitmap source, int w, int h, int x, int y) {
		Bitmap cropBitmap;
		if (w > h) {
			// x and y only serve as the offset on the unchanged axis; for 300x200 the crop is
			// 200x200 starting at x=50.
			cropBitmap = Bitmap.createBitmap(source, (w - h) / 2, y, h, h);
		} else if (w < h) {
			cropBitmap = Bitmap.createBitmap(source, x, (h - w) / 2, w, w);
		} else {
			cropBitmap = source;
		}
		return cropBitmap;
	}

	
	private void init() {
		if (circlePaint == null) {
			circlePaint = new Paint();
		}
		if (picPaint == null) {
			picPaint = new Paint();
		}

		resetCirclePaint();
		resetPicPaint();
	}

	private void resetCirclePaint() {
		if (circlePaint != null) {
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.WHITE);
		}
	}

	private void resetPicPaint() {
		if (picPaint != null) {
			// A new Paint replaces the one made in init, so picPaint carries only anti-aliasing.
			picPaint = new Paint();
			picPaint.setAntiAlias(true);
		}
	}
	
	public Bitmap getCurrentIcon(){
		return icon;
	}

	/**
	 * super.onDraw is never called, so the image appears only through this circle path.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("canvasBitmap", "w:" + canvas.getWidth() + ",h:" + canvas.getHeight());
		if(icon!=null){
			int d = DensityUtil.dip2px(getContext(), radius);
			Bitmap circlePic = getCropCircleBitmap(icon, d);
			
			// w is the disk radius: half the cropped picture plus a 2-unit rim from dip2px,
			// leaving a white ring around the picture.
			int w = circlePic.getWidth()/2+DensityUtil.dip2px(getContext(), 2);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(2*w, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Setting params only when the width changes avoids requesting a new layout on every
			// draw.
			if (getLayoutParams() == null || getLayoutParams().width != param.width) {
				setLayoutParams(param);
			}
			
			if(!isMenu){
				drawOutCircle(canvas, w, w, w);
				//居中显示
				int left = w - circlePic.getWidth() / 2;
				int top = w - circlePic.getHeight() / 2;
				
				canvas.drawBitmap(circlePic, left,top, picPaint);
			}else{
				// In the menu style the view is measured with unspecified specs and the disk is
				// centred vertically in the measured height instead of at w.
				measure(0, 0);
				drawOutCircle(canvas, w, this.getMeasuredHeight()/2, w);
				//居中显示
				int left = w - circlePic.getWidth() / 2;
				int top = this.getMeasuredHeight()/2 - circlePic.getHeight() / 2;
				
				canvas.drawBitmap(circlePic, left,top, picPaint);
			}
		}
	}
	

	@Override
	public void setImageBitmap(Bitmap bm) {
		icon = bm;
		super.setImageBitmap(icon);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Any drawable that is not a BitmapDrawable clears icon, so onDraw then draws nothing.
		icon = drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;
		super.setImageDrawable(drawable);
	}
	
	
}
