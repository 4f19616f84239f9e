package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmemex.R;

import testsupport.AppTest;

public class RestaurantDTTest extends AppTest {

	@Test
	public void detailModeShowsThePageWithoutPickButton() throws Exception {
		// PinAllAdapter 的用法: 拼饭的店名 + 网页
		String url = server.url() + "/restaurant/2";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RestaurantDT.class)
				.putExtra("data", new JSONObject().put("name", "海底捞").put("business_url", url).toString())
				.putExtra("detailMode", true);
		RestaurantDT t = Robolectric.buildActivity(RestaurantDT.class, i).setup().get();

		assertEquals("海底捞", ((TextView) t.findViewById(R.id.navi_title_txt)).getText().toString());
		assertEquals(url, shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, t.findViewById(R.id.navi_right_layout).getVisibility());
	}
}
