/*
 * Binds RecommendPOIBean rows to a RecyclerView. Each row shows a title, review, read and like
 * counts, a rating, a summary, a distance, a price with an optional struck-through original price
 * and a discount badge, and an image. Distances are computed at bind time against a center point
 * that starts at CTopWnd.GetPosition() and can be moved by setCenter or addDatas. A row click goes
 * to the registered listener. Clicks on the image or the info area convert the whole list and the
 * clicked bean through PoiLogic and pass them to SearchLogic with the row position.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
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

public class BookingRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller; addDatas clears and refills it in place, so it must be non-null and
     * modifiable.
     */
    private List<RecommendPOIBean> tripBeans;
    /**
     * Reference point for every row's distance text; it is changed by the constructor, setCenter
     * and addDatas.
     */
    private float centerx, centery;
    private FilterConditionBean filterConditionBean;
    private BitmapUtils bitmapUtils;
    private boolean isTrip;
    private String typeName;
    private ListView mListView;
    private ScrollToLastCallback callback;
    private boolean isOnline =false;

    public void setIsOnline(boolean online){
        isOnline = online;
    }
    /**
     * Always replaces the whole contents and never appends. The filter is replaced each time. A
     * null mPoint keeps the previous center, so distances stay relative to the old point.
     */
    public void addDatas(List<RecommendPOIBean> items, FilterConditionBean filterConditionBean, MPoint mPoint) {
        this.filterConditionBean = filterConditionBean;
        if (mPoint != null) {
            centerx = mPoint.x;
            centery = mPoint.y;
        }
        tripBeans.clear();
        if (items != null && items.size() > 0) {
            tripBeans.addAll(items);
        }
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemclickListener;

    public void setOnItemclickListener(OnItemClickListener mListener) {
        this.onItemclickListener = mListener;
    }

    public BookingRecommendAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean filterConditionBean, String typeName) {
        this.context = context;
        this.typeName =typeName;
        this.tripBeans = list;
        mInflater = LayoutInflater.from(context);
        // The first center comes from the current position at construction, so distances are ready
        // before setCenter or addDatas runs.
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
        this.filterConditionBean = filterConditionBean;

        // Configures the BitmapUtils for this context with the true flag and the cache folder from
        // Tools.getPhotoPath.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
    }

    public void setCenter(float centerx, float centery) {
        this.centerx = centerx;
        this.centery = centery;
    }

    /**
     * Read by the image and info click handlers when they choose a branch.
     */
    public void setTrip(boolean trip) {
        isTrip = trip;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_list_general, parent, false);
            HolderView holderView = new HolderView(view);
            return holderView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HolderView holderView = (HolderView) holder;
            // Tags the image with this bind's position before fillView hands the image to
            // PoiUtils.setPoiListImage.
            holderView.imgView.setTag(position);
            // Attached again on every bind and captures this bind's position, so the list is read
            // at click time with that index.
            holderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemclickListener != null) {
                        onItemclickListener.onItemClick(holderView.itemView, position, tripBeans.get(position));
                    }
                }
            });
            holderView.fillView(tripBeans.get(position), position);


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return tripBeans == null ? 0 : tripBeans.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int postion, Object scource);
    }


    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        ImageView imgView, netImageView;
        SimpleDraweeView onLineImg;
        View infoView;
        View ll_ticket_info;
        TextView titleView, distanceView, priceView, timeView, avisTextView, readNumber, likeNumber, coupTextView, giftTv,orginalPriceText;
        RatingBar scoreRating;
        TextView contentDescView;
        View giftLL,originalCouponView;
        /**
         * Visibilities set here are not part of fillView. The time view stays hidden even though
         * fillView writes its text, and the price and distance views start visible.
         */
        public HolderView(View v) {
            super(v);
            itemView = v;
            imgView = (ImageView) v.findViewById(R.id.img);
            onLineImg = (SimpleDraweeView) v.findViewById(R.id.online_hotel_img);
            // infoView and ll_ticket_info are looked up with the same id and refer to the same
            // view.
            infoView = v.findViewById(R.id.layout_fooptprint_info);
            ll_ticket_info = v.findViewById(R.id.layout_fooptprint_info);
            titleView = (TextView) v.findViewById(com.login.R.id.textview_title);
            priceView = (TextView) v.findViewById(com.login.R.id.price);
            priceView.setVisibility(View.VISIBLE);
            contentDescView = (TextView) v.findViewById(com.login.R.id.textview_content);
            distanceView = (TextView) v.findViewById(com.login.R.id.textview_distance);
            scoreRating = (RatingBar) v.findViewById(com.login.R.id.footprint_rating);
            timeView = (TextView) v.findViewById(com.login.R.id.textview_time);
            timeView.setVisibility(View.GONE);
            avisTextView = (TextView) v.findViewById(com.login.R.id.textview_avis);
            readNumber = (TextView) v.findViewById(com.login.R.id.textview_read);
            likeNumber = (TextView) v.findViewById(com.login.R.id.textview_like);
            coupTextView = (TextView) v.findViewById(com.login.R.id.coupon_text);

            distanceView.setVisibility(View.VISIBLE);

            giftTv = (TextView) v.findViewById(com.login.R.id.textview_boobuz_gift);
            giftLL = v.findViewById(com.login.R.id.ll_boobuz_gift);
            netImageView = (ImageView) v.findViewById(com.login.R.id.img_net);
            orginalPriceText=(TextView)v.findViewById(com.login.R.id.textview_original_price);
            // Strike-through is added to the paint's other flags. It is set once because the
            // paint stays with the recycled view.
            orginalPriceText.getPaint().setFlags(orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalCouponView=v.findViewById(com.login.R.id.layout_hotel_coupon);
        }

        /**
         * position is needed for the image loader and the click handlers. Each bind writes every
         * text and visibility, so nothing from a recycled row remains.
         */
        public void fillView(RecommendPOIBean recommendPOIBean, int position) {

            titleView.setText(recommendPOIBean.m_strTitle);
            avisTextView.setText(recommendPOIBean.m_nReviewNumber + context.getString(com.login.R.string.sAvis));
            readNumber.setText("" + recommendPOIBean.m_nReadNumber);
            likeNumber.setText("" + recommendPOIBean.m_nLikeNumber);
            scoreRating.setRating(recommendPOIBean.m_fRank);
            timeView.setText(Tools.getShowTimeString(context, recommendPOIBean.m_lDateTime));
            contentDescView.setText(recommendPOIBean.getM_strSummary());

            // The distance is measured from the bean's point to the current center, so changing
            // the center shows only after the rows bind again.
            String dis = SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, centerx, centery);
            distanceView.setText(dis);
            coupTextView.setVisibility(View.VISIBLE);

            //price
            netImageView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            originalCouponView.setVisibility(View.VISIBLE);
            // For a positive price, the shown price and original price come from Tools helpers.
            // The badge shows 100 minus the discount, so a discount of 80 reads "-20%". Badges for
            // a discount of 0 or 100 are hidden.
            if (recommendPOIBean.m_nPrice > 0) {
                int shownprice=Tools.getViatorShowPrice(recommendPOIBean.m_nPrice);
                String priceStr = UnitConvert.getShowPriceWithUnit(shownprice, recommendPOIBean.m_nUnit, false, true);
                priceView.setText(priceStr);
                float oriPrice= Tools.getViatorOriPrice(recommendPOIBean.m_nPrice,recommendPOIBean.m_nCoupon);
                // A zero or negative original price blanks the struck text instead of showing a
                // recycled value.
                if(oriPrice>0){
                    Tools.setPrice(context, orginalPriceText, oriPrice, recommendPOIBean.m_nUnit, true, false,true);
                } else {
                    orginalPriceText.setText("");
                }
                Tools.getViatorGiftPrice(recommendPOIBean.m_nPrice);
                contentDescView.setMaxLines(2);
                giftLL.setVisibility(View.GONE);

                int discount = Tools.getViatorCoupon(recommendPOIBean.m_nPrice, recommendPOIBean.m_nCoupon);
                coupTextView.setText("-" + (100-discount) + "%");
                if(discount==100 || discount==0){
                    coupTextView.setVisibility(View.GONE);
                }else{
                    coupTextView.setVisibility(View.VISIBLE);
                }
            } else {
                Tools.setPrice(context, priceView, recommendPOIBean.m_nPrice, recommendPOIBean.m_nUnit, true, false,true);
                originalCouponView.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);
                giftLL.setVisibility(View.GONE);
            }

            //pic
            if(recommendPOIBean.isOnlineInfo){
                imgView.setVisibility(View.GONE);
                onLineImg.setVisibility(View.VISIBLE);
                String pic = Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath, "" + recommendPOIBean.m_lPicId,true);
                ImageLoader.loadImage(onLineImg, pic);
            }else {
                imgView.setVisibility(View.VISIBLE);
                onLineImg.setVisibility(View.GONE);
                PoiUtils.setPoiListImage(context, bitmapUtils, position, recommendPOIBean, imgView, netImageView);
            }
            // The net image forwards its click, so both images start the same action.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgView.performClick();
                }
            });

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is checked for emptiness before it is converted with
                    // recommendPOI2InfoBarList. The clicked bean is converted on its own and
                    // passed with 1 and the row position.
                    if (tripBeans != null && tripBeans.size() > 0) {
                        if (isTrip) {
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context,
                                    PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, typeName, true), 1 , position);
                        }else {
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context,
                                    PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, typeName, true), 1 , position);
                        }
                    }
                }
            });

            // Uses the same conversion as the image click but calls clickItemShowFullPoiInfo.
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tripBeans != null && tripBeans.size() > 0) {
                        if (isTrip) {
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context,
                                    PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName,true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, typeName,true), 1,position);
                        }else {
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context,
                                    PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName,true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, typeName,true), 1,position);
                        }

                    }
                }
            });
        }
    }
}
