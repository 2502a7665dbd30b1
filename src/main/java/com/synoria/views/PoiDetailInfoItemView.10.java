package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail view for one POI that routes clicks either to the registered listeners or to the screen
 * each button opens. Screens opened with a result cast mContext to Activity, so this view must be
 * inflated with an Activity context.
 */
public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private View view;
    private Context mContext;
    private InnerScrollView innerScrollView;
    private PoiBaseInfoView poiBaseInfoView;
    private PoiBottomInfoView poiBottomInfoView;
    private RecommendPoiBottomView recommendPoiBottomView;
    private DetailInfoItemAdapter dataAdapter;
    Handler mHandler;

    private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
    private InfoBarItem infoItem;
    private boolean sendReview = true;
    private POIDetailInfoBean poiDetailInfoBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    public interface DetailItemClickListener {
        void onClick(int id);

        void updataItem(int id, boolean bDelete);
    }

    private DetailItemClickListener clickListener;
    private DetailViewCallBack detailCallBack;
    private ImageView iv_street_scape;
    private ArrayList<StreetScapeBean> streetScapeBeans;
    private String dataUrl;
    /**
     * Id of this POI's favourite record; -1 or 0 means it is not a favourite, and the favourite
     * button toggles between the two states.
     */
    public int favoriteDbId;
    
    ConversationBean conversationBean;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.poi_title
                || id == com.synoria.worldlist.R.id.detail_TextView
                || id == com.synoria.worldlist.R.id.top_fl
                || id == com.synoria.worldlist.R.id.poi_img_bg
                || id == com.synoria.worldlist.R.id.poi_img) {
            if(clickListener != null){
                clickListener.onClick(v.getId());
            }
        } else if (id == com.synoria.worldlist.R.id.poi_back_btn
                || id == com.synoria.worldlist.R.id.taxi_icon_btn
                || id == com.synoria.worldlist.R.id.detail_iconbutton
                || id == com.synoria.worldlist.R.id.detail_iconbutton_social
                || id == com.synoria.worldlist.R.id.layout_navigation) {
            if (detailCallBack != null) {
                detailCallBack.onClick(v.getId(),infoItem);
            }
        } else if (id == com.synoria.worldlist.R.id.tv_look_detail) {
            clickListener.onClick(com.synoria.worldlist.R.id.tv_look_detail);
        } else if (id == com.synoria.worldlist.R.id.layoutFav) {
            boolean bIsFave = true;
            // Not yet a favourite: fill in the bean and store it, keeping the returned id for a
            // later delete.
            if (favoriteDbId == -1 || favoriteDbId==0) {
                poiDetailInfoBean.favoriteType = 3;
                if(!TextUtils.isEmpty(infoItem.m_strSimpleName))
                    poiDetailInfoBean.name=infoItem.m_strSimpleName;
                else
                    poiDetailInfoBean.name=poiDetailInfoBean.m_sStaticName;
                poiDetailInfoBean.addressName=poiDetailInfoBean.m_strAddress;
                // A zero picture id on the item leaves the bean's own picture ids untouched.
                if(infoItem.m_nSmallPicId!=0)
                poiDetailInfoBean.m_nSmallPicId=(int)infoItem.m_nSmallPicId;
                if(infoItem.m_nSmallPicId!=0)
                    poiDetailInfoBean.onlinePicId=infoItem.m_nSmallPicId;
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            }else {
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                bIsFave = false;
                // Reset to -1 so the next click takes the add branch again.
                favoriteDbId = -1;
            }
            // Both info views always get the new state; the recommend view is refreshed only when
            // present.
            poiBaseInfoView.setFavoriteView(bIsFave);
            poiBottomInfoView.setFavoriteView(bIsFave, favoriteDbId);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setFavoriteView(bIsFave, favoriteDbId);
            }
        } else if (id == com.synoria.worldlist.R.id.trip_itinerary_layout) {
            if (dataAdapter != null) {
                dataAdapter.clickTripRoutePlan();
            }
        } else if (id == com.synoria.worldlist.R.id.layoutShare) {
            // Trips (non-zero m_lTripId) share the summary and online path; type 902 also shares
            // its first local photo, or 0 when there is none.
            if(infoItem == null) return;
            if(infoItem.m_lTripId!=0) {
                infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                Tools.sharePoi(mContext, infoItem);
            }
            else if(infoItem.m_OrigPoitype==902){
                infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                if(null != poiDetailInfoBean.m_lLocalPhotoIds && poiDetailInfoBean.m_lLocalPhotoIds.length > 0)
                infoItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                else infoItem.m_nSmallPicId = 0;
                infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                Tools.sharePoi(mContext,infoItem);
            }
            else {

                // Without a detail bean, the item is shared with only its own fields plus an
                // optional thumbnail.
                if (poiDetailInfoBean!=null){
                    infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
                    infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
                    infoItem.m_nStaticLat =poiDetailInfoBean.m_nStaticLat;
                    infoItem.m_nStaticLng =poiDetailInfoBean.m_nStaticLng;
                    infoItem.m_sStaticName =poiDetailInfoBean.m_sStaticName;
                    infoItem.m_sOnlineRelativePath =poiDetailInfoBean.m_sOnlineRelativePath;
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                }
                // Only the first picture's thumbnail is shared.
                if (linePicture!=null&&linePicture.size()>0){
                    String photoString = linePicture.get(0).getThumUrl();
                    infoItem.photoString = photoString;
                }
                Tools.sharePoi(mContext,infoItem);
            }
        } else if (id == com.synoria.worldlist.R.id.information_desc_layout
                || id == com.synoria.worldlist.R.id.layout_bottom_info
                || id == com.synoria.worldlist.R.id.take_photo_btn
                || id == com.synoria.worldlist.R.id.ll_take_pitcure) {
            Intent intent = new Intent();
            intent.setClass(mContext, OwnPlaceEditActivity.class);
            intent.putExtra("poiId",poiDetailInfoBean.m_lServerPoiId);
            intent.putExtra("poiName",infoItem.m_strSimpleName);
            intent.putExtra("staticPoiName",poiDetailInfoBean.m_sStaticName);
            intent.putExtra("staticLng", poiDetailInfoBean.m_nStaticLng);
            intent.putExtra("staticLat",poiDetailInfoBean.m_nStaticLat);
            intent.putExtra("bShowProduct",false);
            intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
            ((Activity) mContext).startActivityForResult(intent,206);
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_review) {
            // When sendReview is false the review screen is not opened and only a toast is shown.
            if (!sendReview) {
                Tools.showToast(R.string.sTooFar);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ImageTextActivity.class);
            intent.putExtra("isPoi",true);
            intent.putExtra("poiType", infoItem.m_OrigPoitype);
            intent.putExtra("poiId", infoItem.m_nPoiId);
            // A later "style" extra replaces this one, so 23 survives only when poiDetailInfoBean
            // is null; otherwise style is 19 for online POIs and 6 for the rest.
            if(903 == infoItem.m_OrigPoitype)
                intent.putExtra("style", 23);
            if(poiDetailInfoBean!=null){
                intent.putExtra("poiDetailBean", poiDetailInfoBean);
                if(poiDetailInfoBean.m_bOnlinePOI)
                    intent.putExtra("style", 19);
                else
                    intent.putExtra("style", 6);
            }
            ((Activity) mContext).startActivityForResult(intent, 206);
        } else if (id == com.synoria.worldlist.R.id.user_layout) {
            // The information screen needs the detail bean, so the click is ignored without one.
            if(poiDetailInfoBean == null) return;
            Intent intent = new Intent(mContext, InformationActivity.class);
            InformationJumpBean informationJumpBean = new InformationJumpBean();
            informationJumpBean.setShowShare(false);
            informationJumpBean.setTitle(infoItem.m_strSimpleName);
            informationJumpBean.setbLocalInfo(false);
            informationJumpBean.offlineOpentime = poiDetailInfoBean.m_sOpeningTime;
            informationJumpBean.setOffLineInfoContent(poiDetailInfoBean.m_strDescription);
            informationJumpBean.setReourceType(infoItem.m_OrigPoitype);
            informationJumpBean.setM_nOrigPoiType(poiDetailInfoBean.m_nOrigPoiType);
            informationJumpBean.setM_nRecommendedType(poiDetailInfoBean.m_nRecommendedType);
            informationJumpBean.setPoiId(infoItem.m_nPoiId);
            informationJumpBean.setM_sZipFullPath(poiDetailInfoBean.m_sZipFullPath);
            informationJumpBean.setM_sOnlineFolderPath(poiDetailInfoBean.m_sOnlineRelativePath);
            informationJumpBean.setServerId(poiDetailInfoBean.m_lServerPoiId);
            informationJumpBean.setX((float) infoItem.m_fx);
            informationJumpBean.setY((float)infoItem.m_fy);
            informationJumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
            intent.putExtra("informationJumpBean", informationJumpBean);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_book) {
            Intent intent = new Intent(mContext, ViatorPriceDisplayActivity.class);
            intent.putExtra("productCode", poiDetailInfoBean.m_sBookingId);
            intent.putExtra("tripName", infoItem.m_strSimpleName);
            intent.putExtra("pictureId", infoItem.m_nSmallPicId);
            intent.putExtra("path", infoItem.m_sZipFullPath);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.rl_loudspeaker) {
            // The speaking check runs in a posted runnable; it sends 21 to mHandler only when
            // speech is active and the playing id equals this POI's id, and 20 in every other
            // case.
            PoiUtils.mHandlerPostRunnable(new Runnable() {
                @Override
                public void run() {
                    if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                        if (SynoriaApplication.informationTTSPlayId== infoItem.m_nPoiId) {
                            mHandler.sendEmptyMessage(21);
                        } else {
                            mHandler.sendEmptyMessage(20);
                        }
                    } else {
                        mHandler.sendEmptyMessage(20);
                    }
                }
            });
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_customer_service) {
            // Requires a logged-in user and a known conversation; if either is missing the click
            // does nothing.
            boolean isLoginSuccess = UserLogic.isLoginSuccess(mContext,null);
            if(isLoginSuccess){
                Intent intent = new Intent();
                if(conversationBean!=null){
                    // The conversation is inserted before the chat screen is opened with its rid.
                    ImDb.insertConversation(conversationBean);
                    intent.setClass(mContext, ImTabChatActivity.class);
                    intent.putExtra("rid", conversationBean.rid);
                    intent.putExtra("ctype", 3);
                    mContext.startActivity(intent);
                }
            }
        } else if (id == com.synoria.worldlist.R.id.iv_street_scape) {
            // An empty or null street-scape list ignores the click.
            if (streetScapeBeans!=null && streetScapeBeans.size()>0){
                Intent intent = new Intent(mContext, StreetScapeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("streetScapeBeans",streetScapeBeans);
                intent.putExtras(bundle);
                intent.putExtra("dataUrl",dataUrl);
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * If setText throws for the looked-up id, the exception is caught and the text view keeps
     * whatever it showed before.
     */
    private void setTypeByPoitype(TextView textView, int type) {
        int rid = Tools.getPoiTypeTextId(getResources(), type, mContext.getPackageName());
        try {
            textView.setText(rid);
        } catch (Exception e) {
        }
    }

    /**
     * Always appends five 20dp stars without clearing existing children; the first `number` use
     * star_selected_s. For example, number 3 gives three star_selected_s then two star_selected, 0
     * or less gives none selected, 5 or more gives all.
     */
    private void showHotelStar(LinearLayout layoutStart, int number) {
        for (int i = 0; i < 5; i++) {
            ImageView mImageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tools.dp2Px(mContext,20.0f), Tools.dp2Px(mContext,20.0f));
            mImageView.setLayoutParams(layoutParams);
            if(i+1 <= number){
                mImageView.setImageResource(R.drawable.star_selected_s);
            }else {
                mImageView.setImageResource(R.drawable.star_selected);
            }
            layoutStart.addView(mImageView);
        }
    }

    /**
     * Links the inner scroll view to its outer container; removeInnerScrollParent clears the link
     * again.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout upAndDownRelativeLayout) {
        innerScrollView.parentView = upAndDownRelativeLayout;
    }

    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    /**
     * Forwards the picked date and people data to the adapter; it is a no-op when no adapter is
     * set.
     */
    public void setDateAndPeople(int type, Intent data) {
        if (dataAdapter != null) {
            dataAdapter.setDateAndPeople(type,data);
        }
    }
}
