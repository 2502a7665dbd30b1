package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class DetailInfoItemView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private View topInfoView, topView,poiImgBg;//topview
    private RoundedImageView poiImg;
    private ImageView poiBackBtn;
    private TextView boldPoiTitle;
    private ImageView rightBtn,leftBtn;
    private ImageView hideImg;
    private boolean isShowLeftBtn,isShowRightBtn;

    private ViewPager poiViewpager;
    private View detail_iconbutton_container;
    private ImageView detailIconBtn;
    private TextView showLikeView;//点赞数
    private ProgressBar likeProgress;
    private ImageView bottomLikeImg;
    private ImageView tripLikeImg;

    private boolean hasLikeRecord;
    private ImageView taxiImage;
    private TextView detailNameTv;
    private ImageView likeImg;
    private LikeRecordBean recordBean;

    private boolean isHotel = false;
    private boolean isShowTopPrice = false;

    private boolean isShowPoiBottomInfoView= true;
    private DetailInfoItemAdapter dataAdapter;
    private InnerScrollView innerScrollView;
    Handler mHanler;
    private boolean isSendingLike;
    private boolean isSendingDislike;

    private View llCorrectView, llInCorrectView;

    private POIDetailInfoBean poiDetailInfoBean;
    private TextView hotelBoldPrice;
    private InfoBarItem infoItem;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private View detail_iconbutton_social_container;
    private View topDivider;
    private View topFl;
    private PoiBottomInfoView poiBottomInfoView;

    // 更新上下Top信息Alpha值
    public void setTopInfoAlpha(int alphavalue, boolean IsNeedMoveUp) {
        TypedArray mBtnStyle = ThemeChangeLogic.getViewTyped((Activity) mContext);
        Debuglog.i("setalp", " setTopInfoAlpha alphavalue=" + alphavalue);
        if (topInfoView!=null){
            Drawable drawable= topInfoView.getBackground();
            // The same alpha goes to the header background and the icon-button row, so both fade
            // together.
            drawable.setAlpha(alphavalue);
            detail_iconbutton_container.setAlpha(alphavalue);
        }

        // The bottom info view shows only at full opacity and only when isShowPoiBottomInfoView is
        // set. Any lower alpha hides it.
        if (alphavalue==255){
            if(isShowPoiBottomInfoView){
                poiBottomInfoView.setVisibility(View.VISIBLE);
            }else{
                poiBottomInfoView.setVisibility(View.GONE);
            }
        }else{
            poiBottomInfoView.setVisibility(View.GONE);
        }
        // In this style the side arrows are hidden and the back button is shown. A hotel price or
        // top price is drawn in white over the gradient background.
        if (alphavalue == 0) {//月视图
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(View.GONE);
            topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);

            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
            setPoiIcon(poiImg,false,false);
            setDetailIconIsShow(true);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);

            // IsNeedMoveUp picks the show icon instead of the hide icon for the toggle image.
            if (IsNeedMoveUp==true){
                hideImg.setImageResource(R.drawable.poi_show_night);
            }else {
                hideImg.setImageResource(R.drawable.poi_hide_night);
            }
            detailNameTv.setVisibility(View.GONE);
            detailIconBtn.setClickable(false);
            detail_iconbutton_container.setVisibility(View.INVISIBLE);
            detail_iconbutton_social_container.setVisibility(View.GONE);
            if(llCorrectView!=null){
                llCorrectView.setClickable(false);
                llCorrectView.setVisibility(View.GONE);
            }
            if(llInCorrectView!=null){
                llInCorrectView.setClickable(false);
                llInCorrectView.setVisibility(View.GONE);
            }
            if(isHotel || isShowTopPrice){
                hotelBoldPrice.setVisibility(View.VISIBLE);
                hotelBoldPrice.setTextColor(Color.WHITE);
            }
            boldPoiTitle.setVisibility(View.VISIBLE);
        } else {//日视图
            // Themed drawables are read only at exactly 255. A partly faded header keeps whatever
            // images it had before.
            if (alphavalue == 255) {
                if (taxiImage != null) {
                    taxiImage.setAlpha(255);
                }
                // These are indexes into the theme TypedArray from ThemeChangeLogic.getViewTyped.
                // They must match that array's layout.
                leftBtn.setImageDrawable(mBtnStyle
                        .getDrawable(10));
                rightBtn.setImageDrawable(mBtnStyle
                        .getDrawable(8));
                hideImg.setImageDrawable(mBtnStyle
                        .getDrawable(13));
                poiImgBg.setBackgroundDrawable(mBtnStyle
                        .getDrawable(419));
                setDetailIconIsShow(false);
                setPoiIcon(poiImg, DateUtils.isDayNight(), false);

                // The arrows come back only if they were allowed earlier through isShowLeftBtn and
                // isShowRightBtn.
                if(isShowLeftBtn){
                    leftBtn.setVisibility(View.VISIBLE);
                }
                if(isShowRightBtn){
                    rightBtn.setVisibility(View.VISIBLE);
                }
                poiBackBtn.setVisibility(View.GONE);
                topFl.setBackgroundDrawable(mBtnStyle.getDrawable(505));
                if(isHotel || isShowTopPrice){
                    hotelBoldPrice.setVisibility(View.VISIBLE);
                }
                hotelBoldPrice.setTextColor(mBtnStyle.getColor(30, Color.BLUE));
                // This comes after the last read of mBtnStyle in this branch. A TypedArray must
                // not be read once recycled.
                mBtnStyle.recycle();
                boldPoiTitle.setVisibility(View.GONE);
                detailNameTv.setVisibility(View.VISIBLE);
                detailIconBtn.setClickable(true);
                //两块的边
                if(llInCorrectView!=null){
                    llInCorrectView.setVisibility(View.VISIBLE);
                    llInCorrectView.setClickable(true);
                }
                if(llCorrectView!=null){
                    llCorrectView.setClickable(true);
                    llCorrectView.setVisibility(View.VISIBLE);
                }
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            }else{
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            }
            // This runs for every nonzero alpha, so the icon button and the correct view stay
            // usable while the header fades.
            detailIconBtn.setClickable(true);
            if(llCorrectView!=null){
                llCorrectView.setClickable(true);
                llCorrectView.setVisibility(View.VISIBLE);
            }
        }
    }
    public void setInnerScrollParent(UpAndDownRelativeLayout midupparentlayout){
        innerScrollView.parentView=midupparentlayout;
    }
    public void removeInnerScrollParent(){
        innerScrollView.parentView=null;
    }
    public void setHorizontalScrollParent(ViewPager hoteViewpager){
    }

    public void setHideImg(Drawable drawable){
        hideImg.setImageDrawable(drawable);
    }
    public void setHideImg(int resid){
        hideImg.setImageResource(resid);
    }

    public void setDateAndPeople(int requestCode, Intent data){
        if (dataAdapter!=null){
            dataAdapter.setDateAndPeople(requestCode, data);
        }
    }
    /**
     * The price is set to white whether or not the back button is shown. Showing the back button
     * also hides both side arrows.
     */
    public void setBackShow(boolean isShow){
        if(isHotel || isShowTopPrice){
            hotelBoldPrice.setVisibility(View.VISIBLE);
            hotelBoldPrice.setTextColor(Color.WHITE);
        }
       if (poiBackBtn!=null){
           poiBackBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
           if (isShow==true){
               leftBtn.setVisibility(View.GONE);
               rightBtn.setVisibility(View.GONE);
           }
       }
    }
    public void onOpen(){
    }
    public int getInnerScrollY(){
        return innerScrollView.getScrollY();
    }

    public void setViewPagerMargTop(int top, int height) {
    }
    public int getViewPagerMargTop() {
        if(poiViewpager!=null){
            return poiViewpager.getTop();
        }
        // Returns 0 when there is no pager.
        return 0;
    }

    /**poi在线信息*/
    private void getPoiOnlineInfo() {
        // No request is made for trip items with original type 902, for items already loaded that
        // had no online data, or for traffic-sign POIs.
        if((infoItem.m_lTripId!=0 && 902==infoItem.m_OrigPoitype)||(infoItem.isLoadOnLineInfo &&!infoItem.isHaveOnlineData )|| Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
            return;
        // Requests go out only over Wi-Fi, or over mobile data when the 4G live setting is on.
        if(!Utils.isWifiOk()&&!SettingUtil.getInstance().is4GLiveFuncOpen())
            return;
        HttpServicesImp.HttpRequestCallBack2 callBack=new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result, boolean isOpenBeacon) {
                // A response with isOpenBeacon false is ignored.
                if(!isOpenBeacon)
                    return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on a worker thread. The result reaches the UI only through
                        // message 9 on mHanler.
                        String resultStr= CTopWnd.RevertJSONPhotoSequence(result);
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            JSONArray infor = jsonObject.optJSONArray("infor");
                            // Only the first entry of "infor" is used. When the array is missing
                            // or empty, message 9 is still sent and poiOnlineInfoBean keeps its
                            // previous value. A JSONException sends no message.
                            if(infor!=null && infor.length()!=0){
                                JSONObject jsonObject2 = infor.getJSONObject(0);
                                poiOnlineInfoBean=new Gson().fromJson(jsonObject2.toString(),PoiOnlineInfoBean.class);
                            }
                            mHanler.sendEmptyMessage(9);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        };
        // Offline POIs are looked up by static lat, lng and name. Online POIs are looked up by
        // server id with resource type 2. An online POI with server id 0 gets no request.
        if (!poiDetailInfoBean.m_bOnlinePOI) {
            HttpServicesImp httpServicesImp=HttpServicesImp.getInstance();
            List<OfflinePoiParamInfo> mList= new ArrayList<>();
            OfflinePoiParamInfo mInfo= new OfflinePoiParamInfo();
            mInfo.setPoiLat(poiDetailInfoBean.m_nStaticLat);
            mInfo.setPoiLng(poiDetailInfoBean.m_nStaticLng);
            mInfo.setPoiName(poiDetailInfoBean.m_sStaticName);
            mList.add(mInfo);

            String param=new Gson().toJson(mList);
            httpServicesImp.getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(), param, callBack);
        } else if( poiDetailInfoBean.m_lServerPoiId!=0){
            HttpServicesImp httpServicesImp=HttpServicesImp.getInstance();
            List<BoobuzParamInfo> mList= new ArrayList<>();
            BoobuzParamInfo mInfo= new BoobuzParamInfo();
            mInfo.setPoiResourceType(2);
            mInfo.setPoiId(poiDetailInfoBean.m_lServerPoiId);
            mList.add(mInfo);

            String param=new Gson().toJson(mList);
            httpServicesImp.getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), param, callBack);
        }
    }

    /**点赞回调*/
    private void clickLikeCallBack(String result) {
        // The progress is hidden and isSendingLike is cleared before the result is checked, so
        // another like can be sent after a success or a failure.
        if (likeProgress!=null){
            likeProgress.setVisibility(View.GONE);
        }
        showLikeView.setVisibility(View.VISIBLE);
        isSendingLike=false;
        if (TextUtils.isEmpty(result)){
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
        }else{
            try {
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                // Only code 1 counts as success. Any other code, or JSON without "code", shows the
                // send-failed toast.
                if(code==1){
                    hasLikeRecord=true;
                    if(infoItem.m_lTripId!=0){
                        if (tripLikeImg!=null){
                            tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                        }
                        // Likes on trip items are stored with resource type -4. Other likes keep
                        // the type already in recordBean.
                        recordBean.setPoiResourceType(-4);
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                    }else{
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                        if (likeImg==null){
                            // likeImg is looked up from topView the first time it is needed.
                            likeImg = (ImageView) ViewHolder.get(topView,  com.synoria.worldlist.R.id.photo_ivLike);
                        }
                        if (bottomLikeImg!=null){
                            bottomLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                        }
                        likeImg.setImageResource(R.drawable.icon_like_selected_night);
                    }
                    int likeNum= 0;
                    try {
                        // The shown count goes up by one, for example "7" becomes "8". Text that
                        // is not a number, such as the like label, becomes "1".
                        likeNum = Integer.parseInt(showLikeView.getText().toString());
                        likeNum++;
                        showLikeView.setText(likeNum+"");
                    } catch (Exception e) {
                        showLikeView.setText("1");
                    }
                    DialogShowLogic.dimissDialog();
                }else{
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sSendFail);
                }
            } catch (JSONException e) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sSendFail);
                e.printStackTrace();
            }
        }
    }
    /**取消点赞*/
    private void dislikeCallback(String result) {
        // isSendingDislike is cleared first, but the progress is hidden only when a response was
        // received.
        isSendingDislike=false;
        if (TextUtils.isEmpty(result)){
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
        }else{
            if (likeProgress!=null){
                likeProgress.setVisibility(View.GONE);
            }
            showLikeView.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                if(code==1){
                    TypedArray mBtnStyle = ThemeChangeLogic.getViewTyped((Activity)mContext);
                    hasLikeRecord=false;
                    // The local record is deleted and every like image is reset before the count
                    // is updated.
                    LikeOperDb.getInstance().deleteLikeRecord(recordBean);
                    if (bottomLikeImg!=null){
                        bottomLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (tripLikeImg!=null){
                        tripLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (likeImg!=null){
                        likeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if(showLikeView!=null){
                        // The count goes down by one while it is above 1, for example "3" becomes
                        // "2". A count of 1 or less shows the like label instead. Text that is not
                        // a number throws here and is caught below, so the text stays as it was.
                        int likeNum = Integer.parseInt(showLikeView.getText().toString());
                        if(likeNum>1){
                            likeNum--;
                            showLikeView.setText(likeNum+"");
                        }else{
                            showLikeView.setText(mContext.getString(R.string.sLike));
                        }
                    }
                    mBtnStyle.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**制定poiType*/
    private void setTypeByPoitype(TextView detailNameTv,  int poitype) {
        Resources resources = getResources();
        String packageName=mContext.getPackageName();
        // Any exception from setText for this id is swallowed, so the view keeps its previous
        // text.
        int poiNameId= Tools.getPoiTypeTextId(resources, poitype, packageName);
        try {
            detailNameTv.setText(poiNameId);
        } catch (Exception e) {
        }
    }

    // Maps a hotel star count to its star drawable; unknown counts use five stars
    private int showHotelStar(int starNum) {
        int nImgId;
        switch (starNum) {
            case 1:
                nImgId = R.drawable.icon_star1;
                break;
            case 2:
                nImgId = R.drawable.icon_star2;
                break;
            case 3:
                nImgId = R.drawable.icon_star3;
                break;
            case 4:
                nImgId = R.drawable.icon_star4;
                break;
            case 5:
                nImgId = R.drawable.icon_star5;
                break;
            default:
                nImgId = R.drawable.icon_star5;
                break;
        }
        return nImgId;
    }
}
