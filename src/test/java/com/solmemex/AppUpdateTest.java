/*
 * checkVersion opens UbaWebView as the foreground screen, clears the recorded dialogs, runs the
 * version-check task, and returns the newest alert dialog or null. The tests set the server's
 * version and expect a prompt only when that version is newer. One test then follows the positive
 * button through to a saved package and an install intent.
 */
package com.solmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.rentarex.uba.UbaWebView;

import testsupport.AppTest;

/** App 的版本检查: 服务端有新版本时经 ReceiverHandler 104 在前台界面弹出更新框, 确认后下载并安装 */
public class AppUpdateTest extends AppTest {

	private AlertDialog checkVersion() {
		Robolectric.setupActivity(UbaWebView.class);
		idle();
		// Resetting first means a dialog left over from screen start-up cannot be mistaken for the
		// update prompt.
		ShadowAlertDialog.reset();
		App.getInstance().doHttpTask(App.FLAG_FETCH_CHECK_VERSION);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() throws Exception {
		server.version.put("version", "2.0.1");
		// Marks external storage as mounted before the check. The test then expects the package to
		// be saved under a RentaRex folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = checkVersion();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("是否现在就下载"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, and the install intent appears on the application
		// once it completes.
		waitFor(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
		Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
		File apk = new File(install.getData().getPath());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(apk.getPath().endsWith("/RentaRex/rentarex_2.0.1.apk"));
		assertEquals("apk placeholder", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void twoDigitVersionIsNewer() throws Exception {
		// As plain text, "10" sorts before "2". The prompt naming 10.0.0 therefore shows that
		// version parts are not compared as plain text.
		server.version.put("version", "10.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(shadowOf(checkVersion()).getMessage().toString().contains("10.0.0"));
	}

	@Test
	public void sameVersionShowsNothing() {
		// Without a change on the server the versions match, and no dialog is created.
		assertNull(checkVersion());
	}
}
