/*
 * Shows a travel book or information page as HTML in a ScrollWebView, taking the content from an
 * online request by id, from the intent's text or from a native lookup by id. All three paths end
 * in a LOAD_SOURCE_DATA message on mUpdateHandler, whose getData call rewrites image tags to
 * online URLs, fills files and records, and loads the page. The JavaScript bridge's openImage
 * reads those two lists to open a picture preview at the tapped image. Voice playback is driven
 * both by clicks on the TTS button and by ttsListener events, all routed through mUpdateHandler;
 * the listener is registered in onCreate and removed in onDestroy.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.ScrollWebView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.google.gson.internal.LinkedTreeMap;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.TravelbookSpecificDetail;
import com.zalsario.sdk.monitor.MonitorWebChromeClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class TbWebViewActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Online picture URLs in page order, filled by getData; it is kept parallel to records, so the
     * same index addresses the same image in both lists.
     */
    private List<String> files = new ArrayList<String>();
    /**
     * Image file names such as "p1.jpg" in page order; openImage matches the last path segment of
     * a tapped image's src against these to pick the preview start index.
     */
    private List<String> records = new ArrayList<String>();
    private boolean isTravelBookList = false;

    private Context mContext;

    private ScrollWebView webView;
    private View back2Top;
    private int packageId;
    private String zipFullPath;
    private String onlinefolderPath;
    private boolean isOnlyDisplay;
    private String htmlPos;
    private boolean isOnLine;
    private long onlineTravelBookId;
    private String sourcecontent;
    private String text;
    private long travelBookId;
    private String title;
    private Intent intent;
    private String ttsString;
    private ImageView informationVoice;
    private AnimationDrawable voiceAnimation;
    /**
     * Shares the numbering of mUpdateHandler's message codes with LOAD_SOURCE_DATA and START_PLAY
     * through STOP_ANIM (1 and 3 to 6), so every value must stay distinct.
     */
    private static final int TTS_COMPLETE = 2;
    /**
     * Message 0 runs a script that reassigns each img src to itself and forces display:block, so
     * that the page tries those images again; unzipThread sends it after extraction.
     */
    private final Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // This instanceof split recurs for every WebView call: WebView instances go
                    // through WebviewInstrumentation so the monitoring SDK sees the call, anything
                    // else gets the plain method.
                    if (!(webView instanceof WebView)) {
                        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
                    } else {
                        WebviewInstrumentation.loadUrl((WebView) webView,"javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
                    }
                    Debuglog.i("pic", "加载图片");
                    break;

            }
        }
    };

    /**
     * Registered on the page as window.imagelistner in initView; the onclick handlers that
     * addImageClickListner injects call its openImage with the image src.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            if (img == null) {
                return;
            }
            int lastindex = img.lastIndexOf("/");
            String pic = img.substring(lastindex + 1, img.length());
            if (pic == null) {
                return;
            }
            int position = records.indexOf(pic);
            if (position == -1) {
                return;
            }
            Intent Intent = new Intent(TbWebViewActivity.this, WebViewPicturePreviewActivity.class);
            // files is an ArrayList, which is Serializable, so the whole list travels in this one
            // extra.
            Intent.putExtra("files", (Serializable) files);
            Intent.putExtra("position", position < 0 ? 0 : position);
            Intent.putExtra("title", title);
            startActivity(Intent);
        }
    }

    private final int LOAD_SOURCE_DATA = 1;
    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int START_ANIM = 5;
    private final int STOP_ANIM = 6;
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread; background work on zorroHandler and the online callback post here so that only
     * this thread touches the WebView and the voice icon.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SOURCE_DATA:
                    if (msg.obj != null) {
                        getData(msg.obj.toString());
                    }
                    break;
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                // Handled the same as STOP_PLAY: the icon animation stops and stopInformationTTS
                // is also called.
                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;
                case START_ANIM:
                    startVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.tour_webview);
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
        getIntentData();
        initView();
        if (isOnLine) {
            int language = Tools.getRequestLanguage();
            DialogShowLogic.showDialog(mContext,mContext.getString(R.string.processing),true);
            OnlineMapLogic.getInstance().asyncGetTravelBookDescById(onlineTravelBookId, language, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object data, boolean result) {
                    DialogShowLogic.dimissDialog();
                    if (result && data != null && data instanceof BasePoiSearcBean) {
                        LinkedTreeMap<String, Object> obj = (LinkedTreeMap<String, Object>) ((BasePoiSearcBean) data).getObj();
                        if (obj != null && obj.size() != 0 && obj.get("TB") != null) {
                            // The cast assumes that the "TB" value in the map was deserialized as
                            // a TravelbookSpecificDetail.
                            TravelbookSpecificDetail travelbookSpecificDetail = (TravelbookSpecificDetail) obj.get("TB");
                            String text = travelbookSpecificDetail.getDescription();
                            String finalContent = Tools.convertHtmlWithHeader(text);
                            sourcecontent = finalContent;
                            Message msg = new Message();
                            msg.what = LOAD_SOURCE_DATA;
                            msg.obj = sourcecontent;
                            mUpdateHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });
        } else {
            initData();
        }
    }

    /**
     * Absent extras leave the ids at 0, the flags false and the strings null; a travelBookId of 0
     * disables startPlayInfoVoice, and a null text makes initData ask CTopWnd for the content.
     */
    private void getIntentData() {
        intent = getIntent();
        isOnLine = intent.getBooleanExtra("isOnline", false);
        travelBookId = intent.getLongExtra("travelBookId", 0l);
        onlineTravelBookId = intent.getLongExtra("onlineTravelBookId", 0l);
        ttsString = intent.getStringExtra("ttsString");
        title = intent.getStringExtra("title");
        packageId = intent.getIntExtra("packageId", 0);
        zipFullPath = intent.getStringExtra("zipFullPath");
        onlinefolderPath = intent.getStringExtra("onlinefolderPath");
        htmlPos = intent.getStringExtra("htmlPos");
        text = intent.getStringExtra("text");
        isOnlyDisplay = intent.getBooleanExtra("isOnlyDisplay", false);
    }

    InformationTTSListener ttsListener = new InformationTTSListener() {

        @Override
        public void ttsStatusChanged(DetailInfoEventBean detailInfoEventBean) {
            // Events for any other id are ignored, so speech started for another item does not
            // animate this page's icon.
            if (detailInfoEventBean == null || detailInfoEventBean.getPoiId() != travelBookId) {
                return;
            }
            // Completion maps to TTS_COMPLETE, playing maps to START_ANIM, which only animates,
            // and a stopped event maps to STOP_PLAY, which also calls stopInformationTTS.
            if (detailInfoEventBean.isComplete()) {
                mUpdateHandler.sendEmptyMessage(TTS_COMPLETE);
            } else {
                if (detailInfoEventBean.isPlaying()) {
                    mUpdateHandler.sendEmptyMessage(START_ANIM);
                } else {
                    mUpdateHandler.sendEmptyMessage(STOP_PLAY);
                }
            }
        }
    };

    private void initView() {
        webView = (ScrollWebView) findViewById(R.id.webview);
        back2Top = findViewById(R.id.back2top_img);
        back2Top.setOnClickListener(this);
        webView.getSettings();
        final TourWebViewClient ttl = new TourWebViewClient(this);
        // The tag is handed to TourWebViewClient only when htmlPos is non-empty.
        if (!TextUtils.isEmpty(htmlPos)) {
            ttl.setTag(htmlPos);
        }

        // setMixedContentMode exists only from Lollipop on; this setting lets the page load its
        // resources whatever mix of schemes they use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (!(webView instanceof WebView))
            webView.setWebViewClient(ttl);
        else
            WebviewInstrumentation.setWebViewClient((WebView)webView,ttl);
        // Color 0 is fully transparent, so the window background shows behind the page.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "imagelistner" must match window.imagelistner in the script that
        // addImageClickListner injects.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

        webView.setWebChromeClient(new MonitorWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        });
        if (title != null) {
            SetTitleText(title);
        } else {
            SetTitleText(R.string.sInformation);
        }
        webView.setOnScrollChangedListener(new ScrollWebView.ScrollChangedListener() {

            @Override
            public void onScollChanged(int l, int t, int oldl, int oldt) {
                // t is the vertical offset in pixels and 10 is the threshold: going from 5 to 11
                // shows the button, going from 20 to 8 hides it, and events with t equal to oldt
                // are ignored.
                if (t != oldt && t > 10) {
                    if (back2Top.getVisibility() == View.GONE) {
                        back2Top.setVisibility(View.VISIBLE);
                    }
                } else if (t != oldt && t <= 10 && back2Top.getVisibility() == View.VISIBLE) {
                    back2Top.setVisibility(View.GONE);
                }
            }
        });
        //旅游书和资讯icon语音播放
        informationVoice = (ImageView) findViewById(R.id.infor_tts_btn);
        // The button is shown and wired only when there is text to speak; otherwise it keeps its
        // layout state and gets no click handling.
        if(!TextUtils.isEmpty(ttsString)){
            informationVoice.setVisibility(View.VISIBLE);
            informationVoice.setOnClickListener(this);
            // The animation starts at once when informationTTSPlayId is non-zero, and the
            // JavaIsSpeaking check that follows corrects it: the query runs on zorroHandler and
            // its result is applied through runOnUiThread.
            if(SynoriaApplication.informationTTSPlayId != 0){
                startVoiceAnim();
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final boolean isSpeaking = SynoriaApplication.m_topWnd.JavaIsSpeaking();
                    TbWebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSpeaking){
                                startVoiceAnim();
                            }else{
                                stopVoiceAnim();
                            }
                        }
                    });
                }
            });
        }
    }

    private void initData() {
        // Display-only text is colored and loaded directly without passing through getData, so no
        // image tags are rewritten and files and records stay empty.
        if (isOnlyDisplay) {
            String finalContent = ThemeChangeLogic.setWebviewTextColor(Tools.convertHtmlWithHeader(text));
            if (!(webView instanceof WebView))
                webView.loadDataWithBaseURL("", finalContent, "text/html", "UTF-8", "");
            else
                WebviewInstrumentation.loadDataWithBaseURL((WebView) webView, "", finalContent, "text/html", "UTF-8", "");
        } else {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    String content = null;
                    if (text == null) {
                        content = CTopWnd.GetNewTravelbookById(travelBookId);
                    } else {
                        content = text;
                    }
                    // A failed lookup becomes an empty string, so convertHtmlWithHeader always
                    // gets a non-null argument and a page still loads.
                    if (content == null) {
                        content = "";
                    }
                    // This local variable shadows the text field; only the wrapped copy is sent in
                    // the message.
                    String text = Tools.convertHtmlWithHeader(content);
                    Message msg = new Message();
                    msg.what = LOAD_SOURCE_DATA;
                    msg.obj = text;
                    mUpdateHandler.sendMessage(msg);
                }
            });
        }
    }


    public void onClickBack(View v) {
        // Only btnBack is handled, and it finishes the activity; any other id does nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
        }
    }


    private void getData(String result) {

        result =ThemeChangeLogic.setWebviewTextColor(result);
        String webContent = result;
        // The font-size rules are added only when the page lacks them; String.replace inserts them
        // before every "</style>", and a page without a style block is left unchanged.
        if (!webContent.contains("h1,h2,h3,h4,h5{font-size:18px} h6{font-size:16px} body{font-size:16px}")) {
            webContent = webContent.replace("</style>", "h1,h2,h3,h4,h5{font-size:18px} h6{font-size:16px} body{font-size:16px} </style>");
        }
        String unzippicfolder = Tools.getTourUnzipPath(getExternalFilesDir(null).getAbsolutePath(), packageId);
        ArrayList<String> picnames = new ArrayList<String>();
        int today = 0;
        // For `<img src="p1.jpg"/>` at index 0, the first quote is at 9, so beginNum is 10; endNum
        // is 12, where `.jpg"/>` starts, so picname is "p1". That tag is replaced up to endNum +
        // 7, the length of the terminator, with a 100%-wide tag pointing at the online URL that
        // hides itself on load error.
        while (true) {
            int beginIndex = webContent.indexOf("<img src", today);
            if (beginIndex < 0) {
                break;
            }
            int beginNum = webContent.indexOf("\"", beginIndex) + 1;
            int endNum = webContent.indexOf(".jpg\"/>", beginIndex);
            if (beginNum > 0 && endNum >= 0) {
                String picname = webContent.substring(beginNum, endNum);
                String picImgName  = picname+".jpg";
                records.add(picImgName);
                File picFile = new File(unzippicfolder + picImgName);
                files.add(Tools.getOnlinePicUrl(onlinefolderPath, picname, false));
                String right = "<img src=\"" + Tools.getOnlinePicUrl(onlinefolderPath, picname, false) + "\" width=100%  onerror=\"this.style.display='none';\"/>";
                String left = webContent.substring(0, beginIndex);
                webContent = left + right + webContent.substring(endNum + 7);
                // The search resumes one character past the inserted tag, so the new src is not
                // matched again; the loop ends when no "<img src" remains, or when no quote or
                // terminator follows it.
                today = beginIndex + right.length() + 1;
            } else {
                break;
            }
        }
        // An empty base URL is passed, so the images resolve only through the absolute online URLs
        // written above.
        if (!(webView instanceof WebView))
            webView.loadDataWithBaseURL("", webContent, "text/html", "UTF-8", "");
        else
            WebviewInstrumentation.loadDataWithBaseURL((WebView) webView, "", webContent, "text/html", "UTF-8", "");
    }

    private class unzipThread extends Thread {
        private ArrayList<String> m_picnames;
        private String m_unzippicfolder;
        private String zipFullPath;

        public unzipThread(ArrayList<String> picnames, String unzippicfolder, String zipFullPath) {
            m_picnames = picnames;
            m_unzippicfolder = unzippicfolder;
            this.zipFullPath = zipFullPath;
        }

        /**
         * Extraction runs first, then refresh message 0 is sent three times, at about 100, 600 and
         * 1600 ms afterwards; an interrupt skips whatever refreshes remain.
         */
        public void run() {
            Debuglog.i("pic", "进入解压图片");
            Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder, zipFullPath);
            try {
                Thread.sleep(100);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(500);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(1000);
                mRefreshHandler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Debuglog.i("pic", "完成解压图片");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back2top_img:
                // The scroll is repeated through runnable posted to mUpdateHandler, so it runs
                // again after the current event has finished.
                webView.scrollTo(0, 0);
                mUpdateHandler.postDelayed(runnable, 0);
                if(back2Top.getVisibility() == View.VISIBLE){
                    back2Top.setVisibility(View.GONE);
                }
                break;
            case R.id.infor_tts_btn:
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The speaking state is read on zorroHandler. If this item
                        // (informationTTSPlayId equals travelBookId) is speaking, the tap stops
                        // it; in every other case, including another item speaking, START_PLAY is
                        // sent.
                        if(SynoriaApplication.m_topWnd.JavaIsSpeaking()){
                            if(SynoriaApplication.informationTTSPlayId == travelBookId){
                                mUpdateHandler.sendEmptyMessage(STOP_PLAY);
                            }else{
                                mUpdateHandler.sendEmptyMessage(START_PLAY);
                            }
                        }else{
                            mUpdateHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });
                break;
        }
    }

    @android.webkit.JavascriptInterface
    public void addImageClickListner() {
        if (!(webView instanceof WebView))
            webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()");
        else
            WebviewInstrumentation.loadUrl((WebView) webView, "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()");
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            webView.scrollTo(0, 0);
        }
    };

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every resource lookup in this activity goes through Tools.getResource applied to the
        // base Resources.
        return Tools.getResource(res);

    }

    public void startVoiceAnim() {
        // Picks the day or night animation by DateUtils.isDayNight(); the drawable is kept in
        // voiceAnimation so that stopVoiceAnim can stop it later.
        if(DateUtils.isDayNight()) {
            informationVoice.setImageResource(R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }else{
            informationVoice.setImageResource(R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }
    }

    public void startPlayInfoVoice() {
        // With travelBookId 0 nothing happens, not even the animation.
        if (travelBookId != 0){
            startVoiceAnim();
            PoiUtils.startInformationTTS(travelBookId, ttsString);
        }
    }

    public void stopVoiceAnim() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        // The stopped icon comes from the current theme's typed attributes; the TypedArray is
        // recycled once the drawable has been read.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(TbWebViewActivity.this);
        Drawable stopDrawable = typedArray.getDrawable(R.styleable.myView_voice_stopped_icon);
        informationVoice.setImageDrawable(stopDrawable);
        typedArray.recycle();
    }

    public void stopPlayInfoVoice() {
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ttsListener is an inner instance that holds this activity, so it must be removed here or
        // the InformationTTSLogic singleton keeps reporting to a destroyed screen.
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
    }
}
