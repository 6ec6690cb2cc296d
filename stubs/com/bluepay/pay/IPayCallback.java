package com.bluepay.pay;

import java.io.Serializable;

/* Stand-in for the BluePay payment SDK (a billing service, not rebuilt): called members only. */
public abstract class IPayCallback implements Serializable {
	public abstract void onFinished(BlueMessage message);
}
