/*
 * Verifies the stored user's mobile number with an SMS code in two server calls. The fetch button
 * sends flag 0 to request a code and starts a one-second timer that counts the button down before
 * it can be pressed again. The confirm button sends flag 1 with the entered code, but only after a
 * fetch has succeeded. A successful check marks the stored user as verified and returns result
 * 200.
 */
package com.solmemex.t.my.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.widgets.MyButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *手机号验证界面 
 */
public class ValidPhoneT extends BaseT {

	@ViewInject(R.id.reg_mobile_et)
	private EditText mobileEt;
	@ViewInject(R.id.reg_valid_code_et)
	private EditText codeEt;
	@ViewInject(R.id.reg_bg_imageview)
	private ImageView bgIamage;
	@ViewInject(R.id.reg_fetch_valid_code_btn)
	private MyButton verfiyCodeBtn;

	/**
	 * Payload of the last successful code request; it stays null until one succeeds and gates the
	 * confirm call.
	 */
	private JSONObject mobileValidRes;

	/**
	 * Countdown length in seconds; each successful fetch resets currentWaitSecond to it.
	 */
	private final int WAIT_SECOND = 50; // 秒
	private int currentWaitSecond = WAIT_SECOND;
	/**
	 * Created on the first successful fetch, reused after that, and cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valid_phone);
		int[] screen = getScreen();
		// The background fills the screen width and the screen height minus the saved status bar
		// height, which defaults to 0.
		bgIamage.setLayoutParams(new FrameLayout.LayoutParams(screen[0], screen[1]
				- getSp("STATUS_BAR_HEIGHT", 0)));

		mobileEt.setText(App.getUserInfo().optString("mobile"));
		mobileEt.setEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so it never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({ R.id.valid_phone_ok_btn, R.id.reg_fetch_valid_code_btn })
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.reg_fetch_valid_code_btn) { // 获取验证码
			doTask();
		} else if (v.getId() == R.id.valid_phone_ok_btn) { // 完成

			if (etIsNull(codeEt)) {
				toast("请输入验证码");
			} else if (mobileValidRes != null) { // 验证码由服务端核对
				doTask(1);
			} else {
				toast("请输入正确的验证码");
			}
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return flag == 0 ? HttpService.mobileValid(mobileEt.getText()
				.toString(), 1) : 1 == flag ? HttpService.userMobileVerified(etTxt(codeEt))
				: super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {

				if (flag == 0) { // 获取验证码
					currentWaitSecond = WAIT_SECOND;
					// The timer is created only once; later fetches just reset the counter, and
					// the running task counts down from 50 again.
					if (null == timer) {
						timer = new Timer(); // 计时器读秒
						timer.schedule(task, 1000, 1000);
					}
					mobileValidRes = AppUtil.toJsonObject((String) result.payload);
				} else if (1 == flag) { // 手机验证成功

					JSONObject user = App.getUserInfo();
					try {
						user.put("isVerified", 1);
						App.setUserInfo(user.toString());
					} catch (JSONException e) {
						ALog.e(e);
					}
					toast("验证成功");
					setResult(200);
					goBack();
				}

			}

			toast(result.returnMsg);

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
	 * Timer callbacks run on the timer's own thread, so the button update is posted to the UI
	 * thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					// Each second the button shows 49, 48 and so on down to 0 while disabled; at 0
					// it is relabelled and re-enabled, and later ticks change nothing until a
					// fetch resets the counter.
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
