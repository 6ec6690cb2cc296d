/*
 * Runs a payment center screen with four panels: phone card, coin balance, BlueCoins and BlueSMS.
 * The amount, reference and extra data come from the launching Intent. onCreate wires the
 * listeners and fetches the balance asynchronously. Each confirm listener sets the static
 * temp_cardtype and starts an AsyncTask. The task calls LansavelUtil.doVietnamRecharge on a worker
 * thread and stores the returned string in the static orderId, where a 19-character value counts
 * as a created order. Card and coin orders go straight to the success page, while BlueCoins and
 * BlueSMS orders are handed to BluePay, whose PayCallback shows success or an alert. onBackPressed
 * returns the order id as the activity result.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.StringUtil;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelPayActivity extends Activity {
	private String TAG =LansavelPayActivity.class.getSimpleName();
	/**
	 * Created in onCreate on the main thread; getUserBalance posts runnableUi through it so the
	 * balance view is changed on that thread.
	 */
	private Handler handler = null;
	/**
	 * Amount from the "prepareValue" extra, 0 when absent. It is shown in the consume_coin views,
	 * sent with every recharge, compared with the balance, and multiplied by 100 for BlueSMS.
	 */
	int prepareValue = 0;
	/**
	 * Filled from Intent extras in onCreate; getStringExtra gives null when the extra is missing.
	 */
	String referenceId = "";
	String gameExt = "";
    private static String temp_action;
	private LansavelPayActivity thisActivity;
	/**
	 * Raw balance reply: the balance when the status is "1", otherwise the status, otherwise the
	 * whole body. runnableUi parses it.
	 */
	private static String temp_ticket;
	/**
	 * Starts from the "user_balance" extra and is later overwritten by runnableUi; ncoin confirm
	 * compares prepareValue against it.
	 */
	public static int user_balance = 0;
    /**
     * Channel string read by the tasks on their worker thread. It is set to card_cardtype,
     * "NUTSCOIN", "BLUECOINS" or "BLUESMS" just before execute(), so it must be assigned before
     * the task starts.
     */
    private static String temp_cardtype = "viettel";
    /** The channel that the card panel shows as chosen; the coin payments change temp_cardtype. */
    private String card_cardtype = "viettel";
    /**
     * Card number and password are copied from the fields on card confirm and read later by
     * RechargeTask.
     */
    private static String temp_cardno = "";
    private static String temp_cardpass = "";
    protected String lineT_id;
    /**
     * Result of doVietnamRecharge. A 19-character string is a created order; "-22", "-27" and
     * "-28" map to specific toasts. Being static, a created order stays here until onBackPressed
     * returns it and clears it.
     */
    private static String orderId = "";

	private BluePay mBluePay;
	/**
	 * Converts temp_ticket to an int and clamps negatives to 0. For example, reply "1:250" gives
	 * 250, while reply "-3" gives temp_ticket "-3" and a shown balance of 0.
	 */
	Runnable runnableUi = new Runnable(){
		@Override
		public void run() {
			TextView nuts_balance = (TextView) findViewById(getResources().getIdentifier("nuts_balance", "id", getPackageName()));
			user_balance = Integer.valueOf(temp_ticket)>0?Integer.valueOf(temp_ticket):0;
			nuts_balance.setText(String.valueOf(user_balance));
		}
	};

    /**
     * Each of the four left-side listeners leaves exactly one of the four panels visible and sets
     * the matching bg_1 to bg_4 background. This one is for the card panel.
     */
    private OnClickListener leftCardBtnClickListener = new OnClickListener(){

        @Override
        public void onClick(final View arg0) {
        	controlView("ncoin_layout","hide");
        	controlView("card_layout","show");
        	controlView("bluecoin_layout","hide");
			controlView("bluesms_layout","hide");

        	RelativeLayout r1_lay =(RelativeLayout)findViewById(getResources().getIdentifier("relativeLayout1", "id", getPackageName()));
        	r1_lay.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_bg_1", "drawable", getPackageName()));

        }
    };

    private OnClickListener leftNcoinBtnClickListener = new OnClickListener(){
        @Override
        public void onClick(final View arg0) {
        	controlView("card_layout","hide");
        	controlView("ncoin_layout","show");
        	controlView("bluecoin_layout","hide");
			controlView("bluesms_layout","hide");

        	RelativeLayout r1_lay =(RelativeLayout)findViewById(getResources().getIdentifier("relativeLayout1", "id", getPackageName()));
        	r1_lay.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_bg_2", "drawable", getPackageName()));
        }
    };

	private OnClickListener leftBlueCoinBtnClickListener = new OnClickListener(){
		@Override
		public void onClick(final View arg0) {
			controlView("card_layout","hide");
			controlView("ncoin_layout","hide");
			controlView("bluecoin_layout","show");
			controlView("bluesms_layout","hide");

			RelativeLayout r1_lay =(RelativeLayout)findViewById(getResources().getIdentifier("relativeLayout1", "id", getPackageName()));
			r1_lay.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_bg_3", "drawable", getPackageName()));
		}
	};

	private OnClickListener leftBlueSmsBtnClickListener = new OnClickListener(){
		@Override
		public void onClick(final View arg0) {
			controlView("card_layout","hide");
			controlView("ncoin_layout","hide");
			controlView("bluecoin_layout","hide");
			controlView("bluesms_layout","show");

			RelativeLayout r1_lay =(RelativeLayout)findViewById(getResources().getIdentifier("relativeLayout1", "id", getPackageName()));
			r1_lay.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_bg_4", "drawable", getPackageName()));
		}
	};

    /**
     * The tapped button's tag is the channel name, and onCreate retags the buttons for THB. The
     * choice goes only into card_cardtype, so it affects nothing until card confirm copies it into
     * temp_cardtype.
     */
    private OnClickListener cardpayBtnClickListener = new OnClickListener(){
        @Override
        public void onClick(final View arg0) {
        	card_cardtype = arg0.getTag().toString();
        	markChannelShownTag(arg0);
        	
        }

    };
    
    private OnClickListener card_confirmBtnClickListener = new OnClickListener(){
        @Override
        public void onClick(final View arg0) {
        	String cardNo = ((EditText)findViewById(getResources().getIdentifier("cardNoField", "id", getPackageName()))).getText().toString();
        	String cardPass = ((EditText)findViewById(getResources().getIdentifier("cardPassField", "id", getPackageName()))).getText().toString();
			// Stored before the check below, so the values are already in the static fields even
			// when no task runs.
			temp_cardno = cardNo;
			temp_cardpass = cardPass;
			// Passes cardPass and referenceId to StringUtil.isFineAll. When it rejects them, only
			// a toast is shown and no recharge starts.
			if(StringUtil.isFineAll(cardPass, referenceId)){
				temp_cardtype = card_cardtype;
				new RechargeTask().execute();
			}else{
				Utils.showToastWithoutHandler(getApplicationContext(), "lansavel_viewstring_cardno_cardpass");
			}

        }

    };
	/**
	 * Shared progress dialog. Each task's onPreExecute replaces it, and it is dismissed either in
	 * onProgressUpdate or in PayCallback.onFinished.
	 */
	private CustomProgress dialog = null;
	/**
	 * Used for card and NUTSCOIN payments. The recharge runs in doInBackground, and the result is
	 * handled on the UI thread in onProgressUpdate.
	 */
	class RechargeTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CustomProgress.show(thisActivity,GameResource.getStringResourceByName(getApplicationContext(),
					"lansavel_viewstring_pay_processing"), false, null);  
		}

		@Override
		protected Void doInBackground(Void... params) {
			orderId = LansavelUtil.doVietnamRecharge(thisActivity, temp_cardtype, temp_cardno, temp_cardpass,prepareValue, referenceId, gameExt);
			// Publishing progress hands the UI work to onProgressUpdate on the main thread;
			// nothing is done in onPostExecute.
			publishProgress(1);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dialog.dismiss();
			if(values[0]==1){
				// A 19-character id opens the success page. Otherwise the code picks the toast;
				// for example, "-27" shows status_card_used and an unlisted code such as "-1"
				// shows the generic failure.
				if(orderId!=null&&orderId.length()==19){
					showSuccessPage();
				}else{
					if("-22".equalsIgnoreCase(orderId)){
						Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_ncoin_not_enough");
					}else if("-27".equalsIgnoreCase(orderId)){
						Utils.showToastWithoutHandler(getApplicationContext(), "status_card_used");
					}else if("-28".equalsIgnoreCase(orderId)){
						Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recheck_card");
					}else{
						Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recharge_fail");
					}
					
				}
			}else{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recharge_fail");
			}
		}
	}
    /**
     * Checked locally before any request. With prepareValue 100 and a balance of 80, the
     * not-enough toast shows and nothing is sent; with a balance of exactly 100 the recharge
     * proceeds.
     */
    private OnClickListener ncoin_confirmBtnClickListener = new OnClickListener(){
        @Override
        public void onClick(final View arg0) {
			if(prepareValue>user_balance){
				Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_ncoin_not_enough");
			}else{
				temp_cardtype = "NUTSCOIN";
				new RechargeTask().execute();
			}

        }
    };

	private OnClickListener bluecoin_confirmBtnClickListener = new OnClickListener(){
		@Override
		public void onClick(final View arg0) {
			temp_cardtype = "BLUECOINS";
			// Switches BluePay to portrait before its UI opens; initBlueSDK sets landscape when
			// the SDK init succeeds.
			BluePay.setLandscape(false);
			new BlueCoinTask().execute();

		}
	};

	private OnClickListener bluesms_confirmBtnClickListener = new OnClickListener(){
		@Override
		public void onClick(final View arg0) {
			// Asks for confirmation with a message that contains prepareValue and "THB". Only
			// "Yes" sets the type and starts BlueSmsTask; "No" just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(LansavelPayActivity.this);
			builder.setMessage("คุณยืนยันจ่าย "+prepareValue+" THB ซื้อไอเทมหรือไม่?");
			builder.setNegativeButton("No", null);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					temp_cardtype = "BLUESMS";
					new BlueSmsTask().execute();
					BluePay.setLandscape(false);
				}
			});
			builder.show();
		}
	};

	/**
	 * One callback instance is shared by the payByCashcard and payBySMS calls.
	 */
	PayCallback blueCallback = new PayCallback();

	/**
	 * Creates the order the same way as RechargeTask, then hands a created order to BluePay's
	 * cash-card flow instead of finishing locally.
	 */
	class BlueCoinTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CustomProgress.show(thisActivity,GameResource.getStringResourceByName(getApplicationContext(),
					"lansavel_viewstring_pay_processing"), false, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Card number and password are sent empty for this channel. An exception is logged
				// and progress is still published, so the UI step always runs.
				orderId = LansavelUtil.doVietnamRecharge(thisActivity, temp_cardtype, "", "",prepareValue, referenceId, gameExt);
				Log.d(TAG,"bluecoin_confirmBtnClickListener orderId=>"+orderId);
			}catch (Exception e){
				e.printStackTrace();
			}
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
				if(orderId!=null&&orderId.length()==19) {
					// The dialog stays open here; PayCallback.onFinished dismisses it when BluePay
					// reports back.
					mBluePay.payByCashcard(thisActivity,System.currentTimeMillis()+"",orderId,referenceId,"bluecoins","",null, blueCallback);
				}else{
					dialog.dismiss();
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recharge_fail");
				}
			}else{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recharge_fail");
			}
		}
	}

	/**
	 * Same flow as BlueCoinTask, but a created order goes to BluePay's SMS payment and failures
	 * get the same code-specific toasts as RechargeTask.
	 */
	class BlueSmsTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CustomProgress.show(thisActivity,GameResource.getStringResourceByName(getApplicationContext(),
					"lansavel_viewstring_pay_processing"), false, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				orderId = LansavelUtil.doVietnamRecharge(thisActivity, temp_cardtype, "", "",prepareValue, referenceId, gameExt);
				Log.d(TAG,"bluesms_confirmBtnClickListener orderId=>"+orderId);
			}catch (Exception e){
				e.printStackTrace();
			}
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
				// Only a created order goes on to BluePay, whose callback closes the dialog.
				if(orderId==null||orderId.length()!=19){
					dialog.dismiss();
				}
				if(orderId!=null&&orderId.length()==19){
					// The amount is sent as the string prepareValue*100, so 50 becomes "5000", in
					// THB with referenceId.
					BluePay.getInstance().payBySMS(LansavelPayActivity.this, orderId, "THB", prepareValue*100+"", 0, referenceId, true, blueCallback);
				}else if("-22".equalsIgnoreCase(orderId)){
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_ncoin_not_enough");
				}else if("-27".equalsIgnoreCase(orderId)){
					Utils.showToastWithoutHandler(getApplicationContext(), "status_card_used");
				}else if("-28".equalsIgnoreCase(orderId)){
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recheck_card");
				}else{
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recharge_fail");
				}
			}else{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_recharge_fail");
			}
		}
	}

	/**
	 * Receives BluePay results for both Blue channels. It dismisses the shared dialog, opens the
	 * success page on code 200 or 201, and otherwise shows an alert titled "user cancel" for 603
	 * or "Fail" for any other code.
	 */
	class PayCallback extends IPayCallback {
		private static final long serialVersionUID = -1543966608852285255L;
		@Override
		public void onFinished(BlueMessage message) {
			Log.e(TAG, " message:" + message.getDesc()
					+ " code :" + message.getCode() + " prop's name:" + message.getPropsName());
			String result = "Fail";
			String msg = message.getDesc();
			System.out.println(msg);
			if(dialog!=null){
				dialog.dismiss();
			}

			// With an offline code, the message reads: desc, then ", CODE. please go to PUBLISHER
			// to finish this payment".
			if(!TextUtils.isEmpty(message.getOfflinePaymentCode())){
				msg += ", " + message.getOfflinePaymentCode() + ". please go to " + message.getPublisher() + " to finish this payment";
			}
			// 200 and 201 count as success, 603 is a user cancel
			if (message.getCode() == 200
					|| message.getCode() == 201) {
				result = "Success";
				showSuccessPage();
			} else if (message.getCode() == 603) {
				result = "user cancel";
			}

			// Only failures and cancels get an alert; its OK button has an empty handler, so the
			// dialog simply closes.
			if(!"Success".equalsIgnoreCase(result)) {
				AlertDialog alertDialog = new AlertDialog.Builder(LansavelPayActivity.this).create();
				alertDialog.setTitle(result);
				alertDialog.setMessage(msg);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.show();
			}
		}
	}
    
    /**
     * Looks up a RelativeLayout by resource name. "hide" turns VISIBLE into INVISIBLE, and "show"
     * turns INVISIBLE into VISIBLE. A GONE view and any other controlType leave the view
     * unchanged, and INVISIBLE keeps the panel's layout space.
     */
    private void controlView(String viewName, String controlType){
        RelativeLayout v = (RelativeLayout)findViewById(getResources().getIdentifier(viewName, "id", getPackageName()));
        if("hide".equalsIgnoreCase(controlType)){
            if(v.getVisibility()==RelativeLayout.VISIBLE){
                v.setVisibility(RelativeLayout.INVISIBLE);
            }
        }else if("show".equalsIgnoreCase(controlType)){
            if(v.getVisibility()==RelativeLayout.INVISIBLE){
                v.setVisibility(RelativeLayout.VISIBLE);
            }
        }
    }
    
    /**
     * Builds the balance URL from Utils.baseURL, the stored clientId, Token and ticket values, and
     * the current time, then runs the request asynchronously through LansavelUtil.liteHttp.
     */
    private void getUserBalance() {
       temp_action = Utils.baseURL + "/VietnamSDK/balance.do?clientID="
       		+ Utils.takeTicket(getApplicationContext(), "clientId")
       		+ "&token=" + Utils.takeTicket(getApplicationContext(), "Token")
		        + "&ticket=" + Utils.takeTicket(getApplicationContext(), "ticket")
		        + "&time=" + System.currentTimeMillis();
     // Cleared before the request so only this reply fills it.
     temp_ticket = "";
	   StringRequest req = (StringRequest) new StringRequest(temp_action).setHttpListener(new HttpListener<String>() {
		   @Override
		   public void onFailure(HttpException e, Response<String> response) {
			   // A failure is only logged; the balance field keeps its value from the Intent.
			   Log.i(TAG, "liteHttp backendService onFailure  message==>"+e.getMessage());
		   }
		   @Override
		   public void onSuccess(String ticket, Response<String> response) {
			   // Splits "status:balance". For example, "1:250" gives "250", "0:9" gives "0", and
			   // "500" with no colon is kept as "500".
			   if(ticket.contains(":")){
			       String status = ticket.split(":")[0];
			       String balance = ticket.split(":")[1];
			       if("1".equalsIgnoreCase(status)){
			           temp_ticket = balance;
			       }else{
			           temp_ticket = status;
			       }
			   }else{
			      temp_ticket = ticket;
			   }
			  // Posted through the main-thread handler rather than touching the TextView from the
			  // listener.
			  handler.post(runnableUi);
		   }
		});
		LansavelUtil.liteHttp.executeAsync(req);
    }

	/**
	 * Initialises the BluePay client. On login result "200" it sets landscape mode and turns off
	 * the card loading display; exceptions inside the callback are caught and logged.
	 */
	private void initBlueSDK(){
		//init pay sdk
		Client.init(this, new BlueInitCallback(){
			public void initComplete(String loginResult, String resultDesc) {
				try {
					Log.e("loginResult", loginResult);
					Log.e("BluePay", resultDesc);
					System.out.println("loginResult: " + loginResult + "---resultDesc: " + resultDesc);
					if(loginResult.equals("200")){
						BluePay.setLandscape(true);
						BluePay.setShowCardLoading(false);
						Log.e("MainActivity", "result: " + "User Login Success!");
						System.out.println("result: " + "User Login Success!");
					}
				} catch(Exception e) {
					Log.e("MainActivity", "result: " + e.getMessage());
					System.out.println("result: " + e.getMessage());
				}
			}
		});
	}
    
    /**
     * Sets all three channel buttons to their dark drawable and then sets the tapped one to light.
     * Drawable names come from the tag. For example, tag "12call" gives
     * lansavel_v2_paycenter_12call_dark and lansavel_v2_paycenter_12call_light.
     */
    private void markChannelShownTag(View tappedButton){
    	Button viettiel = (Button)findViewById(getResources().getIdentifier("viettiel_button", "id", getPackageName()));
    	Button vinaphone = (Button)findViewById(getResources().getIdentifier("vinaphone_button", "id", getPackageName()));
    	Button mobifone = (Button)findViewById(getResources().getIdentifier("mobifone_button", "id", getPackageName()));
    	viettiel.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_"+viettiel.getTag()+"_dark", "drawable", getPackageName()));
    	vinaphone.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_"+vinaphone.getTag()+"_dark", "drawable", getPackageName()));
    	mobifone.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_"+mobifone.getTag()+"_dark", "drawable", getPackageName()));
    	
    	tappedButton.setBackgroundResource(getResources().getIdentifier("lansavel_v2_paycenter_"+tappedButton.getTag()+"_light", "drawable", getPackageName()));
    	
    	// The dtac_alert text is visible only while the tapped channel's tag is "dtac", ignoring
    	// case.
    	TextView dtacAlert = (TextView)findViewById(getResources().getIdentifier("dtac_alert", "id", getPackageName()));
    	if("dtac".equalsIgnoreCase(String.valueOf(tappedButton.getTag()))){
    		dtacAlert.setVisibility(View.VISIBLE);
    	}else{
    		dtacAlert.setVisibility(View.INVISIBLE);
    	}
    }

	/**
	 * Records the purchase through LansavelUtil.appsFlyerPurchaseMark with the amount, orderId,
	 * referenceId and stored coin name. It then replaces the whole content view with the success
	 * layout, so the payment panels and their listeners are gone; Close leads to onBackPressed.
	 */
	private void showSuccessPage(){
		String currency = Utils.takeTicket(thisActivity.getApplicationContext(), "coinName");
		LansavelUtil.appsFlyerPurchaseMark(thisActivity.getApplicationContext(), prepareValue, orderId, referenceId, currency);
		setContentView(GameResource.getIdByName(getApplicationContext(), "layout", "lansavel_v2_msg_success"));
		Button okBtn = (Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		TextView msg = (TextView)findViewById(getResources().getIdentifier("msgText", "id", getPackageName()));
		msg.setText(GameResource.getStringResourceByName(getApplicationContext(), "lansavel_viewstring_pay_success"));
	}
    
    /**
     * Clears Utils.RechargeActivityShown. With a created order it sets RESULT_OK and a
     * "transactionId" extra and finishes; super.onBackPressed runs in every case, so without an
     * order the default result stands.
     */
    @Override  
    public void onBackPressed(){
    	Utils.RechargeActivityShown = false;
        if(orderId!=null&&orderId.length()==19){
	    	Intent data = new Intent();  
	    	data.putExtra("transactionId", orderId);  
	    	setResult(RESULT_OK, data);
			// Cleared so a later instance cannot return this id again.
			orderId = null;
	    	this.finish();
        }
    	super.onBackPressed();
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // thisActivity and handler must exist before any task or balance callback uses them.
        thisActivity = this;
		handler = new Handler();
		mBluePay = BluePay.getInstance();
		initBlueSDK();
		// Requested before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(GameResource.getIdByName(getApplicationContext(), "layout", "lansavel_v2_paycenter"));
        Button closeBtn = (Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
    	closeBtn.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			onBackPressed();
    		}
    	});
        Button left_ncoin_btn = (Button)findViewById(getResources().getIdentifier("card_ncoin", "id", getPackageName()));
        left_ncoin_btn.setOnClickListener(leftNcoinBtnClickListener);

        Button left_card_btn = (Button)findViewById(getResources().getIdentifier("card_pay", "id", getPackageName()));
        left_card_btn.setOnClickListener(leftCardBtnClickListener);

        TextView ncoin_text = (TextView)findViewById(getResources().getIdentifier("ncoinText", "id", getPackageName()));
        ncoin_text.setOnClickListener(leftNcoinBtnClickListener);

		Button left_bluecoin_btn = (Button)findViewById(getResources().getIdentifier("card_bluecoins", "id", getPackageName()));
		left_bluecoin_btn.setOnClickListener(leftBlueCoinBtnClickListener);

		Button left_bluesms_btn = (Button)findViewById(getResources().getIdentifier("card_bluesms", "id", getPackageName()));
		left_bluesms_btn.setOnClickListener(leftBlueSmsBtnClickListener);

        TextView card_text = (TextView)findViewById(getResources().getIdentifier("cardpayText", "id", getPackageName()));
        card_text.setOnClickListener(leftCardBtnClickListener);
        
        Button card_confirm_btn = (Button)findViewById(getResources().getIdentifier("card_confirm", "id", getPackageName()));
        card_confirm_btn.setOnClickListener(card_confirmBtnClickListener);


        // The stored "coinName" picks the card channels. For "VND" the default is "viettel" with
        // the layout's own tags, and any other value besides "THB" keeps the field's initial
        // "viettel".
        String currency = Utils.takeTicket(thisActivity.getApplicationContext(), "coinName");
        Button viettiel_button = (Button)findViewById(getResources().getIdentifier("viettiel_button", "id", getPackageName()));
        viettiel_button.setOnClickListener(cardpayBtnClickListener);
        Button vinaphone_button = (Button)findViewById(getResources().getIdentifier("vinaphone_button", "id", getPackageName()));
        vinaphone_button.setOnClickListener(cardpayBtnClickListener);
	    Button mobifone_button = (Button)findViewById(getResources().getIdentifier("mobifone_button", "id", getPackageName()));
	    mobifone_button.setOnClickListener(cardpayBtnClickListener);
		if("VND".equalsIgnoreCase(currency)) {
			card_cardtype = "viettel";
		}else if("THB".equalsIgnoreCase(currency)){
			// For THB the three buttons are retagged and the first is highlighted. The card number
			// field is hidden, and the password field moves below the first channel button with a
			// 50-pixel top margin.
			card_cardtype = "12call";
			viettiel_button.setTag("12call");
			mobifone_button.setTag("truemoney");
			vinaphone_button.setTag("dtac");
			markChannelShownTag(viettiel_button);
			EditText card_num = (EditText) findViewById(getResources().getIdentifier("cardNoField", "id", getPackageName()));
			card_num.setVisibility(View.INVISIBLE);
			EditText card_password = (EditText) findViewById(getResources().getIdentifier("cardPassField", "id", getPackageName()));
			ViewGroup.LayoutParams lp = card_password.getLayoutParams();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lp.width, lp.height);
			params.addRule(RelativeLayout.BELOW, getResources().getIdentifier("viettiel_button", "id", getPackageName()));
			params.addRule(RelativeLayout.ALIGN_LEFT, getResources().getIdentifier("viettiel_button", "id", getPackageName()));
			params.setMargins(0,50,0,0);
			card_password.setLayoutParams(params);
		}

        Button ncoin_confirm_btn = (Button)findViewById(getResources().getIdentifier("ncoin_confirm", "id", getPackageName()));
        ncoin_confirm_btn.setOnClickListener(ncoin_confirmBtnClickListener);

		Button bluecoin_confirm_btn = (Button)findViewById(getResources().getIdentifier("bluecoin_confirm", "id", getPackageName()));
		bluecoin_confirm_btn.setOnClickListener(bluecoin_confirmBtnClickListener);

		Button bluesms_confirm_btn = (Button)findViewById(getResources().getIdentifier("bluesms_confirm", "id", getPackageName()));
		bluesms_confirm_btn.setOnClickListener(bluesms_confirmBtnClickListener);

    	//get some info
		Utils.serverCode = getIntent().getStringExtra("servercode");
		// Read after the listeners are wired. That is enough, because the listeners only run on
		// later clicks and by then see these values.
		prepareValue = getIntent().getIntExtra("prepareValue",0);
		referenceId = getIntent().getStringExtra("referenceId");
		gameExt = getIntent().getStringExtra("gameExt");
		user_balance = getIntent().getIntExtra("user_balance", 0);
		//screen filler
		TextView consume_coin_v = (TextView)findViewById(getResources().getIdentifier("consume_coin", "id", getPackageName()));
		TextView consume_coin_v2 = (TextView)findViewById(getResources().getIdentifier("consume_coin2", "id", getPackageName()));
		TextView consume_coin_v3 = (TextView)findViewById(getResources().getIdentifier("consume_coin3", "id", getPackageName()));
		// findViewById returns null when the current layout lacks an id, so each amount view is
		// set only if present.
		if(consume_coin_v!=null){
			consume_coin_v.setText(""+prepareValue);
		}
		if(consume_coin_v2!=null){
			consume_coin_v2.setText(""+prepareValue);
		}
		if(consume_coin_v3!=null){
			consume_coin_v3.setText(""+prepareValue);
		}
    	//get balance
    	getUserBalance();
    }
}
