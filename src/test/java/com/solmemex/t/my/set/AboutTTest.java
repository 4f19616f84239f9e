/*
 * Checks the About screen against the test server. The server's version entry decides whether
 * tapping the version row shows a toast saying the app is current or a notice that leads to a
 * download dialog and then an install intent. Feedback opens FeedbackT, which refuses more than
 * 100 characters and otherwise stores a row tagged with the logged-in user. The three document
 * links open DocT with a type extra, and the title and content it shows must match the server seed
 * for that type. Every test opens the screen through open(), which calls idle() before returning.
 */
package com.solmemex.t.my.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class AboutTTest extends AppTest {

	/**
	 * Sets up the activity and calls idle() before returning, so the first assertions run after
	 * that work.
	 */
	private AboutT open() {
		AboutT t = Robolectric.setupActivity(AboutT.class);
		idle();
		return t;
	}

	private static String text(Activity t, int id) {
		return ((TextView) t.findViewById(id)).getText().toString();
	}

	@Test
	public void versionShownAndTheSameVersionIsTheLatest() throws Exception {
		// The server's version is set to the same value the screen shows, so the check ends in the
		// "already latest" toast rather than a dialog.
		server.version.put("version", "1.1.8");
		AboutT t = open();
		assertEquals("当前版本1.1.8", text(t, R.id.about_check_version_txt));

		t.findViewById(R.id.about_check_version_layout).performClick();
		idle();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerVersionAsksThenDownloadsAndInstalls() {
		// External storage is reported as mounted, because this test goes on through the download
		// step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutT t = open();
		// The server's version entry is left as it is, so the check answers with a newer version
		// (2.0.0, as the notice text asserts).
		t.findViewById(R.id.about_check_version_layout).performClick();
		idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("有最新版本 2.0.0"));

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs exactly one queued main-looper task, enough to show the download dialog without
		// draining the whole download first.
		shadowOf(Looper.getMainLooper()).runOneTask();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(download.isShowing());
		assertNotNull(download.findViewById(R.id.progress));

		// 下载完: 关掉对话框, 打开安装
		waitFor(() -> !download.isShowing());
		// The install request is started from the application context, so it is read from the
		// application's queue rather than the activity's; its MIME type is the one for Android
		// package files.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aLaterPatchWithTwoDigitsIsNewer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1.1.10 must count as newer than 1.1.8: compared part by part as numbers, 10 > 8, whereas
		// a plain string comparison would rank "1.1.10" lower because '1' < '8'.
		server.version.put("version", "1.1.10");
		AboutT t = open();
		t.findViewById(R.id.about_check_version_layout).performClick();
		idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("有最新版本 1.1.10"));
	}

	@Test
	public void feedbackThroughFeedbackTRefusesTooLong() throws Exception {
		// Logs in as user 1, so the stored feedback row is expected to carry userid 1.
		App.setUserInfo(Server.show(server.byId(1)).toString());
		AboutT t = open();
		t.findViewById(R.id.about_feedback_txt).performClick();
		Intent i = shadowOf(t).getNextStartedActivity();
		FeedbackT f = Robolectric.buildActivity(FeedbackT.class, i).setup().get();
		EditText content = (EditText) f.findViewById(R.id.feedback_content_et);

		// A new char[101] holds 101 '\0' characters; replacing them gives 101 copies of one
		// character, one over the 100 limit.
		content.setText(new String(new char[101]).replace('\0', '字'));
		f.findViewById(R.id.feedback_submit_txt).performClick();
		idle();
		assertEquals("意见内容不多于100字", ShadowToast.getTextOfLatestToast());
		// The refused attempt must leave the feedbacks table empty.
		assertEquals(0, server.table("feedbacks").length());

		content.setText("希望能按距离筛选");
		f.findViewById(R.id.feedback_submit_txt).performClick();
		idle();
		JSONObject row = server.table("feedbacks").getJSONObject(0);
		assertEquals("希望能按距离筛选", row.getString("content"));
		assertEquals(1, row.getInt("userid"));
		Dialog done = ShadowDialog.getLatestDialog();
		// Confirming the dialog shown after a successful submit must finish FeedbackT.
		done.findViewById(R.id.positiveButton1).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void theThreeDocumentsThroughDocT() throws Exception {
		AboutT t = open();
		int[] ids = { R.id.aboue_jianjie_txt, R.id.aboue_shouce_txt, R.id.aboue_xieyi_txt };
		// Types are paired by index with the ids above, so the three links must send 12, 10 and 11
		// in that order.
		int[] types = { 12, 10, 11 };
		for (int n = 0; n < 3; n++) {
			t.findViewById(ids[n]).performClick();
			Intent i = shadowOf(t).getNextStartedActivity();
			assertEquals(types[n], i.getIntExtra("type", 0));
			DocT doc = Robolectric.buildActivity(DocT.class, i).setup().get();
			idle();
			// The seed keys its documents by the type as a string, hence the "" + types[n]
			// conversion.
			JSONObject seed = server.seed.getJSONObject("documents").getJSONObject("" + types[n]);
			assertEquals(seed.getString("title"), text(doc, R.id.navi_title_txt));
			assertEquals(seed.getString("content"), text(doc, R.id.doc_content_txt));
		}
	}
}
