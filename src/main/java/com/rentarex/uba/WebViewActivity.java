/*
 * Shows the web app in a WebView built in code, holding login details from the launching intent
 * and logging out when certain pages appear. MyWebViewClient tracks whether the main page is
 * showing from resource URLs and checks each newly finished URL against the sp pages. Logout runs
 * on a worker thread and finishes the activity by posting message 0 to handler, which uses the
 * static activity reference. Back goes to the home screen on the main page, otherwise back in
 * history.
 */
package com.rentarex.uba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.solmemex.R;
import com.rentarex.uba.database.DBHandler;
import com.rentarex.uba.push.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class WebViewActivity extends Activity {
	public String LoginName,Password,UserID,Cookie;
	public WebView webview;
	public int nCount = 0;
	/**
	 * Starts empty so the first finished page is always handled; later equal URLs are skipped.
	 */
	public String LastURL = "";
	public long lastTimeMillis;  
	public boolean bInMainPage;
	public String strRandom;
	public DBHandler dbHandler = null;
    /**
     * Holds the most recently created instance; handler message 0 finishes it.
     */
    public static Activity activity;

	/**
	 * Codes: -1 shows a dialog with the "Data" text, 0 finishes the activity, 1 shows the WebView,
	 * any other code is ignored.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			String strMessage = msg.getData().getString("Data");
			switch (msg.what) {
			case -1:
				Dialog alertDialog = new AlertDialog.Builder(
						WebViewActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(strMessage)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();
				break;
			case 0:
				activity.finish();
				break;
			case 1:
				webview.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}; 
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webscreen);
        
		// Extras are null when the intent lacks them; Logout then formats them as the text "null".
		LoginName = getIntent().getStringExtra("LoginName");
		Password = getIntent().getStringExtra("Password");
		UserID = getIntent().getStringExtra("UserID");
		Cookie = getIntent().getStringExtra("Cookie");
		
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(this, "api_key"));
		List<String> tags = new ArrayList<String>();
		PushManager.setTags(getApplicationContext(), tags);
		
		dbHandler = new DBHandler(WebViewActivity.this);  
		
		webview = new WebView(this);
		// Replaces the layout set above with this WebView, so it fills the window.
		this.setContentView(webview);
		activity = this;
		WebSettings settings = webview.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setAppCacheEnabled(true);

		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl("http://webapp.rideshare.example");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		onEvent();
	}

	private void onEvent() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		onEvent();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Activity被销毁之前回调
	@Override
	public void onDestroy() {
		// Saves the cached log text before the activity goes away.
		Utils.setLogText(getApplicationContext(), Utils.logStringCache);
		super.onDestroy();
	}

	/**
	 * Callable from worker threads; handler was created on the UI thread, so handleMessage runs
	 * there.
	 */
	private void sendMSG(int what, String strData) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("Data", strData);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("ATA0", url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("ATA onPageStarted", url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Only these two resource names change the flag; other loads leave the last value in
			// place.
			if (url.contains("GetTopicSummary"))
				bInMainPage = true;
			else if (url.contains("GetLocationTopic"))
				bInMainPage = false;

			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("ATA onPageFinished Begin1", url);
			// A page can report finishing more than once; only a URL different from the previous
			// one is handled.
			if (!LastURL.equals(url)) {
				LastURL = url;
				if (url.equalsIgnoreCase("http://webapp.rideshare.example/sp#/sp")
						|| url.equalsIgnoreCase("http://webapp.rideshare.example/sp/#/sp/")) {
					// On the hash-routed sp page, a stored first-run value of 1 logs out; any
					// other value is marked by SetFirstRun instead.
					int nFirstRun = dbHandler.GetFirstRun();
					if (nFirstRun == 1)
					
					Logout();
					else dbHandler.SetFirstRun();
				}
				// The plain sp page, with or without a trailing slash, always logs out.
				if (url.equalsIgnoreCase("http://webapp.rideshare.example/sp")
						|| url.equalsIgnoreCase("http://webapp.rideshare.example/sp/")) {
					
					Logout();
					
				}				
				super.onPageFinished(view, url);
			}
		}

	}
	
	private void Logout() {
		new Thread() {
			@Override
			public void run() {

				try {
					// DeviceId joins userId and channelId with a dash, e.g. "u1" and "c9" give
					// "u1-c9".
					String postData = String.format(
							"{\"LoginName\":\"%s\",\"DeviceId\":\"%s\",\"UserId\":\"%s\"}",
							LoginName, Utils.userId + "-"
							+ Utils.channelId, UserID);
					StringEntity postEntity = new StringEntity(postData);
					BasicHeader[] headers = new BasicHeader[] { new BasicHeader("Content-Type",
							"application/json") };
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Reached whether or not an exception was caught, so the activity always finishes.
				sendMSG(0, "");

			}

		}.start();// 开启线程
	}

	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is always consumed: on the main page it opens the home screen, else it goes back if
        // history exists, else nothing happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK )) {  
        		if (bInMainPage)
        		{
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意本行的FLAG设置
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
        		}
                else if (webview.canGoBack()) {  
                    webview.goBack();  
                } 
        	
            return true;  
        }  
       
        return super.onKeyDown(keyCode, event);  
    } 

}
