/*
 * Keeps one process-wide manager for a set of floating overlay views, all placed through one
 * shared WindowManager.LayoutParams so that whichever view is visible sits at the same x and y.
 * createFloatView adds the four views and shows the idle icon. The show methods then switch which
 * single view is visible and most of them record the state in currentFloat using the float_
 * constants. onTouch drives dragging, edge snapping and taps, and saves the side and height
 * through ZQConfig. requestInfor and onResponse fetch data whose image is shown in the circle and
 * right views. removeFloatView nulls the views, which is what isWindowShowing tests.
 */
package com.dravinex.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.ZQGameSetting;
import com.dravinex.gamesdk.activity.ZqGirlInforActivity;
import com.dravinex.gamesdk.bean.ZqGirlData;
import com.dravinex.gamesdk.utils.DensityUtil;
import com.dravinex.gamesdk.utils.HttpUtil;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Registered as the touch listener on three of the views and as the HttpUtil response listener, so
 * touch callbacks and network results both land on this one object.
 */
public class FloatViewManager implements View.OnTouchListener,View.OnClickListener,HttpUtil.ResponseListener {
	private Context context;
	private WindowManager windowManager;
	/**
	 * One params object is shared by all four views; moving any of them means changing x and y
	 * here and then updating whichever view is visible.
	 */
	private WindowManager.LayoutParams iconParams;
	private FloatView floatIcon;
	private ZqGirlCircleFloatView circleFloatView;
	private ZqGirlBirdFloatView birdFloatView;
	private ZqGirlRightFloatView zqGirlRightFloatView;
	private static FloatViewManager defaultInstance;
	/**
	 * Values for currentFloat; float_idle_move marks a drag held near a screen edge, where the
	 * idle icon stays shown instead of the bird view.
	 */
	public static final int float_idle = 0;
	public static final int float_hide = 1;
	public static final int float_open = 2;
	public static final int float_circle = 3;
	public static final int float_bird = 4;
	public static final int float_idle_move = 5;
	
	private int floatX;
	private int floatY;
	/**
	 * Window position captured at ACTION_DOWN; each ACTION_MOVE adds the finger's total travel to
	 * these rather than accumulating per-event deltas.
	 */
	int paramX, paramY;
	/**
	 * Edge the icon is snapped to; it is saved through ZQConfig and reapplied when the display
	 * width changes.
	 */
	private boolean isLeft;
	public static final String TAG = "FloatViewManager";
	private int screenWidth, screenHeight;
	private int currentFloat;
	
	public static final String ZQ_GIRL_SHOW_ID_NAME = "zq_girl_show_id_name";
	public static final String ZQ_GIRL_SHOW_ID_KEY = "zq_girl_show_id_key";
	public static final String ZQ_GIRL_CIRCLE_SHOW_TIME_NAME = "zq_girl_show_time_name";
	public static final String ZQ_GIRL_CIRCLE_SHOW_TIME_KEY = "zq_girl_show_time_key";
	private static final String HIDE_ZQ_GIRL_FLAG_KEY = "hide_zq_girl_key";
	private static final String HIDE_ZQ_GIRL_FLAG_NAME = "hide_zq_girl_name";
	private static final String HAS_NEW_ZQ_GIRL_NAME = "has_new_zq_girl_name";
	private static final String HAS_NEW_ZQ_GIRL_KEY = "has_new_zq_girl_key";
	/**
	 * Time of the last ACTION_DOWN made in idle state, or -150 when the press began in another
	 * state, which makes the 150 ms tap test in ACTION_UP fail.
	 */
	private long firstClick = 0;

	/**
	 * Set through setGirlInforActivity; while non-null, ACTION_DOWN finishes it and ACTION_UP will
	 * not start another.
	 */
	public Activity girlInforActivity = null;
	private ZqGirlData zqGirlData;
	
	private FloatViewManager(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * The first caller's context is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static FloatViewManager getInstance(Context context) {
		if (defaultInstance != null) {
			return defaultInstance;
		}
		synchronized (FloatViewManager.class) {
			if (defaultInstance == null) {
				defaultInstance = new FloatViewManager(context);
			}
		}
		return defaultInstance;
	}
	
	private void updateViewPosition(View view) {
		windowManager.updateViewLayout(view, iconParams);
	}
	
