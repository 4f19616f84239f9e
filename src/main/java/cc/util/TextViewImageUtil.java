/*
 * Renders HTML text into a TextView, loading its images from a file cache or fetching them over
 * the network. The image getter looks up each image source by the hash of its unquoted address in
 * the cache folder. On a miss it starts a download thread, which writes the file and posts to the
 * handler. The handler then re-renders the whole HTML, so the getter finds the cached file on that
 * pass. The shared downloaded flag stops cache misses from starting downloads once any download
 * has ended.
 */
package cc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class TextViewImageUtil {
	private TextView contentTxt;

	private String content;

	private int MARGIN = 10;

	public TextViewImageUtil(TextView contentTxt, String content) {
		this.contentTxt = contentTxt;
		this.content = content;
		// The image margin grows with the configured maximum width; for example, a width of 720
		// falls below 800 and gives a margin of 14.
		long screenWidht = ImageUtil.MAX_WIDTH_BIG;
		MARGIN = screenWidht < 500 ? 10 : screenWidht < 800 ? 14 : // 图片间距
				screenWidht < 1000 ? 18 : screenWidht < 2000 ? 22 : 25;
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this object, and the
	 * re-render with setText runs on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			contentTxt.setText(Html.fromHtml(content, iamgeGetter, null));
		}
	};

	// One task per image, each carrying its own address.
	private Runnable mdownRunnable(final String url) {
		return new Runnable() {
			public void run() {
				downloadServerBitmap(url);
				mHandler.sendEmptyMessage(0);
			}
		};
	}

	public Html.ImageGetter iamgeGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			String urlStr = null;
			Drawable drawable = null;
			try {
				urlStr = source.replaceAll("\"", "");
				String filename = String.valueOf(urlStr.hashCode());
				File f = new File(ImageUtil.getDir("cache"), filename);
				if (f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					if (bitmap != null) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// Both branches scale the cached image to the maximum width minus both
						// margins, keeping its aspect ratio. For example, width 720 and margin 14
						// give 692, so a 1384x1000 image becomes 692x500.
						int photoWidth = (int) (ImageUtil.MAX_WIDTH_BIG - 2 * MARGIN);
						if (width > photoWidth) {
							int tempH = height * photoWidth / width;
							width = photoWidth;
							height = tempH;
						} else {
							int tempHeight = height * photoWidth / width;
							width = photoWidth;
							height = tempHeight;
						}
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
					drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} else if (!downloaded) {
					download(urlStr);
				}
			} catch (Exception e) {
				ALog.e(e);
				drawable = null;
			}

			return drawable;
		}
	};

	public void download(String url) {
		new Thread(mdownRunnable(url)).start();
	}

	private boolean downloaded = false;

	private void downloadServerBitmap(String url) {
		// The file name must match the getter's: the hash of the same unquoted address.
		String filename = String.valueOf(url.hashCode());
		File f = new File(ImageUtil.getDir("cache"), filename);
		OutputStream output = null;
		InputStream input = null;
		try {
			int DEFAULT_BUFFER_SIZE = 1024 * 4;
			input = new URL(url).openConnection().getInputStream();
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			output = new FileOutputStream(f);
			for (int n; (n = input.read(buffer)) != -1;) {
				if (n > 0)
					output.write(buffer, 0, n);
			}
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file must not stay in the cache as if it were whole.
			f.delete();
		} finally {
			downloaded = true;
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
