/*
 * Changes the player's password. The button handler checks the old password, the new password and
 * the repeat, then starts ModifyPasswordTask, which calls LansavelUtil.backendModifyPassword on a
 * worker thread. When the task publishes progress, the main-thread handler dismisses the shared
 * progress dialog. If the server returned a 32-character string, it stores that string as the
 * "ticket", returns RESULT_OK to the caller and finishes; otherwise it shows an error toast.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.progress.CustomProgress;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelModifyPasswordActivity extends Activity{

    private String TAG = "RegActivity";

    /**
     * Holds the last task started; each click replaces it with a new instance.
     */
    private ModifyPasswordTask task;
    private Activity thisActivity;

    private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText originPassword =
                    (EditText)findViewById(getResources().getIdentifier("OriginPasswordField", "id", getPackageName()));
            EditText password =
                    (EditText)findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
            EditText repeatPassword =
                    (EditText)findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName()));

            // The old and new passwords are checked as typed, untrimmed; only the repeat field is
            // trimmed when read.
            String oPwd = originPassword.getText().toString();
            String pwd = password.getText().toString();
            String repeatPwd = repeatPassword.getText().toString().trim();

            if(Utils.matchAccount(oPwd) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "status_origin_password_format_invalid");
                return ;
            } else if(Utils.matchAccount(pwd) == false) {
                Utils.showToastWithoutHandler(getApplicationContext(), "status_passwd_format_invalid");
                return ;
            } else if(repeatPwd.equals(pwd.trim()) == false ) {
                Utils.showToastWithoutHandler(getApplicationContext(), "password_verify_fail");
                return ;
            }

            // The old password is trimmed before sending, while the new one is sent as typed, so
            // in the example above "abc1 " goes to the backend.
            task = new ModifyPasswordTask(oPwd.trim(), pwd);
            task.execute();
        }
    };

    private CustomProgress dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResource.getIdByName(this.getApplication(), "layout", "lansavel_modifypassword"));

        Button closeBtn = (Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
        closeBtn.setOnClickListener(closeBtnClickListener);

        Button modifyPasswordBtn = (Button)findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
        modifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);

        // Assigned after the listeners are wired; the tasks read it only after a click, by which
        // time it is set.
        thisActivity = this;
    }

    class ModifyPasswordTask extends AsyncTask<Void, Integer, Void> {

        String originPassword;
        String inputPassword;
        String result;

        public ModifyPasswordTask(String originPassword, String inputPassword) {
            this.originPassword = originPassword;
            this.inputPassword = inputPassword;
        }

        //执行耗时操作，异步操作
        @Override
        protected Void doInBackground(Void... arg0) {
            // The backend reply is kept in result for onProgressUpdate.
            result = LansavelUtil.backendModifyPassword(thisActivity, originPassword, inputPassword);
            publishProgress(1);
            return null;
        }

        //操作之前，主线程，可以做初始化操作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = CustomProgress.show(thisActivity, GameResource.getStringResourceByName(getApplicationContext(), "action_in_porcessing"), false, null);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 执行完毕后，则关闭loading框
            super.onProgressUpdate(values);
            dialog.dismiss();

            if(values[0] == 1) {
                // A 32-character reply is treated as a new ticket and saved under the key "ticket"
                // before returning; a null reply fails every branch test and reaches the failure
                // toast.
                if (result != null && result.length() == 32) {
                    Intent intent = new Intent();
                    Utils.storageTicket(getApplicationContext(), "ticket", result);
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_success");
                    setResult(RESULT_OK, intent);
                    //关闭界面然后返回主页面
                    finish();
                } else if (result != null && "-3".equalsIgnoreCase(result.trim())) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_origin_password_invalid");
                } else if (result != null && "-7".equalsIgnoreCase(result.trim())) {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_account");
                } else {
                    Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_fail");
                }
            }
        }
    }
}
