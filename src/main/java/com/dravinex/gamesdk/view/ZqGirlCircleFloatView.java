/*
 * Shows a round picture view that, given a bitmap, shakes it sideways and then, after eight
 * seconds, calls FloatViewManager.showIdle. showZqGirlPic sets the image, starts the shake, stores
 * the current time as the manager's start and close times, and launches CircleViewAutoHideTask.
 * The task rereads the manager's start time while it waits, so a later showZqGirlPic that stores a
 * newer time pushes the showIdle call back.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZqGirlCircleFloatView extends LinearLayout {

	private FloatViewManager floatViewManager;
	private View circleView;
	private boolean isHide = false;
   public final static String TAG="ZqGirlCircleFloatView";
	/**
	 * Counts finished left moves within one shake; it goes back to 0 when the shake ends.
	 */
	private int count = 0;

	public ZqGirlCircleFloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	public ZqGirlCircleFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(Context context) {
		initCircleView(context);
	}

	private void initCircleView(Context context) {
		this.setVisibility(View.INVISIBLE);
		Log.e(TAG, "circleView : " + circleView);
		circleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_circle_layout"), this);
	}

	public void clearCirclePicAnimation() {
		if (circleView != null) {
			CircularImageView circlePic = (CircularImageView) circleView.findViewById(ResourceUtil.getId(getContext(), "circlePic"));
			circlePic.clearAnimation();
		}
	}

	public boolean isHide() {
		return isHide;
	}

	/**
	 * The shake alternates a 5 px move right and a move back, 100 ms each, held in place between
	 * steps by fillAfter.
	 */
	public void setCircleImageAnimation(final ImageView icon) {
		if (icon.getAnimation() == null) {
			final TranslateAnimation leftTranslateAnimation = new TranslateAnimation(0.0f, 5.0f, 0.0f, 0.0f);
			leftTranslateAnimation.setDuration(100);
			leftTranslateAnimation.setFillAfter(true);

			final TranslateAnimation rightTranslateAnimation = new TranslateAnimation(5.0f, 0.0f, 0.0f, 0.0f);
			rightTranslateAnimation.setDuration(100);
			rightTranslateAnimation.setFillAfter(true);

			icon.startAnimation(leftTranslateAnimation);
			leftTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					count++;
					icon.clearAnimation();
					// Trace: the ends that leave count at 1 to 4 start the return move, which
					// restarts the left move; the fifth end leaves count at 5, so the shake stops
					// after five left and four return moves, about 900 ms. Clearing first leaves
					// the icon at rest with no attached animation, so a later call can shake it
					// again.
					if (count <= 4) {
						icon.startAnimation(rightTranslateAnimation);
					} else {
						count = 0;
					}
				}
			});
			rightTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					icon.clearAnimation();
					icon.startAnimation(leftTranslateAnimation);
				}
			});
		}
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public void showZqGirlPic(Bitmap bitmap) {
		CircularImageView imageView = (CircularImageView) circleView.findViewById(ResourceUtil.getId(getContext(), "circlePic"));
		imageView.setImageBitmap(bitmap);
		// Skips the shake while one is still attached, so a picture set mid-shake does not start a
		// second chain.
		if (imageView.getAnimation() == null) {
			setCircleImageAnimation(imageView);
		}
		long currentTime = System.currentTimeMillis();
		floatViewManager.setStartTime(currentTime);
		floatViewManager.setCloseCircleTime(currentTime);
		new CircleViewAutoHideTask().execute();
	}

	private class CircleViewAutoHideTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the calling UI thread before the wait begins, so isHide is
			// already true when execute returns.
			setHide(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Wait until 8 seconds have passed since the last start time
			while (true) {
				long currentTime = System.currentTimeMillis();
				// The start time is reread on every pass, so the wait is measured from the latest
				// showZqGirlPic rather than from when this task began.
				if ((currentTime - floatViewManager.getStartTime()) < 8 * 1000) {

				} else {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so showIdle is called there once the wait ends.
			floatViewManager.showIdle();
		}
	}
}
