/*
 * Holds one shared log tag constant and nothing else.
 */
package com.unity3d.dnl;

public class Common {
	public static final String LOG_TAG = "UnityDnl";
}
