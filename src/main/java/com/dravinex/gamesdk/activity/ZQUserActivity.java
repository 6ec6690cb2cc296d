/*
 * Runs the user-center screen as eight pages stacked in one layout, of which showView makes one
 * visible at a time and records it in currentPage. Every click is routed by resource id through
 * onClick, which either changes page, checks input, or starts an AsyncTask that calls ZQApiClient
 * off the main thread. A zero result from a task updates the views or moves to the next page, and
 * any other result goes to ToastUtil. The back button and the back key walk the page tree toward
 * the two root pages, which finish the activity. Avatar changes chain camera or gallery, then a
 * crop, then an upload, through onActivityResult request codes.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ChoosePhotoDialog;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.gamesdk.view.TimeCount;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

/**
 * Implements View.OnClickListener itself, so a single onClick handles every button in the layout
 * as well as the photo dialog and the area list rows, which both receive this activity as a
 * listener argument.
 */
public class ZQUserActivity extends ZQDialogActivity implements View.OnClickListener{

	/**
     * page index
     */
    private static final int PAGE_USER_BIND = 0;
    private static final int PAGE_USER_NBIND = 1;
    private static final int PAGE_SETTING = 2;
    private static final int PAGE_SETTING_PWD = 3;
    private static final int PAGE_SETTING_NICK = 4;
    private static final int PAGE_BIND = 5;
    private static final int PAGE_BIND_CHECK = 6;
    private static final int PAGE_BIND_SETTING = 7;
    private static final int TOTAL_PAGE = 8;

    public static final String TAG = "ZQUserActivity";
	/**
	 * Holds one root view per page, with the slot index equal to the matching PAGE_ constant.
	 * initView fills every slot, and showView loops over all of them, so each slot must be
	 * non-null before showView runs.
	 */
	private View[] views = new View[TOTAL_PAGE];
	
	/**
     * current page
     */
    private int currentPage;
    
    private Button btnUserBindSetting;
    private Button btnUserNbindBind;
    private ImageView ivUserBindHead;
    private TextView tvUserBindNick;
    private TextView tvUserNbindNick;

    private LinearLayout llUserMainClose;
    private LinearLayout llUserMainBack;
    private TextView tvUserMainTitle;

    private RelativeLayout rlSettingHead;
    private RelativeLayout rlSettingNick;
    private RelativeLayout rlSettingPwd;
    
    private ImageView ivSettingHead;
    private TextView tvSettingNick;
    
    private EditText etSettingPwdOldpwd;
    private EditText etSettingPwdNewpwd;
    private EditText etSettingPwdRnewpwd;
    private Button btnSettingPwdConfirm;
    
    private EditText etSettingNickNick;
    private Button btnSettingNickConfirm;
    
    private EditText etBindPhone;
    private TextView tvRegisterTerms;
    private Button btnBindConfirm;
    
    private TextView tvBindCheckPhone;
    private EditText etBindCheckCode;
    private Button btnBindCheckConfirm;
    private Button btnBindCheckResend;
    
    private TimeCount timeCount;
    
    private EditText etBindSettingNick;
    private EditText etBindSettingPwd;
    private EditText etBindSettingRpwd;
    private Button btnBindSettingConfirm;
    
    private RelativeLayout tvRgAreaChooeseSpinner;
    private TextView tvRegisterArea;	//注册手机号pop的地区
	private TextView tvRegisterCountryCode;	//注册手机号pop的国家
	/**
	 * Created together with the area popup on its first opening. The row click handler reads rows
	 * back from it by position.
	 */
	private AreaChooseAdapter aca;
	private PopupWindow popAreaRegister;	//注册手机号界面区域PopupWindow
	HashMap<String, String> areaChooseMap;	
	/**
	 * Row index of the chosen area. It starts at 0, so onCreate uses the first entry of the area
	 * list as the default.
	 */
	private int areaMapPos = 0;
	/**
	 * Region code sent with the phone number to RegCodeTask. It is set from the default row in
	 * onCreate and replaced on each area pick.
	 */
	private String simpleCode = null;
	private String phoneNumMatch = null;
    
