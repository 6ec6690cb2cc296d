/*
 * Builds the dialog's whole layout in code, a horizontal row of a spinner and a text, so it needs
 * no layout resource. show creates, sets up and displays one dialog in a single call and returns
 * it so the caller can dismiss it.
 */
package com.lansavel.gamesdk.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small modal dialog with a spinner and a message, shown while a request runs. */
public class CustomProgress extends Dialog {
	public CustomProgress(Context context) {
		super(context);
	}

	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		// Must come before setContentView below.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// 16 dp in pixels, for example 32 at density 2.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// A null listener is accepted and means no callback.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
