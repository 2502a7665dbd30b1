/*
 * Feeds a RecyclerView of recommended points of interest, one general list row per bean. Callers
 * replace or extend the backing list through setDatas or addDatas, and each of these refreshes the
 * whole list. At bind time the adapter hands each bean to its HolderView, which shows or hides the
 * rank, open or closed tags, counts, price and discount, stars, summary, distance and image.
 * Distance is measured from the stored map center, which comes from CTopWnd at construction and
 * can be replaced through setMapCenter. Row clicks are reported through OnItemClickListener with
 * the position and the bean.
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
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class MapNearRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list. setDatas keeps the caller's list object itself, so addDatas and a null
     * setDatas later clear or extend that same object in place.
     */
    private List<RecommendPOIBean> mList;
    private OnItemClickListener onItemclickListener;
    private LayoutInflater mInflater;
    private Context context;
    private String typeName;
    private int type;
    private BitmapUtils bitmapUtils;
    /**
     * Map point that distances are measured from. fillView reads it on every bind, so only rows
     * bound after a change use the new center.
     */
    private float centerx, centery;

    /**
     * Does not refresh the list; rows already on screen keep the distance computed against the old
     * center until they are rebound.
     */
    public void setMapCenter(MPoint mapCenterPoint) {
        this.centerx = mapCenterPoint.x;
        this.centery = mapCenterPoint.y;
    }

    /**
     * fillView reads type to decide whether a row may show stars instead of its rank number.
     * Neither value triggers a refresh.
     */
    public void setTypeAndName(int type, String typeName) {
        this.typeName = typeName;
        this.type = type;
    }

    /**
     * A non-null list replaces the backing list by reference. Null empties the current list rather
     * than dropping it; with no list at all, getItemCount stays at zero.
     */
    public void setDatas(List<RecommendPOIBean> mList) {
        if (mList == null) {
            if (this.mList != null) {
                this.mList.clear();
            }
        } else {
            this.mList = mList;
        }
        notifyDataSetChanged();
    }

    /**
     * isSearch true appends the new items to the current list. false clears it first and then
     * adds, so the same list object is kept in both cases. Null or empty input adds nothing, and
     * both paths end in a full refresh.
     */
    public void addDatas(List<RecommendPOIBean> mList, boolean isSearch) {
        if (isSearch) {// 查询
            if (mList != null && mList.size() > 0) {
                this.mList.addAll(mList);
            }
        } else {// 切换
            if (this.mList != null) {
                this.mList.clear();
            }
            if (mList != null && mList.size() > 0) {
                this.mList.addAll(mList);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;

    }

    /**
     * The list may be null, which getItemCount treats as empty. The initial distance center is the
     * position CTopWnd reports at construction.
     */
    public MapNearRecommendAdapter(Context context, List<RecommendPOIBean> mList) {
        this.mList = mList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        MPoint mapCenterPoint = CTopWnd.GetPosition();
        this.centerx = mapCenterPoint.x;
        this.centery = mapCenterPoint.y;
        // Bitmap loader used only for rows that are not online items; fillView hands it to
        // PoiUtils.setPoiListImage. It is configured with the app's photo path.
        bitmapUtils = Utils.configBitmapUtil(context, this.bitmapUtils, true, Tools.getPhotoPath(context));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType.
        View view = mInflater.inflate(R.layout.item_list_general, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(
            final RecyclerView.ViewHolder holder, final int position) {
        final HolderView holderView = (HolderView) holder;
        // Tags the local image view with this row's position, replacing any tag left from an
        // earlier binding of the recycled holder.
        holderView.imgView.setTag(position);

        // A new listener is set on every bind. It captures this bind's position and looks up the
        // bean in mList only when the click happens.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemclickListener != null) {
                    onItemclickListener.onItemClick(holderView.itemView, position, mList.get(position));
                }
            }
        });
        holderView.fillView(mList.get(position), position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == mList ? 0 : mList.size();
    }
    public List<RecommendPOIBean> getDatas(){
        return mList;
    }
    /**
     * Looks up every subview once per inflated row, then refills them for each bean in fillView.
     * Each branch there sets visibility explicitly, so a reused row carries no state over from its
     * previous bean.
     */
    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        ImageView imgView;
        SimpleDraweeView onLineImg;
        ImageView netImageView;
        TextView nameView;
        TextView contentDescView;
        TextView avisTextView;
        TextView readNumber;
        TextView likeNumber;
        TextView distanceView;
        TextView percentageView;
        View likeView;
        View readView;
        ImageView starView;
        View starLayout;
        TextView priceView;
        TextView numberTextView;
        TextView coupTextView;
        View ll_shopp_info;
        RatingBar scoreRating;
        View ll_ticket_info;
        TextView numberText;
        TextView openTv;
        TextView closeTv;
        TextView orginalPriceText;
        View originalCouponView;
        View giftLL;
        TextView giftTv;

        public HolderView(View convertView) {
            super(convertView);
            this.itemView=convertView;
            imgView = (ImageView) convertView.findViewById(R.id.img);
            onLineImg = (SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);
            netImageView = (ImageView) convertView.findViewById(com.login.R.id.img_net);
            ll_shopp_info = convertView.findViewById(R.id.layout_fooptprint_info);
            nameView = (TextView) convertView.findViewById(com.login.R.id.textview_title);
            // The time view is hidden once per holder and never shown again by fillView.
            View startTimeView = convertView.findViewById(com.login.R.id.textview_time);
            startTimeView.setVisibility(View.GONE);
            percentageView = (TextView) convertView.findViewById(com.login.R.id.percentage);
            contentDescView = (TextView) convertView
                    .findViewById(com.login.R.id.textview_content);

            distanceView = (TextView) convertView
                    .findViewById(com.login.R.id.textview_distance);
            avisTextView = (TextView) convertView.findViewById(com.login.R.id.textview_avis);
            readNumber = (TextView) convertView.findViewById(com.login.R.id.textview_read);
            likeNumber = (TextView) convertView.findViewById(com.login.R.id.textview_like);
            priceView = (TextView) convertView.findViewById(com.login.R.id.price);
            // Price and rank views start visible; fillView later hides or shows them per bean.
            priceView.setVisibility(View.VISIBLE);
            numberTextView = (TextView) convertView.findViewById(com.login.R.id.textview_owner);
            numberTextView.setVisibility(View.VISIBLE);
            starLayout = convertView.findViewById(com.login.R.id.layout_star);
            starView = (ImageView) convertView.findViewById(com.login.R.id.imageview_star);
            coupTextView = (TextView) convertView.findViewById(com.login.R.id.coupon_text);
            scoreRating = (RatingBar) convertView.findViewById(com.login.R.id.footprint_rating);
            // Same view as ll_shopp_info: both fields look up layout_fooptprint_info.
            ll_ticket_info = convertView.findViewById(R.id.layout_fooptprint_info);
            // Same view as numberTextView. fillView writes the rank text through this field and
            // toggles visibility through the other.
            numberText = (TextView) convertView.findViewById(com.login.R.id.textview_owner);
            openTv = (TextView) convertView.findViewById(com.login.R.id.textview_open);
            closeTv = (TextView) convertView.findViewById(com.login.R.id.textview_close);
            orginalPriceText = (TextView) convertView.findViewById(com.login.R.id.textview_original_price);
            // ORs the strike-through flag into the existing paint flags, so the original price is
            // drawn crossed out and other flags are kept.
            orginalPriceText.getPaint().setFlags(orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalCouponView = convertView.findViewById(com.login.R.id.layout_hotel_coupon);
            giftLL = convertView.findViewById(com.login.R.id.ll_boobuz_gift);
            giftTv = (TextView) convertView.findViewById(com.login.R.id.textview_boobuz_gift);
            likeView = convertView.findViewById(com.login.R.id.layout_like);
            readView = convertView.findViewById(com.login.R.id.layout_read);
        }

        /**
         * Writes one bean into the row. Position supplies the 1-based rank label and is passed on
         * to PoiUtils for local images.
         */
        public void fillView(RecommendPOIBean poiBean, int position) {
            percentageView.setVisibility(View.GONE);
            // No opening time hides both tags. Otherwise exactly one of open or closed shows,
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
            // The rank is 1-based, so position 0 shows "#1".
            numberText.setText("#" + (position + 1));
            nameView.setText(poiBean.m_strTitle);
            // Reviews, likes and reads each show only for a count above zero; zero or a negative
            // count hides its view.
            if (poiBean.m_nReviewNumber > 0) {
                avisTextView.setVisibility(View.VISIBLE);
                avisTextView.setText(poiBean.m_nReviewNumber + context.getString(com.login.R.string.sAvis));
            } else {
                avisTextView.setVisibility(View.GONE);
            }
            if (poiBean.m_nLikeNumber > 0) {
                likeView.setVisibility(View.VISIBLE);
                likeNumber.setText(poiBean.m_nLikeNumber + "");
            } else {
                likeView.setVisibility(View.GONE);
            }
            if (poiBean.m_nReadNumber > 0) {
                readView.setVisibility(View.VISIBLE);
                readNumber.setText(poiBean.m_nReadNumber + "");
            } else {
                readView.setVisibility(View.GONE);
            }
            poiBean.bGetAttractionPrice = false;
            // Tags the coupon text with the item id before the price branches run.
            coupTextView.setTag(poiBean.m_lItemId);
            // Three price cases. A positive price shows the converted price, the struck-through
            // original price and the discount badge. A negative price is formatted by
            // Tools.setPrice and hides the original-price block. Zero blanks the price text and
            // hides that block.
            if (poiBean.getM_nPrice() != 0) {
                priceView.setVisibility(View.VISIBLE);
                originalCouponView.setVisibility(View.VISIBLE);
                if (poiBean.m_nPrice > 0) {
                    // The displayed price is Tools.getViatorShowPrice of the raw price, formatted
                    // with the bean's unit.
                    String showPrice = UnitConvert.getShowPriceWithUnit(Tools.getViatorShowPrice(poiBean.m_nPrice), poiBean.m_nUnit, false, true);
                    priceView.setText(showPrice);
                    if (poiBean.m_nPrice > 0)
                        Tools.setPrice(context, orginalPriceText, Tools.getViatorOriPrice(poiBean.m_nPrice, poiBean.m_nCoupon), poiBean.m_nUnit, true, false, true);
                    Debuglog.i("返现的价格", "==========" + position + "viatorGiftPrice" + Tools.getViatorGiftPrice(poiBean.m_nPrice) + "======" + poiBean.m_strTitle);
                    contentDescView.setMaxLines(2);
                    giftLL.setVisibility(View.GONE);
                    // The badge shows 100 minus the share of the list price paid: 90 reads "-10%".
                    // A share of 100 or 0 hides the badge. The bean's own coupon is kept.
                    int coupon = Tools.getViatorCoupon(poiBean.m_nPrice, poiBean.m_nCoupon);
                    coupTextView.setText("-" + (100 - coupon) + "%");
                    if (coupon == 100 || coupon == 0) {
                        coupTextView.setVisibility(View.GONE);
                    } else {
                        coupTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Tools.setPrice(context, priceView, poiBean.m_nPrice, poiBean.m_nUnit, true, false, true);
                    originalCouponView.setVisibility(View.GONE);
                    contentDescView.setMaxLines(2);
                    giftLL.setVisibility(View.GONE);
                }
            } else {
                priceView.setText("");
                giftLL.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);
                originalCouponView.setVisibility(View.GONE);
            }
            // Stars replace the rank number only when the bean has m_bHasStarCuisine and type is a
            // hotel recommendation type. Otherwise the rank shows and the star block is hidden.
            if (!poiBean.m_bHasStarCuisine || !Constant.IsRecom_HOTEL(type)) {
                numberTextView.setVisibility(View.VISIBLE);
                starLayout.setVisibility(View.GONE);
            } else {
                numberTextView.setVisibility(View.GONE);
                starLayout.setVisibility(View.VISIBLE);
                int star;
                // A star count below 1 also hides the star block. Because numberTextView was just
                // hidden, such a row shows neither rank nor stars.
                if (poiBean.m_nStarCuisine < 1) {
                    starLayout.setVisibility(View.GONE);
                } else {
                    // Counts above five are capped, so 7 gives star 5 and the name
                    // icon_star5_night.
                    if (poiBean.m_nStarCuisine <= 5)
                        star = poiBean.m_nStarCuisine;
                    else
                        star = 5;
                    // Resolves the drawable by name at runtime, so the names icon_star1_night
                    // through icon_star5_night must exist. getIdentifier returns 0 when a name is
                    // not found.
                    starView.setImageResource(context.getResources().getIdentifier("icon_star" + star + "_night", "drawable", context.getPackageName()));
                    contentDescView.setMaxLines(2);
                }
            }

            if (poiBean.getM_strSummary() != null) {
                // Only CRLF pairs become spaces; a lone newline stays in the text.
                contentDescView.setText(poiBean.getM_strSummary().replace("\r\n", " "));
            } else {
                contentDescView.setText("");
            }

            // The distance string from the bean's point to the current center is shown and also
            // stored on the bean as distanceStr.
            String distance = SearchLogic.getInstance().getDis(poiBean.m_fPtX, poiBean.m_fPtY, centerx, centery);
            distanceView.setText(distance);
            poiBean.distanceStr = distance;
            // Hidden before the image branch, so online rows never show it; for local rows it is
            // passed to PoiUtils along with imgView.
            netImageView.setVisibility(View.GONE);
            // Online items show only the Fresco view and load the URL built from the relative path
            // and picture id. An empty URL falls back to the poiphoto_100 placeholder. All other
            // items show imgView and load through PoiUtils.
            if (poiBean.isOnlineInfo) {
                imgView.setVisibility(View.GONE);
                onLineImg.setVisibility(View.VISIBLE);
                String url = Tools.getOnlinePicUrl(poiBean.m_sOnlineRelativePath, poiBean.m_lPicId + "", true);
                if (url.isEmpty()) {
                    ImageLoader.loadDrawable(onLineImg, com.login.R.drawable.poiphoto_100);
                } else {
                    ImageLoader.loadImage(onLineImg, url);
                }

            } else {
                imgView.setVisibility(View.VISIBLE);
                onLineImg.setVisibility(View.GONE);
                PoiUtils.setPoiListImage(context, bitmapUtils, position, poiBean, imgView, netImageView);
            }

            // A rank of exactly 0 displays as a full five-star rating.
            if (poiBean.m_fRank != 0) {
                scoreRating.setRating(poiBean.m_fRank);
            } else {
                scoreRating.setRating(5f);
            }
        }
    }




    /**
     * The adapter passes the row position as the second argument, despite its name.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int resId, Object obj);
    }
}
