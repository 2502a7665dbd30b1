/*
 * Shows one web page in an in-app browser with a title bar, a progress bar and back, forward/stop,
 * reload and open-externally buttons. onCreate binds the views and then configures and loads the
 * WebView from the "url" intent extra. The page client records the URL for the external-browser
 * button. The inner chrome client drives the progress bar, the isLoading flag and the button icons
 * and enabled state, and answers JavaScript alerts from the report page with a dialog. Themed
 * drawables come from one TypedArray that lives until onDestroy.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebChromeClient;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

@Instrumented
public class BrowserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Its progress bar and title view are taken over in initData; all loads go through this view.
	 */
	private ProgressBarWebView mWebView;
	private ProgressBar progressbar;
	private TextView titleTv;
	private ImageView openBrowserView, backView, goView, reloadView;
	private Context mContext;
	/**
	 * True while a page is still below 100% progress; onClick then makes the forward button act as
	 * stop.
	 */
	private boolean isLoading = true;
	/**
	 * Last URL taken from a link click or a finished page; stays null until one of those happens,
	 * and the open-externally button does nothing while it is empty.
	 */
	private String currentUrl;
	/**
	 * Set just before the alert dialog is shown, so the OK handler can tell a successful report,
	 * which closes the activity, from a failed one.
	 */
	private boolean dialogReport=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		mContext=this;
		initView();
		initData();
	}
	/**
	 * Holds the theme's browser icons, indexed by R.styleable.myView_*; recycled in onDestroy, so
	 * nothing may read it after that.
	 */
	private TypedArray typedArray;
	private void initView() {
		typedArray = ThemeChangeLogic.getViewTyped(this);
		mWebView = (ProgressBarWebView) this.findViewById(R.id.webView);
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		backView = (ImageView) this.findViewById(R.id.textview_back);
		backView.setOnClickListener(this);
		goView = (ImageView) this.findViewById(R.id.textview_go);
		goView.setOnClickListener(this);
		reloadView = (ImageView) this.findViewById(R.id.textview_reload);
		titleTv = (TextView) this.findViewById(R.id.top_bar_title);
		reloadView.setOnClickListener(this);
		titleTv.setText(R.string.sLoading);
		openBrowserView=(ImageView)findViewById(R.id.general_img_btn);
		openBrowserView.setVisibility(View.VISIBLE);
		openBrowserView.setOnClickListener(this);
		openBrowserView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_browser_open_external));
	}

	private void initData() {
		// The launching intent must carry a "url" extra; initData reads it without a null check
		// before prefixing it.
		String url = getIntent().getStringExtra("url");
		Debuglog.e("tag","url"+url);
		 WebSettings settings = mWebView.getSettings();  
	     settings.setJavaScriptEnabled(true);  
	     settings.setDefaultTextEncodingName("UTF-8");
	     mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);    
	     settings.setBuiltInZoomControls(true);    
	     settings.setSupportZoom(true); 
	     settings.setUseWideViewPort(true);
	     settings.setLoadWithOverviewMode(true);
	     settings.setPluginState(WebSettings.PluginState.ON);
	     settings.setDisplayZoomControls(false);
	     settings.setDomStorageEnabled(true);
		MonitorWebViewClient webViewClient = new MonitorWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every link inside this view instead of handing it to another app: the load
				// goes through WebviewInstrumentation, the URL is recorded, and returning true
				// tells the WebView the app has handled it.
				if(!(view instanceof WebView)){
					view.loadUrl(url); 
				}else {
					WebviewInstrumentation.loadUrl(view,url);
				}
				currentUrl = url;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Reads the URL the view now reports rather than the argument, so the external
				// button opens whatever page actually ended up displayed.
				currentUrl = mWebView.getUrl();
				Log.d("", "onpagefinished方法！！！！！！");
			}
			@Override
			public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
				super.maaOnPageStarted(view, url, favicon);
				mWebView.requestFocus();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void maaOnReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.maaOnReceivedSslError(view, handler, error);
				// Any certificate error cancels the load, so pages with an invalid certificate are
				// not shown.
				handler.cancel();	
			}
		};
		// A WebView gets its client through WebviewInstrumentation so the instrumentation can wrap
		// the callbacks.
		if(!(mWebView instanceof WebView)){
			mWebView.setWebViewClient(webViewClient);
		}else{
			WebviewInstrumentation.setWebViewClient((WebView)mWebView,webViewClient);
		}
		mWebView.setTitleTextView(titleTv);
		mWebView.setWebChromeClient(new WebChromeClient());
		// Must be fetched before the first load starts, because onProgressChanged uses this field
		// from the first progress callback on.
		progressbar = mWebView.getProgressBar();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
			if(!(mWebView instanceof WebView)){
				mWebView.loadUrl(url);   
			}else {
				WebviewInstrumentation.loadUrl((WebView)mWebView,url);
			}
	    }else{
	    	if(!(mWebView instanceof WebView)){
				mWebView.loadUrl(url);   
			}else {
				WebviewInstrumentation.loadUrl((WebView)mWebView,url);
			}
	    }
	    
		mWebView.setWebChromeClient(new WebChromeClient());
		// Downloads are not handled in the view; the link is handed to whichever app accepts
		// ACTION_VIEW for it.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);  
			}
		});
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// The top bar's back button closes the activity, while textview_back only steps back in
		// the page history.
		if (i == R.id.btnBack) {
			finish();

		} else if (i == R.id.textview_back) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}

		} else if (i == R.id.textview_go) {
			// While loading, goView shows the stop icon set in onProgressChanged, so a tap stops
			// the load; otherwise it moves forward if there is history.
			if (isLoading) {
				mWebView.stopLoading();
			} else {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}

		} else if (i == R.id.textview_reload) {
			mWebView.reload();

		}else if(i==R.id.general_img_btn){
			// Any exception here is swallowed, for example when no installed app can view the URL,
			// so the tap then has no effect.
			try {
				String urlString = currentUrl;
				if (!TextUtils.isEmpty(urlString)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if(!urlString.startsWith("http")) urlString="http://"+urlString;
					Uri content_url = Uri.parse(urlString);
					intent.setData(content_url);
					startActivity(intent);
				}
			} catch (Exception e) {
			}

		}	

	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Releases the themed attributes; any later getDrawable on typedArray would fail.
		typedArray.recycle();
	}
	
	@Override
	public Resources getResources() {
		// Every resource lookup in this activity goes through Tools.getResource, including the
		// mContext.getResources() calls in onJsAlert, because mContext is this activity.
		return Tools.getResource(super.getResources());
	};
	@Instrumented
	public class WebChromeClient extends MonitorWebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			try {
				// At 100% the bar hides and the back and forward buttons are enabled with themed
				// icons or disabled with the fixed grey icons, depending on history. Below 100%
				// the forward button shows stop and the bar is shown with the new value.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
					isLoading = false;
					if (mWebView.canGoBack()) {
						backView.setClickable(true);
						backView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_browser_back));
					} else {
						backView.setClickable(false);
						backView.setImageDrawable(getResources().getDrawable(	R.drawable.icon_browser_previous_disable));
					}
					if (mWebView.canGoForward()) {
						goView.setClickable(true);
						goView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_browser_forward));
					} else {
						goView.setClickable(false);
						goView.setImageDrawable(getResources().getDrawable(	R.drawable.icon_browser_next_disable));
					}
				} else {
					goView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_browser_stop));
					isLoading = true;
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
			} catch (Exception e) {
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onAppReceivedTitle(WebView view, String title) {
			super.onAppReceivedTitle(view, title);
			// A null title leaves the existing text, which starts as the loading string.
			if (title != null) {
				titleTv.setText(title);
			}

		}

		@Override
		public boolean onJsAlert(WebView view, final String url, String message,
				final JsResult result) {
			Debuglog.e("tag","url"+url);
			// Only alerts from the report page get the custom dialog; every other alert falls
			// through to the default handling.
			if(url.contains("www.mapreport.example/report-cn.html")){
				AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				// The page reports its outcome in the alert text: exactly "00" shows the success
				// title; any other message shows the failure text and keeps the activity open.
				if("00".equals(message)){
					dialog.setTitle(mContext.getResources().getString(R.string.sReportSuccess));
					dialogReport = true;
				}else{
					dialogReport = false;
					dialog.setMessage(mContext.getResources().getString(R.string.sAlertOperateFail));
				}
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.sOK),  
	                    new DialogInterface.OnClickListener() {  
	                        public void onClick(DialogInterface dialog, int which) {  
	                            result.cancel(); 
	                            dialog.dismiss();
	                            // After a successful report the browser closes on OK.
	                            if(dialogReport){
	                            	finish();
	                            }
	                        }  
	                    });
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Cancelling the result on any dismissal, including a back press, releases
						// the page script waiting on the alert.
						result.cancel(); 
					}
				});
				dialog.show();
				// Returning true tells the WebView the alert was handled here, so it shows no
				// dialog of its own.
				return true;
			}
			return super.onJsAlert(view, url, message, result);
		}
	}
}
