/*
 * Downloads an APK on a background thread into a fixed temp file under the external storage
 * directory. When the download finishes, it renames the file to a name carrying the version and
 * can install it through a package-archive view intent started on AppCc.INSTANCE. Progress and
 * completion reach the caller's Handler as DOWN_UPDATE and DOWN_OVER messages, and the caller
 * reads the percentage with getProgress. intercept lets another thread stop the copy loop.
 */
package cc.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import cc.AppCc;
import cc.CS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKUtil {
	/**
	 * Volatile because the download thread checks it after each chunk while other threads set it.
	 * A stop leaves the temp file unrenamed and sends no DOWN_OVER.
	 */
	private volatile boolean interceptFlag = false;
	private Handler mHandler;
	private int progress;
	private Thread downLoadThread;
	private String apkUrl;
	private String version;

	public APKUtil(String version, String apkUrl, Handler mHandler) {
		this.version = version;
		this.apkUrl = apkUrl;
		this.mHandler = mHandler;
	}

	private static final String savePath = Environment.getExternalStorageDirectory() + "/RentaRex/";

	private static final String saveFileNameTemp = savePath + "rentarex_latest_version.apk.temp";

	public boolean sdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void intercept(boolean flag) {
		this.interceptFlag = flag;
	}

	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Returns false when the versioned file is absent, as it is after a failed or stopped
	 * download.
	 */
	public boolean installApk() {
		File apkfile = getSaveFile();
		if (!apkfile.exists()) {
			return false;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		AppCc.INSTANCE.startActivity(i);
		return true;
	}
	
	public File getSaveFile(){
		StringBuilder sb = new StringBuilder();
		sb.append(savePath).append("rentarex_").append(version).append(".apk");
		return new File(sb.toString());
	}
	
	public int getProgress(){
		return progress;
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the final directory level of savePath.
					file.mkdir();
				}
				File tempFile = new File(saveFileNameTemp);
				tempFile.createNewFile();
				fos = new FileOutputStream(tempFile);
				int count = 0;
				byte buf[] = new byte[40];
				do {
					int numread = is.read(buf);
					count += numread;
					// Percentage of the reported content length; for example, 1000 of 4000 bytes
					// gives 25.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(CS.DOWN_UPDATE);
					// A read of -1 marks the end: the temp file is renamed to the versioned name,
					// and DOWN_OVER is sent before the loop exits.
					if (numread <= 0) {
						File aim = getSaveFile();
						tempFile.renameTo(aim);
						mHandler.sendEmptyMessage(CS.DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
					fos.flush();
				} while (!interceptFlag);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// 下载失败也通知界面结束等待
				mHandler.sendEmptyMessage(CS.DOWN_OVER);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(CS.DOWN_OVER);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}
	};
}
