/*
 * Binds MenubarGoodsRsp items into recommendation rows. Each row shows a struck-through price, a
 * second price, a name, an image loaded with Glide and an optional shop strip. For a row with shop
 * info, getShopInfo first writes the shared puId, shopType and infoBarItem fields, and the row
 * copies them into finals for its shop click. For type 2 shops it also starts an async online POI
 * search that later fills the same InfoBarItem the click passes on. Row clicks go to the
 * OnItemClickListener, and setDatas and addDatas each end in a full notifyDataSetChanged.
 */
package com.synoria.shopplatform.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.jnibean.MPoint;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.bean.GoodsShopInfoBean;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference: the constructor and setDatas keep the caller's list, and addDatas then
     * adds to or clears that same list in place.
     */
    private List<MenubarGoodsRsp> mList;
    private LayoutInflater mInflater;
    /**
     * puId, shopType and infoBarItem are written by getShopInfo each time a row with shop info
     * binds. Each row copies them right after that for its own shop click handler.
     */
    String puId;
    int shopType;
    /**
     * Replaced with a fresh instance only for a type 2 shop whose decoded puId has at least three
     * parts; otherwise it keeps whatever an earlier bind left.
     */
    InfoBarItem infoBarItem = new InfoBarItem();
    private OnItemClickListener mItemClickListener;
    private CallCenterRoomBean callCenterRoomBean;

    public RecommendAdapter(Context context, List<MenubarGoodsRsp> rspList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = rspList;
    }

    /**
     * Takes the caller's list as is, and a null list gives zero rows; every row is then rebound.
     */
    public void setDatas(List<MenubarGoodsRsp> rspList) {
        this.mList = rspList;
        this.notifyDataSetChanged();
    }

    public List<MenubarGoodsRsp> getDatas() {
        return mList;
    }

    /**
     * True appends datas after the current rows, and false clears them first, so 10 rows plus 5
     * new ones gives 15 or 5. In both branches a null list is created first, and a null datas adds
     * nothing.
     */
    public void addDatas(boolean isLoadNewOrMore, List<MenubarGoodsRsp> datas){
        if (isLoadNewOrMore) {
            if (mList == null){
                mList = new ArrayList<>();
            }
            if (datas != null){
                mList.addAll(datas);
            }
        } else {
            if (mList == null){
                mList = new ArrayList<>();
            } else {
                mList.clear();
            }
            if (datas != null){
                mList.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every row; viewType is never read.
        View view = mInflater.inflate(R.layout.item_recommend,parent,false);
        return new RecommendHolderView(view);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates RecommendHolderView, so this check passes for every
        // holder built here.
        if (holder instanceof RecommendHolderView){
            ((RecommendHolderView) holder).fillView(mList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing until data
        // is set.
        return mList == null ? 0 : mList.size();
    }

    public class RecommendHolderView extends RecyclerView.ViewHolder{
        private TextView price_tv, product_name_tv, tv_shop_name, original_price_tv;
        private ImageView product_img_view, iv_shop;
        private View rl_shop;
        public RecommendHolderView(@NonNull View itemView) {
            super(itemView);
            price_tv = itemView.findViewById(R.id.price_tv);
            product_name_tv = itemView.findViewById(R.id.product_name_tv);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            original_price_tv = itemView.findViewById(R.id.original_price_tv);
            product_img_view = itemView.findViewById(R.id.product_img_view);
            iv_shop = itemView.findViewById(R.id.iv_shop);
            rl_shop = itemView.findViewById(R.id.rl_shop);
        }

        /**
         * Runs on every bind, and RecyclerView reuses holders for other rows, so each listener,
         * text and visibility is set again here.
         */
        public void fillView(final MenubarGoodsRsp bean, final int pos){
            // bean and pos are the values captured when this row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null){
                        mItemClickListener.onItemClick(bean, pos);
                    }
                }
            });

            // OR-ing in the strike-through bit keeps the paint's other flags, and setting it again
            // on a reused holder changes nothing.
            original_price_tv.getPaint().setFlags(original_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            original_price_tv.setText("￥" + bean.getPrice());
            price_tv.setText("￥" + bean.getMarketPrice());
            product_name_tv.setText(bean.getName());
            // Shows the loading drawable while the image loads and the failure drawable if it
            // can't be fetched.
            Glide.with(mContext).load(bean.getImage()).apply(new RequestOptions().placeholder(com.login.R.drawable.poiphoto_loading).error(com.login.R.drawable.poiphoto_loading_fail)).into(product_img_view);

            GoodsShopInfoBean goodsShopInfoBean = bean.getGoodsShopInfo();
            if (goodsShopInfoBean != null){
                // Both branches set visibility, because a recycled holder may still carry the
                // previous row's state.
                rl_shop.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(goodsShopInfoBean.getImage()).into(iv_shop);
                tv_shop_name.setText(goodsShopInfoBean.getName());

                // Must run before the shop click can be used, because it sets the puId, shopType
                // and infoBarItem that are copied below for the click.
                getShopInfo(goodsShopInfoBean);
                // Copied straight away because the next row's bind overwrites these fields, while
                // the tap may come much later.
                final String rowPuId = puId;
                final int rowShopType = shopType;
                // This is the same instance getShopInfo handed to the async search, so a result
                // that arrives before the tap is seen by the click.
                final InfoBarItem rowItem = infoBarItem;

                rl_shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 opens the full POI view with a one-item list. Type 1 needs the
                        // login check to pass and then passes puId parsed as a long. Any other
                        // type does nothing.
                        if (rowShopType == 2){
                            List<InfoBarItem> infoBars = new LinkedList<InfoBarItem>();
                            infoBars.add(rowItem);
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, infoBars, rowItem, 1, 0);
                        }else if (rowShopType == 1){
                            if (UserLogic.isLoginSuccess(mContext, null)){
                                boolean isInShop = true;
                                Tools.jump2BoobuzPage(mContext, Long.parseLong(rowPuId), isInShop);
                            }
                        }
                    }
                });
            } else {
                rl_shop.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets puId and shopType for every non-null bean, and only type 2 goes further. It splits the
     * decoded puId on ";", converts the point with MathLib.Mercat2LatLon, builds a new InfoBarItem
     * and starts a search by position and name.
     */
    private void getShopInfo(GoodsShopInfoBean goodsShopInfoBean) {
        if (goodsShopInfoBean != null){
            puId = goodsShopInfoBean.getPuId();
            shopType = goodsShopInfoBean.getType();
            if (shopType == 2){
                callCenterRoomBean = CallCenterLogic.getInstance().getPoiCallcenterInfoByPoiId(puId);
                // puId decodes to "x;y;name"
                String localAddress = SHA1Util.getFromBase64(puId);
                String[] strings = localAddress.split(";");
                // Fewer than three parts leaves no name at index 2, so the method stops here. For
                // example, "a;b" splits into 2 parts and returns.
                if (strings.length <= 2){
                    return;
                }
                MPoint mPoint = new MPoint();
                // A part that isn't a number makes Float.parseFloat throw, and the exception
                // leaves the bind call.
                mPoint.x = Float.parseFloat(strings[0]);
                mPoint.y = Float.parseFloat(strings[1]);
                // Only poiItem gets the converted lat/lng; the InfoBarItem below keeps the raw x
                // and y.
                LatLngPoint temPoint = MathLib.Mercat2LatLon(mPoint);

                StaticPOIInfo poiItem = new StaticPOIInfo();
                poiItem.m_nStaticLng = temPoint.getnStaticLng();
                poiItem.m_nStaticLat = temPoint.getnStaticLat();
                poiItem.m_sStaticName = strings[2];

                infoBarItem = new InfoBarItem();
                // A local final is held so the callback writes into this instance even if a later
                // bind replaces the field.
                final InfoBarItem rowItem = infoBarItem;
                infoBarItem.m_fx = mPoint.x;
                infoBarItem.m_fy = mPoint.y;
                infoBarItem.m_sStaticName = poiItem.m_sStaticName;
                infoBarItem.m_strSimpleName = infoBarItem.m_sStaticName;

                int language = Tools.getRequestLanguage();
                // The result arrives after this method has returned, and it updates the row's item
                // only if the search succeeds.
                OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName(mPoint.x, mPoint.y, strings[2], language,  new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isFromCache) {
                        if (obj instanceof BasePoiSearcBean){
                            BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) obj;
                            // With no result object, the item keeps only the coordinates and name
                            // set above.
                            if (basePoiSearcBean.getObj() == null){
                                return;
                            }
                            PoiUtils.initPoiDetailBean(basePoiSearcBean);
                            PoiUtils.changeSearch2InfobarItem(rowItem, basePoiSearcBean);
                        }
                    }

                    // Failures are ignored, and the item keeps the coordinates and name set above.
                    @Override
                    public void onFailure(Exception call, String msg) {

                    }
                });
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(MenubarGoodsRsp bean, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
