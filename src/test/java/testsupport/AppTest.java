package testsupport;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.os.AsyncTask;
import android.os.Looper;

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
		// 后台任务做完再停, 免得它的结果落进下一个测试
		idle();
		server.stop();
	}

	/** 跑主线程队列并等后台任务, 直到 cond 成立; 10 秒不成立则失败. */
	public static void waitFor(BooleanSupplier cond) {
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
	public static void idle() {
		waitFor(() -> quiet() && sleep() && quiet());
	}

	private static boolean quiet() {
		return pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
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
