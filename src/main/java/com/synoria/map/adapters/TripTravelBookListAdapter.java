/*
 * Fills a ListView with RecommendPOIBean rows showing the title, review, read and like counts,
 * rating, summary, distance from a center point, price with discount and a picture. The center
 * comes from CTopWnd.GetPosition() at construction and can be replaced by setCenter or addDatas;
 * distances are recomputed on each bind through SearchLogic. getView reuses rows through a
 * ViewHolder kept as the view tag and, once a ListView and callback are set, calls the callback as
 * the end of the list comes near. Taps on the picture or info area pass the converted list and
 * bean to SearchLogic, or open TravelbookActivity with the raw list.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TravelbookActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class TripTravelBookListAdapter extends BaseAdapter{
    private Context context;
    /**
     * The caller's list is kept by reference, so addDatas clears and refills that same list
     * object; it must not be null when addDatas is called.
     */
    private List<RecommendPOIBean> tripBeans;
    private LayoutInflater mInflater;
    /**
     * Point from which each row's distance is measured, together with centery.
     */
    private float centerx;
    private float centery;
    private BitmapUtils bitmapUtils;
    private boolean isOnline=false;
    private FilterConditionBean filterConditionBean;
    private ScrollToLastCallback callback;
    private ListView mListView;
    private String typeName;
    /**
     * Decides what a tap on the info area does: a full POI view through SearchLogic when true,
     * TravelbookActivity when false.
     */
    private boolean isTrip;

    public TripTravelBookListAdapter(Context context, List<RecommendPOIBean> tripBeans, FilterConditionBean f, String typeName) {
        super();
        this.context = context;
        this.typeName=typeName;
        this.tripBeans = tripBeans;
        mInflater = LayoutInflater.from(context);
        // Taken once here; later moves are seen only through setCenter or addDatas.
        MPoint mapPoint= CTopWnd.GetPosition();
        centerx = mapPoint.x;
        centery = mapPoint.y;
        filterConditionBean=f;
        bitmapUtils= Utils.configBitmapUtil(context,bitmapUtils,true, Tools.getPhotoPath(context));
    }
    public void setListView(ListView listView){
        this.mListView=listView;
    }

    public void setCallback(ScrollToLastCallback callback){
        this.callback=callback;
    }

    public void setCenter(float x,float y){
        centerx=x;
        centery=y;
    }

    public boolean isTrip() {
        return isTrip;
    }

    public void setTrip(boolean trip) {
        isTrip = trip;
    }

    @Override
    public int getCount() {
        return tripBeans==null?0:tripBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A null or empty list leaves the adapter empty, while the filter is always replaced.
     */
    public void addDatas(List<RecommendPOIBean> list, FilterConditionBean f , MPoint center) {
        filterConditionBean = f;
        if (center != null) { // without a new center the current one is kept
        	centerx = center.x;
        	centery = center.y;
        }

        tripBeans.clear();
        if((list!= null) && (list.size()>0))
                tripBeans.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img);
            holder.onLineImg = (SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);            
            holder.infoView=convertView.findViewById(R.id.layout_fooptprint_info);
            holder.ll_ticket_info=convertView.findViewById(R.id.layout_fooptprint_info);
            holder.titleView=((TextView)convertView.findViewById(com.login.R.id.textview_title));
            holder.priceView=((TextView)convertView.findViewById(com.login.R.id.price));
            holder.priceView.setVisibility(View.VISIBLE);
            holder.contentDescView=((TextView)convertView.findViewById(com.login.R.id.textview_content));
            holder.distanceView=((TextView)convertView.findViewById(com.login.R.id.textview_distance));
            holder.scoreRating=((RatingBar)convertView.findViewById(com.login.R.id.footprint_rating));
            holder.timeView=((TextView)convertView.findViewById(com.login.R.id.textview_time));
            holder.timeView.setVisibility(View.GONE);
            holder.avisTextView=((TextView)convertView.findViewById(com.login.R.id.textview_avis));
            holder.readNumber=((TextView)convertView.findViewById(com.login.R.id.textview_read));
            holder.likeNumber=((TextView)convertView.findViewById(com.login.R.id.textview_like));
            holder.coupTextView=((TextView)convertView.findViewById(com.login.R.id.coupon_text));
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.giftTv=((TextView)convertView.findViewById(com.login.R.id.textview_boobuz_gift));
            holder.giftLL=convertView.findViewById(com.login.R.id.ll_boobuz_gift);
            holder.netImageView = (ImageView)convertView.findViewById(com.login.R.id.img_net);
            holder.orginalPriceText=(TextView)convertView.findViewById(com.login.R.id.textview_original_price);
            // The strike-through flag is ORed into the existing paint flags once per created row;
            // reused rows keep it.
            holder.orginalPriceText.getPaint().setFlags(holder.orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalCouponView=convertView.findViewById(com.login.R.id.layout_hotel_coupon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Asks for more data when the last visible position lies between count minus 20 and count;
        // for example, with 50 rows and row 35 last visible, 30 <= 35 <= 50 holds, so the callback
        // fires on each bind while in that window.
        if(mListView!=null&&callback!=null){
            int firstVisibleItem=mListView.getLastVisiblePosition();
                if((getCount() -20)<=firstVisibleItem&&firstVisibleItem<=getCount() ){
                    callback.onScrollToLast(position);
                }
        }

        holder.imgView.setTag(Integer.valueOf(position));
        holder.fillTripView(tripBeans.get(position),position);
        return convertView;
    }


    public class ViewHolder implements Serializable {
        ImageView imgView,netImageView;
        SimpleDraweeView onLineImg;
        TextView titleView,priceView,contentDescView,distanceView,avisTextView,readNumber,likeNumber,coupTextView,timeView,giftTv,orginalPriceText;
        RatingBar scoreRating;
        View infoView,ll_ticket_info,giftLL,originalCouponView;

        /**
         * Every visibility is reset on each bind, because a recycled row would otherwise keep the
         * state of the row it showed before.
         */
        private void fillTripView(final RecommendPOIBean tripBean, final int position){
            titleView.setText(tripBean.m_strTitle);
            avisTextView.setText(tripBean.m_nReviewNumber + context.getString(com.login.R.string.sAvis));
            readNumber.setText(tripBean.m_nReadNumber+"");
            likeNumber.setText(tripBean.m_nLikeNumber+"");
            scoreRating.setRating(tripBean.m_fRank);
            timeView.setText(Tools.getShowTimeString(context, tripBean.m_lDateTime));
            contentDescView.setText  (tripBean.getM_strSummary());
            // Computed on every bind from the current center, so after setCenter the distances
            // refresh on the next redraw.
            String distance = SearchLogic.getInstance().getDis(tripBean.m_fPtX, tripBean.m_fPtY, centerx, centery);
            distanceView.setText(distance);
            coupTextView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            originalCouponView.setVisibility(View.VISIBLE);

            if(tripBean.m_nPrice > 0){
                int price = Tools.getViatorShowPrice(tripBean.m_nPrice);
                String priceStr = UnitConvert.getShowPriceWithUnit(price, tripBean.m_nUnit, false, true);
                priceView.setText(priceStr);
                
                // The struck-through original price text is set only when the computed original
                // price is positive.
                float orPrice = Tools.getViatorOriPrice(tripBean.m_nPrice,tripBean.m_nCoupon);
                if(orPrice > 0){
                	Tools.setPrice(context, orginalPriceText, orPrice, tripBean.m_nUnit, true, false, true);
                }

                Tools.getViatorGiftPrice(tripBean.m_nPrice);
                contentDescView.setMaxLines(2);
                giftLL.setVisibility(View.GONE);

                int couPercentage = Tools.getViatorCoupon(tripBean.m_nPrice, tripBean.m_nCoupon);
                // The label is the remainder to 100: a couPercentage of 80 shows "-20%", and 0 or
                // 100 hides the label.
                String couPercentageString ="-"+(100-couPercentage)+"%";
                coupTextView.setText(couPercentageString);
                if(couPercentage == 100 || couPercentage == 0)
                    coupTextView.setVisibility(View.GONE);
                else
                    coupTextView.setVisibility(View.VISIBLE);                
                
            }else{
                // A zero or negative price goes to setPrice as it is, and the original price and
                // coupon block is hidden.
                Tools.setPrice(context, priceView, tripBean.m_nPrice, tripBean.m_nUnit, true,false, true);
                originalCouponView.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);
                giftLL.setVisibility(View.GONE);
            }

            // Online items load from a URL into the Fresco view; others go through PoiUtils into
            // the plain image view, and each branch hides the other view.
            if (tripBean.isOnlineInfo) {
                imgView.setVisibility(View.GONE);
                onLineImg.setVisibility(View.VISIBLE);
                String fullPath = Tools.getOnlinePicUrl(tripBean.m_sOnlineRelativePath, tripBean.m_lPicId + "" , true);
                ImageLoader.loadImage(onLineImg, fullPath);
            } else {
                imgView.setVisibility(View.VISIBLE);
                onLineImg.setVisibility(View.GONE);
                PoiUtils.setPoiListImage(context, bitmapUtils, position, tripBean, imgView, netImageView);
            }
            // A tap on the network icon acts as a tap on the picture.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgView.performClick();
                }
            });
            // The listeners are assigned again on each bind, so they capture this row's bean and
            // position rather than those of the row the view showed before.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Each tap converts the whole list and the tapped bean through PoiLogic before
                	// handing them to SearchLogic.
                	if(tripBeans != null && tripBeans.size() > 0){
                        if (isTrip){
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance()
                                    .recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance()
                                    .recommendPOI2InfoBar(tripBean, null, typeName, true),1,position);
                        }else{
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance()
                                    .recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance()
                                    .recommendPOI2InfoBar(tripBean, null, typeName, true),1,position);
                        }

                	}
                }
            });
            infoView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                	if(tripBeans != null && tripBeans.size() > 0){
                        if (isTrip){
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context, PoiLogic.getInstance()
                                    .recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance()
                                    .recommendPOI2InfoBar(tripBean, null, typeName, true),1,position);
                        }else{
                            Intent intent = new Intent(context, TravelbookActivity.class);
                            // The cast needs the list's runtime class to be Serializable, as
                            // ArrayList is; the receiving activity gets the list and the tapped
                            // index.
                            intent.putExtra("bean", (Serializable) tripBeans);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                	}
                }
            });
        }

    }
    
    public void setIsOnline(boolean isFromOnlineSearch){
    	this.isOnline = isFromOnlineSearch;
    }
}