	/**
	 * Does nothing unless all views exist and the idle icon is the current state;
	 * FloatWindowService posts this on each poll that finds the icon idle.
	 */
	public void autoHideIdleView() {
		if(isWindowShowing() && getCurrentFloat() == float_idle){
			floatIcon.autoHideView();
		}
	}

	public void changeFloatView() {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Acts only when the display width differs from the cached one, for example after
		// rotation; an unchanged width moves nothing.
		if (dm.widthPixels != screenWidth) {
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
			if (isLeft) {
				floatX = 0;
			}else {
				floatX = screenWidth;
			}
			// Multiplies before dividing, by the new height over the new width: going from
			// 1080x1920 to 1920x1080, a floatY of 400 becomes 400*1080/1920 = 225.
			floatY = floatY * screenHeight / screenWidth;
			ZQConfig.getAppConfig(context).setFloatY(floatY);
			iconParams.x = floatX;
			iconParams.y = floatY;
			updateViewPosition(floatIcon);
		}
	}
	
	/**
	 * Builds and adds the views only when they are not all present; otherwise it just returns to
	 * the idle icon.
	 */
	public void createFloatView() {
		Log.i(TAG, "createFloatView");
		isMoving = false;
		if (!isWindowShowing()) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			isLeft = ZQConfig.getAppConfig(context).isFloatLeft();
			floatY = ZQConfig.getAppConfig(context).getFloatY();
			if (isLeft) {
				floatX = 0;
				currentFloat = float_idle;
			}else {
				floatX = screenWidth;
				currentFloat = float_idle;
			}
			// Zero is treated as no saved height, so on a 1920-pixel-high screen the icon starts
			// at y = 384.
			if (floatY == 0) {
				floatY = screenHeight / 5;
			}
			
			floatIcon = new FloatView(context);
			circleFloatView = new ZqGirlCircleFloatView(context);
			Log.e(TAG, "circleFloatView : "+circleFloatView);
			birdFloatView = new ZqGirlBirdFloatView(context);
			zqGirlRightFloatView = new ZqGirlRightFloatView(context);
			Log.e(TAG, "zqGirlRightFloatView : "+zqGirlRightFloatView);

			// Overlay window that never takes focus, so the game keeps key input; x and y give the
			// starting position.
			iconParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, floatX, floatY,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 1);
			// Top-left gravity makes x and y plain pixel offsets from the screen's top-left
			// corner, which the edge snapping relies on.
			iconParams.gravity = Gravity.LEFT | Gravity.TOP;
			
