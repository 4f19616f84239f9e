/*
 * Splash screen that waits two seconds and then chooses the next screen. onCreate reads notifyData
 * from the intent and posts message 1 with a 2000 ms delay; onDestroy removes it so no routing
 * runs after the activity is gone. The handler logs into EaseMob when a password is stored, then
 * opens the guide on first start, handles a pending notification if logged in, or else requests
 * the version check and opens UbaWebView.
 */
package com.solmemex.t;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cc.util.AppUtil;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.sub.GuideT;
import com.rentarex.uba.UbaWebView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SplashT extends BaseT {
	private JSONObject notifyData;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		notifyData = AppUtil.toJsonObject(getIntentString("notifyData"));
		mHandler.sendEmptyMessageDelayed(1, 2000L);
	}

	protected void onDestroy() {
		mHandler.removeMessages(1);

		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back calls exit() rather than just closing the splash; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// 登录环信
				if (StringUtils.isNotBlank(getSp("SP_LAST_LOGIN_USER_PASSWORD", ""))) {
					App.INSTANCE.loginEaseMob();
				}
				boolean guideShown = getSp("SP_GUIDE_START", false);
				if (!guideShown) {
					alphaOpen(GuideT.class, true);
				} else if(!AppUtil.isNull(notifyData) && isLogin() ) {
					notifyOpenFromSplash = true;
					handleNotificationOpen(notifyData);
				} else {
					App.INSTANCE.doHttpTask(App.FLAG_FETCH_CHECK_VERSION);
					alphaOpen(UbaWebView.class, true);
				}

			}
		};
	};
}
