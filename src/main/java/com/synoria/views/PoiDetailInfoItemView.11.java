package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private InnerScrollView innerScrollView;
    TextView lookDetail;
    private int resId;
    private int showMaxHeight;
    private TextView boldPoiTitle, detailNameTv;
    private ImageView detailIconBtn;
    private View taxiIconLayout;
    private View actionBottomLayoutContainer;
    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;
    private TextView picShowPoiNameTv;
    private View picShowPoiNameStarLayout;
    private DetailItemClickListener clickListener;
    private int currPos;
    private RelativeLayout rlLoudSpeak;
    private TextView hotelBoldPrice;
    private Context mContext;
    private View topDivider,topFl;
    private PageSelectView pageSelectView;
    private ViewPager poiViewpager;
    private PoiViewPagerAdapter poiAdapter;
    private PoiBottomInfoView poiBottomInfoView;
    private RecommendPoiBottomView recommendPoiBottomView;
    private POIDetailInfoBean poiDetailInfoBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private ImageView poiBackBtn;
    private View topInfoView;
    private View topView;
    private DetailInfoItemAdapter dataAdapter;
    private InfoBarItem infoItem;
    private boolean bDisplaying;
    private boolean bFlushPhoto;
    private View bottomView;
    private View view;
    private ImageView topBigSponsorImg;
    private String photoName = "";
    private View llTakePicture;

    private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
    boolean isHavaOnLinePicture;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;
    private boolean isShowPoiBottomInfoView =true;
    private int updatePoiCode;
    private String fuzzyIconName;
    private PoiBaseInfoView poiBaseInfoView;

    /**
     * Alpha 0 is the fully expanded picture header, 255 is the collapsed state with only the
     * bottom info, and any other value hides both bottom containers.
     */
    public void setTopInfoAlpha(int alphavalue, boolean bIsRecommendType) {
        ThemeChangeLogic.getViewTyped((Activity) this.mContext);
        Debuglog.i("setalp", " setTopInfoAlpha alphavalue=" + alphavalue);
        if (topInfoView != null) {
            detail_iconbutton_container.setAlpha(alphavalue);
        }
        if (alphavalue == 0) {
            if (null != taxiIconLayout)
                taxiIconLayout.setVisibility(View.VISIBLE);
            actionBottomLayoutContainer.setVisibility(View.VISIBLE);
            poiBottomInfoView.setVisibility(View.GONE);
            {
                topInfoView.setVisibility(View.VISIBLE);
                topInfoView.getBackground().setAlpha(alphavalue);
                topDivider.getBackground().setAlpha(alphavalue);
                topDivider.setVisibility(View.GONE);
                topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                setDetailIconIsShow(true);
                poiBackBtn.setImageResource(R.drawable.z_back);
                poiBackBtn.setBackgroundResource(R.drawable.white_circle_bg_selected);
                poiBackBtn.setVisibility(View.VISIBLE);
            }
            {
                detailNameTv.setVisibility(View.GONE);
                lookDetail.setVisibility(View.GONE);
                rlLoudSpeak.setVisibility(View.GONE);
                detailIconBtn.setClickable(false);
                detail_iconbutton_container.setVisibility(View.INVISIBLE);
                detail_iconbutton_social_container.setVisibility(View.GONE);
            }
            // Hotels and items flagged for a top price keep the price visible in white over the
            // picture.
            if (isHotel || isShowTopPrice) {
                hotelBoldPrice.setVisibility(View.VISIBLE);
                hotelBoldPrice.setTextColor(Color.WHITE);
            }
            // The recommended bottom view, detail link and star/name row are shown only outside
            // helicopter mode and outside StreetScapeActivity. The speaker shows only when a
            // summary exists.
            if (bIsRecommendType) {
                if (Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)||infoItem.hasPicture) {
                    if (!isHelicopterMode()&& !(mContext instanceof StreetScapeActivity) ) {
                        if (recommendPoiBottomView != null) {
                            recommendPoiBottomView.setVisibility(View.VISIBLE);
                            lookDetail.setVisibility(View.VISIBLE);
                            if (poiDetailInfoBean != null && !TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))
                                rlLoudSpeak.setVisibility(View.VISIBLE);
                        }
                        if (picShowPoiNameStarLayout != null) {
                            picShowPoiNameStarLayout.setVisibility(View.VISIBLE);
                            picShowPoiNameTv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (null != taxiIconLayout)
                    taxiIconLayout.setVisibility(View.INVISIBLE);
                boldPoiTitle.setVisibility(View.VISIBLE);
                poiBackBtn.setVisibility(View.GONE);
                poiBottomInfoView.setVisibility(View.GONE);
            } else {
                if (recommendPoiBottomView != null) {
                    recommendPoiBottomView.setVisibility(View.GONE);
                }
                boldPoiTitle.setVisibility(View.GONE);
                if (picShowPoiNameStarLayout != null) {
                    picShowPoiNameStarLayout.setVisibility(View.GONE);
                }
            }
        } else if (alphavalue == 255) {
            actionBottomLayoutContainer.setVisibility(View.GONE);
            if (null != taxiIconLayout)
                taxiIconLayout.setVisibility(View.INVISIBLE);
            topInfoView.setVisibility(View.GONE);

            if (picShowPoiNameStarLayout != null) {
                picShowPoiNameStarLayout.setVisibility(View.GONE);
            }
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setVisibility(View.GONE);
            }
            // After photos have been found, isShowPoiBottomInfoView is false and the plain bottom
            // view stays hidden here.
            poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? View.VISIBLE : View.GONE);

        } else {
            actionBottomLayoutContainer.setVisibility(View.GONE);
            poiBottomInfoView.setVisibility(View.GONE);
        }
        detailIconBtn.setClickable(true);
    }


    public void setBackShow(boolean isShow) {
        // Making the back button visible or hidden also forces the hotel or top price visible in
        // white.
        if (isHotel||isShowTopPrice) {
            hotelBoldPrice.setVisibility(View.VISIBLE);
            hotelBoldPrice.setTextColor(Color.WHITE);
        }

        if (null != poiBackBtn) {
            poiBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * showMaxHeight is stored only once the view pager exists.
     */
    public void setViewPagerMargTop(int top, int showMaxHeight) {
        if (poiViewpager != null) {
            this.showMaxHeight = showMaxHeight;
        }
    }

    /**
     * Returns 0 while the view pager has not been created.
     */
    public int getViewPagerMargTop() {
        if (poiViewpager != null) {
            return poiViewpager.getTop();
        }
        return 0;
    }

    Handler mHandler;

    /**
     * Requests online details for the current POI. It returns early for trip items of origin type
     * 902, items already loaded with no online data, traffic-sign POIs, and when neither Wi-Fi nor
     * the 4G live setting is available.
     */
    private void getPoiOnlineInfo() {
        if (infoItem.m_lTripId != 0 && 902 == infoItem.m_OrigPoitype)
            return;
        if (infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData)
            return;
        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
            return;
        if (!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen())
            return;
        HttpServicesImp.HttpRequestCallBack2 jsonCallBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result, boolean jumpCheckFlag) {
                // Responses whose flag is false are dropped without notifying the handler, the
                // same as a failure.
                if (jumpCheckFlag) {
                    // Decoding and parsing run on a new thread, so no view may be touched here.
                    // Fields are set first and the UI is updated only after message 9 reaches
                    // mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String resultDecode = CTopWnd.RevertJSONPhotoSequence(result);
                            try {
                                JSONObject object = new JSONObject(resultDecode);
                                JSONArray infoArray = object.optJSONArray("infor");
                                // An empty or missing "infor" array still sends message 9, with
                                // poiOnlineInfoBean left unchanged and possibly null.
                                if (infoArray != null && infoArray.length() != 0) {
                                    // Only the first entry is used, since one POI was requested.
                                    JSONObject poiJson = infoArray.getJSONObject(0);
                                    Gson gson = new Gson();
                                    poiOnlineInfoBean = gson.fromJson(poiJson.toString(), PoiOnlineInfoBean.class);
                                }
                                // hand the result over to the UI thread
                                mHandler.sendEmptyMessage(9);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        };
        // Offline POIs are looked up by static position and name. Online POIs are looked up by
        // server id and are skipped when that id is 0.
        if (!poiDetailInfoBean.m_bOnlinePOI) {
            OfflinePoiParamInfo bean = new OfflinePoiParamInfo();
            List<OfflinePoiParamInfo> list = new ArrayList<OfflinePoiParamInfo>();
            bean.setPoiLat(poiDetailInfoBean.m_nStaticLat);
            bean.setPoiLng(poiDetailInfoBean.m_nStaticLng);
            bean.setPoiName(poiDetailInfoBean.m_sStaticName);
            list.add(bean);
            HttpServicesImp.getInstance().getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(), new Gson().toJson(list), jsonCallBack);
        } else {
            if (poiDetailInfoBean.m_lServerPoiId == 0) return;
            BoobuzParamInfo bean = new BoobuzParamInfo();
            List<BoobuzParamInfo> list = new ArrayList<BoobuzParamInfo>();
            bean.setPoiResourceType(2);
            bean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
            list.add(bean);
            HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(list), jsonCallBack);
        }
    }

    private void fillPoiOnlineInfo() {
        // No online data for an online POI is shown as the deleted-snapshot layout, with the
        // scroll content hidden. Offline POIs just keep their local content.
        if (poiOnlineInfoBean == null) {
            if (poiDetailInfoBean.m_bOnlinePOI) {
                if (bottomView != null) bottomView.setVisibility(View.GONE);
                view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_delete).setVisibility(View.VISIBLE);
                view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout).setVisibility(View.GONE);
            }
            return;
        } else {
            if (poiBottomInfoView != null)
                poiBottomInfoView.setPoiOnlineInfo(poiOnlineInfoBean);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setPoiOnlineInfo(poiOnlineInfoBean);
            }
            if (poiBaseInfoView != null) {
                poiBaseInfoView.setPoiOnlineInfo(poiOnlineInfoBean);
            }
            List<PhotoInfo> photos = poiOnlineInfoBean.getPhotos();
            // The bottom views above are updated even if the picture list is missing.
            if (linePicture == null) return;
            linePicture.clear();
            if (photos != null && photos.size() > 0) {
                // Null photo entries are dropped before copying, so the adapter and the counts
                // below never see a null PhotoInfo.
                photos.removeAll(Collections.singleton(null));
                if(photos.size()!=0){
                    linePicture.addAll(photos);
                }
            }
            // isHavaOnLinePicture is set only for photo-text POI types, even if other types have
            // online photos.
            if (linePicture.size() > 0 && Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
                linePicture.get(0).getThumUrl();
                isHavaOnLinePicture = true;
            }
            int locNumbers = poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 :
                    poiDetailInfoBean.m_lLocalPhotoIds.length;
            // Local photo ids and online photos are counted together, so 2 local plus 1 online
            // gives 3 and takes the multi-photo branch. Only a total above 1 gets the page
            // indicator and autoplay.
            int totalNumbers = locNumbers + linePicture.size();
            if (totalNumbers == 0) {
                // The take-picture prompt appears only if it is hidden now, the type is not
                // photo-text, updatePoiCode is 1 and no top icon is shown for this POI.
                if (llTakePicture.getVisibility() == View.GONE &&
                        !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)
                        && updatePoiCode == 1) {
                    if (!Constant.isPoiPageShowTopIconType(infoItem)) {
                        llTakePicture.setVisibility(View.VISIBLE);
                    }
                }
                pageSelectView.setVisibility(View.GONE);
                poiAdapter.setNoPic(true, resId);
                poiAdapter.setFuzzyIcon(fuzzyIconName);
                stopAutoPlayThread();
                poiAdapter.notifyDataSetChanged();
            } else if (totalNumbers == 1) {
                if (llTakePicture.getVisibility() == View.VISIBLE) {
                    llTakePicture.setVisibility(View.GONE);
                }
                if (topBigSponsorImg != null)
                    topBigSponsorImg.setVisibility(GONE);
                // Once any photo exists, the recommended bottom view replaces the plain bottom
                // info view. The flag keeps setTopInfoAlpha(255) from showing the plain one again.
                infoItem.hasPicture = true;
                // The listener is told about the new picture state only while this item is
                // displayed and is the current position.
                if (bDisplaying && (int) getTag() == currPos) {
                    clickListener.updataItem(currPos, infoItem.hasPicture);
                }
                recommendPoiBottomView.setVisibility(VISIBLE);
                poiBottomInfoView.setVisibility(GONE);
                isShowPoiBottomInfoView = false;
                stopAutoPlayThread();
                poiAdapter.setNoPic(false, resId);
                poiAdapter.setFuzzyIcon(fuzzyIconName);
                poiAdapter.notifyDataSetChanged();
            } else {
                if (llTakePicture.getVisibility() == View.VISIBLE) {
                    llTakePicture.setVisibility(View.GONE);
                }
                if (topBigSponsorImg != null)
                    topBigSponsorImg.setVisibility(GONE);
                infoItem.hasPicture = true;
                if (bDisplaying && (int) getTag() == currPos) {
                    clickListener.updataItem(currPos, infoItem.hasPicture);
                }
                recommendPoiBottomView.setVisibility(VISIBLE);
                poiBottomInfoView.setVisibility(GONE);
                isShowPoiBottomInfoView = false;
                poiAdapter.setNoPic(false, resId);
                poiAdapter.setFuzzyIcon(fuzzyIconName);
                stopAutoPlayThread();
                poiAdapter.notifyDataSetChanged();
                // The cast unboxes the view tag, so this item must have an Integer tag set before
                // photos arrive; a missing tag throws here. When the tag equals currPos, this is
                // the page on screen.
                int tag = (int) getTag();
                // The page indicator and autoplay start only for the item on screen, or once after
                // a forced refresh. bFlushPhoto is cleared so later refreshes of an off-screen
                // item stay quiet.
                if (currPos == tag || bFlushPhoto) {
                    pageSelectView.setVisibility(View.VISIBLE);
                    pageSelectView.setPageCount(poiAdapter.getCount(), com.synoria.worldlist.R.layout.page_select_white_blue_view);
                    pageSelectView.setSelectIndex(0);
                    startAutoPlayThread();
                    bFlushPhoto = false;
                }
            }
            if (poiOnlineInfoBean.getReadNum() > 0) {
                if (topView != null && Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
                    View readRl = topView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
                    readRl.setVisibility(View.VISIBLE);
                    // The online read count is written only when it is higher than the local one,
                    // so the number shown never goes down. The layout itself is shown for any
                    // count above zero.
                    if (poiOnlineInfoBean.getReadNum() > poiDetailInfoBean.m_nReadNum) {
                        TextView readCountTv = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
                        if (readCountTv != null) {
                            readCountTv.setText(poiOnlineInfoBean.getReadNum() + "");
                        }
                    }
                }
            }
            final ProfileBean profileBean = poiOnlineInfoBean.getProfile();
            if (profileBean != null) {
                if (!TextUtils.isEmpty(profileBean.getSummary())) {
                    {
                        // A non-empty online summary replaces the local one and photoName. For
                        // recommended types outside helicopter mode it also decides whether the
                        // speaker button shows.
                        poiDetailInfoBean.m_strSummary = profileBean.getSummary();
                        photoName = profileBean.getSummary();
                        if (Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) && !isHelicopterMode()) {

                            if (!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))
                                rlLoudSpeak.setVisibility(View.VISIBLE);
                            else
                                rlLoudSpeak.setVisibility(View.GONE);
                        }
                    }
                }
                if (Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {

                    if (!TextUtils.isEmpty(profileBean.getContent())) {
                        poiDetailInfoBean.m_strDescription = profileBean.getContent();
                        // Marks the description as coming from the online profile rather than
                        // local data.
                        poiDetailInfoBean.m_bLocalInfo = false;
                    }

                    poiDetailInfoBean.m_nUserId = poiOnlineInfoBean.getUserId();
                    // Online create time is divided by 1000 before it is stored, e.g.
                    // 1500000000000 becomes 1500000000.
                    poiDetailInfoBean.m_lDateTime = poiOnlineInfoBean.getCreateTime() / 1000L;
                    if (!TextUtils.isEmpty(profileBean.getContent())) {
                        SpannableString pois = NewExpressionUtil.getText(mContext, profileBean.getContent(), 0.5f);
                        detailNameTv.setText(pois);
                        boldPoiTitle.setText(pois);
                        infoItem.m_strSimpleName = profileBean.getContent();
                        infoItem.m_strResultText = profileBean.getContent();
                    }
                    if (profileBean.getPhotos() != null && profileBean.getPhotos().size() > 0) {
                        poiDetailInfoBean.m_onlineInfoPhoto = profileBean.getPhotos();
                    }
                    fillPhotoInfoView(true);
                }
            }
            PoiGenInfoBean poiGenInfoBean = poiOnlineInfoBean.getGenInfo();
            if (dataAdapter != null) {
                dataAdapter.setOnLinePoiInformation(poiGenInfoBean);
                dataAdapter.setInformationPoiOnlineInfo(poiOnlineInfoBean);
                dataAdapter.setOnlinePhotoData(poiOnlineInfoBean.getProfile());
            }

        }
    }
}
