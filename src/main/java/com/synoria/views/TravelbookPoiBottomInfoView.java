/*
 * Fills a bottom information bar for a selected map item. It shows a title, a distance-and-address
 * line, a rating and review count or a price and opening hours, and phone, nearby-search,
 * navigation and share actions. setInfoBarItem picks the title and stores the distance text in
 * disStr. The address setters then prefix that stored distance, so setInfoBarItem should run
 * first. The item and the detail bean stay in fields so that onClick can later dial, navigate or
 * build a share payload from them, and setIsPoi, setIsMomentOrBoobbuz and the review or price
 * setters decide which blocks are visible.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 * Acts as its own click listener for the header and the four action layouts; onClick tells them
 * apart by view id.
 */
public class TravelbookPoiBottomInfoView extends LinearLayout implements View.OnClickListener
{
    private Context mContext;
    private TextView titleNameTv,distanceContentTv,priceTv,businessHourTv,momentReviewCountTv;
    private RatingBar scoreRatingBar;
    /**
     * Starts empty and is replaced by setPOIDetailInfoBean, setAddressStr or fillBoobuzInfo; it is
     * always shown after the distance text when a position fix exists.
     */
    private  CharSequence addressStr = "";
    private View momentBoobuzLayout,momentInfoLayout,reviewLayout,ratingLayout;
    private TextView reviewCountTv,momentBoobuzUserNameTv,dateTv;
    private CircleImageView boobuzUserImg;
    private View shareLayout,navLayout,phoneLayout,searchNearbyLayout;
    private ImageView boobuzUserLevelImg;
    private View boobuzUserTypeLayout;
    private TextView boobuzUserTypeTv;
    /**
     * Item last passed to setInfoBarItem; the navigation action passes it on, and the share action
     * reads its type and writes extra fields into it.
     */
    private InfoBarItem infoBarItem;
    private PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener;
    /**
     * Distance text computed in setInfoBarItem and kept so the address setters can show it in
     * front of the address.
     */
    private String disStr;
    /**
     * Each constructor stores the context and builds the children through initView, so every
     * inflation path ends with the same content.
     */
    public TravelbookPoiBottomInfoView(Context context)
    {
        super(context);
        mContext = context;
        initView();
    }

    public TravelbookPoiBottomInfoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public TravelbookPoiBottomInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView();
    }


    /**
     * Inflates the layout and adds it as the only child, then caches the child views; the header
     * and the four action layouts send their taps to onClick.
     */
    private void initView()
    {
        // With a null root, the layout's top-level layout parameters are not applied; addView then
        // gives the content this LinearLayout's default parameters.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.travelbook_poi_bottom_info_view,null);
        addView(contentView);
        titleNameTv = (TextView) contentView.findViewById(R.id.title_name_tv);
        distanceContentTv = (TextView) contentView.findViewById(R.id.distance_content_tv);
        priceTv =  (TextView) contentView.findViewById(R.id.price_tv);
        reviewCountTv = (TextView) contentView.findViewById(R.id.review_count_text);
        scoreRatingBar = (RatingBar) contentView.findViewById(R.id.score_rating_bar);
        businessHourTv = (TextView) contentView.findViewById(R.id.business_hour_tv);
        reviewLayout = contentView.findViewById(R.id.review_layout);
        ratingLayout = contentView.findViewById(R.id.rating_layout);
        phoneLayout = contentView.findViewById(R.id.phone_layout);
        searchNearbyLayout = contentView.findViewById(R.id.search_nearby_layout);
        shareLayout = contentView.findViewById(R.id.share_layout);
        navLayout = contentView.findViewById(R.id.nav_layout);
        momentBoobuzLayout = contentView.findViewById(R.id.moment_boobuz_layout);
        boobuzUserImg = (CircleImageView) contentView.findViewById(R.id.boobuz_user_img);
        momentInfoLayout = contentView.findViewById(R.id.moment_info_layout);
        momentReviewCountTv = (TextView) contentView.findViewById(R.id.moment_review_count_tv);
        momentBoobuzUserNameTv = (TextView) contentView.findViewById(R.id.boobuz_user_name_tv);
        dateTv = (TextView) contentView.findViewById(R.id.date_tv);
        boobuzUserTypeLayout = contentView.findViewById(R.id.boobuz_user_type_layout);
        boobuzUserTypeTv = (TextView) contentView.findViewById(R.id.boobuz_user_type_tv);
        boobuzUserLevelImg = (ImageView) contentView.findViewById(R.id.boobuz_user_level_img);


        // The header has no field of its own; only its click is wired.
        contentView.findViewById(R.id.top_content_layout).setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        searchNearbyLayout.setOnClickListener(this);
        navLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * Title uses the first non-empty value among remark, simple name and result text. Failing
     * those it uses a POI type name, or the s201 string when the type is 0. Example: an empty
     * remark and simple name with result text "Cafe" show "Cafe".
     */
    public void setInfoBarItem(InfoBarItem infoBarItem)
    {
        this.infoBarItem = infoBarItem;
        //setTitleNameTv
        if (!TextUtils.isEmpty(infoBarItem.remark)) {
            titleNameTv.setText(infoBarItem.remark);
        } else if (!TextUtils.isEmpty(infoBarItem.m_strSimpleName)) {
            titleNameTv.setText(infoBarItem.m_strSimpleName);
        }else if (!TextUtils.isEmpty(infoBarItem.m_strResultText)) {
            titleNameTv.setText(infoBarItem.m_strResultText);
        } else if (infoBarItem.m_OrigPoitype != 0) {
            if(infoBarItem.m_OrigPoitype == 174){
                titleNameTv.setText("");
            }else{
                int nStringId = Tools.getPoiTypeTextId(mContext.getResources(), infoBarItem.m_OrigPoitype, mContext.getPackageName());
                if(nStringId != 0)
                {
                    titleNameTv.setText(mContext.getString(nStringId));
                }
            }
        } else {
            titleNameTv.setText(mContext.getString(com.login.R.string.s201));
        }

        //setDis
        MPoint  gpsPosition = CTopWnd.GetCarPosition();
        // Distance shows only with a position fix and when the item is not exactly at (0,0). One
        // non-zero coordinate is enough, e.g. x=0, y=2.35 still computes a distance.
        if (SynoriaApplication.isPositionSuccess && (Float.compare((float) infoBarItem.m_fx, 0) != 0
                || Float.compare((float) infoBarItem.m_fy, 0) != 0)) {
            distanceContentTv.setVisibility(View.VISIBLE);
            disStr = SearchLogic.getInstance().getDis(
                    (float) infoBarItem.m_fx,
                    (float) infoBarItem.m_fy, gpsPosition.x, gpsPosition.y);
            distanceContentTv.setText(disStr);
        }else {
            // Hidden, but disStr keeps whatever value it had before.
            distanceContentTv.setVisibility(View.GONE);
        }

    }

    /**
     * Null or empty input keeps the current title.
     */
    public void setTitleNameTv(CharSequence charSequence)
    {
        if (!TextUtils.isEmpty(charSequence))
        {
            titleNameTv.setText(charSequence);
        }
    }

    public ImageView getBoobuzUserImg() {
        return boobuzUserImg;
    }

    public TextView getTitleNameTv() {
        return titleNameTv;
    }

    public TextView getMomentBoobuzUserNameTv() {
        return momentBoobuzUserNameTv;
    }

    /**
     * Stores the bean for the phone and share actions. The phone row is hidden without a number
     * and shown only when there is a number and m_bShowTelOnTop is set; with a number but no flag
     * its visibility is left unchanged.
     */
    public void setPOIDetailInfoBean(POIDetailInfoBean poiDetailInfoBean)
    {
        this.poiDetailInfoBean = poiDetailInfoBean;
        if (TextUtils.isEmpty(poiDetailInfoBean.m_telephone))
        {
            phoneLayout.setVisibility(View.GONE);
        }else {
            if (poiDetailInfoBean.m_bShowTelOnTop)
            {
                phoneLayout.setVisibility(View.VISIBLE);
            }
        }
        // Without an address the line keeps what setInfoBarItem wrote.
        if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress))
        {
            addressStr = poiDetailInfoBean.m_strAddress;
            // With a fix the line reads distance, two spaces, then the address.
            if (SynoriaApplication.isPositionSuccess)
                distanceContentTv.setText(disStr+"  "+addressStr);
            else
                distanceContentTv.setText(addressStr);

            //use two lines when the text is wider than distanceContentTv
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = width;
            distanceContentTv.measure(width, height);
            if (distanceContentTv.getMeasuredWidth() > distanceContentTv.getWidth())
            {
                distanceContentTv.setLines(2);
            }else {
                distanceContentTv.setLines(1);
            }
        }
    }

    /**
     * Switches to the review row: hides the moment/boobuz block, shows stars and count, and puts
     * the distance line back to one line. The count text is the number followed by the sAvis
     * string, e.g. 12 gives "12" and then that text.
     */
    public void setReviewValue(float rate,int reviewCount)
    {
        distanceContentTv.setLines(1);
        reviewLayout.setVisibility(View.VISIBLE);
        momentBoobuzLayout.setVisibility(View.GONE);
        reviewLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.VISIBLE);
        scoreRatingBar.setRating(rate);
        reviewCountTv.setText(reviewCount+mContext.getString(com.login.R.string.sAvis));
    }

    /**
     * True shows the review block and the share action, and false shows the moment/boobuz block;
     * this method only ever turns sharing on, never off.
     */
    public void setIsPoi(boolean isPoi)
    {
        if (isPoi)
        {
            shareLayout.setVisibility(View.VISIBLE);
        }
        reviewLayout.setVisibility(isPoi?View.VISIBLE:View.GONE);
        momentBoobuzLayout.setVisibility(isPoi?View.GONE:View.VISIBLE);
    }

    /**
     * @param poiType 171 for a boobuz, 903 for a moment
     */
    public void setIsMomentOrBoobbuz(int poiType)
    {
        if (poiType == 171){
            shareLayout.setVisibility(View.VISIBLE);
            boobuzUserTypeLayout.setVisibility(View.VISIBLE);
            momentInfoLayout.setVisibility(View.GONE);
        }else if (poiType == 903){
            shareLayout.setVisibility(View.GONE);
            boobuzUserTypeLayout.setVisibility(View.GONE);
            momentInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same number-plus-sAvis format as setReviewValue, but for the moment block.
     */
    public void setMomentReviewCountTv(int reviewCount)
    {
        momentReviewCountTv.setText(reviewCount+mContext.getString(com.login.R.string.sAvis));
    }

    public void setAddressStr(CharSequence addressStr)
    {
        this.addressStr = addressStr;
        if (SynoriaApplication.isPositionSuccess)
            distanceContentTv.setText(disStr+"  "+this.addressStr);
        else
            distanceContentTv.setText(this.addressStr);
    }

    public void setDateTv(String dateStr)
    {
        dateTv.setText(dateStr);
    }

    /**
     * Shows the row and prefixes the sHoursWithColon string and a space.
     */
    public void setBusinessHours(String businessHours)
    {
        businessHourTv.setVisibility(View.VISIBLE);
        businessHourTv.setText(mContext.getString(com.login.R.string.sHoursWithColon)+" "+businessHours);
    }

    /**
     * The price sits inside the review layout, so that layout is made visible too.
     */
    public void setPrice(String price)
    {
        reviewLayout.setVisibility(View.VISIBLE);
        priceTv.setVisibility(View.VISIBLE);
        priceTv.setText(price);
    }

    /**
     * Either argument may be null. A null moment or an update time of 0 leaves the date as it is.
     * The time is divided by 1000 before formatting, so it is read as milliseconds and passed on
     * as seconds.
     */
    public void fillBoobuzInfo(POIDetailInfoBean movePoiDetail, BoobuzInfoBean boobuzMoment)
    {
        if (boobuzMoment!=null&&boobuzMoment.getUpdateTime()!=0)
            dateTv.setText(Tools.getChatShowTimeStr(mContext,boobuzMoment.getUpdateTime()/1000));
        if (movePoiDetail!=null)
        {
            addressStr = movePoiDetail.m_strAddress;
            if (SynoriaApplication.isPositionSuccess)
                distanceContentTv.setText(disStr+"  "+addressStr);
            else
                distanceContentTv.setText(addressStr);

            // The hat drawable name depends on sex and hat type and is resolved to a resource by
            // name at runtime.
            String levelPicName = Tools.getBoobuzHatPic(movePoiDetail
                    .m_bBoobuzMale, movePoiDetail.m_nBoobuzHatType);
            // Any failure while resolving or loading the drawable is ignored, and the previous
            // image stays.
            try {
                boobuzUserLevelImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(levelPicName,
                        "drawable", mContext.getPackageName())));
            } catch (Exception e) {
            }
            int boobuzTypeTextId = Tools.getBoobuzProfileTextId(getResources(), movePoiDetail.m_nBoobuzProfileType, mContext.getPackageName());
            // setText with an int treats it as a string resource id.
            boobuzUserTypeTv.setText(boobuzTypeTextId);

        }
    }

    /**
     * Set by setPOIDetailInfoBean and read by the phone and share actions.
     */
    private POIDetailInfoBean poiDetailInfoBean;
    public void setDetailItemClickListener(PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener)
    {
        this.detailItemClickListener = detailItemClickListener;
    }

    private DetailViewCallBack detailCallBack;
    public void setDetailViewCallBack(DetailViewCallBack detailCallBack) {
        this.detailCallBack = detailCallBack;
    }

    /**
     * Dispatches on view id. The header and navigation taps are only forwarded when their
     * listeners are set, and the nearby-search tap opens SearchActivity with showPos 2.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.top_content_layout:
                if (detailItemClickListener!=null)
                {
                    detailItemClickListener.onClick(R.id.top_content_layout);
                }
                break;
            case R.id.phone_layout:
                // Reads poiDetailInfoBean, so setPOIDetailInfoBean must have run before the phone
                // row is tapped.
                if (!TextUtils.isEmpty(poiDetailInfoBean.m_telephone))
                    PhoneUtils.callPhoneNumber(mContext, poiDetailInfoBean.m_telephone);
                break;
            case R.id.search_nearby_layout:
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("showPos", 2);
                mContext.startActivity(intent);
                break;
            case R.id.nav_layout:
                if(detailCallBack!=null)
                {
                    detailCallBack.onClick(R.id.nav_layout,infoBarItem);
                }
                break;
            case R.id.share_layout:
                // Type 171 shares into the in-app group flow and needs a logged-in user. Types 174
                // and 903 share nothing. Items with a trip id or of type 902 copy summary and path
                // from the detail bean, and all other items copy address, ids and static-map
                // fields when the bean exists.
                if (infoBarItem.m_OrigPoitype == 171) {
                    // A user id of 0 or below counts as logged out: a toast is shown and the
                    // method returns.
                    if (SettingUtil.getInstance().getUserId() <= 0) {
                        Tools.showToast(com.login.R.string.sFriendLogin);
                        return;
                    }
                    // The callback writes nickname and avatar into the item; the JSON is built
                    // right after this call, so it contains them only if the callback has already
                    // run.
                    Tools.fillUserInfo(mContext, infoBarItem.m_lBoobuzUserId, null, null, new SetUserInfoCallBack() {
                        @Override
                        public void setUserInfo(String nickname, String avatarUrl, long userId) {
                            infoBarItem.nickName = nickname;
                            infoBarItem.userAvatar = avatarUrl;
                        }
                    });
                    String content = ToJsonUtils.getShareMsgJson(infoBarItem);
                    Intent intentShare = new Intent(mContext, ImCreateGroupActivity.class);
                    intentShare.putExtra("bPoi", true);
                    intentShare.putExtra("content", content);
                    mContext.startActivity(intentShare);
                } else if (infoBarItem.m_OrigPoitype == 174) {
                    // not shared
                } else if (infoBarItem.m_OrigPoitype == 903) {
                    // not shared
                } else if (infoBarItem.m_lTripId != 0) {
                    // The trip id check comes before type 902, so a 902 item that has a trip id
                    // takes this branch.
                    infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoBarItem);
                } else if (infoBarItem.m_OrigPoitype == 902) {
                    infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    // The first local photo id becomes the thumbnail, and no photos gives 0.
                    if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0)
                        infoBarItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                    else
                        infoBarItem.m_nSmallPicId = 0;
                    infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoBarItem);
                } else {
                    // Without a bean the item is shared with only the fields it already has.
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
                break;
        }
    }




}
