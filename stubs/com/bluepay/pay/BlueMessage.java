package com.bluepay.pay;

/* Stand-in for the BluePay payment SDK (a billing service, not rebuilt): called members only. */
public class BlueMessage {
	private final int code;
	private final String desc;
	private final String propsName;

	public BlueMessage(int code, String desc, String propsName) {
		this.code = code;
		this.desc = desc;
		this.propsName = propsName;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getPropsName() {
		return propsName;
	}

	public String getOfflinePaymentCode() {
		return null;
	}

	public String getPublisher() {
		return null;
	}
}
