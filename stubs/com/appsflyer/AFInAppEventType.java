package com.appsflyer;

/** Stand-in for AppsFlyer's event names. */
public class AFInAppEventType {
	public static final String LEVEL_ACHIEVED = "af_level_achieved";
	public static final String LOGIN = "af_login";
	public static final String PURCHASE = "af_purchase";
}
