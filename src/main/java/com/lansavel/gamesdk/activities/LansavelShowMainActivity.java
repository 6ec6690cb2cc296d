/*
 * Either closes at once when a usable ticket is already stored, or shows buttons to continue with
 * the stored account, register, or open LansavelCSActivity. Every successful exit hands a ticket
 * Intent back to the caller through setResult(RESULT_OK) and clears the static
 * Utils.LoginMainShown flag before finishing. The register and CS screens are started for a
 * result, so a RESULT_OK from either is forwarded through onActivityResult and closes this screen
 * too.
 */
package com.lansavel.gamesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.demo.R;
import com.lansavel.gamesdk.utils.GameResource;
import com.lansavel.gamesdk.utils.StringUtil;
import com.lansavel.gamesdk.utils.Utils;

public class LansavelShowMainActivity extends Activity {
    private String TAG = "LansavelShowMainActivity";
    private LansavelShowMainActivity thisActivity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK from a child screen is acted on, and its Intent is passed through
        // unchanged as this screen's result. Any other result code, such as RESULT_CANCELED after
        // the child's back key, leaves this screen open.
        switch (resultCode) {
            case RESULT_OK:
                Utils.LoginMainShown = false;
                this.setResult(RESULT_OK, data);
                this.finish();
                break;
        }
    }

    private View.OnClickListener CSBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getApplication(),LansavelCSActivity.class);
            startActivityForResult(intent,0);
        }
    };
    private View.OnClickListener enterGameBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent returnIntent =new Intent();

            // The stored ticket is read again at tap time. onCreate only builds this button after
            // the stored ticket failed StringUtil.isFine.
            returnIntent.putExtra("ticket", LansavelUtil.getLocalTicket(thisActivity));
            setResult(RESULT_OK, returnIntent);
            Utils.LoginMainShown = false;

            thisActivity.finish();
        }
    };
    private View.OnClickListener regBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getApplication(),LansavelSignupActivity.class);
            startActivityForResult(intent,0);
        }
    };

    @Override
    public void onBackPressed() {
        // The flag is cleared before the default handling finishes the activity, and that default
        // finish reports RESULT_CANCELED to the caller.
        Utils.LoginMainShown = false;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String ticket = LansavelUtil.getLocalTicket(this);

        // When the ticket passes StringUtil.isFine, no layout is ever built: the ticket is
        // returned and finish() is called inside onCreate.
        if(StringUtil.isFine(ticket)){

            Intent returnIntent =new Intent();
            returnIntent.putExtra("ticket", ticket);
            setResult(RESULT_OK, returnIntent);
            Utils.LoginMainShown = false;
            finish();
        }else {
            // requestWindowFeature must run before setContentView or Android throws, which is why
            // window setup comes first in this branch.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_show_main"));
            thisActivity = this;
            this.setTheme(R.style.Transparent);

            Button touristBtn = (Button) this.findViewById(getResources().getIdentifier("touristBtn", "id", getPackageName()));
            // This button only displays the stored account name, and no click listener is attached
            // to it.
            touristBtn.setText(LansavelUtil.getLocalAccount(thisActivity));


            Button EnterGameBtn = (Button) this.findViewById(getResources().getIdentifier("EnterGameBtn", "id", getPackageName()));
            EnterGameBtn.setOnClickListener(enterGameBtnClickListener);

            Button RegBtn = (Button) this.findViewById(getResources().getIdentifier("RegBtn", "id", getPackageName()));
            RegBtn.setOnClickListener(regBtnClickListener);

            Button CSBtn = (Button) this.findViewById(getResources().getIdentifier("CSBtn", "id", getPackageName()));
            CSBtn.setOnClickListener(CSBtnClickListener);
        }

    }

}
