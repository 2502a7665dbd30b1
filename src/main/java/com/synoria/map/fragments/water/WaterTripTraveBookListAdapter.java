/*
 * Displays a list of recommended places as cards in a RecyclerView and opens a detail screen when
 * a card's image or info area is tapped. Each card shows the title, review, read and like counts,
 * rating, summary, distance from a reference point, price with an optional discount badge, and a
 * picture. The column count chosen before view holders are created decides which item layout is
 * inflated. The reference point starts as the position from CTopWnd.GetPosition and can be
 * replaced by setCenter or addDatas. addDatas refills the adapter's list in place and rebinds
 * everything.
 */
package com.synoria.map.fragments.water;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TourRouteActivity;
import com.synoria.map.TravelbookActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class WaterTripTraveBookListAdapter extends RecyclerView.Adapter<WaterTripTraveBookListAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in, so addDatas changes the caller's list
     * too. The whole list, not just one item, is handed to the detail screen.
     */
    private List<RecommendPOIBean> tripBeans;
    private LayoutInflater mInflater;
    private ScrollToLastCallback callback;
    private FilterConditionBean filterConditionBean;
    private String typeName;
    /**
     * centerx and centery form the reference point passed to SearchLogic.getDis, in the same x/y
     * units as MPoint.
     */
    private float centerx;
    private float centery;
    /**
     * Defaults to false, so taps open TravelbookActivity unless setTrip(true) is called.
     */
    private boolean isTrip;
    private BitmapUtils bitmapUtils;
    private boolean isOnline = false;
    private RecyclerView mListView;
    private Context context;
    /**
     * Only 2 (item_list_general_water) and 1 (item_list_general) select a layout in
     * onCreateViewHolder.
     */
    private int showColumn = 1;

    /**
     * Only stores the value. Holders that already exist keep their inflated layout, and the new
     * count applies to holders created afterwards.
     */
    public void setItmeLayout(int showColumn){
        this.showColumn = showColumn;
    }

    public int getItmeLayout(){
        return this.showColumn;
    }

    /**
     * The current position is read once here as the starting distance reference. previousLayoutNum
     * becomes the initial column count.
     */
    public WaterTripTraveBookListAdapter(Context context, List<RecommendPOIBean> tripBeans, FilterConditionBean filterConditionBean, String recommendTypeName, int previousLayoutNum) {
        this.context = context;
        this.typeName = recommendTypeName;
        this.tripBeans = tripBeans;
        mInflater = LayoutInflater.from(context);
        MPoint currentPos = CTopWnd.GetPosition();
        centerx = currentPos.x;
        centery = currentPos.y;
        this.filterConditionBean = filterConditionBean;
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
        this.showColumn = previousLayoutNum;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // With a null root, the inflated item does not get layout params from a parent, so the
        // root's XML layout attributes are not applied at inflation time.
        if(showColumn == 2) {
            view = mInflater.inflate(R.layout.item_list_general_water, null);
        }else if(showColumn == 1){
            view = mInflater.inflate(R.layout.item_list_general, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.fillTripView(tripBeans.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero items instead of failing.
        return tripBeans != null ? tripBeans.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView priceView;
        TextView timeView;
        TextView contentDescView;
        TextView distanceView;
        TextView avisTextView;
        TextView readNumber;
        TextView likeNumber;
        TextView coupTextView;
        ImageView imgView;
        ImageView onLineImg;
        View infoView;
        View ll_ticket_info;
        RatingBar scoreRating;
        TextView giftTv;
        View giftLL;

        ImageView  netImageView;
        TextView orginalPriceText;
        View originalCouponView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.img);
            onLineImg = itemView.findViewById(R.id.online_hotel_img);
            // infoView and ll_ticket_info are both looked up by the same id, so they refer to the
            // same view.
            infoView = itemView.findViewById(R.id.layout_fooptprint_info);
            ll_ticket_info = itemView.findViewById(R.id.layout_fooptprint_info);
            View convertView = itemView;
            titleView = (TextView) convertView.findViewById(com.login.R.id.textview_title);
            priceView = (TextView) convertView.findViewById(com.login.R.id.price);
            priceView.setVisibility(View.VISIBLE);
            contentDescView = (TextView) convertView.findViewById(com.login.R.id.textview_content);
            distanceView = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
            scoreRating = (RatingBar) convertView.findViewById(com.login.R.id.footprint_rating);
            timeView = (TextView) convertView.findViewById(com.login.R.id.textview_time);
            timeView.setVisibility(View.GONE);
            avisTextView = (TextView) convertView.findViewById(com.login.R.id.textview_avis);
            readNumber = (TextView) convertView.findViewById(com.login.R.id.textview_read);
            likeNumber = (TextView) convertView.findViewById(com.login.R.id.textview_like);
            coupTextView = (TextView) convertView.findViewById(com.login.R.id.coupon_text);
            distanceView.setVisibility(View.VISIBLE);
            giftTv= (TextView) convertView.findViewById(com.login.R.id.textview_boobuz_gift);
            giftLL=  convertView.findViewById(com.login.R.id.ll_boobuz_gift);
            netImageView  = (ImageView) convertView.findViewById(com.login.R.id.img_net);

            orginalPriceText = (TextView) convertView.findViewById(com.login.R.id.textview_original_price);
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's existing flags and draws the
            // original price crossed out.
            orginalPriceText.getPaint().setFlags(orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalCouponView=convertView.findViewById(com.login.R.id.layout_hotel_coupon);
        }

        /**
         * Holders are recycled, so every view whose visibility varies between items is set
         * explicitly on each bind. Otherwise a card would keep the state of the item it showed
         * before.
         */
        private void fillTripView(final RecommendPOIBean recommendPOIBean, final int position) {
            titleView.setText(recommendPOIBean.m_strTitle);
            // The review count is joined directly to the localized sAvis string with no separator.
            avisTextView.setText(recommendPOIBean.m_nReviewNumber + context.getString(com.login.R.string.sAvis));
            readNumber.setText(recommendPOIBean.m_nReadNumber + "");
            likeNumber.setText(recommendPOIBean.m_nLikeNumber + "");
            scoreRating.setRating(recommendPOIBean.m_fRank);
            timeView.setText(Tools.getShowTimeString(context , recommendPOIBean.m_lDateTime));
            if (!TextUtils.isEmpty(recommendPOIBean.getM_strSummary())) {
                contentDescView.setText(recommendPOIBean.getM_strSummary());
                contentDescView.setVisibility(View.VISIBLE);
            } else {
                contentDescView.setVisibility(View.GONE);
            }
            // The distance is measured from the item's point to the adapter's current center, so a
            // later setCenter changes it only on the next bind.
            String distanceStr = SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, centerx, centery);
            distanceView.setText(distanceStr);
            // These views are reset to visible first, and the price branch below hides any that do
            // not apply.
            coupTextView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            originalCouponView.setVisibility(View.VISIBLE);
            // A positive price shows the formatted price, the original price when one is derived,
            // and a percent badge.
            if(recommendPOIBean.m_nPrice>0){
                String price =  UnitConvert.getShowPriceWithUnit(Tools.getViatorShowPrice( recommendPOIBean.m_nPrice), recommendPOIBean.m_nUnit, false, true);
                priceView.setText(price);
                float oPrice = Tools.getViatorOriPrice(recommendPOIBean.m_nPrice,recommendPOIBean.m_nCoupon);
                if(oPrice>0){
                    Tools.setPrice(context, orginalPriceText, oPrice, recommendPOIBean.m_nUnit, true, false, true);
                }
                Tools.getViatorGiftPrice(recommendPOIBean.m_nPrice);
                contentDescView.setMaxLines(3);
                giftLL.setVisibility(View.GONE);
                int coupon= Tools.getViatorCoupon(recommendPOIBean.m_nPrice,recommendPOIBean.m_nCoupon);
                // The badge shows the complement of the coupon value. For example, if
                // getViatorCoupon returns 80, the text becomes "-20%".
                String text = "-"+(100-coupon)+ "%";
                coupTextView.setText(text);
                // A coupon of 0 or 100 hides the badge, so a "-100%" or "-0%" label is never
                // visible.
                if (coupon!=100&&coupon!=0){
                    coupTextView.setVisibility(View.VISIBLE);
                }else {
                    coupTextView.setVisibility(View.GONE);
                }

            }else {
                // For a zero or negative price, Tools.setPrice formats the raw value into
                // priceView, and the original-price and coupon area is hidden.
                Tools.setPrice(context, priceView, recommendPOIBean.m_nPrice, recommendPOIBean.m_nUnit, true, false, true);

                originalCouponView.setVisibility(View.GONE);

                contentDescView.setMaxLines(3);
                giftLL.setVisibility(View.GONE);
            }

            // Online items load their picture with Glide into a separate ImageView. Other items go
            // through PoiUtils with the xUtils BitmapUtils configured in the constructor.
            if(recommendPOIBean.isOnlineInfo) {
                imgView.setVisibility(View.GONE);
                onLineImg.setVisibility(View.VISIBLE);
                // The URL is built from the item's relative path and its picture id turned into a
                // string.
                String picurl = com.synoria.utils.Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath, recommendPOIBean.m_lPicId + "", true);
                RequestOptions options = new RequestOptions()
                        .placeholder(com.login.R.drawable.poiphoto_loading)//默认图路径
                        .fitCenter()
                        .centerCrop()
                        .error(com.login.R.drawable.poiphoto_loading_fail)//加载失败，显示的图
                        .diskCacheStrategy(DiskCacheStrategy.ALL);// 缓存全尺寸
                // Glide is bound to the adapter's context, so the request follows that context's
                // lifecycle.
                Glide.with(context).load(picurl).apply(options).into(onLineImg);

            }else{
                imgView.setVisibility(View.VISIBLE);
                onLineImg.setVisibility(View.GONE);
                PoiUtils.setPoiListImage(context, bitmapUtils, position, recommendPOIBean, imgView, netImageView);
            }

            // A tap on the network-image overlay is forwarded to imgView, so both views share one
            // navigation path.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgView.performClick();
                }
            });
            // The listener is replaced on every bind and captures the position at bind time.
            // isTrip is read when the tap happens, so setTrip takes effect on the next tap without
            // a rebind.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tripBeans != null && tripBeans.size() > 0) {
                        if (isTrip) {
                            Intent intent = new Intent(context, TourRouteActivity.class);
                            intent.putExtra("isFromShop", true);
                            // The cast succeeds only if the list's implementation is Serializable,
                            // as ArrayList is. The receiving screen gets the full list plus the
                            // tapped index.
                            intent.putExtra("bean", (Serializable) tripBeans);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, TravelbookActivity.class);
                            intent.putExtra("bean", (Serializable) tripBeans);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // Does the same as the image listener, so tapping the text area opens the same screen.
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tripBeans != null && tripBeans.size() > 0) {
                        if (isTrip) {
                            Intent intent = new Intent(context, TourRouteActivity.class);
                            intent.putExtra("isFromShop", true);
                            intent.putExtra("bean", (Serializable) tripBeans);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, TravelbookActivity.class);
                            intent.putExtra("bean", (Serializable) tripBeans);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public void setCallback(ScrollToLastCallback scrollToLastCallback) {
        this.callback = scrollToLastCallback;
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old distance until they
     * are rebound.
     */
    public void setCenter(float centerx, float centery) {
        this.centerx = centerx;
        this.centery = centery;
    }

    public boolean isTrip() {
        return isTrip;
    }

    /**
     * Chooses between TourRouteActivity, which also receives isFromShop=true, and
     * TravelbookActivity for later taps.
     */
    public void setTrip(boolean trip) {
        isTrip = trip;
    }

    /**
     * Replaces the contents of the existing list rather than appending. A null or empty list
     * leaves the adapter empty, and a null position keeps the previous center.
     */
    public void addDatas(List<RecommendPOIBean> list, FilterConditionBean filterConditionBean, MPoint position) {

        this.filterConditionBean =filterConditionBean;
        if(position!=null){
            centerx=position.x;
            centery=position.y;
        }
        // If the caller passes the adapter's own list back in, this clear empties it before addAll
        // runs, so the result is an empty list.
        tripBeans.clear();
        if (list!=null&&list.size()>0){
            tripBeans.addAll(list);
        }
        // A full data-set change makes every visible row rebind, picking up the new center and
        // items.
        notifyDataSetChanged();
    }

    /**
     * Only records the flag. Binding does not read it; each item's own isOnlineInfo decides how
     * its image loads.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
