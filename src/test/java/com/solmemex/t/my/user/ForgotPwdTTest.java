package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.solmemex.R;

import testsupport.AppTest;

public class ForgotPwdTTest extends AppTest {

	@Test
	public void codeThenNewPasswordTwiceResetsIt() throws Exception {
		ForgotPwdT t = Robolectric.setupActivity(ForgotPwdT.class);
		type(t, R.id.forgot_pwd_mobile_et, "13800000001");
		t.findViewById(R.id.forgot_pwd_fetch_verfiy_code_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, t.findViewById(R.id.forgot_pwd_mobile_valid_hint_txt).getVisibility());

		type(t, R.id.forgot_pwd_verfiy_code_et, server.table("validCodes").getJSONObject(0).getString("validCode"));
		t.findViewById(R.id.forgot_pwd_next_step_btn).performClick();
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

	private static void type(ForgotPwdT t, int id, String text) {
		((EditText) t.findViewById(id)).setText(text);
	}
}
