/*
 * Opens the restaurant detail RestaurantDT the way PinDT does for food pin 4. It checks that the
 * screen shows the restaurant name as title, loads the restaurant's page in the web view and hides
 * the right-hand button in this mode. It then fetches the page from the test server directly: a
 * known restaurant answers 200 with its name in the body, and an unknown id answers 404.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class RestaurantDTTest extends AppTest {

	@Test
	public void detailModeShowsThePageWithoutPickButton() throws Exception {
		// PinDT 的餐厅按钮 (拼饭 4, 海底捞): 店名 + 网页
		App.setUserInfo(Server.show(server.byId(1)).toString());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PinDT.class).putExtra("data", "{\"id\":4}");
		PinDT pin = Robolectric.buildActivity(PinDT.class, i).setup().get();
		// PinDT fills in the pin asynchronously, so the test waits until the restaurant button is
		// visible before tapping it.
		waitFor(() -> pin.findViewById(R.id.btn_food_store).getVisibility() == View.VISIBLE);
		pin.findViewById(R.id.btn_food_store).performClick();
		// Built from the intent PinDT started, so it carries the same extras.
		RestaurantDT t = Robolectric.buildActivity(RestaurantDT.class, shadowOf(pin).getNextStartedActivity()).setup().get();

		String url = server.url() + "/restaurant/2";
		assertEquals("海底捞", ((TextView) t.findViewById(R.id.navi_title_txt)).getText().toString());
		assertEquals(url, shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, t.findViewById(R.id.navi_right_layout).getVisibility());

		// 页面有这家店; 没有的店 404
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("海底捞"));
		assertEquals(404, ((HttpURLConnection) new URL(server.url() + "/restaurant/99").openConnection()).getResponseCode());
	}
}
