/*
 * Binds the current tourist account to an account name and password that the user chooses. The
 * click listener checks both fields and starts a BindTask. The task calls the backend in the
 * background and passes the status string to the UI thread through publishProgress. On "1" it
 * stores the account, returns RESULT_OK and closes; on known error codes it shows a toast and
 * keeps the form open.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelTouristBindActivity extends Activity {
	private String TAG = "RegActivity";
	
	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	private View.OnClickListener bindBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

		// Both fields get the same format check and the same toast, so the user is not told which
		// field failed.
		String account = ((EditText) findViewById(getResources().getIdentifier("accountField", "id", getPackageName()))).getText().toString();
        String password = ((EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()))).getText().toString();

        if (!Utils.matchAccount(account)) {
            Utils.showToastWithoutHandler(getApplicationContext(), "account_password_verify_fail");
            return;
        }
        
        if (!Utils.matchAccount(password)) {
            Utils.showToastWithoutHandler(getApplicationContext(), "account_password_verify_fail");
            return;
        }
        
        	// The account is trimmed here; it is also the value stored on success. The password is
        	// passed untrimmed.
        	new BindTask(account.trim(), password).execute();
			
        }
    };

    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_v2_touristbind"));
		
		findViewById(getResources().getIdentifier("CloseBtn", "id",getPackageName())).setOnClickListener(closeBtnClickListener);
		// The layout reuses the id signupBtn for the bind button.
		findViewById(getResources().getIdentifier("signupBtn", "id", getPackageName())).setOnClickListener(bindBtnClickListener);
		
		thisActivity = this;
    }
    
    private CustomProgress dialog = null;
	class BindTask extends AsyncTask<Void, Integer, Void> {
		String bindResult;
		
		String inputAccount;
		String inputPassword;
		
		public BindTask(String inputAccount, String inputPassword) {
			this.inputAccount = inputAccount;
			this.inputPassword = inputPassword;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			
			// The backend reply is a status string; publishProgress(1) then hands control to
			// onProgressUpdate on the UI thread.
			bindResult = LansavelUtil.backendTouristBind(thisActivity, inputAccount, inputPassword);
			
			publishProgress(1);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CustomProgress.show(thisActivity,GameResource.getStringResourceByName(getApplicationContext(), "action_in_porcessing"), false, null);  
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The dialog created in onPreExecute is dismissed first, so every branch below closes
			// it.
			dialog.dismiss();
			
			if (values[0] == 1) {
				
				// The reply is trimmed before it is compared, so "1\n" also counts as success.
				// Only "1" succeeds. "-1" and "-8" have their own toasts, and null or anything
				// else shows bind_fail.
				if ( (bindResult != null) && "1".equalsIgnoreCase(bindResult.trim()) ) {
					Intent resultIntent = new Intent();
                    // Only the account is stored in this flow; no ticket is written, and the
                    // result intent carries no extras.
                    Utils.storageTicket(getApplicationContext(), "account", inputAccount);
                    
                    /**
                     * set the result, so the 'onActivityResult' in caller activity will be execute.
                     */
                    setResult(RESULT_OK, resultIntent);
                    
                    Utils.showToastWithoutHandler(getApplicationContext(), "bind_success");
                    
                    finish();
					
				}else if ( (bindResult != null) && "-1".equalsIgnoreCase(bindResult.trim()) ) { // account exist. 
					Utils.showToastWithoutHandler(getApplicationContext(), "account_been_used");
				}else if ( (bindResult != null) && "-8".equalsIgnoreCase(bindResult.trim()) ) { // tourist already bound.
					Utils.showToastWithoutHandler(getApplicationContext(), "tourist_been_bound");
				}
				else {
					Utils.showToastWithoutHandler(getApplicationContext(), "bind_fail");
				}
				
			}
		}

	}

}
