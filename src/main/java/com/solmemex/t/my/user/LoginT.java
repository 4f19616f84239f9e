/*
 * Login screen that checks both fields are non-blank, then sends the username and the MD5 of the
 * password to HttpService.login. On success it saves the credentials and user info, then routes
 * unverified users to ValidPhoneT (request 301); everyone else goes through loginSuccess to T0T.
 * Coming back from registration (request 300) with result 200 fills in the fields and logs in
 * automatically.
 */
package com.solmemex.t.my.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.http.HttpResult;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.T0T;

import org.apache.commons.lang.StringUtils;

/**
 * 登录主类
 */
public class LoginT extends BaseT {

	@ViewInject(R.id.login_username_et)
	private EditText usernameEt;
	@ViewInject(R.id.login_password_et)
	private EditText passwordEt;
	@ViewInject(R.id.login_bg_imageview)
	private ImageView bgIamage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Sizes the background to the screen minus the stored status bar height, taking 0 when
		// none is stored.
		int[] screen = getScreen();
		bgIamage.setLayoutParams(new FrameLayout.LayoutParams(screen[0],
				screen[1] - this.getSp("STATUS_BAR_HEIGHT", 0)));
	}

	@OnClick({ R.id.login_submit_btn, R.id.login_to_forgot_pwd_btn,
			R.id.login_to_reg_btn })
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.login_to_reg_btn) {
			// Request code 300 lets onActivityResult log in automatically after a successful
			// registration.
			open(RegT.class, 300);
		} else if (viewId == R.id.login_to_forgot_pwd_btn) {
			open(ForgotPwdT.class);
		} else if (viewId == R.id.login_submit_btn) {
			if (StringUtils.isBlank(usernameEt.getText().toString())) {
				toast("请输入用户名");
			} else if (StringUtils.isBlank(passwordEt.getText().toString())) {
				toast("请输入密码");
			} else {
				hideKb();
				doTask();
			}
		}
	}

	@Override
	public HttpResult doTask(int taskFlag, Object... objects) throws Exception {
		// The password is hashed with MD5FileNameGenerator before sending, so the server receives
		// the digest, not the typed text.
		HttpResult res = HttpService.login(usernameEt.getText().toString(),
				new MD5FileNameGenerator().generate(passwordEt.getText()
						.toString()));
		if (res != null) {
			if (res.isSuccess()) {
				this.setSp("SP_LAST_LOGIN_USER_MOBILE", usernameEt.getText()
						.toString());
				// 只存 MD5 (服务端所收的形式), 不存明文
				this.setSp("SP_LAST_LOGIN_USER_PASSWORD", new MD5FileNameGenerator()
						.generate(passwordEt.getText().toString()));
				App.setUserInfo((String) res.payload);
				App.INSTANCE.getUserMsg();
			}
			// Runs whenever the server answered, whether or not the login succeeded.
			App.INSTANCE.loginEaseMob();
		}
		return res;
	}

	@Override
	public void taskDone(int taskFlag, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			toast(result.returnMsg);
			if (result.isSuccess()) {
				// isVerified 0, or a missing field, sends the user to phone validation first;
				// loginSuccess waits for its 200 result.
				if (App.getUserInfo().optInt("isVerified") == 0) {
					this.open(ValidPhoneT.class, 301);
				} else {
					loginSuccess();
				}
			}
			// Reached only when a result exists; a null result shows the generic error and skips
			// super.taskDone.
			super.taskDone(taskFlag, result);
		}
	}

	private void loginSuccess() {
		App.INSTANCE.fetchDataByFlag(App.FLAG_FETCH_LOGIN_USERINFO);
		// Result 200 tells the caller a login happened before the main screen opens.
		this.setResult(200);
		this.open(T0T.class, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 301) {
			if (resultCode == 200) {
				loginSuccess();
			} else {
				// Leaving validation without 200 still returns 200 to the caller and closes this
				// screen.
				this.setResult(200);
				goBack();
			}
		} else if (resultCode == 200 && requestCode == 300) {
			// The username comes from the last value saved under SP_LAST_LOGIN_USER_MOBILE, and
			// the password from the registration result.
			usernameEt.setText(this.getSp("SP_LAST_LOGIN_USER_MOBILE", ""));
			passwordEt.setText(data.getStringExtra("pwd"));// 注册时的密码, RegT 随结果带回
			this.doTask();
		}
	}

}
