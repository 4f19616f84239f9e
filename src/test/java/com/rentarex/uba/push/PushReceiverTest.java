/*
 * Follows one push flow end to end in a single test, where each step relies on state left by the
 * step before. First, App start binds the push service and stores the ids on the logged-in user.
 * Next, a web login sends the same ids under the username cookie of the page. Then a type 8
 * message updates the cached coin count. Finally, a notification click with no foreground screen
 * opens SplashT, which passes the payload on to T0T.
 */
package com.rentarex.uba.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cc.CS;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.rentarex.uba.UbaWebView;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.SplashT;
import com.solmemex.t.T0T;

import server.Server;
import testsupport.AppTest;

public class PushReceiverTest extends AppTest {

	private static void broadcast(Intent i) {
		// Limiting the broadcast to the app's package delivers it to the app's own receivers, and
		// idle then runs them.
		RuntimeEnvironment.getApplication().sendBroadcast(i.setPackage("com.solmemex"));
		idle();
	}

	@Test
	public void bindMessageAndNotificationClick() throws Exception {
		JSONObject me = server.byId(1);
		App.setUserInfo(Server.show(me).toString());
		// Marking the guide as seen sends the splash screen past the guide later in the test.
		RuntimeEnvironment.getApplication().getSharedPreferences(CS.SHARE_PREFER, 0).edit().putBoolean("SP_GUIDE_START", true)
				.commit();
		// App 启动: 推送服务答绑定, 绑到登录用户
		App.getInstance().onCreate();
		// Binding answers asynchronously, so the test waits until the server record has a
		// channelId.
		waitFor(() -> me.has("channelId"));
		assertEquals(Utils.userId, me.getString("pushUserId"));
		assertEquals(Utils.channelId, me.getString("channelId"));

		// 网页登录了: 送同样的 id
		ActivityController<UbaWebView> c = Robolectric.buildActivity(UbaWebView.class).setup();
		idle();
		WebView web = (WebView) c.get().findViewById(R.id.mwebView);
		// The cookie holds a quoted, URL-encoded username. The webPush row shows that it is
		// decoded before it is sent.
		CookieManager.getInstance().setCookie("http://webapp.rideshare.example", "username=%2213800000001%22");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://webapp.rideshare.example");
		idle();
		JSONObject row = server.table("webPush").getJSONObject(0);
		assertEquals("13800000001", row.getString("username"));
		assertEquals(me.getString("channelId"), row.getString("channelId"));
		assertEquals(Utils.requestId, row.getString("requestId"));

		// 推送内容: 前台界面改缓存的金币
		broadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message",
				"{\"custom_content\":{\"type\":8,\"refId\":1,\"value\":77}}"));
		assertEquals(77, App.getUserInfo().optInt("coin"));

		// 没有前台界面时点通知: SplashT 带 notifyData, 登录用户进首页
		c.pause();
		broadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED).putExtra("title", "拼")
				.putExtra("customContentString", "{\"type\":1,\"refId\":1}"));
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashT.class.getName(), splash.getComponent().getClassName());
		SplashT t = Robolectric.buildActivity(SplashT.class, splash).setup().get();
		// Two seconds of looper time lets the splash delay expire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent home = shadowOf(t).getNextStartedActivity();
		assertEquals(T0T.class.getName(), home.getComponent().getClassName());
		assertEquals(1, new JSONObject(home.getStringExtra("notifyData")).getJSONObject("custom_content").getInt("refId"));
	}
}
