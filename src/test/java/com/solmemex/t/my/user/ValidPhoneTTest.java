/*
 * Tests phone verification in ValidPhoneT for a newly added user whose mobile is prefilled. A code
 * is requested. A wrong code leaves isVerified at 0, while the real code sets it to 1 on both the
 * server row and the cached user info, after which the activity finishes with 200.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class ValidPhoneTTest extends AppTest {

	@Test
	public void wrongCodeIsRefusedRightCodeMarksTheUserVerified() throws Exception {
		JSONObject u = server.addUser("13900000009", new MD5FileNameGenerator().generate("123456"));
		App.setUserInfo(Server.show(u).toString());
		ValidPhoneT t = Robolectric.setupActivity(ValidPhoneT.class);
		EditText codeEt = (EditText) t.findViewById(R.id.reg_valid_code_et);
		assertEquals("13900000009", ((EditText) t.findViewById(R.id.reg_mobile_et)).getText().toString());

		t.findViewById(R.id.reg_fetch_valid_code_btn).performClick();
		idle();
		String code = server.table("validCodes").getJSONObject(0).getString("validCode");
		// Uses the same scheme as registration, so the typed code never matches the real one.
		codeEt.setText(code.equals("0000") ? "1111" : "0000");
		t.findViewById(R.id.valid_phone_ok_btn).performClick();
		idle();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast()); // 服务端核对
		// optInt yields 0 when the field is absent, so this holds whether the new user has no flag
		// or a 0.
		assertEquals(0, u.optInt("isVerified"));

		codeEt.setText(code);
		t.findViewById(R.id.valid_phone_ok_btn).performClick();
		idle();
		assertEquals(1, u.getInt("isVerified"));
		assertEquals(1, App.getUserInfo().optInt("isVerified"));
		assertEquals(200, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());
		stopTimer(t);
	}
}
