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
 * Routes clicks for the detail panel. Header and photo-area ids go to clickListener, navigation
 * and icon ids go to detailCallBack with the current item, and every other id is handled here.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private TextView telValueTv;
    private TextView favTv;
    private ImageView favImg;
    public int favoriteDbId;
    private DetailInfoItemAdapter dataAdapter;
    private ImageView unCorrectImg;
    private ImageView correctImg;
    private boolean hasLikeRecord;
    private ProgressBar likeProgress;
    private TextView showLikeView;
    private ViewPager poiViewpager;
    private ImageView preImg;
    private ImageView nextImg;
    private boolean hasCorrect;
    private boolean hasUnCorrect;
    private LikeRecordBean recordBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private DetailItemClickListener clickListener;
    private InfoBarItem infoItem;
    private POIDetailInfoBean poiDetailInfoBean;
    private Timer timer = new Timer();
    private List<PhotoInfo> linePicture = new ArrayList<>();
    private boolean sendReview = true;
    Handler mHanler;
    private boolean isSendingLike;
    private boolean isSendingDislike;
    private DetailViewCallBack detailCallBack;
    private Context mContext;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.detail_slide_left_button
                || id == com.synoria.worldlist.R.id.poi_title
                || id == com.synoria.worldlist.R.id.detail_TextView
                || id == com.synoria.worldlist.R.id.detail_slide_right_button
                || id == com.synoria.worldlist.R.id.top_fl
                || id == com.synoria.worldlist.R.id.poi_img_bg
                || id == com.synoria.worldlist.R.id.poi_img) {
            // Clicks are ignored while no listener is set.
            if (clickListener != null) {
                clickListener.onClick(v.getId());
            }
        } else if (id == com.synoria.worldlist.R.id.poi_back_btn
                || id == com.synoria.worldlist.R.id.taxi_icon_btn
                || id == com.synoria.worldlist.R.id.detail_iconbutton
                || id == com.synoria.worldlist.R.id.detail_iconbutton_social
                || id == com.synoria.worldlist.R.id.layout_navigation) {
            // Clicks are ignored while no callback is set.
            if (detailCallBack != null) {
                detailCallBack.onClick(v.getId(), infoItem);
            }
        } else if (id == com.synoria.worldlist.R.id.layoutFav) {
            // A favoriteDbId of -1 or 0 means the POI is not stored as a favourite. Any other
            // value is the id returned by addFavorite, which removal needs.
            if (favoriteDbId != -1 && favoriteDbId != 0) {
                favImg.setImageResource(R.drawable.z_favorite_night);
                favTv.setText(R.string.sAddToFavorite);
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                // Reset to -1 so the next tap adds the favourite again instead of deleting a stale
                // id.
                favoriteDbId = -1;
            } else {
                poiDetailInfoBean.favoriteType = 3;
                if (!TextUtils.isEmpty(infoItem.m_strSimpleName)) {
                    // Prefer the item's simple name and fall back to the static name when it is
                    // empty.
                    poiDetailInfoBean.name = infoItem.m_strSimpleName;
                } else {
                    poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
                }
                poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
                // The picture id is copied only when non-zero, so a zero never overwrites an id
                // the bean already holds.
                if (infoItem.m_nSmallPicId != 0) {
                    poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId;
                }

                if (infoItem.m_nSmallPicId != 0) {
                    poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
                }
                favImg.setImageResource(R.drawable.z_plus_favorite_active);
                favTv.setText(R.string.sRemoveFavorite);
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            }
        } else if (id == com.synoria.worldlist.R.id.trip_itinerary_layout) {
            if (dataAdapter != null) {
                dataAdapter.clickTripRoutePlan();
            }
        } else if (id == com.synoria.worldlist.R.id.layout_add_to_trip) {
            // Items that cannot be added to a trip only show a toast.
            if (!Constant.isAllowAddToTrip(infoItem.m_nPoiId, infoItem.m_OrigPoitype)) {
                Tools.showToast(R.string.sCanNotAddTrip);
            } else {
                Intent toTripIntent = new Intent(mContext, AddToMyTripActivity.class);
                toTripIntent.putExtra("infoBarItem", infoItem);
                mContext.startActivity(toTripIntent);
            }
        } else if (id == com.synoria.worldlist.R.id.layoutShare) {
            if (infoItem != null) {
                // Trip items and type 902 share with the summary and online path. Type 902 also
                // takes the first local photo id, or 0 when there is none.
                if (infoItem.m_lTripId != 0) {
                    infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoItem);
                } else if (infoItem.m_OrigPoitype == 902) {
                    infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    if (null != poiDetailInfoBean.m_lLocalPhotoIds && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
                        infoItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                    } else {
                        infoItem.m_nSmallPicId = 0;
                    }
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoItem);
                } else {
                    // Address, server id, coordinates and static name are copied only when the
                    // detail bean exists.
                    if (poiDetailInfoBean != null) {
                        infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
                        infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
                        infoItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
                        infoItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
                        infoItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
                    }
                    // The thumbnail of the first online picture is shared when there is one.
                    if(null != linePicture && linePicture.size()>0) {
                        String photoPath = linePicture.get(0).getThumUrl();
                        infoItem.photoString=photoPath;
                    }
                    Tools.sharePoi(mContext, infoItem);
                }
            }
        } else if (id == com.synoria.worldlist.R.id.rl_cate_tel) {
            String phoneNum = null;
            // Dialing is skipped when there is no phone view or its text is empty.
            if (telValueTv != null) {
                phoneNum = telValueTv.getText().toString();
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                PhoneUtils.callPhoneNumber(mContext, phoneNum);
            }
        } else if (id == com.synoria.worldlist.R.id.information_desc_layout
                || id == com.synoria.worldlist.R.id.layout_bottom_info
                || id == com.synoria.worldlist.R.id.take_photo_btn
                || id == com.synoria.worldlist.R.id.ll_take_pitcure) {
            Intent photoIntent = new Intent();
            photoIntent.setClass(mContext, OwnPlaceEditActivity.class);
            photoIntent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
            photoIntent.putExtra("poiName", infoItem.m_strSimpleName);
            photoIntent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
            photoIntent.putExtra("staticLng",poiDetailInfoBean.m_nStaticLng);
            photoIntent.putExtra("staticLat",poiDetailInfoBean.m_nStaticLat);
            photoIntent.putExtra("bShowProduct",false);
            photoIntent.putExtra("poiOnlineInfo",poiOnlineInfoBean);
            ((Activity) mContext).startActivityForResult(photoIntent,206);
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_review) {
            // When sendReview is false, reviewing is refused with the too-far message.
            if (!sendReview) {
                Tools.showToast(R.string.sTooFar);
                return;
            }
            Intent intent1 = new Intent();
            intent1.setClass(mContext, ImageTextActivity.class);
            intent1.putExtra("isPoi", true);
            intent1.putExtra("poiType", infoItem.m_OrigPoitype);
            intent1.putExtra("poiId", infoItem.m_nPoiId);
            // A later putExtra with the same key replaces the earlier value. So style 23 survives
            // only when poiDetailInfoBean is null; otherwise 19 or 6 wins.
            if (903 == infoItem.m_OrigPoitype) {
                intent1.putExtra("style", 23);
            }
            if (null != poiDetailInfoBean) {
                intent1.putExtra("poiDetailBean", poiDetailInfoBean);
                if (poiDetailInfoBean.m_bOnlinePOI) {
                    intent1.putExtra("style", 19);
                } else {
                    intent1.putExtra("style", 6);
                }
            }
            ((Activity) mContext).startActivityForResult(intent1, 206);
        } else if (id == com.synoria.worldlist.R.id.nextImg) {
            // Cancelling stops the automatic slide so it does not override the manual page change.
            // A cancelled Timer accepts no new tasks, so auto-advance stays off unless timer is
            // replaced.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // Page count is local photo ids plus online pictures. For example, 3 + 2 = 5 pages:
            // from page 4 the modulo wraps to page 0.
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() + 1) % ((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + (linePicture == null ? 0 : linePicture.size())));
        } else if (id == com.synoria.worldlist.R.id.preImg) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // Wrap around from the first photo to the last one
            int photoCount = (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + (linePicture == null ? 0 : linePicture.size());
            // Adding photoCount keeps the left operand non-negative, because Java's % keeps the
            // sign of the dividend. For example, with 5 pages at page 0: (0 - 1 + 5) % 5 = 4.
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() - 1 + photoCount) % photoCount);
        } else if (id == com.synoria.worldlist.R.id.photo_like_layout
                || id == com.synoria.worldlist.R.id.image_bottom_Like) {
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            }
            // Only one like or dislike request may be in flight. Either flag blocks a new tap, and
            // each flag is set before its request is sent.
            if (isSendingLike || isSendingDislike) {
                Tools.showToast(R.string.sProcessing);
                return;
            }
            // Show progress and hide the like display while the request is pending.
            if (likeProgress != null) {
                likeProgress.setVisibility(View.VISIBLE);
            }
            showLikeView.setVisibility(View.GONE);
            // An existing like record turns this tap into a dislike reported as message 19.
            // Otherwise it is a like reported as message 15.
            if (hasLikeRecord) {
                isSendingDislike = true;
                // Offline POIs go over HTTP, online POIs and itineraries over the socket service
                if (!poiDetailInfoBean.m_bOnlinePOI && infoItem.m_lTripId <= 0 && 902 != infoItem.m_OrigPoitype) {
                    HttpServicesImp.getInstance().dislikeOffLinePoi(poiDetailInfoBean.m_sStaticName,
                            poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                                @Override
                                public void onSuccess(String result, boolean isSucess) {
                                    // Posting through mHanler runs the result handling on that
                                    // handler's thread, whatever thread the callback uses.
                                    mHanler.sendMessage(mHanler.obtainMessage(19, result));
                                }

                                @Override
                                public void onFailure(HttpException ex, String strMsg) {
                                    // Dislike failure posts an empty string, while like failure
                                    // posts null, so the handler must accept both.
                                    mHanler.sendMessage(mHanler.obtainMessage(19, ""));
                                }
                            });
                } else {
                    SocketServiceImp.disLikeOnLinePoi(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(19, result));
                        }
                    });
                }


            } else {
                isSendingLike = true;
                if (!poiDetailInfoBean.m_bOnlinePOI && infoItem.m_lTripId <= 0 && 902 != infoItem.m_OrigPoitype) {
                    HttpServicesImp.getInstance().likeOfflinePoi(poiDetailInfoBean.m_sStaticName,
                            poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                                @Override
                                public void onSuccess(String result, boolean isSucess) {

                                    mHanler.sendMessage(mHanler.obtainMessage(15, result));
                                }

                                @Override
                                public void onFailure(HttpException ex, String strMsg) {
                                    mHanler.sendMessage(mHanler.obtainMessage(15, null));
                                }
                            });
                } else {
                    SocketServiceImp.onLinePoiLikeClick(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(15, result));
                        }

                    });
                }

            }

        } else if (id == com.synoria.worldlist.R.id.ll_correct_view) {
            // Correct and incorrect votes apply only to traffic-sign POIs. Either earlier vote
            // blocks both buttons, so each view takes one vote.
            if(!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                return;
            }
            if (hasCorrect || hasUnCorrect) {
                Tools.showToast(R.string.sHaveSubmitted);
                return;
            }
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            } else {
                Tools.showToast(R.string.sSendSuccess);
                // The vote is stored locally as resource type -3, and the success toast is shown
                // before the vote is sent, without waiting for any result.
                recordBean.setPoiResourceType(-3);
                LikeOperDb.getInstance().addLikeRecord(recordBean);
                if (correctImg != null) {
                    correctImg.setSelected(true);
                }
                hasCorrect = true;
                CTopWnd.SendLikeDisLike(true, infoItem.m_nPoiId);
            }
        } else if (id == com.synoria.worldlist.R.id.ll_incorrect_view) {
            if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                return;
            }
            if (hasCorrect || hasUnCorrect) {
                Tools.showToast(R.string.sHaveSubmitted);
                return;
            }
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            } else {
                Tools.showToast(R.string.sSendSuccess);
                // The incorrect vote is stored locally as resource type -2, and the vote is sent
                // afterwards.
                recordBean.setPoiResourceType(-2);
                LikeOperDb.getInstance().addLikeRecord(recordBean);
                if (unCorrectImg != null) {
                    unCorrectImg.setSelected(true);
                }
                hasUnCorrect = true;
                CTopWnd.SendLikeDisLike(false, infoItem.m_nPoiId);
            }
        } else if (id == com.synoria.worldlist.R.id.user_layout) {
            // Nothing opens when the detail bean is absent.
            if (poiDetailInfoBean != null) {
                Intent contentIntent = new Intent(mContext, InformationActivity.class);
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
                informationJumpBean.setY((float) infoItem.m_fy);
                informationJumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
                contentIntent.putExtra("informationJumpBean", informationJumpBean);
                mContext.startActivity(contentIntent);
            }
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_book) {
            Intent bookIntent = new Intent(mContext, ViatorPriceDisplayActivity.class);
            // The booking screen receives the bean's booking id as the product code.
            bookIntent.putExtra("productCode", poiDetailInfoBean.m_sBookingId);
            bookIntent.putExtra("tripName", infoItem.m_strSimpleName);
            bookIntent.putExtra("pictureId", infoItem.m_nSmallPicId);
            bookIntent.putExtra("path", infoItem.m_sZipFullPath);
            mContext.startActivity(bookIntent);
        } else if (id == R.id.ll_boobuz_gift) {
            Tools.jump2BoobuzGiftInstruction(mContext,true);
        }
    }
}
