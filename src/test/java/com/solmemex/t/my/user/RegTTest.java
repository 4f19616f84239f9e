/*
 * Runs registration end to end from LoginT. LoginT opens RegT for a result with request code 300,
 * and RegT requests a code. A wrong code is refused by the server; the right code creates the
 * user, and RegDoneT shows the new invitation code. Results are passed back by hand: RegDoneT's
 * 200 goes to RegT, which finishes with 200 and stores the hashed password, and RegT's result goes
 * to LoginT, which logs the user in and starts T0T.
 */
package com.solmemex.t.my.user;

import static com.solmemex.t.my.user.LoginTTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.T0T;

import testsupport.AppTest;

public class RegTTest extends AppTest {

	@Test
	public void registerShowsTheInvitationCodeThenLoginTLogsIn() throws Exception {
		LoginT login = Robolectric.setupActivity(LoginT.class);
		login.findViewById(R.id.login_to_reg_btn).performClick();
		IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(300, reg.requestCode);
		RegT t = Robolectric.buildActivity(RegT.class, reg.intent).setup().get();

		type(t, R.id.reg_mobile_et, "13900000001");
		t.findViewById(R.id.reg_fetch_valid_code_btn).performClick();
		idle();
		String code = server.table("validCodes").getJSONObject(0).getString("validCode");
		// The wrong code always differs from the real one: "1111" when the real code is "0000",
		// otherwise "0000".
		type(t, R.id.reg_valid_code_et, code.equals("0000") ? "1111" : "0000");
		type(t, R.id.reg_password_et, "abc123");
		type(t, R.id.reg_invitation_code_et, "PB1");
		t.findViewById(R.id.reg_submit_btn).performClick();
		idle();
		// The mismatch is caught before any account is created, so the mobile still has no user.
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertNull(server.byMobile("13900000001"));

		type(t, R.id.reg_valid_code_et, code);
		t.findViewById(R.id.reg_submit_btn).performClick();
		idle();
		JSONObject u = server.byMobile("13900000001");
		// The server stores the MD5FileNameGenerator hash of "abc123", not the plain password.
		assertEquals(new MD5FileNameGenerator().generate("abc123"), u.getString("pwd"));
		// The invitation code PB1 links the new user to user 1.
		assertEquals(1, u.getInt("invitedBy"));

		Intent done = shadowOf(t).getNextStartedActivity();
		RegDoneT d = Robolectric.buildActivity(RegDoneT.class, done).setup().get();
		assertEquals(u.getString("myInvitationCode"),
				((TextView) d.findViewById(R.id.reg_done_invitation_code_txt)).getText().toString());
		d.findViewById(R.id.reg_done_btn).performClick();
		assertEquals(200, shadowOf(d).getResultCode());
		// RegDoneT's result is passed on with null data; a 200 code alone makes RegT finish with
		// 200.
		shadowOf(t).receiveResult(done, 200, null);
		assertEquals(200, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());

		// RegT leaves the hashed password in shared preferences under SP_LAST_LOGIN_USER_PASSWORD.
		assertEquals(new MD5FileNameGenerator().generate("abc123"), t.getSp("SP_LAST_LOGIN_USER_PASSWORD", ""));
		shadowOf(login).receiveResult(reg.intent, 200, shadowOf(t).getResultIntent());
		idle();
		assertEquals(u.getInt("id"), App.getUserInfo().optInt("id"));
		assertEquals(T0T.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		stopTimer(t);
	}

	@Test
	public void aRegisteredMobileGetsNoCode() {
		RegT t = Robolectric.setupActivity(RegT.class);
		type(t, R.id.reg_mobile_et, "13800000001");
		t.findViewById(R.id.reg_fetch_valid_code_btn).performClick();
		idle();
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("validCodes").length());
	}
}
