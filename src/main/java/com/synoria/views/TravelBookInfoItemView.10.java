package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.LikeOperDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener {
    private ImageView poiBackBtn;
    private ViewPager poiViewpager;
    private TextView showLikeView;
    private TextView hotelBoldPrice;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;
    private ImageView detailIconBtn;
    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;
    private TextView detailNameTv;
    private ProgressBar likeProgress;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private boolean isShowPoiBottomInfoView = true;
    private View topInfoView;
    private View topFl;
    private View llCorrectView;
    private View llInCorrectView;
    private View topDivider;
    private TextView boldPoiTitle;
    private RoundedImageView poiImg;
    private View poiImgBg;
    private TravelbookPoiBottomInfoView poiBottomInfoView;
    private View topView;
    private ImageView taxiImage;
    Handler mHanler;
    private ImageView hideImg;
    private InfoBarItem infoItem;
    private POIDetailInfoBean poiDetailInfoBean;
    private DetailInfoItemAdapter dataAdapter;
    private LikeRecordBean recordBean;
    private boolean hasLikeRecord;
    private ImageView tripLikeImg;
    private ImageView likeImg;
    private ImageView bottomLikeImg;
    private boolean isSendingLike;
    private boolean isSendingDislike;
    private InnerScrollView innerScrollView;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private Context mContext;

    /**
     * Handles the server reply to a dislike. An empty reply counts as a failed send: a toast is
     * shown and the dialog dismissed, but the progress bar is left as it is.
     */
    private void dislikeCallback(String obj) {
        isSendingDislike = false;
        if (TextUtils.isEmpty(obj)) {
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
        } else {
            if (likeProgress != null) {
                likeProgress.setVisibility(View.GONE);
            }
            showLikeView.setVisibility(View.VISIBLE);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(obj);
                int result = jsonObject.getInt("code");
                // Any code other than 1 leaves the like state, icons and stored record untouched.
                if (result == 1) {
                    TypedArray typeArr = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    hasLikeRecord = false;
                    LikeOperDb.getInstance().deleteLikeRecord(recordBean);
                    if (bottomLikeImg != null) {
                        bottomLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (tripLikeImg != null) {
                        tripLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (likeImg != null) {
                        likeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (showLikeView != null) {
                        String likeStr = showLikeView.getText().toString();
                        // If the label already holds the sLike word, parseInt throws and the outer
                        // catch ends the method. By then the record is deleted and the icons are
                        // reset, and the text stays as it was.
                        int showLikes = Integer.parseInt(likeStr);
                        // Counts above 1 go down by one. At 1 the label switches to the plain
                        // sLike text instead of showing "0", so "1" becomes the word, not a
                        // number.
                        if (showLikes > 1) {
                            showLikes--;
                            showLikeView.setText(showLikes + "");
                        } else {
                            showLikeView.setText(mContext.getString(R.string.sLike));
                        }
                    }
                    typeArr.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the server reply to a like. The flag is cleared and the progress bar hidden before
     * the reply is checked, so another tap can send even when this one failed.
     */
    private void clickLikeCallBack(String obj) {
        if (likeProgress != null) {
            likeProgress.setVisibility(View.GONE);
        }
        showLikeView.setVisibility(View.VISIBLE);
        isSendingLike = false;
        if (TextUtils.isEmpty(obj)) {
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(obj);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                hasLikeRecord = true;
                // Trip items are stored with resource type -4, and only the trip icon changes.
                // Other items update the bottom icon and the top photo icon.
                if (infoItem.m_lTripId != 0) {
                    if (tripLikeImg != null) {
                        tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                    }
                    recordBean.setPoiResourceType(-4);
                    LikeOperDb.getInstance().addLikeRecord(recordBean);
                } else {
                    LikeOperDb.getInstance().addLikeRecord(recordBean);
                    // The top photo icon is looked up from topView only when it has not been found
                    // yet.
                    if (likeImg == null) {
                        likeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
                    }
                    if (bottomLikeImg != null) {
                        bottomLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                    }
                    likeImg.setImageResource(R.drawable.icon_like_selected_night);
                }

                try {
                    String likeStr = showLikeView.getText().toString();
                    int showLikes = Integer.parseInt(likeStr);
                    showLikes++;
                    showLikeView.setText(showLikes + "");
                } catch (Exception e) {
                    showLikeView.setText("1");
                }
                DialogShowLogic.dimissDialog();
            } else {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sSendFail);
            }

        } catch (JSONException e) {
            DialogShowLogic.dimissDialog();
            Tools.showToast(R.string.sSendFail);
            e.printStackTrace();
        }
    }

    public void setInnerScrollParent(UpAndDownRelativeLayout container) {
        innerScrollView.parentView = container;
    }

    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }

    public void setHideImg(int resId) {
        hideImg.setImageResource(resId);
    }

    public void setDateAndPeople(int requestCode, Intent data) {
        if (dataAdapter != null) {
            dataAdapter.setDateAndPeople(requestCode, data);
        }
    }

    /**
     * If the looked-up id is not a usable string resource, the exception is swallowed and the text
     * stays unchanged.
     */
    private void setTypeByPoitype(TextView content, int poitype) {
        int id = Tools.getPoiTypeTextId(this.getResources(), poitype, mContext.getPackageName());
        try {
            content.setText(id);
        } catch (Exception e) {
        }
    }

    /**
     * Alpha 0 is the transparent overlay state, with back button, white price and bold title. 255
     * is the opaque state, with slide buttons, name and themed drawables. Any value in between
     * only shows the divider at full alpha.
     */
    public void setTopInfoAlpha(int alphaValue, boolean isShowRight) {
        TypedArray typedArr = ThemeChangeLogic.getViewTyped((Activity) mContext);
        Debuglog.i("setalp", " setTopInfoAlpha alphavalue=" + alphaValue);
        if (topInfoView != null) {
            topInfoView.getBackground().setAlpha(alphaValue);

            detail_iconbutton_container.setAlpha(alphaValue);
        }
        // The bottom info view appears only when fully opaque, and then only if
        // isShowPoiBottomInfoView allows it.
        if (alphaValue == 255) {
            poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? View.VISIBLE : View.GONE);
        } else {
            poiBottomInfoView.setVisibility(View.GONE);
        }
        if (alphaValue == 0) {
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(View.GONE);
            topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);

            setPoiIcon(poiImg, false, false);

            setDetailIconIsShow(true);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);
            if (isShowRight) {
                hideImg.setImageResource(R.drawable.poi_show_night);
            } else {
                hideImg.setImageResource(R.drawable.poi_hide_night);
            }
            detailNameTv.setVisibility(View.GONE);
            detailIconBtn.setClickable(false);
            detail_iconbutton_container.setVisibility(View.INVISIBLE);
            detail_iconbutton_social_container.setVisibility(View.GONE);
            if (llCorrectView != null) {
                llCorrectView.setClickable(false);
                llCorrectView.setVisibility(View.GONE);
            }

            if (llInCorrectView != null) {
                llInCorrectView.setClickable(false);
                llInCorrectView.setVisibility(View.GONE);
            }
            if (isHotel || isShowTopPrice) {
                hotelBoldPrice.setVisibility(View.VISIBLE);
                hotelBoldPrice.setTextColor(Color.WHITE);
            }
            boldPoiTitle.setVisibility(View.VISIBLE);
        } else {
            if (alphaValue == 255) {
                if (taxiImage != null) {
                    taxiImage.setAlpha(255);
                }
                leftBtn.setImageDrawable(typedArr.getDrawable(10));
                rightBtn.setImageDrawable(typedArr.getDrawable(8));
                hideImg.setImageDrawable(typedArr.getDrawable(13));
                poiImgBg.setBackgroundDrawable(typedArr.getDrawable(428));

                setDetailIconIsShow(false);
                setPoiIcon(poiImg, DateUtils.isDayNight(), false);

                // Slide buttons reappear only if they were allowed to show. At alpha 0 they are
                // always hidden.
                if (isShowLeftBtn) {
                    leftBtn.setVisibility(View.VISIBLE);
                }
                if (isShowRightBtn) {
                    rightBtn.setVisibility(View.VISIBLE);
                }
                poiBackBtn.setVisibility(View.GONE);

                topFl.setBackgroundDrawable(typedArr.getDrawable(515));

                if (isHotel || isShowTopPrice) {
                    hotelBoldPrice.setVisibility(View.VISIBLE);
                }
                hotelBoldPrice.setTextColor(typedArr.getColor(30, Color.BLUE));
                typedArr.recycle();
                boldPoiTitle.setVisibility(View.GONE);
                detailNameTv.setVisibility(View.VISIBLE);
                detailIconBtn.setClickable(true);
                if (llInCorrectView != null) {
                    llInCorrectView.setVisibility(View.VISIBLE);
                    llInCorrectView.setClickable(true);
                }
                if (llCorrectView != null) {
                    llCorrectView.setClickable(true);
                    llCorrectView.setVisibility(View.VISIBLE);
                }
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            } else {
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            }
            // For every non-zero alpha, the detail icon and the correct view become clickable
            // again, including values between 0 and 255.
            detailIconBtn.setClickable(true);
            if (llCorrectView != null) {
                llCorrectView.setClickable(true);
                llCorrectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing the back button hides both slide buttons. Hiding it does not bring them back.
     */
    public void setBackShow(boolean isShow) {
        if (isHotel || isShowTopPrice) {
            hotelBoldPrice.setVisibility(View.VISIBLE);
            hotelBoldPrice.setTextColor(Color.WHITE);
        }
        if (poiBackBtn != null) {
            poiBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * Returns 0 when there is no pager.
     */
    public int getViewPagerMargTop() {
        return poiViewpager != null ? poiViewpager.getTop() : 0;
    }

    /**
     * Fetches extra online data for the current item. Nothing is requested for trip items of
     * original type 902, for items already marked as loaded without online data, for traffic
     * signs, or when there is neither Wi-Fi nor the 4G live setting.
     */
    private void getPoiOnlineInfo() {
        if (infoItem.m_lTripId != 0) {
            if (902 == infoItem.m_OrigPoitype) {
                return;
            }
        }
        if (infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData) {
            return;
        }
        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
            return;
        }
        if (!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen()) {
            return;
        }
        HttpServicesImp.HttpRequestCallBack2 remoteCallBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String jsonString, boolean isRemote) {
                // Only remote replies are parsed. Non-remote replies and failures are ignored, so
                // poiOnlineInfoBean keeps its previous value.
                if (isRemote) {
                    // Parsing runs off the UI thread. The result reaches the UI through mHanler
                    // rather than by touching views here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String revertedJson = CTopWnd.RevertJSONPhotoSequence(jsonString);
                            try {
                                JSONObject jsonObject = new JSONObject(revertedJson);
                                JSONArray infors = jsonObject.optJSONArray("infor");
                                // Only the first entry of "infor" is used. An empty or absent
                                // array still sends message 9, so the handler may see
                                // poiOnlineInfoBean unchanged or null.
                                if (infors != null && infors.length() != 0) {
                                    JSONObject json = infors.getJSONObject(0);
                                    poiOnlineInfoBean = new Gson().fromJson(json.toString(), PoiOnlineInfoBean.class);
                                }
                                // notify the UI thread that online info has been loaded
                                mHanler.sendEmptyMessage(9);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        };
        // Offline POIs are looked up by static lat, lng and name. Online POIs are looked up by
        // server id.
        if (!poiDetailInfoBean.m_bOnlinePOI) {
            OfflinePoiParamInfo param1 = new OfflinePoiParamInfo();
            List<OfflinePoiParamInfo> list1 = new ArrayList<OfflinePoiParamInfo>();
            param1.setPoiLat(poiDetailInfoBean.m_nStaticLat);
            param1.setPoiLng(poiDetailInfoBean.m_nStaticLng);
            param1.setPoiName(poiDetailInfoBean.m_sStaticName);
            list1.add(param1);
            HttpServicesImp.getInstance().getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(), new Gson().toJson(list1), remoteCallBack);
        } else {
            // Online POIs with a server id of 0 send no request at all, so message 9 never
            // arrives.
            if (poiDetailInfoBean.m_lServerPoiId != 0) {
                BoobuzParamInfo param = new BoobuzParamInfo();
                List<BoobuzParamInfo> list = new ArrayList<BoobuzParamInfo>();
                param.setPoiResourceType(2);
                param.setPoiId(poiDetailInfoBean.m_lServerPoiId);
                list.add(param);
                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(list), remoteCallBack);
            }
        }
    }
}
