/*
 * SplashT waits two seconds and then finishes. It opens GuideT until the guide flag is set in
 * shared preferences, and UbaWebView after that; a saved mobile number and password also log the
 * chat client in. openedAfterTwoSeconds advances the main looper by that delay and returns the
 * class name of the screen that was started.
 */
package com.solmemex.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import cc.CS;

import com.easemob.chat.EMChatManager;
import com.rentarex.uba.UbaWebView;
import com.solmemex.t.sub.GuideT;

import testsupport.AppTest;

public class SplashTTest extends AppTest {

	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(CS.SHARE_PREFER, 0);

	/** 2 秒后打开的界面 */
	private String openedAfterTwoSeconds() {
		SplashT t = Robolectric.setupActivity(SplashT.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(t.isFinishing());
		return shadowOf(t).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunOpensTheGuide() {
		assertEquals(GuideT.class.getName(), openedAfterTwoSeconds());
	}

	@Test
	public void laterRunsOpenTheWebApp() {
		sp.edit().putBoolean("SP_GUIDE_START", true).commit();
		assertEquals(UbaWebView.class.getName(), openedAfterTwoSeconds());
	}

	@Test
	public void savedPasswordLogsIntoChat() {
		// Logging out first makes the current-user check prove that the splash screen did the
		// login.
		EMChatManager.getInstance().logout();
		sp.edit().putString("SP_LAST_LOGIN_USER_MOBILE", "13800000001").putString("SP_LAST_LOGIN_USER_PASSWORD", "123456")
				.commit();
		openedAfterTwoSeconds();
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void backExits() {
		SplashT t = Robolectric.setupActivity(SplashT.class);
		// Back is pressed before the delay ends, and the activity finishes at once.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(t.isFinishing());
	}
}
