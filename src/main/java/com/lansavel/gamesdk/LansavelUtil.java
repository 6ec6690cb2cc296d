/*
 * Acts as a static front end for a game SDK. `init` saves the client id and secret, shows a
 * floating menu, starts a service and asynchronously fetches an init payload whose access token is
 * stored under "Token". Most account methods build a request URL into the shared `temp_action`
 * field from the stored "clientId" and "Token" plus their arguments, then call `backendService`.
 * `backendService` runs that request through the shared `liteHttp` client and waits until its
 * listener writes `temp_ticket`, which it returns. Other methods open SDK screens guarded by
 * `Utils` flags, send analytics events to AppsFlyer and Facebook, and show Facebook share, invite
 * and request dialogs. `init` has to run before the rest, because `sourceActivity` and `liteHttp`
 * are assigned only there.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.AppLinks;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.litesuits.common.assist.Network;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowManager;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;
import com.lansavel.gamesdk.utils.DateTime;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.LightHttpUtil;
import com.lansavel.gamesdk.utils.StringUtil;
import com.lansavel.gamesdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LansavelUtil extends Activity {
	private static String TAG = "LansavelUtil";
	/**
	 * Set by `backendOauthSignup` just before its request; the server's account creation time is
	 * compared against it to choose between a login event and a registration event.
	 */
	private static long httpStartTime = 0;
	/**
	 * Shared HTTP client that every `executeAsync` call in this class uses. It stays null until
	 * `init` runs with a network connection.
	 */
	public static LiteHttp liteHttp = null;
	/**
	 * Static scratch state handed between a caller and the listener of its request. `temp_action`
	 * holds the URL that `backendService` fetches, and `temp_ticket` carries the result back.
	 * `temp_ticket` is volatile so the polling loops see the value the listener thread writes.
	 */
	private static volatile String temp_account, temp_passwd, temp_ticket,
			temp_action, temp_email;
	public static ImageView backgroundImage;
	/**
	 * Built in `init`; `OnMenuButtonClick` calls `removeAll` on it when the hide button is tapped.
	 */
	private static FloatWindowManager floatWindowManager;
	/**
	 * The activity passed to `init`. `showLogin`, `showUserCenter`, `showRecharge`, the
	 * stored-content share method and the menu listener read storage or open screens through it.
	 */
	private static Activity sourceActivity;
	/**
	 * Used only to compute the MAC on the init request.
	 */
	private static String secretKey;
	public static String image_url;

	public LansavelUtil() {

	}

	/**
	 * Returns the stored login ticket, turning a null or empty value into "", so callers can test
	 * with `equalsIgnoreCase("")` without a null check.
	 */
	public static String getLocalTicket(Activity activity) {
		String ticket = Utils.takeTicket(activity.getApplicationContext(),
				"ticket");
		if (ticket == null || "".equalsIgnoreCase(ticket)) {
			ticket = "";
		}
		return ticket;
	}

	/**
	 * Returns the stored account as the user should see it. Null becomes "", and tourist accounts
	 * are shown in a shortened, localized form.
	 */
	public static String getLocalAccount(Activity activity) {
		String account = Utils.takeTicket(activity.getApplicationContext(),
				"account");
		if (account == null || "".equalsIgnoreCase(account)) {
			account = "";
		}
		// Tourist accounts are stored as "<id>@android". They are shown as the localized tourist
		// label, "@", and the first 8 characters of the stored value. Because "@android" alone is
		// 8 characters the substring cannot fail, but a short id lets part of the suffix show
		// through: "abc@android" is displayed as "label@abc@andr".
		if (account.endsWith("@android")) {
			account = GameResource.getStringResourceByName(
					activity.getApplicationContext(),
					"lansavel_viewstring_touristaccount")
					+ "@" + account.substring(0, 8);
		}
		return account;
	}

	/**
	 * Prepares the SDK for one host activity and always returns true. The network request it
	 * starts finishes later, so "Token", "coinName" and `Utils.FacebookAppID` may still be unset
	 * when this method returns.
	 */
	public static boolean init(final Activity activity,
			String cid, String sk) {
		// Initializes the Facebook SDK before any share, invite or logout call in this class
		// relies on it.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		// The client id goes into storage rather than a field, because every URL builder below
		// reads it back through `Utils.takeTicket`.
		Utils.storageTicket(activity.getApplicationContext(), "clientId", cid);

		LansavelUtil.secretKey = sk;
		LansavelUtil.sourceActivity = activity;
		// The manager is reset before `getInstance` is called, and the click listener receives
		// this activity as the Context it uses to look up view ids.
		FloatWindowManager.clearManager();
		floatWindowManager = FloatWindowManager.getInstance(activity);
		floatWindowManager.setOnClickListener(new OnMenuButtonClick(activity));
		activity.startService(new Intent(activity, FloatWindowService.class));

		// These flags are cleared so that `showLogin` and `showRecharge`, which set them to true
		// and then refuse to open again, can show their screens after a new `init`.
		Utils.LoginMainShown = false;
		Utils.RechargeActivityShown = false;

		// Without a connection, `liteHttp` stays null and no token is fetched. `backendService`
		// then finds no "Token" and returns "" without sending anything.
		if (Network.isConnected(LansavelUtil.sourceActivity
				.getApplicationContext())) {
			Log.i(TAG, "liteHttp sdk init onSuccess  start==>");
			liteHttp = LightHttpUtil
					.initLiteHttp(LansavelUtil.sourceActivity);
			// The MAC is the MD5 of the client id, the timestamp and the secret joined with no
			// separator. For example, cid "c1", time 1000 and secret "k" give MD5("c11000k"). The
			// same time value is sent in the URL so the server can recompute it.
			long time = System.currentTimeMillis();
			String mac = Utils.getMD5(cid + time + LansavelUtil.secretKey);
			String url = Utils.baseURL + "/SDK/init.do?clientID=" + cid
					+ "&time=" + time + "&mac=" + mac + "&device="
					+ Utils.device;
			StringRequest sr = (StringRequest) new StringRequest(url)
					.setHttpListener(new HttpListener<String>() {
						@Override
						public void onFailure(HttpException e,
								Response<String> arg1) {
							Log.i(TAG, "liteHttp sdk init  onFailure  message==>"
									+ e.getMessage());
						}

						@Override
						public void onSuccess(String urlResult,
								Response<String> arg1) {
							// the response carries the access token, so it is not logged
							Log.i(TAG, "liteHttp sdk init onSuccess");
							try {
								// The body is Base64, and decoding it yields URL-encoded JSON;
								// both layers are undone here. A missing field throws
								// `JSONException`, which is swallowed, so fields after it are
								// skipped. If "coinName" is absent, "Token" is stored but
								// `FacebookAppID` is left unchanged.
								Utils.initCache = URLDecoder.decode(
										Utils.decryptBASE64(urlResult),
										"utf-8");
								if (Utils.initCache != null
										&& !"".equalsIgnoreCase(Utils.initCache)) {
									try {
										JSONObject obj = new JSONObject(
												Utils.initCache);
										Utils.storageTicket(
												sourceActivity.getApplicationContext(),
												"Token",
												obj.getString("accessToken"));
										Utils.storageTicket(
												sourceActivity.getApplicationContext(),
												"coinName",
												obj.getString("coinName"));
										Utils.FacebookAppID = obj
												.getString("facebookAppId");
									} catch (JSONException e) {
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// The request runs asynchronously, so `init` carries on and returns without waiting
			// for the token.
			liteHttp.executeAsync(sr);
		}
		PackageInfo info;
		try {
			// For each signing certificate, logs the Base64 of its SHA digest, the key-hash form
			// the Facebook SDK uses to identify an app. Lookup or digest failures are printed and
			// do not stop `init`.
			info = sourceActivity.getPackageManager().getPackageInfo(
					sourceActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("LansavelUtil",
						"packageName:" + sourceActivity.getPackageName() + "   "
								+ "KeyHash:"
								+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}   

		AppLinks.getTargetUrlFromInboundIntent(
				sourceActivity.getApplicationContext(), sourceActivity.getIntent());
	    return true;
	}

	/**
	 * Runs the three-argument `init`, then starts AppsFlyer tracking only when the dev key passes
	 * `StringUtil.isFine`. It always returns true.
	 */
	public static boolean init(final Activity activity,
			String cid, String sk, String appsFlyerDevKey) {
		init(activity, cid, sk);
		if (StringUtil.isFine(appsFlyerDevKey)) {
			AppsFlyerLib.getInstance().startTracking(activity.getApplication(),
					appsFlyerDevKey);
		}
	    return true;
	}

	/**
	 * Signs in with an account name and password. The password is sent only as its SHA-1 hash, in
	 * the "second" parameter. The return value is whatever `backendService` produces: a ticket, a
	 * server status code, a raw body, or "".
	 */
	public static String backendSignin(final Activity activity,
			String account, String passwd) {

		Utils.baseActivity = activity;
		temp_account = account;
		temp_passwd = Utils.getSHA1(passwd);
		temp_action = Utils.baseURL + "/SDK/backendSignin.do?clientID="
				+ Utils.takeTicket(
						Utils.baseActivity.getApplicationContext(),
						"clientId") + "&token="
				+ Utils.takeTicket(
						Utils.baseActivity.getApplicationContext(),
						"Token") + "&account=" + temp_account
				+ "&second=" + temp_passwd;
		return backendService();
	}

	/**
	 * Registers or logs in an external (OAuth) identity on a background thread using Apache
	 * `HttpClient`. It returns nothing; the outcome shows up only as stored values, a toast and
	 * analytics events. The worker reads storage through `sourceActivity`, so `init` must have
	 * run.
	 */
	public static void backendOauthSignup(final Activity activity,
			final String oauthId, final String oauthSource) {

		httpStartTime = System.currentTimeMillis();

  if (Utils.isNetworkConnected(activity.getApplicationContext())) {

   Utils.takeTicket(
     activity.getApplicationContext(), "clientId");

   // The request is sent only when init has already stored a usable token; otherwise the method
   // does nothing.
   if (StringUtil.isFine(Utils.takeTicket(
                      activity.getApplicationContext(), "Token"))) {
    new Thread() {
                        @Override
     public void run() {
      String clientId = Utils.takeTicket(
        sourceActivity.getApplicationContext(),
        "clientId");
      String accessToken = Utils.takeTicket(
        sourceActivity.getApplicationContext(), "Token");
      String url = Utils.baseURL + "/SDK/oauth.do?clientID="
        + clientId + "&token=" + accessToken
        + "&oauthSource=" + oauthSource + "&oauthId="
        + oauthId;
      HttpGet request = new HttpGet(url);
      HttpClient client = new DefaultHttpClient();
      try {
        HttpResponse response = client.execute(request);
        String urlResult = EntityUtils.toString(response
          .getEntity());
        // The response uses the same two layers as the init payload: Base64 first, then URL
        // encoding.
        urlResult = Utils.decryptBASE64(urlResult);
        urlResult = URLDecoder.decode(urlResult, "utf-8")
          .toString();

        try {
         JSONObject jsonParser = new JSONObject(urlResult);
         // A non-empty "userid" means success. The ticket, the account as "oauthId@oauthSource"
         // and the user id are then stored, so `getLocalTicket` and `getLocalAccount` see the new
         // login.
         if (!"".equals(jsonParser.getString("userid"))) {
          Utils.storageTicket(sourceActivity
            .getApplicationContext(),
            "ticket",
            jsonParser.getString("ticket"));

          Utils.storageTicket(
                                        sourceActivity.getApplicationContext(),
            "account", oauthId + "@"
              + oauthSource);
          Utils.storageTicket(
            sourceActivity
              .getApplicationContext(),
            "userid", jsonParser
            .getInt("userid") + "");
          // A Toast must be shown on the UI thread, so it is posted from the worker through
          // `runOnUiThread`.
          sourceActivity.runOnUiThread(new Runnable() { public void run() {
          Toast.makeText(
            sourceActivity.getApplicationContext(),
            GameResource
              .getStringResourceByName(
                sourceActivity
                  .getApplicationContext(),
                "facebook_login_success"),
            Toast.LENGTH_LONG).show();
          } });

          // The account's creation time on the server decides which event is sent. A time of 10:00
          // against a request start of 10:05 means an existing account, so a login event is sent.
          // A time at or after the start means the account was just created, so a registration
          // event is sent.
          long ptime = DateTime.getLongTime(jsonParser
            .getString("ptimeString"));
          Map<String, Object> eventValues = new HashMap<String, Object>();
          if(ptime<httpStartTime) {
           AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_login",eventValues);
           AppEventsLogger.newLogger(sourceActivity).logEvent("LOGIN");
          }else {
           AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_complete_registration",eventValues);   
           AppEventsLogger.newLogger(sourceActivity).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);                                  
          }
         }
        } catch (JSONException e) {
         // Only a JSON parse failure shows the "login_fail" toast. Network and decoding errors
         // fall through to the outer catch and are only printed.
         sourceActivity.runOnUiThread(new Runnable() { public void run() {
         Toast.makeText(sourceActivity
           .getApplicationContext(),
           GameResource
             .getStringResourceByName(
                                        sourceActivity.getApplicationContext(),
               "login_fail"), Toast.LENGTH_LONG)
           .show();
         } });
        }
       } catch (Exception e) {
        e.printStackTrace();
       }
      }
     }.start();
    } 
   }
  }

	/**
	 * Fetches the URL in `temp_action` and blocks until an answer arrives. Replies have the form
	 * "status:body". For "1:<Base64 JSON>", the JSON's "ticket" is returned and its "userid" is
	 * stored. For "-3:x", "-3" is returned. A reply with no colon is returned unchanged. A reply
	 * of "1:" makes the index [1] throw; the catch leaves the result at "".
	 */
	private static String backendService() {
		// Pre-set to "" so that, when no token is stored, the method returns "" without making a
		// request.
		temp_ticket = "";
		String token = Utils.takeTicket(Utils.baseActivity
				.getApplicationContext(), "Token");
		if (StringUtil.isFine(token)) {
			StringRequest sr = (StringRequest) new StringRequest(temp_action)
					.setHttpListener(new HttpListener<String>() {
						@Override
						public void onFailure(HttpException e,
								Response<String> arg1) {
							Log.i(TAG, "liteHttp backendService onFailure  message==>"
									+ e.getMessage());
							temp_ticket = "";
						}

						@Override
						public void onSuccess(String urlResult,
								Response<String> arg1) {
							// published once, at the end: "" for an answer without a result
							String result = "";
							try {
								// Splitting on ":" keeps only the text between the first and
								// second colon as the body. Base64 never contains a colon, so an
								// encoded body survives whole.
								if (urlResult.contains(":")) {
									String status = urlResult.split(":")[0];
									String body = urlResult.split(":")[1];
									if ("1".equalsIgnoreCase(status)) {
										body = Utils.decryptBASE64(body);
										body = URLDecoder.decode(body, "utf-8");
										// A success body that is not a JSON object leaves the
										// result at "".
										if (body.startsWith("{")) {
											JSONObject jsonParser = new JSONObject(
													body);
											result = jsonParser
													.getString("ticket");
											int userid = jsonParser
													.getInt("userid");

											// The user id is saved as a string because storage
											// holds only strings.
											Utils.storageTicket(
													Utils.baseActivity
															.getApplicationContext(),
													"userid", userid + "");
										}
									} else {
										result = status;
									}
								} else {
									result = urlResult;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							temp_ticket = result;
						}
					});
			// null until the request ends: "" on a failure or an answer without a result
			temp_ticket = null;
			liteHttp.executeAsync(sr);

			// blocks until the listener has set temp_ticket
			while (temp_ticket == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return temp_ticket;
	}

	/**
	 * Logs the user out. The four stored keys are overwritten with "" rather than removed, so the
	 * `getLocal*` methods return "" afterwards. The Facebook session is also ended, with the SDK
	 * initialized first if needed; errors are printed and ignored.
	 */
	public static void markLogout(final Activity activity) {

		Utils.storageTicket(activity, "ticket", "");
		Utils.storageTicket(activity, "account", "");
		Utils.storageTicket(activity, "email", "");
		Utils.storageTicket(activity, "userid", "");

		try {
			if(!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(activity.getApplicationContext());
			}
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored email, or "" when none is stored.
	 */
	public static String getLocalEmail(final Activity activity) {
		String email = Utils.takeTicket(activity.getApplicationContext(),
				"email");
		if (email == null || "".equalsIgnoreCase(email)) {
			email = "";
		}
		return email;
	}

	/**
	 * Changes the password of the signed-in user. Without a stored ticket it returns "-7" and
	 * sends nothing. Both passwords are SHA-1 hashed, in "origin" and "secound", and the result
	 * comes from `backendService`.
	 */
	public static String backendModifyPassword(Activity activity,
			String oldPassword, String newPassword) {

		Utils.baseActivity = activity;
		String ticket = getLocalTicket(activity);
		String sRet = "";
		if (ticket != null && !"".equalsIgnoreCase(ticket)) {
			temp_action = Utils.baseURL
					+ "/SDK/modifypassword.do?clientID="
					+ Utils.takeTicket(
							Utils.baseActivity
									.getApplicationContext(),
							"clientId")
					+ "&token="
					+ Utils.takeTicket(
							Utils.baseActivity
									.getApplicationContext(),
							"Token")
					+ "&origin="
					+ Utils.getSHA1(oldPassword)
					+ "&secound="
					+ Utils.getSHA1(newPassword) + "&ticket=" + ticket
					+ "&time=" + System.currentTimeMillis();
			sRet = backendService();
		} else {
			sRet = "-7";
		}

		return sRet;
	}

	/**
	 * Matches the display form built by `getLocalAccount`. A stored "x@android" is shown as
	 * "label@x@androi", which starts with "label@", so this returns true. An empty or ordinary
	 * account returns false.
	 */
	public static boolean isTouristSignin(Activity activity) {
		String localAccount = getLocalAccount(activity);
		String touristSignFlag = GameResource.getStringResourceByName(
				activity.getApplicationContext(),
				"lansavel_viewstring_touristaccount");
		return localAccount.startsWith(touristSignFlag + "@");
	}

	/**
	 * Asks the server to email a password-reset code. The address is sent as given, and the
	 * server's reply is returned through `backendService`.
	 */
	public static String backendResetPasswordEmailSend(Activity activity,
			String email) {

		Utils.baseActivity = activity;

		temp_action = Utils.baseURL
				+ "/VietnamSDK/backendResetPasswordEmailSend.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"Token") + "&email=" + email + "&time="
				+ System.currentTimeMillis();
		return backendService();
	}

	/**
	 * Completes a password reset with the emailed code. The new password is sent only as its SHA-1
	 * hash.
	 */
	public static String backendResetPasswordByCode(final Activity activity,
			final String email, final String code, final String newPassword) {

		Utils.baseActivity = activity;
		temp_action = Utils.baseURL
				+ "/VietnamSDK/backendResetPasswordByCode.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"Token") + "&code=" + code + "&secound="
				+ Utils.getSHA1(newPassword) + "&email=" + email + "&time="
				+ System.currentTimeMillis();
		return backendService();
	}

	public static boolean isNeedEmailBind(final Activity activity) {
		String email = getLocalEmail(activity);
		String regExp = "\\b(^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@([A-Za-z0-9-])+(\\.[A-Za-z0-9-]+)*"
				+ "((\\.[A-Za-z0-9]{2,})|(\\.[A-Za-z0-9]{2,}\\.[A-Za-z0-9]{2,}))$)\\b";
		return !email.matches(regExp);
	}

	/**
	 * Sends the current ticket and an email address so the server can mail a binding code. It
	 * returns `backendService`'s result.
	 */
	public static String backendEmailBindSend(Activity activity, String email) {

		Utils.baseActivity = activity;
		String ticket = getLocalTicket(activity);
		temp_action = Utils.baseURL + "/VietnamSDK/backendBindEmail.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"Token") + "&ticket=" + ticket + "&email=" + email
				+ "&time=" + System.currentTimeMillis();
		return backendService();
	}

	/**
	 * Confirms an email binding with the code the user received, sent together with the current
	 * ticket.
	 */
	public static String backendEmailBindByCode(final Activity activity,
			final String email, final String code) {

		Utils.baseActivity = activity;
		String ticket = getLocalTicket(activity);
		temp_action = Utils.baseURL
				+ "/VietnamSDK/backendVerifyEmailByCode.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(),
						"Token") + "&ticket=" + ticket + "&email="
				+ email + "&code=" + code + "&time="
				+ System.currentTimeMillis();
		return backendService();
	}

	/**
	 * True when `Utils.matchAccount` rejects the display form of the account, so a tourist label
	 * or "" counts as needing a bind.
	 */
	public static boolean isAccountNeedBind(final Activity activity) {
		String account = getLocalAccount(activity);
		return !Utils.matchAccount(account);
	}

	/**
	 * Opens one of two login screens for a result, chosen by whether a ticket is stored. The flag
	 * is set before the screen starts, so repeated calls do nothing until the flag is cleared
	 * again; `init` is one place that clears it. The ticket is read through `sourceActivity`, but
	 * the screen is launched from the given activity.
	 */
	public static void showLogin(Activity activity) {
		Intent intent = new Intent();

		String ticket = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "ticket");
		if (!Utils.LoginMainShown) {
			Utils.LoginMainShown = true;
			if (ticket != null && !"".equalsIgnoreCase(ticket)) {
				intent.setClassName(activity.getApplication(),
						Utils.NUTSPLAYSHOWMAINACTIVITY_PATH);
				activity.startActivityForResult(
						intent,
						Utils.REQUEST_CODE_LOGIN);
			} else {
				intent.setClassName(activity.getApplication(),
						Utils.GAMEMAINACTIVITY_PATH);
				activity.startActivityForResult(
						intent,
						Utils.REQUEST_CODE_LOGIN);
			}
		}

	}

	/**
	 * Opens the user center only when `LoginMainShown` is false and a ticket is stored. With no
	 * ticket it shows "login_at_first" instead, and in that case the flag is not set.
	 */
	public static void showUserCenter(Activity activity) {
		Intent intent = new Intent();

		String ticket = Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket");
		if(!Utils.LoginMainShown)
		{
			if (ticket != null && !"".equalsIgnoreCase(ticket)) {
				Utils.LoginMainShown = true;
				intent.setClassName(activity.getApplication(),
						Utils.LansavelUserCenterActivity_PATH);
				activity.startActivityForResult(intent,
						Utils.REQUEST_CODE_SHOW);
			} else {
				Toast.makeText(
						activity.getApplicationContext(),
						GameResource.getStringResourceByName(
								activity.getApplicationContext(),
								"login_at_first"), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opens the bind screen, without expecting a result, only for accounts that need binding and
	 * are not Facebook logins. Any other account gets the "only_tourist_need_bind" toast.
	 */
	public static void showBind(Activity activity) {
		if (isAccountNeedBind(activity) && !Utils.matchFacebook(activity)) {
			Intent intent = new Intent();
			intent.setClassName(activity.getApplication(),
					Utils.BINDACTIVITY_PATH);
			activity.startActivity(intent);
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					GameResource.getStringResourceByName(activity
							.getApplicationContext(),
							"only_tourist_need_bind"), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Submits a prepaid-card payment and blocks until the server answers. It runs only when
	 * `Utils.serverCode`, set by `markServerCode`, is non-empty. On success it returns the order
	 * id; otherwise it returns a status code, the raw body, or "" on failure.
	 */
	public static String doVietnamRecharge(Activity activity, String cardtype, String cardno,
			String cardpass, int prepareValue, String referenceId,
			String gameExt) {

		Utils.baseActivity = activity;
		if (Utils.serverCode != null && !"".equals(Utils.serverCode)) {
			try {
				// A non-empty `gameExt` is URL-encoded, so "a b" becomes "a+b". An empty value is
				// left alone and sent as "gameExt=", and a null is sent as "gameExt=null".
				if (gameExt == null || "".equalsIgnoreCase(gameExt)) {
				} else {
					gameExt = URLEncoder.encode(gameExt, "utf-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			temp_action = Utils.baseURL + "/VietnamSDK/pay.do?clientID="
					+ Utils.takeTicket(
							Utils.baseActivity.getApplicationContext(),
							"clientId") + "&token="
					+ Utils.takeTicket(
							Utils.baseActivity.getApplicationContext(),
							"Token") + "&ticket="
					+ Utils.takeTicket(
							Utils.baseActivity.getApplicationContext(),
							"ticket") + "&serverCode="
					+ Utils.serverCode + "&device=" + "android" + "&cardtype="
					+ cardtype + "&cardno=" + cardno + "&cardpass="
					+ cardpass + "&gameExt=" + gameExt + "&prepareValue="
					+ prepareValue + "&referenceId=" + referenceId + "&time="
					+ System.currentTimeMillis();

			// Pre-set to "" so that with no network the wait below ends at once and "" is
			// returned.
			temp_ticket = "";
			if (Utils.isNetworkConnected(Utils.baseActivity
					.getApplicationContext())) {
				StringRequest sr = (StringRequest) new StringRequest(temp_action)
						.setHttpListener(new HttpListener<String>() {
							@Override
							public void onFailure(HttpException e,
									Response<String> arg1) {
								Log.i(TAG, "liteHttp doVietnamRecharge onFailure  message==>"
												+ e.getMessage());
								temp_ticket = "";
							}

							@Override
							public void onSuccess(String urlResult,
									Response<String> arg1) {
								Log.d(TAG, "doVietnamRecharge urlResult==>" + urlResult);
								// Unlike `backendService`, the text after "1:" is returned as the
								// order id without decoding. For example, "1:A77" returns "A77",
								// "-2:x" returns "-2", and a reply with no colon is returned as
								// is.
								if (urlResult.contains(":")) {
									String status = urlResult.split(":")[0];
									String orderId = urlResult.split(":")[1];
									if ("1".equalsIgnoreCase(status)) {
										temp_ticket = orderId;
									} else {
										temp_ticket = status;
									}
								} else {
									temp_ticket = urlResult;
								}
							}
						});
				// null until the request ends: "" on a failure
				temp_ticket = null;
				liteHttp.executeAsync(sr);
			}
			while (temp_ticket == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return temp_ticket;
	}

	/**
	 * Same as the five-argument `showRecharge`, with an empty `gameExt`.
	 */
	public static void showRecharge(Activity activity, String serverCode,
			int prepareValue, String referenceId) {
		showRecharge(activity, serverCode, prepareValue, referenceId, "");
	}

	/**
	 * Reports a level-achieved event to AppsFlyer, with the given number as the level.
	 */
	public static void appsFlyerLevelup(Activity activity, int prepareValue) {
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put(AFInAppEventParameterName.LEVEL,prepareValue);
		AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.LEVEL_ACHIEVED,eventValues);
	}

	/**
	 * Records one purchase in both AppsFlyer and Facebook app events. The currency must be an ISO
	 * 4217 code such as "USD", because `Currency.getInstance` throws `IllegalArgumentException`
	 * for unknown codes. A price of 100 is logged as `BigDecimal` 100 in that currency.
	 */
	public static void appsFlyerPurchaseMark(Context activity, int mPrice, String mProductId, String mProductType, String mCurreny) {
		AppsFlyerLib.getInstance().setCurrencyCode(mCurreny);
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put(AFInAppEventParameterName.REVENUE, mPrice);
		eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, mProductType); 
		eventValues.put(AFInAppEventParameterName.CONTENT_ID, mProductId);
		eventValues.put(AFInAppEventParameterName.CURRENCY, mCurreny);

		AppsFlyerLib.getInstance().trackEvent(activity,
				AFInAppEventType.PURCHASE, eventValues);

		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		logger.logPurchase(BigDecimal.valueOf(mPrice), Currency.getInstance(mCurreny));
	}

	/* ***********************************************************Facebook********************************************************************* */
	/* ***********************************************************Facebook********************************************************************* */
	public static void showFacebookShareWithCallBack(Activity activity,
			CallbackManager callbackManager,
			FacebookCallback<Sharer.Result> callback) {
		// Builds the share from title, description, post URL and image URL stored under the
		// "facebookShare…" keys, read through `sourceActivity`. The result is reported to the
		// caller's callback through the given `CallbackManager`.
		String shareTitle = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "facebookShareTitle");
		String shareDes = Utils.takeTicket(
				sourceActivity.getApplicationContext(),
				"facebookShareDescription");
		String sharePostUrl = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "facebookSharePostUrl");
		String shareImageUrl = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "facebookShareImageUrl");

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(sharePostUrl))
				.setContentDescription(shareDes)
				.setImageUrl(Uri.parse(shareImageUrl))
				.setContentTitle(shareTitle).build();
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, callback);
		shareDialog.show(content);
	}

	/**
	 * Shares a link with the static dialog, so no callback reports the outcome.
	 */
	public static void showFacebookShare(Activity activity, String title,
			String shareUrl, String imageUrl, String description) {

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(shareUrl))
				.setContentDescription(description)
				.setImageUrl(Uri.parse(imageUrl)).setContentTitle(title)
				.build();
		ShareDialog.show(activity, content);
	}

	/**
	 * Same link share as above, with the fields passed in instead of read from storage, and with a
	 * callback registered.
	 */
	public static void showFacebookShareWithCallBack(Activity activity,
			String title, String shareUrl, String imageUrl, String description,
			CallbackManager callbackManager,
			FacebookCallback<Sharer.Result> callback) {

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(shareUrl))
				.setContentDescription(description)
				.setImageUrl(Uri.parse(imageUrl)).setContentTitle(title)
				.build();
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, callback);
		shareDialog.show(content);
	}

	/**
	 * Shares one bitmap photo together with a content URL, with no callback.
	 */
	public static void showFacebookShare(Activity activity, String shareUrl,
			Bitmap sharePhoto) {
		SharePhoto photo = new SharePhoto.Builder().setBitmap(sharePhoto)
				.build();
		SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
				.addPhoto(photo).setContentUrl(Uri.parse(shareUrl)).build();
		ShareDialog.show(activity, sharePhotoContent);
	}

	/**
	 * Shows an app invite only when the dialog can be shown on this device; otherwise it returns
	 * silently.
	 */
	public static void showFacebookSend(Activity activity,
			String applinkUrl, String previewImageUrl) {
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(applinkUrl).
					setPreviewImageUrl(previewImageUrl).build();
			AppInviteDialog.show(activity, content);
		}
	}

	public static void showFacebookSendWithCallBack(Activity activity,
			String applinkUrl, String previewImageUrl,
			CallbackManager callbackManager,
			FacebookCallback<AppInviteDialog.Result> mReceiveCallback) {
		// The dialog object is created either way, but the callback is registered and the dialog
		// shown only when `canShow` is true.
		AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(applinkUrl).
					setPreviewImageUrl(previewImageUrl).build();
			appInviteDialog.registerCallback(callbackManager, mReceiveCallback);
			appInviteDialog.show(content);
		}
	}

	/**
	 * Shows a game request dialog with the given title and message and routes its result to the
	 * callback.
	 */
	public static void showFacebookRequestWithCallBack(Activity activity, String title,
			String message, CallbackManager callbackManager,
			FacebookCallback<GameRequestDialog.Result> callback) {
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(message).setTitle(title).build();
		GameRequestDialog requestDialog = new GameRequestDialog(activity);
		requestDialog.registerCallback(callbackManager, callback);
		requestDialog.show(content);
	}
	/* ***********************************************************Facebook********************************************************************* */
	/* ***********************************************************Facebook********************************************************************* */
	/* ***********************************************************Facebook********************************************************************* */
	/* ***********************************************************Facebook********************************************************************* */

	public static String touristSignin(final Activity activity) {

		// Concatenating with "" turns a null `ANDROID_ID` into the text "null" instead of a null
		// reference. The result serves as the device's OAuth id under the source "android".
		String account = "" + Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String clientId, accessToken;
		// This local value hides the static field, so each call compares the server time against
		// its own request start.
		final long httpStartTime = System.currentTimeMillis();

		clientId = Utils.takeTicket(activity.getApplicationContext(), "clientId");
		accessToken = Utils.takeTicket(activity.getApplicationContext(), "Token");

		if(!StringUtil.isFine(accessToken))
			return temp_ticket;
		// cleared as backendService does, so the wait below ends with this request's ticket
		temp_ticket = "";

		// Uses the same oauth endpoint as `backendOauthSignup`, with the device id as `oauthId`
		// and "android" as the source.
		String url = Utils.baseURL + "/SDK/oauth.do?clientID=" + clientId + "&token=" + accessToken + "&oauthSource=" + "android" + "&oauthId=" + account;

		StringRequest sr = (StringRequest) new StringRequest(url)
				.setHttpListener(new HttpListener<String>() {
					@Override
					public void onFailure(HttpException e, Response<String> arg1) {
						Log.i(TAG,"liteHttp backendService onFailure  message==>"+ e.getMessage());
						temp_ticket = "";
					}

					@Override
					public void onSuccess(String urlResult, Response<String> arg1) {
						// published once, at the end: "" for an answer without a ticket
						String result = "";
						String strResult = urlResult;
						try {
							// If decoding throws `UnsupportedEncodingException`, `strResult` keeps
							// the raw reply and is still checked below.
							strResult = URLDecoder.decode(Utils.decryptBASE64(urlResult), "utf-8").toString();
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						if(StringUtil.isFine(strResult)) {
							try {
								// Only a JSON object with a non-empty "userid" produces a ticket;
								// any other reply results in "".
								if(strResult.startsWith("{")) {
									JSONObject jsonParser = new JSONObject(strResult);
									if(!"".equals(jsonParser.getString("userid"))){
										Utils.storageTicket(activity.getApplicationContext(), "ticket", jsonParser.getString("ticket"));
										// Stores the account in the "<id>@android" form that
										// `getLocalAccount` turns into the tourist label.
										Utils.storageTicket(activity.getApplicationContext(), "account", account+ "@" + "android");
										Utils.storageTicket(sourceActivity.getApplicationContext(), "userid", jsonParser.getInt("userid") + "");
										if("android".equalsIgnoreCase("android")) {
											// `innerOauthAccount` also saves the account and email
											// itself once its own response arrives, so the stored
											// account may change after this point.
											String oaccount = LansavelUtil.innerOauthAccount(activity, account, "android");
											if(oaccount != null && !"".equalsIgnoreCase(oaccount)) {
												Utils.storageTicket(activity.getApplicationContext(), "account", oaccount);
											}
										}
										// The analytics step has its own try block, so a missing
										// or unparsable "ptimeString" does not stop the ticket
										// from being returned below.
										try {
	        long ptime = DateTime.getLongTime(jsonParser.getString("ptimeString"));
	        Map<String, Object> eventValues = new HashMap<String, Object>();
	        if(ptime<httpStartTime) {
	         AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_login",eventValues);
	         AppEventsLogger.newLogger(activity).logEvent("LOGIN");
	        }else {
	         AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_complete_registration",eventValues);    
	         AppEventsLogger.newLogger(activity).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);                                  
	        } 
										} catch (Exception e) {
											e.printStackTrace();
										}
										result = jsonParser.getString("ticket");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						temp_ticket = result;
					}
				});
		// null until the request ends: "" on a failure or an answer without a ticket
		temp_ticket = null;
		liteHttp.executeAsync(sr);

		while (temp_ticket == null)	{
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return temp_ticket;
	}

	/**
	 * Looks up the account and email linked to an OAuth id. Unlike `backendService`, it does not
	 * wait: it returns `temp_account` as it stands right after the request is queued, and the
	 * listener stores the values later. Without a network it sends nothing and returns "".
	 */
	public static String innerOauthAccount(final Activity activity, String oauthId, String oauthSource)	{
		Utils.baseActivity = activity;
		temp_action = Utils.baseURL + "/SDK/oauthAccount.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "Token") + "&oauthSource="
				+ oauthSource + "&oauthId=" + oauthId;

		temp_account = "";

		if (Utils.isNetworkConnected(activity)) {
			StringRequest sr = (StringRequest) new StringRequest(temp_action)
					.setHttpListener(new HttpListener<String>() {
						@Override
						public void onFailure(HttpException e,
								Response<String> arg1) {
							Log.i(TAG, "liteHttp backendService onFailure  message==>" + e.getMessage());
						}
						@Override
						public void onSuccess(String urlResult,Response<String> arg1) {
							try {
								String strResult = URLDecoder.decode(Utils.decryptBASE64(urlResult), "utf-8");
								if(strResult.startsWith("{")) {
									JSONObject jsonParser = new JSONObject(strResult);
									// Each field is read in its own try block, so a missing
									// "account" does not prevent "email" from being stored, and
									// the reverse.
									try {
										temp_account = jsonParser.getString("account");
										Utils.storageTicket(activity, "account", temp_account);
									} catch(Exception ex) {

									}
									try {
										String email = jsonParser.getString("email");
										Utils.storageTicket(activity, "email", email);
									} catch(Exception ex2) {

									}
								}
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			liteHttp.executeAsync(sr);
		}
		return temp_account;
	}

	/**
	 * Creates an account with an email address. The password is sent only as its SHA-1 hash, and
	 * the result comes from `backendService`.
	 */
	public static String backendSignupWithEmail(Activity activity,
			String account, String password, String email) {

		Utils.baseActivity = activity;
		temp_account = account;
		temp_email = email;
		temp_passwd = Utils.getSHA1(password);
		temp_action = Utils.baseURL + "/VietnamSDK/backendSignup.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "Token") + "&account=" + temp_account
				+ "&second=" + temp_passwd + "&email=" + temp_email;
		return backendService();
	}

	/**
	 * Creates an account without an email address, using the same endpoint and password hashing as
	 * `backendSignupWithEmail`.
	 */
	public static String backendSignup(Activity activity, String account,
			String password) {

		Utils.baseActivity = activity;

		temp_account = account;
		temp_passwd = Utils.getSHA1(password);

		temp_action = Utils.baseURL + "/VietnamSDK/backendSignup.do?clientID="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "clientId") + "&token="
				+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "Token") + "&account=" + temp_account
				+ "&second=" + temp_passwd;
		return backendService();
	}
	
	/**
	 * Links the device's tourist identity (its `ANDROID_ID` under the source "android") to a new
	 * account name and hashed password. It returns `backendService`'s result, or "-9" when the
	 * device has no id.
	 */
	public static String backendTouristBind(Activity activity, String account, String password) {

		Utils.baseActivity = activity;
		getLocalTicket(activity);
		temp_account = account;
		temp_passwd = Utils.getSHA1(password);

		String androidId = "" + Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String sRet = "";
		// Because the id was built with "" + value, a missing id arrives as the text "null"; that
		// is why the text is checked as well as the reference.
		if(androidId == null || "null".equalsIgnoreCase(androidId) || "".equalsIgnoreCase(androidId)) {
			sRet = "-9";
		}	
		else {
			temp_action = Utils.baseURL + "/SDK/bind.do?clientID="
					+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "clientId") + "&token="
					+ Utils.takeTicket(Utils.baseActivity.getApplicationContext(), "Token") + "&account=" + temp_account
					+ "&passwd=" + temp_passwd + "&oauthSource=" + "android"
					+ "&oauthId=" + androidId + "&time=" + System.currentTimeMillis();
			sRet = backendService();
		}

		return sRet;
	}

	/**
	 * An instance method, unlike the rest of the class. It stores the server code that
	 * `doVietnamRecharge` requires and always returns true.
	 */
	public boolean markServerCode(final String serverCode)
	{
		Utils.serverCode=serverCode;
		return true;
	}

	/**
	 * Opens the payment screen for a result, passing the server code, amount, reference id and
	 * `gameExt` as extras. It needs a stored ticket, read through `sourceActivity`, and does
	 * nothing while `RechargeActivityShown` is already set. With no ticket it shows
	 * "login_at_first" instead.
	 */
	public static void showRecharge(Activity activity, String serverCode, int prepareValue, String referenceId, String gameExt)
	{
		String ticket = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "ticket");
		if(ticket != null && !"".equalsIgnoreCase(ticket)) {
			if(!Utils.RechargeActivityShown)
			{
				Utils.RechargeActivityShown = true;
				Intent intent = new Intent();
				intent.putExtra("servercode", serverCode);
				intent.putExtra("prepareValue", prepareValue);
				intent.putExtra("referenceId", referenceId);
				intent.putExtra("gameExt", gameExt);
				intent.setClassName(activity.getApplication(), Utils.PAYACTIVITY_PATH);
				activity.startActivityForResult(intent, Utils.REQUEST_CODE_PAY);
			}
		}else {
			Toast.makeText(
					activity.getApplicationContext(),
					GameResource.getStringResourceByName(
							activity.getApplicationContext(),
							"login_at_first"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Click handler for the floating menu that `init` installs. View ids are resolved by resource
	 * name at click time from the context's package, so the handler depends on views named
	 * "ibHideR" and "ibUserCenterR" existing there.
	 */
	public static class OnMenuButtonClick implements View.OnClickListener {
		private final Context _context;

		public OnMenuButtonClick(Context context) {
			_context = context;
			
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Hiding removes every floating window through the manager built in `init`; the
			// user-center button opens `showUserCenter` for `sourceActivity`.
			int ibHideRId = _context.getResources().getIdentifier("ibHideR", "id", _context.getPackageName());
			if (id == ibHideRId) {
				LansavelUtil.floatWindowManager.removeAll();
			} else {
				int ibUserCenterRId = _context.getResources().getIdentifier("ibUserCenterR", "id", _context.getPackageName());
				if (id == ibUserCenterRId) {
					LansavelUtil.showUserCenter(LansavelUtil.sourceActivity);
				}
			}
		}
	}
}
