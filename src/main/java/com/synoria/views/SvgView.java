/*
 * Shows a junction guidance picture from local files: a background bitmap, an arrow bitmap, and an
 * SVG page rendered in a WebView. showSvg builds each path from the last segment of the
 * GuidanceInfoBean names under FileUtils.getSvgPath. setSvg instead takes decoded bitmaps and a
 * full SVG path. The constructors inflate the layout, configure the WebView, and record the
 * container size once after the first layout pass. The background is scaled to that size, which is
 * 0 by 0 before that pass.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.bean.GuidanceInfoBean;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;

@Instrumented
public class SvgView extends RelativeLayout  {

    private RelativeLayout svg_view;
    private ImageView bg;
    private ImageView arrow;
    private WebView webView;
    private Context context;
    int ivHeight;
    int ivWidth;



    public SvgView(Context context) {
        super(context);
        ivHeight=0;
        ivWidth=0;
        this.context=context;
        inflateView();
    }

    public SvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivHeight=0;
        ivWidth=0;
        this.context=context;
        inflateView();
    }

    public SvgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ivHeight=0;
        ivWidth=0;
        this.context=context;
        inflateView();
    }

    public void showSvg(GuidanceInfoBean bean){
        // Unlike the network variant, the container is always shown; missing parts are handled one
        // by one below.
        svg_view.setVisibility(VISIBLE);
        // Keeps only the text after the last '/', so "a/b/c.svg" becomes "c.svg". With no slash,
        // lastIndexOf gives -1 and the whole name is kept. sJVSVG, sJVBg and sJVArrow must all be
        // non-null.
        String svgName=bean.sJVSVG.substring(bean.sJVSVG.lastIndexOf("/")+1);
        String svg=FileUtils.getSvgPath(context) + svgName;


        String bgName=bean.sJVBg.substring(bean.sJVBg.lastIndexOf("/")+1);
        String bgPath=FileUtils.getSvgPath(context) + bgName;


        String arrowName=bean.sJVArrow.substring(bean.sJVArrow.lastIndexOf("/")+1);
        String arrowPath=FileUtils.getSvgPath(context) + arrowName;

        // isFile is false for a missing path or a directory; either case hides the WebView instead
        // of loading the page.
        if (new File(svg).isFile()) {
            webView.setVisibility(VISIBLE);
            try
            {
                // Load exceptions are only printed, and the bitmap steps below still run.
                WebviewInstrumentation.loadUrl(webView, "file://"+svg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            webView.setVisibility(GONE);
        }

        // decodeFile returns null for a missing or undecodable file, and the checks below turn
        // that into an empty ImageView.
        Bitmap bgBitmap=BitmapFactory.decodeFile(bgPath);
        Bitmap arrowBitmap=BitmapFactory.decodeFile(arrowPath);
        if (bgBitmap != null) {
            bgBitmap = Tools.getScaleBitmap(bgBitmap, ivWidth, ivHeight);
            bgBitmap= Tools.toRoundCorner(bgBitmap, Tools.dp2Px(context, 5.0f),false,false,true,true);
            bg.setImageBitmap(bgBitmap);
        } else {
            bg.setImageBitmap(null);
        }
        if (arrowBitmap != null) {
            arrow.setImageBitmap(arrowBitmap);
        } else {
            arrow.setImageBitmap(null);
        }
    }

    public void setSvg(Bitmap bgBitmap,Bitmap arrowBitmap,String svg)
    {
        svg_view.setVisibility(VISIBLE);
        if (bgBitmap != null) {
            bgBitmap = Tools.getScaleBitmap(bgBitmap, ivWidth, ivHeight);
            bgBitmap= Tools.toRoundCorner(bgBitmap, Tools.dp2Px(context, 8.0f),false,false,true,true);
            bg.setImageBitmap(bgBitmap);
        } else {
            bg.setImageBitmap(null);
        }
        if (arrowBitmap != null) {
            arrow.setImageBitmap(arrowBitmap);
        } else {
            arrow.setImageBitmap(null);
        }

        if (new File(svg).isFile()) {
            webView.setVisibility(VISIBLE);
            try
            {
                WebviewInstrumentation.loadUrl(webView, "file://"+svg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            webView.setVisibility(GONE);
        }
    }

    private void inflateView(){
        View mView= LayoutInflater.from(context).inflate(R.layout.svg_view,null);
        addView(mView);
        svg_view=(RelativeLayout)mView.findViewById(R.id.svg_view);
        bg=(ImageView)findViewById(R.id.bg);
        arrow=(ImageView)findViewById(R.id.arrow);
        webView = (WebView) mView.findViewById(com.login.R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setSupportMultipleWindows(true);

        webSetting.setBlockNetworkImage(false);
        // A transparent page background lets whatever lies beneath the WebView show through the
        // SVG.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Together with the wide-viewport and overview settings above, the minimal initial scale
        // makes the page open zoomed out rather than at full size.
        webView.setInitialScale(1);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setClickable(false);
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                Log.i("bitmap", "onGlobalLayout");
                // Captured once, then the listener removes itself, so later size changes are not
                // picked up by showSvg or setSvg.
                ivHeight= svg_view.getMeasuredHeight();
                ivWidth= svg_view.getMeasuredWidth();
                svg_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        svg_view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
