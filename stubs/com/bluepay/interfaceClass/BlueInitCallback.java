package com.bluepay.interfaceClass;

/* Stand-in for the BluePay payment SDK (a billing service, not rebuilt): called members only. */
public interface BlueInitCallback {
	void initComplete(String code, String desc);
}
