/*
 * Shows a dialog with a resource-based style and layout that outside touches cannot dismiss. A
 * change button is shown only when a click listener was passed, and an optional message comes from
 * a string resource id.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ProgressDialog extends Dialog {

	private Button btnChange;
	private View.OnClickListener listener;
	private TextView contentView;
	/**
	 * -1 means no message; the text view is then hidden.
	 */
	private int contentRes = -1;

	public ProgressDialog(Context context) {
		super(context,
				ResourceUtil.getStyle(context, "zq_ProgressDialog"));
		setCanceledOnTouchOutside(false);
	}

	public ProgressDialog(Context context, View.OnClickListener listener) {
		this(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getContext(),"zq_dialog_progress"));
		contentView = (TextView) findViewById(ResourceUtil.getId(getContext(), "zq_tv_progress"));
		// The button is looked up and shown only when a listener exists; without one it keeps the
		// layout's own visibility.
		if (listener != null) {
			btnChange = (Button) findViewById(ResourceUtil.getId(getContext(), "zq_btn_progress_change"));
			btnChange.setVisibility(View.VISIBLE);
			btnChange.setOnClickListener(listener);
		}
		if (contentRes != -1) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentRes);
		}else {
			contentView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Safe to call before or after the dialog is created; after creation it updates the text view
	 * at once with the same -1 rule as onCreate.
	 */
	public void setContentRes(int contentRes){
		this.contentRes = contentRes;
		// Before onCreate the value is applied there
		if (contentView == null) {
			return;
		}
		if (contentRes != -1) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentRes);
		}else {
			contentView.setVisibility(View.GONE);
		}
	}
}
