/*
 * Launches the app as a home screen would, then follows it screen by screen under Robolectric.
 * Each screen is set up, idled and reported, and the next activity it starts within five seconds
 * of looper time becomes the next screen. The runner points the server properties at a fresh test
 * server before the app object exists. The loop stops after five screens or when nothing new
 * starts, and the output folder is cleared at the start of each run.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import server.Server;
import testsupport.AppTest;

/**
 * 启动命令 (README "Start"): 像启动器那样启动应用, Robolectric 做宿主.
 * 先起服务端替身并把 solmemex.server / solmemex.dianping 指向它, 再建 App; 启动清单里的启动界面 (SplashT),
 * 或 -Dstart.activity=类名 与 -Dstart.extra.键=值 给出的界面 (像 am start -n); 让计时器走,
 * 每个来到前台的界面报告: 类名、看得见的文字、截图 (PNG, 放在构建目录的 start/ 下).
 */
@RunWith(Start.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	/** 在 Robolectric 建 App 之前起服务端替身 */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> testClass) throws InitializationError {
			super(testClass);
			Server server = Server.start();
			System.setProperty("solmemex.server", server.url());
			System.setProperty("solmemex.dianping", server.url());
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Screenshot folder; without build.dir it is target/start.
	 */
	private final File out = new File(System.getProperty("build.dir", "target"), "start");
	/**
	 * Count of screens reported so far; it caps the loop and numbers the screenshot files.
	 */
	private int shown;

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start.activity");
		Intent intent;
		if (name == null) {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		} else {
			intent = new Intent().setClassName(app, name);
			for (String key : System.getProperties().stringPropertyNames()) {
				if (key.startsWith("start.extra.")) {
					// A property start.extra.userId=5 becomes extra userId with int value 5.
					putExtra(intent, key.substring("start.extra.".length()), System.getProperty(key));
				}
			}
		}
		System.out.println("服务端替身: " + System.getProperty("solmemex.server"));
		out.mkdirs();
		for (File old : out.listFiles()) {
			old.delete();
		}
		// 前台界面结束前打开的下一个界面来到前台, 直到没有新界面
		while (intent != null && shown < 5) {
			// The class named by the intent must be an Activity; asSubclass throws otherwise.
			Activity front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			AppTest.idle();
			report(front);
			intent = runTimers();
		}
	}

	/** 整数作 int, true/false 作 boolean, 其余作字符串 (与 AppT.open 按类型放的一样) */
	private static void putExtra(Intent intent, String key, String value) {
		// Nine digits at most always fit an int, so parseInt cannot overflow: 123456789 becomes an
		// int, while 1234567890 stays a string.
		if (value.matches("-?\\d{1,9}")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else {
			intent.putExtra(key, value);
		}
	}

	/** 让计时器走 5 秒 (后台任务照常做完); 有界面打开下一个界面时返回它的 Intent */
	private Intent runTimers() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			// Each round sleeps 20 ms so background threads can progress, then moves the main
			// looper on 100 ms; 50 rounds give 5 s of timer time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			// getNextStartedActivity removes the intent it returns, so one without a component,
			// such as an implicit view intent, is dropped and the wait goes on.
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	private void report(Activity front) throws Exception {
		// Counted first so files are numbered from 1, for example 1-SplashT.png.
		shown++;
		View decor = front.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(decor, texts);
		// Only the latest dialog is checked, and only while it is still showing; its texts follow
		// the 对话框: marker.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.add("对话框:");
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(out, shown + "-" + front.getClass().getSimpleName() + ".png");
		FileOutputStream os = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();

		System.out.println("前台界面 " + shown + ": " + front.getClass().getName());
		System.out.println("  文字: " + texts);
		System.out.println("  截图: " + png.getAbsolutePath());
	}

	private static void collectTexts(View v, List<String> texts) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
		// nothing; texts come in depth-first order and empty ones are skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
