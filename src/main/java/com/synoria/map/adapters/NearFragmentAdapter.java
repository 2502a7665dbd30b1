/*
 * Shows nearby search results in a ListView, one row per SearchResultItem with name, distance,
 * address and a thumbnail, reusing a HolderView kept in each row's tag. Thumbnails come from one
 * of three sources: an online photo loaded through a shared xUtils BitmapUtils, a type-based
 * picture set by PoiLogic when there is no photo id, or a bitmap read from a local zip on a thread
 * pool. The zip bitmap is handed back through mHandler on the thread that created the adapter and
 * is applied only if the row's image still carries the same position tag. getView also fires the
 * scroll-to-last callback once the list's last visible position reaches the end.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.jnibean.SearchResultItem;
import com.common.utils.POITYPE;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class NearFragmentAdapter extends BaseAdapter {
    /**
     * Message code for a decoded zip thumbnail; mHandler ignores any other code.
     */
    private final int GET_IMGE = 1;
    private List<SearchResultItem> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean isDayNight;
    private BitmapUtils bitmapUtils;
    private ListView mListView;
    private ScrollToLastCallback callback;

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setScrollBottomCallBack(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public NearFragmentAdapter(Context context, boolean isDayNight) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.isDayNight = isDayNight;
        // All thumbnails share this one BitmapUtils; RGB_565 stores two bytes per pixel instead of
        // four, and the same placeholder shows while loading and after a failure.
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Replaces the list reference and redraws; addDatas later appends into this same list, so it
     * must be non-null and mutable before addDatas is given items.
     */
    public void setData(List<SearchResultItem> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * A null or empty batch is ignored and triggers no redraw.
     */
    public void addDatas(List<SearchResultItem> searchResultItems) {
        if (searchResultItems != null && searchResultItems.size() > 0) {
            mList.addAll(searchResultItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift whenever setData or addDatas changes the
        // list.
        return position;
    }

    // Applies a zip-loaded bitmap (or a POI type icon as fallback) if the holder still shows the same row
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_IMGE) {
                Bitmap bitmap = (Bitmap) msg.obj;
                Bundle bundle = msg.getData();
                HolderView holderView = (HolderView) bundle.getSerializable("holderview");
                // Rows are recycled, so the tag may now hold a later position; a result for row 3
                // that arrives after the view was rebound to row 15 is dropped.
                if (holderView.itemImg.getTag() != null && holderView.itemImg.getTag().equals(bundle.getInt("position"))) {
                    if (bitmap != null) {
                        holderView.itemImg.setImageBitmap(bitmap);
                    } else {
                        // The message carries the item's sponsor type under the key m_poitype.
                        int poitype = bundle.getInt("m_poitype");
                        int poiorigtype = bundle.getInt("m_OrigPoitype");
                        // The original type picks the icon only when IsRecommendedPoiType accepts
                        // the sponsor type and the original type is above zero; otherwise the
                        // sponsor type is used.
                        if (!Constant.IsRecommendedPoiType(poitype) || poiorigtype <= 0)
                            poiorigtype = poitype;
                        // When isDayNight is false, non-sponsor types use the icon named with the
                        // _w suffix; sponsor types, and every type when isDayNight is true, use
                        // the unsuffixed icon.
                        if (!isDayNight && !Constant.isSponsorType(poitype))
                            holderView.itemImg.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(),
                                    poiorigtype, mContext.getPackageName(), "_w"));
                        else
                            holderView.itemImg.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(),
                                    poiorigtype, mContext.getPackageName(), ""));

                    }
                }

            }
        }

    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        // A convertView without a HolderView tag is not reused; a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holderView = (HolderView) convertView.getTag();
        } else {
            holderView = new HolderView();
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.near_list_item, null);
            holderView.itemImg = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.item_icon);
            holderView.nameTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.item_name);
            holderView.itemAddress = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.item_address);
            holderView.disTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.item_dis);
            holderView.linearlayout_route = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
            // The route area is hidden once, when the row is created; nothing here shows it again.
            holderView.linearlayout_route.setVisibility(View.GONE);
            convertView.setTag(holderView);
        }
        // Tags the image with its position before loading starts, so mHandler can tell whether a
        // late zip bitmap still belongs to this row.
        holderView.itemImg.setTag(position);
        holderView.fillView(holderView.itemImg, mList.get(position), position);
        if (mListView != null) {
            if (callback != null) {
                int i = mListView.getLastVisiblePosition();
                // Fires when the last visible position is the final row or one past it: with 20
                // rows, a last visible position of 19 or 20 triggers the callback with the
                // position being bound.
                if (getCount() - 1 <= i && i <= getCount()) {
                    callback.onScrollToLast(position);
                }
            }
        }
        return convertView;
    }

    /**
     * Implements Serializable so fillView can put the holder itself into the Bundle sent to
     * mHandler.
     */
    class HolderView implements Serializable {
        public ImageView itemImg;
        public TextView nameTv;
        private TextView itemAddress;
        public TextView disTv;
        private LinearLayout linearlayout_route;

        public void fillView(final ImageView itemImg, final SearchResultItem item, final int position) {
            nameTv.setText(item.getM_strSimpleName());
            disTv.setText(item.m_strDistance);
            itemAddress.setText(item.getM_strAddress());
            if (item.isOnline) {
                // Online items lacking a photo path or a small picture id get a type picture
                // instead; their sponsor type is first converted from its online form.
                if (item.getOnlinePhotoPath() == null || item.getOnlinePhotoPath().equals("") || item.getM_lSmallPicId() == 0) {
                    InfoBarItem info = new InfoBarItem();
                    info.m_poiRecommendedType = item.m_poiRecommendedType;
                    info.m_poiSponsorType = POITYPE.ConverOnlineResultSponsorType(item.m_poiSponsorType);
                    info.m_OrigPoitype = item.m_OrigPoitype;
                    info.nAdminId = item.getnAdminId();
                    info.provinceId = item.getProvinceId();
                    PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, itemImg, info);
                } else {
                    // The URL is built from the photo path and the small picture id passed as
                    // text.
                    final String url = Tools.getOnlinePicUrl(item.getOnlinePhotoPath(), item.getM_lSmallPicId() + "", true);
                    bitmapUtils.display(itemImg, url, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            bitmapUtils.display(itemImg, url);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            // On failure, shows a photo URL derived from the item's original POI
                            // type instead.
                            String smallUri = PoiLogic.getInstance().getOnlinePoiPhotoURL(item.getM_OrigPoitype());
                            Debuglog.i("加载图片", "失败" + position + smallUri);
                            bitmapUtils.display(itemImg, smallUri);
                        }
                    });
                }

            } else if (item.m_lSmallPicId == 0) {
                // Offline items with no small picture id also get the type picture, but here the
                // sponsor type is copied without conversion.
                InfoBarItem info = new InfoBarItem();
                info.m_poiRecommendedType = item.m_poiRecommendedType;
                info.m_poiSponsorType = item.m_poiSponsorType;
                info.m_OrigPoitype = item.m_OrigPoitype;
                info.nAdminId = item.getnAdminId();
                info.provinceId = item.getProvinceId();
                PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, itemImg, info);
            } else {
                // Offline items with a picture id are decoded from the item's zip file on a pool
                // thread; screen density is truncated to an int, so a density of 1.5 is passed as
                // 1.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                        Message message = new Message();
                        message.obj = bitmap;
                        Bundle bundle = new Bundle();
                        message.what = GET_IMGE;
                        // The position and both types travel with the bitmap so mHandler can check
                        // the row and, if the bitmap is null, draw a type icon instead.
                        bundle.putInt("position", position);
                        bundle.putSerializable("holderview", HolderView.this);
                        bundle.putInt("m_poitype", item.m_poiSponsorType);
                        bundle.putInt("m_OrigPoitype", item.m_OrigPoitype);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            }
        }

    }

}
