package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dravinex.gamesdk.utils.ResourceUtil;

/** Tells that a quick registration made an account and saved its picture; its button logs in. */
public class QuickRegDialog extends Dialog {
	public QuickRegDialog(Context context, View.OnClickListener onLogin) {
		super(context, ResourceUtil.getStyle(context, "zq_DialogTheme"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(context, "zq_dialog_quick_reg"));
		setCancelable(false);
		findViewById(ResourceUtil.getId(context, "zq_btn_quick_reg_login")).setOnClickListener(onLogin);
	}
}
