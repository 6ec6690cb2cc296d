/*
 * Floating idle icon that can slide half off the left or right screen edge and come back, swapping
 * open- and closed-eye images as it goes. It inflates the zq_girl_main_idle layout into itself and
 * shares state with the FloatViewManager singleton: the current float state, the window's x
 * position and the screen width. The canHide flag guards auto-hide: autoHideView starts a
 * five-second AutoHideTask only when the flag is clear, the task sets it, and HideToLeft or
 * HideToRight clear it once they run.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class FloatView extends LinearLayout {
	private FloatViewManager floatViewManager;
	private View mainIdleView;
	private boolean canHide = false;

	private Handler handler;
	private Handler mainThreadHandler;

	public FloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	/**
	 * Unlike the one-argument constructor this one neither fetches the manager nor inflates the
	 * layout, so methods that use them need the other constructor.
	 */
	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(Context context) {
		if (handler == null) {
			handler = new Handler();
		}
		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(Looper.getMainLooper());
		}
		initMainIdle(context);
	}

	/*
	 * 实例化空闲状态的悬浮视图
	 */
	private void initMainIdle(Context context) {
		// Inflating with this as root attaches the layout and returns the root, so mainIdleView is
		// this FloatView itself.
		mainIdleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_girl_main_idle"),
				this);
	}

	
	
	
	/**
	 * 隐藏全部View
	 */
	public void HideAllView() {
		// mainIdleView is this view, so the whole float becomes invisible but keeps its layout
		// space.
		mainIdleView.setVisibility(View.INVISIBLE);
	}

	public void  HideToLeft(){
		idleCloseEyes();
		
		Animation animation = getLeftHideAnimation();
		FrameLayout frameLayout =  (FrameLayout) this.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
		frameLayout.setAnimation(animation);
		frameLayout.startAnimation(frameLayout.getAnimation());
		// Records the hidden state, which idleFromLeftHide checks, and clears canHide so
		// autoHideView can start a new countdown later.
		floatViewManager.setCurrentFloat(FloatViewManager.float_hide);
		setHide(false);
	}
	

	public void  HideToRight(){
		idleCloseEyes();
		
		Animation animation = getRightHideAnimation();
		FrameLayout frameLayout =  (FrameLayout) this.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
		frameLayout.setAnimation(animation);
		frameLayout.startAnimation(frameLayout.getAnimation());
		floatViewManager.setCurrentFloat(FloatViewManager.float_hide);
		setHide(false);
	}
	
	
	
	
	/**
	 * 过5秒后自动隐藏,开启AsyncTask
	 */
	public void autoHideView() {
		// 已在倒计时中时不做处理
		if (isHide()) {
			return;
		}
		
		// onPreExecute sets canHide on the UI thread before the wait starts, so repeat calls
		// during the countdown return at the check above.
		new AutoHideTask().execute();
	}

	
	/** 
	* 等待5秒后自动隐藏
	 */
	private class AutoHideTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//正在倒计时阶段，为了防止重复进入触发隐藏，设置一下此标志位
			setHide(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			//这里阻塞一段时间，类似于后台服务一直在运行
			long c = System.currentTimeMillis();
			// Spins, reading the clock on each pass, until 5000 ms have passed; the task's thread
			// stays occupied for the whole wait.
			while(true){
				long selected = System.currentTimeMillis() - c;
				if(selected>=5000L){
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//判断返回数据，并根据标志打开隐藏动画
			Log.i("qjq", "canHide:"+isHide());
			// Hiding runs only if nothing cleared canHide during the wait, the state is idle and
			// the window is showing; an x exactly at half the screen width picks neither side and
			// canHide stays set, so later autoHideView calls return early until it is cleared.
			if(isHide()){
				Log.i("qjq","auto hide---state:"+floatViewManager.getCurrentFloat());
				int x = floatViewManager.getFloatViewLayoutParams().x;
				switch (floatViewManager.getCurrentFloat()) {
				case FloatViewManager.float_idle:
					// 收起
					
					if (floatViewManager.isWindowShowing()) {
						if (x < floatViewManager.getScreenWidth() / 2) {
							Log.i("qjq","hide to left");
							HideToLeft();
						} else if (x > floatViewManager.getScreenWidth() / 2) {
							Log.i("qjq","hide to right");
							HideToRight();
						}
					}
					break;
				default:
					break;
			}
				
			}
		}
		
		
	}
	
	
	
	
	/* 从左边隐藏处进入的动画 */
	public void idleFromLeftHide() {

		// Only acts from the hidden state; clearAnimation drops the hide animation's held end
		// position before the return slide, and idleOpenEyes sets the state back to idle.
		if (floatViewManager.getCurrentFloat() == FloatViewManager.float_hide) {
			FrameLayout frameLayout =  (FrameLayout) this.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
			Animation animation = getLeftIdleAnimation();
			frameLayout.clearAnimation();
			frameLayout.startAnimation(animation);
			idleOpenEyes();
		}

	}
	/* 从右边隐藏处进入的动画 */
	public void idleFromRightHide() {

		if (floatViewManager.getCurrentFloat() == FloatViewManager.float_hide) {
			FrameLayout frameLayout =  (FrameLayout) this.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
			Animation animation = getRightIdleAnimation();
			frameLayout.clearAnimation();
			frameLayout.startAnimation(animation);
			idleOpenEyes();
		}

	}
	
	
	
	// 基于中心 向 左边隐藏动画
	private Animation getLeftHideAnimation() {

		Bitmap icon = getIdleBitmap();

		AnimationSet set = new AnimationSet(true);
		// Slides by half the open-eye bitmap's width in pixels over 200 ms while fading to half
		// opacity; fill-after holds the end position, e.g. a 120 px icon ends 60 px left.
		TranslateAnimation ta = new TranslateAnimation(0, -icon.getWidth() / 2, 0, 0);
		ta.setDuration(200L);
		ta.setFillAfter(true);

		AlphaAnimation aa = new AlphaAnimation(1, 0.5f);
		aa.setDuration(200L);
		aa.setFillAfter(true);

		set.addAnimation(ta);
		set.addAnimation(aa);
		set.setFillAfter(true);
		return set;
	}

	// 基于中心 向 左边 显示动画
	private Animation getLeftIdleAnimation() {
		Bitmap icon = getIdleBitmap();

		AnimationSet set = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(-icon.getWidth() / 2, 0, 0, 0);
		ta.setDuration(200L);
		ta.setFillAfter(true);

		AlphaAnimation aa = new AlphaAnimation(0.5f, 1);
		aa.setDuration(200L);
		aa.setFillAfter(true);

		set.setFillAfter(true);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}

	// 基于中心 向 右边隐藏动画
	private Animation getRightHideAnimation() {

		Bitmap icon = getIdleBitmap();

		AnimationSet set = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(0, icon.getWidth() / 2, 0, 0);
		ta.setDuration(200L);
		ta.setFillAfter(true);

		AlphaAnimation aa = new AlphaAnimation(1, 0.5f);
		aa.setDuration(200L);
		aa.setFillAfter(true);

		set.setFillAfter(true);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}

	// 基于中心 向 右边 显示动画
	private Animation getRightIdleAnimation() {

		Bitmap icon = getIdleBitmap();

		AnimationSet set = new AnimationSet(true);
		// Starts half the width to the right and returns to the rest position, mirroring
		// getRightHideAnimation.
		TranslateAnimation ta = new TranslateAnimation(icon.getWidth() / 2, 0, 0, 0);
		ta.setDuration(200L);
		ta.setFillAfter(true);

		AlphaAnimation aa = new AlphaAnimation(0.5f, 1);
		aa.setDuration(200L);
		aa.setFillAfter(true);

		set.setFillAfter(true);
		set.addAnimation(ta);
		set.addAnimation(aa);
		return set;
	}

	
	
	
	//获取IdleView中图片资源
	public Bitmap getIdleBitmap() {
		// The open-eye image must hold a BitmapDrawable; another drawable type makes the cast
		// throw ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) mainIdleView
				.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_open"))).getDrawable();

		Bitmap icon = bitmapDrawable.getBitmap();
		return icon;
	}

	//切换为闭眼图片
	public void idleCloseEyes() {

		ImageView open = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_open"));
		ImageView close = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_close"));

		open.setVisibility(View.INVISIBLE);
		close.setVisibility(View.VISIBLE);
	}

	public void idleOpenEyes() {

		ImageView open = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_open"));
		ImageView close = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_close"));

		open.setVisibility(View.VISIBLE);
		close.setVisibility(View.INVISIBLE);
		// Opening the eyes also marks the state idle, which AutoHideTask requires before hiding.
		floatViewManager.setCurrentFloat(FloatViewManager.float_idle);
	}

	public boolean isHide() {
		return canHide;
	}

	public void setHide(boolean canHide) {
		this.canHide = canHide;
	}

}
