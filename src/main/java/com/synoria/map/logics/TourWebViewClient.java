/*
 * WebView client for tour pages: after each page loads it injects script that routes every image
 * click to window.imagelistner.openImage, and for the first load only it jumps to the anchor set
 * by setTag. Link clicks are intercepted: poiid, tourid and guideid links carry an id after the
 * colon and are handled later on CommonApplication.zorroHandler by opening map, trip or guide
 * screens, while any other URL is handed to an outside viewer.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.MapActivity;
import com.synoria.map.WebViewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Instrumented
public class TourWebViewClient extends MonitorWebViewClient {
    private Activity m_activity;
    /**
     * True until the anchor script first runs and never set back, so later page loads in the same
     * client do not jump again.
     */
    boolean isClick = true;
    private String tag;
    private String jsString;

    public TourWebViewClient(Activity activity){
        this.m_activity = activity;
    }

    /**
     * For example tag "day2" yields a script setting location.hash="day2", which scrolls to that
     * anchor.
     */
    public void  setTag(String tag){
        this.tag = tag;
        jsString = "javascript:(function(){"+
                "  location.hash="+"\""+tag+"\";"+
                "})()";
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // JavaScript must be on before the scripts below can run.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        // The parameter is typed WebView, so this is true for any non-null view and scripts go
        // through WebviewInstrumentation.loadUrl.
        boolean isWebview = view instanceof WebView;
		String imgShowLarge = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);" +
                "    }  " +
                "}" +
                "})()"; 
			
		if(!isWebview){
            view.loadUrl(imgShowLarge);
        }else{
            WebviewInstrumentation.loadUrl(view, imgShowLarge);
        }
		
        // Runs only when a tag was set and only on the first finished load.
        if(!TextUtils.isEmpty(tag) && isClick){
            if(!isWebview){
                view.loadUrl(jsString);
            }else{
                WebviewInstrumentation.loadUrl(view, jsString);
            }
            isClick = false;
        }
    }

    @Override
    public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
        view.getSettings().setJavaScriptEnabled(true);
        super.maaOnPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The id follows the first colon: "poiid:123" splits to "123"; a non-numeric id throws
        // NumberFormatException and a missing colon throws ArrayIndexOutOfBoundsException, both
        // inside the posted runnable.
        if(url.startsWith("poiid")){
            Debuglog.i("url", url);
            // Posting lets the method return true at once; the lookup and navigation run later on
            // the handler's thread.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the existing map stack before a new MapActivity starts.
                    if (ActivityUtils.isExist2Map()) {
                        ActivityUtils.clearMap2Map();
                    }
                    List<InfoBarItem> infoList = new ArrayList<InfoBarItem>();
                    TripPoiInfoBean poiInfoBean = CTopWnd.GetTourPoiDescById(Integer.parseInt(url.split(":")[1]));
                    InfoBarItem barItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfoBean,"");
                    infoList.add(barItem);

                    Intent intent = new Intent(m_activity, MapActivity.class);
                    intent.setAction("search_result");
                    intent.putExtra("InfoBarItem", barItem);
                    // The list holds just the one item built above.
                    intent.putExtra("InfoBarList", (Serializable)infoList);
                    intent.putExtra("mode", 1);
                    intent.putExtra("poiHighLight", 1);
                    m_activity.startActivity(intent);
                }
            });


            return true;
        }else if(url.startsWith("tourid")){
            Debuglog.i("url", url);
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isExist2Map()) {
                        ActivityUtils.clearMap2Map();
                    }
                    // Trip ids are parsed as long, unlike POI ids.
                    NewTripBean tripBean = CTopWnd.GetNewTripById(Long.parseLong(url.split(":")[1]));
                    LinkedList<NewTripBean> trips = new LinkedList<NewTripBean>();
                    trips.add(tripBean);
                    SearchLogic.getInstance().clickItemShowFullPoiInfo(m_activity, PoiLogic.getInstance().newTrip2InfoBarList(trips), PoiLogic.getInstance().newTrip2InfoBar(tripBean), 1, -1);
                }
            });

            return true;
        }else if(url.startsWith("guideid")){
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(m_activity, WebViewActivity.class);
                    intent.putExtra("key", -2);
                    // The guide id is passed on as a string without parsing.
                    intent.putExtra("guideid", url.split(":")[1]);
                    m_activity.startActivity(intent);
                }
            });

            return true;
        }else{
            // Any other URL, http included, leaves the WebView; startActivity throws
            // ActivityNotFoundException when no app can open it, and returning true keeps the
            // WebView from loading it itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_activity.startActivity(intent);
            return true;
        }
    }
}
