/*
 * Backs a RecyclerView list of recommended points of interest, mostly hotels, with every row
 * inflated from one general item layout. Callers load rows through setData or either addDatas
 * overload, and each of these also records the map center used for distance text. onBindViewHolder
 * wires the row click to the optional OnItemClickListener, then hands the bean to
 * HolderView.fillView. fillView chooses the image source, summary, rating, star badge, open or
 * closed label, discount and price from flags on the bean. Because fillView reads centerx and
 * centery, the center should be set before rows bind; until then both stay at their default 0.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonUtils;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapHotelReservationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The adapter owns this list instance: callers' lists are copied in with addAll and never
     * stored, so later changes to a caller's list do not reach the adapter.
     */
    private List<RecommendPOIBean> mList = new ArrayList<RecommendPOIBean>();
    private Context context;
    private LayoutInflater mInflater;
    private String typeName;
    private int type;
    /**
     * Map center used by fillView to compute each row's distance; it is updated by setData, both
     * addDatas overloads and setMapCenter.
     */
    private float centerx;
    private float centery;
    private BitmapUtils bitmapUtils;
    private FilterConditionBean filterBean;
    private OnItemClickListener onItemclickListener;
    public MapHotelReservationAdapter(Context context,FilterConditionBean filterBean) {
        this.context=context;
        this.mInflater =LayoutInflater.from(context);
        this.filterBean=filterBean;
        // The field is still null when passed here, so the returned instance is what gets kept; it
        // is used only for rows that take the local-image path in fillView.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
    }
    /**
     * Replaces all rows. The parameter shadows the field, hence this.mList; a null list or a
     * filterBean without a point throws, unlike the four-argument addDatas which tolerates a null
     * list.
     */
    public void setData(List<RecommendPOIBean>mList,FilterConditionBean filterBean){
        this.centerx=filterBean.getmPoint().x;
        this.centery=filterBean.getmPoint().y;
        // Clearing and refilling keeps the same list instance, which getDatas hands out.
        this.mList.clear();
        this.mList.addAll(mList);
        notifyDataSetChanged();
        this.filterBean=filterBean;
    }
    /**
     * Appends rows and moves the center without touching filterBean; a null list throws in addAll.
     */
    public void addDatas(List<RecommendPOIBean>mList,MPoint mPoint){
        this.centery=mPoint.y;
        this.centerx=mPoint.x;
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }
    /**
     * Updates the center without notifying, so distances already on screen keep their old values
     * until those rows are bound again.
     */
    public void setMapCenter(MPoint mPoint){
        this.centerx=mPoint.x;
        this.centery=mPoint.y;
    }
    /**
     * isLoadMore true appends, false replaces; a null or empty list is skipped, so for example
     * isLoadMore false with null just empties the adapter. mPoint must be non-null.
     */
    public void addDatas(List<RecommendPOIBean>mList,boolean isLoadMore,FilterConditionBean filterBean,MPoint mPoint){
        this.filterBean=filterBean;
        this.centerx=mPoint.x;
        this.centery=mPoint.y;
        if(isLoadMore){
            if(null!=mList&&mList.size()>0){
                this.mList.addAll(mList);
            }
        }else{
            this.mList.clear();
            if(null!=mList&&mList.size()>0){
                this.mList.addAll(mList);
            }
        }
        notifyDataSetChanged();
    }
    public void setTypeAndName(int type,String typeName){
        this.typeName=typeName;
        this.type=type;
    }
    /**
     * Receives the row's root view, its bound position and the bean at that position.
     */
    public interface OnItemClickListener{
        void onItemClick(View view,int postion,Object data);
    }
    public void setOnItemclickListener(OnItemClickListener onItemclickListener){
        this.onItemclickListener=onItemclickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout params.
        View convertView=mInflater.inflate(R.layout.item_list_general,parent,false);
        HolderView holderView=new HolderView(convertView);
        return holderView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final HolderView holderView= (HolderView) holder;
        holderView.imgView.setTag(position);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks on already bound rows.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemclickListener!=null)
                onItemclickListener.onItemClick(holderView.itemView,position,mList.get(position));
            }
        });
        holderView.fillView(mList.get(position),position);
    }

    @Override
    public int getItemCount() {
        return mList !=null? mList.size():0;
    }

    /**
     * Looks up each child view once per inflated row, mixing ids from this module's R and from
     * com.login.R.
     */
    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        TextView nameView;
        TextView priceView;
        View llHotelInfoView;
        RelativeLayout llStarLayout;
        TextView avisTextView;
        TextView contentDescView;
        TextView distanceView;
        TextView roomRemainTv;
        RatingBar hotelRating;
        ImageView imgView;
        TextView couText;
        TextView readNumber;
        TextView likeNumber;
        View divideView;
        View readNumLayout;
        View likeLayout;
        View starLayout,giftLL;
        ImageView netImageView;
        TextView ownerTextView;
        ImageView starView;
        TextView giftTv;
        SimpleDraweeView onlineHotelImg;
        View hotelCouponLayout;
        TextView hotelCouponTv;
        TextView hotelBasePriceTv;
        TextView openTv,closeTv;
        public View itemView;

        public HolderView(View convertView) {
            super(convertView);
            itemView=convertView;
            imgView= (ImageView) convertView.findViewById(R.id.img);
            llHotelInfoView=convertView.findViewById(R.id.layout_fooptprint_info);
            nameView= (TextView) convertView.findViewById(com.login.R.id.textview_title);
            priceView= (TextView) convertView.findViewById(com.login.R.id.price);
            llStarLayout = (RelativeLayout) convertView.findViewById(R.id.llRating);
            contentDescView= (TextView) convertView.findViewById(com.login.R.id.textview_content);
            distanceView= (TextView) convertView.findViewById(com.login.R.id.textview_distance);
            hotelRating=(RatingBar)convertView.findViewById(com.login.R.id.footprint_rating);
            couText = (TextView) convertView.findViewById(com.login.R.id.percentage);
            // couText, starLayout and ownerTextView are set again on every fillView call, so these
            // values only matter before the first bind.
            couText.setVisibility(View.VISIBLE);
            avisTextView= (TextView) convertView.findViewById(com.login.R.id.textview_avis);
            readNumber=(TextView)convertView.findViewById(com.login.R.id.textview_read);
            likeNumber=(TextView)convertView.findViewById(com.login.R.id.textview_like);
            starLayout= convertView.findViewById(com.login.R.id.layout_star);
            ownerTextView=(TextView)convertView.findViewById(com.login.R.id.textview_owner);
            starView=(ImageView)convertView.findViewById(com.login.R.id.imageview_star);
            starLayout.setVisibility(View.GONE);
            ownerTextView.setVisibility(View.VISIBLE);
            giftTv=(TextView)convertView.findViewById(com.login.R.id.textview_boobuz_gift);
            giftLL=convertView.findViewById(com.login.R.id.ll_boobuz_gift);
            // The time label is hidden once here and is not touched by fillView.
            convertView.findViewById(com.login.R.id.textview_time).setVisibility(View.GONE);
            netImageView=(ImageView)convertView.findViewById(com.login.R.id.img_net);
            roomRemainTv=(TextView)convertView.findViewById(com.login.R.id.textview_room_remain);
            hotelCouponLayout=convertView.findViewById(com.login.R.id.layout_hotel_coupon);
            hotelCouponTv=(TextView)convertView.findViewById(com.login.R.id.coupon_text);
            hotelBasePriceTv=(TextView)convertView.findViewById(com.login.R.id.textview_original_price);
            openTv=(TextView)convertView.findViewById(com.login.R.id.textview_open);
            closeTv=(TextView)convertView.findViewById(com.login.R.id.textview_close);

            likeLayout=convertView.findViewById(com.login.R.id.layout_like);
            readNumLayout=convertView.findViewById(com.login.R.id.layout_read);
            onlineHotelImg= (SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);
            divideView=convertView.findViewById(R.id.divide);
        }
        /**
         * Rows are recycled, so every view changed in one branch must be set in the others too.
         * The first branch on isHaveOnlieInfo picks image, rating and summary; the shared part
         * that follows sets labels, badges and price.
         */
        public void fillView(RecommendPOIBean poiBean,int postion){
            divideView.setVisibility(View.VISIBLE);
            // Without online info the rating is fixed at 5 and the review, like and read counts
            // are hidden; whether hotelSummary exists picks how the image URL is built.
            if(!poiBean.isHaveOnlieInfo){
                hotelRating.setRating(5);
                avisTextView.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                readNumLayout.setVisibility(View.GONE);
                if(poiBean.hotelSummary!=null){
                    String dis;
                    contentDescView.setText(poiBean.getM_strSummary());
                    onlineHotelImg.setVisibility(View.VISIBLE);
                    // Distance is computed from the bean's coordinates to the current center and
                    // rendered as text by SearchLogic.
                    dis= SearchLogic.getInstance().getDis(poiBean.getM_fPtX(),poiBean.getM_fPtY(),centerx, centery);
                    distanceView.setText(dis);
                    ImageLoader.loadImage(onlineHotelImg, CommonUtils.getExpediaPicUrl(poiBean.hotelSummary.getThumbNailUrl(), true));
                }else{
                    onlineHotelImg.setVisibility(View.VISIBLE);
                    // The picture id is turned into a string by concatenation; an empty URL falls
                    // back to the bundled placeholder drawable.
                    String onlinePicUrl=Tools.getOnlinePicUrl(poiBean.m_sOnlineRelativePath, poiBean.m_lPicId+"", true);
                    if(onlinePicUrl.isEmpty()){
                        ImageLoader.loadDrawable(onlineHotelImg, com.login.R.drawable.poiphoto_50);
                    }else {
                        ImageLoader.loadImage(onlineHotelImg,onlinePicUrl);
                    }
                    if(poiBean.getM_strSummary() != null)
                        contentDescView.setText(poiBean.getM_strSummary());
                    else
                        contentDescView.setText("");
                    String dis = SearchLogic.getInstance().getDis(poiBean.m_fPtX, poiBean.m_fPtY, centerx, centery);
                    distanceView.setText(dis);
                }
            }else {
                // With online info the rating comes from m_fRank. The online image is hidden first
                // and shown again only when isOnlineInfo is set; otherwise PoiUtils loads the
                // picture into imgView and netImageView.
                hotelRating.setRating(poiBean.m_fRank);
                onlineHotelImg.setVisibility(View.GONE);
                likeLayout.setVisibility(View.VISIBLE);
                readNumLayout.setVisibility(View.VISIBLE);
                avisTextView.setVisibility(View.VISIBLE);
                if (poiBean.isOnlineInfo) {
                    onlineHotelImg.setVisibility(View.VISIBLE);
                    String onlinePicUrl = Tools.getOnlinePicUrl(poiBean.getM_sOnlineRelativePath(), poiBean.getM_lPicId() + "", true);
                    ImageLoader.loadImage(onlineHotelImg, onlinePicUrl);
                } else {
                    PoiUtils.setPoiListImage(context, bitmapUtils, postion, poiBean, imgView, netImageView);
                }
                if (!TextUtils.isEmpty(poiBean.getM_strSummary())) {
                    // Line breaks become spaces so the summary flows within the two-line limit set
                    // below.
                    String replace = poiBean.getM_strSummary().replace("\r\n", " ");
                    contentDescView.setText(replace);
                } else {
                    contentDescView.setText("");
                }
                String dis;
                dis = SearchLogic.getInstance().getDis(poiBean.m_fPtX, poiBean.m_fPtY, centerx, centery);
                distanceView.setText(dis);
            }


            // The text is set even when the label is hidden; for example 12 reviews gives "12"
            // followed by the localized sAvis suffix.
            avisTextView.setText(poiBean.m_nReviewNumber + context.getString(com.login.R.string.sAvis));
            // No opening time hides both labels; otherwise exactly one of open or closed shows,
            // chosen by isOpenToday.
            if (TextUtils.isEmpty(poiBean.m_sOpeningTime)) {
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            } else {
                if (poiBean.isOpenToday()) {
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                } else {
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }

            // Reset before the hotel price block, which may show the coupon layout again.
            hotelCouponLayout.setVisibility(View.GONE);
            roomRemainTv.setVisibility(View.GONE);

            nameView.setText(poiBean.m_strTitle);
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            likeNumber.setText("" + poiBean.m_nLikeNumber);
            contentDescView.setMaxLines(2);
            ownerTextView.setVisibility(View.GONE);
            // A star value outside 1 to 5 is clamped to 5, so 0 or 7 both give icon_star5_night
            // and 3 gives icon_star3_night; the drawable is looked up by name at run time.
            if (poiBean.m_bHasStarCuisine) {
                starLayout.setVisibility(View.VISIBLE);
                int starvalue = poiBean.m_nStarCuisine;
                if (starvalue < 1 || starvalue > 5) {
                    starvalue = 5;
                }
                int id = context.getResources().getIdentifier("icon_star" + starvalue + "_night", "drawable", context.getPackageName());
                starView.setImageResource(id);
                contentDescView.setMaxLines(2);
            } else {
                starLayout.setVisibility(View.GONE);
            }
            imgView.setTag(postion);
            netImageView.setTag(postion);
            readNumber.setText("" + poiBean.m_nReadNumber);
            contentDescView.setMaxLines(2);
            giftLL.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            // 100 hides the badge; any other value v shows "-(100 - v)%", so 80 shows "-20%".
            if (poiBean.m_nCoupon == 100) {
                couText.setVisibility(View.GONE);
            } else {
                couText.setVisibility(View.VISIBLE);
                couText.setText("-" + (100 - poiBean.m_nCoupon) + "%");
            }
            priceView.setText("");
            // With a hotel summary the price view shows, but it stays empty when getLowRate is
            // null because the text was cleared just above; without a summary it shows the
            // no-vacancy string when bNoVacancy is set and hides otherwise.
            if (poiBean.hotelSummary != null) {
                priceView.setVisibility(View.VISIBLE);
                if (poiBean.hotelSummary.getLowRate() != null) {
                    // All steps from display price to caching sit in one try, so an exception
                    // partway skips the remaining steps and leaves the bean's cached price flags
                    // as they were.
                    try {
                        float basePrice;
                        float systemPrice = poiBean.hotelSummary.getDisplayPrice();
                        poiBean.hotelSummary.getGrossProfitOnline();
                        int currency = UnitConvert.getCurrencyByStr(poiBean.hotelSummary.getCurrencyCode());
                        Tools.setPrice(context, priceView, systemPrice, currency, true,false,true);
                        basePrice = poiBean.hotelSummary.getBasePrice();
                        int coupon = poiBean.hotelSummary.getCoupon();
                        if (coupon == 100) {
                            hotelCouponLayout.setVisibility(View.GONE);
                        } else {
                            // Adds strike-through to the original price while keeping the paint's
                            // existing flags.
                            hotelBasePriceTv.getPaint().setFlags(hotelBasePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            hotelCouponLayout.setVisibility(View.VISIBLE);
                            // Same discount format as the row badge: a coupon of 75 shows "-25%".
                            hotelCouponTv.setText("-" + (100 - coupon) + "%");
                            int currency2 = UnitConvert.getCurrencyByStr(poiBean.hotelSummary.getCurrencyCode());
                            Tools.setPrice(context, hotelBasePriceTv, basePrice, currency2, false,false,true);

                        }
                        giftLL.setVisibility(View.GONE);
                        roomRemainTv.setVisibility(View.GONE);
                        // fillView writes to the bean: it stores the shown price and marks it
                        // present, so beans in mList carry the price once their row has been
                        // bound.
                        poiBean.m_fExpediaPrice = systemPrice;
                        poiBean.m_bHasExpediaPrice = true;
                    } catch (Exception e) {
                    }
                }

            } else if (poiBean.bNoVacancy) {
                priceView.setVisibility(View.VISIBLE);
                // The int overload resolves the string resource for the current locale.
                priceView.setText(com.login.R.string.sNoVacancy);
            } else {
                priceView.setVisibility(View.GONE);
            }

            // Taps on the network image are passed on to imgView, so both views share whatever
            // click handling imgView has.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgView.performClick();
                }
            });
        }
    }
    /**
     * Returns the adapter's own list, not a copy; changes made through it alter the rows without
     * notifying the RecyclerView.
     */
    public List<RecommendPOIBean> getDatas(){
        return mList;
    }

}
