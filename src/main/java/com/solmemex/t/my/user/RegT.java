/*
 * Sign-up screen in two steps. Requesting a code validates the mobile number, runs flag 0, and on
 * success stores the response and starts a once-a-second countdown that disables the resend
 * button. Submitting needs a mobile number, a code, a stored code response and a password, then
 * runs flag 1 with the hashed password. After success it saves the login data and opens RegDoneT.
 * Whatever RegDoneT returns, this screen then returns 200 and closes.
 */
package com.solmemex.t.my.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.widgets.MyButton;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegT extends BaseT {

	@ViewInject(R.id.reg_mobile_et)
	private EditText mobileEt;
	@ViewInject(R.id.reg_valid_code_et)
	private EditText codeEt;
	@ViewInject(R.id.reg_fetch_valid_code_btn)
	private MyButton verfiyCodeBtn;
	@ViewInject(R.id.reg_password_et)
	private EditText pwdEt;
	@ViewInject(R.id.reg_invitation_code_et)
	private EditText invitationCodeEt;

	/**
	 * Non-null only after a code request succeeded; registration is refused until then.
	 */
	private JSONObject mobileValidRes;

	private final int WAIT_SECOND = 50; // 秒
	/**
	 * Seconds left before another code may be requested; each tick lowers it by one.
	 */
	private int currentWaitSecond = WAIT_SECOND;
	private Timer timer;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		initNaviHeadView();
	}

	@OnClick({ R.id.reg_fetch_valid_code_btn, R.id.reg_submit_btn })
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.reg_fetch_valid_code_btn) { // 获取验证码
			// checkMobile returns a message for an invalid number and null for a valid one.
			String r = checkMobile(etTxt(mobileEt));
			if (r != null) {
				toast(r);
			} else {
				doTask();
			}
		} else if (v.getId() == R.id.reg_submit_btn) { // 注册
			if (etIsNull(mobileEt)) {
				toast("请输入手机号码");
			} else if (etIsNull(codeEt)) {
				toast("请输入验证码");
			} else if (mobileValidRes == null) { // 验证码由服务端核对
				toast("请输入正确的验证码");
			} else if (etIsNull(pwdEt)) {
				toast("请输入密码");
			} else {
				hideKb();
				doTask(1);
			}
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == 0) { // 注册用验证码
			return HttpService.mobileValid(etTxt(mobileEt), 0);
		} else if (1 == flag) {
			return HttpService.register(etTxt(mobileEt), new MD5FileNameGenerator().generate(etTxt(pwdEt)),
					etTxt(invitationCodeEt), etTxt(codeEt));
		}
		// Other flags fall through to the base class.
		return super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (flag == 0) { // 获取验证码
				// A new code restarts the count at 50.
				currentWaitSecond = WAIT_SECOND;
				// The timer is created once; later code requests only reset the counter and reuse
				// the running timer.
				if (null == timer) {
					timer = new Timer(); // 计时器读秒
					// First tick after one second, then every second, so the button shows 49 after
					// the first tick and is enabled again after about 50 seconds.
					timer.schedule(task, 1000, 1000);
				}
				mobileValidRes = AppUtil.toJsonObject((String) result.payload);
			} else if (1 == flag) { // 注册成功, 返回登录时自动登录 (密码随结果带回, 只存 MD5)
				setSp("SP_LAST_LOGIN_USER_MOBILE", etTxt(mobileEt));
				setSp("SP_LAST_LOGIN_USER_PASSWORD", new MD5FileNameGenerator().generate(etTxt(pwdEt)));
				open(RegDoneT.class, 300, "data", result.payload);
			}
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from RegDoneT, including a cancel, ends registration and sends the password
		// back with 200.
		if (requestCode == 300) {
			setResult(200, new Intent().putExtra("pwd", etTxt(pwdEt)));
			goBack();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开界面时停掉读秒
		if (timer != null) {
			timer.cancel();
		}
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on the timer's own thread, so the button is changed on the UI thread
			// instead.
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					if (currentWaitSecond > 0) {
						currentWaitSecond--;
						verfiyCodeBtn.setText(String.format("(%d秒)可重发",
								currentWaitSecond));
						verfiyCodeBtn.setEnabled(false);
					}
					// Separate from the decrement so the tick that reaches 0 also re-enables the
					// button; later ticks keep it in that state.
					if (currentWaitSecond == 0) {
						verfiyCodeBtn.setText("获取验证码");
						verfiyCodeBtn.setEnabled(true);
					}
				}
			});
		}
	};

}