			floatIcon.setOnTouchListener(this);
			circleFloatView.setOnTouchListener(this);
			zqGirlRightFloatView.setOnTouchListener(this);
			// All four views are added with the same params and then hidden, so showIdle can pick
			// the single visible one.
			windowManager.addView(circleFloatView, iconParams);
			windowManager.addView(floatIcon, iconParams);
			windowManager.addView(birdFloatView, iconParams);
			windowManager.addView(zqGirlRightFloatView, iconParams);
			floatIcon.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			showIdle();
			// Sets the stored hide flag, then asks the server for data; the answer arrives through
			// onResponse.
			setHideMenuZqGirl(true);
			requestInfor(context);
		}else {
			showIdle();
		}
	}
	
	/**
	 * 结束老婆床信息展示
	 */
	public void finishGirlInforActivity(){
		if (girlInforActivity != null) {
			girlInforActivity.finish();
		}
	}
	
	/**
	 * Returns -1 when no close time has been saved; setRequestInfor treats -1 as never closed.
	 */
	public long getCloseCircleTime(){
		SharedPreferences sharedPreferences = context.getSharedPreferences(ZQ_GIRL_CIRCLE_SHOW_TIME_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(ZQ_GIRL_CIRCLE_SHOW_TIME_KEY, -1);
	}
	
	public int getCurrentFloat() {
		return currentFloat;
	}

	public WindowManager.LayoutParams getFloatViewLayoutParams() {
		return iconParams;
	}
	
	public boolean getHideMenuZqGirl(){
		SharedPreferences sharedPreferences = context.getSharedPreferences(HIDE_ZQ_GIRL_FLAG_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(HIDE_ZQ_GIRL_FLAG_KEY, false);
	}
	
	public int getScreenWidth() {
		// Reads the width from the launcher activity's resources, not the cached screenWidth
		// updated in createFloatView and changeFloatView.
		return  ZQGameSDK.getInstance().getLuncherActivity().getResources().getDisplayMetrics().widthPixels;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public ZqGirlData getZqGirlData() {
		return zqGirlData;
	}
	
	/**
	 * -1 means no id has been stored yet, which setRequestInfor treats as a first-seen item.
	 */
	public int getZqGirlVid(){
		SharedPreferences sharedPreferences = context.getSharedPreferences(ZQ_GIRL_SHOW_ID_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(ZQ_GIRL_SHOW_ID_KEY, -1);
	}
	
	public boolean hasNewZqGirl(){
		SharedPreferences sharedPreferences = context.getSharedPreferences(HAS_NEW_ZQ_GIRL_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(HAS_NEW_ZQ_GIRL_KEY, false);
	}
	
	private long startTime = 0;
	private boolean isMoving = false;
	/**
	 * True only when all four views exist; removeFloatView nulls them, so this turns false after
	 * removal.
	 */
	public boolean isWindowShowing() {
		return floatIcon != null &&circleFloatView != null
				 && birdFloatView != null && zqGirlRightFloatView != null;
	}
	
	@Override
	public void onClick(View v) {
		currentFloat = float_idle;
		ZQGameSDK.getInstance().showUser();
	}

	@Override
	public void onResponse(final ZqGirlData result) {
		// Stores the data on the calling thread, then hands the view work to the launcher
		// activity's UI thread, since setRequestInfor changes view visibility.
		setZqGirlData(result);
		ZQGameSDK.getInstance().getLuncherActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.e(TAG, "onResponse");
				setRequestInfor(result,true);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false in every case below, so each view's own touch handling still runs after
		// this.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remembers where the press started, both the finger and the window, for the move and
			// tap tests below.
			isMoving = false;
			if (getCurrentFloat() != float_idle) {
				firstClick = -150;
			}else {
				firstClick = System.currentTimeMillis();
			}
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			paramX = iconParams.x;
			paramY = iconParams.y;
			floatIcon.requestLayout();
			floatIcon.invalidate();
			// A press on any listened view closes the info activity if one is registered.
			if(girlInforActivity != null){
				finishGirlInforActivity();
			}
			break;
		case MotionEvent.ACTION_UP:
			isMoving = false;
			setStartTime(System.currentTimeMillis());
			// Movement under DensityUtil.dip2px(context, 3) on both axes counts as a tap and goes
			// to switchState; a longer drag in a draggable state snaps to the nearer edge instead.
			if(Math.abs(event.getRawX() - lastX) < DensityUtil.dip2px(context, 3)
					&& Math.abs(event.getRawY() - lastY) < DensityUtil.dip2px(context, 3)){
				switchState();
			}else if(getCurrentFloat() == float_idle || getCurrentFloat() == float_bird
					|| getCurrentFloat() == float_idle_move){
					if (getCurrentFloat() != float_idle) {
						showIdle();
					}
					// Snap rule: with screenWidth 1080, x = 540 snaps left to 0 and x = 541 snaps
					// right to 1080; the side and y are saved for the next createFloatView.
					if(iconParams.x <= screenWidth / 2){
						isLeft = true;
						iconParams.x = 0;
					}else {
						isLeft = false;
						iconParams.x = screenWidth;
					}
					ZQConfig.getAppConfig(context).setIsFloatLeft(isLeft);
					ZQConfig.getAppConfig(context).setFloatY(iconParams.y);
					updateViewPosition(floatIcon);
			}
			// Opens the menu only if the press began in idle and lasted at most 150 ms, so a tap
			// that merely turns the bird back into the icon stored -150 and does not also open the
			// menu.
			if(getCurrentFloat() == float_idle && System.currentTimeMillis() - firstClick <= 150){
				if (iconParams.x >= 0 && iconParams.x <= getScreenWidth()) {
					showOpenMenu();
				}
			}else if(getCurrentFloat() == float_circle && !isMoving &&  girlInforActivity == null){
				startZqGirlView(context);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setStartTime(System.currentTimeMillis());
			isMoving = true;
			// Only these three states follow the finger; the circle and menu views stay where they
			// are.
			if(getCurrentFloat() == float_bird || getCurrentFloat() == float_idle || getCurrentFloat() == float_idle_move){
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				// Example: pressed at raw x 300 with the window at x 0, the finger now at 420
				// moves the window to x 120.
				iconParams.x = paramX + dx;
				iconParams.y = paramY + dy;
				if (getCurrentFloat() == float_bird) {
					updateViewPosition(birdFloatView);
				}else if(getCurrentFloat() == float_idle || getCurrentFloat() == float_idle_move){
					updateViewPosition(floatIcon);
				}
				// Within DensityUtil.dip2px(context, 5) of either edge the state becomes
				// float_idle_move without swapping views; anywhere else the drag switches to the
				// bird view.
				if(iconParams.x <= DensityUtil.dip2px(context, 5)
						|| iconParams.x >= getScreenWidth() - DensityUtil.dip2px(context, 5)){
					setCurrentFloat(float_idle_move);
				}else {
					if(getCurrentFloat() != float_bird){
						showBirdFly();
					}
				}
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Removes each view that exists and nulls its field, so a second call does nothing and
	 * isWindowShowing becomes false.
	 */
	public void removeFloatView() {
		Log.i("qjq", "remove floatView");
		if (floatIcon != null) {
			windowManager.removeView(floatIcon);
			floatIcon = null;
		}
		if (circleFloatView != null) {
			windowManager.removeView(circleFloatView);
			circleFloatView = null;
		}
		if (birdFloatView != null) {
			windowManager.removeView(birdFloatView);
			birdFloatView = null;
		}
		if (zqGirlRightFloatView != null) {
			Log.e(TAG, "removeFloatView zqGirlRightFloatView ");
			windowManager.removeView(zqGirlRightFloatView);
			zqGirlRightFloatView = null;
		}
	}
	
	/**
	 * Sends nothing unless uid, access token and setting are all non-null; the listener is set
	 * first so a reply reaches onResponse.
	 */
	public void requestInfor(Context context) {
		HttpUtil.getInstance().setResponseListener(this);
		String loginUid = ZQGameSDK.getInstance().getLoginUid();
		String loginAccessToken = ZQGameSDK.getInstance().getLoginAccessToken();
		ZQGameSetting setting = ZQGameSDK.getInstance().getZqGameSetting();
		if(loginUid != null && loginAccessToken != null && setting != null){
			HttpUtil.getInstance().requestZqGirlInfor(context,loginUid,loginAccessToken,setting.getAppId());
		}
	}
	
	/**
	 * commit writes synchronously on the calling thread; the other preference setters below do the
	 * same.
	 */
	public void setCloseCircleTime(long close){
		SharedPreferences.Editor editor = context.getSharedPreferences(ZQ_GIRL_CIRCLE_SHOW_TIME_NAME, Context.MODE_PRIVATE)
			.edit();
		editor.putLong(ZQ_GIRL_CIRCLE_SHOW_TIME_KEY, close);
		editor.commit();
	}
	
	int lastX, lastY;
	
	public void setCurrentFloat(int floatType) {
		currentFloat = floatType;
	}
	
	public void setGirlInforActivity(Activity activity){
		this.girlInforActivity = activity;
	}

	public void setHasNewZqGirl(boolean newGirl){
		SharedPreferences.Editor editor = context.getSharedPreferences(HAS_NEW_ZQ_GIRL_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(HAS_NEW_ZQ_GIRL_KEY, newGirl);
		editor.commit();
	}
	
	public void setHideMenuZqGirl(boolean hide){
		SharedPreferences.Editor editor = context.getSharedPreferences(HIDE_ZQ_GIRL_FLAG_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(HIDE_ZQ_GIRL_FLAG_KEY, hide);
		editor.commit();
	}
	
	public void setRequestInfor(final ZqGirlData data ,final boolean request) {
			String url;
			// Uses getUimg when the trimmed title equals the zq_girl_player_title string resource
			// and getGameimg otherwise; a null or empty url loads nothing.
			if (data.getStitle().trim().equals(context.getResources().getString(ResourceUtil.getString(context, "zq_girl_player_title")))) {
				url = data.getUimg();
			}else {
				url = data.getGameimg();
			}
			if (url != null && url.length() > 0) {
				ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}
					
					// A failed or cancelled load leaves every view as it was.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The loaded bitmap is scaled to a square of DensityUtil.dip2px(context,
						// 50) pixels before either view uses it.
						Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), true);
						int vid = getZqGirlVid();
						// Only a request-driven call reacts to a new vid: a stored -1 or a
						// different vid stores the new one, switches to the circle view, sets both
						// pictures and raises the new flag; a matching vid changes nothing here.
						if (request) {
							if (vid == -1) {
								setZqGirlVid(data.getVid());
								showCircleFloat();
								if(circleFloatView != null){
									circleFloatView.showZqGirlPic(bitmap);
								}
								if(zqGirlRightFloatView != null){
									zqGirlRightFloatView.showGirlLocalPic(bitmap);
								}
								setHasNewZqGirl(true);
							}else if(vid != data.getVid()){
								setZqGirlVid(data.getVid());
								showCircleFloat();
								if(circleFloatView != null){
									circleFloatView.showZqGirlPic(bitmap);
								}
								if(zqGirlRightFloatView != null){
									zqGirlRightFloatView.showGirlLocalPic(bitmap);
								}
								setHasNewZqGirl(true);
							}
						}
						long closeTime = getCloseCircleTime();
						// The right view keeps the picture only while the last circle close is
						// recent: with getTime() = 30 the window is 30*60*1000 = 1,800,000 ms, and
						// with no close time (-1) the picture is hidden.
						if (closeTime != -1 && System.currentTimeMillis() - closeTime < data.getTime() * 60L * 1000L) {
							if(zqGirlRightFloatView != null){
								zqGirlRightFloatView.showGirlLocalPic(bitmap);
							}
						}else {
							if(zqGirlRightFloatView != null){
								zqGirlRightFloatView.hideGirlPic();
							}
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
	}
	
	public void setStartTime(long time) {
		this.startTime = time;
	}

	public void setZqGirlData(ZqGirlData zqGirlData) {
		this.zqGirlData = zqGirlData;
	}

	public void setZqGirlVid(int vid){
		SharedPreferences.Editor editor = context.getSharedPreferences(ZQ_GIRL_SHOW_ID_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(ZQ_GIRL_SHOW_ID_KEY, vid);
		editor.commit();
	}
	
	/**
	 * Hides the other three views, shows the bird, sets float_bird, then calls openBirdFlyView and
	 * places it at the shared params.
	 */
	public void showBirdFly()
	{
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.VISIBLE);
			setCurrentFloat(float_bird);
			birdFloatView.openBirdFlyView();
			updateViewPosition(birdFloatView);
		}
	}

	public void showCircleFloat() {
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.VISIBLE);
			setCurrentFloat(float_circle);
			updateViewPosition(circleFloatView);
		}
	}
	
	
	/**
	 * Makes only the icon visible and resets its hide flag before placing it at the shared params.
	 */
	public void showIdle() {
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.VISIBLE);
			circleFloatView.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			setCurrentFloat(float_idle);
			floatIcon.setHide(false);
			updateViewPosition(floatIcon);
		}
	}
	
	/**
	 * Unlike the other show methods, leaves currentFloat unchanged, so it keeps the state it had,
	 * which is idle when reached from a tap.
	 */
	public void showOpenMenu()
	{
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.VISIBLE);
			birdFloatView.setVisibility(View.GONE);
			updateViewPosition(zqGirlRightFloatView);
			zqGirlRightFloatView.openRightView();
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context rather than from an activity; startTime is then reset to 0.
	 */
	public void startZqGirlView(Context context){
		Intent intent = new Intent(context,ZqGirlInforActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
		setStartTime(0);
	}
	
	/**
	 * float_hide picks the side by comparing x with half of getScreenWidth(); bird and idle_move
	 * go back to the idle icon; every state ends with a relayout of the icon.
	 */
	public void switchState() {
		switch (getCurrentFloat()) {
		case float_hide:
			if (getFloatViewLayoutParams().x < getScreenWidth() / 2) {
				floatIcon.idleFromLeftHide();
			} else {
				floatIcon.idleFromRightHide();
			}
			break;
		case float_bird:
		case float_idle_move:
			showIdle();
			break;
		default:
			break;
		}
		floatIcon.requestLayout();
		floatIcon.invalidate();
	}
}
