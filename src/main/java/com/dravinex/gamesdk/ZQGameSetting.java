package com.dravinex.gamesdk;

/**
 * The game's settings for ZQGameSDK.init. packageName names the package whose R holds the SDK's
 * resources (ResourceUtil looks them up by name there); by default the SDK's own.
 */
public class ZQGameSetting {
	private String appId;
	private String appKey;
	private boolean showFloatView;
	private String packageName = "com.dravinex.gamesdk";

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean isShowFloatView() {
		return showFloatView;
	}

	public void setShowFloatView(boolean showFloatView) {
		this.showFloatView = showFloatView;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "ZQGameSetting{appId=" + appId + ", showFloatView=" + showFloatView + ", packageName=" + packageName + "}";
	}
}
