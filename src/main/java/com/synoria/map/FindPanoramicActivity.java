/*
 * Shows panoramas found near a coordinate. Once the embedded panorama page finishes loading, the
 * code asks the server for search results around the intent's lon/lat, collects their node ids,
 * fetches the details of those nodes and turns them into beans. Every node's bean goes into one
 * list, and type-0 nodes also feed a horizontal strip of thumbnails. loadJs is the single entry
 * that shows a node: it records the node as current, marks it on the map and drives the page
 * through JavaScript calls. Nodes of other types advance to their first next node after 3 seconds,
 * and angle reports from the page advance after a full turn, so viewing can chain across nodes.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.FindPanoramicAdapter;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.FindPanoramicBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class FindPanoramicActivity extends BaseFragmentMapActivity {
    private FrameLayout mapContainer;
    private RecyclerView panoramicRecyclerview;
    private WebView webView;
    /**
     * Holds every node bean parsed from the details response; lookups by node id when chaining
     * search this list.
     */
    private ArrayList<FindPanoramicBean> streetScapeBeans = new ArrayList<>();
    /**
     * Holds only the type-0 nodes from streetScapeBeans. The adapter is built on this same list,
     * so it must be changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<FindPanoramicBean> jiejingstreetScapeBeans = new ArrayList<>();
    private FindPanoramicAdapter panoramicAdapter;
    /**
     * Raw JSON of the last successful search and node-detail responses, handed unchanged to
     * CTopWnd.
     */
    private String searchStr = "";
    private String noteIdsStr = "";
    private static final String baseUrl = "https://panorama-host.example/panorama/mobilePanorama.html";
    /**
     * Direction of the node last passed to loadJs; angle reports from the page are measured
     * against it to detect a full turn.
     */
    private double preAngle;
    /**
     * Node most recently shown; the angle callback and the delayed chain step read it to find the
     * next node.
     */
    private FindPanoramicBean currentBean;
    /**
     * Posts the delayed chain step; its pending callbacks are cleared in onDestroy.
     */
    private final Handler chainHandler = new Handler();

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and adapter must exist before the WebView starts loading, since a finished
        // page load triggers initData, which fills the adapter's list.
        initView();
        initWebView();
    }

    private void initView() {
        setContentView(R.layout.activity_find_panoramic);
        webView = (WebView) findViewById(R.id.find_webview);
        mapContainer = (FrameLayout) findViewById(R.id.find_map_container);
        panoramicRecyclerview = (RecyclerView) findViewById(R.id.find_panoramicRecyclerview);
        ImageView find_iv_back = (ImageView) findViewById(R.id.find_iv_back);
        find_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        panoramicAdapter = new FindPanoramicAdapter(this, jiejingstreetScapeBeans);
        panoramicAdapter.setOnRecyclerViewItemClickListener(new FindPanoramicAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the type-0 list rather than streetScapeBeans, because the
                // adapter shows that list.
                FindPanoramicBean findPanoramicBean = jiejingstreetScapeBeans.get(position);
                loadJs(findPanoramicBean);
                panoramicAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        panoramicRecyclerview.setLayoutManager(linearLayoutManager);
        panoramicRecyclerview.setAdapter(panoramicAdapter);
    }


    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // webView is declared as a WebView, so the instrumentation wrapper is the branch that
        // loads the page.
        if (!(webView instanceof WebView)) {
            webView.loadUrl(baseUrl);
        } else {
            WebviewInstrumentation.loadUrl(webView, baseUrl);
        }
        // Registers JsInterface under the name "android"; the page reports its viewing angle
        // through PanoramaAngle on it.
        webView.addJavascriptInterface(new JsInterface(this), "android");
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(new MonitorWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished can be reported before loading completes, so data is
                    // requested only at progress 100, once the page whose scripts loadJs calls is
                    // fully loaded.
                    if (webView.getProgress() == 100) {
                        initData();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                    if (!(view instanceof WebView)) {
                        view.loadUrl(url);
                    } else {
                        WebviewInstrumentation.loadUrl(view, url);
                    }
                    // Returning true keeps every link inside this WebView, loaded through the same
                    // path as the first page.
                    return true;
                }
            });
        } else {
            WebviewInstrumentation.setWebViewClient(webView, new MonitorWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (webView.getProgress() == 100) {
                        initData();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                    if (!(view instanceof WebView)) {
                        view.loadUrl(url);
                    } else {
                        WebviewInstrumentation.loadUrl(view, url);
                    }
                    return true;
                }
            });
        }
    }

    private void initData() {
        // Both lists are cleared first because each completed page load runs this again; otherwise
        // nodes would be appended twice.
        streetScapeBeans.clear();
        jiejingstreetScapeBeans.clear();
        Intent intent = getIntent();
        if (intent != null) {
            DialogShowLogic.showDialog(FindPanoramicActivity.this, getString(com.login.R.string.sProcessing), false);
            // Missing extras fall back to 0 for both coordinates.
            HttpServicesImp.getInstance().discoverSearch(intent.getDoubleExtra("lon", 0), intent.getDoubleExtra("lat", 0), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean fromCache) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String str = jsonObject.optString("code");
                        // Only code "1" counts as success; other codes leave the lists empty and
                        // just close the dialog.
                        if ("1".equals(str)) {
                            searchStr = result;
                            JSONArray jsonArray = jsonObject.optJSONArray("obj");
                            StringBuffer stringBuffer = new StringBuffer();
                            // Joins each entry's nodeIds with commas: entries with "12" and "15"
                            // give "12,15", and an empty obj array gives an empty string.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                if (i == 0) {
                                    stringBuffer.append(jsonObject1.optString("nodeIds"));
                                } else {
                                    stringBuffer.append("," + jsonObject1.optString("nodeIds"));
                                }
                            }
                            getNodeDetails(String.valueOf(stringBuffer));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast("获取失败");
                }
            });
        }
    }

    // 根据nodeIds请求全景节点详细信息并填充数据，加载全景街景首页内容
    private void getNodeDetails(String ids) {
        DialogShowLogic.showDialog(FindPanoramicActivity.this, getString(com.login.R.string.sProcessing), false);
        HttpServicesImp.getInstance().discoverSearchByNoteIds(ids, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean fromCache) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String str = jsonObject.optString("code");
                    if ("1".equals(str)) {
                        noteIdsStr = result;
                        JSONArray jsonArray = jsonObject.optJSONArray("obj");
                        Gson gson = new Gson();
                        // Gson maps each element of obj to a FindPanoramicBean, appended after the
                        // list was cleared in initData.
                        streetScapeBeans.addAll((Collection) gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<FindPanoramicBean>>() {
                        }.getType()));

                        // Only type-0 nodes become thumbnails.
                        for (FindPanoramicBean bean : streetScapeBeans) {
                            if (bean.getType() == 0) {
                                jiejingstreetScapeBeans.add(bean);
                            }
                        }
                        panoramicAdapter.notifyDataSetChanged();
                        CTopWnd.Set720DiscoveryData(searchStr);
                        CTopWnd.Set720DiscoveryNode(noteIdsStr);
                        CTopWnd.Set720DiscoverySwitch(true);
                        CTopWnd.SetPosStyle(2);

                        // The first node of the full list is shown, whatever its type; a non-zero
                        // type starts the timed chain at once.
                        if (streetScapeBeans.size() > 0) {
                            FindPanoramicBean bean = streetScapeBeans.get(0);
                            loadJs(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast("获取失败");
            }
        });
    }

    /**
     * Bridge object exposed to the page; it stores the context it receives, while its method works
     * on the activity's fields.
     */
    public class JsInterface {
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void PanoramaAngle(String angle) {
            try {
                JSONObject jsonObject = new JSONObject(angle);
                Debuglog.d("pwm", "FindPan当前角度" + jsonObject + jsonObject.getDouble("Angle"));
                if (jsonObject.getDouble("Angle") - preAngle >= 360) {
                    // Bridge calls run off the UI thread, so the switch is posted to it before the
                    // WebView and adapter are touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops when nothing was loaded or the current node lists no next
                            // direction.
                            if (streetScapeBeans.isEmpty() || currentBean.getNextDir().isEmpty()) {
                                return;
                            }
                            int str;
                            try {
                                // Only the first next-direction entry is followed; a non-numeric
                                // node id ends the chain here.
                                str = Integer.parseInt(currentBean.getNextDir().get(0).getNodeId());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return;
                            }
                            // Each bean whose id matches the next node id is passed to loadJs.
                            for (FindPanoramicBean bean : streetScapeBeans) {
                                if (bean.getId() == str) {
                                    loadJs(bean);
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one node. currentBean and preAngle are set before any script runs, because the angle
     * callback and the chain step read them.
     */
    private void loadJs(FindPanoramicBean findPanoramicBean) {
        currentBean = findPanoramicBean;
        String key = findPanoramicBean.getPictureBig();
        // Marks the node and moves the map position to its x/y, then refreshes the map.
        CTopWnd.SetHighlight720DiscoveryNode(findPanoramicBean.getId());
        CTopWnd.SetPosition(findPanoramicBean.getX(), findPanoramicBean.getY());
        MapLogic.refreshMap();
        preAngle = findPanoramicBean.getDir();
        // the picture address comes from the server, so it is passed as an escaped JS string literal
        webView.evaluateJavascript("javascript:howPanorama(" + JSONObject.quote(key) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        // Sends the node's direction as the starting view angle; the same value is the baseline
        // for the full-turn check.
        String str = "javascript:panoramaAngle(" + preAngle + ")";
        webView.evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        // Type-0 nodes start the page animation and move the thumbnail selection; other types
        // cancel the animation and advance by timer.
        if (findPanoramicBean.getType() == 0) {
            webView.evaluateJavascript("javascript:BoobuzPanoramaStartAnimate()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            // Finds the node in the thumbnail list and stores its index as the adapter's selected
            // position.
            for (int i = 0; i < jiejingstreetScapeBeans.size(); i++) {
                if (jiejingstreetScapeBeans.get(i).getId() == findPanoramicBean.getId()) {
                    panoramicAdapter.position = i;
                    panoramicAdapter.notifyDataSetChanged();
                }
            }
        } else {
            webView.evaluateJavascript("javascript:BoobuzPanoramaCancelAnimate()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            // After 3000 ms the first next-direction node of currentBean is loaded. If that node
            // is also of a non-zero type, the step is posted again, so such nodes chain every 3
            // seconds until a type-0 node is reached or no bean matches. currentBean is read when
            // the step runs, so a node picked in between decides where the chain goes.
            chainHandler.postDelayed(new Runnable() {
                public void run() {
                    for (FindPanoramicBean bean : streetScapeBeans) {
                        int str = Integer.parseInt(currentBean.getNextDir().get(0).getNodeId());
                        if (bean.getId() == str) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadJs(bean);
                                }
                            });
                        }
                    }

                }
            }, 3000);
        }
    }

    /**
     * Every callback is empty, so map gestures trigger nothing on this screen.
     */
    private GestureCallBack gesture = new GestureCallBack() {
        @Override
        public void onScrollEnd() {

        }

        @Override
        public void onGestureEnd(int type) {

        }

        @Override
        public void callResult(Object obj, boolean nomove) {

        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void singleClickBlankMap() {

        }

        @Override
        public void clickSubway() {

        }

        @Override
        public void onRotating() {

        }

        @Override
        public void callBack(int type, int subType, MotionEvent event) {

        }

        @Override
        public void upCallBack(int subType) {

        }
    };


    @Override
    protected void onDestroy() {
        // Drops a pending chain step so loadJs cannot run after the activity is gone.
        chainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public ViewGroup getMapContainer() {
        // Returns the find_map_container frame as this screen's map container.
        return mapContainer;
    }

    /**
     * This map screen reports no DEM view and no scaling.
     */
    @Override
    public boolean isExistDemView() {
        return false;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    @Override
    public boolean isScale() {
        return false;
    }
}
