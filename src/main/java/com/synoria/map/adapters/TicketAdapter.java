/*
 * Feeds a ListView with recommended point-of-interest rows. Each row shows a rank, title, open or
 * closed state, review, read and like counts, price with a discount label, summary, distance from
 * a stored center, and an online or local photo. Data comes in through the constructor, setData or
 * addDatas. addDatas either appends a page or replaces the list, then refreshes. getView inflates
 * or reuses a row, has the ViewHolder fill it, and asks the scroll callback for more data once the
 * last visible row nears the end. Taps turn the whole list into InfoBarItems and pass them to
 * SearchLogic, and a long press offers sharing.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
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
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class TicketAdapter extends BaseAdapter {
    private List<RecommendPOIBean> mList;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private FilterConditionBean filterBean;
    private int type;
    private Context context;
    /**
     * Point that row distances are measured from. setCenter or addDatas sets it; it stays 0,0
     * until then.
     */
    private float centerx,centery;
    private String typeName;
    /**
     * When true, fillView hides every price, coupon and gift view and caps the summary at two
     * lines.
     */
    private boolean isHotel=false;
    /**
     * The load-more check in getView runs only when both this list view and the callback below
     * have been set.
     */
    private ListView mListView;
    private ScrollToLastCallback callback;
    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public TicketAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean filterBean, int type, String typeName) {
        mList = list;
        this.context=context;
        this.typeName=typeName;
        mInflater = LayoutInflater.from(context);
        this.type=type;
        this.filterBean=filterBean;
        // The field is still null when passed in, so the configured BitmapUtils returned here is
        // what the field holds. PoiUtils later uses it to load local row images.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils , true, Tools.getPhotoPath(context));
    }
    /**
     * The adapter now holds the caller's list itself, so a later addDatas adds to or clears that
     * same list.
     */
    public void setData(List<RecommendPOIBean> list, FilterConditionBean filterBean)
    {
        this.mList=list;
        notifyDataSetChanged();
        this.filterBean=filterBean;
    }
    public void setIsHotel(boolean isHotel)
    {
        this.isHotel=isHotel;
    }
    public void setCenter(float x, float y)
    {
        centerx=x;
        centery=y;
    }

    /**
     * mPoint must be non-null; its coordinates become the new distance center for all rows. With
     * bIsUpdate true the page is appended (load more). With false the list is cleared and
     * refilled, so a null or empty page leaves no rows. mList must be non-null and mutable, since
     * clear and addAll are called on it.
     */
    public void addDatas(List<RecommendPOIBean> lsPoiBean, boolean bIsUpdate,FilterConditionBean filterBean,MPoint mPoint) {
        centerx=mPoint.x;
        centery=mPoint.y;
        this.filterBean=filterBean;
        if(bIsUpdate) {
            if (lsPoiBean != null && lsPoiBean.size() > 0) {
                mList.addAll(lsPoiBean);
            }
        }
        else
        {
            mList.clear();
            if (lsPoiBean != null && lsPoiBean.size() > 0) {
                mList.addAll(lsPoiBean);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. The holder and its looked-up views are stored as the view's tag on
        // first inflation and reused afterwards, so fillView must reset every per-row view it
        // touches.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            holder.imgView = (ImageView) convertView
                    .findViewById(R.id.img);
            holder.onLineImg=(SimpleDraweeView)convertView
                    .findViewById(R.id.online_hotel_img);
            holder.ll_ticket_info = convertView.findViewById(R.id.layout_fooptprint_info);
            holder.nameView =  convertView
                    .findViewById(R.id.textview_title);
            holder.priceView = convertView
                    .findViewById(R.id.price);
            // These visibility settings are done once per inflated row. fillView can still hide
            // priceView for hotels, so a recycled row may come back with it hidden.
            holder.priceView.setVisibility(View.VISIBLE);
            holder.contentDescView =  convertView
                    .findViewById(R.id.textview_content);
            holder.distanceView =  convertView
                    .findViewById(R.id.textview_distance);
            holder.coupTextView = convertView
                    .findViewById(R.id.coupon_text);
            convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
            holder.scoreRating  =  convertView
                    .findViewById(R.id.footprint_rating);
            holder.avisTextView = convertView
                    .findViewById(R.id.textview_avis);
            holder.readNumber = convertView.findViewById(R.id.textview_read);
            holder.likeNumber =  convertView
                    .findViewById(R.id.textview_like);
            holder.numberText = (TextView) convertView.findViewById(R.id.textview_owner);
            holder.numberText.setVisibility(View.VISIBLE);
            holder.netImageView = convertView.findViewById(R.id.img_net);
            holder.giftTv = convertView.findViewById(R.id.textview_boobuz_gift);
            holder.giftLL = convertView.findViewById(R.id.ll_boobuz_gift);
            holder.openTv = convertView.findViewById(R.id.textview_open);
            holder.closeTv  = convertView.findViewById(R.id.textview_close);
            holder.orginalPriceText = convertView.findViewById(R.id.textview_original_price);
            // ORs the strike-through flag into the existing paint flags so other flags such as
            // anti-aliasing are kept.
            holder.orginalPriceText.getPaint().setFlags(holder.orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalCouponView  =convertView.findViewById(R.id.layout_hotel_coupon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getView assumes mList is non-null here, although getCount tolerates null.
        holder.fillView(mList.get(position), position);
        if (mListView != null) {
            if (callback != null) {
                int count = getCount();
                int visibleLastIndex = mListView.getLastVisiblePosition();
                // Load-more window. With 50 rows, any bind while the last visible position is
                // between 30 and 50 calls onScrollToLast. It can fire on many consecutive binds,
                // so the callback has to tolerate repeated calls.
                if (count - 20  <= visibleLastIndex && visibleLastIndex <= count) {
                    callback.onScrollToLast(position);
                }
            }
        }
        // A fresh listener is attached on every bind so that the captured position matches the row
        // currently shown in this recycled view.
        holder.ll_ticket_info.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final GeneralDialog dialog = new GeneralDialog(context);
                dialog.setCancelStr(R.string.sCancel);
                dialog.setItems(new int[]{R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {

                    @Override
                    public void onClick(int itemID) {
                        // Item index 0 is the single Share entry, and -1 only dismisses the
                        // dialog.
                        switch (itemID) {
                            case 0:
                                // Reads the bean from mList at click time, using the position
                                // captured at bind time. Only location, naming, type and address
                                // fields are copied into the InfoBarItem handed to Tools.sharePoi.
                                RecommendPOIBean popBean = mList.get(position);
                                InfoBarItem infoBarItem = new InfoBarItem();
                                infoBarItem.m_OrigPoitype = popBean.m_OrigPoitype;
                                infoBarItem.m_poiRecommendedType = popBean.m_poiRecommendedType;
                                infoBarItem.m_poiSponsorType = popBean.m_poiSponsorType;
                                infoBarItem.m_nStaticLat = popBean.m_nStaticLat;
                                infoBarItem.m_nStaticLng = popBean.m_nStaticLng;
                                infoBarItem.m_sStaticName = popBean.m_sStaticName;
                                infoBarItem.m_strSimpleName = popBean.m_strTitle;
                                infoBarItem.m_fx = popBean.m_fPtX;
                                infoBarItem.m_fy = popBean.m_fPtY;
                                infoBarItem.poiAddress = popBean.m_strAddress;
                                Tools.sharePoi(context, infoBarItem);
                                dialog.dismiss();
                                break;

                            case -1:
                                dialog.dismiss();
                                break;

                            default:
                                break;
                        }

                    }
                });
                dialog.show();
                return true;
            }
        });

        return convertView;
    }

    /**
     * Inner non-static class, so fillView reads adapter state directly: isHotel, center,
     * filterBean, mList, context and type.
     */
    public class ViewHolder implements Serializable {
        ImageView imgView, netImageView;
        TextView nameView;
        TextView distanceView;
        TextView contentDescView;
        TextView priceView;
        TextView numberText;
        TextView avisTextView;
        RatingBar scoreRating;
        View ll_ticket_info;
        TextView readNumber;
        TextView likeNumber, coupTextView;
        TextView openTv;
        TextView closeTv;
        View giftLL;
        TextView giftTv;
        TextView orginalPriceText;
        SimpleDraweeView onLineImg;
        View originalCouponView;

        public void fillView(final RecommendPOIBean bean, final int position) {
            // With no opening time, neither label shows; otherwise exactly one of open or closed
            // shows, chosen by isOpenToday.
            if (TextUtils.isEmpty(bean.m_sOpeningTime)){
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            }else{
                if (bean.isOpenToday()){
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                }else{
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }
            // Rank label is 1-based, so position 0 shows "#1".
            numberText.setText("#" + (position + 1));
            nameView.setText(bean.m_strTitle);
            avisTextView.setText(bean.m_nReviewNumber + context.getString(R.string.sAvis));
            readNumber.setText(bean.m_nReadNumber + "");
            likeNumber.setText(bean.m_nLikeNumber + "");
            // This flag on the shared bean is cleared on every bind of its row.
            bean.bGetAttractionPrice = false;
            coupTextView.setTag(bean.m_lItemId);
            if (isHotel){
                priceView.setVisibility(View.GONE);
                orginalPriceText.setVisibility(View.GONE);
                coupTextView.setVisibility(View.GONE);
                originalCouponView.setVisibility(View.GONE);
                giftLL.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);

            }else {
                // Non-hotel price cases: a zero price clears the text and hides the coupon and
                // gift blocks. A positive price shows the converted display price, the
                // struck-through original and the discount label. A negative price is handed
                // straight to Tools.setPrice and the coupon block is hidden.
                if (bean.getM_nPrice() != 0){
                    priceView.setVisibility(View.VISIBLE);
                    originalCouponView.setVisibility(View.VISIBLE);
                    if (bean.m_nPrice > 0){
                        // The raw price first goes through the Tools display-price conversion,
                        // then UnitConvert formats it with the bean's unit.
                        String price = UnitConvert.getShowPriceWithUnit(Tools.getViatorShowPrice(bean.m_nPrice), bean.m_nUnit, false, true);
                        priceView.setText(price);
                        if (bean.m_nPrice > 0)
                            Tools.setPrice(context, orginalPriceText, Tools.getViatorOriPrice(bean.m_nPrice, bean.m_nCoupon), bean.m_nUnit, true, false, true);
                        Debuglog.i("返现的价格", "==========" + position + "viatorGiftPrice" + Tools.getViatorGiftPrice(bean.m_nPrice) + "======" + bean.m_strTitle);
                        contentDescView.setMaxLines(2);
                        giftLL.setVisibility(View.GONE);
                        // The coupon is the percent paid of the struck-through list price, and the
                        // label shows the discount: 90 gives "-10%". Values of 100 or 0 hide the
                        // label. The bean's own coupon is left as it came.
                        int coupon = Tools.getViatorCoupon(bean.m_nPrice, bean.m_nCoupon);
                        coupTextView.setText("-" + (100 - coupon) + "%");
                        if (coupon == 100 || coupon == 0)
                            coupTextView.setVisibility(View.GONE);
                        else
                            coupTextView.setVisibility(View.VISIBLE);
                    }else {
                        // Only the negative-price branch formats the raw m_nPrice without
                        // conversion.
                        Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, false, true);
                        originalCouponView.setVisibility(View.GONE);
                        contentDescView.setMaxLines(2);
                        giftLL.setVisibility(View.GONE);
                    }
                }else{
                    // Clears stale text from a recycled row whose price is zero.
                    priceView.setText("");
                    giftLL.setVisibility(View.GONE);
                    originalCouponView.setVisibility(View.GONE);
                }
            }
            // Only CRLF pairs become spaces, so the summary reads as one run of text inside the
            // line cap; lone "\n" characters stay.
            if (bean.getM_strSummary() != null)
                contentDescView.setText((bean.getM_strSummary().replace("\r\n", " ")));
            else
                contentDescView.setText("");
            // Distance from the bean's point to the adapter center. The string is also cached on
            // bean.distanceStr, so the bean holds whatever the last bind computed.
            String dis = SearchLogic.getInstance().getDis(
                    bean.m_fPtX, bean.m_fPtY, centerx,
                    centery);

            distanceView.setText(dis);
            bean.distanceStr = dis;

            // Hidden on every bind; for local images PoiUtils.setPoiListImage receives this view
            // and can change it again.
            netImageView.setVisibility(View.GONE);
            // Online items load through Fresco into onLineImg and use the placeholder drawable
            // when the built URL is empty. Local items show imgView and load through PoiUtils with
            // bitmapUtils and the row position.
            if (bean.isOnlineInfo){
                imgView.setVisibility(View.GONE);
                onLineImg.setVisibility(View.VISIBLE);
                String smallImage = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath,bean.m_lPicId+"",true);
                if (smallImage.isEmpty()){
                    com.facebook.fresco.helper.ImageLoader.loadDrawable(onLineImg, R.drawable.poiphoto_100);
                }else {
                    com.facebook.fresco.helper.ImageLoader.loadImage(onLineImg,smallImage);
                }

            }else {
                imgView.setVisibility(View.VISIBLE);
                onLineImg.setVisibility(View.GONE);
                PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
            }
            scoreRating.setRating(bean.m_fRank);

            // Photo tap builds the item for this bean and measures its distance from filterBean's
            // point, so filterBean and its point must be non-null. It saves the item to history,
            // converts all of mList to items with distances from that same point, and opens it by
            // position. context must be an Activity because of the cast.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoBarItem item = PoiLogic.getInstance()
                            .recommendPOI2InfoBar(bean, filterBean,typeName,true);
                    item.m_strResultText = bean.m_strTitle
                                    + ", " + bean.m_strAddress;
                    item.poiDistance=SearchLogic.getInstance()
                            .getDis((float) item.m_fx, (float) item.m_fy, filterBean.getmPoint().x, filterBean.getmPoint().y);
                    SearchLogic.getInstance().saveHistoryItem(item);
                    List<InfoBarItem> lsItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName,true);
                    for (int i = 0; i < lsItems.size(); i++) {
                        String dis = SearchLogic.getInstance()
                                .getDis((float) lsItems.get(i).m_fx, (float) lsItems.get(i).m_fy, filterBean.getmPoint().x, filterBean.getmPoint().y);
                        lsItems.get(i).poiDistance = dis;
                    }
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity)context, lsItems, item, 2, position, 0, type);
                }
            });
            // The online image runs the same steps as the local photo tap, so both image views
            // lead to the same screen.
            onLineImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoBarItem item = PoiLogic.getInstance()
                            .recommendPOI2InfoBar(bean, filterBean,typeName,true);
                    item.m_strResultText = bean.m_strTitle
                                    + ", " + bean.m_strAddress;
                    item.poiDistance=SearchLogic.getInstance()
                            .getDis((float) item.m_fx, (float) item.m_fy, filterBean.getmPoint().x, filterBean.getmPoint().y);
                    SearchLogic.getInstance().saveHistoryItem(item);
                    List<InfoBarItem> lsItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName,true);
                    for (int i = 0; i < lsItems.size(); i++) {
                        String dis = SearchLogic.getInstance()
                                .getDis((float) lsItems.get(i).m_fx, (float) lsItems.get(i).m_fy, filterBean.getmPoint().x, filterBean.getmPoint().y);
                        lsItems.get(i).poiDistance = dis;
                    }
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity)context, lsItems, item, 2, position, 0, type);
                }
            });
            // Forwards to imgView so the extra image view behaves like the photo.
            netImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imgView.performClick();
                }
            });
            // Info-area tap: the clicked item's distance uses the adapter center, while the list
            // items use filterBean's point. It then opens through clickItemHightShowFullPoiInfo
            // rather than the intent call used by image taps.
            ll_ticket_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoBarItem item = PoiLogic.getInstance()
                            .recommendPOI2InfoBar(bean, filterBean,typeName,true);
                    item.m_strResultText = bean.m_strTitle
                                    + ", " + bean.m_strAddress;
                    item.poiDistance = SearchLogic.getInstance()
                            .getDis((float) item.m_fx, (float) item.m_fy, centerx,
                                    centery);
                    SearchLogic.getInstance().saveHistoryItem(item);
                    SearchLogic.getInstance().saveHistoryItem(item);
                    List<InfoBarItem> lsItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName,true);
                    for (int i = 0; i < lsItems.size(); i++) {
                        String dis = SearchLogic.getInstance()
                                .getDis((float) lsItems.get(i).m_fx, (float) lsItems.get(i).m_fy, filterBean.getmPoint().x, filterBean.getmPoint().y);
                        lsItems.get(i).poiDistance = dis;
                    }
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity)context, lsItems, item, 2, position, 0,type);
                }
            });

        }
    }

    @Override
    public int getCount() {
        // Returns 0 when no list is set, which keeps the ListView empty before data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when addDatas replaces or grows the list.
        return position;
    }
}
