package com.synoria.map;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

/**
 * Shows one information page of the app (disclaimer, privacy statement, website, microblog) in a
 * web view: the "url" extra is loaded and the "title" extra stands in the top bar. Links stay
 * inside this screen; back goes back in the page history first.
 */
@Instrumented
public class ShowInfoActivity extends BaseActivity implements View.OnClickListener {
	private ProgressBarWebView mWebView;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_info);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_title);
		mWebView = (ProgressBarWebView) findViewById(R.id.webView);
	}

	private void initData() {
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		MonitorWebViewClient client = new MonitorWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebviewInstrumentation.loadUrl(view, url);
				return true;
			}

			@Override
			public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.maaOnReceivedSslError(view, handler, error);
				// A page whose certificate fails is not shown.
				handler.cancel();
			}
		};
		WebviewInstrumentation.setWebViewClient(mWebView, client);
		mWebView.setWebChromeClient(new WebChromeClient());
		// Without a title extra the bar follows the page's own title.
		if (TextUtils.isEmpty(title)) {
			mWebView.setTitleTextView(titleTv);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		WebviewInstrumentation.loadUrl(mWebView, url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
