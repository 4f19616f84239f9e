/*
 * Hosts a web app in a WebView with pull-to-refresh, push registration and a JavaScript payment
 * bridge. onCreate registers push, configures the WebView, loads the app URL and queues a location
 * callback into page script. Each time a page finishes with cookies, they are reduced to a value
 * array in cookieValues before the base doTask() is invoked, and the doTask override here sends
 * cookieValues[0] with push ids to the server. Page script calls pay.pay, which runs PayTask on a
 * worker thread and hands the result to mHandler, which returns it to the page through
 * ClientCallBack with code 9000.
 */
package com.rentarex.uba;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.http.HttpResult;
import cc.util.SimpleOperation;

import com.alipay.sdk.app.PayTask;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.rentarex.uba.database.DBHandler;
import com.rentarex.uba.push.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UbaWebView extends BaseT implements SwipeRefreshLayout.OnRefreshListener {
	private static final int SDK_PAY_FLAG = 1;
	private WebView webView;
	public DBHandler dbHandler = null;
	private String[] cookieValues;
	/**
	 * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread in pay;
	 * volatile makes the latest URL visible there.
	 */
	private volatile String currentPageUrl;

	private static boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "webapp.rideshare.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.logStringCache = Utils.getLogText(getApplicationContext());
		setContentView(R.layout.webview);
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(this,
						"api_key"));
		// Push: 设置标签
		List<String> tags = new ArrayList<String>();
		PushManager.setTags(getApplicationContext(), tags);
		dbHandler = new DBHandler(this);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		webView = (WebView) findViewById(R.id.mwebView);
		WebSettings settings = webView.getSettings();
		String ua = settings.getUserAgentString();
		// Appends a fixed suffix to the default user agent, so every request from this view
		// carries it.
		webView.getSettings().setUserAgentString(ua + "/sfc_c_android");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(true);

		webView.loadUrl("http://webapp.rideshare.example");
		// Posting defers the script call until the view runs its queued work; App.mLocation is
		// placed between single quotes as is, with code 9010.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:ClientCallBack('9010','"
						+ App.mLocation + "')");
			}
		});

		// Exposes PayInterface to page script as the global "pay"; its method acts only on app
		// pages.
		webView.addJavascriptInterface(new PayInterface(), "pay");
		
		
		webView.setWebViewClient(new WebViewClient() {
			// Every navigation stays in this WebView; returning true tells it the app has handled
			// the URL.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before anything else so a pay call during loading is checked against
				// the page now loading.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
				swipeLayout.setRefreshing(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);
				if (cookie != null) {
					// Example: "username=%22bob%22; loginstatue=1" becomes "bob; 1", then splits
					// into ["bob", " 1"]. replaceAll takes a regex, but these patterns contain no
					// special characters; cookieValues[0] depends on cookie order.
					String values = cookie
							.replaceAll("%22", "")
							.replaceAll("username=", "")
							.replace("loginstatue=", "");

					cookieValues = values.trim().split(";");
					doTask();
				}
				super.onPageFinished(view, url);
				swipeLayout.setRefreshing(false);
			}

			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Clears cache and history, then lets the default handling answer the
				// resubmission, which by default does not resend the form.
				webView.clearCache(true);
				webView.clearHistory();
				super.onFormResubmission(view, dontResend, resend);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebView reports 0 to 100 and the window progress scale runs 0 to 10000, so 45
				// becomes 4500.
				UbaWebView.this.setProgress(newProgress * 100);
			}
		});
	}

	public static final int FLAG_BIND_BAIDU_PUSH_INFO = 13;

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Ignores flag and params. cookieValues stays null until a page with cookies has finished;
		// calling this before then throws.
		return HttpService.sendmsgtoph(cookieValues[0], Utils.requestId,
				Utils.channelId);
	}

	public void bindPushInfo(String pushUserId, String pushChannelId) {
		Object[] paras = { pushUserId, pushChannelId };
		// Schedules a task through SimpleOperation on INSTANCE with flag 13 and the two ids as
		// params.
		SimpleOperation.execute(UbaWebView.this, INSTANCE,
				FLAG_BIND_BAIDU_PUSH_INFO, null, paras);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back steps back in web history when there is one; otherwise the default key handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack();
				result = true;
			} else
				result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private SwipeRefreshLayout swipeLayout;

	@Override
	public void onRefresh() {
		// Reloads the app URL after a fixed 3000 ms delay and then hides the spinner;
		// onPageStarted shows it again for the new load.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("http://webapp.rideshare.example");
				swipeLayout.setRefreshing(false);
			}
		}, 3000);
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there even though pay
	 * results come from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				final String payResult = (String) msg.obj;
				System.err.println("e->:" + payResult);
				webView.post(new Runnable() {
					public void run() {
						// The result is URL-encoded with the platform default charset before it is
						// embedded in the quoted script.
						webView.loadUrl("javascript:ClientCallBack('9000','"
								+ URLEncoder.encode(payResult) + "')");
					}
				});
			}
		};
	};

	public final class PayInterface {
		@JavascriptInterface
		public void pay(String pString) {
			// Calls made while a page outside the app host is showing are ignored.
			if (!isAppPage(currentPageUrl)) {
				return;
			}
			try {
				// Drops the first and last character. A null or shorter-than-two string throws
				// here and is caught below.
				String s = pString.substring(1, pString.length() - 1);
				try {
					// If decoding fails, s keeps the stripped but undecoded text.
					s = URLDecoder.decode(s, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				final String payInfo = s;
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(INSTANCE);
						String result = alipay.pay(payInfo);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				// PayTask.pay blocks, so it runs on its own thread and its result returns through
				// a Message to mHandler.
				Thread payThread = new Thread(payRunnable);
				payThread.start();

			} catch (Exception e) {
				System.err.println("e->:" + e.toString());
			}
		}
	}
}