    /**
     * Crop output file, set in startChooseAction. UploadHeadTask checks that it exists before
     * reading and uploading it.
     */
    private File protraitFile;
    private Bitmap protraitBitmap;
    private String protraitPath;
    
    /************ 选择照片 ************/
	private ChoosePhotoDialog choosePhotoDialog;
	/**
	 * The camera writes its image to origUri, which then becomes the crop input after a camera
	 * result. cropUri points at protraitFile and is the crop output for both photo sources.
	 */
	private Uri origUri;
	private Uri cropUri;
	
	/**
	 * One progress dialog is shared by all tasks: each onPreExecute creates it if absent and shows
	 * it, each onPostExecute hides it, and onDestroy dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	
	private BitmapManager bmpManager;
	
	/**
	 * Set when a code is requested, then reused by the code check and the bind request. It is
	 * saved with currentPage so the check page can show it again after recreation.
	 */
	private String phoneNumber;
	
	private static final int IMAGE_WIDTH = 184;	//用户头像尺寸

	/**
	 * init all the view
	 */
	private void initView() {
		
		//悬浮窗口的关闭
		llUserMainClose = (LinearLayout) findViewById(ResourceUtil.getId(ZQUserActivity.this,"zq_ll_user_main_close"));
		llUserMainClose.setOnClickListener(this);
		//悬浮窗口的回退
		llUserMainBack = (LinearLayout) findViewById(ResourceUtil.getId(ZQUserActivity.this,"zq_ll_user_main_back"));
		llUserMainBack.setOnClickListener(this);
		//悬浮窗口的标题栏
		tvUserMainTitle = (TextView) findViewById(ResourceUtil.getId(ZQUserActivity.this,"zq_tv_user_main_title"));
		
		//初始化已绑定页面
		views[0] = findViewById(ResourceUtil.getId(this, "zq_view_user_bind"));
		// The views slots filled in this method must stay in step with the PAGE_ values, because
		// showView and back address pages only by those numbers.
		ivUserBindHead = (ImageView) findViewById(ResourceUtil.getId(this,"zq_iv_user_bind_head"));
		tvUserBindNick = (TextView) findViewById(ResourceUtil.getId(this,"zq_tv_user_bind_nickname"));
		btnUserBindSetting = (Button) findViewById(ResourceUtil.getId(this,"zq_btn_user_bind_setting"));
		btnUserBindSetting.setOnClickListener(this);
				
		//初始化未绑定页面
		views[1] = findViewById(ResourceUtil.getId(this, "zq_view_user_nbind"));
		tvUserNbindNick = (TextView) findViewById(ResourceUtil.getId(this,"zq_tv_user_nbind_nickname"));
		btnUserNbindBind = (Button) findViewById(ResourceUtil.getId(this,"zq_btn_user_nbind_bind"));
		btnUserNbindBind.setOnClickListener(this);
		
		//初始化设置页面
		views[2] = findViewById(ResourceUtil.getId(this, "zq_view_setting"));
		rlSettingHead = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_head"));	//点击事件为修改头像
		rlSettingHead.setOnClickListener(this);
		rlSettingNick = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_nick"));	//点击事件为修改昵称
		rlSettingNick.setOnClickListener(this);
		rlSettingPwd = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_pwd"));	//点击事件为修改密码
		rlSettingPwd.setOnClickListener(this);
		ivSettingHead = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_setting_head"));
		tvSettingNick = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_setting_nick"));
		
		//初始化密码页面
		views[3] = findViewById(ResourceUtil.getId(this, "zq_view_setting_pwd"));
		etSettingPwdOldpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_pwd_opwd"));	//原密码
		etSettingPwdNewpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_pwd_npwd"));	//新密码
		etSettingPwdRnewpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_pwd_rnpwd"));	//重复密码
		btnSettingPwdConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_setting_pwd_confirm"));
		btnSettingPwdConfirm.setOnClickListener(this);
		
		//初始化昵称页面
		views[4] = findViewById(ResourceUtil.getId(this, "zq_view_setting_nick"));
		etSettingNickNick = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_nick_nick"));
		etSettingNickNick.addTextChangedListener(new MyTextWatcher(etSettingNickNick));
		btnSettingNickConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_setting_nick_confirm"));
		btnSettingNickConfirm.setOnClickListener(this);
		
		//绑定手机号页面
		views[5] = findViewById(ResourceUtil.getId(this, "zq_view_bind"));
		etBindPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_phone"));
		tvRegisterTerms = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_terms"));
		tvRegisterTerms.setOnClickListener(this);
		btnBindConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_confirm"));
		btnBindConfirm.setOnClickListener(this);
		
		//绑定验证码页面
		views[6] = findViewById(ResourceUtil.getId(this, "zq_view_bind_check"));
		tvBindCheckPhone = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_check_phone"));
		etBindCheckCode = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_check_code"));
		btnBindCheckConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_confirm"));
		btnBindCheckConfirm.setOnClickListener(this);
		btnBindCheckResend = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_resend"));
		btnBindCheckResend.setOnClickListener(this);
		
		//绑定账号设置页面
		views[7] = findViewById(ResourceUtil.getId(this, "view_zq_bind_setting"));
		etBindSettingNick = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_nickname"));
		etBindSettingNick.addTextChangedListener(new MyTextWatcher(etBindSettingNick));
		etBindSettingPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_pwd"));
		etBindSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_rpwd"));
		btnBindSettingConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_setting_confirm"));
		btnBindSettingConfirm.setOnClickListener(this);
		
		//注册阶段的区域列表Spinner
		tvRgAreaChooeseSpinner = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rv_register_area_chooese_spinner"));
		tvRgAreaChooeseSpinner.setOnClickListener(this);
		tvRegisterArea = (TextView) findViewById(ResourceUtil.getId(this, "zq_register_area"));
		// Reads areaChooseMap, so onCreate must load the default area row before calling initView,
		// or this line throws a NullPointerException.
		tvRegisterArea.setText(areaChooseMap.get("area"));
		tvRegisterCountryCode = (TextView) findViewById(ResourceUtil.getId(this, "zq_register_country_code"));
		tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
		
		// Countdown of 60000 ms with 1000 ms ticks, tied to the resend button. RegCodeTask starts
		// it after each successful code request.
		timeCount = new TimeCount(60000L, 1000L, btnBindCheckResend, this);

	}
	
