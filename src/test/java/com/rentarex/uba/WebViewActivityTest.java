/*
 * Covers three behaviours of WebViewActivity. First, the page it loads and the push binding it
 * starts. Second, the sp page, which stores a first-run flag and, in its trailing-slash form, ends
 * the activity. Third, the back key, whose effect depends on which API request the page made last.
 */
package com.rentarex.uba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.rentarex.uba.database.DBHandler;
import com.rentarex.uba.push.Utils;

import testsupport.AppTest;

public class WebViewActivityTest extends AppTest {

	private static final String HOME = "http://webapp.rideshare.example";
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void opensTheWebAppAndStartsPushWithTheManifestKey() {
		idle();
		String appBind = Utils.userId; // App 启动时用清单里的 api_key 绑定
		// Clearing the user id before launch proves that the activity binds push again itself, and
		// the binding must yield the same id as the App's start-up binding.
		Utils.userId = null;
		WebViewActivity t = Robolectric.setupActivity(WebViewActivity.class);
		idle();

		assertEquals(HOME, shadowOf(t.webview).getLastLoadedUrl());
		assertEquals(appBind, Utils.userId);
	}

	@Test
	public void spPageSetsTheFirstRunThenLogsOut() {
		WebViewActivity t = Robolectric.setupActivity(WebViewActivity.class);
		WebViewClient client = shadowOf(t.webview).getWebViewClient();

		client.onPageFinished(t.webview, HOME + "/sp#/sp");
		// Finishing the sp page stores first-run value 1 in the database but keeps the activity
		// open. The later trailing-slash form of the same page is what ends it.
		assertEquals(1, new DBHandler(t).GetFirstRun());
		assertFalse(t.isFinishing());

		client.onPageFinished(t.webview, HOME + "/sp/#/sp/");
		waitFor(t::isFinishing);
	}

	@Test
	public void backGoesHomeOnTheMainPageElseBackInHistory() {
		WebViewActivity t = Robolectric.setupActivity(WebViewActivity.class);
		ShadowWebView web = shadowOf(t.webview);
		web.pushEntryToHistory(HOME);
		web.pushEntryToHistory(HOME + "/#/topic");

		// A GetLocationTopic request marks a sub-page, so back steps through history to HOME.
		web.getWebViewClient().onLoadResource(t.webview, HOME + "/api/GetLocationTopic");
		t.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(HOME, t.webview.getUrl());

		// After a GetTopicSummary request the page counts as the main one. Back then starts the
		// home screen instead of going back in history.
		web.getWebViewClient().onLoadResource(t.webview, HOME + "/api/GetTopicSummary");
		t.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(shadowOf(t).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
