/*
 * Resets a password in two steps on one screen: step 0 requests an SMS code for a mobile number
 * and has the server check it, and step 1 sends a new password with that code. Clicks validate
 * input and choose a flag, doTask maps flags 0, 1 and 2 to code request, reset and code check, and
 * taskDone starts the resend countdown, advances the step or finishes. The countdown is a Timer
 * whose task posts to the UI thread and reads currentWaitSecond, which taskDone resets.
 */
package com.solmemex.t.my.user;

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

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgotPwdT extends BaseT {

	@ViewInject(R.id.forgot_pwd_mobile_et)
	private EditText mobileEt;
	@ViewInject(R.id.forgot_pwd_fetch_verfiy_code_btn)
	private MyButton verfiyCodeBtn;
	@ViewInject(R.id.forgot_pwd_verfiy_code_et)
	private EditText codeEt;
	@ViewInject(R.id.forgot_pwd_next_step_btn)
	private MyButton stepBtn;
	@ViewInject(R.id.forgot_pwd_new_pwd_et)
	private EditText pwdEt;
	@ViewInject(R.id.forgot_pwd_confirm_pwd_et)
	private EditText confirmPwdEt;

	/**
	 * Payload of the last successful code request; step 0 will not check a code until it is set.
	 */
	private JSONObject mobileValidRes;
	/**
	 * 0 while entering mobile and code, 1 once the server accepts the code.
	 */
	private int step;
	// 定时器
	private Timer timer;
	// 重发验证码
	private final int WAIT_SECOND = 50;
	private int currentWaitSecond = WAIT_SECOND;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "忘记密码");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);

		initNaviHeadView();
		updateStepUI();
	}

	@Override
	@OnClick({ R.id.forgot_pwd_fetch_verfiy_code_btn,
			R.id.forgot_pwd_next_step_btn,
			R.id.forgot_pwd_fetch_verfiy_code_btn })
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.forgot_pwd_fetch_verfiy_code_btn) {
			String mobile = mobileEt.getText().toString();
			// checkMobile returns a message to show, or null when the number can be sent.
			String r = checkMobile(mobile);

			if (r != null) {
				toast(r);
			} else {
				doTask();
			}

		} else if (v.getId() == R.id.forgot_pwd_next_step_btn) {
			if (step == 0) {
				String mobile = mobileEt.getText().toString();
				String verifyCode = codeEt.getText().toString();

				if (StringUtils.isBlank(mobile)) {
					toast("请输入手机号码");
				} else if (StringUtils.isBlank(verifyCode)) {
					toast("请输入验证码");
				} else {
					// A code request must have succeeded first, even if a code is typed.
					if (mobileValidRes != null) {
						doTask(2);// 验证码由服务端核对, 对了进下一步
					} else {
						toast("请输入正确的验证码");
					}
				}
			} else {
				String newPwd = pwdEt.getText().toString();
				String confirmNewPwd = confirmPwdEt.getText().toString();

				if (StringUtils.isBlank(newPwd)) {
					toast("请输入新密码");
				} else if (StringUtils.isBlank(confirmNewPwd)) {
					toast("请再次输入新密码");
				} else if (!StringUtils.equals(newPwd, confirmNewPwd)) {
					toast("确认密码与新密码不一致");
				} else {
					hideKb();
					doTask(1);
				}
			}

		}
	}

	private void updateStepUI() {

		stepBtn.setText(step == 0 ? "下一步" : "保存");
		hideViewId(R.id.forgot_pwd_mobile_valid_hint_txt, true);

		if (step == 0) {
			showViewById(R.id.forgot_pwd_step0_layout);
			hideViewId(R.id.forgot_pwd_step1_layout, true);
		} else {
			hideViewId(R.id.forgot_pwd_step0_layout, true);
			showViewById(R.id.forgot_pwd_step1_layout);
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == 0) {
			return HttpService.mobileValid(mobileEt.getText().toString(), 1);
		} else if (1 == flag) {// 修改密码
			// Sends the MD5FileNameGenerator output of the confirmation field, which equalled the
			// first field when flag 1 started.
			return HttpService.resetPwd(mobileEt.getText().toString(), new MD5FileNameGenerator().generate(confirmPwdEt.getText().toString()),
					codeEt.getText().toString());
		} else if (2 == flag) {// 核对验证码
			return HttpService.checkValidCode(mobileEt.getText().toString(), codeEt.getText().toString());
		} else {
			return super.doTask(flag, params);
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				if (flag == 0) {// 获取验证码
					// Each request restarts the count at 50; the timer is created once and keeps
					// ticking, so later requests only reset the counter.
					currentWaitSecond = WAIT_SECOND;
					if (timer == null) {
						timer = new Timer();

						timer.schedule(task, 1000, 1000);
					}

					mobileValidRes = AppUtil.toJsonObject((String) result.payload);
					// 提示验证码已发送
					showViewById(R.id.forgot_pwd_mobile_valid_hint_txt);
				} else if (1 == flag) {// 修改密码
					// 将密码保存到最后登录用户 (只存 MD5, 不存明文)
					if (isLogin()) {
						// Stores the same hashed value sent to the server, and only while a user
						// is logged in.
						setSp("SP_LAST_LOGIN_USER_PASSWORD",
								new MD5FileNameGenerator().generate(confirmPwdEt.getText().toString()));
					}

					toast("修改成功");
					goBack();
				} else if (2 == flag) {// 验证码正确
					step = 1;
					updateStepUI();
				}
			} else {
				toast(result.returnMsg);
			}

			// Base handling runs only for non-null results, after this screen has reacted.
			super.taskDone(flag, result);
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

	/**
	 * 定时器任务
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The first tick comes one second after scheduling and shows 49; after 50
					// ticks the count reaches 0 and that same tick re-enables the button.
					if (currentWaitSecond > 0) {
						currentWaitSecond--;
						verfiyCodeBtn.setText(String.format("(%d秒)可重发",
								currentWaitSecond));
						verfiyCodeBtn.setEnabled(false);
					}

					if (currentWaitSecond == 0) {
						verfiyCodeBtn.setText("获取验证码");
						verfiyCodeBtn.setEnabled(true);
					}
				}
			});
		}
	};

}
