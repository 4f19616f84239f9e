package com.solmemex.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import cc.CS;

import com.rentarex.uba.UbaWebView;
import com.solmemex.t.sub.GuideT;

import testsupport.AppTest;

public class SplashTTest extends AppTest {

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
		RuntimeEnvironment.getApplication().getSharedPreferences(CS.SHARE_PREFER, 0).edit()
				.putBoolean("SP_GUIDE_START", true).commit();
		assertEquals(UbaWebView.class.getName(), openedAfterTwoSeconds());
	}
}
