/*
 * Runs the SDK's login screen as a set of pages inside one layout. Nine page constants index the
 * views array. showView makes one page view visible and sets the title, while back() and the back
 * key walk the same pages in reverse. onClick handles buttons, popup rows and the captcha dialog
 * by resource id, checks the input, and starts AsyncTasks that call ZQApiClient in the background
 * and update the screen in onPostExecute. Saved accounts come from ZQConfig and are written back
 * after each pick or delete. Login tasks clear loginCancle, which onDestroy uses to report a
 * cancel or a failure when no login succeeded.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ServerConstants.StateCode;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.gamesdk.view.QuickRegDialog;
import com.dravinex.gamesdk.view.ScodeCheckDialog;
import com.dravinex.gamesdk.view.TimeCount;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录界面Activity
 */
public class ZQLoginActivity extends ZQDialogActivity implements OnClickListener{
	public static final String TAG = "ZQLoginActivity";
	
	/**
	 * Page indices into views. showView, back() and the saved-state bundle all use them, so they
	 * must stay 0 to 8, with TOTAL_PAGE one past the last.
	 */
	private static final int PAGE_LOGIN_NSAVED = 0;
	private static final int PAGE_LOGIN_SAVED = 1;
	private static final int PAGE_LOGIN = 2;
	private static final int PAGE_REGISTER = 3;
	private static final int PAGE_REGISTER_CHECK = 4;
	private static final int PAGE_REGISTER_SETTING = 5;
	private static final int PAGE_PASSWORD = 6;
	private static final int PAGE_PASSWORD_CHECK = 7;
	private static final int PAGE_PASSWORD_SETTING = 8;
	private static final int TOTAL_PAGE = 9;
	
	/**
	 * 当前所选国家代码对应的手机号码正则表达式
	 * */
	private String phoneNumMatch = null;
	
	/**
	 * Receives Facebook login results; onActivityResult must forward to it, or the callback
	 * registered in onCreate never runs.
	 */
	private CallbackManager         callbackManager;
	private String                  fbId;
	private RelativeLayout          fb_login;
	private Button                  fb_login_nsaved;
	
	private ProgressDialog          progressDialog;
	private PopupWindow             popAccount, popAreaChoose, popAreaRegister;
	private LinearLayout            llLoginMainBack;
	private TextView                tvLoginMainTitle;
	private EditText                etLoginPhone, etLoginPwd, etRegisterPhone, 
	                                etRegisterCheckCode, etRegisterSettingNickname, 
	                                etRegisterSettingPwd, etRegisterSettingRpwd, 
	                                etPasswordPhone, etPasswordSettingPwd, etPasswordSettingRpwd;
	private RelativeLayout          rlLoginMainTitle, rlLoginSavedAcc, tvAreaChooeseSpinner, tvRgAreaChooeseSpinner;
	private TextView                tvLoginSavedAcc, tvLoginForget, tvRegisterTerms, tvRegisterArea, tvRegisterCountryCode, tvRegisterCheckPhone, 
	                                tvPasswordArea,tvPasswordCountryCode;
	private ImageView               ivLoginSavedHead, ivLoginSavedType;
	private Button                  btnLoginNsavedLogin, btnLoginNsavedReg, btnLoginSavedOther, btnLoginSavedLogin, btnLoginLogin, btnLoginRegister, btnRegisterConfirm, 
	                                btnRegisterCheckResend, btnRegisterCheckConfirm, btnRegisterSettingConfirm,btnPasswordSettingConfirm, btnPasswordConfirm;
	
	/**
	 * Account shown on the saved-login page and used by its login button. It is null once no saved
	 * account remains, and back() uses that to choose between the saved and unsaved landing page.
	 */
	private Account                 currentUser;
	/**
	 * Saved accounts loaded from ZQConfig. The popup adapter is given this same list, so removals
	 * and reorders here show up after notifyDataSetChanged, and each change is written back with
	 * saveUsers.
	 */
	private List<Account>           users = new ArrayList<Account>();
	private ZQConfig                mZqConfig;
	private BitmapManager           bmpManager;
	/**
	 * One root view per page, indexed by the PAGE_ constants. initView fills all nine slots, and
	 * the register-check and password-check slots point to the same view.
	 */
	private View[]                  views = new View[TOTAL_PAGE];
	private AccountAdapter          adapter;
	/**
	 * Adapter of whichever area popup was built most recently; area-row clicks read the chosen
	 * entry from it.
	 */
	private AreaChooseAdapter       aca;
	/**
	 * Selected area entry, read through the keys simpleCode, area and countryCode.
	 */
	HashMap<String, String>         areaChooseMap;
	/**
	 * Index of the selected area in the area list; 0 picks the first entry at start.
	 */
	private int 					areaMapPos = 0;
	
	/**
	 * Values carried between pages. phoneNumber goes from the register or password page to the
	 * later tasks. code is passed to FindpwdTask and kept across recreation. scode is the captcha
	 * text the user typed, which RegQuickTask reuses.
	 */
	private String                  phoneNumber, code, email, scode;
	/**
	 * Index of the visible page. It is kept by showView, read by back() and the tasks to choose
	 * the next step, and saved across recreation.
	 */
	private int                     currentPage = 0;
	private TimeCount               timeCount;
	
	/**
	 * Stays true until a login, Facebook, register or quick-register task starts its background
	 * work; onDestroy reads it to choose between a cancel and a failure report.
	 */
	private boolean                 loginCancle       = true;
	private ScodeCheckDialog        scodeCheckDialog;
	private QuickRegDialog          quickRegDialog;
	
