/*
 * Tests the change-password screen. The server compares the old password and stores the new one as
 * an MD5 hex digest made by MD5FileNameGenerator. A wrong old password is refused, leaving the
 * stored digest unchanged and the screen open. A correct one replaces the digest, saves it as the
 * remembered login password in shared preferences and finishes the activity.
 */
package com.solmemex.t.my.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

public class ModifyPwdTTest extends AppTest {

	@Test
	public void wrongOldPasswordIsRefusedRightOneChangesIt() throws Exception {
		// Used to compute the digests the server stores, so stored values can be compared with
		// known passwords.
		MD5FileNameGenerator md5 = new MD5FileNameGenerator();
		JSONObject me = server.byMobile("13800000001");
		App.setUserInfo(Server.show(me).toString());
		ModifyPwdT t = Robolectric.setupActivity(ModifyPwdT.class);
		// 111111 differs from the seeded password 123456, whose digest is asserted below.
		type(t, R.id.old_pwd_et, "111111");
		type(t, R.id.new_pwd_et, "654321");
		type(t, R.id.confirm_pwd_et, "654321");
		t.findViewById(R.id.modify_pwd_submit_txt).performClick();
		idle();
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(md5.generate("123456"), me.getString("pwd"));
		assertFalse(t.isFinishing());

		// Only the old-password field is retyped; the new and confirm fields still hold 654321
		// from the first attempt.
		type(t, R.id.old_pwd_et, "123456");
		t.findViewById(R.id.modify_pwd_submit_txt).performClick();
		idle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(md5.generate("654321"), me.getString("pwd"));
		// The remembered password is the digest, not the plain text.
		assertEquals(md5.generate("654321"), t.getSp("SP_LAST_LOGIN_USER_PASSWORD", ""));
		assertTrue(t.isFinishing());
	}

	private static void type(ModifyPwdT t, int id, String text) {
		((EditText) t.findViewById(id)).setText(text);
	}
}