	/**
	 * page_index must be 0 to 7, or the array access throws. Pages that show account data reload
	 * the nickname and avatar from ZQApiClient here, so showing a page again refreshes them.
	 */
	private void showView(int page_index){
		
		currentPage = page_index;
		
		// Every page is hidden first, so only the requested page ends up visible even if several
		// were visible before.
		for (View view : views) {
            view.setVisibility(View.GONE);
        }
        views[currentPage].setVisibility(View.VISIBLE);
        
        // Inner pages use this default header, with back shown and close hidden. The two root
        // pages reverse it below.
        llUserMainBack.setVisibility(View.VISIBLE);
        llUserMainClose.setVisibility(View.GONE);
        
        switch (currentPage) {
            case PAGE_USER_BIND:
            	tvUserMainTitle.setText(ResourceUtil.getString(this, "title_user"));
            	llUserMainBack.setVisibility(View.GONE);
                llUserMainClose.setVisibility(View.VISIBLE);
                tvUserBindNick.setText(ZQApiClient.getInstance().getNickName());
            	bmpManager.loadBitmap(ZQApiClient.getInstance().getUserImg(), ivUserBindHead);
                break;
            case PAGE_USER_NBIND:
            	llUserMainBack.setVisibility(View.GONE);
                llUserMainClose.setVisibility(View.VISIBLE);
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_user"));
                tvUserNbindNick.setText(ZQApiClient.getInstance().getNickName());
                break;
            case PAGE_SETTING:
            	tvUserMainTitle.setText(ResourceUtil.getString(this, "title_setting"));
            	bmpManager.loadBitmap(ZQApiClient.getInstance().getUserImg(), ivSettingHead);
                tvSettingNick.setText(ZQApiClient.getInstance().getNickName());
                break;
            case PAGE_SETTING_PWD:
            	tvUserMainTitle.setText(ResourceUtil.getString(this, "title_change_pwd"));
                break;
            case PAGE_SETTING_NICK:
            	tvUserMainTitle.setText(ResourceUtil.getString(this, "title_change_nick"));
            	etSettingNickNick.setText(ZQApiClient.getInstance().getNickName());
                break;
            // There is no break here: after filling in the phone number, the check page falls into
            // the shared bind-phone title below.
            case PAGE_BIND_CHECK:
            	tvBindCheckPhone.setText(phoneNumber);
            case PAGE_BIND:
            case PAGE_BIND_SETTING:
            	tvUserMainTitle.setText(ResourceUtil.getString(this, "title_bind_phone"));
                break;
        }
        
	}
	