	/**
	 * Calling code of the selected area. It is sent to NeedScodeTask and FindpwdCodeTask and
	 * compared with the PHONE_MATCH_ constants to pick the phone pattern.
	 */
	private String                  simpleCode        = null;
	
	/**
	 * Start of the Graph avatar address; fetchUserInfo appends the Facebook id and a large-picture
	 * query to it.
	 */
	private String					fbImgUri = "http://graph.facebook.com/";
	
	/**
	 * Sets up the Facebook login callback first, then the layout, the default area and the views.
	 * Saved accounts load last because setLoginData needs both the looked-up views and bmpManager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // 获取回调管理，用以管理请求结果
	    FacebookSdk.sdkInitialize(getApplicationContext());
	    // Created before registerCallback so the login callback is tied to this manager.
	    callbackManager = CallbackManager.Factory.create();
	    // 注册用户登录接口
	    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	        @Override
	        public void onSuccess(LoginResult loginResult) {
	        	Log.i(TAG, "success");
	        	// A successful login yields only a token; the Graph request fetches id and name
	        	// before the SDK server login.
	        	fetchUserInfo(loginResult.getAccessToken());
	        }

	        @Override
	        public void onCancel() {
	        	// Cancel and error only log, so the current page stays as it is.
	        	Log.i(TAG,"onCancel");
	        }

	        @Override
	        public void onError(FacebookException exception) {
	        	Log.i(TAG,"onError");
	        }
	    });
		    
	    
		setContentView(ResourceUtil.getLayout(this, "zq_login_main"));
		// Takes the first area entry as the default. This must come before initView, which writes
		// this entry's area and country code into the register and password pages.
		areaChooseMap = (HashMap<String, String>) AreaChooseAdapter.getAreaList(this).get(areaMapPos);
		simpleCode = areaChooseMap.get("simpleCode");
		// Picks the phone pattern for the default calling code.
		getPhoneMatchStr(simpleCode);
		initView();
		// BitmapManager is built with the zq_head drawable; setLoginData and fetchUserInfo load
		// account avatars through it.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), ResourceUtil.getDrawble(this, "zq_head")));
		mZqConfig = ZQConfig.getAppConfig(this);
		users = mZqConfig.getUsers();
		// On recreation, restores the page, phone and code that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("currentPage");
			phoneNumber = savedInstanceState.getString("phoneNumber");
			// One leading zero is dropped, e.g. 0912345678 becomes 912345678; a second zero would
			// stay.
			if(phoneNumber != null && phoneNumber.startsWith("0")){
				phoneNumber=phoneNumber.substring(1);
			}
			code = savedInstanceState.getString("code");
			tvRegisterCheckPhone.setText(phoneNumber);
			
		}
		
		// With saved accounts, the unsaved landing page becomes the saved one (a restored later
		// page is kept), and the first stored account is shown.
		if (users != null && !users.isEmpty()) {
			if (currentPage == PAGE_LOGIN_NSAVED) {
				currentPage = PAGE_LOGIN_SAVED;
			}
			currentUser = users.get(0);
			setLoginData();
		}
		// Runs last so the page chosen above is the one made visible.
		showView(currentPage);
	}

	/**
	 * 获取用户信息
	 * @param accessToken
	 */
	private void fetchUserInfo(final AccessToken accessToken) {
	    // Asks the Graph API for the logged-in user's profile; the callback runs when the request
	    // finishes.
	    GraphRequest request = GraphRequest.newMeRequest(accessToken,
	                new GraphRequest.GraphJSONObjectCallback() {
	        @Override
	        public void onCompleted(JSONObject object, GraphResponse response) {
	            try {
	                // An error response, or any exception such as a missing id or name field,
	                // shows the token-error toast. A response with no error but a code other than
	                // 200 does nothing.
	                if (response.getError() != null) {
	                    // 获取用户信息失败
	                	Toast.makeText(ZQLoginActivity.this, ResourceUtil.getString(getApplicationContext(),"r_token_error"), Toast.LENGTH_SHORT).show();
	                } else if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
	                    // 获取用户信息成功
	                    Account fbAccount = new Account() ;
	                    Log.i(TAG,"fb object: "+object.toString());
	                    // The id becomes the account id and also builds the avatar address; e.g.
	                    // id 42 gives the prefix plus 42/picture?type=large.
	                    fbId=object.getString("id");
	        	        fbAccount.setAccId(fbId);
	        	        Log.i(TAG, "id : " + fbAccount.getAccId());
	        	        String imgUrl=fbImgUri+fbId+"/picture?type=large";
	                    fbAccount.setNickName(object.getString("name"));
	                    fbAccount.setItype(ServerConstants.ITYPE_FACEBOOK);
	                    fbAccount.setImg(imgUrl);
	                    // currentUser becomes a Facebook-type account, so a later saved-login
	                    // click takes the Facebook branch in onClick with this id and name.
	                    currentUser = fbAccount;
	        	    	bmpManager.loadBitmap(imgUrl, ivLoginSavedHead);
	        			new FbLoginTask(getApplicationContext()).execute(new String[]{currentUser.getAccId(),currentUser.getNickName()});
	                }
	            } catch (Exception e) {
	                // 访问异常
	            	Toast.makeText(ZQLoginActivity.this, ResourceUtil.getString(getApplicationContext(),"r_token_error"), Toast.LENGTH_SHORT).show();
	            }
	        }
	    });
	    // Runs asynchronously; nothing here waits for the result.
	    request.executeAsync();
	}

	/**
	 * Forwards every result to the Facebook CallbackManager, which routes login results to the
	 * callback registered in onCreate.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取对应国家代码的手机号码正则表达式串
	 * @param simpleCode
	 */
	private void getPhoneMatchStr(String simpleCode) {
		// Patterns by calling code. 86 needs 11 digits starting 13, 14, 15, 17 or 18. 886 needs 9
		// digits starting with 9. 852 needs 8 digits starting 9 or 6. 65 needs 8 digits starting 9
		// or 8. 853 needs 8 digits starting 6. Any other code leaves the previous pattern in
		// place.
		if (simpleCode.equals(PHONE_MATCH_MAINLAND)) {
			phoneNumMatch = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		}else if (simpleCode.equals(PHONE_MATCH_TAIWAN)) {
			phoneNumMatch = "^(9[0-9])\\d{7}$";
		}else if (simpleCode.equals(PHONE_MATCH_HONGKONG)) {
			phoneNumMatch = "^(9[0-9]|(6[0-9]))\\d{6}$";
		}else if (simpleCode.equals(PHONE_MATCH_SINGAPORE)) {
			phoneNumMatch = "^((9[0-9])|(8[0-9]))\\d{6}$";
		}else if (simpleCode.equals(PHONE_MATCH_MACAO)) {
			phoneNumMatch = "^(6[0-9])\\d{6}$";
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Looks up each view by name through ResourceUtil and makes this activity the click
		// listener, so most clicks land in onClick, which tells them apart by id.
		llLoginMainBack = (LinearLayout) findViewById(ResourceUtil.getId(this, "zq_ll_login_main_back"));
		llLoginMainBack.setOnClickListener(this);
		tvLoginMainTitle = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_login_main_title"));
		rlLoginMainTitle = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_login_main_title"));
		
		// Each page root is stored under its PAGE_ index; showView depends on every slot being
		// filled here.
		views[PAGE_LOGIN_NSAVED] = findViewById(ResourceUtil.getId(this, "zq_view_login_nsave"));
		
		btnLoginNsavedReg = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_nsaved_register"));
		btnLoginNsavedReg.setOnClickListener(this);
	
		btnLoginNsavedLogin = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_nsaved_login"));
		btnLoginNsavedLogin.setOnClickListener(this);
		
		// The Facebook buttons may be absent from the layout, hence the null checks. Both start a
		// read-permission login whose result returns through onActivityResult.
		fb_login_nsaved= (Button) findViewById(ResourceUtil.getId(this, "zq_btn_fb_login_nsaved"));
		if(fb_login_nsaved != null)
			fb_login_nsaved.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginManager.getInstance().logInWithReadPermissions(ZQLoginActivity.this,
				            Arrays.asList("public_profile", "user_friends"));
				}
			});
		
		views[PAGE_LOGIN_SAVED] = findViewById(ResourceUtil.getId(this, "zq_view_login_save"));
		
		ivLoginSavedHead = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_login_saved_head"));
		
		
		rlLoginSavedAcc = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_login_saved_acc"));
		rlLoginSavedAcc.setOnClickListener(this);
	
		tvAreaChooeseSpinner = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rv_area_chooese_spinner"));
		tvAreaChooeseSpinner.setOnClickListener(this);
		
		ivLoginSavedType = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_login_saved_type"));
		
		tvLoginSavedAcc = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_login_saved_acc"));
		
		btnLoginSavedOther = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_saved_other"));
		btnLoginSavedOther.setOnClickListener(this);
	
		btnLoginSavedLogin = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_saved_login"));
		btnLoginSavedLogin.setOnClickListener(this);
		
		views[PAGE_LOGIN] = findViewById(ResourceUtil.getId(this, "zq_view_login"));
		
		etLoginPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_login_phone"));
		
		etLoginPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_login_pwd"));
		
		btnLoginLogin = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_login"));
		btnLoginLogin.setOnClickListener(this);
	
		btnLoginRegister = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_register"));
		btnLoginRegister.setOnClickListener(this);
		
		tvLoginForget = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_login_forget"));
		tvLoginForget.setOnClickListener(this);
		
		fb_login= (RelativeLayout) findViewById(ResourceUtil.getId(this, "fb_login"));
		if(fb_login != null)
			fb_login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginManager.getInstance().logInWithReadPermissions(ZQLoginActivity.this,
				            Arrays.asList("public_profile", "user_friends"));
				}
			});
		
		views[PAGE_REGISTER] = findViewById(ResourceUtil.getId(this, "zq_view_register"));
		
		etRegisterPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_phone"));

		tvRegisterTerms = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_terms"));
		tvRegisterTerms.setOnClickListener(this);
		
		btnRegisterConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_confirm"));
		btnRegisterConfirm.setOnClickListener(this);
		
		tvRgAreaChooeseSpinner = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rv_register_area_chooese_spinner"));
		tvRgAreaChooeseSpinner.setOnClickListener(this);
		
		tvRegisterArea = (TextView) findViewById(ResourceUtil.getId(this, "zq_register_area"));
		tvRegisterArea.setText(areaChooseMap.get("area"));
		tvRegisterCountryCode = (TextView) findViewById(ResourceUtil.getId(this, "zq_register_country_code"));
		tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
		
		// Register-check and password-check share one view, so showView treats both indices as the
		// same layout.
		views[PAGE_PASSWORD_CHECK] = views[PAGE_REGISTER_CHECK] = findViewById(ResourceUtil.getId(this, "zq_view_register_check"));
		
		tvRegisterCheckPhone = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_check_phone"));
		
		etRegisterCheckCode = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_check_code"));
		
		btnRegisterCheckResend = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_resend"));
		btnRegisterCheckResend.setOnClickListener(this);
	
		btnRegisterCheckConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_confirm"));
		btnRegisterCheckConfirm.setOnClickListener(this);
		
		views[PAGE_REGISTER_SETTING] = findViewById(ResourceUtil.getId(this, "zq_view_register_setting"));
		
		etRegisterSettingNickname = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_nickname"));
		etRegisterSettingNickname.addTextChangedListener(new MyTextWatcher(etRegisterSettingNickname));
		
		etRegisterSettingPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_pwd"));

		etRegisterSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_rpwd"));
		
		btnRegisterSettingConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_setting_confirm"));
		btnRegisterSettingConfirm.setOnClickListener(this);
		
		views[PAGE_PASSWORD] = findViewById(ResourceUtil.getId(this, "zq_view_password"));
		
		etPasswordPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_password_phone"));
		
		btnPasswordConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_password_confirm"));
		btnPasswordConfirm.setOnClickListener(this);
		
		tvPasswordArea = (TextView) findViewById(ResourceUtil.getId(this, "zq_password_area"));
		tvPasswordArea.setText(areaChooseMap.get("area"));
		tvPasswordCountryCode = (TextView) findViewById(ResourceUtil.getId(this, "zq_password_country_code"));
		tvPasswordCountryCode.setText(areaChooseMap.get("countryCode"));
		
		views[PAGE_PASSWORD_SETTING] = findViewById(ResourceUtil.getId(this, "zq_view_password_setting"));
		
		etPasswordSettingPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_password_setting_pwd"));
		
		etPasswordSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_password_setting_rpwd"));
		
		btnPasswordSettingConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_password_setting_confirm"));
		btnPasswordSettingConfirm.setOnClickListener(this);
		
		// Bound to the resend button of the shared check page, with this activity as context.
		timeCount = new TimeCount(60000, 1000, btnRegisterCheckResend, this);
		
		/**添加隐藏接口，提示版本号**/
		final String pwdHint = etLoginPwd.getHint().toString();
		// Typing one specific account text swaps the password hint for ZQConfig.VERSION_NAME; any
		// other text restores the hint captured just above.
		etLoginPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if ("dravinex".equals(s.toString())) {
					etLoginPwd.setHint(ZQConfig.VERSION_NAME);
				}else{
					etLoginPwd.setHint(pwdHint);
				}
			}
		});
	}

	/**
	 * 设置登录界面已保存用户的数据
	 */
	private void setLoginData() {
		// With no account, only the head image is reset; the name label and type icon keep their
		// last values.
		if (currentUser == null) {
			ivLoginSavedHead.setImageResource(ResourceUtil.getDrawble(this, "zq_head"));
		} else {
			// Facebook accounts show their nickname, all others their account id.
			if(ServerConstants.ITYPE_FACEBOOK.equals(currentUser.getItype())){
				tvLoginSavedAcc.setText(currentUser.getNickName());
			}else{
				tvLoginSavedAcc.setText(currentUser.getAccId());
			} 
			// Only phone accounts get the phone icon; Facebook and quick accounts get the generic
			// user icon.
			if (ServerConstants.ITYPE_PHONE.equals(currentUser.getItype())) {
				ivLoginSavedType.setImageResource(ResourceUtil.getDrawble(this, "zq_ic_phone"));
			} else {
				ivLoginSavedType.setImageResource(ResourceUtil.getDrawble(this, "zq_ic_user"));
			}
			bmpManager.loadBitmap(currentUser.getImg(), ivLoginSavedHead);
		}
	}
	
	/**
	 * 切换显示界面
	 * @param page
	 */
	private boolean showView(int page) {
		// Hides every visible page, then shows the chosen one. Because the loop touches all nine
		// slots, initView must have run first.
		this.currentPage = page;
		for (View view : views) {
			if (view.getVisibility() == View.VISIBLE)
				view.setVisibility(View.GONE);
		}
		if (views[currentPage].getVisibility() == View.GONE) {
			views[currentPage].setVisibility(View.VISIBLE);
		}
        // The title bar is visible by default; the two landing pages hide it below.
        rlLoginMainTitle.setVisibility(View.VISIBLE);
        switch (page) {
        	// The saved page falls through into the unsaved case. It re-enables its two buttons,
        	// which the account popup may have locked, and then also hides the title bar.
        	case PAGE_LOGIN_SAVED: {
                btnLoginSavedOther.setClickable(true);
                btnLoginSavedLogin.setClickable(true);
        	}
                
                
            case PAGE_LOGIN_NSAVED:
                rlLoginMainTitle.setVisibility(View.GONE);
                
                return true;
            case PAGE_LOGIN:
                tvLoginMainTitle.setText(ResourceUtil.getString(this, "title_login"));
                return true;
            case PAGE_REGISTER:
            case PAGE_REGISTER_CHECK:
            	tvLoginMainTitle.setText(ResourceUtil.getString(this, "title_register"));
                return true;
            case PAGE_REGISTER_SETTING:
            	tvLoginMainTitle.setText(ResourceUtil.getString(this, "title_register_setting"));
                return true;
            case PAGE_PASSWORD:
            case PAGE_PASSWORD_CHECK:
            	tvLoginMainTitle.setText(ResourceUtil.getString(this, "title_findpwd"));
                return true;
            case PAGE_PASSWORD_SETTING:
            	tvLoginMainTitle.setText(ResourceUtil.getString(this, "title_newpwd"));
                return true;
            default:
                return false;
        }
	}
	
	/**
	 * Single dispatcher for this layout, the popup rows and the captcha dialog; each branch
	 * compares the clicked id with one looked up by name.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_nsaved_login")) {
			showView(PAGE_LOGIN);
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_nsaved_register")) {
			// From the unsaved page, register first asks whether a captcha is needed. Because
			// currentPage is still the unsaved page, NeedScodeTask then goes to quick registration
			// rather than the register page.
			new NeedScodeTask(this).execute(simpleCode);
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_saved_other")) {
			showView(PAGE_LOGIN);
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_saved_login")) {
			// Facebook accounts log in again through FbLoginTask with the stored id and nickname.
			// Quick accounts first need an SD card. All others use LoginTask with the stored
			// password.
			if(ServerConstants.ITYPE_FACEBOOK.equals(currentUser.getItype())){
				new FbLoginTask(getApplicationContext()).execute(new String[]{currentUser.getAccId(),currentUser.getNickName()});
			}else if (ServerConstants.ITYPE_QUICK.equals(currentUser.getItype())) {
				if (ZQConfig.getAppConfig(this).hasSDCard()) {
					new LoginTask(this).execute(new String[]{currentUser.getAccId(), currentUser.getPwd(),currentUser.getItype()});
				}else {
					ToastUtil.toastStr(this,getResources().getString(ResourceUtil.getString(this, "r_check_sd_card")));
				}
			}else {
				new LoginTask(this).execute(new String[]{currentUser.getAccId(), currentUser.getPwd(),currentUser.getItype()});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_rl_login_saved_acc")) {
			// The account popup is built once, matched to the account row's width, and toggled.
			// While it is open, the two saved-page buttons are made unclickable so taps go to the
			// list.
			if (popAccount == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
		        View view = inflater.inflate(ResourceUtil.getLayout(this, "zq_account_pop"), null);
		        ListView lvAccount = (ListView) view.findViewById(ResourceUtil.getId(this, "zq_lv_account_pop"));
				adapter=new AccountAdapter(this, users, this);
				lvAccount.setAdapter(adapter);
				popAccount = new PopupWindow(view, rlLoginSavedAcc.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			if (popAccount.isShowing()) {
				popAccount.dismiss();
                btnLoginSavedOther.setClickable(true);
                btnLoginSavedLogin.setClickable(true);
			} else {
				popAccount.showAsDropDown(rlLoginSavedAcc);
                btnLoginSavedOther.setClickable(false);
                btnLoginSavedLogin.setClickable(false);
			}
			
		} else if (v.getId() == ResourceUtil.getId(this, "zq_ll_account_item")) {
			// A row tap makes that account current (the tag holds its position), moves it to the
			// end of the list, and saves the list.
			popAccount.dismiss();
			int position = (Integer) v.getTag();
			currentUser = users.get(position);
			setLoginData();
			users.remove(position);
			users.add(currentUser);
			mZqConfig.saveUsers(users);
            btnLoginSavedOther.setClickable(true);
            btnLoginSavedLogin.setClickable(true);
		} else if (v.getId() == ResourceUtil.getId(this, "zq_rl_account_item_del")) {
			// Deleting falls back to the first remaining account. When none remain, it closes the
			// popup, clears currentUser and returns to the unsaved page; the list is saved in both
			// cases.
			int position = (Integer) v.getTag();
			users.remove(position);
			if (!users.isEmpty()) {
				currentUser = users.get(0);
				adapter.notifyDataSetChanged();
			} else {
				popAccount.dismiss();
				currentUser = null;
				showView(PAGE_LOGIN_NSAVED);
                btnLoginSavedOther.setClickable(true);
                btnLoginSavedLogin.setClickable(true);
			}
			setLoginData();
			mZqConfig.saveUsers(users);
		}else if (v.getId() == ResourceUtil.getId(this, "zq_btn_scode_check_confirm")) {
			// Acts only while the captcha dialog is open. The typed text is kept in scode for
			// CheckScodeTask and the quick registration that may follow.
			if(scodeCheckDialog!=null && scodeCheckDialog.isShowing()){
				TextView codeEditText = (TextView) scodeCheckDialog.findViewById(ResourceUtil.getId(this, "zq_et_scode_check_code"));
				scode=codeEditText.getText().toString().trim();
				scodeCheckDialog.dismiss();
				new CheckScodeTask(this).execute(scode);
			}
		}else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_login")) {
			
			String accId = etLoginPhone.getText().toString().trim();
			String pwd = etLoginPwd.getText().toString().trim();
			
			// One leading zero is stripped, e.g. 0987654321 becomes 987654321, before checkAcc and
			// checkPwd30 run.
			if(accId.startsWith("0")){
				accId=accId.substring(1);
			}

			 if (checkAcc(accId) && checkPwd30(pwd)) {
				boolean nack_sdcard = false;
				// An SD card is required only when the current saved account is a quick one. The
				// third argument names the phone type, but LoginTask reads only the first two.
				if (currentUser != null&& ServerConstants.ITYPE_QUICK.equals(currentUser.getItype())) {
					nack_sdcard = true;
				}
				boolean sd_status = ZQConfig.getAppConfig(this).hasSDCard();
				if (nack_sdcard && !sd_status) {
					ToastUtil.toastStr(this, getResources().getString(ResourceUtil.getString(this,"r_check_sd_card")));
				} else {
					new LoginTask(this).execute(new String[]{accId, pwd, ServerConstants.ITYPE_PHONE});
				}
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_register")) {
			new NeedScodeTask(this).execute(simpleCode);
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_register_confirm")) {
			// The phone field is checked with checkEmail, and success goes straight to the setting
			// page; phoneNumber keeps this text for RegisterTask.
			phoneNumber = etRegisterPhone.getText().toString();
			if (checkEmail(phoneNumber)) {
				showView(PAGE_REGISTER_SETTING);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_register_setting_confirm")) {
			String nickname = etRegisterSettingNickname.getText().toString().trim();
			String pwd = etRegisterSettingPwd.getText().toString().trim();
			String pwd2 = etRegisterSettingRpwd.getText().toString().trim();
			// RegisterTask gets the phone, password and nickname, plus two empty strings for its
			// last two arguments.
			if (checkNickName(nickname) && checkPwd(pwd, pwd2)) {
				new RegisterTask(this).execute(new String[]{phoneNumber, pwd, nickname, "",""});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_tv_login_forget")) {
			showView(PAGE_PASSWORD);
		} else if (v.getId() == ResourceUtil.getId(this, "zq_tv_login_temporary")) {
			
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_password_confirm")) {
			// FindpwdCodeTask sends this trimmed text together with the selected calling code.
			phoneNumber = etPasswordPhone.getText().toString().trim();
			if (checkEmail(phoneNumber)) {
				new FindpwdCodeTask(this).execute(new String[]{phoneNumber, simpleCode});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_rv_area_chooese_spinner")) {
			// Area popup for the password page. It is built once at the spinner's width and three
			// times its height, then toggled, and the password confirm button is locked while it
			// is open.
			if (popAreaChoose == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
		        View view = inflater.inflate(ResourceUtil.getLayout(this, "zq_area_choose_pop"), null);
		        ListView lvAreaChoose = (ListView) view.findViewById(ResourceUtil.getId(this, "zq_lv_area_choose"));
		        aca = new AreaChooseAdapter(this, this);
				lvAreaChoose.setAdapter(aca);
				popAreaChoose = new PopupWindow(view, tvAreaChooeseSpinner.getWidth(),tvAreaChooeseSpinner.getHeight()*3);
			}
			if (popAreaChoose.isShowing()) {
				popAreaChoose.dismiss();
				btnPasswordConfirm.setClickable(true);
			} else {
				popAreaChoose.showAsDropDown(tvAreaChooeseSpinner);
				btnPasswordConfirm.setClickable(false);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_rv_area_choose_item")) {
			// The row tag is the area index. The chosen entry refreshes simpleCode and the phone
			// pattern, then the current page's popup closes and its area labels and confirm button
			// are updated.
			areaMapPos = (Integer) v.getTag();
			areaChooseMap = (HashMap<String, String>) aca.getItem(areaMapPos);
			simpleCode = areaChooseMap.get("simpleCode");
			getPhoneMatchStr(simpleCode);
			Log.i(TAG, "simpleCode : " + simpleCode);
			if (currentPage == PAGE_PASSWORD) {
				popAreaChoose.dismiss();
				tvPasswordArea.setText(areaChooseMap.get("area"));
				tvPasswordCountryCode.setText(areaChooseMap.get("countryCode"));
				btnPasswordConfirm.setClickable(true);
			}
			if (currentPage == PAGE_REGISTER) {
				popAreaRegister.dismiss();
				tvRegisterArea.setText(areaChooseMap.get("area"));
				tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
				btnRegisterConfirm.setClickable(true);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_rv_register_area_chooese_spinner")) {
			// The register page's own area popup. Building it replaces aca, so later row clicks
			// read from this adapter.
			if (popAreaRegister == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
		        View view = inflater.inflate(ResourceUtil.getLayout(this, "zq_area_choose_pop"), null);
		        ListView lvAreaChoose = (ListView) view.findViewById(ResourceUtil.getId(this, "zq_lv_area_choose"));
		        aca = new AreaChooseAdapter(this, this);
				lvAreaChoose.setAdapter(aca);
				popAreaRegister = new PopupWindow(view, tvRgAreaChooeseSpinner.getWidth(), tvRgAreaChooeseSpinner.getHeight()*3);
			}
			
			if (popAreaRegister.isShowing()) {
				popAreaRegister.dismiss();
				btnRegisterConfirm.setClickable(true);
			} else {
				popAreaRegister.showAsDropDown(tvRgAreaChooeseSpinner);
				btnRegisterConfirm.setClickable(false);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_btn_password_setting_confirm")) {
			String pwd = etPasswordSettingPwd.getText().toString().trim();
			String pwd2 = etPasswordSettingRpwd.getText().toString().trim();
			if (checkPwd(pwd, pwd2)) {
				// phoneNumber comes from the password page. code is only ever filled from the
				// restored bundle in this class.
				new FindpwdTask(this).execute(new String[]{phoneNumber, pwd, code});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_ll_login_main_back")) {
			// same handling as pressing the back key
			if (popAreaChoose!=null && popAreaChoose.isShowing()) {
				popAreaChoose.dismiss();
			} else if (popAreaRegister!=null) {
				if (popAreaRegister.isShowing()) {
					popAreaRegister.dismiss();
				} else {
					back();
				}
			} else {
				back();
			}
		} else if (v.getId() == ResourceUtil.getId(this, "zq_tv_register_terms")) {
			// Opens the terms screen on top of this one; this screen stays underneath.
			Intent intent = new Intent(this,ZQRegisterTermsActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 一键注册任务
	 *
	 */
	private class RegQuickTask extends AsyncTask<String, Void, Account> {
		
		private Context context;
		
		public RegQuickTask(Context context) {
			this.context = context;
		}

		@Override
		protected Account doInBackground(String... params) {
			// Marks that an attempt has begun, so onDestroy reports failure rather than cancel if
			// no login follows.
			loginCancle = false;
			// params[0] is the captcha text, or an empty string when no captcha was needed.
			return ZQApiClient.getInstance().regQuick(params[0]);
		}
		
		@Override
		protected void  onPostExecute(final Account zqAccount) {
			super.onPostExecute(zqAccount);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result shows the not-connected toast and stops.
			if (zqAccount == null) {
				ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "r_not_connect"));
				return ;
			}
			// Status 0 is success; any other status is shown through ToastUtil.toast at the end.
			if (zqAccount.getStatus() == 0) {
				//save quick register information
				try {
					currentUser = zqAccount;
					// Renders a card with the new id and plain password into a bitmap and saves it
					// to the SD card. An exception only changes which toast appears; the flow
					// continues.
					LayoutInflater inflater = LayoutInflater.from(context);
			        View view = inflater.inflate(ResourceUtil.getLayout(context, "zq_quick_reg_save"), null);
			        EditText id = (EditText) view.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_id"));
			        EditText pwd = (EditText) view.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_pwd"));
			        TextView notice = (TextView) view.findViewById(ResourceUtil.getId(context, "zq_tv_quickreg_show"));
			        
			        id.setText(zqAccount.getAccId());
			        pwd.setText(zqAccount.getPwd());
			        
			        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			        view.buildDrawingCache();
			        // The inflated view is never attached to a window, so it must be measured
			        // without limits and laid out by hand, or it has zero size and nothing to
			        // draw.
			        view.measure(View.MeasureSpec.makeMeasureSpec(0 ,View.MeasureSpec.UNSPECIFIED),
			                View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
			        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			        view.setDrawingCacheEnabled(true);
		            Bitmap bitmap = view.getDrawingCache();
		            ImageUtils.saveImageToSD(ImageUtils.getAccountPath(zqAccount.getAccId()), bitmap, 70);
		            // Asks the Android media scanner to index the saved file so other apps can
		            // find it.
		            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ ImageUtils.getAccountPath(zqAccount.getAccId()))));
	            	ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "toast_temporary_saved"));
				} catch (Exception e) {
					System.out.println(e.toString());
	            	ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "toast_temporary_nsaved"));
				}
				// The password is hashed only after the plain text has been drawn on the card; the
				// dialog's LoginTask later sends this hash.
				zqAccount.setPwd(MD5.md5(zqAccount.getPwd()));
				showView(PAGE_LOGIN_SAVED);
				// Built once and reused; confirming logs in with the registered account and the
				// hashed password.
				if (quickRegDialog == null) {
					quickRegDialog = new QuickRegDialog(context, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							quickRegDialog.dismiss();
							new LoginTask(context).execute(new String[]{zqAccount.getAccId(), zqAccount.getPwd()});
						}
					});
				}
				quickRegDialog.show();
				return ;
			}
			ToastUtil.toast(context, zqAccount.getStatus());
		}

		/**
		 * Runs on the main thread before the request; one ProgressDialog, created on first use, is
		 * shared by all tasks.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * Facebook登录任务
	 *
	 */
	private class FbLoginTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public FbLoginTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Account doInBackground(String... params) {
			loginCancle = false;
			// params are the Facebook id and display name from the Graph response or the saved
			// account.
			return ZQApiClient.getInstance().fbLogin(params[0],params[1]);
		}
		
		@Override
		protected void onPostExecute(Account zqAccount) {
			super.onPostExecute(zqAccount);
			// Relies on onPreExecute having created the dialog. Status 0 reports success and
			// closes the screen; R_HAS_BIND shows the account id in a bind message; other codes go
			// to ToastUtil.toast.
			progressDialog.dismiss();
			if (zqAccount.getStatus() == 0) {
				showLoginSuccess(zqAccount);
				finish();
			} else if (zqAccount.getStatus() == StateCode.R_HAS_BIND) {
				ToastUtil.toastStr(context,context.getString(ResourceUtil.getString(context, "toast_temporary_hasbind"),zqAccount.getAccId()));
			}else {
				ToastUtil.toast(context, zqAccount.getStatus());
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				// Uses the activity rather than the stored context, which callers set to the
				// application context.
				progressDialog = new ProgressDialog(ZQLoginActivity.this);
			}
			progressDialog.show();
		}
	}
	
	/**
	 *登录任务
	 */
	private class LoginTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public LoginTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Account doInBackground(String... params) {
			loginCancle = false;
			// Only the account id and password are sent; a third element, when given, is ignored.
			return ZQApiClient.getInstance().login(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(Account zqAccount) {
			super.onPostExecute(zqAccount);
			progressDialog.dismiss();
			// Success hands the account to showLoginSuccess and closes the login screen; the other
			// outcomes match FbLoginTask.
			if (zqAccount.getStatus() == 0) {
				showLoginSuccess(zqAccount);
				finish();
			} else if (zqAccount.getStatus() == StateCode.R_HAS_BIND) {
				ToastUtil.toastStr(context,
						context.getString(ResourceUtil.getString(context, "toast_temporary_hasbind"),
										zqAccount.getAccId()));
			}else {
				ToastUtil.toast(context, zqAccount.getStatus());
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
	
	}
	
	/**
	 * 注册任务
	 */
	private class RegisterTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public RegisterTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Account doInBackground(String... params) {
			loginCancle = false;
			// Arguments are phone, password, nickname and two further strings, which onClick
			// passes empty.
			return ZQApiClient.getInstance().register(params[0], params[1], params[2], params[3], params[4]);
		}
		
		@Override
		protected void onPostExecute(Account zqAccount) {
			super.onPostExecute(zqAccount);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Log.i("zqdebug", "Statu = " + zqAccount.getStatus());
			if (zqAccount.getStatus() == 0) {
				showLoginSuccess(zqAccount);
				finish();
			} else {
				ToastUtil.toast(context, zqAccount.getStatus());
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
		
	}
	
	/**
	 * 取回密码任务
	 *
	 */
	private class FindpwdCodeTask extends AsyncTask<String, Void, Integer> {

		private Context context;

		public FindpwdCodeTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Sends the phone text and calling code; the result is a bare status code.
			return ZQApiClient.getInstance().findpwdCode(params[0],params[1]);
		}
		
		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Status 0 means the reset mail was sent; other codes go to ToastUtil.toast.
			if (status == 0) {
				Toast toast = Toast.makeText(context, "Mail has been sent to the corresponding mailbox, please log in the mailbox and then modify.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			ToastUtil.toast(context, status);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * 取回密码任务
	 *
	 */
	private class FindpwdTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public FindpwdTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Account doInBackground(String... params) {
			// Sends phone, new password and code; success logs the user in directly.
			return ZQApiClient.getInstance().findpwd(params[0],params[1],params[2]);
		}
		
		@Override
		protected void onPostExecute(Account zqAccount) {
			super.onPostExecute(zqAccount);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (zqAccount.getStatus() == 0) {
				showLoginSuccess(zqAccount);
				finish();
			} else {
				ToastUtil.toast(context, zqAccount.getStatus());
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * 查询是否需要验证码的任务
	 */
	private class NeedScodeTask extends AsyncTask<String, String, Integer> {
		private Context context;
		
		public NeedScodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Passes the context along with the calling code.
			return ZQApiClient.getInstance().needScode(context, params[0]);
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// R_EXPERIENCE_NEED opens the captcha dialog with this activity as listener, so its
			// confirm button lands in onClick. R_EXPERIENCE_UNEED skips the captcha and either
			// quick-registers (from the unsaved page) or opens the register page.
			switch (status) {
				case StateCode.R_EXPERIENCE_NEED:
					if(scodeCheckDialog==null){
						scodeCheckDialog=new ScodeCheckDialog(context,ZQLoginActivity.this);
					}
					scodeCheckDialog.show();
					break;
				case StateCode.R_EXPERIENCE_UNEED:
					if (currentPage == PAGE_LOGIN_NSAVED) {
						new RegQuickTask(context).execute("");
					}else{
						showView(PAGE_REGISTER);
					}
					break;
				default:
					ToastUtil.toast(context, status);
					break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * 验证码校验任务
	 */
	private class CheckScodeTask extends AsyncTask<String, Void, Integer> {
		private Context context;

		public CheckScodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Checks the captcha text typed into the dialog.
			return ZQApiClient.getInstance().checkScode(params[0]);
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On status 0 it takes the same path as an unneeded captcha, except that quick
			// registration receives the verified captcha.
			if (status == 0) {
				if (currentPage == PAGE_LOGIN_NSAVED) {
					new RegQuickTask(context).execute(new String[]{scode});
				}else{
					showView(PAGE_REGISTER);
				}
				return;
			}
			ToastUtil.toast(context, status);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * Back事件
	 */
	private void back(){
		Log.i("zqdebug", "currentPage = " + currentPage);
		// Walks the pages backwards. Landing pages close the activity. Login returns to the saved
		// or unsaved page depending on currentUser. Register and password return to login, and
		// their check and setting pages return to their first page.
		switch (currentPage) {
		case PAGE_LOGIN_NSAVED:
		case PAGE_LOGIN_SAVED:
			finish();
			break;
		case PAGE_LOGIN:
			if(currentUser!=null){
				showView(PAGE_LOGIN_SAVED);
			}else{
				showView(PAGE_LOGIN_NSAVED);
			}
			break;
		case PAGE_REGISTER:
		case PAGE_PASSWORD:
			showView(PAGE_LOGIN);
			break;
		case PAGE_REGISTER_CHECK:
			showView(PAGE_REGISTER);
			break;
		case PAGE_REGISTER_SETTING:
			showView(PAGE_REGISTER);
			break;
		case PAGE_PASSWORD_CHECK:
			showView(PAGE_PASSWORD);
			break;
		case PAGE_PASSWORD_SETTING:
			showView(PAGE_PASSWORD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses an open account popup as the activity goes away.
		super.onDestroy();
		if (popAccount != null && popAccount.isShowing()) {
			popAccount.dismiss();
		}
		// If no login succeeded, it reports LOGIN_CANCEL when no task ever started and LOGIN_FAIL
		// otherwise, both with an empty message and null data.
		if (!ZQApiClient.getInstance().isLogin()) {
			if (loginCancle) {
				ZQGameSDK.getInstance().getLoginResponser().onResponse(ResultCode.LOGIN_CANCEL, "", null);
			} else {
				ZQGameSDK.getInstance().getLoginResponser().onResponse(ResultCode.LOGIN_FAIL, "", null);
			}
		}
	}
	
	/**
	 * The back key is always consumed: an open area popup closes first, otherwise back() changes
	 * page or finishes. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popAreaChoose!=null && popAreaChoose.isShowing()) {
				popAreaChoose.dismiss();
			} else if (popAreaRegister!=null) {
				if (popAreaRegister.isShowing()) {
					popAreaRegister.dismiss();
				} else {
					back();
				}
			} else {
				back();
			}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three values are all onCreate restores; popups and typed fields are not kept here.
		outState.putInt("currentPage", currentPage);
		outState.putString("phoneNumber", phoneNumber);
		outState.putString("code", code);
	}
	
	/**
	 * Calling codes compared with simpleCode in getPhoneMatchStr, each selecting one phone
	 * pattern.
	 */
	public static final String PHONE_MATCH_MAINLAND = "86";
	public static final String PHONE_MATCH_TAIWAN = "886";
	public static final String PHONE_MATCH_HONGKONG = "852";
	public static final String PHONE_MATCH_SINGAPORE = "65";
	public static final String PHONE_MATCH_MACAO = "853";
}
