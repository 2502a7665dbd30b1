/*
 * Shows the detail page of one trip-sharing offer as a LinearLayout. The constructor inflates a
 * layout, then fills the action bar, the poster's profile and the offer fields from a
 * TripSharBean. The like button toggles a like by sending a request on a worker thread; the reply
 * comes back through mHandler to clickLikeBack or dislikeExperience(String). isClickLike,
 * isLikeProcessing and isDisLikeProcessing are shared between the tap path and the reply path, and
 * the liked state is mirrored into LikeOperDb so a reopened page starts the same way. Share opens
 * a ShareAppDialog, navigation forwards to a DetailViewCallBack, and the non-refundable row opens
 * TbWebViewActivity.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.LikeOperDb;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.ShareAppDialog;
import com.login.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
Trip Sharing 详情页
 */

public class TripSharingPhotoView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater mInflater;
    /**
     * Context used for the inflater, string and drawable lookups, dialogs and starting activities;
     * it is the same context handed to the LinearLayout super constructor.
     */
    private Context mContext;
    private View photoView;
    /**
     * Not read by any display code here; it is passed unchanged to detailCallBack when the
     * navigation button is tapped.
     */
    private InfoBarItem mInfoItem;
    /**
     * Source of every value shown. fillActionBar, clickLikeBack and dislikeExperience(String) also
     * write the read and like counts back into it, so any holder of the same bean object sees
     * those changed numbers.
     */
    private TripSharBean tripSharBean;
    /**
     * Replaced on each share tap; the share listener dismisses through this field, so it refers to
     * the dialog most recently shown.
     */
    private ShareAppDialog dialog;
    private ImageView userNationImg;
    private ImageView ivGender;
    private CircleImageView userAvatarImg;
    private ImageView likeImg;
    private TextView showLikeText;
    private TextView viewNumberText;
    private TextView userNameTv;
    /**
     * Built once in fillActionBar and reused as the key for hasLikeRecord, addLikeRecord and
     * deleteLikeRecord, so the lookup at startup and the later add or delete use the same poi id,
     * user id and resource type.
     */
    private LikeRecordBean likeRecordBean;
    /**
     * True while the page shows the current user as having liked this offer. onClick reads it to
     * choose between sending a like and an unlike. It becomes true from an existing local record
     * in fillActionBar or after a successful like reply, and false only after a successful unlike
     * reply.
     */
    boolean isClickLike = false;
    private CustomUrlTextView tvUserAddress;
    private TextView tvSharePrice;
    private TextView tvTotalPrice;
    private TextView tvCouponValue;
    private TextView shareTypeTv;
    private TextView distanceValueTv;
    private TextView checkInOutDateTv;
    private CustomUrlTextView additionValueTv;
    private CustomUrlTextView offerValueTv;
    private View nonRefundableView;
    private View addressView;
    private TextView addressTextView;
    private TextView readText;
    private TextView timeText;
    private View loadingProgress;
    private CustomUrlTextView content;
    private View navView;
    /**
     * Set when a like request starts and cleared in clickLikeBack. While this flag or
     * isDisLikeProcessing is set, taps on the like button send nothing, so a like and an unlike
     * are never in flight together.
     */
    private boolean isLikeProcessing = false;
    /**
     * Set when an unlike request starts and cleared in dislikeExperience(String), the unlike
     * counterpart of isLikeProcessing.
     */
    private boolean isDisLikeProcessing = false;
    private String getBoobuzInfoState = "getboobuzinfostate";
    /**
     * Message codes for mHandler. The request callbacks tag their replies with CLICK_LIKE or
     * DISLIKE_EXPERIENCE so handleMessage can route each reply to its handler; the values only
     * need to be distinct from one another.
     */
    private final int ADDR_CODE = 5;
    private final int CLICK_LIKE = 4;
    private final int DISLIKE_EXPERIENCE = 10;
    private final int GET_ADDRESS = 6;
    /**
     * Null until setDetailCallBack is called; while it is null, a tap on the navigation button has
     * no effect.
     */
    private DetailViewCallBack detailCallBack;

    /**
     * Builds the trip sharing detail page for one TripSharBean: inflates the layout, wires the
     * like, share, navigation and non-refundable actions, then fills the fields from the bean.
     * initView must run first because every later step reads the views it looks up. fillActionBar,
     * fillUserInfo and initViewData run only for a non-null bean.
     */
    public TripSharingPhotoView(Context mContext, InfoBarItem mInfoItem, TripSharBean tripSharBean) {
        super(mContext);
        this.mContext = mContext;
        this.mInfoItem = mInfoItem;
        this.tripSharBean = tripSharBean;
        initView();
        if(tripSharBean!=null)
        {
            fillView();
            fillActionBar();
            fillUserInfo();
            initViewData();
        }
    }

    public void fillView() {
    }


    /**
     * Inflates poi_trip_share_photo and adds it as the child of this layout. Every view field that
     * later methods read is found here, which is why the constructor calls this before filling
     * anything. The like, share and navigation views are found later in fillActionBar instead.
     */
    public void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflating with a null root skips resolving the root's layout parameters against a
        // parent; the view is attached explicitly by addView at the end of this method.
        photoView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_trip_share_photo, null);
        ivGender = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.iv_gender);
        userAvatarImg = (CircleImageView) photoView.findViewById(com.synoria.worldlist.R.id.user_img);
        userNationImg = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.iv_nation_flag);
        userNameTv = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_user_name);
        tvUserAddress = (CustomUrlTextView)photoView.findViewById(com.synoria.worldlist.R.id.tv_user_address);
        tvSharePrice = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_share_price);
        tvTotalPrice = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_total_price);
        tvCouponValue = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_coupon_value);
        shareTypeTv = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_sharing_type);
        distanceValueTv = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_distance_value);
        checkInOutDateTv = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_check_in_date_value);
        // These lookups use the generic findViewById, so the field type picks the cast, and a
        // layout whose view has another type fails with ClassCastException on assignment.
        additionValueTv = photoView.findViewById(com.synoria.worldlist.R.id.tv_addition_value);
        offerValueTv = photoView.findViewById(com.synoria.worldlist.R.id.tv_youroffer_value);
        nonRefundableView = photoView.findViewById(com.synoria.worldlist.R.id.ll_non_refundable);
        addressView = photoView.findViewById(com.synoria.worldlist.R.id.ll_address_view);

        // Only the non-refundable row gets its listener here. It therefore works even when the
        // bean is null, while the like, share and navigation listeners depend on fillActionBar,
        // which runs only for a non-null bean.
        nonRefundableView.setOnClickListener(this);

        addView(photoView);
    }
    /**
     * Shows the like, view-count, share and navigation controls, fills the counts from the bean,
     * and restores the liked state from LikeOperDb. It requires initView to have run, because it
     * searches photoView, and a non-null tripSharBean.
     */
    public void fillActionBar(){
        View actionBar = photoView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        // The like layout is looked up with com.login's R, while most other ids use
        // com.synoria.worldlist.R. onClick compares against the same R.id.layout_like, so the
        // lookup and the comparison must keep using the same R class.
        View likeLayout = actionBar.findViewById(R.id.layout_like);
        likeLayout.setOnClickListener(this);
        // These controls are made visible only here, after the constructor's bean check, so a page
        // built with a null bean leaves them as the layout defines them.
        likeLayout.setVisibility(VISIBLE);

        View viewHeadLayout = photoView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
        viewHeadLayout.setVisibility(VISIBLE);
        viewNumberText = photoView.findViewById(com.synoria.worldlist.R.id.view_number_text);
        View share = photoView.findViewById(com.synoria.worldlist.R.id.layoutShare);
        share.setVisibility(VISIBLE);
        share.setOnClickListener(this);

        navView = photoView.findViewById(com.synoria.worldlist.R.id.layout_navigation);
        navView.setVisibility(View.VISIBLE);
        navView.setOnClickListener(this);

        likeImg = actionBar.findViewById(com.synoria.worldlist.R.id.ivLike);
        // Progress indicator that replaces showLikeText while a like or unlike request is pending;
        // both reply handlers hide it again and bring the count back.
        loadingProgress = actionBar.findViewById(com.chad.library.R.id.loading_progress);
        showLikeText = (TextView) actionBar.findViewById(com.synoria.worldlist.R.id.tvLike);
        // A zero like count leaves tvLike with the text from the layout. clickLikeBack turns text
        // equal to R.string.sLike into "1", and dislikeExperience(String) shows that label when
        // the count reaches zero, so the label stands for zero likes.
        if (tripSharBean.getLikeNum() != 0) {
            showLikeText.setText(tripSharBean.getLikeNum()+"");
        }

        // Raises the read count to at least the like count so the page never shows more likes than
        // views. For example, 12 likes and 9 reads store 12 reads in the bean itself, not only on
        // screen.
        if (tripSharBean.getLikeNum() > tripSharBean.getReadNum()){
            tripSharBean.setReadNum(tripSharBean.getLikeNum());
        }
        // When online, the shown number counts this visit, so 12 stored reads display as 13 while
        // the bean keeps 12. When offline, the stored number is shown unchanged.
        if (Utils.isNetworkConnected()) {
            viewNumberText.setText((tripSharBean.getReadNum() + 1) + "");
        } else {
            viewNumberText.setText(tripSharBean.getReadNum() + "");
        }

        navView = photoView.findViewById(com.synoria.worldlist.R.id.layout_navigation);

        // Key for the local like store: the offer's oid as poi id, the current user's id and
        // resource type 8. The same object is later passed to addLikeRecord and deleteLikeRecord,
        // so these fields must not change between the lookup and those updates.
        likeRecordBean = new LikeRecordBean();
        likeRecordBean.setPoiId(tripSharBean.getOid());
        likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
        likeRecordBean.setPoiResourceType(8);

        // A local record means this user liked the offer before. The icon therefore starts
        // selected and isClickLike is set, so the first tap sends an unlike instead of a second
        // like.
        boolean hasLiked = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
        if (hasLiked) {
            likeImg.setSelected(true);
            isClickLike = true;
        }
        likeLayout.setOnClickListener(this);
    }
    /**
     * Fills the poster's name and avatar through Tools.fillUserInfo, makes the avatar open that
     * user's contact page, and sets the nationality flag. It reads getBoobuzInfoBean() with no
     * null check, so the bean must carry one before this runs.
     */
    public void fillUserInfo() {
        Tools.fillUserInfo(mContext, tripSharBean.getUserId(),userNameTv,userAvatarImg,null);
        // The click handler reads tripSharBean when tapped, not when attached, so it uses the bean
        // this view holds at tap time.
        userAvatarImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactLogic.getInstance().jump2contactInfoPage(mContext, tripSharBean.getUserId(), null, null, 0);
            }
        });
        BoobuzInfoBean boobuzInfoBean = tripSharBean.getBoobuzInfoBean();
        // An empty or null country leaves the flag image as the layout sets it. Otherwise the
        // value must be a whole number; it is turned into a drawable name, e.g. "33" gives
        // country_33, which is looked up by name in this app's package.
        if (!TextUtils.isEmpty(boobuzInfoBean.getCountry())) {
            int countryindex = Integer.parseInt(boobuzInfoBean.getCountry());
            String country = "country_" + countryindex;
            // getIdentifier resolves the name at run time and returns 0 when the package has no
            // drawable with that name.
            int drawableId = mContext.getResources().getIdentifier(country, "drawable", mContext.getPackageName());
            userNationImg.setImageResource(drawableId);
        }


    }

    /**
     * Fills prices, the discount badge, gender icon, dates, offer text, address, share-type label,
     * distance and the multi-line additional-info text. The additional info is built by one block
     * for each sharing type 1 to 14. Each block appends "label: value" lines only for fields that
     * are non-null and sets the text only when at least one line was added, so an offer with no
     * extras keeps the layout's text.
     */
    private void initViewData() {
        // The currency string from the bean is mapped through UnitConvert before formatting, so
        // the sharing price appears in the offer's own currency.
        Tools.setPrice(mContext,tvSharePrice,tripSharBean.getSharingPrice(), UnitConvert.getCurrencyByStr(tripSharBean.getCurrency()),false,false,true);
        // ORs the strike-through flag into the existing paint flags so that flags already set,
        // such as antialiasing, are kept. It runs whether or not a total price is filled in below.
        tvTotalPrice.getPaint().setFlags(tvTotalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Only a gender of 1 shows the male icon; any other value, including 0, shows the female
        // icon. Like fillUserInfo, this needs a non-null BoobuzInfoBean.
        if(tripSharBean.getBoobuzInfoBean().getGender() == 1){
            ivGender.setImageResource(R.drawable.icon_male);
        }else{
            ivGender.setImageResource(R.drawable.icon_female);
        }
        // A null check-out date gives a line with only the check-in part. The check-in value is
        // concatenated as it is, and Java string concatenation prints a null value as "null".
        if(tripSharBean.getCheckOutDate() != null){
            // Labels come from sCampingCheckInDate and sCampingCheckOutDate, e.g. "<in label>: <in
            // date>, <out label>: <out date>".
            String checkStr = mContext.getString(R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate() + ", "+ mContext.getString(R.string.sCampingCheckOutDate) +": " + tripSharBean.getCheckOutDate();
            checkInOutDateTv.setText(checkStr);
        }else{
            String checkStr = mContext.getString(R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate();
            checkInOutDateTv.setText(checkStr);
        }
        // The offer text is shown only when it is non-empty; otherwise offerValueTv keeps the
        // visibility the layout gives it. setTextSize with a bare number uses scaled pixels, the
        // TextView default unit, and setTextLongClick receives the same text as setText.
        if(tripSharBean.getAdditionInfo() !=null && !TextUtils.isEmpty(tripSharBean.getAdditionInfo().getYourOffer())) {
            offerValueTv.setVisibility(VISIBLE);
            offerValueTv.setTextSize(14);
            offerValueTv.setText(tripSharBean.getAdditionInfo().getYourOffer());
            offerValueTv.setTextLongClick(tripSharBean.getAdditionInfo().getYourOffer());

        }
        // A null or empty address hides the whole address row instead of showing an empty field;
        // the address is also passed to setTextLongClick.
        if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getAddress() !=null && !"".equals(tripSharBean.getAdditionInfo().getAddress())){
            tvUserAddress.setText(tripSharBean.getAdditionInfo().getAddress());
            tvUserAddress.setTextLongClick(tripSharBean.getAdditionInfo().getAddress());
        }else{
            addressView.setVisibility(GONE);
        }
        // The struck-through total is filled only when it is above zero, so a zero total leaves
        // the layout's text in tvTotalPrice.
        if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalPrice() > 0.0f)
        {
            Tools.setPrice(mContext,tvTotalPrice,tripSharBean.getAdditionInfo().getTotalPrice(), UnitConvert.getCurrencyByStr(tripSharBean.getCurrency()),false,false,true);
        }
        // The coupon is the percentage saved, truncated to an int. A sharing price of 80 against a
        // total of 100 gives 80*100/100 = 80, so 100 - 80 = 20 and the badge reads "-20%". With no
        // additional info the coupon is 0.
        int coupon = tripSharBean.getAdditionInfo() == null ? 0 : 100 - (int)(tripSharBean.getSharingPrice()*100/tripSharBean.getAdditionInfo().getTotalPrice());
        // Only a saving of at least 2 percent shows the badge; a result of 0, 1 or below leaves
        // tvCouponValue as the layout sets it.
        if(coupon > 1)
        {
            tvCouponValue.setVisibility(VISIBLE);
            tvCouponValue.setText("-"+coupon+"%");
        }

        // sharing types above 100 use the same labels as their base type
        int type = tripSharBean.getSharingType();
        // For example, 103 becomes 3 and shows the sShareType3 label. The per-type blocks further
        // down test getSharingType() itself rather than this reduced value, so an offer of type
        // 103 gets the type 3 label but matches none of those blocks.
        if(type > 100){
            type = type - 100;
        }
        // The string identifier is found by name in this app's package and passed to setText(int),
        // which treats the number as a string resource id.
        shareTypeTv.setText(mContext.getResources().getIdentifier("sShareType"+type, "string", mContext.getPackageName()));
        // The distance from the current car position to the offer's point is formatted by
        // SearchLogic; the bean's coordinates are narrowed to float for that call.
        MPoint carPoint =	CTopWnd.GetCarPosition();
        String distance =	SearchLogic.getInstance().getDis((float) tripSharBean.getX(), (float) tripSharBean.getY(), carPoint.x, carPoint.y);

        String text	 = String.format(mContext.getString(R.string.sDistanceToYou), distance);
        // The row shows the bean's own distance text, then the computed distance wrapped in the
        // sDistanceToYou format string, in parentheses.
        distanceValueTv.setText(tripSharBean.getDistance()+" ("+text+")");


        // Type 1 lists star rating, total guests, offered places, accepted guest gender, bed type,
        // room name, room surface and free breakfast, in that order. Every line ends with a
        // newline except the free-breakfast line, so the text ends with a newline unless breakfast
        // is present.
        if(tripSharBean.getSharingType() ==1){
            String guestMessage1 = "";
            String label ="";
            // getAdditionInfo() is checked for null again in each condition, so a missing
            // AdditionInfo yields an empty message and the text view is left untouched.
            if(tripSharBean.getAdditionInfo()!=null && tripSharBean.getAdditionInfo().getStar() !=null)
            {
                String star =tripSharBean.getAdditionInfo().getStar();
                label =mContext.getString(R.string.sStar);
                // The star value is shown as the raw string from the bean, with no formatting.
                guestMessage1 += label + ": "+ star+"\n";
            }
            if(tripSharBean.getAdditionInfo()!=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sTotalGuest);
                // Counts are followed by the sPeople word, e.g. "4" gives "<sTotalGuest>: 4
                // <sPeople>".
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+"\n";
            }
            if(tripSharBean.getAdditionInfo()!=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo()!=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                // Guest gender is a string code: "1" maps to sMale, "2" to sFemale, and any other
                // value, such as "0" or "", to sNoLimitation. The same mapping is repeated in the
                // blocks for the other types.
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            if( tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null ){
                // The bed type code selects a string by name, e.g. "2" looks up sBedType2, so each
                // code the bean carries must match a defined sBedType string.
                String bedType = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
                String bedTypeString = mContext.getString(mContext.getResources().getIdentifier(bedType, "string", mContext.getPackageName()));
                String string	 = mContext.getString(R.string.sBedType);
                guestMessage1 += string + ": " + bedTypeString+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getRoomName() !=null){
                String roomName= tripSharBean.getAdditionInfo().getRoomName();
                String string	 = mContext.getString(R.string.sRoomName);
                guestMessage1 += string + ": " + roomName + "\n";
            }
            // The surface line is added only when both value and unit are non-null. Unit "1"
            // appends sSqrMeter, any other non-empty unit appends sSqrFeet, and an empty unit ends
            // the line with no unit name.
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getRoomSurface() !=null && tripSharBean.getAdditionInfo().getRoomSurfaceUnit() !=null ){
                String roomSurface = tripSharBean.getAdditionInfo().getRoomSurface();
                String roomSurfaceUnit = tripSharBean.getAdditionInfo().getRoomSurfaceUnit();
                label = mContext.getString(R.string.sRoomSurface);
                guestMessage1 += label + ": " + roomSurface+" ";
                if(!TextUtils.isEmpty(roomSurfaceUnit)){
                    if(roomSurfaceUnit.equals("1")){
                        guestMessage1 += (mContext.getString(R.string.sSqrMeter)+ "\n");
                    }else{
                        guestMessage1 += (mContext.getString(R.string.sSqrFeet)+ "\n");
                    }
                }else
                {
                    guestMessage1 += "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeBreakfast() !=null)
            {
                // The free-breakfast value is shown as a number followed by sPeople, in the same
                // form as the guest counts above.
                String totalPerson  = tripSharBean.getAdditionInfo().getFreeBreakfast();
                label = mContext.getString(R.string.sFreeBreakfast);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople);
            }
            // An empty message means no optional field was present; the text view then keeps the
            // text it already had.
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 2 labels the guest count sCapacity instead of sTotalGuest. Instead of star, room
        // and surface, it adds free lunch, dinner and animation lines. For each of those three,
        // "1" shows sYes and any other value, including "0" or "", shows sNo.
        if(tripSharBean.getSharingType() ==2){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+"\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            // Bed type uses the same name lookup as type 1, e.g. "3" looks up sBedType3.
            if( tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null ){
                String bedType = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
                String bedTypeString = mContext.getString(mContext.getResources().getIdentifier(bedType, "string", mContext.getPackageName()));
                String string	 = mContext.getString(R.string.sBedType);
                guestMessage1 += string + ": " + bedTypeString+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeLunch() !=null){
                if(tripSharBean.getAdditionInfo().getFreeLunch().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeLunch);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeLunch);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeDinner() !=null){
                if(tripSharBean.getAdditionInfo().getFreeDinner().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeDinner);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeDinner);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            // Animation is the last possible line for this type and has no trailing newline.
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeAnimation() !=null){
                if(tripSharBean.getAdditionInfo().getFreeAnimation().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeAnimation);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes);
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeAnimation);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo);
                }
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 3 shows capacity, offered places, guest gender, bed type and free breakfast, with
        // the same formats as type 1, but labels the count sCapacity.
        if(tripSharBean.getSharingType() ==3){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            if( tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null ){
                String bedType = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
                String bedTypeString = mContext.getString(mContext.getResources().getIdentifier(bedType, "string", mContext.getPackageName()));
                String string	 = mContext.getString(R.string.sBedType);
                guestMessage1 += string + ": " + bedTypeString+ "\n";
            }
            if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeBreakfast() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getFreeBreakfast();
                label = mContext.getString(R.string.sFreeBreakfast);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople);
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 4 starts with a sLocomotion line whose value is picked by share category: "1" to
        // "7" map to sVisitTourCategory1 to 7, and any other category adds no line. Capacity,
        // offered places and guest gender follow; the gender line has no trailing newline.
        if(tripSharBean.getSharingType() ==4){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getShareCategory() !=null){
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("1")){
                    label = mContext.getString(R.string.sLocomotion);
                    // View.getResources() comes from the context passed to super, which is
                    // mContext, so mixing it with mContext.getString reads the same resources.
                    guestMessage1 += label  +": " + getResources().getText(R.string.sVisitTourCategory1)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("2")){
                    label =mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory2)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("3")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory3)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("4")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory4)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("5")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory5)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("6")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory6)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("7")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory7)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                // Gender is the last possible line for this type, so it is appended without a
                // newline.
                guestMessage1 += label + ": " +genderTypestr;
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 5 adds up to four language lines after capacity, offered places and gender. Each
        // language code maps "0" to btnTextCN, "1" to the literal English and "2" to the literal
        // Français. Other codes add no line, so language1 "1" and language3 "2" show only the
        // sLanguage1 and sLanguage3 lines.
        if(tripSharBean.getSharingType() == 5){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            // The four language checks are independent, so the same language can appear on several
            // lines if the bean repeats a code.
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getLanguage1() !=null){
                if(tripSharBean.getAdditionInfo().getLanguage1().equals("0")){
                    label = mContext.getString(R.string.sLanguage1);
                    guestMessage1 += label + ": " + mContext.getString(R.string.btnTextCN)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage1().equals("1")){
                    label = mContext.getString(R.string.sLanguage1);
                    guestMessage1 += label + ": English\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage1().equals("2")){
                    label = mContext.getString(R.string.sLanguage1);
                    guestMessage1 += label + ": Français\n";
                }
            }
            if(tripSharBean.getAdditionInfo()!=null && tripSharBean.getAdditionInfo().getLanguage2() !=null){
                if(tripSharBean.getAdditionInfo().getLanguage2().equals("0")){
                    label = mContext.getString(R.string.sLanguage2);
                    guestMessage1 += label + ": " + mContext.getString(R.string.btnTextCN)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage2().equals("1")){
                    label = mContext.getString(R.string.sLanguage2);
                    guestMessage1 += label + ": English\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage2().equals("2")){
                    label = mContext.getString(R.string.sLanguage2);
                    guestMessage1 += label + ": Français\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getLanguage3() !=null){
                if(tripSharBean.getAdditionInfo().getLanguage3().equals("0")){
                    label = mContext.getString(R.string.sLanguage3);
                    guestMessage1 += label + ": " + mContext.getString(R.string.btnTextCN)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage3().equals("1")){
                    label = mContext.getString(R.string.sLanguage3);
                    guestMessage1 += label + ": English\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage3().equals("2")){
                    label = mContext.getString(R.string.sLanguage3);
                    guestMessage1 += label + ": Français\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getLanguage4() !=null){
                if(tripSharBean.getAdditionInfo().getLanguage4().equals("0")){
                    label = mContext.getString(R.string.sLanguage4);
                    guestMessage1 += label + ": " + mContext.getString(R.string.btnTextCN)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage4().equals("1")){
                    label = mContext.getString(R.string.sLanguage4);
                    guestMessage1 += label + ": English\n";
                }
                if(tripSharBean.getAdditionInfo().getLanguage4().equals("2")){
                    label = mContext.getString(R.string.sLanguage4);
                    guestMessage1 += label + ": Français\n";
                }
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 6 combines type 3's fields with type 2's meal and animation lines. Here the
        // breakfast line ends with a newline because more lines may follow it.
        if(tripSharBean.getSharingType() == 6){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            if( tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null ){
                String bedType = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
                String bedTypeString = mContext.getString(mContext.getResources().getIdentifier(bedType, "string", mContext.getPackageName()));
                String string	 = mContext.getString(R.string.sBedType);
                guestMessage1 += string + ": " + bedTypeString+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeBreakfast() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getFreeBreakfast();
                label = mContext.getString(R.string.sFreeBreakfast);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeLunch() !=null){
                if(tripSharBean.getAdditionInfo().getFreeLunch().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeLunch);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeLunch);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeDinner() !=null){
                if(tripSharBean.getAdditionInfo().getFreeDinner().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeDinner);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeDinner);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            // As in type 2, animation closes the text without a newline, and any value other than
            // "1" shows sNo.
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeAnimation() !=null){
                if(tripSharBean.getAdditionInfo().getFreeAnimation().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeAnimation);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes);
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeAnimation);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo);
                }
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 7 uses car labels: sCarCapacity for the guest count and sCarCategory for the car
        // category, which is also followed by sPeople. Speed box, suitcase and air conditioning
        // accept only "1" (sYes) or "0" (sNo); any other value adds no line, unlike the meal flags
        // of type 2, which show every value other than "1" as no.
        if(tripSharBean.getSharingType() == 7){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCarCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getCarCategory() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getCarCategory();
                label = mContext.getString(R.string.sCarCategory);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getSpeedbox() !=null){
                if(tripSharBean.getAdditionInfo().getSpeedbox().equals("1")){
                    String string	 = mContext.getString(R.string.sCarSpeedBox);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getSpeedbox().equals("0")){
                    String string	 = mContext.getString(R.string.sCarSpeedBox);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getSuitcase() !=null){
                if(tripSharBean.getAdditionInfo().getSuitcase().equals("1")){
                    String string	 = mContext.getString(R.string.sSuitcase);
                    // getResources() here reads the same strings as mContext.getString, since the
                    // view was created with mContext.
                    guestMessage1 += string + ": " + getResources().getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getSuitcase().equals("0")){
                    String string	 = mContext.getString(R.string.sSuitcase);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sNo)+ "\n";
                }
            }

            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getAirCondition() !=null){
                if(tripSharBean.getAdditionInfo().getAirCondition().equals("1")){
                    String string	 = mContext.getString(R.string.sAirConditioning);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getAirCondition().equals("0")){
                    String string	 = mContext.getString(R.string.sAirConditioning);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getDoor() !=null){
                String string1 = mContext.getString(R.string.sCarDoor);
                // The door line prints the sCarDoor label, the count, a colon and sCarDoor again,
                // e.g. "<sCarDoor>: 4: <sCarDoor>".
                guestMessage1 += string1 + ": " +   tripSharBean.getAdditionInfo().getDoor() + ": " +  mContext.getString(R.string.sCarDoor)+ "\n";
            }
            // The CO2 line needs both value and unit. Unit "1" appends g/km and any other unit
            // km/l, each after an extra colon, e.g. "120" with unit "1" gives "<sCarCO2Emission>:
            // 120: g/km".
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getCo2Emission() !=null && tripSharBean.getAdditionInfo().getCo2EmissionUnit() !=null){
                if(tripSharBean.getAdditionInfo().getCo2EmissionUnit().equals("1")){
                    String string	 = mContext.getString(R.string.sCarCO2Emission);
                    guestMessage1 += string + ": " + tripSharBean.getAdditionInfo().getCo2Emission()+ ": g/km\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sCarCO2Emission);
                    guestMessage1 += string + ": " + tripSharBean.getAdditionInfo().getCo2Emission() + ": km/l\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getMileage() !=null){
                // Mileage "0" shows sCarMileageUnlimited; any other value is printed with km, e.g.
                // "300" gives "<sCarMileage>: 300 km".
                if(tripSharBean.getAdditionInfo().getMileage().equals("0")){
                    String string	 = mContext.getString(R.string.sCarMileage);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sCarMileageUnlimited)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sCarMileage);
                    guestMessage1 += string + ": " + tripSharBean.getAdditionInfo().getMileage() + " km\n";
                }
            }
            // Basic protection, personal accident insurance, free GPS and theft protection each
            // show "1" as sYes and any other value as sNo. Theft protection is the last possible
            // line and has no trailing newline.
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getBasicProtection() !=null){
                if(tripSharBean.getAdditionInfo().getBasicProtection().equals("1")){
                    String string	 = mContext.getString(R.string.sCarBasicProtection);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sCarBasicProtection);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getPersonalAccident() !=null){
                if(tripSharBean.getAdditionInfo().getPersonalAccident().equals("1")){
                    String string	 = mContext.getString(R.string.sCarPersonalAccidentInsurance);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sCarPersonalAccidentInsurance);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeGPS() !=null){
                if(tripSharBean.getAdditionInfo().getFreeGPS().equals("1")){
                    String string	 = mContext.getString(R.string.sFreeGPS);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes)+ "\n";
                }else
                {
                    String string	 = mContext.getString(R.string.sFreeGPS);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTheftProtection() !=null){
                if(tripSharBean.getAdditionInfo().getTheftProtection().equals("1")){
                    String string	 = mContext.getString(R.string.sCarTheftProtection);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sYes);
                }else
                {
                    String string	 = mContext.getString(R.string.sCarTheftProtection);
                    guestMessage1 += string + ": " + mContext.getString(R.string.sNo);
                }
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 8 shares type 7's capacity, car category, gender, suitcase and air-conditioning
        // lines and adds the departure address as plain text. It ends with a door line in which
        // the count runs straight into the sCarDoor word with no separator.
        if(tripSharBean.getSharingType() == 8){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCarCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getCarCategory() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getCarCategory();
                label = mContext.getString(R.string.sCarCategory);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getDepAddress() !=null)
            {
                String depAddress  = tripSharBean.getAdditionInfo().getDepAddress();
                // The departure address is appended as given, with no lookup or formatting.
                label = mContext.getString(R.string.sDepartureAddress);
                guestMessage1 += label + ": " + depAddress + "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getSuitcase() !=null){
                if(tripSharBean.getAdditionInfo().getSuitcase().equals("1")){
                    String string	 = mContext.getString(R.string.sSuitcase);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getSuitcase().equals("0")){
                    String string	 = mContext.getString(R.string.sSuitcase);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sNo)+ "\n";
                }
            }

            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getAirCondition() !=null){
                if(tripSharBean.getAdditionInfo().getAirCondition().equals("1")){
                    String string	 = mContext.getString(R.string.sAirConditioning);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getAirCondition().equals("0")){
                    String string	 = mContext.getString(R.string.sAirConditioning);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getDoor() !=null){
                String string1 = mContext.getString(R.string.sCarDoor);
                guestMessage1 += string1 + ": " +   tripSharBean.getAdditionInfo().getDoor()+mContext.getString(R.string.sCarDoor);
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 9 is type 8 with an offered-places line after the car category. Its door line puts
        // ": " between the count and the second sCarDoor, as type 7 does, but has no trailing
        // newline.
        if(tripSharBean.getSharingType() ==9){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sCarCapacity);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getCarCategory() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getCarCategory();
                label = mContext.getString(R.string.sCarCategory);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getDepAddress() !=null)
            {
                String depAddress  = tripSharBean.getAdditionInfo().getDepAddress();
                label = mContext.getString(R.string.sDepartureAddress);
                guestMessage1 += label + ": " + depAddress + "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getSuitcase() !=null){
                if(tripSharBean.getAdditionInfo().getSuitcase().equals("1")){
                    String string	 = mContext.getString(R.string.sSuitcase);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getSuitcase().equals("0")){
                    String string	 = mContext.getString(R.string.sSuitcase);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sNo)+ "\n";
                }
            }

            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getAirCondition() !=null){
                if(tripSharBean.getAdditionInfo().getAirCondition().equals("1")){
                    String string	 = mContext.getString(R.string.sAirConditioning);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sYes)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getAirCondition().equals("0")){
                    String string	 = mContext.getString(R.string.sAirConditioning);
                    guestMessage1 += string + ": " + getResources().getString(R.string.sNo)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getDoor() !=null){
                String string1 = mContext.getString(R.string.sCarDoor);
                guestMessage1 += string1 + ": " +   tripSharBean.getAdditionInfo().getDoor()+ ": " + mContext.getString(R.string.sCarDoor);
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 10 repeats type 4's sLocomotion mapping for categories "1" to "7" but labels the
        // guest count sTotalGuest instead of sCapacity; gender again closes the text without a
        // newline.
        if(tripSharBean.getSharingType() == 10){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getShareCategory() !=null){
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("1")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory1) + "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("2")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory2)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("3")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory3)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("4")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory4)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("5")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory5)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("6")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory6)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("7")){
                    label = mContext.getString(R.string.sLocomotion);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sVisitTourCategory7)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sTotalGuest);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr;
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 11 maps share categories "101" to "107" to sRestaurantCategory101 to 107 under the
        // sCategory label. It then adds total guests, offered places, the cuisine text as given,
        // and guest gender.
        if(tripSharBean.getSharingType() == 11){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getShareCategory() !=null){
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("101")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory101) + "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("102")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory102)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("103")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory103)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("104")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory104)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("105")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory105)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("106")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory106)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("107")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sRestaurantCategory107)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sTotalGuest);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getCusine() !=null)
            {
                // The cuisine value is shown as raw text; unlike the categories, it is not mapped
                // to a string resource.
                String cusine  = tripSharBean.getAdditionInfo().getCusine();
                label = mContext.getString(R.string.sCuisine);
                guestMessage1 += label + ": " + cusine+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr;
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 12 maps categories "201" to "208" to sBarCategory strings and otherwise matches
        // type 11 without the cuisine line.
        if(tripSharBean.getSharingType() == 12){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getShareCategory() !=null){
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("201")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory201) + "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("202")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory202)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("203")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory203)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("204")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory204)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("205")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory205)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("206")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory206)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("207")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory207)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("208")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sBarCategory208)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sTotalGuest);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }

            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr;
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 13 maps categories "301" to "304" to sClubCategory strings and otherwise matches
        // type 12.
        if(tripSharBean.getSharingType() == 13){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getShareCategory() !=null){
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("301")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sClubCategory301) + "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("302")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sClubCategory302)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("303")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sClubCategory303)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("304")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sClubCategory304)+ "\n";
                }
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sTotalGuest);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace+" " + mContext.getString(R.string.sPeople) + "\n";
            }

            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr;
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
        // Type 14 maps categories "401" to "404" to sSportCategory strings. The category lists
        // differ in length between types, so a code outside a type's list, e.g. "305" for type 13,
        // shows no category line.
        if(tripSharBean.getSharingType() == 14){
            String guestMessage1 = "";
            String label ="";
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getShareCategory() !=null){
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("401")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sSportCategory401) + "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("402")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sSportCategory402)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("403")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sSportCategory403)+ "\n";
                }
                if(tripSharBean.getAdditionInfo().getShareCategory().equals("404")){
                    label = mContext.getString(R.string.sCategory);
                    guestMessage1 += label + ": " + getResources().getText(R.string.sSportCategory404)+ "\n";
                }

            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getTotalGuest() !=null)
            {
                String totalPerson  = tripSharBean.getAdditionInfo().getTotalGuest();
                label = mContext.getString(R.string.sTotalGuest);
                guestMessage1 += label + ": " + totalPerson +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getOfferPlace() !=null)
            {
                String offerPlace  = tripSharBean.getAdditionInfo().getOfferPlace();
                label = mContext.getString(R.string.sOfferedPlacesNB);
                guestMessage1 += label + ": " + offerPlace +" " + mContext.getString(R.string.sPeople)+ "\n";
            }
            if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getGender() !=null)
            {
                String genderType = tripSharBean.getAdditionInfo().getGender();
                String genderTypestr = "";
                if(genderType.equals("1")){
                    genderTypestr = mContext.getString(R.string.sMale);
                }else if(genderType.equals("2")){
                    genderTypestr = mContext.getString(R.string.sFemale);
                }else{
                    genderTypestr = mContext.getString(R.string.sNoLimitation);
                }
                label = mContext.getString(R.string.sGuestType);
                guestMessage1 += label + ": " +genderTypestr;
            }
            if(!TextUtils.isEmpty(guestMessage1))
            {
                additionValueTv.setText(guestMessage1);
                additionValueTv.setTextLongClick(guestMessage1);
            }

        }
    }



    /**
     * Routes taps by view id to like or unlike, share, navigation and the non-refundable tip. The
     * like branch picks its request from isClickLike, so the button works as a toggle whose state
     * changes only after a successful server reply, not on the tap itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_like) {
            if (!isClickLike) {
                likeClick();
            } else {
                dislikeExperience();
            }
        } else if (id == com.synoria.worldlist.R.id.layoutShare) {
            // A new dialog is built on each share tap and shown before its listener is attached;
            // the listener still receives later button taps in that dialog.
            dialog = new ShareAppDialog(mContext);

            dialog.show();
            dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                @Override
                public void onClick(int viewId) {
                    // The share text holds both dates, plus the offer text on the next line when
                    // it is non-null, e.g. "Check in:<in>,Check out:<out>\n<offer>".
                    String content;
                    if(tripSharBean.getAdditionInfo().getYourOffer() == null){
                        content = "Check in:" + tripSharBean.getCheckInDate() + ",Check out:"+ tripSharBean.getCheckOutDate() + "\n";
                    }else{
                        content = "Check in:" + tripSharBean.getCheckInDate() + ",Check out:"+ tripSharBean.getCheckOutDate() + "\n" +tripSharBean.getAdditionInfo().getYourOffer();
                    }

                    // The friend button passes 0 and the moment button passes 1 to wechatShareWeb.
                    // Both send the offer's web page URL, its sharing name, the text above and the
                    // app icon decoded from resources on that tap, then close the dialog.
                    if (viewId == com.synoria.worldlist.R.id.share_wx_friend) {
                        Tools.wechatShareWeb(mContext, 0, tripSharBean.getWebPageURL(), tripSharBean.getSharingName(), content, android.graphics.BitmapFactory.decodeResource(mContext.getResources(), com.synoria.worldlist.R.drawable.icon));
                        dialog.dismiss();
                    } else if (viewId == com.synoria.worldlist.R.id.share_wx_moment) {
                        Tools.wechatShareWeb(mContext, 1, tripSharBean.getWebPageURL(), tripSharBean.getSharingName(), content, android.graphics.BitmapFactory.decodeResource(mContext.getResources(), com.synoria.worldlist.R.drawable.icon));
                        dialog.dismiss();
                    } else if (viewId == com.synoria.worldlist.R.id.more) {
                        dialog.dismiss();
                    } else if (viewId == R.id.cancel) {
                        dialog.dismiss();
                    }
                }
            });
        } else if (id == com.synoria.worldlist.R.id.layout_navigation) {
            // Navigation is left to the host, which receives the tapped id and the InfoBarItem
            // given to the constructor.
            if (detailCallBack != null) {
                detailCallBack.onClick(v.getId(), mInfoItem);
            }
        }else if(id == com.synoria.worldlist.R.id.ll_non_refundable){
            // The refund tip opens TbWebViewActivity with a title, an isOnlyDisplay flag set to
            // true and the sTripSharingRefundTip text as extras.
            Intent intent = new Intent(mContext, TbWebViewActivity.class);
            intent.putExtra("title",mContext.getString(R.string.sNonRefundable));
            intent.putExtra("isOnlyDisplay",true);
            intent.putExtra("text",mContext.getString(R.string.sTripSharingRefundTip));
            mContext.startActivity(intent);
        }
    }

    /**
     * Sends a like for this offer when the device is online and no like or unlike is pending. It
     * shows the spinner and sets isLikeProcessing before the request starts, and clickLikeBack
     * undoes both, so taps during the request are ignored.
     */
    private void likeClick() {
        // An offline tap only shows a toast and changes no state or flag.
        if (!Utils.isNetworkConnected()) {
            Tools.showToast(R.string.sAlertNetError);
            return;
        }
        // Either flag blocks a new request, so a like cannot start while an unlike is still
        // pending, nor the reverse.
        if (!isLikeProcessing && !isDisLikeProcessing) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(VISIBLE);
            }
            if (showLikeText != null) {
                showLikeText.setVisibility(GONE);
            }
            isLikeProcessing = true;
            // The request starts on a new thread. Its callbacks do not touch views themselves;
            // they post the reply string, or null on error, to mHandler, which calls clickLikeBack
            // on the handler's thread.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    Map<String, String> likesParams = new HashMap<>();
                    // Both ids are sent as strings. The user id comes from SettingUtil, the same
                    // source used for the local like record.
                    likesParams.put("userId", SettingUtil.getInstance().getUserId()+"");
                    likesParams.put("sharingId", tripSharBean.getOid()+"");
                    HttpUtiils.queryTripSharingFabulous(likesParams, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Posting null on error lets clickLikeBack report the failure through
                            // the same path as a normal reply and clear the pending flag.
                            mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, null));
                        }
                        @Override
                        public void onResponse(String s, int i) {
                            mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, s));
                        }
                    });
                }
            }.start();
        }
    }


    /**
     * Created with the no-argument Handler constructor as a field initializer, so it binds to the
     * Looper of the thread that constructs this view, and the reply handlers run there. The
     * message's what selects the action and obj carries the reply string or other data.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLICK_LIKE:
                    clickLikeBack((String) msg.obj);
                    break;
                case DISLIKE_EXPERIENCE://取消喜欢这个体验
                    dislikeExperience((String) msg.obj);
                    break;
                // GET_ADDRESS expects an InfoBarItem in obj and hands it to Tools.sharePoi.
                case GET_ADDRESS:
                    InfoBarItem infoBarItem = (InfoBarItem) msg.obj;
                    Tools.sharePoi(mContext, infoBarItem);
                    break;
                // ADDR_CODE writes obj's text to addressTextView and ignores a null obj. There is
                // no break, but this is the last case, so nothing falls through.
                case ADDR_CODE:
                    if (msg.obj != null) {
                        addressTextView.setText(msg.obj.toString());
                    }
            }
        }

    };


    /**
     * Handles the like reply. The pending flag and the spinner are reset first, so even a failed
     * or malformed reply lets the user tap again.
     */
    private void clickLikeBack(String obj) {
        isLikeProcessing = false;
        loadingProgress.setVisibility(GONE);
        showLikeText.setVisibility(VISIBLE);
        // Null is what the error callback posts. It, and a code other than 1, show sSendFail and
        // leave the like state unchanged.
        if (obj == null) {
            Tools.showToast(R.string.sSendFail);
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(obj);
            // getInt throws JSONException when code is missing or not a number, which lands in the
            // catch at the end.
            int status = jsonObj.getInt("code");
            if (status == 1) {
                likeImg.setSelected(true);
                isClickLike = true;
                // The new count is taken from the shown text, not from the bean: the sLike label
                // counts as zero and becomes "1", and "4" becomes "5".
                String likeNumber = showLikeText.getText().toString();
                if (likeNumber.equals(mContext.getString(R.string.sLike))) {
                    showLikeText.setText("1");
                } else {
                    int num = Integer.parseInt(likeNumber);
                    num++;
                    showLikeText.setText(num + "");
                }

                // The bean's count is raised as well, keeping it in step with the shown number for
                // anything that reads the bean later.
                if (tripSharBean != null) {
                    int num = tripSharBean.getLikeNum();
                    num++;
                    tripSharBean.setLikeNum(num);
                }

                // Recording the like locally makes fillActionBar start this offer as liked when
                // the page is opened again; SynoriaApplication.isExperienceChanged is set
                // alongside it.
                LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
                SynoriaApplication.isExperienceChanged = true;


            } else if (status == 0) {
                Tools.showToast(R.string.sSendFail);
            } else {
                Tools.showToast(R.string.sSendFail);
            }
        } catch (Exception e) {
            // Catches JSON errors and a shown count that is neither a number nor the sLike label;
            // both show sSendFail after isLikeProcessing has already been cleared.
            Tools.showToast(R.string.sSendFail);
            e.printStackTrace();
        }
    }

    /**
     * Handles the unlike reply posted by mHandler. It restores the count view and clears
     * isDisLikeProcessing before looking at the reply, and an empty or null reply only shows
     * sSendFail.
     */
    public void dislikeExperience(String obj) {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(GONE);
        }
        if (showLikeText != null) {
            showLikeText.setVisibility(VISIBLE);
        }
        isDisLikeProcessing = false;
        if (TextUtils.isEmpty(obj)) {
            Tools.showToast(R.string.sSendFail);
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(obj);
            int status = jsonObj.getInt("code");
            // Code 1 means the server removed the like; only then do the flag, icon, count and
            // local record change.
            if (status == 1) {
                SynoriaApplication.isExperienceChanged = true;
                isClickLike = false;
                if (likeImg != null) {
                    likeImg.setSelected(false);
                }
                if (showLikeText != null) {
                    String likeNum = showLikeText.getText().toString();
                    // Lowers the shown count: "5" becomes "4", "1" becomes the sLike label, and a
                    // shown "0" stays "0". Text that is not a number, such as the label itself, is
                    // replaced by the label.
                    try {
                        int likeCount = Integer.parseInt(likeNum);
                        if (likeCount > 0) {
                            likeCount--;
                            if (likeCount > 0) {
                                showLikeText.setText(likeCount + "");
                            } else {
                                showLikeText.setText(mContext.getString(R.string.sLike));
                            }
                        }
                    } catch (Exception e) {
                        showLikeText.setText(mContext.getString(R.string.sLike));
                    }

                }

                // The bean's count is lowered only while it is above zero, so it never goes
                // negative.
                if (tripSharBean != null && tripSharBean.getLikeNum() > 0) {
                    int num = tripSharBean.getLikeNum();
                    tripSharBean.setLikeNum(--num);
                }

                // Removes the local record keyed by the same likeRecordBean that fillActionBar
                // checked and clickLikeBack added.
                LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
            } else if (status == 0) {
                Tools.showToast(R.string.sSendFail);
            } else {
                Tools.showToast(R.string.sSendFail);
            }
        } catch (JSONException e) {
            // The count parse above has its own catch, so only an unreadable reply or missing code
            // reaches here.
            e.printStackTrace();
            Tools.showToast(R.string.sSendFail);
        }
    }

    /**
     * Counterpart of likeClick for a user who has already liked: same network and pending checks,
     * then it sets isDisLikeProcessing and posts the cancel reply to mHandler as
     * DISLIKE_EXPERIENCE. loadingProgress and showLikeText are looked up in fillActionBar, which
     * also attaches the like listener, so they are set before this can run.
     */
    public void dislikeExperience() {
        if (!Utils.isNetworkConnected()) {
            Tools.showToast(R.string.sAlertNetError);
            return;
        }
        if (!isLikeProcessing && !isDisLikeProcessing) {
            loadingProgress.setVisibility(VISIBLE);
            showLikeText.setVisibility(GONE);
            isDisLikeProcessing = true;
            // Same worker-thread pattern as likeClick, using the cancel endpoint with the same
            // userId and sharingId parameters.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> likesParams = new HashMap<>();
                    likesParams.put("userId", SettingUtil.getInstance().getUserId()+"");
                    likesParams.put("sharingId", tripSharBean.getOid()+"");
                    HttpUtiils.queryTripSharingCancleLFabulous(likesParams, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // As with likes, the error callback posts null, which
                            // dislikeExperience(String) treats as an empty reply.
                            mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE, null));
                        }
                        @Override
                        public void onResponse(String s, int i) {
                            mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE, s));
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Sets or replaces the navigation handler; passing null makes the navigation button do nothing
     * again.
     */
    public void setDetailCallBack(DetailViewCallBack detailCallBack) {
        this.detailCallBack = detailCallBack;
    }

}
