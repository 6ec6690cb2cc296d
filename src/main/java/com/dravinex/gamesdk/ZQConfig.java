/*
 * Keeps SDK client settings in a lazily created singleton that holds the first context it was
 * given. Float-button position and the auto-login flag are stored in the private SharedPreferences
 * file "config". Saved accounts are cached in memory: they are read from users.xml under
 * ImageUtils.getRootPath() when the cache is empty, and the whole list is rewritten to that file
 * on each add or remove. The show-float-view flag lives only in memory.
 */
package com.dravinex.gamesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ZQConfig {
	public static final String VERSION_NAME = "1.0.0.0";
	private static final String APP_CONFIG = "config";
	private static final String FLOAT_Y = "floatY";
	private static final String IS_FLOAT_LEFT = "isLeft";
	private static final String IS_AUTO_LOGIN = "isAutoLogin";
	private Context mContext;
	private boolean isShowFloatView;
	private List<Account> userList = new ArrayList<Account>();

	private static ZQConfig zqConfig;

	/**
	 * Not synchronized. The first caller's context is kept for every later call, and contexts
	 * passed afterwards are ignored.
	 */
	public static ZQConfig getAppConfig(Context context) {
		if (zqConfig == null) {
			zqConfig = new ZQConfig();
			zqConfig.mContext = context;
		}
		return zqConfig;
	}

	/**
	 * 用SharedPreferences保存用户配置信息
	 */
	public SharedPreferences getSharedPreferences(Context context) {
		// This method takes a context as a parameter, but the accessors below always pass the
		// stored mContext.
		return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * Defaults when nothing has been saved: the float button is on the left, auto login is off,
	 * and the Y offset is 0.
	 */
	public boolean isFloatLeft() {
		return getSharedPreferences(mContext).getBoolean(IS_FLOAT_LEFT, true);
	}

	public void setIsFloatLeft(boolean isLeft) {
		// commit writes synchronously, and its boolean result is ignored.
		getSharedPreferences(mContext).edit().putBoolean(IS_FLOAT_LEFT, isLeft).commit();
	}

	public boolean isAutoLogin() {
		return getSharedPreferences(mContext).getBoolean(IS_AUTO_LOGIN, false);
	}

	public void setAutoLogin(boolean autoLogin) {
		getSharedPreferences(mContext).edit().putBoolean(IS_AUTO_LOGIN, autoLogin).commit();
	}

	public void setFloatY(int y) {
		getSharedPreferences(mContext).edit().putInt(FLOAT_Y, y).commit();
	}

	public int getFloatY() {
		return getSharedPreferences(mContext).getInt(FLOAT_Y, 0);
	}

	/**
	 * Drops stored entries for the same account, appends the account at the end, then rewrites the
	 * file. Facebook accounts match by nick name. Others match by uid or accId when uid is set,
	 * else by accId alone.
	 */
	public void addUser(Account account) {
		// Works on the cached list, which holds the file's contents only after getUsers has loaded
		// them.
		for (int i = 0; i < userList.size(); i++) {
			if (account.getItype().equals(ServerConstants.ITYPE_FACEBOOK)) {
				if (account.getNickName().equals(userList.get(i).getNickName())) {
					// Decrementing i after a remove keeps the index on the element that slid into
					// the freed slot. For example, after removing index 2 of five entries, the
					// loop checks the new index 2 next.
					userList.remove(i--);
				}
			} else {
				if (account.getUid() != null) {
					// A match on either field counts as the same account. For example, a stored
					// entry with a different uid but the same accId is still dropped.
					if (account.getUid().equals(userList.get(i).getUid()) || account.getAccId().equals(userList.get(i).getAccId())) {
						userList.remove(i--);
					}
				} else {
					if (account.getAccId().equals(userList.get(i).getAccId())) {
						userList.remove(i--);
					}
				}

			}
		}
		// The account is appended, so the most recently added account is last in the list.
		userList.add(account);
		saveUsers(userList);
	}

	public void removeUser(Account account) {
		// Removes the first element equal to account. The file is rewritten even when nothing
		// matched.
		userList.remove(account);
		saveUsers(userList);
	}

	public List<Account> getUsers() {
		// The file is read only while the cache is empty. Any read or parse exception returns a
		// new empty list and leaves the cache as it was.
		if (userList.isEmpty()) {
			InputStream inputStream = null;
			try {
				File file = new File(ImageUtils.getRootPath() + "users.xml");
				inputStream = new FileInputStream(file);
				userList = Account.parse(inputStream);
			} catch (Exception e) {
				return new ArrayList<Account>();
			} finally {
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		return userList;
	}

	public boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Overwrites users.xml with the whole serialized list, using the platform default charset. It
	 * returns false on any exception.
	 */
	public boolean saveUsers(List<Account> lists) {
		OutputStream outStream = null;
		OutputStreamWriter writer = null;
		Log.i("zqGameSDK", " ZQConfig  saveUsers");
		try {
			File file = new File(ImageUtils.getRootPath() + "users.xml");
			outStream = new FileOutputStream(file);
			writer = new OutputStreamWriter(outStream);
			writer.write(Account.writeToString(lists));
			writer.flush();
		} catch (Exception e) {
			return false;
		} finally {
			// writer or outStream is still null if opening the file failed; the exception from
			// closing it is caught and ignored.
			try {
				writer.close();
			} catch (Exception e) {
			}
			try {
				outStream.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Held in memory only, unlike the preference-backed values above.
	 */
	public boolean isShowFloatView() {
		return isShowFloatView;
	}

	public void setShowFloatView(boolean isShowFloatView) {
		this.isShowFloatView = isShowFloatView;
	}
}
