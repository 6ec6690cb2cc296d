/*
 * Runs a 500 ms poll on a Handler that decides, from the top task's activity and the SDK's login
 * state, whether the FloatViewManager views should be created, repositioned or removed.
 * onStartCommand starts the loop, each pass reposts itself, and onDestroy removes the views and
 * stops it. onBind returns null, so the service can only be started, not bound.
 */
package com.dravinex.gamesdk.view;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import com.dravinex.gamesdk.ZQGameSDK;

public class FloatWindowService extends Service{
	public static final String TAG="FloatWindowService";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (FloatViewManager.getInstance(FloatWindowService.this).
				isWindowShowing()) {
			// Removal is posted rather than run directly, so it runs after this method returns
			// even though the poll is cancelled below.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					FloatViewManager.getInstance(FloatWindowService.this).removeFloatView();
				}
			});
		}
		handler.removeCallbacks(poll);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command restarts the polling runnable, so one loop runs.
		handler.removeCallbacks(poll);
		handler.post(poll);
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the service.
	 */
	private Handler handler=new Handler();
	
	private Runnable poll =new Runnable() {
		
		@Override
		public void run() {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Looks only at the activity on top of the most recent task.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			ComponentName topActivityComponent = tasks.get(0).topActivity;
			// The float view is shown only while one of our own non-payment activities is on top
			boolean nowShowAll = topActivityComponent.getPackageName().equals(getPackageName())
					&& ! topActivityComponent.getClassName().startsWith("com.dravinex.bill")
					&& ! topActivityComponent.getClassName().startsWith("com.alipay.android.app.sdk")
					&& ! topActivityComponent.getClassName().startsWith("com.facebook.FacebookActivity")
					&& ! topActivityComponent.getClassName().startsWith("soft_world.mycard.paymentapp.ui");
			// Four exclusive cases: remove when the top is not ours or is excluded, create when
			// ours and logged in, reposition when already showing, remove when logged out; each
			// action is posted to run after this pass.
			if(! nowShowAll && FloatViewManager.getInstance(FloatWindowService.this).
					isWindowShowing()){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).removeFloatView();
					}
				});
			}else if(nowShowAll && ZQGameSDK.getInstance().isLogined() && !FloatViewManager.
				getInstance(FloatWindowService.this).isWindowShowing()){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).createFloatView();
					}
				});
			}else if(nowShowAll && ZQGameSDK.getInstance().isLogined() && 
					FloatViewManager.getInstance(FloatWindowService.this).
							isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).changeFloatView();
					}
				});
			}else if(nowShowAll && !ZQGameSDK.getInstance().isLogined() && 
					FloatViewManager.getInstance(FloatWindowService.this).
							isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).removeFloatView();
					}
				});
			}
			// Separate from the cases above, an idle icon also gets an auto-hide request on every
			// pass.
			if(nowShowAll && ZQGameSDK.getInstance().isLogined() 
					&& FloatViewManager.getInstance(FloatWindowService.this).isWindowShowing()
					&& FloatViewManager.getInstance(FloatWindowService.this).getCurrentFloat() 
						== FloatViewManager.float_idle){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).autoHideIdleView();
					}
				});
			}
			// Reschedules itself, so the check repeats every 500 ms until onDestroy removes the
			// callback.
			handler.postDelayed(poll, 500);
		}
	};
}
