package com.unity3d.player;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.utils.Utils;
import com.unity3d.dnl.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Example of the game's part (stand-in for the game's C# scripts): the calls that the scripts make
 * into the plugin and the SDKs, each logged with what it returned.
 */
public class GameScripts {
	public static final String LOG_TAG = "GameScripts";
	public static final int OBB_VERSION = 1;

	/** The game's client id and secret key at the Lansavel server. */
	public static final String CLIENT_ID = "1001";
	public static final String SECRET_KEY = "lansavel-demo-secret";
	public static final String APPSFLYER_KEY = "demo-appsflyer-key";

	public static Util util;

	public static void start(final Activity activity) {
		util = new Util();
		util.Init(activity);
		Log.i(LOG_TAG, "GetBundleVersionCode = " + util.GetBundleVersionCode());
		Log.i(LOG_TAG, "GetExternalStorage = " + util.GetExternalStorage());
		Log.i(LOG_TAG, "GetSystemStorage = " + util.GetSystemStorage());
		Log.i(LOG_TAG, "GetSignaturesFlag = " + util.GetSignaturesFlag());
		Log.i(LOG_TAG, "getCpuMaxFreq = " + util.getCpuMaxFreq());
		Log.i(LOG_TAG, "getTotalMemory = " + util.getTotalMemory());
		Log.i(LOG_TAG, "IsStreamingAssetsFileExists(game_config.json) = " + util.IsStreamingAssetsFileExists("game_config.json"));
		byte[] bytes = util.ReadStreamingAssetsFileAsBytes("game_config.json");
		Log.i(LOG_TAG, "ReadStreamingAssetsFileAsBytes(game_config.json) = " + (bytes == null ? "null" : bytes.length + " bytes"));
		Log.i(LOG_TAG, "ReadStreamingAssetsFileAsString(game_config.json) = " + util.ReadStreamingAssetsFileAsString("game_config.json"));
		Log.i(LOG_TAG, "IsStreamingAssetsFileExists(missing.json) = " + util.IsStreamingAssetsFileExists("missing.json"));

		startLansavel(activity);

		try {
			writeObb(activity);
		} catch (Exception e) {
			Log.e(LOG_TAG, "could not write the obb: " + e);
		}
		Log.i(LOG_TAG, "GetUncompressedExpansionFileSize = " + util.GetUncompressedExpansionFileSize(OBB_VERSION));
		final String out = new File(activity.getFilesDir(), "obb").getPath();
		util.ExtractExpansionFiles(OBB_VERSION, out, true);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				float progress = util.GetUnzippedProgress();
				boolean failed = util.IsExtractExpansionFilesFailed();
				Log.i(LOG_TAG, "GetUnzippedProgress = " + progress + ", IsExtractExpansionFilesFailed = " + failed);
				if (progress < 1.0f && !failed) {
					handler.postDelayed(this, 50);
				} else {
					Log.i(LOG_TAG, "expansion files are in " + out);
				}
			}
		});
	}

	/** Signs in through the Lansavel SDK once its init has reached the server. */
	static void startLansavel(final Activity activity) {
		Log.i(LOG_TAG, "LansavelUtil.init = " + LansavelUtil.init(activity, CLIENT_ID, SECRET_KEY, APPSFLYER_KEY));
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			int tries = 0;

			@Override
			public void run() {
				if (Utils.takeTicket(activity, "coinName").length() > 0) {
					Log.i(LOG_TAG, "init answered: coinName = " + Utils.takeTicket(activity, "coinName") + ", FacebookAppID = " + Utils.FacebookAppID);
					login(activity);
				} else if (++tries < 200) {
					handler.postDelayed(this, 100);
				} else {
					Log.e(LOG_TAG, "init got no answer");
				}
			}
		});
	}

	/** The game's login button. */
	public static void login(Activity activity) {
		Log.i(LOG_TAG, "LansavelUtil.showLogin, ticket = '" + LansavelUtil.getLocalTicket(activity) + "'");
		LansavelUtil.showLogin(activity);
	}

	/** What the game reads after a sign-in. */
	public static void signedIn(Activity activity) {
		Log.i(LOG_TAG, "signed in: account = " + LansavelUtil.getLocalAccount(activity) + ", email = " + LansavelUtil.getLocalEmail(activity)
				+ ", ticket = " + LansavelUtil.getLocalTicket(activity) + ", isTouristSignin = " + LansavelUtil.isTouristSignin(activity)
				+ ", isAccountNeedBind = " + LansavelUtil.isAccountNeedBind(activity));
	}

	/** The game's logout button. */
	public static void logout(Activity activity) {
		LansavelUtil.markLogout(activity);
		Log.i(LOG_TAG, "LansavelUtil.markLogout: ticket = '" + LansavelUtil.getLocalTicket(activity) + "', account = '" + LansavelUtil.getLocalAccount(activity) + "'");
	}

	/** The game's menu: the user center, the account binding and the shop. */
	public static void userCenter(Activity activity) {
		Log.i(LOG_TAG, "LansavelUtil.showUserCenter");
		LansavelUtil.showUserCenter(activity);
	}

	public static void bind(Activity activity) {
		Log.i(LOG_TAG, "LansavelUtil.showBind, isAccountNeedBind = " + LansavelUtil.isAccountNeedBind(activity));
		LansavelUtil.showBind(activity);
	}

	public static void recharge(Activity activity, int value, String referenceId) {
		Log.i(LOG_TAG, "LansavelUtil.showRecharge " + value + " for " + referenceId);
		LansavelUtil.showRecharge(activity, "server-1", value, referenceId, "level=3");
	}

	/** The game's events and its Facebook share, invite and request buttons. */
	public static void events(Activity activity) {
		LansavelUtil.appsFlyerLevelup(activity, 9);
		LansavelUtil.appsFlyerPurchaseMark(activity, 100, "gems_100", "gems", "USD");
	}

	public static void facebook(Activity activity, CallbackManager callbackManager) {
		LansavelUtil.showFacebookShareWithCallBack(activity, "Lansavel", "https://lansavel.example/play",
				"https://lansavel.example/icon.png", "Come and play", callbackManager, logging("share", Sharer.Result.class));
		LansavelUtil.showFacebookShare(activity, "Lansavel", "https://lansavel.example/play", "https://lansavel.example/icon.png", "Come and play");
		LansavelUtil.showFacebookSendWithCallBack(activity, "https://lansavel.example/applink", "https://lansavel.example/icon.png",
				callbackManager, logging("invite", AppInviteDialog.Result.class));
		LansavelUtil.showFacebookRequestWithCallBack(activity, "Help me", "Send me a life", callbackManager,
				logging("game request", GameRequestDialog.Result.class));
	}

	private static <T> FacebookCallback<T> logging(final String what, Class<T> type) {
		return new FacebookCallback<T>() {
			@Override
			public void onSuccess(T result) {
				Log.i(LOG_TAG, "Facebook " + what + " done");
			}

			@Override
			public void onCancel() {
				Log.i(LOG_TAG, "Facebook " + what + " cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				Log.i(LOG_TAG, "Facebook " + what + " failed: " + error.getMessage());
			}
		};
	}

	/** The game ships its obb; the example makes a small one where the device would keep it. */
	static void writeObb(Activity activity) throws Exception {
		String pkg = activity.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		dir.mkdirs();
		File obb = new File(dir, "main." + OBB_VERSION + "." + pkg + ".obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("levels/"));
		zip.putNextEntry(new ZipEntry("levels/level1.txt"));
		zip.write("level 1: the first map".getBytes("utf-8"));
		zip.putNextEntry(new ZipEntry("music.txt"));
		zip.write("music placeholder".getBytes("utf-8"));
		zip.close();
	}
}
