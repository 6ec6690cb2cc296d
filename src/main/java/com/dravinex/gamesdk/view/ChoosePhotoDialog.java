package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dravinex.gamesdk.utils.ResourceUtil;

/** Offers the camera or the gallery for a new head picture; each button goes to onChoose. */
public class ChoosePhotoDialog extends Dialog {
	public ChoosePhotoDialog(Context context, View.OnClickListener onChoose) {
		super(context, ResourceUtil.getStyle(context, "zq_DialogTheme"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(context, "zq_dialog_choose_photo"));
		findViewById(ResourceUtil.getId(context, "zq_btn_setting_img_camera")).setOnClickListener(onChoose);
		findViewById(ResourceUtil.getId(context, "zq_btn_setting_img_photo")).setOnClickListener(onChoose);
	}
}
