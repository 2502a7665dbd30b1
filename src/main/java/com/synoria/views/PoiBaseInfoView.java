/*
 * Shows a place's basic details (category, distance, address, phone, hotel stars, favorite and
 * like state) in a layout that is inflated when the view is built. Most button taps go to a host
 * callback as the tapped view's id; the phone number, cash-back and search-nearby taps are handled
 * here. setInfoBarItem must run before any like action or search-nearby tap, because it builds the
 * record that the like methods add to and remove from PoiLikeOperDb. The like count is kept only
 * as like_tv's text: setPoiOnlineInfo sets it, and each like or unlike parses it and moves it by
 * one.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.PoiLikeRecordBean;
import com.synoria.db.PoiLikeOperDb;
import com.synoria.map.NearPoiActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class PoiBaseInfoView extends LinearLayout implements View.OnClickListener {

    private TextView categoryTypeTv;
    private TextView favoriteTv;
    private TextView cashBackValueTv;
    private ImageView favoriteImg;
    // 以下为需要根据数据情况来设置视图状态需要的控件
    private View distanceLayout;
    private View addressLayout;
    private View phoneNumberLayout;
    private TextView phoneNumberValueTv;
    private TextView addressValueTv;
    private View boobuzCashBackLayout;
    private TextView distanceValueTv;
    // 星级
    private LinearLayout hotelStarContainer;
    /**
     * Kept for use after construction: starting activities, dialing, converting dp sizes and
     * reading strings.
     */
    private Context mContext;
    // 搜索周边
    private LinearLayout searchNearbyLayout;
    private LinearLayout modifyInfoLayout;

    /**
     * May stay null, and then forwarded taps are dropped without any error.
     */
    private PoiBaseBtnClickCallback mClickCallback;

    private View like_layout;
    private ImageView like_img;
    private TextView like_tv;
    private ProgressBar like_progress;
    /**
     * Supplies the signed-in user check, the like record's key fields and the name passed to the
     * nearby search.
     */
    private InfoBarItem infoBarItem;

    /**
     * Rebuilt on each setInfoBarItem call and used as the key for every like database read, add
     * and delete.
     */
    private PoiLikeRecordBean poiLikeRecordBean;
    /**
     * Set from the database in initLike and then by likeSuccess and disLikeSuccess, so it follows
     * local records and not the server count.
     */
    private boolean isLike;

    public PoiBaseInfoView(Context context){
        super(context);
        this.mContext=context;
        initView();
    }

    public PoiBaseInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }

    private void initView() {
        // No parent is passed here, so the XML root's own layout params are dropped and addView
        // gives it this LinearLayout's default params.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.poi_base_info_view, null);
        addView(mainView);
        findView(mainView);
    }

    private void findView(View view) {
        categoryTypeTv=view.findViewById(R.id.category_type_tv);

        // 以下为可以根据数据情况来隐藏视图的控件，
        distanceLayout= view.findViewById(R.id.distance_layout);
        distanceValueTv= view.findViewById(R.id.distance_value_tv);
        addressLayout=view.findViewById(R.id.address_layout);
        addressValueTv= view.findViewById(R.id.address_value_tv);
        phoneNumberValueTv=view.findViewById(R.id.phone_number_value_tv);
        phoneNumberLayout=view.findViewById(R.id.phone_number_layout);
        hotelStarContainer=view.findViewById(R.id.hotel_star_container);
        boobuzCashBackLayout=view.findViewById(R.id.boobuz_cash_back_layout);
        cashBackValueTv= view.findViewById(R.id.cash_back_value_tv);
        favoriteTv=view.findViewById(R.id.favorite_tv);
        favoriteImg= view.findViewById(R.id.favorite_img);

        // The listener sits on the number's text view itself, so onClick can read the number from
        // it.
        phoneNumberValueTv.setOnClickListener(this);
        boobuzCashBackLayout.setOnClickListener(this);
        view.findViewById(R.id.check_map_layout).setOnClickListener(this);
        searchNearbyLayout = view.findViewById(R.id.search_nearby_layout);
        searchNearbyLayout.setOnClickListener(this);

        modifyInfoLayout = view.findViewById(R.id.modifyInfoLayout);
        modifyInfoLayout.setOnClickListener(this);

        like_layout = view.findViewById(R.id.like_layout);
        like_img = view.findViewById(R.id.like_img);
        like_tv = view.findViewById(R.id.like_tv);
        like_progress = view.findViewById(R.id.like_progress);

        view.findViewById(R.id.nav_layout).setOnClickListener(this);
        view.findViewById(R.id.favorite_layout).setOnClickListener(this);
        view.findViewById(R.id.share_layout).setOnClickListener(this);
        like_layout.setOnClickListener(this);
    }

    /**
     * The modify entry shows only when the item's m_lBoobuzUserId equals SettingUtil's user id;
     * search nearby ends up GONE in both branches. Nothing changes before an item is set.
     */
    public void setSearchOrModifyView() {
        if (infoBarItem == null)
            return;
        if (infoBarItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId()) {
            searchNearbyLayout.setVisibility(View.GONE);
            modifyInfoLayout.setVisibility(View.VISIBLE);
        } else {
            searchNearbyLayout.setVisibility(View.GONE);
            modifyInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The item must be non-null, since initLike reads its fields straight away.
     */
    public void setInfoBarItem(InfoBarItem infoBarItem) {
        this.infoBarItem = infoBarItem;
        initLike();
    }

    /**
     * A null bean leaves the current label unchanged; the number set here is what the like methods
     * later parse.
     */
    public void setPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean){
        if (poiOnlineInfoBean!=null)
            like_tv.setText(poiOnlineInfoBean.getLikeNum() + "");
    }

    /**
     * The record's key is the current user id, the item's static coordinates cast to int, and its
     * static name. The icon shows liked only if the database already holds a matching record.
     */
    private void initLike(){
        poiLikeRecordBean = new PoiLikeRecordBean();
        poiLikeRecordBean.setSelfId(SettingUtil.getInstance().getUserId());
        poiLikeRecordBean.setStaticLat((int) infoBarItem.m_nStaticLat);
        poiLikeRecordBean.setStaticLng((int) infoBarItem.m_nStaticLng);
        poiLikeRecordBean.setStaticName(infoBarItem.m_sStaticName);
        isLike = PoiLikeOperDb.getInstance().hasPoiLikeRecord(poiLikeRecordBean);
        if (isLike)
            like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
        else
            like_img.setImageResource(com.login.R.drawable.icon_like);
    }

    public void setCategoryTypeTvVisibility(int visibility){
        categoryTypeTv.setVisibility(visibility);
    }
    public TextView getCategoryTypeTv(){
        return categoryTypeTv;
    }

    public final void setCategoryTypeTv(String text){
        categoryTypeTv.setText(text);
    }

    public void setDistanceLayoutVisibility(int visibility){
        this.distanceLayout.setVisibility(visibility);
    }

    public final void setDistanceValueTv(String text){
        this.distanceValueTv.setText(text);
    }

    public void setAddressLayoutVisibility(int visibility){
        this.addressLayout.setVisibility(visibility);
    }

    public final void setAddressValueTv(String text){
        this.addressValueTv.setText(text);
    }

    public void setPhoneNumberLayoutVisibility(int visibility){
        this.phoneNumberLayout.setVisibility(visibility);
    }
    public final void setPhoneNumberValueTv(String text){
        this.phoneNumberValueTv.setText(text);
    }

    /**
     * Shows the container and adds five 15dp stars. Example: ratingNum 3 gives indexes 0 to 2 the
     * star_selected_s image and 3 and 4 star_selected; 0 or less gives none of the first kind and
     * 5 or more gives all five.
     */
    public final void setHotelStarRatingbar(int ratingNum) {
        hotelStarContainer.setVisibility(VISIBLE);
        for (int i = 0; i < 5; i++) {
            ImageView starImg = new ImageView(mContext);
            LayoutParams starMaginParams = new LayoutParams(Tools.dp2Px(mContext,15), Tools.dp2Px(mContext,15));
            starImg.setLayoutParams(starMaginParams);
            if (i + 1 <= ratingNum) {
                starImg.setImageResource(com.login.R.drawable.star_selected_s);
            } else {
                starImg.setImageResource(com.login.R.drawable.star_selected);
            }
            hotelStarContainer.addView(starImg);
        }
    }

    public void setBoobuzCashBack(String text){
        boobuzCashBackLayout.setVisibility(GONE);
    }

    public void setBoobuzCashBackVisibility(int visibility) {
        this.boobuzCashBackLayout.setVisibility(visibility);
    }

    /**
     * Changes only the icon and label; the favorite state itself is held by whoever calls this.
     */
    public void setFavoriteView(boolean isFavorited) {
        if(isFavorited) {
            favoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect_down);
            favoriteTv.setText(com.login.R.string.sAddedFavorite);
        }else {
            favoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect);
            favoriteTv.setText(com.login.R.string.sAddToFavorite);
        }
    }

    /**
     * Both paths also write to the database and move the count by one, so this is not a
     * display-only refresh.
     */
    public void setLikeView(boolean isLike){
        if (isLike)
            likeSuccess();
        else
            disLikeSuccess();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared with if/else rather than a switch on R.id values.
        int res = v.getId();
        if (res == R.id.check_map_layout) {
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.check_map_layout);
        } else if (res == R.id.phone_number_value_tv) {
            // A blank number is skipped so the dialer is never opened with nothing.
            String phoneNumber = null;
            if (phoneNumberValueTv!=null)
                phoneNumber = phoneNumberValueTv.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneUtils.callPhoneNumber(mContext, phoneNumber);
            }
        } else if (res == R.id.search_nearby_layout) {
            // Reads infoBarItem's name, so setInfoBarItem must have run before this entry can be
            // tapped.
            Intent intent = new Intent(mContext, NearPoiActivity.class);
            intent.putExtra("type", true);
            intent.putExtra("name", infoBarItem.m_sStaticName);
            mContext.startActivity(intent);
        } else if (res == R.id.favorite_layout) {
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.favorite_layout);
        } else if (res == R.id.share_layout) {
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.share_layout);
        } else if (res == R.id.nav_layout) {
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.nav_layout);
        } else if (res == R.id.boobuz_cash_back_layout){
            Tools.jump2BoobuzGiftInstruction(mContext,true);
        }else if (res == R.id.modifyInfoLayout) {
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.modifyInfoLayout);
        } else if (res == R.id.like_layout){
            if (mClickCallback != null)
                mClickCallback.onClick(R.id.like_layout);
        }
    }

    /**
     * Stops further taps on the like entry and puts the spinner in place of the count until
     * setLikeLoadComplete runs.
     */
    public void setLikeLoading(){
        like_layout.setClickable(false);
        like_progress.setVisibility(VISIBLE);
        like_tv.setVisibility(GONE);
    }

    /**
     * Call after a like request ends, whether it succeeded or failed, or the like entry stays
     * unclickable.
     */
    public void setLikeLoadComplete(){
        like_layout.setClickable(true);
        like_tv.setVisibility(VISIBLE);
        like_progress.setVisibility(GONE);
    }

    /**
     * The record is added to the db before the label changes. Its fields come from initLike, so
     * setInfoBarItem must have been called. Example: a label of "12" becomes "13". If the label
     * holds the sLike word instead of a number, it counts as zero and becomes "1".
     */
    public void likeSuccess(){
        isLike = true;
        like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
        PoiLikeOperDb.getInstance().addPoiLikeRecord(poiLikeRecordBean);
        String numStr = like_tv.getText().toString();
        try{
            int num = Integer.parseInt(numStr);
            num += 1;
            // A parsed count that is still zero or less after the increment, such as "-5" becoming
            // -4, shows the sLike word instead.
            if (num > 0) {
                like_tv.setText(num + "");
            } else {
                like_tv.setText(mContext.getString(com.login.R.string.sLike));
            }
        }catch (Exception e){
            String likeWord = mContext.getString(com.login.R.string.sLike);
            like_tv.setText(numStr.equals(likeWord) ? "1" : likeWord);
        }
    }

    /**
     * The record is removed before the label changes. Example: "13" becomes "12", and "1" becomes
     * 0, which shows the sLike word.
     */
    public void disLikeSuccess(){
        isLike = false;
        PoiLikeOperDb.getInstance().delPoiLikeRecord(poiLikeRecordBean);
        like_img.setImageResource(com.login.R.drawable.icon_like);
        String numStr = like_tv.getText().toString();
        try{
            int num = Integer.parseInt(numStr);
            num -= 1;
            if (num > 0) {
                like_tv.setText(num + "");
            } else {
                like_tv.setText(mContext.getString(com.login.R.string.sLike));
            }
        }catch (Exception e){
            // Any label that is not a number, including the sLike word, is reset to that word.
            like_tv.setText(mContext.getString(com.login.R.string.sLike));
        }
    }

    /**
     * Reports the locally known state from the last initLike, likeSuccess or disLikeSuccess.
     */
    public boolean isLike(){
        return isLike;
    }

    public void setPoiBaseBtnClickCallback(PoiBaseBtnClickCallback callback) {
        this.mClickCallback = callback;
    }

    /**
     * Receives the R.id of the tapped entry: check map, favorite, share, navigate, modify info or
     * like.
     */
    public interface PoiBaseBtnClickCallback {
        void onClick(int viewId);
    }

}
