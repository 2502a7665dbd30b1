/*
 * Shows recommended and searched POIs in a ListView using two row kinds: section header rows for
 * entries with viewType 1, and general POI rows for all other entries. getView asks
 * getItemViewType for the row kind, then a builder inflates or reuses the row and hands binding to
 * that row's holder through fillView. Both holder classes are inner classes and share the
 * adapter's searchList, context, image loader and the map center captured at construction. Tapping
 * a header asks RecomendSearchActivity to show that category. Tapping a POI row converts the bean
 * and the whole list to InfoBarItem objects and passes them to SearchLogic. Long-pressing a POI
 * row offers to delete one history record or all of them, which changes both searchList and the
 * database.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DelDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CommonSearchAdapter extends BaseAdapter {
    private List<RecommendPOIBean> searchList;
    private LayoutInflater mInflater;
    private Context mContext;
    private String keyWord;
    /**
     * Set once in the constructor from CTopWnd.GetPosition and never refreshed, so every distance
     * text is measured from where the center was when the adapter was built.
     */
    private float centerx, centery;  //手机中心点
    private BitmapUtils bitmapUtils;
    /**
     * ListView keeps one recycle pool per view type, so this must match the number of values
     * getItemViewType can return (0 and 1), and each returned value must lie in 0..TYPE_COUNT-1.
     */
    private int TYPE_COUNT = 2;
    private final int TYPE_GENERA_ITEM = 0;
    private final int TYPE_TITLE = 1;

    /**
     * The list is stored as passed, not copied, so the delete actions in the long-press dialog
     * also change the caller's list.
     */
    public CommonSearchAdapter(Context context, List<RecommendPOIBean> list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        searchList = list;
        MPoint point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
        bitmapUtils=Utils.configBitmapUtil(context,bitmapUtils,true,Tools.getPhotoPath(context));
    }

    public void notifiData(String keyword) {
        this.keyWord = keyword;
        notifyDataSetChanged();
    }

    /**
     * A null list is allowed here because getCount then reports 0, so the ListView never asks for
     * a position.
     */
    public void setData(List<RecommendPOIBean> list) {
        searchList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount () {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType (int position) {
        // Only viewType 1 gives a header row; 0 and any other value fall through to a general row,
        // so an entry with viewType 7 is drawn as a POI.
        int viewType = searchList.get(position).viewType;
        if (viewType == 0) {
            return TYPE_GENERA_ITEM;
        } else if(viewType == 1){
            return TYPE_TITLE;
        }
        return TYPE_GENERA_ITEM;
    }

    @Override
    public int getCount() {
        return searchList == null ? 0 : searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        switch (getItemViewType(position)){
            case TYPE_GENERA_ITEM:
                contentView = createGeneraSearchItemView(contentView, position);
                break;
            case TYPE_TITLE:
                contentView = createMoreSearchItemView (contentView, position);
                break;
        }
        return contentView;
    }
    /**
     * A recycled row is reused only when it carries a holder tag; otherwise the layout is inflated
     * with no parent and the holder is attached as its tag.
     */
    private View createMoreSearchItemView(View convertView, int position){
        MoreSearchHolder mHolder;
        if (convertView != null && convertView.getTag() != null) {
            mHolder = (MoreSearchHolder) convertView.getTag();
        }
        else {
            mHolder = new MoreSearchHolder();
            convertView = mInflater.inflate(R.layout.item_search_result_more, null);
            mHolder.tipTv = (TextView)convertView.findViewById(R.id.textview_search);
            mHolder.viewMoreView = (TextView)convertView.findViewById(R.id.textview_view_more);
            mHolder.iconImg = (ImageView)convertView.findViewById(R.id.imageview_icon);
            mHolder.rootView = convertView.findViewById(R.id.view_more_root_view);
            mHolder.nextView = convertView.findViewById(R.id.imageview_next);
            convertView.setTag(mHolder);
        }
        // With an empty list the binding is skipped, and the row keeps its inflated or recycled
        // content.
        if(searchList.size()>0)
            mHolder.fillView(searchList.get(position), position);
        return convertView;
    }

    public class MoreSearchHolder{
        public TextView tipTv;
        public TextView viewMoreView;
        public ImageView iconImg;
        public View rootView;
        public View nextView;

        public void fillView(final RecommendPOIBean recommendPOIBean, int position){
        // original POI type: 3 hotel, 5 visit, 8 trip
        switch (recommendPOIBean.m_OrigPoitype){
            case 3:
                tipTv.setText(mContext.getString(com.login.R.string.sHotel));
                break;
            case 5:
                tipTv.setText(mContext.getString(com.login.R.string.sVisit));
                break;
            case 8:
                tipTv.setText(mContext.getString(com.login.R.string.sTrip));
                break;
        }
        // A count of 0 shows the generic "view more" text with the arrow visible. A count such as
        // 12 is formatted into the "more results" string, and the arrow is made INVISIBLE, which
        // keeps its space in the layout, unlike GONE.
        if(recommendPOIBean.searchResult == 0){
            viewMoreView.setText(mContext.getString(com.login.R.string.sViewMore));
            nextView.setVisibility(View.VISIBLE);
        }
        else{
            String viewMore = String.format(mContext.getString(com.login.R.string.sMoreResults), recommendPOIBean.searchResult);
            viewMoreView.setText(viewMore);
            nextView.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind so a recycled header opens the category of its
        // current bean. The cast requires mContext to be a RecomendSearchActivity, or the tap
        // throws ClassCastException.
        rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RecomendSearchActivity)mContext).showFragmentData(recommendPOIBean.m_OrigPoitype);
                }
            });
        }
    }
    /**
     * Only a null convertView triggers inflation. The setup done here (discount text visible, star
     * layout hidden, owner text visible, time text hidden) runs once per row, and fillView then
     * overrides most of these states on each bind.
     */
    private View createGeneraSearchItemView(View convertView, final int position) {
        GeneraViewHolder mHolder;
        if (convertView == null) {
            mHolder = new GeneraViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            mHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
            mHolder.llHotelInfoView = convertView.findViewById(R.id.layout_fooptprint_info);
            mHolder.nameView = (TextView) convertView.findViewById(com.login.R.id.textview_title);
            mHolder.priceView = (TextView) convertView.findViewById(com.login.R.id.price);
            mHolder.llStarLayout = (RelativeLayout) convertView.findViewById(R.id.llRating);
            mHolder.contentDescView = (TextView) convertView.findViewById(com.login.R.id.textview_content);
            mHolder.distanceView = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
            mHolder.hotelRating = (RatingBar) convertView
                    .findViewById(com.login.R.id.footprint_rating);
            mHolder.couText = (TextView) convertView.findViewById(com.login.R.id.percentage);
            mHolder.couText.setVisibility(View.VISIBLE);
            mHolder.avisTextView = (TextView) convertView.findViewById(com.login.R.id.textview_avis);
            mHolder.readNumber = (TextView)convertView.findViewById(com.login.R.id.textview_read);
            mHolder.likeNumber = (TextView)convertView.findViewById(com.login.R.id.textview_like);
            mHolder.starLayout = convertView.findViewById(com.login.R.id.layout_star);
            mHolder.ownerTextView = (TextView)convertView.findViewById(com.login.R.id.textview_owner);
            mHolder.starView = (ImageView)convertView.findViewById(com.login.R.id.imageview_star);
            mHolder.starLayout.setVisibility(View.GONE);
            mHolder.ownerTextView.setVisibility(View.VISIBLE);

            mHolder.giftTv = (TextView) convertView.findViewById(com.login.R.id.textview_boobuz_gift);
            convertView.findViewById(com.login.R.id.textview_time).setVisibility(View.GONE);

            mHolder.netImageView = (ImageView) convertView.findViewById(com.login.R.id.img_net);
            mHolder.roomRemainTv = (TextView) convertView.findViewById(com.login.R.id.textview_room_remain);

            mHolder.hotelCouponLayout = convertView.findViewById(com.login.R.id.layout_hotel_coupon);
            mHolder.hotelCouponTv = (TextView) convertView.findViewById(com.login.R.id.coupon_text);
            mHolder.hotelBasePriceTv = (TextView) convertView.findViewById(com.login.R.id.textview_original_price);
            mHolder.openTv = (TextView)convertView.findViewById(com.login.R.id.textview_open);
            mHolder.closeTv = (TextView)convertView.findViewById(com.login.R.id.textview_close);
            mHolder.divideView = convertView.findViewById(R.id.divide);
            mHolder.rootView = convertView.findViewById(com.login.R.id.root_view);
            convertView.setTag(mHolder);
        } else {
            mHolder = (GeneraViewHolder) convertView.getTag();
        }
        // The image view is tagged with its current position before binding; fillView sets the
        // same tag again.
        mHolder.imgView.setTag(Integer.valueOf(position));
        mHolder.fillView(searchList.get(position), position);
        return convertView;
    }


    public void fillView() {

    }

    public class GeneraViewHolder {
        ImageView imgView;
        TextView nameView, priceView;
        RelativeLayout llStarLayout;
        TextView contentDescView;
        TextView distanceView;
        TextView avisTextView;
        View llHotelInfoView;
        RatingBar hotelRating;
        TextView couText;
        TextView readNumber;
        TextView likeNumber;
        View starLayout;
        TextView ownerTextView;
        ImageView starView;
        TextView giftTv;
        ImageView netImageView;
        TextView roomRemainTv;
        TextView hotelCouponTv;
        View hotelCouponLayout;
        TextView hotelBasePriceTv;
        TextView openTv,closeTv;
        View divideView;
        View rootView;

        /**
         * Rows are recycled, so each visibility is set again on every bind, and each branch sets
         * both states it controls so no state from an earlier bean remains.
         */
        public void fillView(final RecommendPOIBean bean, final int position) {
            // No opening time hides both labels. Otherwise isOpenToday chooses which one of the
            // two is shown.
            if(TextUtils.isEmpty(bean.m_sOpeningTime)){
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            }else{
                if(bean.isOpenToday()){
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                }else{
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }
            hotelCouponLayout.setVisibility(View.GONE);
            roomRemainTv.setVisibility(View.GONE);
            nameView.setText(bean.m_strTitle);
            avisTextView.setText(bean.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            likeNumber.setText(bean.m_nLikeNumber + "");
            contentDescView.setMaxLines(2);
            ownerTextView.setVisibility(View.GONE);
            // The star level is clamped to the icons that exist: 3 gives icon_star3_night, while 0
            // or 9 falls back to 5 and gives icon_star5_night. The drawable is looked up by name
            // at runtime.
            if(bean.m_bHasStarCuisine){
                starLayout.setVisibility(View.VISIBLE);
                int star = 5;
                if(bean.m_nStarCuisine >= 1 && bean.m_nStarCuisine <= 5){
                    star = bean.m_nStarCuisine;
                }

                int nightDrawableId = mContext.getResources().getIdentifier("icon_star"+star+"_night", "drawable", mContext.getPackageName());
                starView.setImageResource(nightDrawableId);
                contentDescView.setMaxLines(2);
            }else{
                starLayout.setVisibility(View.GONE);
            }
            imgView.setTag( position);
            netImageView.setTag( position);
            readNumber.setText(bean.m_nReadNumber + "");
            contentDescView.setMaxLines(2);
            giftTv.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            // m_nCoupon is the percentage of the price still paid, so 100 means no discount and
            // hides the label, while 85 shows "-15%".
            if (bean.m_nCoupon == 100) {
                couText.setVisibility(View.GONE);
            } else{
                couText.setVisibility(View.VISIBLE);
                couText.setText("-" + (100 - bean.m_nCoupon) + "%");
            }
            priceView.setText("");
            // A hotel summary shows the price view, which stays empty when there is no low rate.
            // Without a summary, bNoVacancy shows the no-vacancy text; otherwise the price view is
            // hidden.
            if(bean.hotelSummary != null ){
                priceView.setVisibility(View.VISIBLE);
                if (bean.hotelSummary.getLowRate() != null) {
                    try {
                        bean.hotelSummary.getGrossProfitOnline();
                        float displayprice = bean.hotelSummary.getDisplayPrice();
                        Tools.setPrice(mContext, priceView, displayprice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), true, false, true);

                        // Only 1 to 4 rooms left produce a notice: 1 uses the singular string, and
                        // 3 is formatted into the plural one. A value of 0 or 5 and above leaves
                        // the notice hidden from the reset earlier in fillView.
                        int currentAvailable = bean.hotelSummary.getCurrentAlloment();
                        if(currentAvailable != 0 && currentAvailable < 5){
                            roomRemainTv.setVisibility(View.VISIBLE);
                            if(currentAvailable == 1){
                                roomRemainTv.setText(com.login.R.string.s1RoomRemain);
                            }else{
                                roomRemainTv.setText(String.format(mContext.getString(com.login.R.string.sRoomRemain), currentAvailable));
                            }
                        }


                        float basePrice = bean.hotelSummary.getBasePrice();
                        int couponHotel = bean.hotelSummary.getCoupon();
                        // Same rule as m_nCoupon. When there is a discount, the base price is
                        // struck through by OR-ing the strike flag into the existing paint flags,
                        // so other flags are kept.
                        if (couponHotel == 100) {
                            hotelCouponLayout.setVisibility(View.GONE);
                        } else {
                            hotelBasePriceTv.getPaint().setFlags(hotelBasePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            hotelCouponLayout.setVisibility(View.VISIBLE);
                            hotelCouponTv.setText("-" + (100 - couponHotel) + "%");
                            Tools.setPrice(mContext, hotelBasePriceTv, basePrice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, false, true);
                        }


                        giftTv.setVisibility(View.GONE);

                        // Stores the displayed price on the bean itself, so the entry in
                        // searchList carries it after this bind.
                        bean.m_fExpediaPrice = displayprice;
                        bean.m_bHasExpediaPrice = true;
                    } catch (Exception e) {
                    }
                }

            }else if(bean.bNoVacancy){
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(com.login.R.string.sNoVacancy);
            }else{
                priceView.setVisibility(View.GONE);
            }
            hotelRating.setRating(bean.m_fRank);
            contentDescView.setText(bean.getM_strSummary());
            // Computed once per bind and captured by the click listeners below, so a tap reuses
            // this text instead of computing it again.
            final String dis = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(dis);
            PoiUtils.setPoiListImage(mContext, bitmapUtils, position, bean, imgView, netImageView);
            imgView.setOnClickListener (new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped bean and the whole searchList are converted for the next screen;
                    // every converted item gets its own distance. mContext must be an Activity.
                    InfoBarItem itemMain = PoiLogic.getInstance().recommendPOI2InfoBar(bean, new FilterConditionBean(), "", true);
                    itemMain.poiDistance = dis;
                    itemMain.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    List<InfoBarItem> filterlist = PoiLogic.getInstance().recommendPOI2InfoBarList(searchList, new FilterConditionBean(), "", true);
                    // The same index i reads searchList, so this relies on the converted list
                    // having one item per searchList entry, in the same order.
                    for(int i=0;i<filterlist.size();i++){
                        InfoBarItem fItem = filterlist.get(i);
                        fItem.poiDistance = SearchLogic.getInstance().getDis(searchList.get(i).m_fPtX, searchList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().saveHistoryItem(itemMain);
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, filterlist, itemMain, 2, position, 0, itemMain.m_poiRecommendedType);


                }
            });

            // A tap on the network image runs the same handler as a tap on the local image.
            netImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    imgView.performClick();
                }
            });
            // Builds the same data as the image tap, but hands it to clickItemHightShowFullPoiInfo
            // instead of clickHightItemIntentLogic.
            llHotelInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoBarItem itemMain = PoiLogic.getInstance().recommendPOI2InfoBar(bean, new FilterConditionBean(), "", true);
                    itemMain.poiDistance = dis;
                    itemMain.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    List<InfoBarItem> filterlist = PoiLogic.getInstance().recommendPOI2InfoBarList(searchList, new FilterConditionBean(), "", true);
                    for(int i=0;i<filterlist.size();i++){
                        InfoBarItem fItem = filterlist.get(i);
                        fItem.poiDistance = SearchLogic.getInstance().getDis(searchList.get(i).m_fPtX, searchList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().saveHistoryItem(itemMain);
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) mContext, filterlist, itemMain, 2, position, 0, itemMain.m_poiRecommendedType);
                }
            });

            // Forwards to the info area's long-press handler; returning true consumes the event so
            // no ordinary click follows.
            netImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    llHotelInfoView.performLongClick();
                    return true;
                }
            });
            llHotelInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog's "delete all" entry is made visible before it is shown, so this
                    // row offers both single and full deletion.
                    final DelDialog delDialog = new DelDialog(mContext);
                    delDialog.setViewVisible(R.id.del_all_view);
                    delDialog.showDelDialog(bean.m_strTitle, new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            switch (id) {
                                case R.id.del_view:
                                    // Deletes the stored record matched by static name, latitude
                                    // and longitude, then removes the position captured at bind
                                    // time. notifyDataSetChanged rebinds the rows, so the
                                    // remaining rows capture their new positions.
                                    OperSDDb.getInstance().deleteHistoryRecord(bean.m_sStaticName, bean.m_nStaticLat, bean.m_nStaticLng);
                                    searchList.remove(position);
                                    notifyDataSetChanged();
                                    delDialog.dismiss();
                                    break;
                                case R.id.del_all_view:
                                    new AlertDialog.Builder(mContext).setMessage(com.login.R.string.sConfirmToDelete).setPositiveButton(com.login.R.string.sYes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The list is cleared on the UI thread so it empties
                                            // at once, while deleting the stored records runs on a
                                            // new thread to keep the UI thread free.
                                            searchList.clear();
                                            notifyDataSetChanged();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    OperSDDb.getInstance().delAllHistoryRecord();
                                                }
                                            }).start();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(com.login.R.string.sNo, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                    // The delete dialog closes as soon as the confirmation is
                                    // shown, and the confirmation then runs on its own.
                                    delDialog.dismiss();
                                    break;
                                // Cancel and any unknown id only close the dialog and leave the
                                // data unchanged.
                                case com.login.R.id.cancel_view:
                                default:
                                    delDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    return true;
                }
            });
        }

    }
}
