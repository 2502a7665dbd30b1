/*
 * Shows the page named by the launching Intent's "url" extra in a WebView with JavaScript on, and
 * closes at once if no URL was passed. A plain WebViewClient keeps link navigation inside the
 * view, and Back steps through its history before leaving.
 */
package com.synoria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synoria.worldlist.R;

public class WebpageActivity extends Activity 
{	
	
	private  WebView wv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);	
		wv = (WebView) findViewById(R.id.word_web_view);
		
		Intent pIntent= getIntent(); // 用于接收移动过来的Activity传过来的值
		if(pIntent == null)
		{
			finish();
			return;
        }
		
		String strUrl = pIntent.getStringExtra("url");
		
		if (strUrl == null)
		{
			finish();
			return;
		}
		
		wv.getSettings().setJavaScriptEnabled(true);
	        
		wv.setWebViewClient(new WebViewClient());
			           
		wv.loadUrl(strUrl);
		
	}
	
			
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent msg ) 
	{		
        // Back is used up here only when there is history; otherwise default handling closes the
        // activity.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack() ) {
            wv.goBack();
            return true;
        }
        
        return super.onKeyDown(keyCode, msg);
    }
}
