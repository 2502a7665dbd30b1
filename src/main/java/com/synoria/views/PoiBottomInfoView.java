/*
 * Shows a bottom info panel for a selected map item: a point of interest, a moment or a user's
 * page. It covers title, distance and address, score, read and review counts, and like, favorite,
 * follow, share and navigation controls. Callers must pass an InfoBarItem through setInfoBarItem
 * before setLike, setIsBoobuz or any button press, because those paths read the like record and
 * item fields it builds. Later setters fill in detail and online data, and onClick routes each
 * button either to callbacks owned by the host or to network and database calls. Those calls'
 * callbacks then update the same widgets and state fields.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.PoiLikeRecordBean;
import com.synoria.bean.UserSaveBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.OperDb;
import com.synoria.db.PoiLikeOperDb;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.map.JingdianMomentActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.lidroid.xutils.exception.HttpException;

import java.text.DecimalFormat;
import java.util.List;

public class PoiBottomInfoView extends LinearLayout implements View.OnClickListener {
    private TextView rankTv,
            readTv,
            reviewNumTv,
            titleNameTv,
            distanceContentTv,
            typeValueTv,
            boobuzUserTypeTv,
            momentReviewCountTv,
            momentBoobuzUserNameTv,
            dateTv;

    private TextView like_tv;
    private ImageView like_img;
    private RatingBar scoreRatingBar;
    private RelativeLayout llPoiDetail;
    private View nextImg, preImg, like_layout, search_nearby_layout, modifyInfoLayout,
            shareLayout, navLayout, favoriteLayout, momentBoobuzLayout, ratingLayout, reviewLayout,
            boobuzUserTypeLayout, layoutFollow,momentInfoLayout;
    private ImageView boobuzUserLevelImg;
    private TextView favoriteTv;
    private ImageView favoriteImg;
    private CircleImageView boobuzUserImg;
    private ImageView followImg;
    /**
     * Follow state of the shown user. The asynchronous query in setIsBoobuz sets it, and
     * successful follow or unfollow requests flip it.
     */
    private boolean isFollowed;
    /**
     * Stays false until the follow query in setIsBoobuz answers. Until then the follow button only
     * shows a "processing" toast, so a toggle can't run on an unknown state.
     */
    private boolean isGetFollowersFinish = false;
    /**
     * When false, follow changes are also broadcast as "commentsAndConcerns". The follow click
     * handler resets it to false each time.
     */
    private boolean isReceiver = false;
    private DetailViewCallBack detailCallBack;
    private PoiLikeRecordBean poiLikeRecordBean;
    private boolean isLike;
    private ProgressBar like_progress;
    private PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener;
    /**
     * Local copy of the fan count so that follow and unfollow can adjust the label without a
     * reload.
     */
    private int nFanNum = 0;
    /**
     * Row id of this item in the favorites store. -1 and 0 both mean "not a favorite", and the
     * favorite button toggles on that rule.
     */
    public int favoriteDbId;
    private ChangeCallback changeCallback;
    private POIDetailInfoBean poiDetailInfoBean;
    private TextView businessHourTv, priceTv, reviewCountTv;
    /**
     * Distance text computed in setInfoBarItem. The address setters reuse it as a prefix.
     */
    private String disStr;
    private CharSequence addressStr = "";
    private boolean isPoi;
    String userName = "";
    private ShareAppDialog dialog;
    String webUrl;
    private TextView fansNumTv;
    InfoBarItem shareItem;
    String shareUrl;
    String shareContent;
    private MomentBean momentBean;
    private InfoBarItem infoBarItem;
    private Context mContext;
    private PoiBottomBtnClickCallback mClickCallback;

    /**
     * Every constructor stores the context and calls initView, so all child views are looked up
     * before any setter can run.
     */
    public PoiBottomInfoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PoiBottomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public PoiBottomInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the layout root's own layout_ attributes are ignored and
        // addView applies this LinearLayout's default params instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.poi_bottom_info_view, null);
        addView(view);
        rankTv = view.findViewById(R.id.tv_rank);
        readTv = view.findViewById(R.id.tv_read);
        reviewNumTv = view.findViewById(R.id.tv_review_num);
        titleNameTv = view.findViewById(R.id.title_name_tv);
        distanceContentTv = view.findViewById(R.id.distance_content_tv);
        typeValueTv = view.findViewById(R.id.type_value_tv);
        llPoiDetail = view.findViewById(R.id.ll_look_detail);
        preImg = view.findViewById(R.id.pre_img);
        nextImg = view.findViewById(R.id.next_img);
        like_layout = view.findViewById(R.id.like_layout);
        like_tv = (TextView) view.findViewById(R.id.like_tv);
        like_img = (ImageView) view.findViewById(R.id.like_img);
        like_progress = (ProgressBar) view.findViewById(R.id.like_progress);
        search_nearby_layout = view.findViewById(R.id.search_nearby_layout);
        modifyInfoLayout = view.findViewById(R.id.modifyInfoLayout);
        shareLayout = view.findViewById(R.id.share_layout);
        navLayout = view.findViewById(R.id.nav_layout);
        favoriteLayout = view.findViewById(R.id.favorite_layout);
        layoutFollow = view.findViewById(R.id.layoutFollow);
        favoriteTv = (TextView) view.findViewById(R.id.favorite_tv);
        favoriteImg = (ImageView) view.findViewById(R.id.favorite_img);
        momentBoobuzLayout = view.findViewById(R.id.moment_boobuz_layout);
        boobuzUserImg = view.findViewById(R.id.boobuz_user_img);
        momentInfoLayout = view.findViewById(R.id.moment_info_layout);
        momentReviewCountTv = view.findViewById(R.id.moment_review_count_tv);
        momentBoobuzUserNameTv = view.findViewById(R.id.boobuz_user_name_tv);
        dateTv = view.findViewById(R.id.date_tv);
        TextView lookDetailTv = view.findViewById(R.id.tv_look_detail);
        boobuzUserTypeLayout = view.findViewById(R.id.boobuz_user_type_layout);
        boobuzUserTypeTv = view.findViewById(R.id.boobuz_user_type_tv);
        boobuzUserLevelImg = view.findViewById(R.id.boobuz_user_level_img);
        followImg = view.findViewById(R.id.ivFollow);
        fansNumTv = view.findViewById(R.id.tvFollow);
        // A single listener (this) serves every clickable child; onClick tells them apart by view
        // id.
        view.findViewById(R.id.top_content_layout).setOnClickListener(this);
        like_layout.setOnClickListener(this);
        search_nearby_layout.setOnClickListener(this);
        modifyInfoLayout.setOnClickListener(this);
        navLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        preImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        lookDetailTv.setOnClickListener(this);
        layoutFollow.setOnClickListener(this);
    }

    public void setIsShowPreImg(boolean isShow){
        // INVISIBLE rather than GONE keeps the arrow's space, so the rest of the row does not
        // shift when an arrow is hidden.
        preImg.setVisibility(isShow?VISIBLE:INVISIBLE);
    }

    public void setIsShowNextImg(boolean isShow){
        nextImg.setVisibility(isShow?VISIBLE:INVISIBLE);
    }

    public void setMomentbean(MomentBean bean) {
        momentBean = bean;
        initShareInfo();
    }

    public void setSearchOrModifyView(InfoBarItem info) {
        infoBarItem = info;
        // The modify button appears only when the item's owner id equals the logged-in user id.
        // The search-nearby button is hidden in both branches.
        if (info.m_lBoobuzUserId == SettingUtil.getInstance().getUserId()) {
            search_nearby_layout.setVisibility(GONE);
            modifyInfoLayout.setVisibility(VISIBLE);
        } else {
            search_nearby_layout.setVisibility(GONE);
            modifyInfoLayout.setVisibility(GONE);
        }
    }

    /**
     * Builds the key (user id, truncated static lat/lng and static name) that identifies this
     * item's like in the local table, then sets the like icon from that table. The same bean is
     * later added or removed by the like handlers and setLike.
     */
    private void initLike() {
        poiLikeRecordBean = new PoiLikeRecordBean();
        poiLikeRecordBean.setSelfId(SettingUtil.getInstance().getUserId());
        poiLikeRecordBean.setStaticLat((int) infoBarItem.m_nStaticLat);
        poiLikeRecordBean.setStaticLng((int) infoBarItem.m_nStaticLng);
        poiLikeRecordBean.setStaticName(infoBarItem.m_sStaticName);
        isLike = PoiLikeOperDb.getInstance().hasPoiLikeRecord(poiLikeRecordBean);
        if (isLike) {
            like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
        } else {
            like_img.setImageResource(com.login.R.drawable.icon_like);
        }
    }

    /**
     * Order matters here: initLike must run before anything reads poiLikeRecordBean, and the share
     * dialog is built only for types 903 and 174, which are the types whose share click calls
     * dialog.show().
     */
    public void setInfoBarItem(InfoBarItem infoBarItem) {
        this.infoBarItem = infoBarItem;
        initLike();
        if (infoBarItem.m_OrigPoitype == 903
                || infoBarItem.m_OrigPoitype == 174)
            initDialog();
        // Title fallback chain: remark, then simple name, then result text, then a label derived
        // from the type, then a generic string. For example, an item with no remark and simple
        // name "Cafe" shows "Cafe"; with all three texts empty and type 174 the title is set to
        // empty.
        if (!TextUtils.isEmpty(infoBarItem.remark)) {
            titleNameTv.setText(infoBarItem.remark);
        } else if (!TextUtils.isEmpty(infoBarItem.m_strSimpleName)) {
            titleNameTv.setText(infoBarItem.m_strSimpleName);
        } else if (!TextUtils.isEmpty(infoBarItem.m_strResultText)) {
            titleNameTv.setText(infoBarItem.m_strResultText);
        } else if (infoBarItem.m_OrigPoitype != 0) {
            if (infoBarItem.m_OrigPoitype == 174) {
                titleNameTv.setText("");
            } else {
                int resourceId = Tools.getPoiTypeTextId(mContext.getResources(), infoBarItem.m_OrigPoitype, mContext.getPackageName());
                // getPoiTypeTextId returns 0 when no label exists for the type, and then the
                // previous title is left in place.
                if (resourceId != 0)
                    titleNameTv.setText(mContext.getString(resourceId));
            }
        } else {
            titleNameTv.setText(mContext.getString(com.login.R.string.s201));
        }
        final MPoint point = CTopWnd.GetCarPosition();
        // Distance is shown only after a position fix and when the item is not at (0,0).
        // Float.compare treats -0.0 as different from 0.0, so a negative-zero coordinate counts as
        // non-zero here.
        if (SynoriaApplication.isPositionSuccess && !(Float.compare((float) infoBarItem.m_fx, 0) == 0 && Float.compare((float) infoBarItem.m_fy, 0) == 0)) {
            distanceContentTv.setVisibility(VISIBLE);
            // disStr is kept in a field because setPOIDetailInfoBean, setAddressStr and
            // fillBoobuzInfo prefix it to the address later.
            disStr = SearchLogic.getInstance().getDis((float) infoBarItem.m_fx, (float) infoBarItem.m_fy, point.x, point.y);
            distanceContentTv.setText(disStr);
        } else {
            distanceContentTv.setVisibility(GONE);
        }
    }

    public ImageView getBoobuzUserImg() {
        return boobuzUserImg;
    }

    public TextView getTitleNameTv() {
        return titleNameTv;
    }

    /**
     * Empty or null text is ignored, so the current title stays.
     */
    public void setTitleNameTv(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            titleNameTv.setText(text);
        }
    }

    public TextView getMomentBoobuzUserNameTv() {
        return momentBoobuzUserNameTv;
    }

    public void setPOIDetailInfoBean(final POIDetailInfoBean bean) {
        poiDetailInfoBean = bean;
        // The address line changes only when the bean carries a non-empty address; otherwise the
        // distance text from setInfoBarItem remains.
        if (!TextUtils.isEmpty(bean.m_strAddress)) {
            addressStr = bean.m_strAddress;
            if (SynoriaApplication.isPositionSuccess) {
                // disStr is null when setInfoBarItem skipped the distance. It is replaced by "" so
                // the span offsets below start at 0 instead of throwing.
                if (disStr == null)
                    disStr = "";
                SpannableString spannableString = new SpannableString(disStr + "  |  " + addressStr);
                // Grays the separator only. With disStr "1.2km" (length 5) the span covers indices
                // 5 to 9, i.e. the first four of the five characters of "  |  ".
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(com.login.R.color.gray1)),
                        disStr.length(), disStr.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                distanceContentTv.setText(spannableString);
            } else {
                distanceContentTv.setVisibility(VISIBLE);
                distanceContentTv.setText(addressStr);
            }
        }
        rankTv.setText(rankFormat(bean.m_fRank));
        // Left-to-right evaluation adds the numbers before appending "", so a read count of 41
        // displays "42": the count is shown with this view counted in.
        readTv.setText(bean.m_nReadNum + 1 + "");
        reviewNumTv.setText(bean.m_nReviewNum + mContext.getString(com.login.R.string.sAvis));
    }

    /**
     * Looks up the type label. When it is found (id > 0) the text goes into tv and typeValueTv is
     * shown; when it is not, typeValueTv is hidden.
     */
    private void setTypeByPoitype(TextView tv, int poiType) {
        int textId = Tools.getPoiTypeTextId(getResources(), poiType, mContext.getPackageName());
        if (textId > 0) {
            typeValueTv.setVisibility(VISIBLE);
            tv.setText(textId);
        } else {
            typeValueTv.setVisibility(GONE);
        }
    }

    public void setReviewValue(float rank, int reviewNum) {
        rankTv.setText(rankFormat(rank));
        reviewNumTv.setText(reviewNum + mContext.getString(com.login.R.string.sAvis));
    }

    /**
     * Only ever shows the share button. Passing false leaves its visibility as it was.
     */
    public void setIsPoi(boolean isPoi) {
        this.isPoi = isPoi;
        if (isPoi)
            shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Moment mode: hides the favorite button and shows search-nearby, which opens the moment list
     * in onClick when a moment bean is set.
     */
    public void setIsMoment(boolean isMoment) {
        favoriteLayout.setVisibility(View.GONE);
        search_nearby_layout.setVisibility(VISIBLE);
    }

    /**
     * Reads infoBarItem.m_lBoobuzUserId, so setInfoBarItem must come first. The follow query runs
     * only when loginSuccess() is not -1, so when logged out isGetFollowersFinish stays false.
     */
    public void setIsBoobuz(boolean isBoobuz) {
        favoriteLayout.setVisibility(View.GONE);
        layoutFollow.setVisibility(VISIBLE);
        if (SettingUtil.getInstance().loginSuccess() != -1) {
            BoobuzLogic.getInstance().isHasFollow(SettingUtil.getInstance().getUserId()
                    , infoBarItem.m_lBoobuzUserId, new BoobuzLogic.FollowCallBack() {
                @Override
                public void onCallback(Object value) {
                    // The callback's value is unboxed straight to boolean. It sets the follow icon
                    // and then marks the query finished, which unlocks the follow button.
                    isFollowed = (boolean) value;
                    if (isFollowed) {
                        if (followImg != null)
                            followImg.setImageResource(com.login.R.drawable.icon_followed_night);
                    } else {
                        if (followImg != null)
                            followImg.setImageResource(com.login.R.drawable.icon_follow);
                    }
                    isGetFollowersFinish = true;
                }
            });
        }

    }

    /**
     * Zero is written as a literal "0"; other counts go through showSocialNumber for compact
     * display. The count is kept in nFanNum for later increments.
     */
    public void fillFansNum(int fanNum) {
        nFanNum = fanNum;
        if (fansNumTv != null) {
            fansNumTv.setVisibility(View.VISIBLE);
            if (fanNum == 0)
                fansNumTv.setText("0");
            else
                fansNumTv.setText(UnitConvert.showSocialNumber(fanNum));
        }


    }

    public void setIsMomentOrBoobbuz(int flag) {
        // Only flags 171 and 903 show the share button. Any other value leaves it as it was.
        if (flag == 171) {
            shareLayout.setVisibility(View.VISIBLE);
        } else if (flag == 903) {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes the review count into both the header counter and the moment-specific counter, so the
     * two always agree.
     */
    public void setMomentReviewCountTv(float rank, int reviewCount) {
        rankTv.setText(rankFormat(rank));
        reviewNumTv.setText(reviewCount + mContext.getString(com.login.R.string.sAvis));
        momentReviewCountTv.setText(reviewCount + mContext.getString(com.login.R.string.sAvis));
    }

    public void setMomentViewNum(int viewNum) {
        readTv.setText(viewNum + "");
    }


    /**
     * Prefixes the distance from setInfoBarItem when a position fix exists, joined by two spaces
     * rather than the gray bar used in setPOIDetailInfoBean.
     */
    public void setAddressStr(CharSequence addressStr) {
        this.addressStr = addressStr;
        if (SynoriaApplication.isPositionSuccess) {
            distanceContentTv.setText(disStr + "  " + this.addressStr);
        } else {
            distanceContentTv.setText(this.addressStr);
        }
    }

    public void setDateTv(String dateStr) {
        dateTv.setText(dateStr);
    }

    /**
     * Either argument may be null. When both are given, the bean's rank and read count are written
     * last, so they replace the values from boobuzInfoBean.
     */
    public void fillBoobuzInfo(POIDetailInfoBean bean, BoobuzInfoBean boobuzInfoBean) {
        if (boobuzInfoBean != null) {
            if (boobuzInfoBean.getUpdateTime()!=0){
                // The update time is divided by 1000 before formatting, i.e. milliseconds are
                // turned into seconds. A time of 0 leaves the date text unchanged.
                dateTv.setText(Tools.getChatShowTimeStr(mContext, boobuzInfoBean.getUpdateTime() / 1000));
            }
            rankTv.setText(rankFormat(boobuzInfoBean.getRank()));
            readTv.setText(boobuzInfoBean.getReadNum() + 1 + "");
        }
        if (bean != null) {
            addressStr = bean.m_strAddress;
            if (SynoriaApplication.isPositionSuccess) {
                distanceContentTv.setText(disStr + "  " + addressStr);
            } else {
                distanceContentTv.setText(addressStr);
            }
            String hat = Tools.getBoobuzHatPic(bean.m_bBoobuzMale, bean.m_nBoobuzHatType);
            try {
                // The level badge is looked up by drawable name. An unknown name gives identifier
                // 0, getDrawable then throws, and the catch keeps the previous image.
                boobuzUserLevelImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(hat, "drawable", mContext.getPackageName())));
            } catch (Exception e) {
            }
            boobuzUserTypeTv.setText(Tools.getBoobuzProfileTextId(getResources(), bean.m_nBoobuzProfileType, mContext.getPackageName()));
            rankTv.setText(rankFormat(bean.m_fRank));
            readTv.setText(bean.m_nReadNum + 1 + "");
        }
    }

    /**
     * Sets the favorite icon and label and records the row id used by the favorite toggle in
     * onClick.
     */
    public void setFavoriteView(boolean exists, int favoriteDbId) {
        this.favoriteDbId = favoriteDbId;
        if (exists) {
            favoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect_down);
            favoriteTv.setText(com.login.R.string.sAddedFavorite);
        } else {
            favoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect);
            favoriteTv.setText(com.login.R.string.sAddToFavorite);
        }
    }

    public void setDetailItemClickListener(PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener) {
        this.detailItemClickListener = detailItemClickListener;
    }

    public void setDetailViewCallBack(DetailViewCallBack detailViewCallBack) {
        detailCallBack = detailViewCallBack;
    }

    public void setChangeCallback(ChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. Navigation, detail, arrow and modify clicks are passed to host
        // callbacks. Like, favorite, follow and share are handled here.
        int i = v.getId();
        if (i == R.id.top_content_layout) {
            if (detailItemClickListener != null)
                detailItemClickListener.onClick(R.id.top_content_layout);
        } else if (R.id.tv_look_detail == i) {
            if (detailItemClickListener != null)
                detailItemClickListener.onClick(R.id.tv_look_detail);
        } else if (i == R.id.search_nearby_layout) {
            // Opens the moment list only when setMomentbean has supplied a bean. Otherwise the
            // click does nothing.
            if (momentBean != null) {
                Intent intent = new Intent(mContext, JingdianMomentActivity.class);
                intent.putExtra("isRecentFragment", true);
                intent.putExtra("title", mContext.getResources().getString(com.login.R.string.sEnterMenuPage2Title));
                intent.putExtra("isMapActivityInto", true);
                mContext.startActivity(intent);
            }
        } else if (i == R.id.nav_layout) {
            if (detailCallBack != null)
                detailCallBack.onClick(R.id.nav_layout, infoBarItem);
        } else if (i == R.id.share_layout) {
            // Type 171 shares into an in-app group chat and needs a logged-in user (id > 0).
            if (infoBarItem.m_OrigPoitype == 171) {
                if (SettingUtil.getInstance().getUserId() <= 0) {
                    Tools.showToast(com.login.R.string.sFriendLogin);
                    return;
                }
                // The JSON is built on the next line, right after this request. It carries the
                // fetched nickname and avatar only if this callback has already run by then.
                Tools.fillUserInfo(mContext, infoBarItem.m_lBoobuzUserId, null, null, new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String userNickName, String avatarUrl, long momentId) {
                        infoBarItem.nickName = userNickName;
                        infoBarItem.userAvatar = avatarUrl;
                    }
                });
                String json = ToJsonUtils.getShareMsgJson(infoBarItem);
                Intent intent = new Intent(mContext, ImCreateGroupActivity.class);
                intent.putExtra("bPoi", true);
                intent.putExtra("content", json);
                mContext.startActivity(intent);

            } else if (infoBarItem.m_OrigPoitype == 903) {
                // dialog exists only when setInfoBarItem saw type 903 or 174, which are exactly
                // the types that reach these two branches.
                dialog.show();
            } else if (infoBarItem.m_OrigPoitype == 174) {
                dialog.show();
            } else {
                // An item with a trip id is shared with the detail summary and online path copied
                // onto it first. This branch needs poiDetailInfoBean to have been set.
                if (infoBarItem.m_lTripId != 0) {
                    infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoBarItem);
                } else if (infoBarItem.m_OrigPoitype == 902) {
                    infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    // Uses the first local photo id as the thumbnail. With no photos the id is
                    // reset to 0, so a stale value from earlier is not shared.
                    if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0)
                        infoBarItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                    else
                        infoBarItem.m_nSmallPicId = 0;
                    infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoBarItem);

                } else {
                    // For general items, the detail bean, when present, supplies the address,
                    // server id, static coordinates, name and paths. Without it the item is shared
                    // as it stands.
                    if (poiDetailInfoBean != null) {
                        infoBarItem.poiAddress = poiDetailInfoBean.m_strAddress;
                        infoBarItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
                        infoBarItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
                        infoBarItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
                        infoBarItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
                        infoBarItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
                        infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    }
                    Tools.sharePoi(mContext, infoBarItem);
                }

            }
        } else if (i == R.id.favorite_layout) {
            // Favorites are stored from the detail bean, so the button does nothing until
            // setPOIDetailInfoBean has run.
            if (poiDetailInfoBean == null) return;
            if (favoriteDbId == -1 || favoriteDbId == 0) {
                // Prepares the stored record: the name is the simple name, or the static name when
                // that is empty; a thumbnail id is copied only when it is non-zero; favoriteType
                // is set to 3.
                poiDetailInfoBean.favoriteType = 3;
                if (!TextUtils.isEmpty(infoBarItem.m_strSimpleName)) {
                    poiDetailInfoBean.name = infoBarItem.m_strSimpleName;
                } else {
                    poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
                }
                poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
                if (infoBarItem.m_nSmallPicId != 0) {
                    poiDetailInfoBean.m_nSmallPicId = (int) infoBarItem.m_nSmallPicId;
                }
                if (infoBarItem.m_nSmallPicId != 0) {
                    poiDetailInfoBean.onlinePicId = infoBarItem.m_nSmallPicId;
                }
                //add to favorite
                favoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect_down);
                favoriteTv.setText(com.login.R.string.sAddedFavorite);
                // The icon and label are switched before the store call. The returned id is kept,
                // so the next click takes the cancel branch unless the id is -1 or 0.
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            } else {
                //cancel favorite
                favoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect);
                favoriteTv.setText(com.login.R.string.sAddToFavorite);
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                // Resetting to -1 makes the next click add the item again. The callback below
                // fires for both add and remove.
                favoriteDbId = -1;
            }
            if (changeCallback != null)
                changeCallback.onFavoriteChange();
        } else if (i == R.id.layoutFollow) {
            isReceiver = false;
            if (!Utils.isNetworkConnected()) {
                Tools.showToast(com.login.R.string.sAlertNetError);
                return;
            }
            if (poiDetailInfoBean == null) return;
            // A positive id from loginSuccess() means logged in. Profile type 0 is checked first,
            // so users without a personal page get that toast even when logged out.
            long userId = SettingUtil.getInstance().loginSuccess();
            if (poiDetailInfoBean.m_nBoobuzProfileType == 0) {
                Tools.showToast(com.login.R.string.sNoPersoanlPage);
            } else if (userId > 0) {
                if (!isGetFollowersFinish) {
                    Tools.showToast(com.login.R.string.sProcessing);
                } else {
                    // Casts the context to Activity, so this path needs the view to be created
                    // with an Activity context. The TypedArray is recycled inside the request
                    // callbacks below.
                    TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    if (isFollowed) {
                        cancelFolloewr(ta);
                    } else {
                        addMyFollower(ta);
                    }
                }
            } else {
                Tools.showToast(com.login.R.string.sFriendLogin);
            }
        } else if (i == R.id.pre_img || i == R.id.next_img) {
            if (detailItemClickListener != null)
                detailItemClickListener.onClick(v.getId());
        } else if (i == R.id.modifyInfoLayout) {
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.modifyInfoLayout);
        } else if (i == R.id.like_layout) {
            // The like request is keyed by static name and the integer-truncated static
            // coordinates, the same values initLike used for the local record.
            if (infoBarItem == null)
                return;
            if (!Utils.isNetworkConnected()) {
                Tools.showToast(com.login.R.string.sAlertNetError);
                return;
            }
            // Blocks repeat taps and shows the spinner while a request is pending. Both success
            // and failure callbacks undo this, so the button never stays disabled.
            like_layout.setClickable(false);
            like_progress.setVisibility(VISIBLE);
            like_tv.setVisibility(GONE);
            if (isLike) {
                HttpServicesImp.getInstance().dislikeOffLinePoi(infoBarItem.m_sStaticName, (int) infoBarItem.m_nStaticLat
                        , (int) infoBarItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String jsonStr, boolean success) {
                                like_layout.setClickable(true);
                                like_tv.setVisibility(VISIBLE);
                                like_progress.setVisibility(GONE);
                                if (success) {
                                    isLike = false;
                                    PoiLikeOperDb.getInstance().delPoiLikeRecord(poiLikeRecordBean);
                                    like_img.setImageResource(com.login.R.drawable.icon_like);
                                    // Derives the new count from the displayed text. "5" becomes
                                    // "4". "1" becomes 0 and shows the "Like" label instead. Text
                                    // that is not a number falls into the catch and also shows the
                                    // label.
                                    String likeNum = like_tv.getText().toString();
                                    try {
                                        int num = Integer.parseInt(likeNum) - 1;
                                        if (num > 0) {
                                            like_tv.setText(num + "");
                                        } else {
                                            like_tv.setText(mContext.getString(com.login.R.string.sLike));
                                        }
                                    } catch (Exception e) {
                                        like_tv.setText(mContext.getString(com.login.R.string.sLike));
                                    }
                                    if (changeCallback != null)
                                        changeCallback.onLikeChange(false);

                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                like_layout.setClickable(true);
                                like_tv.setVisibility(VISIBLE);
                                like_progress.setVisibility(GONE);
                            }
                        });
            } else {
                // Mirror of the unlike path. Here the local record is added, and the count goes up
                // by one when the label holds a number.
                HttpServicesImp.getInstance().likeOfflinePoi(infoBarItem.m_sStaticName, (int) infoBarItem.m_nStaticLat
                        , (int) infoBarItem.m_nStaticLng
                        , new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String jsonStr, boolean success) {
                                like_layout.setClickable(true);
                                like_tv.setVisibility(VISIBLE);
                                like_progress.setVisibility(GONE);
                                if (success) {
                                    isLike = true;
                                    like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
                                    PoiLikeOperDb.getInstance().addPoiLikeRecord(poiLikeRecordBean);
                                    // For example "5" becomes "6". When the label shows the "Like"
                                    // string, parsing throws and the label is kept, so no number
                                    // appears until the online count is set again.
                                    String likeNum = like_tv.getText().toString();
                                    try {
                                        int num = Integer.parseInt(likeNum) + 1;
                                        if (num > 0) {
                                            like_tv.setText(num + "");
                                        } else {
                                            like_tv.setText(mContext.getString(com.login.R.string.sLike));
                                        }
                                    } catch (Exception e) {
                                        like_tv.setText(mContext.getString(com.login.R.string.sLike));
                                    }
                                    if (changeCallback != null)
                                        changeCallback.onLikeChange(true);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                like_layout.setClickable(true);
                                like_tv.setVisibility(VISIBLE);
                                like_progress.setVisibility(GONE);
                            }
                        });
            }

        }
    }

    /**
     * Applies a like change made elsewhere, without a network call. It uses the same local-table
     * update and count arithmetic as the click handlers. poiLikeRecordBean comes from initLike, so
     * setInfoBarItem must have run.
     */
    public void setLike(boolean isLike) {
        if (isLike) {
            this.isLike = true;
            like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
            PoiLikeOperDb.getInstance().addPoiLikeRecord(poiLikeRecordBean);
            String likeNum = like_tv.getText().toString();
            try {
                int num = Integer.parseInt(likeNum) + 1;
                if (num > 0) {
                    like_tv.setText(num + "");
                } else {
                    like_tv.setText(mContext.getString(com.login.R.string.sLike));
                }
            } catch (Exception e) {
                like_tv.setText(mContext.getString(com.login.R.string.sLike));
            }
        } else {
            this.isLike = false;
            PoiLikeOperDb.getInstance().delPoiLikeRecord(poiLikeRecordBean);
            like_img.setImageResource(com.login.R.drawable.icon_like);
            String likeNum = like_tv.getText().toString();
            try {
                int num = Integer.parseInt(likeNum) - 1;
                if (num > 0) {
                    like_tv.setText(num + "");
                } else {
                    like_tv.setText(mContext.getString(com.login.R.string.sLike));
                }
            } catch (Exception e) {
                like_tv.setText(mContext.getString(com.login.R.string.sLike));
            }
        }
    }

    /**
     * Builds the share dialog for moments. initShareInfo runs first so that shareItem exists, and
     * its queued tasks fill shareContent, shareUrl, webUrl and userName, which the click handlers
     * read.
     */
    private void initDialog() {
        initShareInfo();
        dialog = new ShareAppDialog(mContext, true);
        dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
            @Override
            public void onClick(int i) {
                if (i == R.id.share_wx_friend) {
                    // Text longer than 200 characters is cut to its first 199 before being sent.
                    if (shareContent.length() > 200)
                        shareContent = shareContent.substring(0, 199);
                    // With no attachment thumbnail, the bundled icon is decoded, scaled to 50x50
                    // and used. Otherwise the thumbnail is loaded at 50x50 and the share runs in
                    // the loader's result callback.
                    if (TextUtils.isEmpty(shareUrl)) {

                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.login.R.drawable.icon_map_share);
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                        bitmap.recycle();
                        // The WeChat branches differ only in the second argument, 0 here and 1 in
                        // the moment branch. The dialog is dismissed only after the share call has
                        // been made.
                        Tools.wechatShareWeb(mContext, 0, webUrl, userName, shareContent, bitmap1);
                        dialog.dismiss();
                    } else {
                        ImageLoader.loadImage(mContext, shareUrl, 50, 50,
                                new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        Tools.wechatShareWeb(mContext, 0, webUrl, userName, shareContent, bitmap);
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else if (i == R.id.share_wx_moment) {
                    if (shareContent.length() > 200)
                        shareContent = shareContent.substring(0, 199);
                    if (TextUtils.isEmpty(shareUrl)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.login.R.drawable.icon_map_share);
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                        bitmap.recycle();
                        Tools.wechatShareWeb(mContext, 1, webUrl, userName, shareContent, bitmap1);
                        dialog.dismiss();
                    } else {
                        ImageLoader.loadImage(mContext, shareUrl, 50, 50,
                                new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        Tools.wechatShareWeb(mContext, 1, webUrl, userName, shareContent, bitmap);
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else if (i == R.id.more) {
                    // Shares plain text: the formatted line with the nickname plus the web link,
                    // titled with the host activity's title, which again needs an Activity
                    // context.
                    String more = Tools.formateString(com.login.R.string.sShareMomentLinkText, new Object[]{shareItem.getNickName() + ""});
                    more += " " + webUrl;
                    Tools.shareMsg(mContext, ((Activity) mContext).getTitle() + "", "", more, null);
                    dialog.dismiss();
                } else if (i == com.login.R.id.cancel) {
                    dialog.dismiss();
                } else if (i == R.id.share_buz_friend) {
                    Tools.sharePoi(mContext, shareItem);
                    dialog.dismiss();
                }
            }
        });
    }

    //for 分享活动信息
    @SuppressLint("StaticFieldLeak")
    private void initShareInfo() {
        // Does nothing without a moment bean. It builds a share item from the moment: city, id,
        // position, content or a default label, type 174, moment type and the first attachment's
        // thumbnail.
        if (momentBean != null) {
            final InfoBarItem infoItem = new InfoBarItem();
            infoItem.poiAddress = momentBean.getCity();
            infoItem.snapShotId = momentBean.getMomentId();
            infoItem.m_fy = momentBean.getPosY();
            infoItem.m_fx = momentBean.getPosX();
            if (TextUtils.isEmpty(momentBean.getContent()))
                infoItem.m_strSimpleName = mContext.getString(com.login.R.string.sMoments);
            else
                infoItem.m_strSimpleName = momentBean.getContent();
            infoItem.m_OrigPoitype = 174;
            infoItem.momentType = momentBean.getMomentType();
            if (momentBean.getAttachments() != null && momentBean.getAttachments().size() > 0) {
                infoItem.photoString = momentBean.getAttachments().get(0).getThumUrl();
            }
            shareItem = infoItem;
            // Resolves the author's name off the main thread: first from the local user table,
            // then from a remote lookup. Both paths fill userName with the formatted link text and
            // set shareItem.nickName.
            SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    UserSaveBean user = OperDb.getInstance().getUserInfoById(momentBean.getUserId());
                    if (user != null) {
                        if (!TextUtils.isEmpty(user.getUserName())) {
                            userName = Tools.formateString(com.login.R.string.sShareMomentLinkText, new Object[]{user.getUserName() + ""});
                            shareItem.nickName = user.getUserName();
                        }
                    } else {
                        UserLogic.getUserInfoById(momentBean.getUserId(), new UserInfoListener() {
                            @Override
                            public void getUserInfo(Object object) {
                                UserInfoBean userInfoBean = (UserInfoBean) object;
                                // A null result from the remote lookup leaves userName at its
                                // previous value.
                                if (userInfoBean == null)
                                    return;
                                userName = Tools.formateString(com.login.R.string.sShareMomentLinkText, new Object[]{userInfoBean.getNickName() + ""});
                                shareItem.nickName = userInfoBean.getNickName();
                            }
                        });
                    }
                }
            });
            // Queued on the handler after the item is built. It fills the fields the dialog
            // handlers read, so a share clicked before this runs sees their previous values.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = "";
                    // The address is looked up only when both coordinates are non-zero. Otherwise
                    // poiAddress becomes "", which replaces the city set above.
                    if (infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                        address = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address,
                                (float) infoItem.m_fx, (float) infoItem.m_fy);
                    }
                    infoItem.poiAddress = address;
                    shareContent = shareItem.m_strSimpleName;
                    shareUrl = shareItem.photoString;
                    // The web link is built from the moment id stored in snapShotId.
                    webUrl = "http://www.mapshare.example/moment.html?i=" + shareItem.snapShotId + "&t=2";
                }
            });
        }
    }

    public void setPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean) {
        if (poiOnlineInfoBean != null) {
            // Shows the server's like count as plain digits. The like handlers later parse this
            // text to step the count up or down.
            like_tv.setText(poiOnlineInfoBean.getLikeNum() + "");
        }
    }

    public void setPoiBottomBtnClickCallback(PoiBottomBtnClickCallback callback) {
        mClickCallback = callback;
    }

    /**
     * Unfollows the user in the detail bean. The user id is captured first so the local follower
     * row can be removed in the callback. Both callbacks recycle the TypedArray handed over by
     * onClick.
     */
    private void cancelFolloewr(final TypedArray ta) {
        final long userId = poiDetailInfoBean.m_lBoobuzUserId;
        HttpServicesImp.getInstance().cancelFollow(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String jsonStr, boolean success) {
                        if (success) {
                            FollowerOperDb.getInstance().removeFollower(userId);
                            isFollowed = false;
                            // Other screens learn of the change through a broadcast carrying
                            // isFollowed as the string "false".
                            if (!isReceiver) {
                                Intent intent = new Intent("commentsAndConcerns");
                                intent.putExtra("isFollowed", isFollowed + "");
                                mContext.sendBroadcast(intent);
                            }
                            Tools.showToast(com.login.R.string.sUnfollowSuccess);
                            if (followImg != null)
                                followImg.setImageResource(com.login.R.drawable.icon_follow);
                            // The fan count is floored at 0, so a count of 0 stays 0 and is not
                            // shown as negative.
                            if (nFanNum > 0)
                                --nFanNum;
                            fansNumTv.setText(UnitConvert.showSocialNumber(nFanNum));
                        }
                        ta.recycle();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ta.recycle();
                    }
                });
    }

    /**
     * Follows the user in the detail bean. On success it broadcasts two change actions, raises the
     * fan count, and refreshes the local follower table from the server list.
     */
    private void addMyFollower(final TypedArray ta) {
        HttpServicesImp.getInstance().addAsMyFollower(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String jsonStr, boolean success) {

                        if (success) {
                            Tools.showToast(com.login.R.string.sFollowSuccess);
                            Intent intent = new Intent();
                            intent.setAction("follower.action.change");
                            SynoriaApplication.getInstance().sendBroadcast(intent);
                            isFollowed = true;
                            if (!isReceiver) {
                                Intent intent1 = new Intent("commentsAndConcerns");
                                intent1.putExtra("isFollowed", isFollowed + "");
                                mContext.sendBroadcast(intent1);
                            }
                            if (followImg != null)
                                followImg.setImageResource(com.login.R.drawable.icon_followed_night);
                            ++nFanNum;
                            fansNumTv.setText(UnitConvert.showSocialNumber(nFanNum));
                            // The refreshed list replaces or updates the local follower rows. A
                            // null result leaves the table unchanged.
                            BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
                                @Override
                                public void onCallback(Object value) {
                                    if (value == null)
                                        return;
                                    List followerBeans = (List) value;
                                    FollowerOperDb.getInstance().saveOrUpdateAll(followerBeans);
                                }
                            });

                        }
                        ta.recycle();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ta.recycle();
                    }
                });
    }

    /**
     * Host hooks for favorite and like changes made through this panel, so other lists can
     * refresh.
     */
    public interface ChangeCallback {
        void onFavoriteChange();

        void onLikeChange(boolean isLike);
    }

    /**
     * Receives clicks this view does not handle itself. Currently the only such button is the
     * modify button.
     */
    public interface PoiBottomBtnClickCallback {
        void onClick(int viewId);
    }

    public void setBusinessHours(String businessHours) {
    }

    public void setPrice(String price) {
    }

    /**
     * Formats the score to one decimal place and shrinks the trailing unit label to 12dp. For 7
     * the text is "7.0 " plus the label; rankStr becomes "7.0 " (length 4), so the small span runs
     * from index 4 to the end.
     */
    private Spannable rankFormat(float rank) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        String rankStr = decimalFormat.format(rank);
        String text = rankStr + " " + mContext.getString(com.login.R.string.sScore);
        Spannable spannable = new SpannableString(text);
        rankStr += " ";
        spannable.setSpan(new AbsoluteSizeSpan(12, true), rankStr.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }
}
