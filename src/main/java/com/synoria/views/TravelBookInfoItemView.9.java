package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.synoria.CTopWnd;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.LikeOperDb;
import com.synoria.map.AddToMyTripActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Detail card for a travel-book POI. A single click handler serves every child view and dispatches
 * on the view id.
 */
public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener {
    private Timer timer = new Timer();
    private ImageView preImg;
    private ImageView nextImg;
    private TextView telValueTv;
    private ImageView correctImg;
    private ImageView unCorrectImg;
    private TextView showLikeView;
    private ProgressBar likeProgress;
    private ImageView favImg;
    private TextView favTv;
    /**
     * Row id of this POI in the favorites store; -1 or 0 means it is not a favorite.
     */
    public int favoriteDbId;
    private LikeRecordBean recordBean;
    private boolean hasLikeRecord;
    private boolean hasCorrect;
    private boolean hasUnCorrect;
    private POIDetailInfoBean poiDetailInfoBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private ViewPager poiViewpager;
    private List<PhotoInfo> linePicture = new ArrayList<>();
    private Context mContext;
    private InfoBarItem infoItem;
    /**
     * Starts true; when false, the review button shows a "too far" toast instead of opening the
     * editor.
     */
    private boolean sendReview = true;
    private boolean isSendingDislike;
    private boolean isSendingLike;
    private DetailInfoItemAdapter dataAdapter;
    private DetailViewCallBack detailCallBack;
    Handler mHanler;

    private PoiDetailInfoItemView.DetailItemClickListener clickListener;

    @Override
    public void onClick(View v) {
        // Header and photo-area taps go to clickListener; with no listener set they are ignored.
        if (v.getId() == com.synoria.worldlist.R.id.detail_slide_left_button || v.getId() == com.synoria.worldlist.R.id.poi_title || v.getId() == com.synoria.worldlist.R.id.detail_TextView || v.getId() == com.synoria.worldlist.R.id.detail_slide_right_button
                || v.getId() == com.synoria.worldlist.R.id.top_fl || v.getId() == com.synoria.worldlist.R.id.poi_img_bg || v.getId() == com.synoria.worldlist.R.id.poi_img) {
            if (clickListener != null)
                clickListener.onClick(v.getId());
        } else if (v.getId() == com.synoria.worldlist.R.id.poi_back_btn || v.getId() == com.synoria.worldlist.R.id.taxi_icon_btn || v.getId() == com.synoria.worldlist.R.id.detail_iconbutton || v.getId() == com.synoria.worldlist.R.id.detail_iconbutton_social || v.getId() == com.synoria.worldlist.R.id.layout_navigation) {
            if (detailCallBack != null)
                detailCallBack.onClick(v.getId(), infoItem);
        } else if (v.getId() == com.synoria.worldlist.R.id.layoutFav) {
            // Toggles the favorite. On add, the id returned by addFavorite is kept so the next tap
            // can delete that row; on delete it is reset to -1.
            if (favoriteDbId == -1 || favoriteDbId == 0) {
                // The bean itself is what addFavorite stores, so its type, name, address and
                // picture fields must be filled in first.
                poiDetailInfoBean.favoriteType = 3;
                if (!TextUtils.isEmpty(infoItem.m_strSimpleName))
                    poiDetailInfoBean.name = infoItem.m_strSimpleName;
                else
                    poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
                poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
                // The cast narrows the picture id to int here, while onlinePicId below receives
                // the value without narrowing.
                if (infoItem.m_nSmallPicId != 0)
                    poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId;
                if (infoItem.m_nSmallPicId != 0)
                    poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
                favImg.setImageResource(R.drawable.z_plus_favorite_active);
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            } else {
                favImg.setImageResource(R.drawable.z_favorite_night);
                favTv.setText(R.string.sAddToFavorite);
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                favoriteDbId = -1;
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.trip_itinerary_layout) {
            if (dataAdapter != null)
                dataAdapter.clickTripRoutePlan();
        } else if (v.getId() == com.synoria.worldlist.R.id.layout_add_to_trip) {
            // Adding to a trip is allowed only for the POI id and type combinations that
            // Constant.isAllowAddToTrip accepts.
            if (Constant.isAllowAddToTrip(infoItem.m_nPoiId, infoItem.m_OrigPoitype)) {
                Intent addToMyTripIntent = new Intent(mContext, AddToMyTripActivity.class);
                addToMyTripIntent.putExtra("infoBarItem", infoItem);
                mContext.startActivity(addToMyTripIntent);
            } else {
                Tools.showToast(R.string.sCanNotAddTrip);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.layoutShare) {
            if (infoItem == null)
                return;
            // Trip POIs are shared with the summary and zip path only.
            if (infoItem.m_lTripId != 0) {
                infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                Tools.sharePoi(mContext, infoItem);
            } else {
                // Type 902 uses its first local photo id as the share picture, or 0 when it has no
                // local photos.
                if (infoItem.m_OrigPoitype == 902) {
                    infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
                        infoItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                    } else {
                        infoItem.m_nSmallPicId = 0;
                    }
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoItem);
                } else {
                    // Other POIs copy location, name and paths from the detail bean when it is
                    // loaded. The picture comes from the first online photo's thumbnail.
                    if (poiDetailInfoBean != null) {
                        infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
                        infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
                        infoItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
                        infoItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
                        infoItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
                        infoItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
                        infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    }
                    if (linePicture != null && linePicture.size() > 0) {
                        String photoString = linePicture.get(0).getThumUrl();
                        infoItem.photoString = photoString;
                    }
                    Tools.sharePoi(mContext, infoItem);
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_cate_tel) {
            // The number is taken from the displayed text, so a missing view or empty text places
            // no call.
            String phoneNumber = null;
            if (telValueTv != null)
                phoneNumber = telValueTv.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneUtils.callPhoneNumber(mContext, phoneNumber);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.information_desc_layout || v.getId() == com.synoria.worldlist.R.id.layout_bottom_info
                || v.getId() == com.synoria.worldlist.R.id.take_photo_btn || v.getId() == com.synoria.worldlist.R.id.ll_take_pitcure) {
            Intent intent = new Intent();
            intent.setClass(mContext, OwnPlaceEditActivity.class);
            intent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
            intent.putExtra("poiName", infoItem.m_strSimpleName);
            intent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
            intent.putExtra("staticLng", poiDetailInfoBean.m_nStaticLng);
            intent.putExtra("staticLat", poiDetailInfoBean.m_nStaticLat);
            intent.putExtra("bShowProduct", false);
            intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
            ((Activity)mContext).startActivityForResult(intent, 206);
        } else if (v.getId() == com.synoria.worldlist.R.id.layout_bottom_review) {
            if (sendReview) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImageTextActivity.class);
                intent.putExtra("isPoi", true);
                intent.putExtra("poiType", infoItem.m_OrigPoitype);
                intent.putExtra("poiId", infoItem.m_nPoiId);
                // putExtra replaces a value under the same key, so style 23 remains only when
                // poiDetailInfoBean is null. Otherwise it becomes 19 or 6.
                if (903 == infoItem.m_OrigPoitype) {
                    intent.putExtra("style", 23);
                }
                if (poiDetailInfoBean != null) {
                    intent.putExtra("poiDetailBean", poiDetailInfoBean);
                    if (poiDetailInfoBean.m_bOnlinePOI) {
                        intent.putExtra("style", 19);
                    } else {
                        intent.putExtra("style", 6);
                    }
                }
                ((Activity) mContext).startActivityForResult(intent, 206);
            } else {
                Tools.showToast(R.string.sTooFar);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.nextImg) {
            // Manual paging stops auto-advance. A cancelled Timer cannot schedule new tasks, so a
            // new Timer is needed to restart it.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // The page count is the local photos plus the online pictures. For example, 3 local
            // and 2 online give 5 pages.
            int pageCount = 0;
            if (poiDetailInfoBean.m_lLocalPhotoIds != null)
                pageCount = poiDetailInfoBean.m_lLocalPhotoIds.length;
            if (linePicture != null) {
                pageCount += linePicture.size();
            }
            // Wraps forward: with 5 pages, a tap on page 4 goes to page 0.
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() + 1) % pageCount);
        } else if (v.getId() == com.synoria.worldlist.R.id.preImg) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            int pageCount = 0;
            if (poiDetailInfoBean.m_lLocalPhotoIds != null)
                pageCount = poiDetailInfoBean.m_lLocalPhotoIds.length;
            if (linePicture != null) {
                pageCount += linePicture.size();
            }
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() - 1) % pageCount);
        } else if (v.getId() == com.synoria.worldlist.R.id.photo_like_layout || v.getId() == com.synoria.worldlist.R.id.image_bottom_Like) {
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            }
            // Allows only one like or dislike request at a time. The flag set below blocks further
            // taps while it is set.
            if (isSendingLike || isSendingDislike) {
                Tools.showToast(R.string.sProcessing);
                return;
            }
            // The spinner replaces the like count while the request is pending.
            if (likeProgress != null) {
                likeProgress.setVisibility(View.VISIBLE);
            }
            showLikeView.setVisibility(View.GONE);
            // An existing like record turns this tap into a dislike, reported as message 19.
            // Otherwise it is a like, reported as message 15.
            if (hasLikeRecord) {
                isSendingDislike = true;
                // Online POIs, trip POIs and type 902 go through the socket service, the rest over HTTP
                if (poiDetailInfoBean.m_bOnlinePOI || infoItem.m_lTripId > 0 || 902 == infoItem.m_OrigPoitype) {
                    // The server POI id is narrowed to int for the socket call.
                    SocketServiceImp.disLikeOnLinePoi(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {

                        @Override
                        public void callback(String result) {
                            // Results are posted to mHanler so they are handled on that handler's
                            // looper thread rather than on the callback's thread.
                            mHanler.sendMessage(mHanler.obtainMessage(19, result));
                        }
                    });
                } else {
                    // Offline POIs have no server id, so they are identified by static name and
                    // coordinates.
                    HttpServicesImp.getInstance().dislikeOffLinePoi(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {

                        @Override
                        public void onSuccess(String result, boolean remov) {
                            mHanler.sendMessage(mHanler.obtainMessage(19, result));
                        }

                        @Override
                        public void onFailure(HttpException failEx, String strInfo) {
                            // A failed dislike posts an empty string, while a failed like posts
                            // null, so the message handler must accept both.
                            mHanler.sendMessage(mHanler.obtainMessage(19, ""));
                        }
                    });
                }
            } else {
                isSendingLike = true;
                if (poiDetailInfoBean.m_bOnlinePOI || infoItem.m_lTripId > 0 || 902 == infoItem.m_OrigPoitype) {
                    SocketServiceImp.onLinePoiLikeClick(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {

                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(15, result));
                        }
                    });
                } else {
                    HttpServicesImp.getInstance().likeOfflinePoi(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {

                        @Override
                        public void onSuccess(String result, boolean remov) {
                            mHanler.sendMessage(mHanler.obtainMessage(15, result));
                        }

                        @Override
                        public void onFailure(HttpException failEx, String strInfo) {
                            mHanler.sendMessage(mHanler.obtainMessage(15, null));

                        }

                    });
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.ll_correct_view) {
            // Correct and incorrect votes apply only to traffic-sign POIs; for other types the tap
            // does nothing.
            if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                // One vote per view: either flag blocks both buttons.
                if (!hasCorrect && !hasUnCorrect) {
                    if (Tools.isNetworkConnected()) {
                        Tools.showToast(R.string.sSendSuccess);
                        // -3 tags the stored record as a "correct" vote; the incorrect branch uses
                        // -2.
                        recordBean.setPoiResourceType(-3);
                        // The vote is recorded locally and the button marked before the engine is
                        // notified.
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                        if (correctImg != null)
                            correctImg.setSelected(true);
                        hasCorrect = true;
                        CTopWnd.SendLikeDisLike(true, infoItem.m_nPoiId);
                    } else {
                        Tools.showToast(R.string.sAlertNetError);
                    }
                } else {
                    Tools.showToast(R.string.sHaveSubmitted);
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.ll_incorrect_view) {
            if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                if (!hasCorrect && !hasUnCorrect) {
                    if (Tools.isNetworkConnected()) {
                        Tools.showToast(R.string.sSendSuccess);
                        recordBean.setPoiResourceType(-2);
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                        if (unCorrectImg != null)
                            unCorrectImg.setSelected(true);
                        hasUnCorrect = true;
                        CTopWnd.SendLikeDisLike(false, infoItem.m_nPoiId);
                    } else {
                        Tools.showToast(R.string.sAlertNetError);
                    }
                } else {
                    Tools.showToast(R.string.sHaveSubmitted);
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.user_layout) {
            // This screen is built from the detail bean's opening time, description and paths, so
            // nothing opens until the bean is loaded.
            if (poiDetailInfoBean == null) {
                return;
            }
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
            // Map coordinates are narrowed to float for the jump bean.
            informationJumpBean.setX((float) infoItem.m_fx);
            informationJumpBean.setY((float) infoItem.m_fy);
            informationJumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
            intent.putExtra("informationJumpBean", informationJumpBean);
            mContext.startActivity(intent);
        } else if (v.getId() == com.synoria.worldlist.R.id.layout_bottom_book) {
            Intent intent = new Intent(mContext, ViatorPriceDisplayActivity.class);
            intent.putExtra("productCode", poiDetailInfoBean.m_sBookingId);
            intent.putExtra("tripName", infoItem.m_strSimpleName);

            intent.putExtra("pictureId", infoItem.m_nSmallPicId);

            intent.putExtra("path", infoItem.m_sZipFullPath);

            mContext.startActivity(intent);
        } else if (v.getId() == R.id.ll_boobuz_gift){
            Tools.jump2BoobuzGiftInstruction(mContext,true);
        }
    }

}
