package com.dravinex.gamesdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** Keeps a "send the code again" button disabled, counting down the seconds, until it may be used. */
public class TimeCount extends CountDownTimer {
	private final Button button;
	private final CharSequence text;

	public TimeCount(long millisInFuture, long countDownInterval, Button button, Context context) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(text + " (" + millisUntilFinished / 1000 + ")");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
