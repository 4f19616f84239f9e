/*
 * Tests UbaWebView through the Robolectric shadow of its web view. It covers the first load and
 * the user agent, pull-to-refresh, the back key, and the pay bridge that page scripts reach as
 * pay. open() starts the activity and keeps the web view and its shadow for every test. The pay
 * tests show that the bridge acts only while the current page is on the web app host. In that case
 * it unquotes and decodes the order string, hands it to PayTask, and reports the result back by
 * loading a javascript ClientCallBack URL.
 */
package com.rentarex.uba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.solmemex.R;

import testsupport.AppTest;

public class UbaWebViewTest extends AppTest {

	private static final String HOME = "http://webapp.rideshare.example";

	private UbaWebView t;
	private WebView web;
	private ShadowWebView shadow;

	@Before
	public void open() {
		t = Robolectric.setupActivity(UbaWebView.class);
		idle();
		web = (WebView) t.findViewById(R.id.mwebView);
		shadow = shadowOf(web);
	}

	@Test
	public void loadsTheWebAppAndPullToRefreshReloads() {
		// 网页之后送去位置
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:ClientCallBack('9010'"));
		assertTrue(web.getSettings().getUserAgentString().endsWith("/sfc_c_android"));

		web.loadUrl(HOME + "/#/order");
		t.onRefresh();
		// Idling for three seconds lets the delayed refresh run. The reload goes to the home URL,
		// not to the order page that was showing.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(HOME, shadow.getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInThePageHistory() {
		shadow.pushEntryToHistory(HOME);
		shadow.pushEntryToHistory(HOME + "/#/order");

		// With two history entries, back returns to the earlier one and leaves the activity open
		// instead of finishing it.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals(HOME, web.getUrl());
		assertFalse(t.isFinishing());
	}

	@Test
	public void payFromTheWebAppAnswersUnpaid() throws Exception {
		// onPageStarted records the page that the bridge later checks, here a page on the home
		// host. The pay argument arrives quoted and URL-encoded, and lastOrderInfo shows that both
		// are removed before PayTask sees it.
		shadow.getWebViewClient().onPageStarted(web, HOME + "/#/pay", null);
		((UbaWebView.PayInterface) shadow.getJavascriptInterface("pay")).pay("\"order%3D1\"");
		// The result arrives asynchronously, so the test polls for the callback URL rather than
		// idling once.
		waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:ClientCallBack('9000'"));

		assertEquals("order=1", PayTask.lastOrderInfo);
		assertEquals("javascript:ClientCallBack('9000','" + URLEncoder.encode(PayTask.UNPAID, "utf-8") + "')",
				shadow.getLastLoadedUrl());
	}

	@Test
	public void payFromAnotherHostDoesNothing() throws Exception {
		PayTask.lastOrderInfo = null;
		shadow.getWebViewClient().onPageStarted(web, "http://other.example/", null);
		((UbaWebView.PayInterface) shadow.getJavascriptInterface("pay")).pay("\"order%3D1\"");
		// There is no callback to wait for here, so a short sleep followed by idle gives any
		// background work time to finish before the test checks that nothing happened.
		Thread.sleep(200);
		idle();

		assertNull(PayTask.lastOrderInfo);
		assertFalse(shadow.getLastLoadedUrl().startsWith("javascript:ClientCallBack('9000'"));
	}
}
