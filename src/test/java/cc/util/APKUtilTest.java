/*
 * Checks that a download whose URL the test server cannot serve still posts DOWN_OVER to the
 * caller's handler and leaves nothing to install.
 */
package cc.util;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.CS;

import testsupport.AppTest;

public class APKUtilTest extends AppTest {

	/** 下载地址在服务端没有: 界面仍收到下载结束, 不再等下去, 也没有可装的文件 */
	@Test
	public void aFailedDownloadStillEndsTheWait() {
		// External storage is marked mounted so the download reaches the network step instead of
		// stopping for missing storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Integer> got = new ArrayList<Integer>();
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records every message code the downloader posts to the main-thread handler.
				got.add(msg.what);
			}
		};
		APKUtil apk = new APKUtil("9.9.9", server.url() + "/upload/temp/none.apk", ui);
		apk.downloadApk();
		// Waits for the end message, which must arrive even though the download failed.
		waitFor(() -> got.contains(CS.DOWN_OVER));
		// No file was saved, so installing must report false.
		assertFalse(apk.installApk());
	}
}
