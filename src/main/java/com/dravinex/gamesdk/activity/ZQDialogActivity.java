/*
 * Base activity for the SDK's dialog-style screens, holding shared input checks, a length-limiting
 * text watcher and the login-success handling. Each check returns whether the input passes and
 * shows a resource toast on failure, so subclasses call one check per field and stop at the first
 * false. Touches that begin outside the window are swallowed. showLoginSuccess stores the account,
 * notifies the game and shows a toast at the top of the screen.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.FloatWindowService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZQDialogActivity extends Activity {

	public static final String TAG = "ZQDialogActivity";

	/**
	 * Counts characters whose code is above 255, found as a binary string longer than eight
	 * digits; these count double in the length limits. For "ab中", 'a' is 1100001 (seven digits)
	 * and 中 needs fifteen, so the result is 1.
	 */
	private int getCHLenth(String s) {
		int clen = 0;
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int len = Integer.toBinaryString(c[i]).length();
			if (len > 8) {
				clen++;
			}
		}
		return clen;
	}

	/**
	 * True when the touch point lies more than the window touch slop outside the decor view, on
	 * any side.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop))
		        || (y > (decorView.getHeight()+slop));
	}

	protected boolean checkAcc(String accText) {
		boolean flag = !TextUtils.isEmpty(accText);
		if (!flag)
			ToastUtil.toastFromResId(this,
					ResourceUtil.getString(this, "toast_check_acc"));
		return flag;
	}

	protected boolean checkCode(String code) {
		// Accepts 4 to 6 digits only, e.g. 1234 or 123456, but not 123 or 12a4.
		boolean flag = code.matches("^\\d{4,6}$");
		if (!flag)
			ToastUtil.toastFromResId(this,
					ResourceUtil.getString(this, "toast_check_code"));
		return flag;

	}

	protected boolean checkEmail(String email) {
		Pattern pattern = Pattern
		        .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(email);
		if (!matcher.matches())
			ToastUtil.toastFromResId(this,
					ResourceUtil.getString(this, "toast_check_email"));
		return matcher.matches();
	}

	/**
	 * Allows letters, digits and common CJK ideographs only, with a weighted length of 4 to 16
	 * where each character above 255 counts twice. "ab中" weighs 4 and passes; "abc" weighs 3 and
	 * fails. A bad character and a bad length show different toasts.
	 */
	protected boolean checkNickName(String nickName) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9\u4e00-\u9fa5]+");
		Matcher matcher = pattern.matcher(nickName);
		boolean flag = matcher.matches();
		if (flag) {
			int clen = getCHLenth(nickName);
			if (nickName.length() + clen < 4
			        || (nickName.length() + clen) > 16) {
				ToastUtil.toastFromResId(this,
						ResourceUtil.getString(this, "toast_check_nick2"));
				flag = false;
			}
		} else
			ToastUtil.toastFromResId(this, ResourceUtil.getString(this, "toast_check_nick"));
		return flag;

	}

	protected boolean checkPhone(String phoneTex) {
		if (phoneTex.startsWith("0")) {
			phoneTex = phoneTex.substring(1);
		}
		return true;
	}

	protected boolean checkPhoneM(String phoneTex) {
		// Eight digits starting with 8 or 9, e.g. 91234567.
		boolean flag = phoneTex.matches("^((9[0-9])|(8[0-9]))\\d{6}$");
		if (!flag) {
			ToastUtil.toastFromResId(this,
					ResourceUtil.getString(this, "toast_check_phone"));
		}
		return flag;
	}

	/**
	 * 台湾的手机号
	 */
	protected boolean checkPhoneTaiWan(String phoneTex) {
		// A leading 0 is dropped first, so 0912345678 and 912345678 both pass as nine digits
		// starting with 9.
		if (phoneTex.startsWith("0")) {
			phoneTex = phoneTex.substring(1);
			Log.e("checkPhoneTaiWan", "phone : " + phoneTex);
		}
		boolean flag = phoneTex.matches("^(9[0-9])\\d{7}$");
		if (!flag)
			ToastUtil.toastFromResId(this,
					ResourceUtil.getString(this, "toast_check_phone"));
		return flag;
	}

	protected boolean checkPwd(String pwd) {
		// Allows 6 to 12 letters or digits; any symbol, or a 13th character, fails.
		boolean flag = pwd.matches("^[A-Za-z0-9]{6,12}+$");
		if (!flag)
			ToastUtil.toastFromResId(this, ResourceUtil.getString(this, "toast_check_pwd"));
		return flag;
	}

	protected boolean checkPwd(String pwd, String checkPwd) {
		boolean flag = false;
		// The format is checked first, and a mismatch with the repeat is only toasted when the
		// format passed, so at most one toast is shown.
		if (checkPwd(pwd)) {
			if (!pwd.equals(checkPwd)) {
				ToastUtil.toastFromResId(this,
						ResourceUtil.getString(this, "toast_check_rpwd"));
			} else
				flag = true;
		}
		return flag;
	}

	protected boolean checkPwd30(String pwd) {
		// Same rule as checkPwd, but with an upper bound of 30.
		boolean flag = pwd.matches("^[A-Za-z0-9]{6,30}+$");
		if (!flag)
			ToastUtil.toastFromResId(this, ResourceUtil.getString(this, "toast_check_pwd30"));
		return flag;
	}

	/**
	 * Keeps the field's weighted length, counted as in checkNickName, at 16 or less. Whenever an
	 * edit pushes it over, the watcher removes the character just before the cursor.
	 */
	protected class MyTextWatcher implements TextWatcher {

		private int editStart;

		private int editEnd;

		private EditText editText;

		public MyTextWatcher(EditText et) {

			this.editText = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			String str = editText.getText().toString();
			int clen = getCHLenth(str);
			if (str.length() + clen > 16) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for an outside ACTION_DOWN skips Activity.onTouchEvent, where a window
		// set to close on outside touch would be finished, so these screens stay open.
		if (event.getAction() == MotionEvent.ACTION_DOWN
		        && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Stores the account and enables auto-login, then reports LOGIN_SUCCESS to the game's login
	 * callback.
	 * Afterwards it may start the float window service and shows a top toast with the nickname and
	 * avatar.
	 */
	protected void showLoginSuccess(Account account) {
		Log.i(TAG, " ZQDialog  showLoginSuccess");
		ZQApiClient.getInstance().setLoginAccount(account);
		ZQConfig.getAppConfig(this).setAutoLogin(true);
		ZQGameSDK.getInstance().getLoginResponser()
				.onResponse(ResultCode.LOGIN_SUCCESS, "", null);
		ZQApiClient.getInstance().OnLoginSDK();
		if (ZQConfig.getAppConfig(this).isShowFloatView()) {
			Intent intent = new Intent(this, FloatWindowService.class);
			startService(intent);
		}
		Toast mToast = new Toast(this);
		View mNextView;// 定义下一个视图
		// 1.创建Toast视图
		LayoutInflater inflate = LayoutInflater.from(this);
		mNextView = inflate.inflate(
		        ResourceUtil.getLayout(this, "zq_toast_login_seccess"), null);
		TextView login_success_name = (TextView) mNextView
		        .findViewById(ResourceUtil.getId(this, "zq_tv_login_success_name"));
		ImageView login_success_head = (ImageView) mNextView
		        .findViewById(ResourceUtil.getId(this, "zq_iv_login_success_head"));
		// The bundled zq_head image is the default given to BitmapManager, and the account's image
		// address is loaded into the toast's head view.
		BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(
		        getResources(), ResourceUtil.getDrawble(this, "zq_head")));
		Log.i(TAG, "account.getImg():" + account.getImg());
		bmpManager.loadBitmap(account.getImg(), login_success_head);
		login_success_name.setText(account.getNickName());
		// 2.设置Toast要显示的位置
		mToast.setGravity(Gravity.TOP, 0, 0);// 相对设备顶部显示
		// 3.修改Toast变量中的视图
		mToast.setView(mNextView);
		// 4.显示Toast
		mToast.show();
	}
}
