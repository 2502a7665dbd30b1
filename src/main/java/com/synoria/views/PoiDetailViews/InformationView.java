/*
 * Builds the information section of a place's detail page: a description with a read-aloud button,
 * a photo strip, website, email, phone and opening-hours rows, and prompts to write information
 * when none exists. The item constructor inflates the layout, registers a TTS listener and asks
 * native code for an intro text on a background handler. setOffineData then fills rows from an
 * offline detail bean and starts either an online recommendation search or a native nearby lookup.
 * setOnlineBaseData, setOnlinePhotoData and setTripShareBean later lay online or trip-share
 * content over the same views and write values back into that shared bean. Background results and
 * TTS events reach the views through mHandler messages, and clicks open call, browser, mail,
 * editor or full-information screens built from that shared state.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TripShareInformationActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.OpenOrCloseShopTimeView;
import com.synoria.views.TranslateDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descript 详情简介View
 */
public class InformationView extends LinearLayout implements View.OnClickListener {

    /**
     * Used both as a plain Context and, in stopVoiceAnim and the editor click, cast to Activity,
     * so the view must be built with an Activity context.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Root of the inflated layout; every child lookup goes through it, and it is attached to this
     * view only when initView's condition passes.
     */
    private View view;
    private InfoBarItem mInfoItem;
    private FilterConditionBean mFilterBean;
    /**
     * Set only by fillOffineView; fillOnlineBaseInfo checks these row fields to decide between
     * updating the offline row's text and finding, revealing and wiring the row itself.
     */
    private View webSiteView;
    private TextView webValueTv;
    private View emailView;
    private TextView emailValueTv;
    /**
     * Looked up only in fillOffineView, so fillOnlineInfoPhotos and setTripShareBean rely on
     * setOffineData having run with a non-null detail bean first.
     */
    private CustomUrlTextView infoDescTv;
    private CustomUrlTextView telValueTv;
    private View telView;
    private BitmapUtils bitmapUtils;
    private LatLngPoint latLngPoint;
    private MPoint mPoint;
    private RelativeLayout writeInfo;
    private View openTimeLayout;
    private OpenOrCloseShopTimeView openOrCloseShopTimeView;
    /**
     * Text spoken by the read-aloud button. It is set from the native intro, the offline summary,
     * online content or trip-share text, whichever is applied last, and while it is empty the
     * button does nothing.
     */
    private String ttsString;
    private RelativeLayout rlNone;
    private View informationDescLayout;
    /**
     * Opening-hours JSON from the online property. It is null when there is no property or the
     * offline hours contain "shop", and it is passed on to InformationActivity only when not null.
     */
    private String openTimeJson;
    private RelativeLayout moreInfo;
    private View informationLayout;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private View dividerLine;
    private ImageView informationVoice;
    private RelativeLayout rl_infor_tts;
    private TripSharBean tripSharBean;
    private RecyclerView poiInfoRecyclerView;
    private View recyclerviewLayout;
    /**
     * Last profile given to setOnlinePhotoData; its photo list is forwarded when
     * InformationActivity is opened.
     */
    private ProfileBean onLinePoiInfoBean;

    /**
     * Whether the share/write prompt applies; decided in fillOffineView and setIsShowShareInfo and
     * carried into the jump bean on click.
     */
    private boolean isShowShare;
    private InformationViewCallback informationCallback;
    /**
     * Nearby results. somethingBean is filled either by the native lookup in getData or by
     * loadRecommendPOI's online search, coffeeBean only by getData; both are read when a click
     * builds the jump bean and are still null if no lookup has finished.
     */
    private RecommendPOIBean[] somethingBean;
    private RecommendPOIBean[] coffeeBean;
    /**
     * Guards setOffineData so that only its first call fills views and starts a lookup.
     */
    private boolean isLoaded;
    /**
     * Drawable currently animating the voice icon, kept so stopVoiceAnim can stop it later.
     */
    private AnimationDrawable voiceAnimation;

