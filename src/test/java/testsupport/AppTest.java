/*
 * Gives each Robolectric test its own test server, with the server properties pointing at it, and
 * routes AsyncTasks through a counting executor. That count lets idle and waitFor pump the main
 * looper until background work, the platform thread pool and the looper are all quiet. stopServer
 * idles before shutting anything down.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import cc.AppT;
import cc.http.HttpResult;

import server.Server;

/**
 * 测试基类: 每个测试起一个服务端替身 (server.Server), 系统属性 solmemex.server / solmemex.dianping 指向它.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Server server;

	/** 已交给 AsyncTask 而还没跑完的任务数 */
	private static final AtomicInteger pending = new AtomicInteger();

	@Before
	public void startServer() {
		// Each task counts up before it is queued and down in finally, so a task that throws still
		// lets idle end; SERIAL_EXECUTOR runs tasks one at a time in order.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		server = Server.start();
		System.setProperty("solmemex.server", server.url());
		System.setProperty("solmemex.dianping", server.url());
	}

	@After
	public void stopServer() {
		// 后台任务 (含 App 启动时的) 做完、图片任务停下再停, 免得结果落进下一个测试
		idle();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
		server.stop();
	}

	/** 验证码读秒的 Timer 线程不随测试结束, 测完停掉它 (字段 timer) */
	public static void stopTimer(Activity t) {
		Timer timer = ReflectionHelpers.getField(t, "timer");
		if (timer != null) {
			timer.cancel();
		}
	}

	/** 跑主线程队列并等后台任务, 直到 cond 成立; 10 秒不成立则失败. */
	public static void waitFor(BooleanSupplier cond) {
		// The 10 second limit is wall-clock time, checked after each looper pass, with a 20 ms
		// pause between passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			sleep();
		}
	}

	/** 跑到后台 AsyncTask 都做完、主线程队列空 (两次查看都如此). */
	/** Task 0's reply lands after the screen was left while its request was on its way. */
	public static void answerAfterLeaving(Class<? extends AppT> screen) throws Exception {
		ActivityController<? extends AppT> c = Robolectric.buildActivity(screen).setup();
		idle();
		// doTask runs on the test thread, so the reply is ready before the screen is paused,
		// stopped and destroyed.
		HttpResult answer = c.get().doTask(0, new Object[0]);
		c.pause().stop().destroy();
		c.get().taskDone(0, answer);
	}

	public static void idle() {
		// Quiet is checked twice, 20 ms apart, so work that a finishing task posts or starts in
		// between is caught; sleep returns true only so it fits inside the condition.
		waitFor(() -> quiet() && sleep() && quiet());
	}

	private static boolean quiet() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool's task and completed counts match only when it has nothing queued or running.
		return pending.get() == 0 && pool.getTaskCount() == pool.getCompletedTaskCount()
				&& shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static boolean sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return true;
	}
}
