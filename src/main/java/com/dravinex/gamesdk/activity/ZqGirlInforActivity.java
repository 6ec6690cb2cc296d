/*
 * Shows a dialog card for the ZqGirlData held by the shared FloatViewManager, and when its button
 * is tapped shows a toast, then two seconds later launches Weixin and closes. onCreate registers
 * the activity with FloatViewManager and inflates the layout by resource name. initView must run
 * before setInfor, because setInfor writes into the views that initView looks up. Both the display
 * branch and the tap branch compare the data's stitle with two localized title strings. The click
 * handler fetches the data from FloatViewManager again rather than keeping the copy used for
 * display.
 */
package com.dravinex.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.bean.ZqGirlData;
import com.dravinex.gamesdk.utils.HttpUtil;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.view.FloatViewManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ZqGirlInforActivity extends ZQDialogActivity{
	
	private TextView title;
	private TextView distance;
	private TextView name;
	private ImageView pic;
	private ImageView openWeinxin;
	
	/**
	 * Bound to the main looper so the delayed launch runs on the UI thread; created in initView,
	 * which has to run before either open method posts to it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FloatViewManager.getInstance(getApplicationContext()).setGirlInforActivity(this);
		setContentView(ResourceUtil.getLayout(this, "zq_girl_infor"));
		// Sizes the window to wrap its content in both directions instead of using the window's
		// default size.
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initView();
		setInfor();
	}
	
	/**
	 * Does anything only when getCodeimg is non-null and non-empty. The code image is fetched only
	 * while FloatViewManager reports a new entry, and that flag is cleared right after. Repeated
	 * taps on the same data therefore skip the fetch but still show the toast and schedule the
	 * launch.
	 */
	private void groupOpen(ZqGirlData data){
		String imgUrl = data.getCodeimg();
		boolean hasNewGirl = FloatViewManager.getInstance(getApplicationContext()).hasNewZqGirl();
		if(imgUrl != null && imgUrl.length() > 0){
			try {
				if(hasNewGirl){
					HttpUtil.getInstance().getImageFromServer(this, imgUrl);
					FloatViewManager.getInstance(getApplicationContext()).setHasNewZqGirl(false);
				}

				ZQGameSDK.getInstance().zqGameSDKToast(getResources().getString(ResourceUtil.getString(this, "toast_add_weinxin_pic")));
				// After 2000 ms, openWeixin runs and then finish, so the dialog closes even when
				// openWeixin finds no matching package.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						openWeixin();
						finish();
					}
				}, 2000);
				
			} catch (UnsupportedEncodingException e) {
				// getImageFromServer sits inside the try, so if it throws, the toast and the
				// delayed launch are skipped and only the stack trace is printed.
				e.printStackTrace();
			}
		}
	}
	
	
	private void initView() {
		if(handler == null){
			handler = new Handler(Looper.getMainLooper());
		}
		title = (TextView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_title"));
		distance = (TextView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_distance"));
		pic = (ImageView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_pic"));
		name = (TextView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_name"));
		openWeinxin = (ImageView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_open_weixin"));
		openWeinxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZqGirlData data = FloatViewManager.getInstance(getApplicationContext()).getZqGirlData();
				if(data != null){
					// getStitle must be non-null here. A title that equals neither the player
					// title nor the group title makes the tap do nothing.
					if(data.getStitle().equals(getResources().getString(ResourceUtil.getString(getApplicationContext(), "zq_girl_player_title")))){
						zqGirlOpen(data);
						
					}else if(data.getStitle().equals(getResources().getString(ResourceUtil.getString(getApplicationContext(), "zq_girl_group_title")))){
						groupOpen(data);
					}
				}
			}
		});
	}

	/**
	 * Scans every installed application for com.tencent.mm without stopping at the first match.
	 * Only when the package is found does it start its LauncherUI as a launcher intent, with
	 * FLAG_ACTIVITY_NEW_TASK so it opens in its own task.
	 */
	private void openWeixin() {
		boolean hasWeixin = false;
		List<ApplicationInfo> packages;
		PackageManager pm;
		
		pm = getPackageManager();
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals("com.tencent.mm")){
				hasWeixin = true;
			}
		}
		if(hasWeixin){
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		}
	}
	
	@SuppressLint("NewApi")
	private void setClipBord(String text){
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("clip_text",text);
		clipboard.setPrimaryClip(clip);
	}
	
	private void setInfor(){
		ZqGirlData data = FloatViewManager.getInstance(getApplicationContext()).getZqGirlData();
		if(data != null){
			setTitle(data.getStitle());
			if(data.getStitle().trim().equals(getResources().getString(ResourceUtil.getString(getApplicationContext(), "zq_girl_player_title")))){
				distance.setVisibility(View.VISIBLE);
				name.setTextColor(getResources().getColor(ResourceUtil.getColorResource(getApplicationContext(), "zq_girl_player_name")));
				setDistance(data.getDistance());
				setPic(data.getUimg());
				setName(data.getSname());
				// setClipBord uses the android.content ClipboardManager API that arrived in API 11
				// (HONEYCOMB), so older devices skip the clipboard copy.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					setClipBord(data.getWxcode());
				}
			}else{
				// INVISIBLE rather than GONE keeps the distance view's space in the layout, so the
				// name and picture stay where the player layout puts them.
				distance.setVisibility(View.INVISIBLE);
				name.setTextColor(getResources().getColor(ResourceUtil.getColorResource(getApplicationContext(), "zq_girl_group_name")));
				setPic(data.getGameimg());
				setName(data.getSname());
			}
		}
	}
	
	private void setTitle(String Title){
		title.setText(Title);
	}
	
	private void setDistance(String distanceStr){
		distance.setText(distanceStr);
	}
	
	private void setPic(String picUrl){
		// Universal Image Loader loads picUrl asynchronously into pic, and ImageLoader must
		// already be initialised with a configuration.
		ImageLoader.getInstance().displayImage(picUrl, pic);
	}
	
	private void setName(String nameStr){
		name.setText(nameStr);
	}

	/**
	 * Runs the same steps as groupOpen: it needs a non-empty getCodeimg, fetches only while the
	 * new-entry flag is set, then shows the toast and launches after 2000 ms.
	 */
	private void zqGirlOpen(ZqGirlData data){
		String imgUrl = data.getCodeimg();
		boolean hasNewGirl = FloatViewManager.getInstance(getApplicationContext()).hasNewZqGirl();
		if(imgUrl != null && imgUrl.length() > 0){
			try {
				if(hasNewGirl){
					HttpUtil.getInstance().getImageFromServer(this, imgUrl);
					FloatViewManager.getInstance(getApplicationContext()).setHasNewZqGirl(false);
				}
				ZQGameSDK.getInstance().zqGameSDKToast(getResources().getString(ResourceUtil.getString(this, "toast_add_weinxin_pic")));
				handler.postDelayed(new Runnable() {
					@Override 
					public void run() {
						openWeixin();
						finish();
					}
				}, 2000);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
}
