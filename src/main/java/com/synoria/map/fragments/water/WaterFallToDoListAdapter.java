/*
 * Feeds a RecyclerView with points of interest, showing each row either as a waterfall card or as
 * a one-column list row depending on a column setting. The constructor records the current map
 * position once, and each bound row shows its distance from that point. Callers supply or extend
 * the backing list with setDatas or addDatas, and each call refreshes the whole list. Binding
 * casts each element to RecommendPOIBean and fills in the title, opening status, counts, price and
 * discount, star icon, summary, distance, picture and rating. Clicks go to an optional listener
 * together with the position and the raw item.
 */
package com.synoria.map.fragments.water;

import android.content.Context;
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
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.ui.views.RoundImageView;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterFallToDoListAdapter extends RecyclerView.Adapter<WaterFallToDoListAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * Category code given by the caller; it is read only to decide whether hotel star icons are
     * drawn.
     */
    private int type;
    /**
     * Map position captured once in the constructor. Distances are measured from it, so later
     * position changes do not show in rows bound by this adapter.
     */
    private float centerx;
    private float centery;
    private Context context;
    /**
     * Shared with the caller: setDatas and addDatas store the given list itself rather than a
     * copy, and addDatas may append into it.
     */
    private List<Object> mList;

    private BitmapUtils bitmapUtils;
    /**
     * 1 selects the list row layout and 2 the waterfall card; the default is 1.
     */
    private int showColoum = 1;

    /**
     * Builds a new list holding the same beans. A list must have been supplied first, and every
     * element must be a RecommendPOIBean, or the cast throws ClassCastException.
     */
    public List<RecommendPOIBean> getDatas()
    {
        List<RecommendPOIBean> datas = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            RecommendPOIBean poi = (RecommendPOIBean) mList.get(i);
            datas.add(poi);
        }
        return datas;
    }


    public WaterFallToDoListAdapter(Context ctx, int type) {

        this.context = ctx;
        this.type = type;
        MPoint ptCenter = CTopWnd.GetPosition();
        centerx = ptCenter.x;
        centery = ptCenter.y;

        // The field is still null when passed in, so it ends up holding whatever configBitmapUtil
        // returns for this context's photo path.
        bitmapUtils = Utils.configBitmapUtil(ctx, bitmapUtils, true, Tools.getPhotoPath(ctx));
    }

    /**
     * Read only in onCreateViewHolder, so holders already inflated keep the layout they were
     * created with.
     */
    public void setItmeLayout(int layout)
    {
        showColoum = layout;
    }

    public int getItemLayout()
    {
        return showColoum;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        mInflater = LayoutInflater.from(context);
        View view = null;
        // 2 = waterfall grid, 1 = linear list
        if (showColoum == 2) {
            view = mInflater.inflate(R.layout.item_list_general_water, parent, false);
        } else if (showColoum == 1) {
            view = mInflater.inflate(R.layout.item_list_general_todo, parent, false);
        }


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holderView, final int position) {

        // A new listener is attached on every bind because the holder is reused for other
        // positions. It reads onItemclickListener at click time, so a listener set after binding
        // still receives clicks.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemclickListener != null) {
                    onItemclickListener.onItemClick(holderView.itemView, position, mList.get(position));
                }
            }
        });

        holderView.fillView((RecommendPOIBean)mList.get(position),position);

    }

    @Override
    public int getItemCount() {
        // Returns zero rows until a list is supplied, and also after setDatas(null).
        return mList != null ? mList.size() : 0;
    }


    private OnItemClickListener onItemclickListener;

    /**
     * Keeps the caller's list reference. Later outside changes to that list show only after
     * another notify call.
     */
    public void setDatas(List<Object> list) {
        mList = list;
        notifyDataSetChanged();
    }
    /**
     * With no list yet, the given list is adopted as is, even when it is null. Otherwise a
     * non-empty list is appended in place. The whole list is refreshed in either case, even when
     * nothing was added.
     */
    public void addDatas(List<Object> list){
        if(this.mList==null){
            this.mList=list;
        }else if (list!=null&&list.size()>0){
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;
        private RoundImageView onLineImg;
        private ImageView netImageView;
        private TextView nameView;
        private TextView percentageView;
        private TextView contentDescView;
        private TextView distanceView;
        private TextView priceView;

        private final ImageView starView;
        private final TextView coupTextView;
        private final RatingBar scoreRating;
        private final TextView openTv;
        private final TextView closeTv;
        View giftLL;
        private final TextView giftTv;
        private final TextView orginalPriceText;
        private TextView avisTextView;
        private TextView readNumber;
		private TextView likeNumber;
        View originalCouponView;
        View likeView;
        View readView;


        /**
         * Both row layouts must contain every id looked up here, because this constructor and
         * fillView call methods on the results without null checks.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.img);
            onLineImg=itemView.findViewById(R.id.online_hotel_img);
            netImageView=itemView.findViewById(com.login.R.id.img_net);
            nameView = (TextView) itemView.findViewById(com.login.R.id.textview_title);
            itemView.findViewById(com.login.R.id.textview_time).setVisibility(View.GONE);
            percentageView=(TextView)itemView.findViewById(com.login.R.id.percentage);
            contentDescView=(TextView)itemView.findViewById(com.login.R.id.textview_content);
            distanceView=(TextView)itemView.findViewById(com.login.R.id.textview_distance);
            avisTextView=(TextView)itemView.findViewById(com.login.R.id.textview_avis);
			readNumber=(TextView)itemView.findViewById(com.login.R.id.textview_read);
            likeNumber=(TextView)itemView.findViewById(com.login.R.id.textview_like);
            priceView=(TextView)itemView.findViewById(com.login.R.id.price);
            priceView.setVisibility(View.VISIBLE);

            starView=(ImageView)itemView.findViewById(com.login.R.id.imageview_star);
            coupTextView=(TextView)itemView.findViewById(com.login.R.id.coupon_text);

            scoreRating = (RatingBar) itemView.findViewById(com.login.R.id.footprint_rating);
            openTv=(TextView)itemView.findViewById(com.login.R.id.textview_open);
            closeTv=(TextView)itemView.findViewById(com.login.R.id.textview_close);

            orginalPriceText=itemView.findViewById(com.login.R.id.textview_original_price);
            // Strike-through is ORed into the existing paint flags so that other flags stay set.
            // This runs once per holder because the paint belongs to the view.
            orginalPriceText.getPaint().setFlags(orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalCouponView=itemView.findViewById(com.login.R.id.layout_hotel_coupon);

            giftLL=itemView.findViewById(com.login.R.id.ll_boobuz_gift);
            giftTv=(TextView)itemView.findViewById(com.login.R.id.textview_boobuz_gift);
            likeView=itemView.findViewById(com.login.R.id.layout_like);
            readView=itemView.findViewById(com.login.R.id.layout_read);

        }

        /**
         * Most views are set on both branches of each check because holders are recycled, and a
         * view left untouched would keep the previous row's state.
         */
        public void fillView(RecommendPOIBean poi,int position){
            percentageView.setVisibility(View.GONE);
            // With no opening time both labels are hidden; otherwise exactly one of open or closed
            // is shown, according to isOpenToday.
            if(TextUtils.isEmpty(poi.m_sOpeningTime)){
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            }else {
                if(poi.isOpenToday()){
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                }else {
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }
            nameView.setText(poi.m_strTitle);
            if(poi.m_nReviewNumber>0){
                // The count is placed directly before the localized review label, with no
                // separator added here.
                avisTextView.setText(poi.m_nReviewNumber+context.getString(com.login.R.string.sAvis));
                avisTextView.setVisibility(View.VISIBLE);
            }else {
                avisTextView.setVisibility(View.GONE);
            }
            // Likes and reads hide their whole container, not just the number, when the count is
            // zero or negative.
            if(poi.m_nLikeNumber>0){
                likeNumber.setText(poi.m_nLikeNumber+"");
                likeView.setVisibility(View.VISIBLE);
            }else {
                likeView.setVisibility(View.GONE);
            }
            if(poi.m_nReadNumber>0){
                readNumber.setText(poi.m_nReadNumber+"");
                readView.setVisibility(View.VISIBLE);
            }else {
                readView.setVisibility(View.GONE);
            }

            // On each bind this resets the bean's price-fetch flag and tags the coupon label with
            // the item id.
            poi.bGetAttractionPrice = false;
            coupTextView.setTag(Long.valueOf(poi.m_lItemId));
            // There are three cases. A positive price shows the converted price, the
            // struck-through original price and the discount label. A negative price is passed
            // unchanged to Tools.setPrice and hides the original-price block. Zero clears the
            // price text and hides that block.
            if(poi.getM_nPrice()!= 0) {
                priceView.setVisibility(View.VISIBLE);
                originalCouponView.setVisibility(View.VISIBLE);
                if (poi.m_nPrice > 0) {
                    // The raw price is first converted by getViatorShowPrice and then formatted
                    // with the bean's unit.
                    String text = UnitConvert.getShowPriceWithUnit(Tools.getViatorShowPrice(poi.m_nPrice), poi.m_nUnit, false, true);
                    priceView.setText(text);

                        if (poi.m_nPrice > 0) {
                            Tools.setPrice(context, orginalPriceText, Tools.getViatorOriPrice(poi.m_nPrice, poi.m_nCoupon), poi.m_nUnit, true, false, true);
                        }
                        Debuglog.i("返现的价格", "==========" +position + "viatorGiftPrice" + Tools.getViatorGiftPrice(poi.m_nPrice) + "======" + poi.m_strTitle);
                        contentDescView.setMaxLines(2);
                        giftLL.setVisibility(View.GONE);

                    // The coupon is the percentage of the list price still paid. For example, 90
                    // gives "-10%", and 100 or 0 hides the label. The bean's own coupon is kept.
                    int coupon = Tools.getViatorCoupon(poi.m_nPrice, poi.m_nCoupon);
                    coupTextView.setText("-" + (100 - coupon) + "%");
                    if (coupon == 100 || coupon == 0) {
                        coupTextView.setVisibility(View.GONE);
                    } else {
                        coupTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Tools.setPrice(context, priceView, poi.m_nPrice, poi.m_nUnit, true, false, true);
                    originalCouponView.setVisibility(View.GONE);
                    contentDescView.setMaxLines(2);
                    giftLL.setVisibility(View.GONE);
                }
            }else{
                priceView.setText("");
                giftLL.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);
                originalCouponView.setVisibility(View.GONE);
            }

            // The star image is cleared first so a recycled row never keeps another item's stars.
            // It is set only for hotel types with at least one star, capped at five; for example,
            // 7 loads icon_star5_night. The drawable is looked up by name, so a missing
            // icon_starN_night makes getIdentifier return 0.
            starView.setImageDrawable(null);
            if(poi.m_bHasStarCuisine){
                if(Constant.IsRecom_HOTEL(type)){
                    if(poi.m_nStarCuisine>=1){
                        int num=poi.m_nStarCuisine<=5?poi.m_nStarCuisine:5;
                        starView.setImageResource(context.getResources().getIdentifier("icon_star"+num+"_night","drawable",context.getPackageName()));
                        contentDescView.setMaxLines(2);
                    }
                }
            }
            if(poi.getM_strSummary()!=null){
                // Each CRLF pair becomes a space so the summary flows inside its line limit. A
                // lone newline is left as it is.
                contentDescView.setText(poi.getM_strSummary().replace("\r\n"," "));
            }else{
                contentDescView.setText("");
            }
            // The distance is computed against the center captured in the constructor and is also
            // written back to the bean's distanceStr.
            String dis = SearchLogic.getInstance().getDis(poi.m_fPtX, poi.m_fPtY, centerx, centery);
            distanceView.setText(dis);
            poi.distanceStr = dis;

                netImageView.setVisibility(View.GONE);
                // Online items load their picture through Glide into the round image view. Other
                // items use the plain image view through PoiUtils. Each branch hides the view the
                // other one uses.
                if (poi.isOnlineInfo) {
                    imgView.setVisibility(View.GONE);
                    onLineImg.setVisibility(View.VISIBLE);

                    String sUrl = Tools.getOnlinePicUrl(poi.m_sOnlineRelativePath, poi.m_lPicId + "", true);
                    RequestOptions options = new RequestOptions()
                            .placeholder(com.login.R.drawable.poiphoto_loading)
                            .fitCenter()
                            .centerCrop()
                            .error(com.login.R.drawable.poiphoto_loading_fail)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Glide is bound to the adapter's context, so the request follows that
                    // context's lifecycle. Until the load finishes the placeholder shows, and on
                    // failure the error drawable is used.
                    Glide.with(context)
                            .load(sUrl)
                            .apply(options)
                            .into(onLineImg);
                } else {
                    imgView.setVisibility(View.VISIBLE);
                    onLineImg.setVisibility(View.GONE);
                    PoiUtils.setPoiListImage(context, bitmapUtils, position, poi, imgView, netImageView);
                }
                // A zero rank shows a full five-star rating rather than an empty bar.
                if(poi.m_fRank!=0){
                    scoreRating.setRating(poi.m_fRank);
                }else {
                    scoreRating.setRating(5);
                }

        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row view, its adapter position at bind time and the unconverted list
         * element.
         */
        void onItemClick(View view, int position, Object item);
    }

    /**
     * Can be set at any time; passing null makes row clicks do nothing.
     */
    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

}
