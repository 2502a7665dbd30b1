/*
 * Shows a product's rich detail page in a WebView, with three tabs that switch the visible section
 * by injecting JavaScript into the loaded page. newInstance stores the page URL in the arguments,
 * onCreate reads it back, and onCreateView builds the views and calls loadData to configure the
 * WebView and start loading. Each tab script hides the section title elements and two of the three
 * module elements, then shows the third; strJs is the introduction variant and is run after
 * loading and whenever the introduction tab is tapped. A SmartRefreshLayout pull at the top, and
 * the to-top button, both notify an optional GoodsWebSlideCallback set by the host through
 * setGoodsWebSlideCallback.
 */
package com.synoria.shopplatform.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebChromeClient;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * 商品图文介绍
 */

@Instrumented
public class GoodsWebFragment extends BaseFragment implements View.OnClickListener {
    private LayoutInflater mInflater;

    /**
     * Bundle key for the page URL.
     */
    public static final String ARGUMENT = "url";
    String url;

    /**
     * Only the URL is stored; everything else is built in onCreateView.
     */
    public static GoodsWebFragment newInstance(String url) {
        GoodsWebFragment fragment = new GoodsWebFragment();
        final Bundle args = new Bundle();
        args.putString(ARGUMENT, url);
        fragment.setArguments(args);
        return fragment;
    }

    private Context mContext;
    /**
     * url stays null when the fragment has no arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARGUMENT);
        }
    }


    /**
     * mContext must be set before initView, because initView builds the refresh header and footer
     * with it. The tab listeners are attached after initView because the TextViews are only found
     * there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext= getActivity();
        View inflate = inflater.inflate(R.layout.fragment_goods_web, container, false);
        initView(inflate);
        goodsIntroduction.setOnClickListener(this);
        goodsSpecifications.setOnClickListener(this);
        goodsSalesService.setOnClickListener(this);
        loadData();
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    TextView goodsIntroduction,goodsSpecifications,goodsSalesService;
    WebView webView;
    LinearLayout llToTop;

    /**
     * Hides every element with class part-title or goods-detail-wrap-title, hides
     * SpecificationsModule and Packing_salesServiceModule, and shows IntroductionModule. Each
     * getElementById result is used without a null check, so a page lacking one of these ids stops
     * the script at that point.
     */
    String strJs = "javascript:(function(){var partTitles = document.getElementsByClassName(\"part-title\");var i;for (i = 0; i < partTitles.length; i++) {   partTitles[i].style.display = \"none\";}var titles = document.getElementsByClassName(\"goods-detail-wrap-title\");var j;for (j = 0; j < titles.length; j++) {   titles[j].style.display = \"none\";}var IntroductionModule = document.getElementById(\"SpecificationsModule\");IntroductionModule.style.display = \"none\";var IntroductionModule = document.getElementById(\"Packing_salesServiceModule\");IntroductionModule.style.display = \"none\";var IntroductionModule = document.getElementById(\"IntroductionModule\");IntroductionModule.style.display = \"block\";})()";

