/*
 * Tests password reset in two steps. A code is fetched for a mobile number, and entering it moves
 * the screen from step 0 to step 1, where the new password is typed twice. Codes are bound to the
 * number they were sent to. The resend countdown runs on a java.util.Timer that must be cancelled
 * when the activity is destroyed. Tests that keep the activity alive end with stopTimer(t).
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.solmemex.R;

import testsupport.AppTest;

public class ForgotPwdTTest extends AppTest {

	/**
	 * Types the number, taps the fetch button and calls idle(); the hint view becomes visible once
	 * a code has been sent.
	 */
	private ForgotPwdT fetchCodeFor(ForgotPwdT t, String mobile) {
		type(t, R.id.forgot_pwd_mobile_et, mobile);
		t.findViewById(R.id.forgot_pwd_fetch_verfiy_code_btn).performClick();
		idle();
		return t;
	}

	@Test
	public void codeThenNewPasswordTwiceResetsIt() throws Exception {
		ForgotPwdT t = fetchCodeFor(Robolectric.setupActivity(ForgotPwdT.class), "13800000001");
		assertEquals(View.VISIBLE, t.findViewById(R.id.forgot_pwd_mobile_valid_hint_txt).getVisibility());

		// Reads the code from the first row of the server's validCodes table.
		type(t, R.id.forgot_pwd_verfiy_code_et, server.table("validCodes").getJSONObject(0).getString("validCode"));
		t.findViewById(R.id.forgot_pwd_next_step_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, t.findViewById(R.id.forgot_pwd_step1_layout).getVisibility());
		type(t, R.id.forgot_pwd_new_pwd_et, "654321");
		type(t, R.id.forgot_pwd_confirm_pwd_et, "654321");
		t.findViewById(R.id.forgot_pwd_next_step_btn).performClick();
		idle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(t.isFinishing());

		assertEquals(new MD5FileNameGenerator().generate("654321"), server.byMobile("13800000001").getString("pwd"));
		stopTimer(t);
	}

	@Test
	public void aCodeSentToOneNumberDoesNotPassForAnother() throws Exception {
		ForgotPwdT t = fetchCodeFor(Robolectric.setupActivity(ForgotPwdT.class), "13800000001");
		// The code went to the 01 number, so switching to the 02 number must fail the check, keep
		// step 0 visible and leave that user's password digest at the seeded value.
		type(t, R.id.forgot_pwd_mobile_et, "13800000002");
		type(t, R.id.forgot_pwd_verfiy_code_et, server.table("validCodes").getJSONObject(0).getString("validCode"));
		t.findViewById(R.id.forgot_pwd_next_step_btn).performClick();
		idle();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, t.findViewById(R.id.forgot_pwd_step0_layout).getVisibility());
		assertEquals(new MD5FileNameGenerator().generate("123456"), server.byMobile("13800000002").getString("pwd"));
		stopTimer(t);
	}

	@Test
	public void leavingTheScreenStopsTheCountdown() {
		ActivityController<ForgotPwdT> c = Robolectric.buildActivity(ForgotPwdT.class).setup();
		// Reads the private timer field by reflection before the activity goes through pause, stop
		// and destroy.
		Timer timer = ReflectionHelpers.getField(fetchCodeFor(c.get(), "13800000001"), "timer");
		c.pause().stop().destroy();
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail() means the countdown survived destroy; the 60-second delay keeps the empty
			// task from running before cancel().
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			timer.cancel();
			fail("读秒还在跑");
		} catch (IllegalStateException cancelled) {
			// 已停
		}
	}

	private static void type(ForgotPwdT t, int id, String text) {
		((EditText) t.findViewById(id)).setText(text);
	}
}
