/*
 * Shows ride, attraction and hotel orders in one ListView, picking a layout and a holder for each
 * order from its type string. getView inflates a row or takes a recycled one of the same type,
 * then the matching holder's fillView copies fields from that order's sub-bean. Ride rows turn a
 * state string into a label, and attraction rows read the first item summary. Hotel rows may
 * resolve a thumbnail through native map lookups, which run on a shared background handler and
 * return through a Handler owned by the holder. When both a ListView and a callback are set,
 * binding a row near the end of the list is reported to the caller.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.ViatorOrderBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.tripsharing.PublishHotelSharingActivity;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
    /**
     * The near-end check in getView runs only after both this and mListView are set through
     * setCallback and setListView; while either is null, nothing is reported.
     */
    private ScrollToLastCallback callback;
    /**
     * View type ids must stay within 0 to getViewTypeCount() minus 1, because ListView uses them
     * to index its recycle pools.
     */
    private final int ECAB_TYPE = 0;
    private final int VIATOR_TYPE = 1;
    private final int EXPEDIA_TYPE = 2;
    private Context mContext;
    private ListView mListView;
    private List<MyOrderBean> mList;
    /**
     * Keeps the given list itself; setData later clears and refills it, so it must be mutable and
     * non-null.
     */
    public OrderAdapter(Context context,List<MyOrderBean> list){
        mContext = context;
        mList = list;
    }

    /**
     * Copies the new items into the held list. Passing that same list back would clear it before
     * addAll and leave the adapter empty.
     */
    public void setData(List<MyOrderBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList ==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the type string to a row kind. Any other string, including null, falls back to
     * BaseAdapter's default of 0, which equals ECAB_TYPE, so that order is bound as a ride row.
     */
    @Override
    public int getItemViewType(int position) {
        String orderType = mList.get(position).getType();
        if (TextUtils.equals(orderType, "Ecab")){
            return ECAB_TYPE;
        }else if (TextUtils.equals(orderType, "Viator")){
            return VIATOR_TYPE;
        }else if (TextUtils.equals(orderType, "Expedia")){
            return EXPEDIA_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three ids above. ListView then hands getView only a recycled row of the
        // same type, which keeps the holder casts below valid.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        EcabHolder ecabHolder = null;
        ViatorHolder holder2 = null;
        ExpediaHolder holder3 = null;
        // Attraction and hotel rows inflate the same layout but stay separate types, so a recycled
        // row always carries the holder class of its own type.
        if(convertView==null){
            switch (type) {
                case ECAB_TYPE:
                    // Inflating with a null parent means the layout parameters of the layout's
                    // root are not applied.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.passenger_order_item,null);
                    ecabHolder = new EcabHolder(convertView);
                    convertView.setTag(ecabHolder);
                    break;
                case VIATOR_TYPE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attraction_order,null);
                    holder2 = new ViatorHolder(convertView);
                    convertView.setTag(holder2);
                    break;
                case EXPEDIA_TYPE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attraction_order,null);
                    holder3 = new ExpediaHolder(convertView);
                    convertView.setTag(holder3);
                    break;
                default:
                    break;
            }
        }else {
            switch (type) {
                case ECAB_TYPE:
                    ecabHolder = (EcabHolder) convertView.getTag();
                    break;
                case VIATOR_TYPE:
                    holder2 = (ViatorHolder) convertView.getTag();
                    break;
                case EXPEDIA_TYPE:
                    holder3 = (ExpediaHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        // Only the holder matching type is non-null here, because the inflate and tag branches
        // above set only that one.
        MyOrderBean orderBean = mList.get(position);
        switch (type) {
            case ECAB_TYPE:
                ecabHolder.fillView(orderBean);
                break;
            case VIATOR_TYPE:
                holder2.fillView(orderBean);
                break;
            case EXPEDIA_TYPE:
                holder3.fillView(orderBean);
                break;
        }
        // notify the callback once the visible part reaches the last 20 items
        if (mListView != null && callback != null) {
            int lastPosition = mListView.getLastVisiblePosition();
            // With 50 rows the check passes when the last visible position is between 30 and 50;
            // with 10 rows the lower bound is -10, so it passes for every bound row. The bound
            // row's position is reported rather than lastPosition, and the callback can fire once
            // for each row bound while in range.
            if (getCount() - 20 <= lastPosition && lastPosition <= getCount()) {
                callback.onScrollToLast(position);
            }
        }
        return convertView;
    }

    /**
     * Binds a ride order: creation time, start and destination, and a state label.
     */
    public class EcabHolder {
        public TextView showDate;
        public TextView showStartPos;
        public TextView showDesPos;
        public TextView showOrderState;

        public EcabHolder(View convertView){
            showDate = (TextView)convertView.findViewById(R.id.show_order_date);
            showStartPos=(TextView)convertView.findViewById(R.id.show_start_pos);
            showDesPos=(TextView)convertView.findViewById(R.id.show_des_pos);
            // The state label is shown in the view whose id is show_order_money.
            showOrderState=(TextView)convertView.findViewById(R.id.show_order_money);
        }

        public void fillView(MyOrderBean orderBean) {
            ECabOrderBean eCabBean = orderBean.getECab();
            String strCreateDate = "";
            // A non-zero creation time in milliseconds wins and is divided by 1000 for the
            // formatter; otherwise the preformatted creation date string is used, and if neither
            // exists the date text is not touched.
            if (0!=eCabBean.getCreateTime()) {
                strCreateDate = Tools.getChatShowTimeStr(mContext, eCabBean.getCreateTime()/1000);
                showDate.setText(strCreateDate);
            }else if(eCabBean.getCreateDate() != null){
                strCreateDate = eCabBean.getCreateDate();
                showDate.setText(strCreateDate);
            }

            // Each line reads as street number, a space, street name, a dash, then city; a null
            // part is concatenated as the text null.
            String startPosition = eCabBean.getDepStreetNum()+" "+eCabBean.getDepStreetName()+"-"+eCabBean.getDepCity();
            String desPosition = eCabBean.getDesStreetNum()+" "+eCabBean.getDesStreetName()+"-"+eCabBean.getDesCity();
            showStartPos.setText(startPosition);
            showDesPos.setText(desPosition);

            showOrderState(mContext,showOrderState,orderBean.getPayStatus(), eCabBean.geteCabOrderState());

        }

        /**
         * Maps a ride state to a localized label and returns without change for a null view or an
         * empty state. For NOT_CREATE the pay state decides between pending and not submitted, so
         * payState must then be non-null, since equals is called on it. FINISHED and PAYED share
         * one label, and an unlisted state is shown as its raw string.
         */
        public void showOrderState(Context context, TextView orderState_tv, String payState, String eCabState){
            if (orderState_tv == null || TextUtils.isEmpty(eCabState))
                return;
            switch (eCabState){
                case "NOT_CREATE"://未下单
                    if (payState.equals("NOT_PAY")) {//已下单，未支付
                        orderState_tv.setText(context.getString(com.login.R.string.sPending));
                    }else {
                        orderState_tv.setText(context.getString(com.login.R.string.sNotSubmitted));
                    }
                    break;
                case "NOT_PAY"://已下单，未支付
                    orderState_tv.setText(context.getString(com.login.R.string.sPending));
                    break;
                case "REGISTERED": // 已确定
                case "VALIDATED":  // 已下单，派车中
                case "PENDING":
                case "SEARCHING":
                    orderState_tv.setText(context.getString(com.login.R.string.sWaitingForResponse));
                    break;
                case "ASSIGNED": // 已派车，未上车
                case "APPROACHING"://司机在路上
                case "IMMINENT":  // 司机已到达
                case "ARRIVED":
                    orderState_tv.setText(context.getString(com.login.R.string.sWaitingForPickup));
                    break;
                case "ONBOARD"://已上车，在途中
                    orderState_tv.setText(context.getString(com.login.R.string.sOnGoing));
                    break;
                case "FINISHED"://已完成
                    orderState_tv.setText(context.getString(com.login.R.string.sNoComment));
                    break;

                case "CUSTOMERCANCELLED"://取消订单
                case "NOSHOW":
                case "ABORTED":
                case "NOTSERVED":
                    orderState_tv.setText(context.getString(com.login.R.string.sCanceled));
                    break;
                case "PAYED":
                    orderState_tv.setText(context.getString(com.login.R.string.sNoComment));
                    break;
                case "COMMENTED":
                    orderState_tv.setText(context.getString(com.login.R.string.sCompleted));
                    break;
                default:
                    orderState_tv.setText(eCabState);
                    break;
            }

        }
    }

    /**
     * Binds an attraction order from the order's getViator sub-bean.
     */
    public class ViatorHolder {
        public TextView contentTv;
        public TextView titleTv;
        public TextView statusTv;
        public TextView priceTv;
        public TextView timeTv;
        public View giftLL;
        public TextView giftTv;
        public ImageView imageView;
        public ViatorHolder(View convertView){
            contentTv = (TextView)convertView.findViewById(com.login.R.id.textview_content);
            titleTv = (TextView)convertView.findViewById(com.login.R.id.textview_title);
            statusTv = (TextView)convertView.findViewById(R.id.textview_stutas);
            priceTv = (TextView)convertView.findViewById(R.id.textview_price);
            timeTv = (TextView)convertView.findViewById(com.login.R.id.textview_time);
            imageView = (ImageView) convertView.findViewById(R.id.imageview);
            giftTv = (TextView)convertView.findViewById(com.login.R.id.textview_boobuz_gift);
            giftLL = convertView.findViewById(com.login.R.id.ll_boobuz_gift);
        }

        public void fillView(MyOrderBean orderBean) {
            ViatorOrderBean viatorBean = orderBean.getViator();

            // With no sub-bean, the row keeps whatever it showed when last bound.
            if (viatorBean == null)
                return;

            String orderid = viatorBean.getOrderSimpleInfo(mContext);
            contentTv.setText(orderid);
            // Reads the first item summary, so the list must hold at least one entry; the status
            // lookup below catches any failure instead.
            titleTv.setText(viatorBean.getItemSummaries().get(0).getProductTitle());
            // The price is drawn by Tools.setPrice, with the currency resolved from the currency
            // code string.
            Tools.setPrice(mContext,priceTv,viatorBean.getTotalPrice(),UnitConvert.getCurrencyByStr(viatorBean.getCurrencyCode()),false,true,true);
            timeTv.setText(Tools.getShowTimeString(mContext,orderBean.getCreateTime()));
            try {
                // Any failure reading the status clears statusTv. Removing "amp;" turns
                // "A &amp; B" into "A & B".
                String status = viatorBean.getItemSummaries().get(0).getBookingStatus().getText();
                status = status.replace("amp;","");
                statusTv.setText(status);
            } catch (Exception e) {
                statusTv.setText("");
            }

            UnitConvert.getShowPriceWithUnit(Tools.operFloat(viatorBean.getTotalPrice(),0.100000024f,3), UnitConvert.getCurrencyByStr(viatorBean.getCurrencyCode()),true,true);

            // The gift text is hidden on every attraction row.
            giftTv.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a hotel order. Its thumbnail comes either from the order's image URL or from a native
     * POI lookup, and the fields below carry that lookup's result across threads.
     */
    public class ExpediaHolder {
        public SimpleDraweeView thumbImg;
        public TextView contentTv;
        public TextView titleTv;
        public TextView statusTv;
        public TextView priceTv;
        public TextView timeTv;
        public View giftLL;
        public TextView giftTv;
        public TextView addressTv;
        public ImageView imageView;
        RecommendPOIBean[] recommendPOIBeen;
        String hotelThumUrl ="";
        POIDetailInfoBean poiDetailInfoBean;
        /**
         * Marks the lookup this holder is waiting for; it is compared by identity, so results from
         * an older lookup are ignored.
         */
        private StaticPOIInfo pendingPOIInfo;
        private final int LOAD_THUMB_IMG = 0;
        public Handler mHandler;
        public View createSharingView;

        public ExpediaHolder(View convertView){
            // Built with no Looper argument, so it is tied to the thread that creates the holder,
            // the one calling getView. On LOAD_THUMB_IMG it loads the resolved URL, or the
            // fallback drawable when that URL is empty, then replaces the address with the native
            // detail address; poiDetailInfoBean is always assigned before that message is sent.
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case LOAD_THUMB_IMG:
                            if (!TextUtils.isEmpty(hotelThumUrl)) {
                                ImageLoader.loadImage(thumbImg,hotelThumUrl);
                            }else{
                                ImageLoader.loadDrawable(thumbImg,com.login.R.drawable.poiphoto_50);
                            }
                            addressTv.setText(poiDetailInfoBean.m_strAddress);
                            break;
                    }
                }
            };
            contentTv = (TextView)convertView.findViewById(com.login.R.id.textview_content);
            titleTv = (TextView)convertView.findViewById(com.login.R.id.textview_title);
            statusTv = (TextView)convertView.findViewById(R.id.textview_stutas);
            priceTv = (TextView)convertView.findViewById(R.id.textview_price);
            timeTv = (TextView)convertView.findViewById(com.login.R.id.textview_time);
            imageView = (ImageView) convertView.findViewById(R.id.imageview);
            thumbImg = (SimpleDraweeView)convertView.findViewById(R.id.thumb_img);
            View addressLayout = convertView.findViewById(R.id.layout_address);
            // The address row is made visible for hotel rows in the shared layout.
            addressLayout.setVisibility(View.VISIBLE);
            addressTv = (TextView)convertView.findViewById(R.id.textview_address);
            giftTv = (TextView)convertView.findViewById(com.login.R.id.textview_boobuz_gift);
            giftLL = convertView.findViewById(com.login.R.id.ll_boobuz_gift);
            createSharingView =convertView.findViewById(R.id.ll_create_sharing) ;
        }

        public void fillView(MyOrderBean orderBean) {
            ExpediaOrderBean expediaBean= orderBean.getExpedia();
            // Cleared first, so a lookup still running for this holder's previous order is
            // dropped, even when this order has no sub-bean.
            pendingPOIInfo = null;
            if (expediaBean == null)
                return;

            // Without additional info, the thumbnail is left untouched. With no image URL, a
            // StaticPOIInfo is built from the stored name and coordinates and resolved natively;
            // otherwise the URL is loaded with a loading placeholder.
            if (expediaBean.getAdditionalInfo() != null) {
                if (expediaBean.getAdditionalInfo().getHotelImgURL() == null || expediaBean.getAdditionalInfo().getHotelImgURL().isEmpty()) {
                    StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                    staticPOIInfo.m_sStaticName= orderBean.getExpedia().getAdditionalInfo().getStaticName();
                    // The int casts truncate toward zero, so 12.9 becomes 12.
                    staticPOIInfo.m_nStaticLat = (int) orderBean.getExpedia().getAdditionalInfo().getStaticLat();
                    staticPOIInfo.m_nStaticLng = (int)orderBean.getExpedia().getAdditionalInfo().getStaticLng();
                    getNativeData(staticPOIInfo);
                }else{
                    hotelThumUrl = expediaBean.getAdditionalInfo().getHotelImgURL();
                    ImageLoader.loadImage(thumbImg,hotelThumUrl,com.login.R.drawable.poiphoto_loading_s);
                }
            }

            contentTv.setText(expediaBean.getSimpleOrderInfo(mContext));
            titleTv.setText(expediaBean.getHotelName());
            Tools.setPrice(mContext,priceTv,expediaBean.getChargeableRate(), UnitConvert.getCurrencyByStr(expediaBean.getChargeableCurrency()),false,true,true);

            statusTv.setText(expediaBean.getBookingStatus());
            // Only reservation status code CF shows the sharing entry, whose tap opens
            // PublishHotelSharingActivity with the bean and with isModify set to expediaBean.
            // Other codes hide it, so a recycled row does not keep it.
            if (expediaBean.getReservationStatusCode() != null && expediaBean.getReservationStatusCode().equals("CF")){//已预定

                createSharingView.setVisibility(View.VISIBLE);
                createSharingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PublishHotelSharingActivity.class);
                        intent.putExtra("expediaOrderBean",expediaBean);
                        Bundle b = new Bundle();
                        b.putString("isModify", "expediaBean");
                        intent.putExtras(b);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                createSharingView.setVisibility(View.GONE);
            }
            // A lookup for this same order may later replace this address with the native detail
            // address.
            addressTv.setText(expediaBean.getHotelAddress());
            giftLL.setVisibility(View.GONE);
            timeTv.setText(Tools.getShowTimeString(mContext,orderBean.getCreateTime()));

            giftLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.jump2BoobuzSharingGiftInstruction(mContext, true);
                }
            });
        }
        /**
         * Runs the native lookups on the zorroHandler thread, then hands back to mHandler. Results
         * are dropped if this holder's view has been rebound to another order meanwhile.
         */
        public void getNativeData(final StaticPOIInfo staticPOIInfo){
            pendingPOIInfo = staticPOIInfo;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The native lookup takes an id array, and only one id is passed; beans[0]
                    // below relies on a result being returned for it.
                    long poiIdList[] = new long[1];
                    poiIdList[0] = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);

                    final RecommendPOIBean[] beans = CTopWnd.GetRecommendInfoByPoiIds(poiIdList);
                    final String thumbUrl = Tools.getOnlinePicUrl(beans[0].m_sOnlineRelativePath, beans[0].m_lPicId + "", false);
                    final POIDetailInfoBean detail = CTopWnd.GetPoiDetailById((int) beans[0].m_lItemId, beans[0].m_fPtX, beans[0].m_fPtY, 0, beans[0].m_OrigPoitype, 0, 0);

                    // Results come back through mHandler, so the identity check and the field
                    // writes happen on the same thread as fillView, which updates pendingPOIInfo.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingPOIInfo != staticPOIInfo) {
                                return;
                            }
                            recommendPOIBeen = beans;
                            hotelThumUrl = thumbUrl;
                            poiDetailInfoBean = detail;
                            // msg.obj carries the URL, but handleMessage reads the hotelThumUrl
                            // field set just above.
                            Message msg = mHandler.obtainMessage();
                            msg.what = LOAD_THUMB_IMG;
                            msg.obj = hotelThumUrl;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Pair with setListView; both are needed for the near-end notification.
     */
    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * Used only to read the last visible position in getView.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }
}