	/****************** 与返回相关 ******************/
	
	private void back(){
		// Root pages finish the activity. Settings and bind return to the root page chosen by user
		// type: a quick account goes to the unbound page, anything else to the bound page.
		switch (currentPage) {
		case PAGE_USER_BIND:
		case PAGE_USER_NBIND:
			finish();
			break;
        case PAGE_SETTING:
        case PAGE_BIND:
			if(ServerConstants.ITYPE_QUICK.equals(ZQApiClient.getInstance().getUserType()))
				showView(PAGE_USER_NBIND);
			else
				showView(PAGE_USER_BIND);
	        break;
	    case PAGE_SETTING_PWD:
	    case PAGE_SETTING_NICK:
			showView(PAGE_SETTING);
	        break;
	    // Both later bind steps go straight back to the phone entry page rather than one step
	    // back, so from the setting page the code page is skipped.
	    case PAGE_BIND_CHECK:
	    	showView(PAGE_BIND);
	        break;
	    case PAGE_BIND_SETTING:
	    	showView(PAGE_BIND);
	        break;
        }
	}
	
	/****************** 选择照片 ******************/

	/**
	 * 调用系统照相机
	 * @param outputUri
	 */
	private void startActionCamera(Uri outputUri) {
        // The camera saves its full image to outputUri. Request code 1 makes onActivityResult crop
        // that image next.
        Intent takeCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(takeCameraIntent, 1);
    }

	/**
	 * 剪切照片
	 * @param data 原数据
	 * @param outputUri 返回数据
	 */
    private void startActionPickCrop(Uri data, Uri outputUri) {
        // Requests a square crop written to outputUri; for example, any selection is scaled to 184
        // by 184 pixels by the extras below.
        Intent intent = new Intent("com.android.camera.action.CROP");
        	
        // From KitKat the picked Uri is resolved to a file path through ImageUtils.getPath and
        // passed as a file Uri. Below that the Uri is passed unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            String orgPath = ImageUtils.getPath(getApplicationContext(), data);
            intent.setDataAndType(Uri.fromFile(new File(orgPath)), "image/*");
        }else{
        	intent.setDataAndType(data,"image/*");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("crop", "true");
        // aspectX and aspectY of 1 force a square selection, and outputX and outputY scale it to
        // IMAGE_WIDTH on each side.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", IMAGE_WIDTH);
        intent.putExtra("outputY", IMAGE_WIDTH);
        intent.putExtra("return-data", true);
        // Request code 2 makes onActivityResult start UploadHeadTask, which reads the file at
        // protraitPath that cropUri points to.
        startActivityForResult(intent, 2);
    }
    
