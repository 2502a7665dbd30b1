/*
 * Shows the detail page for one point of interest, built from an InformationJumpBean passed in the
 * intent. The page has opening hours, a description as plain text or as HTML in a WebView, a strip
 * of photos, contact rows and rows of recommended nearby places. onCreate reads the intent through
 * getIntentData, finds and prepares the views in initView (which also inflates the recommendation
 * rows), then fills the content in initData. Server replies from getPoiInfo and getPoiGeneInfo,
 * and text-to-speech status events, are sent as message codes to mRefreshHandler, which makes
 * every later UI change. Listeners added to two singletons in onCreate are removed again in
 * onDestroy.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.InformationJumpBean;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.bean.GetPOIFullInforBean;
import com.synoria.taxi.bean.GetPOIGenInforBean;
import com.synoria.taxi.bean.POIGenInforBean;
import com.synoria.taxi.bean.PoiInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.CustomScrollView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.OpenOrCloseShopTimeView;
import com.synoria.views.SlideBackRecyclerView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.views.TranslateDialog;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebChromeClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class InformationActivity extends SwipeBackActivity implements OnClickListener {

    /**
     * Set in getIntentData when the resource type is 171. It then rewrites poiResourType to 3,
     * makes boobuzId get read, keeps the description out of the WebView and turns on the
     * long-press copy and translate menu.
     */
    private boolean bBoobuz;
    // 是否快照
    private boolean bSnapShot;

    /**
     * Read from the bean only when bBoobuz is set, otherwise left at 0.
     */
    private long boobuzId;
    private WebView mWebView;
    private TextView informationText;
    private TextView emailTv;
    private MPoint mPoint;
    private String staticName;
    private InformationJumpBean informationJumpBean;
    /**
     * Copied into mInfoItem and sent to the edit screen opened by the share button.
     */
    private long poiId;
    /**
     * Read from the intent extra "travelBookId" with a default of 0. TTS events are matched
     * against it, and it keys playback, so with 0 startPlayInfoVoice does nothing.
     */
    private long travelBookId;
    /**
     * Request key for the online endpoints, used only when m_bOnlinePOI is true.
     */
    private long serverId;
    private Context mContext;
    /**
     * Online URLs of the images that getData rewrites, in the order they appear in the HTML. The
     * whole list goes to the picture preview.
     */
    private List<String> files = new ArrayList<>();
    /**
     * Local file names (name plus ".jpg") added in step with files. openImage finds a clicked
     * image's index here and uses it as the position in files, so both lists must stay the same
     * length and order.
     */
    private List<String> records = new ArrayList<>();

    /**
     * Starts from the intent and can be replaced by the GENINFO reply. onClick opens this value.
     */
    private String webSiteString;
    private int poiResourType;
    /**
     * Starts as the intent's photo list and is replaced by the photos in an INFO reply.
     * fillPoiInfoPhotos removes null entries from it in place.
     */
    private List<PhotoInfo> onLinePhoto;
    private CustomUrlTextView telText;
    private LinearLayout resContainer;
    private int m_nOrigPoiType;
    private int m_nRecommendedType;
    private String ttsString;
    private String offLineInfoContent;

    private int packageId;
    private LayoutInflater mInflater;
    private CustomScrollView scrollView;
    private View back2Top;

    private String telString;
    private String emailString;
    /**
     * Taken from the bean, and sets whether the share row is visible in onCreate.
     */
    private boolean isShowShareInformation;

    private View email;
    private View telView;
    private View webSite;
    private TextView webTv;
    /**
     * Recommended entries that fillInformation turns into rows in coffeeContainer; a null array
     * adds none.
     */
    private RecommendPOIBean[] coffeeBean;
    /**
     * Recommended entries that fillInformation turns into rows in resContainer through
     * addRestaurant.
     */
    private RecommendPOIBean[] somethingBean;

    private LinearLayout coffeeContainer;

    /**
     * Created on first use by whichever row builder runs first, then shared by all later rows.
     */
    private BitmapUtils bitmapUtils;

    private String title;
    /**
     * True when the bean's trip id is above 0. onCreate then hides the website, phone and email
     * rows after initData has filled them.
     */
    private boolean isTripPoi = false;
    private TextView everyHotelText;
    private View everyHotel;
    private InfoBarItem mInfoItem;
    private View shareInformationView;
    private ImageView informationVoice;
    private AnimationDrawable voiceAnimation;
    private View openTimeLayout;
    private OpenOrCloseShopTimeView openOrCloseShopTimeView;
    private SlideBackRecyclerView poiInfoRecyclerView;
    private PoiInfoPhotoAdapter poiInfoPhotoAdapter;
    private boolean isPhoto = false;
    private boolean isOnLinePhoto = false;
    /**
     * Zip archive path that unzipThread extracts from and that the photo preview receives.
     */
    public String m_sZipFullPath = "";
    /**
     * Base folder passed to Tools.getOnlinePicUrl when getData rewrites image tags.
     */
    public String m_sOnlineFolderPath = "";

    /**
     * Registered with POIOnlineDataLogic in onCreate. When a PoiFlushBean arrives it re-fetches
     * only the parts flagged as modified: general info (contacts) and/or full info (hours, text,
     * photos).
     */
    private OnLineDataListener dataListener = new OnLineDataListener() {

        @Override
        public void flushOnLineData(Object data) {
            if (data != null && data instanceof PoiFlushBean) {
                PoiFlushBean pfb = (PoiFlushBean) data;
                if (pfb != null) {
                    if (pfb.isbPoiGeneInfoModify()) {
                        getPoiGeneInfo();
                    }
                    if (pfb.isbPoiInfoModify()) {
                        getPoiInfo();
                    }
                }
            }
        }
    };
    /**
     * Defaults to true and is overwritten from the bean. Together with !bBoobuz it sends a non
     * photo-text description to the WebView.
     */
    private boolean bLocalInfo = true;
    /**
     * Static coordinates used with staticName as the key for offline requests, and passed on to
     * the edit screen.
     */
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;
    /**
     * Chooses the endpoint in getPoiInfo and getPoiGeneInfo: online by serverId, or offline by
     * name and coordinates.
     */
    private boolean m_bOnlinePOI = false;
    /**
     * Message codes for mRefreshHandler. GENINFO and INFO carry a reply JSON string in obj. 2
     * through 6 drive voice playback and animation. Code 0 comes from unzipThread and makes the
     * WebView reload its images.
     */
    private final int GENINFO = 201;
    private final int INFO = 202;
    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int START_ANIM = 5;
    private final int STOP_ANIM = 6;
    private static final int TTS_COMPLETE = 2;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, the main thread. Every case can therefore touch views, including
     * those reached from network callbacks and background runnables.
     */
    private final Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GENINFO:
                    // General info reply: only non-empty telephone, website and email values
                    // replace what the intent gave; empty ones keep the earlier values and
                    // visibility.
                    String geneJson = (String) msg.obj;
                    if (geneJson != null) {
                        Gson gson = new Gson();
                        GetPOIGenInforBean source = gson.fromJson(geneJson, GetPOIGenInforBean.class);
                        POIGenInforBean geneInfor = source != null ? source.information : null;
                        if (geneInfor != null) {

                            if (!TextUtils.isEmpty(geneInfor.getTelephone())) {
                                telString = geneInfor.getTelephone();
                                telText.setText(geneInfor.getTelephone());
                                TextAutoLinkUtils.addLinks(telText);
                                telView.setVisibility(View.VISIBLE);
                                // The listener is set again here because initData attaches it only
                                // when the intent had a phone number.
                                telView.setOnClickListener(InformationActivity.this);
                            }
                            if (!TextUtils.isEmpty(geneInfor.getWebsite())) {
                                webTv.setText(geneInfor.getWebsite());
                                webSiteString = geneInfor.getWebsite();
                                webSite.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(geneInfor.getEmail())) {
                                emailString = geneInfor.getEmail();
                                email.setVisibility(View.VISIBLE);
                                emailTv.setText(geneInfor.getEmail());
                            }
                        }
                    }
                    break;

                case INFO:
                    // The same reply is parsed twice. org.json pulls information.property.openTime
                    // as raw JSON text for the hours view, and Gson maps the rest into beans.
                    String json = (String) msg.obj;
                    if (json != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            // getJSONObject throws when any level is absent. The catch below then
                            // logs it, and the hours view keeps whatever initData set.
                            JSONObject openJsonTimeObj = jsonObj.getJSONObject("information").getJSONObject("property").getJSONObject("openTime");
                            if (openJsonTimeObj != null) {
                                openTimeLayout.setVisibility(View.VISIBLE);
                                openOrCloseShopTimeView.setOpenCloseTime(openJsonTimeObj.toString());
                            } else {
                                // Offline hours from the intent, when present, keep the hours row
                                // shown.
                                if (informationJumpBean.offlineOpentime == null) {
                                    openTimeLayout.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If Gson fails, source stays null and the text and photo updates below
                        // are skipped.
                        Gson gson = new Gson();
                        GetPOIFullInforBean source = null;
                        try {
                            source = gson.fromJson(json, GetPOIFullInforBean.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        PoiInfoBean infor = source != null ? source.information : null;
                        if (infor != null) {
                            // An online reply always replaces the WebView with plain text. Empty
                            // content hides both, so no description is shown.
                            if (!TextUtils.isEmpty(infor.getContent())) {
                                mWebView.setVisibility(View.GONE);
                                informationText.setVisibility(View.VISIBLE);
                                informationText.setText(infor.getContent());
                            } else {
                                mWebView.setVisibility(View.GONE);
                                informationText.setVisibility(View.GONE);
                            }
                            // The reply's photo list replaces the intent's list before the strip
                            // is rebuilt.
                            onLinePhoto = infor.getPhoto();
                            fillPoiInfoPhotos();

                        }
                    }

                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                // A finished utterance goes the same way as an explicit stop: the animation ends
                // and TTS is told to stop.
                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case START_ANIM:
                    startVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
                // Sets every img element's src to itself and makes it display as a block. This
                // makes the WebView request the images again, so pictures that have just been
                // extracted appear.
                case 0:
                    if (mWebView instanceof WebView) {
                        WebviewInstrumentation.loadUrl(mWebView, "javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
                    } else {
                        mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
                    }
                    Debuglog.i("pic", "加载图片");
                    break;
            }
        }
    };
    /**
     * Ignores events for any other id than travelBookId. A finished event stops playback, a
     * playing event only starts the animation without starting speech again, and any other state
     * stops playback. Each result is sent to mRefreshHandler as a message.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {

        @Override
        public void ttsStatusChanged(DetailInfoEventBean info) {
            if (info != null && info.getPoiId() == travelBookId) {
                if (info.isComplete()) {
                    mRefreshHandler.sendEmptyMessage(TTS_COMPLETE);
                } else if (info.isPlaying()) {
                    mRefreshHandler.sendEmptyMessage(START_ANIM);
                } else {
                    mRefreshHandler.sendEmptyMessage(STOP_PLAY);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);

        // Both listeners are registered before the intent is checked, so the removal in onDestroy
        // matches even when onCreate returns early.
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
        mContext = this;
        // Current position, captured once. The row builders measure each recommendation's distance
        // from it.
        mPoint = CTopWnd.GetPosition();
        POIOnlineDataLogic.getInstance().addRecListener(dataListener);
        getIntentData();
        // Without the bean the layout stays unfilled and no view is set up.
        if (informationJumpBean == null) {
            return;
        }
        // The order matters: getIntentData must run first because initView reads ttsString and the
        // recommendation arrays, and initView must come before initData, which writes into the
        // views it finds.
        initView();
        initData();
        if (isTripPoi) {
            webSite.setVisibility(View.GONE);
            telView.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }
        if (isShowShareInformation) {
            shareInformationView.setVisibility(View.VISIBLE);
        } else {
            shareInformationView.setVisibility(View.GONE);
        }
        // Opens the edit screen with the POI's identity, name, static coordinates and online info,
        // using request code 206.
        shareInformationView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OwnPlaceEditActivity.class);
                intent.putExtra("poiId", poiId);
                intent.putExtra("poiName", title);
                intent.putExtra("staticPoiName", staticName);
                intent.putExtra("staticLng", m_nStaticLng);
                intent.putExtra("staticLat", m_nStaticLat);
                intent.putExtra("bShowProduct", false);
                intent.putExtra("poiOnlineInfo", informationJumpBean.getPoiOnlineInfoBean());
                ((Activity) mContext).startActivityForResult(intent, 206);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners so the singletons stop sending events to a destroyed activity.
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
        POIOnlineDataLogic.getInstance().removeRecListener(dataListener);
    }

    /**
     * Copies the bean's fields into activity fields and builds mInfoItem. mInfoItem is created
     * before the null check, so it exists even when the bean is missing.
     */
    private void getIntentData() {
        mInfoItem = new InfoBarItem();
        Intent intent = getIntent();
        informationJumpBean = (InformationJumpBean) intent.getSerializableExtra("informationJumpBean");
        if (informationJumpBean == null) {
            return;
        }
        poiId = informationJumpBean.getPoiId();
        serverId = informationJumpBean.getServerId();
        title = informationJumpBean.getTitle();
        if (informationJumpBean.getTripId() > 0) {
            isTripPoi = true;
        }
        poiResourType = informationJumpBean.getReourceType();
        if (poiResourType == 171) {
            bBoobuz = true;
        }
        if (poiResourType == 174) {
            bSnapShot = true;
        }
        isShowShareInformation = informationJumpBean.isShowShare();
        // Final resource type: 171 becomes 3 and also reads the user id, 2 stays 2 together with
        // serverId, and any other value is kept as received.
        if (bBoobuz) {
            boobuzId = informationJumpBean.getBoobuzUserId();
            poiResourType = 3;
        } else if (poiResourType == 2) {
            serverId = informationJumpBean.getServerId();
            poiResourType = 2;
        } else {
            poiResourType = informationJumpBean.getReourceType();
        }
        if (informationJumpBean.getOffLineInfoContent() != null)
            offLineInfoContent = informationJumpBean.getOffLineInfoContent().replace("(null)", "");
        bLocalInfo = informationJumpBean.isbLocalInfo();
        packageId = informationJumpBean.getPackageId();
        onLinePhoto = informationJumpBean.getOnLinePhotoList();
        m_nRecommendedType = informationJumpBean.getM_nRecommendedType();
        m_nOrigPoiType = informationJumpBean.getM_nOrigPoiType();
        coffeeBean = informationJumpBean.getCoffeeBean();
        somethingBean = informationJumpBean.getSomethingBean();

        telString = informationJumpBean.getTel();
        emailString = informationJumpBean.getEmail();
        webSiteString = informationJumpBean.getWebSite();
        staticName = informationJumpBean.getStaticPoiName();
        m_nStaticLat = informationJumpBean.getM_nStaticLat();
        m_nStaticLng = informationJumpBean.getM_nStaticLng();
        m_bOnlinePOI = informationJumpBean.isM_bOnlinePOI();
        m_sZipFullPath = informationJumpBean.getM_sZipFullPath();
        m_sOnlineFolderPath = informationJumpBean.getM_sOnlineFolderPath();

        // Map coordinates of the POI, stored in mInfoItem together with its id and final resource
        // type.
        float x = informationJumpBean.getX();
        float y = informationJumpBean.getY();
        mInfoItem.m_nPoiId = poiId;
        mInfoItem.m_OrigPoitype = poiResourType;
        mInfoItem.m_fx = x;
        mInfoItem.m_fy = y;
        // A missing ttsString keeps the voice button hidden in initView.
        travelBookId = intent.getLongExtra("travelBookId", 0);
        ttsString = intent.getStringExtra("ttsString");
    }

    /**
     * Sets the hours in order of priority. Offline hours that contain "shop" come first, then the
     * bean's open-time JSON, and otherwise the row is hidden. An INFO reply can still override
     * this later.
     */
    private void initData() {
        if (informationJumpBean.offlineOpentime != null && informationJumpBean.offlineOpentime.contains("shop")) {
            openTimeLayout.setVisibility(View.VISIBLE);
            openOrCloseShopTimeView.setOpenCloseTime(informationJumpBean.offlineOpentime);
        } else if (!TextUtils.isEmpty(informationJumpBean.getOpenTimeJson())) {
            openTimeLayout.setVisibility(View.VISIBLE);
            openOrCloseShopTimeView.setOpenCloseTime(informationJumpBean.getOpenTimeJson().toString());
        } else {
            openTimeLayout.setVisibility(View.GONE);
        }
        // Picks how the description is shown. Photo-text types get plain text. Local content that
        // is not type 171 is converted to HTML for the WebView. Everything else gets plain text,
        // with a long-press menu for types 171 and 174.
        if (offLineInfoContent != null && !TextUtils.isEmpty(offLineInfoContent)) {
            if (Constant.IsPhotoTextPOIType(poiResourType)) {
                informationText.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                informationText.setText(offLineInfoContent);
            } else if (bLocalInfo && !bBoobuz) {
                // The header is added before getData, which then rewrites the image tags and loads
                // the result.
                offLineInfoContent = Tools.convertHtmlWithHeader(offLineInfoContent);
                informationText.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                getData(offLineInfoContent, packageId);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Exposes JavascriptInterface to page scripts under the name "imagelistner", so a
                // script calling openImage there opens the picture preview.
                mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
                mWebView.setWebChromeClient(new MonitorWebChromeClient() {
                });
            } else {
                informationText.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                informationText.setText(offLineInfoContent);
                if (bBoobuz || bSnapShot) {
                    // Returns true so the long press is consumed and no other long-click handling
                    // runs.
                    informationText.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final DelDialog delDialog = new DelDialog(mContext);
                            delDialog.showCopyView(new DelDialog.DelDialogCallback() {
                                @Override
                                public void onClickBack(int vId) {
                                    // The dialog reports which button was pressed: copy puts the
                                    // trimmed text on the clipboard, translate starts a
                                    // translation, and cancel only closes the dialog.
                                    if (vId == R.id.copy_view) {
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(offLineInfoContent.trim());
                                        Tools.showToast(com.login.R.string.sCopySuccess);
                                        delDialog.dismiss();
                                    } else if (vId == R.id.translate_view) {
                                        Locale appLocale = Tools.getAppLocale();
                                        String curLang = "自动";
                                        String desLang = "自动";
                                        // The target language is chosen by exact locale strings
                                        // "en", "zh_CN" and "fr_FR"; for any other locale, desLang
                                        // keeps its starting value.
                                        if (appLocale.toString().equals("en")) {
                                            desLang = "英文";
                                        }
                                        if (appLocale.toString().equals("zh_CN")) {
                                            desLang = "中文";
                                        }
                                        if (appLocale.toString().equals("fr_FR")) {
                                            desLang = "法文";
                                        }
                                        // The menu is dismissed right away without waiting for the
                                        // result. A success opens a dialog with the translation,
                                        // and a failure shows nothing.
                                        YouDaoTranslate.translate(offLineInfoContent.trim(), curLang, desLang, new YouDaoTranslateListener() {
                                            @Override
                                            public void translateSuccess(String result) {
                                                TranslateDialog translateDialog = new TranslateDialog(mContext, result);
                                                translateDialog.show();
                                            }

                                            @Override
                                            public void translateFailure() {

                                            }
                                        });
                                        delDialog.dismiss();
                                    } else if (vId == com.login.R.id.cancel_view) {
                                        delDialog.dismiss();
                                    }
                                }
                            });
                            return true;
                        }
                    });
                }
            }
        }
        // Shows the intent's photos first; an INFO reply can replace them later.
        fillPoiInfoPhotos();

        // Website and email rows are only ever made visible here, never hidden, so empty values
        // keep the layout's own visibility.
        if (!TextUtils.isEmpty(webSiteString)) {
            webSite.setVisibility(View.VISIBLE);
            webTv.setText(webSiteString);
        }

        if (!TextUtils.isEmpty(emailString)) {
            email.setVisibility(View.VISIBLE);
            emailTv.setText(emailString);
        }

        // Unlike website and email, the phone row is hidden explicitly when there is no number,
        // and gets its click listener only when shown.
        if (TextUtils.isEmpty(telString)) {
            telView.setVisibility(View.GONE);
        } else {
            telView.setVisibility(View.VISIBLE);
            telText.setText(telString);
            TextAutoLinkUtils.addLinks(telText);
            telView.setOnClickListener(this);
        }

    }

    private void initView() {
        openTimeLayout = findViewById(R.id.layout_horaire);
        openOrCloseShopTimeView = (OpenOrCloseShopTimeView) findViewById(R.id.opentime_view);
        resContainer = (LinearLayout) findViewById(R.id.restaurant_container);
        coffeeContainer = (LinearLayout) findViewById(R.id.coffee_container);
        mInflater = LayoutInflater.from(mContext);
        back2Top = findViewById(R.id.back2top_img);
        back2Top.setOnClickListener(this);
        scrollView = (CustomScrollView) findViewById(R.id.information_scroll);
        // Shows the back-to-top button once the scroll offset passes 10 pixels and hides it again
        // at 10 or below. With t=11 it appears and with t=10 it disappears; events where t did not
        // change are ignored.
        scrollView.setOnScrollChangedListener(new CustomScrollView.ScrollChangedListener() {

            @Override
            public void onScollChanged(int l, int t, int oldl, int oldt) {
                if (t != oldt && t > 10) {
                    if (back2Top.getVisibility() == View.GONE) {
                        back2Top.setVisibility(View.VISIBLE);
                    }
                } else if (t != oldt && t <= 10) {
                    if (back2Top.getVisibility() == View.VISIBLE) {
                        back2Top.setVisibility(View.GONE);
                    }
                }
            }
        });

        mWebView = (WebView) findViewById(R.id.webview);

        TextView titleTv = (TextView) findViewById(com.login.R.id.top_bar_title);
        // When a title exists the bar shows a fixed string resource, not the title text itself.
        if (title != null) {
            titleTv.setText(com.login.R.string.sInformation);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (mWebView instanceof WebView) {
            // Both branches install a TourWebViewClient; the first goes through the
            // instrumentation helper.
            WebviewInstrumentation.setWebViewClient(mWebView, new TourWebViewClient(this));
        } else {
            mWebView.setWebViewClient(new TourWebViewClient(this));
        }
        // A background color of 0 is fully transparent, so the page shows through behind the HTML.
        mWebView.setBackgroundColor(0);
        informationText = (TextView) findViewById(R.id.information_desc);
        shareInformationView = findViewById(R.id.share_information);
        webSite = findViewById(R.id.webSite);
        webSite.setOnClickListener(this);
        webTv = (TextView) findViewById(R.id.textview_webSite);
        email = findViewById(R.id.email);
        emailTv = (TextView) findViewById(R.id.textview_email);
        email.setOnClickListener(this);
        telView = findViewById(R.id.tel);
        telText = (CustomUrlTextView) telView.findViewById(R.id.tel_text);
        poiInfoRecyclerView = (SlideBackRecyclerView) findViewById(com.login.R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiInfoRecyclerView.setLayoutManager(linearLayoutManager);
        // A placeholder adapter with no data, so the list has an adapter before fillPoiInfoPhotos
        // installs a real one.
        poiInfoRecyclerView.setAdapter(new PoiInfoPhotoAdapter(mContext, null, null));
        // Needs mInflater, resContainer and coffeeContainer, which are all assigned above.
        fillInformation();
        informationVoice = (ImageView) findViewById(com.login.R.id.infor_tts_btn);
        // The voice button exists only when there is text to speak.
        if (!TextUtils.isEmpty(ttsString)) {
            informationVoice.setVisibility(View.VISIBLE);
            informationVoice.setOnClickListener(this);
            // A non-zero play id in the shared application state starts the animation at once. The
            // runnable below then checks the real speaking state on zorroHandler and sets the
            // animation to match on the UI thread.
            if (SynoriaApplication.informationTTSPlayId != 0) {
                startVoiceAnim();
            }

            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final boolean isSpeaking = SynoriaApplication.m_topWnd.JavaIsSpeaking();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSpeaking) {
                                startVoiceAnim();
                            } else {
                                stopVoiceAnim();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one recommendation row in resContainer: counters, rating, review count, discount
     * badge, price, summary, distance, and an image from the local zip that a network picture can
     * replace.
     */
    private void addMyTrip(RecommendPOIBean data, LinearLayout container_contact) {
        final RecommendPOIBean newTripBean = data;
        View newTripView = mInflater.inflate(R.layout.item_list_general, null);
        resContainer.addView(newTripView);

        TextView tripTitleTv = (TextView) newTripView.findViewById(com.login.R.id.textview_title);
        TextView tripContentTv = (TextView) newTripView.findViewById(com.login.R.id.textview_content);
        final ImageView imgView = (ImageView) newTripView.findViewById(R.id.img);
        TextView distanceTv = (TextView) newTripView.findViewById(com.login.R.id.textview_distance);
        RatingBar rating = (RatingBar) newTripView.findViewById(com.login.R.id.footprint_rating);
        TextView likeNumberTv = (TextView) newTripView.findViewById(com.login.R.id.textview_like);
        TextView readNumberTv = (TextView) newTripView.findViewById(com.login.R.id.textview_read);


        likeNumberTv.setText(newTripBean.m_nLikeNumber + "");
        readNumberTv.setText(newTripBean.m_nReadNumber + "");

        TextView percentage = (TextView) newTripView.findViewById(com.login.R.id.percentage);
        percentage.setVisibility(View.VISIBLE);
        View timeTv = newTripView.findViewById(com.login.R.id.textview_time);
        timeTv.setVisibility(View.GONE);
        rating.setRating(newTripBean.m_fRank);

        TextView avisNumber = (TextView) newTripView.findViewById(com.login.R.id.textview_avis);
        avisNumber.setText(newTripBean.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));
        final ImageView netImageView = (ImageView) newTripView.findViewById(com.login.R.id.img_net);

        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if (newTripBean.m_lPicId != 0) {
            // Thumbnail folder: the last character of the relative path is dropped and "s/" is
            // appended, e.g. "poi/123/" becomes "poi/123s/".
            String folderPath = newTripBean.m_sOnlineRelativePath.substring(0, newTripBean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(folderPath, newTripBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // A network picture that loads hides the zip image and takes its place. A
                    // failed load leaves the zip image showing.
                    if (bitmap != null) {
                        imgView.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        }
        // Taps on the network picture are forwarded to imgView, so both pictures open the same
        // target.
        netImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgView.performClick();
            }
        });


        // A coupon of 100 means no discount and hides the badge. Otherwise the badge shows the
        // difference, e.g. 80 gives "-20%".
        if (newTripBean.m_nCoupon == 100) {
            percentage.setVisibility(View.GONE);
        } else {
            percentage.setVisibility(View.VISIBLE);
            percentage.setText("-" + (100 - newTripBean.m_nCoupon) + "%");
        }
        TextView priceTv = (TextView) newTripView.findViewById(com.login.R.id.price);
        priceTv.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, priceTv, newTripBean.m_nPrice, newTripBean.m_nUnit, true, true, true);
        tripTitleTv.setText(newTripBean.m_strTitle);
        String strComment = newTripBean.getM_strSummary().trim();
        tripContentTv.setText(strComment);
        String distanceStr = SearchLogic.getInstance().getDis(newTripBean.m_fPtX, newTripBean.m_fPtY, mPoint.x, mPoint.y);
        distanceTv.setText(distanceStr);

        // The density is cut to an int and passed as the size, e.g. 2.75 becomes 2.
        float density = mContext.getResources().getDisplayMetrics().density;
        int size = (int) density;
        Bitmap bitmap = Tools.getZipPicByZipPath(newTripBean.m_lPicId, newTripBean.m_sZipFullPath, size);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        }
        // The click helpers take a list plus the selected item, so a list with just this one entry
        // is built.
        final List<RecommendPOIBean> tripBeanList = new LinkedList<RecommendPOIBean>();
        tripBeanList.add(newTripBean);
        // A tap on the image goes through clickItemIntentLogic, while a tap on the info area goes
        // through clickItemShowFullPoiInfo.
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null, "", false), 1, -1);
            }
        });
        newTripView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null, "", false), 1, -1);
            }
        });
    }

    /**
     * Rewrites each tag of the form <img src="name.jpg"/> so it points to the online picture,
     * records the name, then loads the HTML. For <img src="abc.jpg"/>, posS is just after the
     * first quote and posE is at ".jpg\"/>"; the first '>' after p must sit at posE+6, so "abc" is
     * taken and the whole 7-character tail is replaced. A tag in any other form is skipped by
     * moving p forward one character.
     */
    private void getData(String offLineInfoContent, int nPackageId) {
        String descriptionInfo = offLineInfoContent;
        descriptionInfo = ThemeChangeLogic.setWebviewTextColor(descriptionInfo);
        // Extraction folder for this package under the app's external files directory. Each local
        // picture path is built by joining it with the file name.
        String unzippicfolder = Tools.getTourUnzipPath(getExternalFilesDir(null).getAbsolutePath(), nPackageId);
        ArrayList<String> picnames = new ArrayList<String>();
        int p = 0;
        while (true) {
            p = descriptionInfo.indexOf("<img src", p);
            // When no more tags are found, the rewritten HTML is loaded as UTF-8 text/html with an
            // empty base URL, and the loop ends.
            if (p < 0) {
                if (mWebView instanceof WebView) {
                    WebviewInstrumentation.loadDataWithBaseURL(mWebView, "", descriptionInfo, "text/html", "UTF-8", "");
                } else {
                    mWebView.loadDataWithBaseURL("", descriptionInfo, "text/html", "UTF-8", "");
                }

                break;
            }
            int posS = descriptionInfo.indexOf("\"", p) + 1;
            int posE = descriptionInfo.indexOf(".jpg\"/>", p);
            if (posS < 0 || posE < 0 || descriptionInfo.indexOf(">", p) != posE + 6) {
                p += 1;
                continue;
            }
            String picname = descriptionInfo.substring(posS, posE);
            String picFileName = picname + ".jpg";
            // records and files are appended together so that one index refers to the same picture
            // in both.
            records.add(picFileName);
            File picfile = new File(unzippicfolder + picFileName);

            files.add(Tools.getOnlinePicUrl(m_sOnlineFolderPath, picname, false));
            // The new tag stretches the image to full width and hides it with an onerror handler
            // if it cannot load.
            String repString = "<img src=\"" + Tools.getOnlinePicUrl(m_sOnlineFolderPath, picname, false) + "\" width=100%  onerror=\"this.style.display='none';\"/>";
            String temp1 = descriptionInfo.substring(0, p);
            posE = posE + 7;
            String temp2 = descriptionInfo.substring(posE);
            descriptionInfo = temp1 + repString + temp2;
            // Moves p past the inserted tag so the new tag is not scanned again.
            p += repString.length() + 1;
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Website, email and phone rows hand their current values to PhoneUtils. The back-to-top
        // button scrolls to the top and hides itself.
        if (id == R.id.webSite) {
            PhoneUtils.openWebPage(mContext, webSiteString);
        } else if (id == R.id.email) {
            PhoneUtils.sendEmail(mContext, emailString);
        } else if (id == R.id.tel) {
            PhoneUtils.callPhoneNumber(mContext, telString);
        } else if (id == R.id.back2top_img) {
            scrollView.scrollTo(0, 0);
            if (back2Top.getVisibility() == View.VISIBLE) {
                back2Top.setVisibility(View.GONE);
            }
        } else if (id == com.login.R.id.infor_tts_btn) {
            // Reads the speaking state on zorroHandler. If this POI is the one speaking it stops;
            // if another POI is speaking or nothing is, it starts this one. The decision is sent
            // to mRefreshHandler so the UI changes run on the main thread.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isSpeaking = SynoriaApplication.m_topWnd.JavaIsSpeaking();
                    if (isSpeaking) {
                        if (SynoriaApplication.informationTTSPlayId == travelBookId) {
                            mRefreshHandler.sendEmptyMessage(STOP_PLAY);
                        } else {
                            mRefreshHandler.sendEmptyMessage(START_PLAY);
                        }
                    } else {
                        mRefreshHandler.sendEmptyMessage(START_PLAY);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the photo strip from onLinePhoto after removing nulls in place. An empty or null
     * list hides the strip. A tap opens ImgPreviewActivity at the tapped position with the whole
     * list, the title and the zip path.
     */
    private void fillPoiInfoPhotos() {
        if (onLinePhoto != null) {
            onLinePhoto.removeAll(Collections.singleton(null));

            if (onLinePhoto.size() > 0) {
                poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, onLinePhoto);
                poiInfoRecyclerView.setVisibility(View.VISIBLE);
                poiInfoPhotoAdapter.setMaxCount(0);
                poiInfoPhotoAdapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", pos);
                        intent.putExtra("linePictures", (Serializable) onLinePhoto);
                        intent.putExtra("title", title);
                        intent.putExtra("zipFullPath", m_sZipFullPath);
                        mContext.startActivity(intent);
                    }
                });
                poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
            } else {
                poiInfoRecyclerView.setVisibility(View.GONE);
            }
        } else {
            poiInfoRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row for a recommended place in the given container, like addMyTrip. It also shows
     * a star cuisine label, turns CRLF in the summary into spaces, and makes the image tappable
     * only when a zip picture was found.
     */
    private void addRestaurant(RecommendPOIBean data, LinearLayout container_contact) {
        final RecommendPOIBean restaurantBean = data;
        View restaurantView = mInflater.inflate(R.layout.item_list_general, null);
        container_contact.addView(restaurantView);

        View timeTv = restaurantView.findViewById(com.login.R.id.textview_time);
        timeTv.setVisibility(View.GONE);
        View layout_fooptprint_info = restaurantView.findViewById(R.id.layout_fooptprint_info);
        TextView likeNumberTv = (TextView) restaurantView.findViewById(com.login.R.id.textview_like);
        TextView readNumberTv = (TextView) restaurantView.findViewById(com.login.R.id.textview_read);
        TextView ownerTxt = (TextView) restaurantView.findViewById(com.login.R.id.textview_owner);
        TextView tripTitleTv = (TextView) restaurantView.findViewById(com.login.R.id.textview_title);
        TextView priceTv = (TextView) restaurantView.findViewById(com.login.R.id.price);
        priceTv.setVisibility(View.VISIBLE);
        RatingBar rating = (RatingBar) restaurantView.findViewById(com.login.R.id.footprint_rating);
        TextView percentage = (TextView) restaurantView.findViewById(com.login.R.id.percentage);
        percentage.setVisibility(View.VISIBLE);
        TextView distanceTv = (TextView) restaurantView.findViewById(com.login.R.id.textview_distance);
        TextView tripContentTv = (TextView) restaurantView.findViewById(com.login.R.id.textview_content);
        final ImageView imgView = (ImageView) restaurantView.findViewById(R.id.img);

        TextView avisNumber = (TextView) restaurantView.findViewById(com.login.R.id.textview_avis);
        final ImageView netImageView = (ImageView) restaurantView.findViewById(com.login.R.id.img_net);
        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if (restaurantBean.m_lPicId != 0) {
            String folderPath = restaurantBean.m_sOnlineRelativePath.substring(0, restaurantBean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(folderPath, restaurantBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if (bitmap != null) {
                        imgView.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        }
        netImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgView.performClick();
            }
        });
        avisNumber.setText(restaurantBean.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));
        likeNumberTv.setText(restaurantBean.m_nLikeNumber + "");
        readNumberTv.setText(restaurantBean.m_nReadNumber + "");
        tripTitleTv.setText(restaurantBean.m_strTitle);
        priceTv.setText(restaurantBean.m_nPrice + "");
        rating.setRating(restaurantBean.m_fRank);
        // setPrice writes priceTv after the plain number set just above.
        Tools.setPrice(mContext, priceTv, restaurantBean.m_nPrice, restaurantBean.m_nUnit, true, true, true);
        if (restaurantBean.m_bHasStarCuisine) {
            String part2 = "";
            try {
                // Finds the label by the resource name "s" plus the star count, e.g. 2 gives "s2".
                // A missing name makes getIdentifier return 0, getString then throws, and the
                // catch logs the name and leaves the label empty.
                part2 = part2 + mContext.getString(mContext.getResources().getIdentifier("s" + restaurantBean.m_nStarCuisine, "string", mContext.getPackageName()));
            } catch (Exception ex) {
                Debuglog.d("zorro1", "s" + restaurantBean.m_nStarCuisine);
            }
            ownerTxt.setText(part2);
        }

        // The same discount badge rule as addMyTrip: 100 hides it, and 75 shows "-25%".
        if (restaurantBean.m_nCoupon == 100) {
            percentage.setVisibility(View.GONE);
        } else {
            percentage.setVisibility(View.VISIBLE);
            percentage.setText("-" + (100 - restaurantBean.m_nCoupon) + "%");
        }
        String strComment = restaurantBean.getM_strSummary().replace("\r\n", " ");
        tripContentTv.setText(strComment);
        String distanceStr = SearchLogic.getInstance().getDis(restaurantBean.m_fPtX, restaurantBean.m_fPtY, mPoint.x, mPoint.y);
        distanceTv.setText(distanceStr);

        float density = mContext.getResources().getDisplayMetrics().density;
        int size = (int) density;
        Bitmap bitmap = Tools.getZipPicByZipPath(restaurantBean.m_lPicId, restaurantBean.m_sZipFullPath, size);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
            imgView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<RecommendPOIBean> info = new LinkedList<RecommendPOIBean>();
                    info.add(restaurantBean);
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(info, new FilterConditionBean(), "", false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(), "", false), 1, -1);
                }
            });
        }

        layout_fooptprint_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> info = new LinkedList<RecommendPOIBean>();
                info.add(restaurantBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(info, new FilterConditionBean(), "", false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(), "", false), 1, -1);
            }
        });
    }

    /**
     * Builds a shorter row from restaurant_list_item, with a divider, title, rating, price, a
     * fixed type label from s53, summary and distance. The coupon badge is always hidden. The
     * image is tappable only when a zip picture was found; the info area always opens the full POI
     * page.
     */
    private void addCoffee(RecommendPOIBean data, LinearLayout layout) {
        final RecommendPOIBean coffeeBean = data;
        View restaurantView = mInflater.inflate(R.layout.restaurant_list_item, null);
        layout.addView(restaurantView);
        View line = restaurantView.findViewById(R.id.item_divider);
        line.setVisibility(View.VISIBLE);
        TextView tripTitleTv = (TextView) restaurantView.findViewById(R.id.name);
        TextView priceTv = (TextView) restaurantView.findViewById(com.login.R.id.price);
        RatingBar rating = (RatingBar) restaurantView.findViewById(R.id.hotel_rating);
        TextView type_tv = (TextView) restaurantView.findViewById(R.id.cuisine_tv);
        TextView percentage = (TextView) restaurantView.findViewById(com.login.R.id.coupon_text);
        TextView distanceTv = (TextView) restaurantView.findViewById(com.login.R.id.distance);
        TextView tripContentTv = (TextView) restaurantView.findViewById(com.login.R.id.content);
        ImageView imgView = (ImageView) restaurantView.findViewById(R.id.img);
        TextView avisNumber = (TextView) restaurantView.findViewById(R.id.avisNum);

        percentage.setVisibility(View.GONE);
        tripTitleTv.setText(coffeeBean.m_strTitle);
        rating.setRating(coffeeBean.m_fRank);
        Tools.setPrice(mContext, priceTv, coffeeBean.m_nPrice, coffeeBean.m_nUnit, true, true, true);
        type_tv.setText(mContext.getText(com.login.R.string.s53));
        String strComment = coffeeBean.getM_strSummary().replace("\r\n", " ");
        tripContentTv.setText(strComment);
        float density = mContext.getResources().getDisplayMetrics().density;
        int size = (int) density;
        Bitmap bitmap = Tools.getZipPicByZipPath(coffeeBean.m_lPicId, coffeeBean.m_sZipFullPath, size);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
            imgView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<RecommendPOIBean> info = new LinkedList<RecommendPOIBean>();
                    info.add(coffeeBean);
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(info, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null, "", false), 1, -1);
                }
            });
        }

        String distanceStr = SearchLogic.getInstance().getDis(coffeeBean.m_fPtX, coffeeBean.m_fPtY, mPoint.x, mPoint.y);
        distanceTv.setText(distanceStr);
        ViewHolder.get(restaurantView, R.id.ll_restaurant_info).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> info = new LinkedList<RecommendPOIBean>();
                info.add(coffeeBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(info, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null, "", false), 1, -1);
            }
        });
    }

    /**
     * Requests the full POI info. The callback sends the raw reply, which may be null, to
     * mRefreshHandler as INFO, where it is parsed on the main thread.
     */
    private void getPoiInfo() {
        SocketServiceImp.SendServiceCallBack callBack = new SocketServiceImp.SendServiceCallBack() {
            @Override
            public void callback(String result) {
                mRefreshHandler.obtainMessage(INFO, result).sendToTarget();
            }
        };
        if (m_bOnlinePOI) {
            HttpServicesImp.getInstance().getOnlinePoiInfo(serverId, 2, callBack);
        } else {
            HttpServicesImp.getInstance().getOfflinePoiInfo(staticName, m_nStaticLat, m_nStaticLng, callBack);
        }
    }

    /**
     * Requests the general info (phone, website, email). Only a reply flagged with isCode is sent
     * to mRefreshHandler as GENINFO; failures are dropped and the page keeps the intent's values.
     */
    public void getPoiGeneInfo() {
        if (!Utils.isWifiOk()) {
            SettingUtil.getInstance().is4GLiveFuncOpen();
        }
        HttpServicesImp.HttpRequestCallBack2 callBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isCode) {
                if (isCode) {
                    mRefreshHandler.obtainMessage(GENINFO, result).sendToTarget();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException ex, String strMsg) {
            }
        };
        if (m_bOnlinePOI) {
            HttpServicesImp.getInstance().getOnlinePoiGeneInfor(serverId, 2, callBack);
        } else {
            HttpServicesImp.getInstance().getOfflinePoiGeneInfor(staticName, m_nStaticLat, m_nStaticLng, callBack);
        }
    }

    /**
     * Every resource lookup in this activity, including the string lookups in the row builders,
     * goes through Tools.getResource applied to the base resources.
     */
    @Override
    public Resources getResources() {
        return Tools.getResource(super.getResources());
    }

    /**
     * Picks the day or night animated drawable from DateUtils.isDayNight() and starts it. It is
     * kept in voiceAnimation so stopVoiceAnim can stop it. The cast requires these drawables to be
     * AnimationDrawable resources.
     */
    public void startVoiceAnim() {
        if (DateUtils.isDayNight()) {
            informationVoice.setImageResource(com.login.R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        } else {
            informationVoice.setImageResource(com.login.R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }
    }

    /**
     * Starts the animation and then speech for this POI's text. With travelBookId 0 nothing
     * happens, not even the animation.
     */
    public void startPlayInfoVoice() {
        if (travelBookId != 0) {
            startVoiceAnim();
            PoiUtils.startInformationTTS(travelBookId, ttsString);
        }
    }

    /**
     * Stops any running animation, then restores the themed stopped icon read from the view's
     * typed attributes. The TypedArray is recycled once the drawable has been read.
     */
    public void stopVoiceAnim() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped(this);
        informationVoice.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_voice_stopped_icon));
        viewTyped.recycle();
    }

    /**
     * Shared by STOP_PLAY, TTS_COMPLETE and the voice toggle: it resets the icon first and then
     * stops speech.
     */
    public void stopPlayInfoVoice() {
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    /**
     * Inflates one restaurant row per somethingBean entry into resContainer and one coffee row per
     * coffeeBean entry into coffeeContainer; a null array adds nothing.
     */
    private void fillInformation() {
        if (somethingBean != null) {
            for (RecommendPOIBean bean : somethingBean) {
                addRestaurant(bean, resContainer);
            }
        }
        if (coffeeBean != null) {
            for (RecommendPOIBean bean : coffeeBean) {
                addCoffee(bean, coffeeContainer);
            }
        }
    }

    /**
     * Object exposed to the WebView's scripts as "imagelistner". Its openImage opens the picture
     * preview at the clicked image's position.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods with this annotation can be called from page JavaScript.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            if (img != null) {
                // Takes the last path segment, e.g. ".../abc.jpg" gives "abc.jpg". Without any
                // '/', lastIndexOf returns -1 and the whole string is used. A name not in records
                // returns without opening anything.
                String item = img.substring(img.lastIndexOf("/") + 1, img.length());
                if (item != null) {
                    int position = records.indexOf(item);
                    if (position == -1) {
                        return;
                    }
                    Intent intent = new Intent(InformationActivity.this, WebViewPicturePreviewActivity.class);
                    intent.putExtra("files", (Serializable) files);
                    intent.putExtra("position", position);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Extracts the named pictures from m_sZipFullPath into the given folder. It then sends message
     * 0 three times, about 100, 600 and 1600 ms after extraction ends, so the WebView requests its
     * images again. An interrupt skips the remaining refreshes.
     */
    private class unzipThread extends Thread {
        private String m_unzippicfolder;
        private ArrayList<String> m_picnames;
        private int m_nPackageId;

        public unzipThread(ArrayList<String> picnames, String unzippicfolder, int nPackageId) {
            m_picnames = picnames;
            m_unzippicfolder = unzippicfolder;
            m_nPackageId = nPackageId;
        }

        @Override
        public void run() {
            Debuglog.i("pic", "进入解压图片");
            Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder, m_sZipFullPath);
            try {
                sleep(100);
                mRefreshHandler.sendEmptyMessage(0);
                sleep(500);
                mRefreshHandler.sendEmptyMessage(0);
                sleep(1000);
                mRefreshHandler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Debuglog.i("pic", "完成解压图片");
        }
    }
}
