/*
 * Tests login and what follows it. A good login caches the user, remembers the mobile and the MD5
 * digest of the password, and starts T0T for result with request 200 while setting result 200.
 * Users treated as unverified go to ValidPhoneT with request 301 first, and T0T opens only after a
 * 200 result. A wrong password or an empty field caches nothing and starts nothing. A closing test
 * checks that ModifyPwdT's login prompt leads to LoginT.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.T0T;
import com.solmemex.t.my.set.ModifyPwdT;

import testsupport.AppTest;

public class LoginTTest extends AppTest {

	/**
	 * Opens LoginT, fills both fields, taps submit and calls idle(), so the result is ready when
	 * it returns.
	 */
	private LoginT login(String mobile, String pwd) {
		LoginT t = Robolectric.setupActivity(LoginT.class);
		type(t, R.id.login_username_et, mobile);
		type(t, R.id.login_password_et, pwd);
		t.findViewById(R.id.login_submit_btn).performClick();
		idle();
		return t;
	}

	@Test
	public void loginCachesTheUserAndOpensHome() {
		LoginT t = login("13800000001", "123456");
		assertTrue(App.isLogin());
		assertEquals(1, App.getUserInfo().optInt("id"));
		assertEquals("13800000001", t.getSp("SP_LAST_LOGIN_USER_MOBILE", ""));
		// 只存 MD5, 不存明文
		assertEquals(new MD5FileNameGenerator().generate("123456"), t.getSp("SP_LAST_LOGIN_USER_PASSWORD", ""));
		IntentForResult home = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(T0T.class.getName(), home.intent.getComponent().getClassName());
		assertEquals(200, home.requestCode);
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void anUnverifiedUserVerifiesThePhoneFirst() throws Exception {
		// Adds a user through server.addUser, which the test relies on to leave the phone
		// unverified.
		server.addUser("13900000009", new MD5FileNameGenerator().generate("123456"));
		LoginT t = login("13900000009", "123456");
		IntentForResult valid = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(ValidPhoneT.class.getName(), valid.intent.getComponent().getClassName());
		assertEquals(301, valid.requestCode);
		// Pops the ValidPhoneT intent from the plain start queue, so the null check below shows
		// T0T was not started as well.
		shadowOf(t).getNextStartedActivity(); // 即 ValidPhoneT
		assertNull(shadowOf(t).getNextStartedActivity()); // 验证之前不进首页

		// A result of 200 from ValidPhoneT must go on to T0T.
		shadowOf(t).receiveResult(valid.intent, 200, null);
		assertEquals(T0T.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndCachesNothing() {
		LoginT t = login("13800000001", "654321");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(App.isLogin());
		// The default "" coming back means no password was saved.
		assertEquals("", t.getSp("SP_LAST_LOGIN_USER_PASSWORD", ""));
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldShowsItsMessageAndSendsNothing() {
		LoginT t = login("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(t, R.id.login_username_et, "13800000001");
		type(t, R.id.login_password_et, "");
		t.findViewById(R.id.login_submit_btn).performClick();
		idle();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Every task shows a progress dialog, so no dialog at all means no request was sent.
		assertNull(ShadowDialog.getLatestDialog()); // 没有任务 (任务都带进度框)
		assertFalse(App.isLogin());
	}

	@Test
	public void theLoginPromptOpensLoginT() {
		ModifyPwdT t = Robolectric.setupActivity(ModifyPwdT.class);
		// With nobody logged in, isLoginAndLogin returns false and shows the prompt.
		assertFalse(t.isLoginAndLogin());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.positiveButton1).performClick();
		assertFalse(prompt.isShowing());
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(LoginT.class.getName(), next.getComponent().getClassName());
	}

	static void type(android.app.Activity t, int id, String text) {
		((EditText) t.findViewById(id)).setText(text);
	}
}
