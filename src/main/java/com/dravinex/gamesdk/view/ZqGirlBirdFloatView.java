/*
 * Shows a bird view inflated from a layout and flaps its two wing images in endless loops. The
 * view starts invisible; openBirdFlyView records the bird float state in the shared
 * FloatViewManager and starts both wing loops. Each loop pairs two 150 ms rotations whose end
 * listeners start each other, so one full flap takes 300 ms. getBirdWidth and getBirdHeight report
 * the inflated layout's natural size.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

/**
 * Floating bird whose two wings flap in endless loops. It starts invisible; openBirdFlyView marks
 * float state float_bird and starts both wings.
 */
public class ZqGirlBirdFloatView extends LinearLayout {

	/**
	 * Only the one-argument constructor sets this and inflates the layout, so openBirdFlyView
	 * needs a view built that way.
	 */
	private FloatViewManager floatViewManager;
	private View birdFlyView;

	public ZqGirlBirdFloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	public ZqGirlBirdFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private void init(Context context) {
		Log.i("qjq", "create floatView");
		initBirdFlyView(context);
	}

	private void initBirdFlyView(Context context) {
		this.setVisibility(View.INVISIBLE);
		// Inflating with this as the root attaches the layout to this view and returns this view,
		// so birdFlyView is the bird view itself.
		birdFlyView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_girl_bird_fly"), this);
		birdFlyView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch events unconsumed, so the view's own touch handling
				// still receives them.
				return false;
			}
		});
	}

	private void startLeftWingAnimation() {
		final ImageView leftWing = (ImageView) birdFlyView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_body_left_wing"));
		// The left wing's drawable must be a BitmapDrawable; its pixel width sets the rotation
		// pivot.
		Bitmap leftWingBitmap = ((BitmapDrawable) leftWing.getDrawable()).getBitmap();
		// Each running loop keeps an animation attached, so repeat calls to openBirdFlyView skip a
		// wing that is already flapping instead of starting a second loop.
		if (leftWing.getAnimation() == null) {
			leftWing.clearAnimation();
			// RotateAnimation takes absolute pivot pixels, so (bitmap width, 0) is the wing's
			// top-right corner; the down half swings from 20 to -40 degrees about it.
			final Animation leftWingDownAnimation = wingAnimation(20.0f, -40.0f, leftWingBitmap.getWidth(), 0);
			leftWingDownAnimation.setDuration(150);
			// fillAfter holds the end angle until the next half starts, so the wing does not snap
			// back to rest between halves.
			leftWingDownAnimation.setFillAfter(true);
			final Animation leftWingUpAnimation = wingAnimation(-40.0f, 20.0f, leftWingBitmap.getWidth(), 0);
			leftWingUpAnimation.setFillAfter(true);
			leftWingUpAnimation.setDuration(150);
			leftWing.startAnimation(leftWingDownAnimation);
			// The listeners are set after startAnimation but still catch the first end, because
			// the animation only advances on later draw passes.
			leftWingDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing first drops the finished half so the up half replaces it; each
					// half's end starts the other, which keeps the loop going.
					leftWing.clearAnimation();
					leftWing.startAnimation(leftWingUpAnimation);
				}
			});
			leftWingUpAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					leftWing.clearAnimation();
					leftWing.startAnimation(leftWingDownAnimation);
				}
			});
		}
	}
	
	private void startRightWingAnimation() {
		final ImageView rightWing = (ImageView) birdFlyView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_body_right_wing"));
		if (rightWing.getAnimation() == null) {
			rightWing.clearAnimation();
			// Mirrors the left wing: the pivot (0, 0) is the top-left corner and the angles are
			// negated, -20 to 40 degrees.
			final Animation rightWingDownAnimation = wingAnimation(-20.0f, 40.0f, 0, 0);
			rightWingDownAnimation.setDuration(150);
			rightWingDownAnimation.setFillAfter(true);
			final Animation rightWingUpAnimation = wingAnimation(40.0f, -20.0f, 0, 0);
			rightWingUpAnimation.setFillAfter(true);
			rightWingUpAnimation.setDuration(150);
			rightWing.startAnimation(rightWingDownAnimation);
			rightWingDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rightWing.clearAnimation();
					rightWing.startAnimation(rightWingUpAnimation);
				}
			});
			rightWingUpAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rightWing.clearAnimation();
					rightWing.startAnimation(rightWingDownAnimation);
				}
			});
		}
	}

	private Animation wingAnimation(float fromValue, float toValue, int pivotX, int pivotY) {
		return new RotateAnimation(fromValue, toValue, pivotX, pivotY);
	}

	public int getBirdHeight() {
		// measure(0, 0) passes UNSPECIFIED specs, so the result is the layout's natural size
		// regardless of parent limits or visibility.
		birdFlyView.measure(0, 0);
		return birdFlyView.getMeasuredHeight();
	}

	public int getBirdWidth() {
		birdFlyView.measure(0, 0);
		return birdFlyView.getMeasuredWidth();
	}

	public void openBirdFlyView() {
		floatViewManager.setCurrentFloat(FloatViewManager.float_bird);
		startLeftWingAnimation();
		startRightWingAnimation();
	}
}
