/*
 * Shows the registration terms in a full-screen, title-less WebView with a close area that
 * finishes the activity. The page is chosen by the default locale's language: zh loads one terms
 * page, and every other language loads the other.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.Locale;

public class ZQRegisterTermsActivity extends Activity {

	private WebView wvRegisterTerms;

	private LinearLayout llRegisterTermsClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which would throw otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(ResourceUtil.getLayout(this, "zq_register_terms"));
		
		wvRegisterTerms = (WebView)findViewById(ResourceUtil.getId(this, "zq_wv_register_terms"));
		llRegisterTermsClose = (LinearLayout)findViewById(ResourceUtil.getId(this, "zq_ll_register_terms_close"));
		
		llRegisterTermsClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		wvRegisterTerms.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		WebSettings webSettings = wvRegisterTerms.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Locale locale = Locale.getDefault();
		String lan = locale.getLanguage();
		String url =  null;
		
		// Only the bare language code is compared, so zh-TW and zh-CN both get the Chinese page.
		if(lan.equals("zh")){
			
			//中文
			url = "http://sdk-terms.example/tuiguang/html/page_88.html";
			
		}else{
			
			//其他语言
			
			url = "http://sdk-terms.example/tuiguang/html/page_101.html";
		}
		
		wvRegisterTerms.loadUrl(url);
		
	}
	
}
