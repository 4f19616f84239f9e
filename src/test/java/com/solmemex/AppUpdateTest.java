package com.solmemex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

import com.rentarex.uba.UbaWebView;

import testsupport.AppTest;

/** App 的版本检查: 服务端有新版本时经 ReceiverHandler 104 在前台界面弹出更新框 */
public class AppUpdateTest extends AppTest {

	private AlertDialog checkVersion() {
		Robolectric.setupActivity(UbaWebView.class);
		idle();
		ShadowAlertDialog.reset();
		App.getInstance().doHttpTask(App.FLAG_FETCH_CHECK_VERSION);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() throws Exception {
		server.version.put("version", "2.0.1");
		AlertDialog dialog = checkVersion();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新版本"));
	}

	@Test
	public void sameVersionShowsNothing() {
		assertNull(checkVersion());
	}
}