    /**
     * Finds the to-top button, the three tab TextViews, the WebView and the refresh layout. It
     * then installs a classic header and footer and a listener that turns a completed pull-down
     * into an onSlideTop notification.
     */
    private void initView(View inflate) {
        llToTop = (LinearLayout) inflate.findViewById(R.id.ll_to_top);
        llToTop.setOnClickListener(this);
        goodsIntroduction=inflate.findViewById(R.id.goods_introduction);
        goodsSpecifications=inflate.findViewById(R.id.goods_specifications);
        goodsSalesService=inflate.findViewById(R.id.goods_salesService);
        webView=inflate.findViewById(com.login.R.id.webView);

        smartRefreshLayout= inflate.findViewById(R.id.smart_refresh);
        ClassicsFooter mClassicsFooter = new ClassicsFooter(mContext);
        smartRefreshLayout.setRefreshFooter(mClassicsFooter);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(mContext);
        smartRefreshLayout.setRefreshHeader(mClassicsHeader);
        // The header's own title view, kept so the listener can overwrite the text the header
        // would otherwise show.
        TextView textView = mClassicsHeader.findViewById(com.synoria.worldlist.R.id.srl_classics_title);
        smartRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                // Only the Refreshing state acts. It resets the header title and notifies the
                // host; the other listed states fall through with no effect.
                switch (newState) {
                    case Refreshing:
                        textView.setText("下拉收取图文详情");
                        if (goodsWebSlideCallback != null) {
                            goodsWebSlideCallback.onSlideTop();
                        }
                        break;
                    case ReleaseToRefresh:
                        break;
                    case PullDownCanceled:
                        break;
                    case PullDownToRefresh:
                        break;
                    case RefreshFinish:
                        break;
                }
            }
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Both loadMore and refresh are closed after a 1000 ms delay, since no data is
                // actually fetched; the pull serves only as a gesture.
                refreshlayout.finishLoadMore(1000);
            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(1000);
            }
            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {
            }

            // Runs when the header finishes, after the delayed finishRefresh. Together with the
            // Refreshing case, one pull can reach onSlideTop twice, so the host callback should
            // tolerate repeats.
            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
                super.onHeaderFinish(header, success);
                textView.setText("下拉收取图文详情");
                if (goodsWebSlideCallback != null) {
                    goodsWebSlideCallback.onSlideTop();
                }
            }
        });
    }
    /**
     * Enables JavaScript first, because the tab scripts and strJs rely on it. It then installs the
     * view and chrome clients before starting the load, so onPageFinished fires for this URL.
     */
    public void loadData() {
        webView.getSettings().setJavaScriptEnabled(true);
        InsideWebViewClient webViewClient=new InsideWebViewClient();
        // webView is typed WebView, so for any non-null view the test is true and the client is
        // installed through WebviewInstrumentation.
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(webViewClient);
        } else {
            WebviewInstrumentation.setWebViewClient(webView, webViewClient);
        }

        // onJsAlert only delegates to the superclass, so alerts keep the monitoring client's
        // default handling.
        webView.setWebChromeClient(new MonitorWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Color 0 is fully transparent ARGB, letting the fragment background show behind the page.
        webView.setBackgroundColor(0); // 设置背景色
        if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
        } else {
            WebviewInstrumentation.loadUrl(webView, url);
        }
        // Runs against whatever document is current right after loadUrl returns, since loading
        // continues asynchronously. The page-finish hook in InsideWebViewClient injects the same
        // script again.
        webView.evaluateJavascript(
                strJs,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Debuglog.d("webView","=== loadData IntroductionModule value = "+value);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Page client attached in loadData. Beyond the monitoring base class, it re-runs strJs when a
     * page finishes and re-enables JavaScript when one starts.
     */
    @Instrumented
    class InsideWebViewClient extends MonitorWebViewClient {
        /**
         * Re-injects strJs on each page finish so the introduction is the section shown by default.
         * It calls the fragment's webView, which is the only view this client is attached to.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.evaluateJavascript(
                    strJs,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Debuglog.d("webView","=== IntroductionModule value = "+value);
                        }
                    });
        }

        /**
         * Re-applies JavaScript enablement on the view passed in, at the start of every page load.
         */
        @Override
        public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * Dispatches on view id. The three tab ids each run their own script variant, and the to-top
     * button only notifies the host.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goods_introduction) {
            webView.evaluateJavascript(
                    strJs,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Debuglog.d("webView","=== IntroductionModule value = "+value);
                        }
                    });
        } else if (id == R.id.goods_specifications) {
            // Specifications variant: the same title hiding, but IntroductionModule and
            // Packing_salesServiceModule are hidden and SpecificationsModule is shown.
            webView.evaluateJavascript(
                    "javascript:(function(){var partTitles = document.getElementsByClassName(\"part-title\");var i;for (i = 0; i < partTitles.length; i++) {   partTitles[i].style.display = \"none\";}var titles = document.getElementsByClassName(\"goods-detail-wrap-title\");var j;for (j = 0; j < titles.length; j++) {   titles[j].style.display = \"none\";}var IntroductionModule = document.getElementById(\"IntroductionModule\");IntroductionModule.style.display = \"none\";var IntroductionModule = document.getElementById(\"Packing_salesServiceModule\");IntroductionModule.style.display = \"none\";var IntroductionModule = document.getElementById(\"SpecificationsModule\");IntroductionModule.style.display = \"block\";})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
        } else if (id == R.id.goods_salesService) {
            // After-sales variant: SpecificationsModule and IntroductionModule are hidden and
            // Packing_salesServiceModule is shown.
            webView.evaluateJavascript(
                    "javascript:(function(){var partTitles = document.getElementsByClassName(\"part-title\");var i;for (i = 0; i < partTitles.length; i++) {   partTitles[i].style.display = \"none\";}var titles = document.getElementsByClassName(\"goods-detail-wrap-title\");var j;for (j = 0; j < titles.length; j++) {   titles[j].style.display = \"none\";}var IntroductionModule = document.getElementById(\"SpecificationsModule\");IntroductionModule.style.display = \"none\";var IntroductionModule = document.getElementById(\"IntroductionModule\");IntroductionModule.style.display = \"none\";var IntroductionModule = document.getElementById(\"Packing_salesServiceModule\");IntroductionModule.style.display = \"block\";})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
        } else if (id == R.id.ll_to_top) {
            // The callback is optional; with none set, the tap does nothing.
            if (goodsWebSlideCallback != null) {
                goodsWebSlideCallback.onSlideTop();
            }
        }
    }

    SmartRefreshLayout smartRefreshLayout;
    /**
     * 实现当前接口的类，都实现了被点击时接收位置信息的功能
     */
    public interface DetailItemClickListener {
        void onClick(int position);
    }
    private boolean isShowLeftBtn, isShowRightBtn;

    PagerAdapter mAdapter;
    /**
     * Host-supplied listener for the slide-to-top events. It may be null, and every use checks for
     * that.
     */
    GoodsWebSlideCallback goodsWebSlideCallback;
    public void setGoodsWebSlideCallback(GoodsWebSlideCallback goodsWebSlideCallback){
        this.goodsWebSlideCallback=goodsWebSlideCallback;
    }
    /**
     * Single-method callback raised from the refresh header (the Refreshing state and header
     * finish) and from the to-top button.
     */
    public  interface GoodsWebSlideCallback {
        void onSlideTop();
    }

}
