/*
 * Integer status codes grouped by operation, with 0 meaning success in each group; values repeat
 * across groups (SESSION_INVALID is also 0, and LOGOUT_FAIL shares -20 with LOGIN_CANCEL), so a
 * code only has meaning together with the call that returned it.
 */
package com.dravinex.gamesdk.callback;

public class ResultCode {
	public static final int RESULT_OK = 0;
	public static final int RESULT_NET_ERROR = -1;
	public static final int RESULT_PARSE_ERROR = -2;
	public static final int SESSION_INVALID = 0;
	
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL = -10;
	
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CANCEL = -20;
	public static final int LOGIN_FAIL = -21;
	
	public static final int LOGOUT_SUCCESS = 0;
	public static final int LOGOUT_FAIL = -20;
	
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = -30;
	public static final int PAY_FAIL = -31;
	public static final int PAY_SUBMIT_ORDER = -32;

}