    /**
     * This is the entry point for both photo sources. It closes the chooser, stops with a toast if
     * ImageUtils reports no SD card, and otherwise sets the two cache file locations before
     * launching the camera or the gallery.
     */
    private void startChooseAction(boolean camera){
    	if (choosePhotoDialog != null && choosePhotoDialog.isShowing()) {
            choosePhotoDialog.dismiss();
        }

        if (!ImageUtils.isHaveSDCard()) {
            ToastUtil.toastFromResId(ZQUserActivity.this,ResourceUtil.getString(ZQUserActivity.this, "toast_no_sdcard"));
        } else {
            // protraitPath and protraitFile name the crop output. UploadHeadTask later reads this
            // same path, so both must be set before any crop result arrives.
            protraitPath = ImageUtils.getPortraitPath()+"zqGame_crop_cache.jpg";
            protraitFile = new File(protraitPath);
            
			origUri = Uri.fromFile(new File(ImageUtils.getPortraitPath(),"zqGame_cache.jpg"));
			cropUri = Uri.fromFile(protraitFile);
			
			if(camera)
				startActionCamera(origUri);
			else
				startEnterMediaStore();
        }
    }
    
    /**
     * 从图库中选择图片
     */
    private void startEnterMediaStore(){
    	// Request code 3 sends the picked image Uri to the crop step in onActivityResult.
    	Intent intent = ImageUtils.enterMediaStore();
    	startActivityForResult(intent, 3);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop leaves
		// the page unchanged.
		if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
				// Codes 0 and 2 both start the upload, and 2 is the code used by the crop request.
				case 0:
				case 2:
					new UploadHeadTask(ZQUserActivity.this).execute();
					break;
				// After the camera, the image it saved at origUri is cropped into cropUri.
				case 1:
				    startActionPickCrop(origUri, cropUri);
				    break;
				case 3:
					// The gallery result carries the picked image as the Intent data. With no Uri,
					// the flow stops without a message.
					Uri uri = intent.getData();
					if(uri!=null)
						startActionPickCrop(uri, cropUri);
					break;
            }
        }
	}


	@Override
	public void onClick(View view) {
		
		// Each branch compares the clicked id against an id looked up by name through
		// ResourceUtil, in order, and the first match handles the click.
		if(view.getId()==ResourceUtil.getId(this, "zq_btn_user_bind_setting")){	//出现设置页面
			showView(PAGE_SETTING);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_user_nbind_bind")){	//出现绑定账号页面
			showView(PAGE_BIND);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_rl_setting_head")){	//修改头像
			// The dialog is built once and reused. Its camera and photo buttons come back into
			// this same onClick through the two branches below.
			if(choosePhotoDialog == null){
				choosePhotoDialog = new ChoosePhotoDialog(ZQUserActivity.this, this);
			}
			choosePhotoDialog.show();
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_setting_img_camera")){ //选择的是本地照相
			startChooseAction(true);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_setting_img_photo")){ //选择的是本地图库
			startChooseAction(false);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_rl_setting_nick")){	//出现修改昵称页面
			showView(PAGE_SETTING_NICK);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_rl_setting_pwd")){	//出现修改密码页面
			showView(PAGE_SETTING_PWD);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_setting_pwd_confirm")){	//修改密码
			String opwd = etSettingPwdOldpwd.getText().toString().trim();
			String npwd = etSettingPwdNewpwd.getText().toString().trim();
			String rpwd = etSettingPwdRnewpwd.getText().toString().trim();
			// The task runs only when both checks pass. Its arguments reach upwd in the order uid,
			// old password, new password.
			if(checkPwd(opwd) && checkPwd(npwd, rpwd)){
				new ChangePwdTask(ZQUserActivity.this).execute(ZQApiClient.getInstance().getUid(),opwd,npwd);
			}
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_setting_nick_confirm")){	//修改昵称
			String nick = etSettingNickNick.getText().toString().trim();
			if(checkNickName(nick)){
				new ChangeNickTask(ZQUserActivity.this).execute(ZQApiClient.getInstance().getUid(),nick);
			}
		}else if(view.getId() == ResourceUtil.getId(this, "zq_rv_register_area_chooese_spinner")){	//出现区域选择PopupWindow
			// The popup is created on first open using the spinner's size at that moment. For
			// example, a 300 by 40 spinner gives a 300 by 120 popup.
			if (popAreaRegister == null) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(this);
				View popAreaView = mLayoutInflater.inflate(ResourceUtil.getLayout(this, "zq_area_choose_pop"), null);
				ListView lvAreaChoose = (ListView) popAreaView.findViewById(ResourceUtil.getId(this, "zq_lv_area_choose"));
				aca = new AreaChooseAdapter(ZQUserActivity.this, this);
				lvAreaChoose.setAdapter(aca);
				//宽度为国家选择Spinner的宽度，高度为Spinner高度的三倍
                popAreaRegister = new PopupWindow(popAreaView, tvRgAreaChooeseSpinner.getWidth(), tvRgAreaChooeseSpinner.getHeight() * 3);
            } 
			// Acts as a toggle. While the list is open, the bind confirm button is made
			// unclickable, and closing the list makes it clickable again.
			if (popAreaRegister.isShowing()) {
				popAreaRegister.dismiss();
				btnBindConfirm .setClickable(true);
            } else {
                popAreaRegister.showAsDropDown(tvRgAreaChooeseSpinner);
                btnBindConfirm.setClickable(false);
            }
		}else if(view.getId() == ResourceUtil.getId(this, "zq_rv_area_choose_item")){	//点击地区区域
			popAreaRegister.dismiss();
			// Each list row carries its position as a tag. That position selects the row map from
			// the adapter, which replaces the current area, country code and simpleCode.
			areaMapPos = (Integer) view.getTag();
			areaChooseMap = (HashMap<String, String>) aca.getItem(areaMapPos);
			simpleCode = areaChooseMap.get("simpleCode");
			Log.i("onClick", "simpleCode : "+simpleCode);
			tvRegisterArea.setText(areaChooseMap.get("area"));
			tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
			btnBindConfirm.setClickable(true);
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_register_confirm") || 
				view.getId()==ResourceUtil.getId(this, "zq_btn_register_check_resend")){	// sends the code; the check page asks for it
			// Send and resend both read the phone field again, so a resend from the check page
			// uses whatever the field holds now.
			phoneNumber = etBindPhone.getText().toString().trim();
			if(checkEmail(phoneNumber)){
				new RegCodeTask(ZQUserActivity.this).execute(phoneNumber, simpleCode);
			}
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_register_check_confirm")){	//验证验证码
			String code = etBindCheckCode.getText().toString().trim();
			// Sends the stored phoneNumber with the entered code only when checkCode accepts the
			// code.
			if(checkCode(code)){
				new RegcodechkTask(ZQUserActivity.this).execute(phoneNumber, code);
			}
		}else if(view.getId()==ResourceUtil.getId(this, "zq_btn_register_setting_confirm")){	//绑定
			String nick = etBindSettingNick.getText().toString().trim();
			String pwd = etBindSettingPwd.getText().toString().trim();
			String rpwd = etBindSettingRpwd.getText().toString().trim();
			if(checkNickName(nick) && checkPwd(pwd, rpwd)){
				// Runs only when both the nickname and the password pair pass their checks.
				new BindTask(ZQUserActivity.this).execute(ZQApiClient.getInstance().getUid(),phoneNumber,pwd,nick,ServerConstants.ITYPE_EMAIL);
			}
		}else if(view.getId()==ResourceUtil.getId(this, "zq_ll_user_main_close") || 
				view.getId()==ResourceUtil.getId(this, "zq_ll_user_main_back")){
			
			// An open area list is closed first and consumes the click. Only when no list is
			// showing does back navigate between pages.
			if(popAreaRegister != null){
				if (popAreaRegister.isShowing()) {
					popAreaRegister.dismiss();
				}else{
					back();
				}
			}else
				back();
		}else if(view.getId()==ResourceUtil.getId(this, "zq_tv_register_terms")){	//服务条款
			startActivity(new Intent(ZQUserActivity.this, ZQRegisterTermsActivity.class));
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built before any page is shown, because showView loads avatars through it. The decoded
		// zq_head drawable is passed to it.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), ResourceUtil.getDrawble(ZQUserActivity.this,"zq_head")));
		
		// The layout must be set before initView, whose findViewById calls search this content
		// view.
		setContentView(ResourceUtil.getLayout(this, "zq_user_main"));
	
		// Row 0 of the area list is the default area. It must be set before initView, which
		// displays its area and country code.
		areaChooseMap = (HashMap<String, String>) AreaChooseAdapter.getAreaList(ZQUserActivity.this).get(areaMapPos);
		simpleCode = areaChooseMap.get("simpleCode");
		initView();
		// Saved state wins. Otherwise a quick account opens the unbound page, and anything else
		// keeps the default 0, PAGE_USER_BIND.
		if(savedInstanceState != null){
			currentPage = savedInstanceState.getInt("currentPage");
			phoneNumber = savedInstanceState.getString("phoneNumber");
		}else if(ServerConstants.ITYPE_QUICK.equals(ZQApiClient.getInstance().getUserType())){	//判断用户类型
			currentPage = PAGE_USER_NBIND;
		}
	
		// This also applies the header and title for the restored or chosen page, which a bare
		// currentPage value would not do.
		showView(currentPage);
		
	}
	
	/****************** 请求回调 ******************/
	
	/**
	 * 更改用户头像
	 */
	private class UploadHeadTask extends AsyncTask<Void, Void, Integer> {

		private Context context;

		public UploadHeadTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// -1 is returned when there is no crop file to upload, and onPostExecute then passes
			// it to ToastUtil.toast.
			Integer result = -1;
			
			// protraitPath is set only after a photo source is chosen, and the file exists only
			// after a crop has written it.
			if (!TextUtils.isEmpty(protraitPath) && protraitFile.exists()) {

				// Loads the crop at up to 184 by 184 pixels. The bitmap is kept in the field so
				// onPostExecute can display it.
				protraitBitmap = ImageUtils.loadImgThumbnail(
						protraitPath, IMAGE_WIDTH, IMAGE_WIDTH);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// Compresses at JPEG quality 100, 95, 90 and so on until the Base64 text is at
				// most 6000 characters. The last try is quality 0, after which options becomes -5
				// and the loop ends. It therefore runs at most 21 times and uploads whatever the
				// last pass produced.
				int options = 100;
		        String code = "";
		        do {
		            // The stream is reset on each pass so bytes from an earlier, larger attempt
		            // are not mixed into the next one.
		            outputStream.reset();
		            
		            protraitBitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
		            byte[] bytes = outputStream.toByteArray();
		            code = Base64.encodeToString(bytes, Base64.DEFAULT);
		            options -= 5;
		        } while (options >= 0 && code.length() > 6000);
				
				// The upload sends the current uid and the Base64 text, and the integer result
				// goes back to onPostExecute.
				result = ZQApiClient.getInstance().uimg(ZQApiClient.getInstance().getUid(), code);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			// Zero means success. Both avatar views are then set directly from the local bitmap
			// rather than reloaded.
			if(result.intValue() == 0){
				ToastUtil.toastFromResId(context,ResourceUtil.getString(context, "toast_change_success"));
				ivSettingHead.setImageBitmap(protraitBitmap);
				ivUserBindHead.setImageBitmap(protraitBitmap);
			}else{
				ToastUtil.toast(context, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared dialog is created on first use, so later tasks reuse the same instance.
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(context);
			mProgressDialog.show();
		}


	}
	
	/**
	 * 更新用户昵称
	 */
	private class ChangeNickTask extends AsyncTask<String, Void, Integer>{

		private Context context;

		public ChangeNickTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// params arrive as uid, then the new nickname, in the order onClick passes them.
			return ZQApiClient.getInstance().unick(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(result.intValue() == 0){
				ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "toast_change_success"));
				// Returning to the settings page reloads the nickname from ZQApiClient inside
				// showView.
				showView(PAGE_SETTING);
			}else{
				ToastUtil.toast(context, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(context);
			mProgressDialog.show();
		}
	}
	
	/**
	 * 更改用户密码
	 */
	private class ChangePwdTask extends AsyncTask<String, Void, Integer> {

		private Context context;

		public ChangePwdTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// params arrive as uid, old password, then new password.
			return ZQApiClient.getInstance().upwd(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(result.intValue() == 0){
				ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "toast_change_success"));
				// On success the page goes back to settings. The shown code does not clear the
				// three password fields.
				showView(PAGE_SETTING);
			}else{
				ToastUtil.toast(context, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(context);
			mProgressDialog.show();
		}

	}

	/**
	 * 绑定
	 */
	private class BindTask extends AsyncTask<String, Void, Integer> {

		private Context context;

		public BindTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// bindUser receives the uid, the phone number, the password and the nickname, in that
			// order.
			return ZQApiClient.getInstance().bindUser(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(result.intValue() == 0){
				// Both nickname labels are refreshed from ZQApiClient before switching to the
				// bound page.
				tvUserBindNick.setText(ZQApiClient.getInstance().getNickName());
				tvSettingNick.setText(ZQApiClient.getInstance().getNickName());
				showView(PAGE_USER_BIND);
			}else{
				ToastUtil.toast(context, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(context);
			mProgressDialog.show();
		}

	}
	
	/**
	 * 获取注册验证码
	 */
	private class RegCodeTask extends AsyncTask<String, Void, Integer> {
		
		private Context context;
		
		public RegCodeTask(Context context){
			this.context = context;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Sends the phone number with the region code chosen in the area list.
			return ZQApiClient.getInstance().regCode(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(result.intValue() == 0){
				// From the phone entry page, success opens the check page and starts the
				// countdown. From the check page, which is where resend is clicked, success only
				// restarts the countdown.
				if(currentPage == PAGE_BIND){
					showView(PAGE_BIND_CHECK);
					timeCount.start();
				}else{
					timeCount.start();
				}
			}else{
				ToastUtil.toast(context, result);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(context);
			mProgressDialog.show();
		}
		
	}
	
	/**
	 * 注册验证码验证
	 */
	private class RegcodechkTask extends AsyncTask<String, Void, Integer>{
		
		private Context context;
		
		public RegcodechkTask(Context context){
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// params arrive as the phone number, then the entered code.
			return ZQApiClient.getInstance().regcodechk(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(result.intValue() == 0){
				// A correct code moves on to the page for choosing a nickname and password.
				showView(PAGE_BIND_SETTING);
			}else{
				ToastUtil.toast(context, result);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(context);
			mProgressDialog.show();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the shared progress dialog and the photo chooser if they were created.
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		if(choosePhotoDialog != null){
			choosePhotoDialog.dismiss();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
        	if(popAreaRegister != null){
				if (popAreaRegister.isShowing()) {
					popAreaRegister.dismiss();
				}else{
					back();
				}
			}else
				back();
        	// The back key is always consumed here, so the system never finishes the activity
        	// directly. back decides when the activity finishes.
        	result = true;
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, so that the same page and phone number
		// come back after recreation.
		outState.putInt("currentPage", currentPage);
		outState.putString("phoneNumber", phoneNumber);
	}
	
}
