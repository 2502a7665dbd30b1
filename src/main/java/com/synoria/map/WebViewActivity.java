/*
 * Shows an HTML tour introduction or route description in a WebView, chosen by the integer "key"
 * extra: -1 is the tour intro, -2 a sub-tour intro for the "guideid" extra, and any other value a
 * route detail. onCreate reads the extras, wires the views, then posts the content fetch to the
 * application-wide handler. The result comes back through mUpdateHandler to getData, which
 * rewrites picture tags into local img elements and loads the page. The files and records lists
 * are filled in step during that rewrite, and JavascriptInterface.openImage uses them to open a
 * picture preview.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WebViewActivity extends BaseActivity implements View.OnClickListener
{
	private String sourcecontent;
	private WebView webView;
	private ScrollView scrollView;
	private View back2Top;
	/**
	 * Full local paths of every picture, in document order; the same index in records holds the
	 * bare file name.
	 */
	private List<String> files = new ArrayList<String>();
	private List<String> records = new ArrayList<String>();
	private Intent intent;
	private int key;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_webview);
		getIntentData();
		initView();
		initData(key);

	}

	private void getIntentData() {
		intent = getIntent();
		key = intent.getIntExtra("key",0);
		title = intent.getStringExtra("ItemText");
	}

	private void initView() {
		webView= (WebView)findViewById(R.id.webview);
		back2Top = findViewById(R.id.back2top_img);
		back2Top.setOnClickListener(this);
		scrollView = (ScrollView)findViewById(com.login.R.id.scrollView);

		webView.getSettings().setJavaScriptEnabled(true);
		WebviewInstrumentation.setWebViewClient(webView, new TourWebViewClient(this));

		webView.setBackgroundColor(0);
		// Both intro keys use a fixed title string; route details use the "ItemText" extra
		// instead.
		if(key == -1||key == -2){
			SetTitleText(com.login.R.string.sIntroduction);
		}else{
			SetTitleText(title);
		}

		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						int scrollY = v.getScrollY();
						// The back-to-top button is hidden within 10 pixels of the top and shown
						// below that; returning false leaves the ScrollView to scroll as usual.
						if (scrollY < 10) {
							if (back2Top.getVisibility()==View.VISIBLE) {
								back2Top.setVisibility(View.GONE);
							}
						} else {
							if (back2Top.getVisibility() == View.GONE) {
								back2Top.setVisibility(View.VISIBLE);
							}
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	private void initData(final int key) {

		// The fetch runs on the shared application handler and hands its result back through
		// mUpdateHandler. For key -2, "guideid" must be a numeric string or parseInt throws.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(key==-1){
					sourcecontent= CTopWnd.GetTourIntro();
				}else if(key==-2){
					sourcecontent=CTopWnd.GetSubTourIntro(Integer.parseInt(intent.getStringExtra("guideid")));
				}else{
					sourcecontent= CTopWnd.GetTourRouteDetail(key);
				}
				Message message = new Message();
				message.what = LOAD_SOURCE_DATA;
				message.obj=sourcecontent;
				mUpdateHandler.sendMessage(message);
			}
		});
	}
	private final int LOAD_SOURCE_DATA = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so getData
	 * and its WebView calls run there. msg.obj must be non-null, because toString is called on it.
	 */
	private Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==LOAD_SOURCE_DATA)
			{
				getData(msg.obj.toString());
			}
		}

	};

	@Override
	public void onClickBack(View v) {
		if(v.getId() == com.login.R.id.btnBack){
			this.finish();
		}
	}
	private void getData(String content){
		content = ThemeChangeLogic.setWebviewTextColor(content);
		ArrayList<String> unzipfilelist = null;
		String unzippicfolder =  getExternalFilesDir(null).getAbsolutePath()+"/tourpic/";
		// The tour intro is loaded as is, without picture rewriting.
		if(key==-1) {
			WebviewInstrumentation.loadDataWithBaseURL(webView, "", content, "text/html", "UTF-8", "");
		}else {
			int startpos = 0;
			// Replace each <picid=.../> tag with an <img> placed before the following </a>
			while (true) {
				int startindex = content.indexOf("<picid=", startpos);
				if (startindex < 0) break;
				int endindex = content.indexOf("/>", startindex);
				String pictureName = content.substring(startindex + 7, endindex);
				pictureName += ".jpg";

				String string1 = content.substring(0, startindex);
				String string2 = content.substring(endindex + 2);
				content = string1 + string2;
				records.add(pictureName);
				String string3;
				File f = new File(unzippicfolder+ pictureName);
				files.add(unzippicfolder + pictureName);
				if(f.exists()){
					string3 = "<img src=\"file://" + unzippicfolder + pictureName + "\" width=100%/>";
				}else{
					// A picture missing on disk is still emitted but hidden with display:none, and
					// its name is queued for unzipThread.
					if(unzipfilelist ==null)
						unzipfilelist = new ArrayList<String>();
					unzipfilelist.add(pictureName);
					string3 = "<img src=\"file://" + unzippicfolder + pictureName + "\" width=100% style=\"display:none;\"/>";
				}
				int textendindex =content.indexOf("</a>",startindex);
				content = content.substring(0, textendindex) + string3 + content.substring(textendindex);
				// The next search starts just past the inserted img, so the loop does not find the
				// same spot again.
				startpos = textendindex+string3.length()+1;
			}
			WebviewInstrumentation.loadDataWithBaseURL(webView, "", content, "text/html", "UTF-8", "");
			if(unzipfilelist!=null){
				unzipThread thread = new unzipThread(unzipfilelist,unzippicfolder);
				thread.start();
			}
		}
	}
	private final Handler mRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Case 0 sets every img to display:block, which reveals the pictures hidden in
				// getData.
				if(!(webView instanceof WebView))
					webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
				else
					WebviewInstrumentation.loadUrl(webView,"javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");

				Debuglog.i("pic","加载图片");
				break;
			}
		}
	};
	/**
	 * Holds the names of pictures that were missing and the folder they belong in.
	 */
	private class unzipThread extends Thread{

		private ArrayList<String> m_picnames;
		private String m_unzippicfolder;
		public unzipThread(ArrayList<String> picnames,String unzippicfolder){
			m_picnames = picnames;
			m_unzippicfolder = unzippicfolder;
		}
		@Override
		public void run() {
		}

	}

	public class JavascriptInterface {

			private Context context;
			public JavascriptInterface(Context context){
				this.context = context;
			}
			//定义JavaScript方法
            @android.webkit.JavascriptInterface
			public void openImage(String data){
                String substring = null;
                int idx = 0;
                if (data != null) {
                    substring = data.substring(data.lastIndexOf("/") + 1, data.length());
                    if (substring != null) {
                        idx = records.indexOf(substring);
                    }
                }
				Intent intent = new Intent(WebViewActivity.this, WebViewPicturePreviewActivity.class);
				intent.putExtra("files", (Serializable)files);
				intent.putExtra("position", idx<0?0:idx);
				intent.putExtra("title", title);
				startActivity(intent);
			}
        }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back2top_img:
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			if (back2Top.getVisibility() == View.VISIBLE) {
				back2Top.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Resources getResources() {
		return Tools.getResource(super.getResources());
	}

}
