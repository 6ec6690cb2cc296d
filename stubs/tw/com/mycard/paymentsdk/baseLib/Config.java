package tw.com.mycard.paymentsdk.baseLib;

/** Stand-in for the MyCard payment SDK (billing, not rebuilt): the result extra's name. */
public class Config {
	public static final String PaySDK_Result = "PaySDK_Result";
	public static final int PaySDK_RequestCode = 9999;
}
