package com.synoria.map.jsbridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Debuglog;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import wendu.dsbridge.CompletionHandler;

/**
 * Web page of the map site (for example the 720° panorama of a street-view point) that talks to
 * the app through the JavaScript bridge: the page calls the methods of JsUserApi (no namespace,
 * e.g. "GetUserInfo") and JsEchoApi ("echo.syn", "echo.asyn").
 * Extras: "url", a page of the map site relative to BASE_URL or a full address, and "isTitle",
 * whether the title bar (with the page's title) is shown.
 */
@Instrumented
public class jsWebActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Address of the map site's pages; a relative "url" extra such as "panorama720?lon=..." is
	 * appended to it (as StreetScape720WebActivity does).
	 */
	public static final String BASE_URL = "https://maps.example/#/";

	private ProgressBarWebView mWebView;
	private final Object userApi = new JsUserApi();
	private final Object echoApi = new JsEchoApi();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_js_web);
		boolean isTitle = getIntent().getBooleanExtra("isTitle", false);
		View titleLayout = findViewById(R.id.title_layout);
		titleLayout.setVisibility(isTitle ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mWebView = (ProgressBarWebView) findViewById(R.id.webView);
		mWebView.setTitleTextView((TextView) findViewById(R.id.top_bar_title));
		initWebView();
		String url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:")) {
			url = BASE_URL + url;
		}
		WebviewInstrumentation.loadUrl(mWebView, url);
	}

	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		mWebView.addJavascriptInterface(new Bridge(), "_dsbridge");
		MonitorWebViewClient client = new MonitorWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the map site's pages are loaded here, where the bridge is; a link to another
				// site opens outside the app.
				Uri target = Uri.parse(url);
				Uri site = Uri.parse(BASE_URL);
				if (!site.getScheme().equals(target.getScheme()) || !site.getHost().equals(target.getHost())) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						Debuglog.i("jsWebActivity", "no app for " + url);
					}
					return true;
				}
				WebviewInstrumentation.loadUrl(view, url);
				return true;
			}

			@Override
			public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.maaOnReceivedSslError(view, handler, error);
				handler.cancel();
			}
		};
		WebviewInstrumentation.setWebViewClient(mWebView, client);
	}

	/**
	 * The object the page's bridge script reaches as window._dsbridge. call(name, args) runs the
	 * @JavascriptInterface method "name" ("namespace.name" for another API object) with
	 * args = {"data": argument, "_dscbstub": callback name}. A method taking a CompletionHandler
	 * answers later through the page's callback function; any other answers at once. The answer is
	 * {"code": 0, "data": value}, or code -1 when there is no such method.
	 */
	private class Bridge {
		@JavascriptInterface
		public String call(String name, String args) {
			JSONObject answer = new JSONObject();
			try {
				answer.put("code", -1);
				Object api = userApi;
				String methodName = name;
				int dot = name == null ? -1 : name.lastIndexOf('.');
				if (dot > 0) {
					String namespace = name.substring(0, dot);
					methodName = name.substring(dot + 1);
					api = "echo".equals(namespace) ? echoApi : null;
				}
				if (api == null || methodName == null) {
					return answer.toString();
				}
				JSONObject argObj = TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
				Object data = argObj.opt("data");
				final String callback = argObj.optString("_dscbstub", null);
				Method async = findMethod(api, methodName, true);
				if (async != null) {
					async.invoke(api, data, new Answer<Object>(callback));
					answer.put("code", 0);
					return answer.toString();
				}
				Method sync = findMethod(api, methodName, false);
				if (sync != null) {
					Object ret = sync.invoke(api, data);
					answer.put("code", 0);
					answer.put("data", ret == null ? JSONObject.NULL : ret);
				}
			} catch (Exception e) {
				Debuglog.i("jsWebActivity", "bridge call " + name + " failed: " + e);
			}
			return answer.toString();
		}
	}

	/**
	 * The public @JavascriptInterface method with this name taking (Object) or, for asynchronous
	 * ones, (Object, CompletionHandler).
	 */
	private static Method findMethod(Object api, String name, boolean async) {
		for (Method m : api.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getAnnotation(JavascriptInterface.class) == null) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			if (async && types.length == 2 && types[1] == CompletionHandler.class) {
				return m;
			}
			if (!async && types.length == 1) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Hands an asynchronous answer to the page's callback function; complete ends the call,
	 * setProgressData keeps it open.
	 */
	private class Answer<T> implements CompletionHandler<T> {
		private final String callback;

		Answer(String callback) {
			this.callback = callback;
		}

		@Override
		public void complete(T retValue) {
			send(retValue, true);
		}

		@Override
		public void complete() {
			send(null, true);
		}

		@Override
		public void setProgressData(T value) {
			send(value, false);
		}

		private void send(T value, boolean done) {
			if (TextUtils.isEmpty(callback)) {
				return;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("code", 0);
				json.put("data", value == null ? JSONObject.NULL : value);
			} catch (JSONException e) {
				return;
			}
			final String script = "window." + callback + "&&window." + callback + "(" + json.toString() + ");"
					+ (done ? "delete window." + callback + ";" : "");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						mWebView.evaluateJavascript(script, null);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		mWebView.removeJavascriptInterface("_dsbridge");
		mWebView.destroy();
		super.onDestroy();
	}
}
