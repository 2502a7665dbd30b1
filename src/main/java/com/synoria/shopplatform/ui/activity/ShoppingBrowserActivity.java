package com.synoria.shopplatform.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.synoria.utils.Debuglog;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebChromeClient;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

@Instrumented
public class ShoppingBrowserActivity extends SmartBaseActivity implements View.OnClickListener{
	WebView webView;
	ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 21 the status bar is transparent with dark icons and its background is drawn by
		// the window; LAYOUT_STABLE keeps the content insets fixed as the system bars show or
		// hide.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(Color.TRANSPARENT);//设置透明
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		setContentView(R.layout.activity_shop_browser);
		initView();
	}

	private void initView() {

		webView = (WebView) findViewById(R.id.webview);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.rl_iv_back);
        backBtn.setOnClickListener(this);
		// The intent must carry "url", since startsWith is called on it below.
		String url = getIntent().getStringExtra("url");
		Debuglog.e("tag","url"+url);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// A wide viewport with overview mode makes pages laid out for a desktop width start zoomed
		// out to the screen width; zoom works by gesture only, because the on-screen buttons are
		// hidden below.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDisplayZoomControls(false);//去掉缩放工具栏
		webSettings.setDomStorageEnabled(true);

		MonitorWebViewClient client = new MonitorWebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!(view instanceof WebView)) {
					view.loadUrl(url);
				} else {
					WebviewInstrumentation.loadUrl(view, url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("", "onpagefinished方法！！！！！！");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void maaOnPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				super.maaOnPageStarted(view, url, favicon);
				// Gives the WebView focus at each page start so the page can take key input.
				webView.requestFocus();
			};

			@Override
			public void maaOnReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				super.maaOnReceivedSslError(view, handler, error);
				// 证书无效时不加载页面
				handler.cancel();
			};
		};
		if (!(webView instanceof WebView)) {
			webView.setWebViewClient(client);
		} else {
			WebviewInstrumentation.setWebViewClient(webView, client);
		}
		webView.setWebChromeClient(new WebChromeClient());
		String SOURCE_IP ="http://";
		String httpsSource ="https://";
		if(url.startsWith(SOURCE_IP) || url.startsWith(httpsSource)){
			if (!(webView instanceof WebView)) {
				webView.loadUrl(url);
			} else {
				WebviewInstrumentation.loadUrl(webView, url);
			}
		}else {
			if (!(webView instanceof WebView)) {
				webView.loadUrl(SOURCE_IP + url);
			} else {
				WebviewInstrumentation.loadUrl(webView, SOURCE_IP + url);
			}
		}

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

			}
		});
		
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_iv_back) {
            // The back button follows the same rule as the back key: go back in the page history
            // while possible, otherwise leave.
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回webView的上一页面
            } else {
                finish();
            }
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		// Other keys, and back with no history left, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Instrumented
	public class WebChromeClient extends MonitorWebChromeClient {
	      
	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {  
	    	try{
		    	// At 100 the bar is hidden; any lower value shows it again if hidden and sets its
		    	// level, so a new page load brings it back.
		    	if(newProgress==100){
		    		progressbar.setVisibility(View.GONE);//加载完网页进度条消失
		    	}
		    	else{
		    		if (progressbar.getVisibility()==View.GONE) {
		    			progressbar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
					}
		    		progressbar.setProgress(newProgress);//设置进度值
		    	}
	    	}catch (Exception e) {
	    	} 
	        super.onProgressChanged(view, newProgress);  
	    }  
	    @Override  
	    public void onAppReceivedTitle(WebView view, String title) {  
	        super.onAppReceivedTitle(view, title);  
	      
	    }  
	}

}
