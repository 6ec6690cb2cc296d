package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dravinex.gamesdk.utils.ResourceUtil;

/** Asks for the security code that the server wants before a registration; confirm goes to onConfirm. */
public class ScodeCheckDialog extends Dialog {
	public ScodeCheckDialog(Context context, View.OnClickListener onConfirm) {
		super(context, ResourceUtil.getStyle(context, "zq_DialogTheme"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(context, "zq_dialog_scode_check"));
		findViewById(ResourceUtil.getId(context, "zq_btn_scode_check_confirm")).setOnClickListener(onConfirm);
	}
}
