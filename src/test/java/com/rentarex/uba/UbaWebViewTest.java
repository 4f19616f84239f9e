package com.rentarex.uba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.solmemex.R;

import testsupport.AppTest;

public class UbaWebViewTest extends AppTest {

	@Test
	public void backGoesBackInThePageHistory() {
		UbaWebView t = Robolectric.setupActivity(UbaWebView.class);
		idle();
		WebView web = (WebView) t.findViewById(R.id.mwebView);
		ShadowWebView shadow = shadowOf(web);
		shadow.pushEntryToHistory("http://webapp.rideshare.example");
		shadow.pushEntryToHistory("http://webapp.rideshare.example/#/order");

		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals("http://webapp.rideshare.example", web.getUrl());
		assertFalse(t.isFinishing());
	}
}
