/*
 * Builds the expanded menu panel and animates it open. openRightView records the open float state,
 * wires the back image to showIdle, and flips btn_1, center_1 and btn_2 from 90 to 0 degrees about
 * their centers, 100 ms each, starting at 0, 100 and 200 ms. The girl icon and center image follow
 * the manager's hideMenuZqGirl flag: hideGirlPic sets it, showGirlLocalPic clears it, and
 * openRightView reads it to decide whether they appear. Each menu button does its action and then
 * calls showIdle.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.Rotate3dAnimation;

/**
 * Expanded menu panel, float state float_open. When opened, its buttons flip into view one after
 * another with a 3D rotation.
 */
public class ZqGirlRightFloatView extends LinearLayout {

	private View mainRightView;
	/**
	 * Only the one-argument constructor sets this and inflates mainRightView; every other method
	 * relies on both.
	 */
	private FloatViewManager floatViewManager;

	public ZqGirlRightFloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	public ZqGirlRightFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Rotate3dAnimation getBtnOneAnimation() {
		ImageView btnOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_1"));
		Bitmap btnOneBitmap = ((BitmapDrawable) btnOne.getDrawable()).getBitmap();
		// The pivot is half the bitmap's pixel size by integer division: an 81 x 60 bitmap turns
		// about (40, 30). Going from 90 to 0 degrees turns the button from edge-on to facing the
		// viewer.
		Rotate3dAnimation animation = getRotate3dAnimation(90, 0, btnOneBitmap.getWidth() / 2, btnOneBitmap.getHeight() / 2, 10f, false);
		animation.setDuration(100);
		return animation;
	}

	private Rotate3dAnimation getBtnTwoAnimation() {
		ImageView btnTwo = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		// The size comes from CircularImageView.getCurrentIcon rather than the drawable, so this
		// needs that icon to be non-null.
		Bitmap btnTwoBitmap = ((CircularImageView) btnTwo).getCurrentIcon();
		Rotate3dAnimation animation = getRotate3dAnimation(90, 0, btnTwoBitmap.getWidth() / 2, btnTwoBitmap.getHeight() / 2, 10f, false);
		// The 200 ms offset makes this the last of the three flips, running from 200 to 300 ms.
		animation.setStartOffset(200);
		animation.setDuration(100);
		return animation;
	}

	private Rotate3dAnimation getCenterOneAnimation() {
		ImageView centerOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
		Bitmap centerOneBitmap = ((BitmapDrawable) centerOne.getDrawable()).getBitmap();
		Rotate3dAnimation animation = getRotate3dAnimation(90, 0, centerOneBitmap.getWidth() / 2, centerOneBitmap.getHeight() / 2, 10f, false);
		// The 100 ms offset starts this flip just as btn_1's flip ends.
		animation.setStartOffset(100);
		animation.setDuration(100);
		return animation;
	}

	private Rotate3dAnimation getRotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, final boolean reverse) {
		return new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
	}

	private void init(Context context) {
		initRightView(context);
	}

	private void initRightView(final Context context) {
		this.setVisibility(View.INVISIBLE);
		mainRightView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(getContext(), "zq_girl_main_right"), this);
		ImageView btnOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(context, "zq_girl_btn_1"));
		ImageView btnTwo = (ImageView) mainRightView.findViewById(ResourceUtil.getId(context, "zq_girl_btn_2"));
		btnOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("qjq", "btn1 click");
				ZQGameSDK.getInstance().showUser();
				floatViewManager.showIdle();
			}
		});
		btnTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("qjq", "btn2 click");
				// Uses the constructor's context, captured as final so the listener can reach it.
				floatViewManager.startZqGirlView(context);
				floatViewManager.showIdle();
			}
		});
	}

	public View getMainRightView() {
		return mainRightView;
	}

	public void hideGirlPic() {
		ImageView girlIcon = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		ImageView centerOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));

		centerOne.setVisibility(View.GONE);
		girlIcon.setVisibility(View.GONE);

		// Stored in the shared manager so the next openRightView keeps both views hidden.
		floatViewManager.setHideMenuZqGirl(true);
	}

	public void openRightView() {
		floatViewManager.setCurrentFloat(FloatViewManager.float_open);
		ImageView back = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_main_left"));
		// Set on every open; each call replaces the previous listener.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				floatViewManager.showIdle();
			}
		});

		ImageView btnOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_1"));
		btnOne.startAnimation(getBtnOneAnimation());

		boolean hide = floatViewManager.getHideMenuZqGirl();
		Log.i("qjq", "hide:" + hide);
		ImageView girlIcon = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		ImageView centerOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
		// With the flag set, both views are forced GONE, so the panel opens with only btn_1
		// flipping.
		if (hide) {
			girlIcon.setVisibility(View.GONE);
			centerOne.setVisibility(View.GONE);
		} else {
			CircularImageView btnTwo = (CircularImageView) girlIcon;
			Bitmap bitmap = btnTwo.getCurrentIcon();
			// With no current icon, btn_2 and center_1 keep their visibility but get no flip,
			// since getBtnTwoAnimation reads that icon's size.
			if (bitmap == null) {

			} else {
				// Only views that are currently visible get a flip.
				if (girlIcon.getVisibility() == View.VISIBLE) {
					girlIcon.startAnimation(getBtnTwoAnimation());
				}
				if (centerOne.getVisibility() == View.VISIBLE) {
					centerOne.startAnimation(getCenterOneAnimation());
				}
			}
		}
	}

	public void showGirlLocalPic(Bitmap bitmap) {
		ImageView girlIcon = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		ImageView centerOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
		centerOne.setVisibility(View.VISIBLE);
		girlIcon.setVisibility(View.VISIBLE);
		girlIcon.setImageBitmap(bitmap);
		// Clearing the flag lets the next openRightView show and flip these two views.
		floatViewManager.setHideMenuZqGirl(false);
	}
}