    /**
     * Receives play-state events for any place and hands those for this item to mHandler, so the
     * icon changes on that handler's thread rather than on the caller's.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {

        @Override
        public void ttsStatusChanged(DetailInfoEventBean bean) {
            // A null event carries no poi id and is dropped.
            if (bean == null) {
                return;
            }
            // Events for other poi ids are ignored, so several detail views can share one TTS
            // logic instance.
            if (bean.getPoiId() == mInfoItem.m_nPoiId) {
                // Completion also tells PoiUtils to stop speaking through stopPlayInfoVoice, while
                // a pause or stop only resets the icon.
                if (bean.isComplete()) {
                    //播放完成
                    mHandler.sendEmptyMessage(TTS_COMPLETE);
                } else if (bean.isPlaying()) {
                    mHandler.sendEmptyMessage(START_ANIM);
                } else {
                    //停止播放或者暂停播放
                    mHandler.sendEmptyMessage(STOP_ANIM);
                }
            }
        }
    };
    /**
     * Message codes for mHandler; GET_TTS_STRING carries the intro text in obj, and the other
     * codes carry no payload.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int TTS_COMPLETE = 2;
    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int  GET_TTS_STRING=5;
    private final int START_ANIM = 6;
    private final int STOP_ANIM = 7;
    /**
     * Code from setIsShowShareInfo; it stays -1 until that is called, and 22 makes fillOffineView
     * hide the write prompts, so calling setIsShowShareInfo before setOffineData changes what is
     * shown.
     */
    private int updatePoiCode = -1;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the view; every
     * view change coming from background work or TTS events passes through it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    break;
                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                // The intro from initView's native lookup. ttsString takes the delivered value
                // even when it is empty, so whichever of this message and the fill methods runs
                // last decides the spoken text, but the button is revealed only for non-empty
                // text.
                case GET_TTS_STRING:
                    ttsString = (String) msg.obj;
                    if(!TextUtils.isEmpty(ttsString)) {
                        writeInfo.setVisibility(View.GONE);
                        rl_infor_tts.setVisibility(VISIBLE);
                        informationVoice.setVisibility(View.VISIBLE);
                    }
                    break;
                case START_ANIM:
                    startVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
            }
        }

        ;
    };

    /**
     * Lets the host receive a website string; here the callback is only stored and passed to the
     * opening-hours view.
     */
    public interface InformationViewCallback {
        void informationCallback(String webSite);
    }

    /**
     * Main constructor. It needs a non-null item, converts the item's Mercator x/y once to
     * latitude/longitude for loadRecommendPOI's search centre, and registers ttsListener, which
     * removeListener must later undo.
     */
    public InformationView(Context context, InfoBarItem infoItem) {
        super(context);
        mContext = context;
        mInfoItem = infoItem;
        latLngPoint = MathLib.Mercat2LatLon(new MPoint((float) mInfoItem.m_fx, (float) mInfoItem.m_fy));
        initView();
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
    }

    /**
     * With attributes alone mInfoItem stays null, so initView neither attaches the layout nor
     * requests an intro, and no TTS listener is registered.
     */
    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout without a parent, finds and wires the rows, sets an empty photo adapter,
     * attaches the layout when the item qualifies and queues the intro lookup. The description,
     * website, email and phone rows are wired later by the fill methods.
     */
    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.poi_information_layout_temp, null);
        // This id comes from com.login.R, not this module's R, and onClick matches the same
        // constant.
        informationVoice = (ImageView) view.findViewById(com.login.R.id.infor_tts_btn);
        rl_infor_tts = (RelativeLayout) view.findViewById(R.id.rl_infor_tts);
        informationVoice.setOnClickListener(this);
        rl_infor_tts.setOnClickListener(this);

        dividerLine = view.findViewById(R.id.information_divider);
        // Items of original type 171 lose the divider line.
        if (mInfoItem != null && mInfoItem.m_OrigPoitype == 171) {
            dividerLine.setVisibility(View.GONE);
        }
        informationDescLayout = view.findViewById(R.id.information_desc_layout);
        informationDescLayout.setOnClickListener(this);
        // Registered with the click listener but kept unclickable until a summary, online text,
        // opening hours or trip text sets it clickable.
        informationDescLayout.setClickable(false);
        openTimeLayout = view.findViewById(R.id.layout_horaire);
        openTimeLayout.setOnClickListener(this);
        openOrCloseShopTimeView = (OpenOrCloseShopTimeView) view.findViewById(R.id.opentime_view);

        informationLayout = view.findViewById(R.id.ll_information_desc);

        writeInfo = (RelativeLayout) view.findViewById(R.id.rl_write_info);
        rlNone = (RelativeLayout) view.findViewById(R.id.rl_none);
        rlNone.setOnClickListener(this);
        moreInfo = (RelativeLayout) view.findViewById(R.id.rl_more_info);
        moreInfo.setOnClickListener(this);
        writeInfo.setOnClickListener(this);
        poiInfoRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_info_photo);
        recyclerviewLayout = view.findViewById(R.id.recyclerview_ll);
        CustomLayoutManager manager = new CustomLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiInfoRecyclerView.setLayoutManager(manager);
        // Starts with no photos so the strip has an adapter before any online photos arrive;
        // fillOnlineInfoPhotos later swaps in a filled one.
        PoiInfoPhotoAdapter mAdapter = new PoiInfoPhotoAdapter(mContext, null, null);
        mAdapter.setMaxCount(0);
        poiInfoRecyclerView.setAdapter(mAdapter);
        // The layout is attached only for a non-zero poi id, original type 171 or an item marked
        // to load online info. Otherwise this view stays empty, although the other methods still
        // fill the detached layout.
        if (mInfoItem != null && (mInfoItem.m_nPoiId != 0 || 171 == mInfoItem.m_OrigPoitype || mInfoItem.isLoadOnLineInfo)) {
            addView(view);
        }

        // Only items not loading online info ask native code for a spoken intro. The call runs on
        // zorroHandler so it stays off this thread.
        if (mInfoItem != null && !mInfoItem.isLoadOnLineInfo) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null result becomes an empty string; other bytes are decoded with the
                    // platform default charset.
                    byte[] temp = CTopWnd.GetPoiTTSIntroById(mInfoItem.m_nPoiId);
                    String tempString = "";
                    if (temp == null) {
                        tempString = "";
                    } else {
                        tempString = new String(temp);
                    }
                    // The result goes back through mHandler so that ttsString and the button
                    // change on the view's thread.
                    Message msg = new Message();
                    msg.what = GET_TTS_STRING;
                    msg.obj = tempString;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }


    /**
     * 播放语音
     */
    public void startPlayInfoVoice() {
        // Without text nothing happens. Otherwise the animation starts at once and PoiUtils is
        // asked to speak ttsString tagged with this poi id, which ttsListener later matches in its
        // events.
        if (!TextUtils.isEmpty(ttsString)) {
            startVoiceAnim();
            PoiUtils.startInformationTTS(mInfoItem.m_nPoiId, ttsString);
        }
    }

    /**
     * Picks the day or night animated icon from DateUtils.isDayNight. The cast requires both
     * drawables to be AnimationDrawable resources, and the started drawable is kept so
     * stopVoiceAnim can stop it.
     */
    public void startVoiceAnim() {
        if(DateUtils.isDayNight()){
            informationVoice.setImageResource(com.login.R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }else{
            informationVoice.setImageResource(com.login.R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }
    }
    /**
     * Stops the kept animation, if there is one, and puts back the static icon.
     */
    public void stopVoiceAnim() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        // The context is cast to Activity for the theme lookup, so a non-Activity context throws
        // here; the array is recycled right after use.
        TypedArray ta= ThemeChangeLogic.getViewTyped((Activity) mContext);
        informationVoice.setImageResource(com.login.R.drawable.icon_voice_playing_1);
        ta.recycle();
    }
    /**
     * 停止语音播放
     */
    public void stopPlayInfoVoice() {
        // Resets the icon first, then asks PoiUtils to stop speaking.
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    /**
     * Stored only; it is forwarded to InformationActivity and to the editor screen on click.
     */
    public void setPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean) {
        this.poiOnlineInfoBean = poiOnlineInfoBean;
    }

    /**
     * 获取离线数据
     *
     * @param poiDetailInfo
     * @param filterBean
     * @param point
     */
    public void setOffineData(POIDetailInfoBean poiDetailInfo, FilterConditionBean filterBean, MPoint point) {
        // One-shot: later calls return at once, even with different data, because the views and
        // lookups are already set.
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        // Stored before fillOffineView runs, because that method and every later fill and click
        // path read this bean.
        mPoiDetailInfoBean = poiDetailInfo;
        mFilterBean = filterBean;
        mPoint = point;
        fillOffineView();
        // Details marked online get nearby places from the online recommendation search and skip
        // the native lookup.
        if (mPoiDetailInfoBean != null && mPoiDetailInfoBean.isOnLineInfo) {
            loadRecommendPOI();
            return;
        }
        // Offline details use getData, except original type 171, which gets no nearby lookup at
        // all.
        if (171 != mInfoItem.m_OrigPoitype) {
            getData();
        }
    }

    /**
     * Searches around this item's latitude/longitude for the first page, with rnum 0 and the
     * request language. Only an online success whose payload is an OnlineObjBean is used; every
     * other result, and any failure, leaves somethingBean unchanged.
     */
    public void loadRecommendPOI() {
        int lang = Tools.getRequestLanguage();
        // Radius passed to the search: 100 * 1000 = 100000.
        double radius = 100 * 1000;
        int rnum = 0;
        double centerLat = latLngPoint.dlat;
        double centerLng = latLngPoint.dlng;
        int pageIndex = 1;
        // Fixed query string passed unchanged to the online search.
        String query = "15243";
        OnlineMapLogic.getInstance().asyncSearchByRecommAround(query, centerLat, centerLng, radius, rnum, pageIndex, lang, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isOnline) {
                if (isOnline) {
                    if (object instanceof BasePoiSearcBean) {
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List poilistList = onlineObjBean.getPoilist();
                            List guidelist = onlineObjBean.getGuidelist();
                            // Admin, poi and guide lists are merged by PoiUtils and copied into a
                            // new array of the same size; a merged list of 4 gives somethingBean
                            // of length 4, and an empty list gives length 0.
                            List<RecommendPOIBean> list = PoiUtils.getPlaceRecommendPOIBean(onlineObjBean.getAdminlist(), poilistList, guidelist);
                            somethingBean = new RecommendPOIBean[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                RecommendPOIBean bean = list.get(i);
                                somethingBean[i] = bean;
                            }
                            mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }

    /**
     * Posts to the front of zorroHandler's queue so the nearby lookup runs before other work
     * already pending there. The arrays are read only when a click builds the jump bean.
     */
    public void getData() {
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                // Every call passes the item's poi id, x/y and 0. somethingBean uses the native
                // argument 7 when the original type is 15243 and 9 otherwise.
                if (mInfoItem.m_OrigPoitype==15243) {
                    somethingBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy, 7, 0);
                }else{
                    somethingBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy, 9, 0);
                }
                // coffeeBean always uses the native argument 8.
                coffeeBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy, 8, 0);
                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        });
    }

    /**
     * Drops only GET_DATA_SUCCESS messages still queued on mHandler; a lookup already running on
     * zorroHandler still finishes and writes its arrays.
     */
    public void removeLoadRunnable() {
        mHandler.removeMessages(GET_DATA_SUCCESS);
    }

    /**
     * Undoes the registration made by the item constructor; call it when the view is discarded.
     */
    public void removeListener() {
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
    }

    /**
     * Null is ignored; otherwise online website, email, phone and opening hours are laid over the
     * offline rows.
     */
    public void setOnlineBaseData(PoiGenInfoBean bean) {
        if (bean != null) {
            fillOnlineBaseInfo(bean);
        }
    }

    /**
     * Requires setOffineData to have supplied a non-null detail bean, because each value found
     * here is written back into it so that clicks and the jump bean use the online value. Each
     * non-empty field also hides the no-info prompt.
     */
    private void fillOnlineBaseInfo(PoiGenInfoBean bean) {
        if (bean == null) {
            return;
        }
        String webSite = bean.getWebSite();
        if (!TextUtils.isEmpty(webSite)) {
            rlNone.setVisibility(View.GONE);
            // If fillOffineView already made the website row, only its text changes; otherwise the
            // row is found, revealed and wired here.
            if (webSiteView != null) {
                webValueTv.setText(webSite);
            } else {
                View webSiteLayout = view.findViewById(R.id.webSite);
                webSiteLayout.setOnClickListener(InformationView.this);
                webSiteLayout.setVisibility(View.VISIBLE);
                webValueTv = (TextView) view.findViewById(R.id.textview_website);
                webValueTv.setText(webSite);
            }
            mPoiDetailInfoBean.m_strWebsite=webSite;
        }
        String email = bean.getEmail();
        if (!TextUtils.isEmpty(email)) {
            rlNone.setVisibility(View.GONE);
            // Same pattern for email: update the existing row or find and reveal it.
            if (emailView != null) {
                emailValueTv.setText(email);
            } else {
                View emailLayout = view.findViewById(R.id.email);
                emailLayout.setOnClickListener(InformationView.this);
                emailLayout.setVisibility(View.VISIBLE);
                emailValueTv = (TextView) view.findViewById(R.id.textview_email);
                emailValueTv.setText(email);
            }
            mPoiDetailInfoBean.m_strEmail=email;
        }
        String telephone = bean.getTelephone();
        if (!TextUtils.isEmpty(telephone)) {
            rlNone.setVisibility(View.GONE);
            if (telView != null) {
                telValueTv.setText(telephone);
            } else {
                View telLayout = view.findViewById(R.id.tel);
                telLayout.setVisibility(View.VISIBLE);
                telValueTv = (CustomUrlTextView) view.findViewById(R.id.tel_text);
                telValueTv.setText(telephone);
                // Phone text gets auto-links, the same as the offline row.
                TextAutoLinkUtils.addLinks(telValueTv);
                telLayout.setOnClickListener(InformationView.this);
            }
            mPoiDetailInfoBean.m_telephone=telephone;
        }

        // When there is no property, or the offline opening time already contains "shop", the
        // hours row is hidden and openTimeJson is cleared; the offline opening time itself still
        // goes into the jump bean.
        if (bean.getProperty()==null|| (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime)&&mPoiDetailInfoBean.m_sOpeningTime.contains("shop"))) {
            openTimeLayout.setVisibility(View.GONE);
            openTimeJson=null;
        }else {

            JSONObject info = null;
            try {
                // The property's string form is parsed as JSON. optString returns an empty string
                // for a missing openTime key, which leaves the row as it was, and a parse error is
                // only logged.
                info = new JSONObject(bean.getProperty().toString());
                openTimeJson = info.optString("openTime");
                if (!TextUtils.isEmpty(openTimeJson)) {
                    rlNone.setVisibility(View.GONE);
                    openTimeLayout.setVisibility(View.VISIBLE);
                    openOrCloseShopTimeView.setOpenCloseTime(openTimeJson);
                    // Opening hours make the description area clickable, so tapping it reaches
                    // InformationActivity.
                    informationDescLayout.setClickable(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the code for fillOffineView and sets sharing and prompt visibility now.
     */
    public void setIsShowShareInfo(int updatePoiCode) {
        Debuglog.i("information", "setIsShowShareInfo");
        this.updatePoiCode = updatePoiCode;
        // Code 1 turns sharing on unless the item's isExpedia flag is set.
        if (updatePoiCode == 1&&!mInfoItem.isExpedia) {
            isShowShare = true;
            // The write prompts appear only when writeInfo exists and m_lBoobuzUserId <= 0, and
            // the read-aloud row is hidden while they show.
            if (writeInfo != null && mInfoItem.m_lBoobuzUserId<=0) {
                writeInfo.setVisibility(VISIBLE);
                rlNone.setVisibility(VISIBLE);
                rl_infor_tts.setVisibility(GONE);
            } else {
                writeInfo.setVisibility(GONE);
            }
        } else {
            // Any other code turns sharing off, hides both prompts and brings back the read-aloud
            // row if there is text to speak.
            isShowShare = false;
            if (writeInfo != null) {
                writeInfo.setVisibility(GONE);
                rlNone.setVisibility(GONE);
                if (!TextUtils.isEmpty(ttsString)) {
                    rl_infor_tts.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Stores the callback and passes it to the opening-hours view.
     */
    public void setInformationCallback(InformationViewCallback callback) {
        this.informationCallback = callback;
        openOrCloseShopTimeView.setInformationCallback(informationCallback);
    }

    /**
     * 获取在线图片和文字描述数据
     *
     * @param bean
     */
    public void setOnlinePhotoData(ProfileBean bean) {
        // JSON errors from filling are logged and swallowed, so a bad profile leaves whatever
        // views were already set.
        try {
            fillOnlineInfoPhotos(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Detail bean shared by every fill and click path. setOffineData sets it and online data
     * updates it in place, so onClick and the fill methods need it non-null.
     */
    private POIDetailInfoBean mPoiDetailInfoBean;

    /**
     * Fills the description and photo strip from an online profile. Non-empty content replaces the
     * description and spoken text, hides the prompts and records summary and description in the
     * detail bean with m_bLocalInfo set to false.
     */
    private void fillOnlineInfoPhotos(ProfileBean bean) throws JSONException {
        Debuglog.i("information", "fillOnlineInfoPhotos");
        if (bean == null) {
            return;
        }
        onLinePoiInfoBean = bean;
        String content = bean.getContent();
        if (!TextUtils.isEmpty(content)) {
            informationLayout.setVisibility(View.VISIBLE);
            infoDescTv.setVisibility(View.VISIBLE);
            infoDescTv.setText(content.trim());
            informationDescLayout.setClickable(true);
            ttsString = content.trim();
            rl_infor_tts.setVisibility(VISIBLE);
            writeInfo.setVisibility(View.GONE);
            rlNone.setVisibility(View.GONE);
            informationVoice.setVisibility(View.VISIBLE);
            lookMore();
            mPoiDetailInfoBean.m_strSummary=onLinePoiInfoBean.getSummary();
            mPoiDetailInfoBean.m_strDescription=onLinePoiInfoBean.getContent();
            mPoiDetailInfoBean.m_bLocalInfo=false;
        } else {
            infoDescTv.setVisibility(View.GONE);
            infoDescTv.setText("");
            informationLayout.setVisibility(View.GONE);
            rl_infor_tts.setVisibility(GONE);
            if (mInfoItem.m_lBoobuzUserId <= 0) {
                writeInfo.setVisibility(View.VISIBLE);
            }
            rlNone.setVisibility(View.VISIBLE);
        }
        // Null entries are removed from the profile's own list in place; [a, null, b] becomes [a,
        // b]. If every entry was null, the prompt is still hidden but the strip's visibility is
        // left unchanged.
        final List listPhoto = bean.getPhotos();
        //处理地图的推荐图片
        if (listPhoto != null && listPhoto.size() > 0) {
            rlNone.setVisibility(View.GONE);
            listPhoto.removeAll(Collections.singleton(null));
            if (listPhoto.size() > 0) {
                recyclerviewLayout.setVisibility(VISIBLE);
                PoiInfoPhotoAdapter mAdapter = new PoiInfoPhotoAdapter(mContext, null, listPhoto);
                mAdapter.setMaxCount(0);

                poiInfoRecyclerView.setAdapter(mAdapter);
                // A tap opens the previewer at the tapped index with the whole cleaned list, plus
                // the item's name and zip path.
                mAdapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The list goes into the Intent as Serializable, so its runtime class must
                        // implement Serializable or this cast throws.
                        intent.putExtra("linePictures", (Serializable) listPhoto);
                        intent.putExtra("title", mInfoItem.m_strSimpleName);
                        intent.putExtra("zipFullPath", mInfoItem.m_sZipFullPath);
                        mContext.startActivity(intent);
                    }
                });
                poiInfoRecyclerView.setAdapter(mAdapter);
            }
        } else {
            recyclerviewLayout.setVisibility(GONE);
        }

    }

    /**
     * Fills views from the offline detail bean, and is the only method that looks up infoDescTv.
     * Order matters: the share decision may show the write prompts, code 22 then overrides it, and
     * a summary hides the prompts again.
     */
    private void fillOffineView() {
        if (mPoiDetailInfoBean == null) {
            return;
        }
        infoDescTv = (CustomUrlTextView) view.findViewById(R.id.information_desc);
        infoDescTv.setOnClickListener(this);

        // 确定是否显示分享功能属性
        if(!mInfoItem.isExpedia) {
        	// The last argument is true when a summary exists or the offline opening time contains
        	// "shop"; Constant.isShowShareInformationBtn combines it with the server id, original
        	// type and trip id.
        	if(Constant.isShowShareInformationBtn(mPoiDetailInfoBean.m_lServerPoiId,
                    mInfoItem.m_OrigPoitype,
                    mInfoItem.m_lTripId,
                    !TextUtils.isEmpty(mPoiDetailInfoBean.m_strSummary)||(!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime) && mPoiDetailInfoBean.m_sOpeningTime.contains("shop")))) {
        		isShowShare = true;
        		// The write prompt needs m_lBoobuzUserId <= 0, but the no-info prompt shows
        		// regardless.
        		if (mInfoItem.m_lBoobuzUserId <= 0) {
                    writeInfo.setVisibility(View.VISIBLE);
                }
        		rlNone.setVisibility(View.VISIBLE);
        		rl_infor_tts.setVisibility(GONE);
        	}
        }

        // Code 22 from an earlier setIsShowShareInfo call forces sharing off here.
        if (updatePoiCode == 22) {
            writeInfo.setVisibility(View.GONE);
            rlNone.setVisibility(View.GONE);
            isShowShare = false;
        }

        // A summary becomes the description and the spoken text; lookMore then decides whether the
        // more row appears.
        if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strSummary)) {
            informationLayout.setVisibility(View.VISIBLE);
            infoDescTv.setVisibility(View.VISIBLE);
            infoDescTv.setText(mPoiDetailInfoBean.m_strSummary.trim());
            informationDescLayout.setClickable(true);
            ttsString = mPoiDetailInfoBean.m_strSummary.trim();
            lookMore();
            rl_infor_tts.setVisibility(VISIBLE);
            informationVoice.setVisibility(View.VISIBLE);
            rlNone.setVisibility(View.GONE);
            writeInfo.setVisibility(View.GONE);
            // Only original types 171 and 174 get the long-press copy/translate dialog.
            if (mInfoItem.m_OrigPoitype == 171 || mInfoItem.m_OrigPoitype == 174) {
                infoDescTv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final DelDialog delDialog = new DelDialog(mContext);
                        delDialog.showCopyView(new DelDialog.DelDialogCallback() {

                            @Override
                            public void onClickBack(int viewId) {
                                // Copy puts the trimmed summary on the clipboard and confirms with
                                // a toast.
                                if (viewId == R.id.copy_view) {
                                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(mPoiDetailInfoBean.m_strSummary.trim());
                                    Tools.showToast(com.login.R.string.sCopySuccess);
                                    delDialog.dismiss();
                                } else if (viewId == R.id.translate_view) {
                                    // The target label is chosen by the exact locale string: "en",
                                    // "zh_CN" and "fr_FR" each map to a label, and anything else,
                                    // such as "en_US", keeps the automatic label that is also used
                                    // as the source.
                                    Locale systemLocale = Tools.getAppLocale();
                                    String toLanguage = "自动";
                                    if (systemLocale.toString().equals("en")) {
                                        toLanguage = "英文";
                                    }
                                    if (systemLocale.toString().equals("zh_CN")) {
                                        toLanguage = "中文";
                                    }
                                    if (systemLocale.toString().equals("fr_FR")) {
                                        toLanguage = "法文";
                                    }
                                    YouDaoTranslate.translate(mPoiDetailInfoBean.m_strSummary.trim(), "自动", toLanguage, new YouDaoTranslateListener() {
                                        @Override
                                        public void translateSuccess(String result) {
                                            // Only a successful translation shows a dialog with
                                            // the result.
                                            new TranslateDialog(mContext, result).show();
                                        }

                                        @Override
                                        public void translateFailure() {

                                        }
                                    });
                                    delDialog.dismiss();
                                } else if (viewId == com.login.R.id.cancel_view) {
                                    delDialog.dismiss();
                                }
                            }
                        });
                        return true;
                    }
                });
            }
        }

        // Contact and hours rows are filled only when the item has no trip id (m_lTripId == 0).
        if (mInfoItem.m_lTripId == 0) {
            if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strWebsite)) {
                webSiteView = view.findViewById(R.id.webSite);
                webSiteView.setOnClickListener(InformationView.this);
                webSiteView.setVisibility(View.VISIBLE);
                webValueTv = (TextView) view.findViewById(R.id.textview_website);
                webValueTv.setText(mPoiDetailInfoBean.m_strWebsite);
            }
            if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strEmail)) {
                emailView = view.findViewById(R.id.email);
                emailView.setOnClickListener(InformationView.this);
                emailView.setVisibility(View.VISIBLE);
                emailValueTv = (TextView) view.findViewById(R.id.textview_email);
                emailValueTv.setText(mPoiDetailInfoBean.m_strEmail);
            }
            // The phone row is skipped when m_bShowTelOnTop is set or there is no number.
            if (!mPoiDetailInfoBean.m_bShowTelOnTop&&!TextUtils.isEmpty(mPoiDetailInfoBean.m_telephone)) {
                telView = view.findViewById(R.id.tel);
                telView.setVisibility(View.VISIBLE);
                telValueTv = (CustomUrlTextView) view.findViewById(R.id.tel_text);
                telValueTv.setText(mPoiDetailInfoBean.m_telephone);
                TextAutoLinkUtils.addLinks(telValueTv);
                telView.setOnClickListener(InformationView.this);
            }
            // Offline hours are shown only when the text contains "shop", and they are passed
            // as-is to the hours view.
            if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime) && mPoiDetailInfoBean.m_sOpeningTime.contains("shop")) {
                openTimeLayout.setVisibility(View.VISIBLE);
                openOrCloseShopTimeView.setOpenCloseTime(mPoiDetailInfoBean.m_sOpeningTime.toString());
                informationDescLayout.setClickable(true);
            } else {
                openTimeLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Dispatches by view id. Phone, website and email taps read the text shown in the row, so they
     * use whichever of the offline or online data filled it last.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tel:
                PhoneUtils.callPhoneNumber(mContext, telValueTv.getText().toString());
                break;
            case R.id.webSite:
                PhoneUtils.openWebPage(mContext, webValueTv.getText().toString());
                break;
            case R.id.email:
                PhoneUtils.sendEmail(mContext, emailValueTv.getText().toString());
                break;
            case R.id.layout_horaire:
            // Description, hours and more taps open a web view when the description contains
            // "href=", passing the description with package and path data. Otherwise
            // InformationActivity gets a jump bean built from the item, the detail bean and the
            // nearby arrays.
            case R.id.information_desc:
            case R.id.rl_more_info:
                 if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strDescription) && mPoiDetailInfoBean.m_strDescription.contains("href=")) {
                     Intent intent_information = new Intent(mContext, TbWebViewActivity.class);
                     intent_information.putExtra("title", mInfoItem.m_strSimpleName);
                     intent_information.putExtra("packageId", mPoiDetailInfoBean.m_nPackageId);
                     intent_information.putExtra("zipFullPath", mPoiDetailInfoBean.m_sZipFullPath);
                     intent_information.putExtra("onlinefolderPath", mPoiDetailInfoBean.m_sOnlineRelativePath);
                     intent_information.putExtra("text", mPoiDetailInfoBean.m_strDescription);
                     intent_information.putExtra("travelBookId", mInfoItem.m_nPoiId);
                     intent_information.putExtra("ttsString", ttsString);
                     mContext.startActivity(intent_information);
                 } else {
                     Intent intent_information = new Intent(mContext, InformationActivity.class);
                     InformationJumpBean informationBean = new InformationJumpBean();
                     informationBean.setTitle(mInfoItem.m_strSimpleName);
                     // Online hours are included only when fillOnlineBaseInfo set them; the
                     // offline text always goes in as offlineOpentime.
                     if (openTimeJson != null) {
                         informationBean.setOpenTimeJson(openTimeJson.toString());
                     }
                     informationBean.setShowShare(isShowShare);
                     informationBean.offlineOpentime = mPoiDetailInfoBean.m_sOpeningTime;
                     // The nearby arrays may still be null here if getData or the online search
                     // has not finished yet.
                     informationBean.setCoffeeBean(coffeeBean);
                     informationBean.setSomethingBean(somethingBean);
                     informationBean.setReourceType(mInfoItem.m_OrigPoitype);
                     informationBean.setTripId(mInfoItem.m_lTripId);
                     informationBean.setOffLineInfoContent(mPoiDetailInfoBean.m_strDescription);
                     informationBean.setbLocalInfo(mPoiDetailInfoBean.m_bLocalInfo);
                     informationBean.setPackageId(mPoiDetailInfoBean.m_nPackageId);
                     informationBean.setM_sOnlineFolderPath(mInfoItem.m_sOnlineRelativePath);
                     if (onLinePoiInfoBean != null) {
                         informationBean.setOnLinePhotoList(onLinePoiInfoBean.getPhotos());
                     }
                     informationBean.setM_nOrigPoiType(mPoiDetailInfoBean.m_nOrigPoiType);
                     informationBean.setM_nRecommendedType(mPoiDetailInfoBean.m_nRecommendedType);
                     // The phone is taken from the row's text only when a phone row was created.
                     if (telValueTv != null) {
                         informationBean.setTel(telValueTv.getText().toString());
                     }
                     informationBean.setWebSite(mPoiDetailInfoBean.m_strWebsite);
                     informationBean.setEmail(mPoiDetailInfoBean.m_strEmail);
                     informationBean.setPoiId(mInfoItem.m_nPoiId);
                     informationBean.setServerId(mInfoItem.m_lOnlinePoiId);
                     informationBean.setStaticPoiName(mPoiDetailInfoBean.m_sStaticName);
                     informationBean.setM_nStaticLat(mPoiDetailInfoBean.m_nStaticLat);
                     informationBean.setM_nStaticLng(mPoiDetailInfoBean.m_nStaticLng);
                     informationBean.setM_bOnlinePOI(mPoiDetailInfoBean.m_bOnlinePOI);
                     informationBean.setM_sZipFullPath(mPoiDetailInfoBean.m_sZipFullPath);
                     // This second package id call replaces the detail bean's value set above, so
                     // the item's package id is what is sent.
                     informationBean.setPackageId(mInfoItem.m_nPackageId);
                     informationBean.setX((float) mInfoItem.m_fx);
                     informationBean.setY((float) mInfoItem.m_fy);
                     informationBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
                     intent_information.putExtra("travelBookId", mInfoItem.m_nPoiId);
                     intent_information.putExtra("ttsString", ttsString);
                     intent_information.putExtra("informationJumpBean", informationBean);
                     mContext.startActivity(intent_information);
                 }
                break;
            case R.id.infor_tts_btn:
            case R.id.rl_infor_tts:
                // The speaking check runs through PoiUtils' handler. If this poi is being spoken
                // the tap stops it; otherwise, whether nothing or another poi is playing, it
                // starts this one, and the decision returns through mHandler.
                PoiUtils.mHandlerPostRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                            if (SynoriaApplication.informationTTSPlayId == mInfoItem.m_nPoiId) {
                                mHandler.sendEmptyMessage(STOP_PLAY);
                            } else {
                                mHandler.sendEmptyMessage(START_PLAY);
                            }
                        } else {
                            mHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });
                break;
            case R.id.rl_write_info:
            case R.id.rl_none:
                // Opens the editor with request code 206 on the hosting Activity, so the result
                // arrives in that Activity's onActivityResult, not in this view.
                Intent intent = new Intent();
                intent.setClass(mContext, OwnPlaceEditActivity.class);
                intent.putExtra("poiId", mInfoItem.m_nPoiId);
                intent.putExtra("poiDetail", mPoiDetailInfoBean);
                intent.putExtra("poiName", mInfoItem.m_strSimpleName);
                intent.putExtra("staticPoiName", mPoiDetailInfoBean.m_sStaticName);
                intent.putExtra("staticLng", mPoiDetailInfoBean.m_nStaticLng);
                intent.putExtra("staticLat", mPoiDetailInfoBean.m_nStaticLat);
                intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
                intent.putExtra("bShowProduct", false);
                ((Activity) mContext).startActivityForResult(intent, 206);
                break;
            case R.id.information_desc_layout:
                // Same two branches as the description tap with the test inverted: no "href="
                // leads to InformationActivity, otherwise the web view.
                if (TextUtils.isEmpty(mPoiDetailInfoBean.m_strDescription)|| !mPoiDetailInfoBean.m_strDescription.contains("href=")){
                    Intent intent_information = new Intent(mContext, InformationActivity.class);
                    InformationJumpBean informationBean = new InformationJumpBean();
                    informationBean.setTitle(mInfoItem.m_strSimpleName);
                    if (openTimeJson != null) {
                        informationBean.setOpenTimeJson(openTimeJson.toString());
                    }
                    informationBean.setShowShare(isShowShare);
                    informationBean.offlineOpentime = mPoiDetailInfoBean.m_sOpeningTime;
                    informationBean.setCoffeeBean(coffeeBean);
                    informationBean.setSomethingBean(somethingBean);
                    informationBean.setReourceType(mInfoItem.m_OrigPoitype);
                    informationBean.setTripId(mInfoItem.m_lTripId);
                    informationBean.setOffLineInfoContent(mPoiDetailInfoBean.m_strDescription);
                    informationBean.setbLocalInfo(mPoiDetailInfoBean.m_bLocalInfo);
                    informationBean.setPackageId(mPoiDetailInfoBean.m_nPackageId);
                    informationBean.setM_sOnlineFolderPath(mInfoItem.m_sOnlineRelativePath);
                    if (onLinePoiInfoBean != null) {
                        informationBean.setOnLinePhotoList(onLinePoiInfoBean.getPhotos());
                    }
                    informationBean.setM_nOrigPoiType(mPoiDetailInfoBean.m_nOrigPoiType);
                    informationBean.setM_nRecommendedType(mPoiDetailInfoBean.m_nRecommendedType);
                    if (telValueTv != null) {
                        informationBean.setTel(telValueTv.getText().toString());
                    }
                    informationBean.setWebSite(mPoiDetailInfoBean.m_strWebsite);
                    informationBean.setEmail(mPoiDetailInfoBean.m_strEmail);
                    informationBean.setPoiId(mInfoItem.m_nPoiId);
                    informationBean.setServerId(mInfoItem.m_lOnlinePoiId);
                    informationBean.setStaticPoiName(mPoiDetailInfoBean.m_sStaticName);
                    informationBean.setM_nStaticLat(mPoiDetailInfoBean.m_nStaticLat);
                    informationBean.setM_nStaticLng(mPoiDetailInfoBean.m_nStaticLng);
                    informationBean.setM_bOnlinePOI(mPoiDetailInfoBean.m_bOnlinePOI);
                    informationBean.setM_sZipFullPath(mPoiDetailInfoBean.m_sZipFullPath);
                    informationBean.setPackageId(mInfoItem.m_nPackageId);
                    informationBean.setX((float) mInfoItem.m_fx);
                    informationBean.setY((float) mInfoItem.m_fy);
                    informationBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
                    intent_information.putExtra("travelBookId", mInfoItem.m_nPoiId);
                    intent_information.putExtra("ttsString", ttsString);
                    intent_information.putExtra("informationJumpBean", informationBean);
                    mContext.startActivity(intent_information);
                }else{
                    final Intent intent_information = new Intent(mContext, TbWebViewActivity.class);
                    intent_information.putExtra("title", mInfoItem.m_strSimpleName);
                    intent_information.putExtra("packageId", mPoiDetailInfoBean.m_nPackageId);
                    intent_information.putExtra("zipFullPath", mPoiDetailInfoBean.m_sZipFullPath);
                    intent_information.putExtra("onlinefolderPath", mPoiDetailInfoBean.m_sOnlineRelativePath);
                    intent_information.putExtra("text", mPoiDetailInfoBean.m_strDescription);
                    intent_information.putExtra("travelBookId", mInfoItem.m_nPoiId);
                    intent_information.putExtra("ttsString", ttsString);
                    mContext.startActivity(intent_information);
                }
                break;
        }

    }

    /**
     * The no-info prompt is hidden first in every case. The line count is known only after layout,
     * so the check is posted: 5 lines shows the more row, while 3 lines hides it.
     */
    private void lookMore() {
        rlNone.setVisibility(View.GONE);
        if (infoDescTv == null || moreInfo == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (infoDescTv.getLineCount() > 3) {
                    moreInfo.setVisibility(View.VISIBLE);
                } else {
                    moreInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Lays trip-share text over the description. Non-empty text becomes the description and spoken
     * text; empty text hides the top divider and description area and shows the prompts.
     */
    public void setTripShareBean(final TripSharBean tripShareBean) {
        this.tripSharBean = tripShareBean;
        if (tripSharBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(tripSharBean.getDetailedInfo())) {
            informationLayout.setVisibility(View.VISIBLE);
            rlNone.setVisibility(View.GONE);
            infoDescTv.setVisibility(View.VISIBLE);
            infoDescTv.setText(tripSharBean.getDetailedInfo().trim());
            informationDescLayout.setClickable(true);
            ttsString = tripSharBean.getDetailedInfo().trim();
            // The custom view is given the same text for its long-press handling.
            infoDescTv.setTextLongClick(tripShareBean.getDetailedInfo().trim());
            lookMore();
            ttsString = tripSharBean.getDetailedInfo().trim();
            informationVoice.setVisibility(View.VISIBLE);
            rl_infor_tts.setVisibility(VISIBLE);
        } else {
            view.findViewById(R.id.top_divider).setVisibility(View.GONE);
            view.findViewById(R.id.information_desc_layout).setVisibility(View.GONE);
            informationLayout.setVisibility(View.GONE);
            rl_infor_tts.setVisibility(GONE);
            rlNone.setVisibility(View.VISIBLE);
            // The write prompt again requires m_lBoobuzUserId <= 0.
            if (mInfoItem.m_lBoobuzUserId <= 0) {
                writeInfo.setVisibility(View.VISIBLE);
            }
        }

        // In both cases the description's click listener is replaced, so a tap opens the
        // trip-share screen instead of going to this view's onClick.
        infoDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TripShareInformationActivity.class);
                intent.putExtra("tripShareInformation", tripShareBean.getDetailedInfo());
                mContext.startActivity(intent);
            }
        });
    }

    private void setEveryHotelText(final POIDetailInfoBean tempBean) {

    }


    private void addCoffee(RecommendPOIBean poiBean, LinearLayout parent) {

    }

    private void addRestaurant(RecommendPOIBean poiBean, LinearLayout parent) {

    }

    private void addMyTrip(RecommendPOIBean poiBean, LinearLayout parent) {

    }

}
