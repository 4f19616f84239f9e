/*
 * Shows the web page of a restaurant passed in as JSON, titled with the restaurant's name. Unless
 * detailMode is set, a right-hand header button returns the same JSON with result 200 and closes
 * the screen.
 */
package com.solmemex.t.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

/**
 * 餐厅详情: 大众点评的商户页面 (business_url), 标题是店名. <br/>
 * 不是 detailMode 时右上角"选择"把这家餐厅带回去 (200 + data)
 */
public class RestaurantDT extends BaseT {
	@ViewInject(R.id.webview)
	private WebView webView;

	private JSONObject data;
	private boolean detailMode;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, data.optString("name"));
		if (!detailMode) {
			showViewById(R.id.navi_right_layout);
			addTextViewByIdAndStr(R.id.navi_right_txt, "选择");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must be read before initNaviHeadView, which uses both the name and
		// detailMode.
		data = AppUtil.toJsonObject(getIntentString("data"));
		detailMode = getIntentBoolean("detailMode");
		setContentView(R.layout.t0_restaurant_detail);
		initNaviHeadView();

		// 页面里的链接也在这里打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(data.optString("business_url"));
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The restaurant JSON goes back unchanged as a string under "data".
		setResult(200, new Intent().putExtra("data", data.toString()));
		goBack();
	}
}
