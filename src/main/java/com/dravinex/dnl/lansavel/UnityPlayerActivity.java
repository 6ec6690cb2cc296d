/*
 * Subclass that adds nothing and inherits all behavior from UnityPlayerNativeActivity.
 */
package com.dravinex.dnl.lansavel;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
