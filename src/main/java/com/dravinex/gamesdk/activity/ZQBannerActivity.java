/*
 * Shows a banner layout with a close button; the activity is itself the button's click listener
 * and finishes when the click comes from the view with the zq_banner_close id.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZQBannerActivity extends Activity implements View.OnClickListener{

	private ImageButton zq_banner_close;
	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceUtil.getId(this, "zq_banner_close")){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(this, "activity_banner"));
		zq_banner_close = (ImageButton) findViewById(ResourceUtil.getId(this, "zq_banner_close"));
		zq_banner_close.setOnClickListener(this);
	}

}
