/*
 * Renders a list of attraction rows in one of two modes: popular destinations taken from a travel
 * book detail bean, or helicopter-visit entries when a visit list is supplied, with a street-scape
 * variant of the latter. Local images are decoded from zip archives on a shared thread pool and
 * handed back to the UI thread through mHandler; the handler applies a bitmap only if the target
 * view's tag still holds the id the load was started for. Online images go through Glide, whose
 * listener switches which of the two image views is visible. A click on a destination row goes to
 * clickListener, which posts the work and branches on the application's current state.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.TravelBookLinkBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.MapActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TravelBookListAdapter extends BaseAdapter {
    /**
     * Message codes that mHandler switches on; the zip-decoding runnables set them.
     */
    private static final int GET_DATA = 1;
    private static final int GET_VIRTUAL_CITY_DATA = 2;

    private TravelBookDetailBean travelBookDetailBean;
    /**
     * Cached in the constructor; getView indexes this array, while getCount reads the bean's field
     * directly.
     */
    private TravelBookLinkBean[] m_5PopularDestinations;
    private List<HeliVisitBean> heliVisitBeanList;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set only when heliVisitBeanList is non-null, and it then picks both the row count and the
     * binding path.
     */
    private boolean isVirtualCity = false;
    /**
     * The cast truncates the density, so 2.75 becomes 2; the result is passed to the image
     * decoders.
     */
    private int screenDensity;
    /**
     * Decides whether helicopter photos are decoded locally through mHandler or shown from the
     * online source.
     */
    private boolean hasofflineHelicopterData = true;
    private boolean isFromMapHeli = false;
    private int cityId;
    private boolean streetScapeMode;
    private List<StreetScapeBean> streetScapeBeans;


    public TravelBookListAdapter(Context context, TravelBookDetailBean travelBookDetailBean,
                                 List<HeliVisitBean> heliVisitBeanList, int cityId, boolean isFromMapHeli, boolean streetScapeMode, List<StreetScapeBean> streetScapeBeans) {
        mContext = context;
        this.travelBookDetailBean = travelBookDetailBean;
        mInflater = LayoutInflater.from(context);
        this.heliVisitBeanList = heliVisitBeanList;
        this.isFromMapHeli = isFromMapHeli;
        this.streetScapeMode = streetScapeMode;
        this.streetScapeBeans = streetScapeBeans;

        // Even an empty list switches to virtual-city mode, which then yields zero rows.
        if (null != heliVisitBeanList) {
            isVirtualCity = true;
        }
        if (travelBookDetailBean != null)
            m_5PopularDestinations = travelBookDetailBean.m_5PopularDestinations;
        this.cityId = cityId;
        screenDensity = (int) context.getResources().getDisplayMetrics().density;

        // Evaluated once here, so data that becomes available later is not picked up by this
        // adapter.
        hasofflineHelicopterData = Tools.hasOfflineHelicopterData(cityId);
    }


    @Override
    public int getCount() {
        if (isVirtualCity) {
            return heliVisitBeanList.size();
        }
        return travelBookDetailBean == null ? 0 : travelBookDetailBean.m_5PopularDestinations.length;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new row inflates the layout and stores its holder as the view tag; a recycled row
        // reuses that holder, so any state set in one mode carries over unless it is reset below.
        if (null == convertView) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_travel_book_list, null);
            mHolder.offLineImageView = (RoundedImageView) convertView.findViewById(R.id.att_img);
            mHolder.onLineImageView = (RoundedImageView) convertView.findViewById(R.id.online_att_img);
            mHolder.attractionName = (TextView) convertView.findViewById(R.id.att_name);
            mHolder.attractionNo = (TextView) convertView.findViewById(R.id.attr_no);

            convertView.setTag(mHolder);
        }
        mHolder = (ViewHolder) convertView.getTag();


        // Virtual-city rows show only the local image view; fillVirtualCityData or
        // setStreetScapeteData may show the name again.
        if (isVirtualCity) {
            mHolder.onLineImageView.setVisibility(View.GONE);
            mHolder.attractionName.setVisibility(View.GONE);
            mHolder.attractionNo.setVisibility(View.GONE);
            if (streetScapeMode) {
                mHolder.setStreetScapeteData(heliVisitBeanList.get(position), position);
            } else {
                // The tag is the poiId that mHandler compares under GET_VIRTUAL_CITY_DATA; without
                // local data no message is sent, so the tag is left as it was.
                if (hasofflineHelicopterData) {
                    mHolder.offLineImageView.setTag(heliVisitBeanList.get(position).getPoiID());
                }
                mHolder.fillVirtualCityData(heliVisitBeanList.get(position), position);
            }
        } else {
            mHolder.fillData(m_5PopularDestinations[position], position);
            // The tag is set after fillData queues the decode, but the result only arrives as a
            // later message on this same thread, so the tag is in place before the comparison
            // runs.
            mHolder.offLineImageView.setTag(m_5PopularDestinations[position].m_nItemId);
        }

        return convertView;
    }

    /**
     * Serializable so the holder can travel in the message Bundle; within the process, the handler
     * reads back the same instance and its views.
     */
    public class ViewHolder implements Serializable {

        private RoundedImageView offLineImageView;
        private RoundedImageView onLineImageView;
        private TextView attractionName;
        private TextView attractionNo;


        /**
         * Row numbers are 1-based: position 0 shows "#1".
         */
        public void fillData(TravelBookLinkBean bean, int position) {
            attractionName.setText(bean.m_strName);
            attractionNo.setText("#" + (position + 1));

            // Only offline items decode a local picture; the online URL is still tried below for
            // every item, and whichever source wins decides which image view is visible.
            if (!bean.isOnline) {
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_photoId, bean.m_sZipFullPath, screenDensity);
                        Message message = new Message();
                        message.obj = bitmap;
                        Bundle b = new Bundle();
                        message.what = GET_DATA;
                        // Carries the item id so the handler can drop the bitmap if the holder has
                        // since been bound to another item.
                        b.putLong("itemId", bean.m_nItemId);
                        b.putSerializable("holderview", ViewHolder.this);
                        message.setData(b);
                        mHandler.sendMessage(message);
                    }
                });
            }
            String sOnlineFullPath = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, "" + bean.m_photoId, false);
            try {
                // Both callbacks return false, so Glide still applies the resource or error
                // handling to onLineImageView itself; any exception from starting the request is
                // swallowed and leaves the views unchanged.
                Glide.with(mContext).load(sOnlineFullPath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        offLineImageView.setVisibility(View.VISIBLE);
                        onLineImageView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        offLineImageView.setVisibility(View.GONE);
                        onLineImageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(onLineImageView);
            } catch (Exception e) {
            }

            // Both image views lead to the same action, because either one may be the visible
            // view.
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener(bean);
                }
            });


            onLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener(bean);
                }
            });
        }

        public void fillVirtualCityData(final HeliVisitBean heliVisitBean, final int pos) {
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When launched from the map's helicopter view inside TravelBookListActivity,
                    // the chosen position goes back to the caller as an activity result; otherwise
                    // the virtual city opens directly with the whole list and the index.
                    if (isFromMapHeli && mContext instanceof TravelBookListActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("visitBeanPos", pos);
                        intent.putExtra("needGetData", true);
                        intent.putExtra("isFromMapHeli", isFromMapHeli);
                        ((TravelBookListActivity) mContext).setResult(Activity.RESULT_OK, intent);
                        ((TravelBookListActivity) mContext).finish();
                    } else {
                        Tools.jump2VirtualCity(mContext, heliVisitBeanList, pos, isFromMapHeli);
                    }
                }
            });

            if (!TextUtils.isEmpty(heliVisitBean.getLandMarkName())) {
                attractionName.setVisibility(View.VISIBLE);
                attractionName.setText(heliVisitBean.getLandMarkName());
            } else {
                attractionName.setVisibility(View.GONE);
            }
            // The first row shows a bundled default image instead of a landmark photo, unless the
            // list came from the map's helicopter view.
            if (pos == 0 && !isFromMapHeli) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.login.R.drawable.heli_default);
                offLineImageView.setImageBitmap(bitmap);
            } else if (hasofflineHelicopterData) {
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Decoded on the pool; the poiId in the Bundle must equal the view tag set
                        // in getView for the bitmap to be applied.
                        Bitmap bitmap = Tools.getLandMarkBitmap(heliVisitBean.getPicName(), cityId, screenDensity);
                        Message msg = new Message();
                        msg.obj = bitmap;
                        Bundle b = new Bundle();
                        msg.what = GET_VIRTUAL_CITY_DATA;
                        b.putLong("poiId", heliVisitBean.getPoiID());
                        b.putSerializable("holderview", ViewHolder.this);
                        msg.setData(b);
                        mHandler.sendMessage(msg);

                    }
                });

            } else {
                Tools.displayOnlineHelicopterPhoto(mContext, heliVisitBean.getPicName(), cityId, offLineImageView);
            }
        }

        /**
         * 小范围的浏览模式
         */
        public void setStreetScapeteData(HeliVisitBean heliVisitBean, final int pos) {
            // The click always casts mContext to TravelBookListActivity, so this mode needs that
            // activity as its context.
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("visitBeanPos", pos);
                    intent.putExtra("needGetData", true);
                    intent.putExtra("isFromMapHeli", isFromMapHeli);
                    ((TravelBookListActivity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((TravelBookListActivity) mContext).finish();
                }
            });

            if (!TextUtils.isEmpty(heliVisitBean.getLandMarkName())) {
                attractionName.setVisibility(View.VISIBLE);
                attractionName.setText(heliVisitBean.getLandMarkName());
            } else {
                attractionName.setVisibility(View.GONE);
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(com.login.R.drawable.poiphoto_loading)
                    .error(com.login.R.drawable.poiphoto_loading);
            // The thumbnail is indexed by the same position as heliVisitBeanList, so
            // streetScapeBeans must be at least as long as that list; the loading drawable serves
            // as both placeholder and error image.
            Glide.with(mContext).load(streetScapeBeans.get(pos).getThumb()).apply(options).into(offLineImageView);

        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so it
     * must be built on the UI thread for the view updates below.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case GET_DATA:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle b = msg.getData();
                    long itemId = b.getLong("itemId");
                    ViewHolder holderView = (ViewHolder) b.getSerializable("holderview");
                    // The tag is unboxed to long and compared with the id sent with the bitmap; a
                    // mismatch means the row was recycled, and the bitmap is dropped.
                    if (null != holderView
                            && (long) holderView.offLineImageView.getTag() == itemId) {
                        holderView.offLineImageView.setImageBitmap(bitmap);
                    }
                    break;
                case GET_VIRTUAL_CITY_DATA:
                    Bitmap bitmap1 = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    Long poiId = bundle.getLong("poiId");
                    ViewHolder holderview = (ViewHolder) bundle.getSerializable("holderview");
                    // equals on the tag matches only when the tag is a Long of the same value as
                    // the boxed poiId.
                    if (null != holderview
                            && holderview.offLineImageView.getTag().equals(poiId)) {
                        holderview.offLineImageView.setImageBitmap(bitmap1);
                    }
                    break;
            }
        }

    };


    /**
     * The work is posted to CommonApplication.zorroHandler. What happens depends on
     * SynoriaApplication.currState at the time it runs.
     */
    public void clickListener(final TravelBookLinkBean bean) {
        // Runs later on CommonApplication.zorroHandler, not inside the click callback itself.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (SynoriaApplication.currState) {
                    // Turns the bean into an InfoBarItem and hands it to SearchLogic along with
                    // the current top activity.
                    case 2:
                        InfoBarItem infoBarItem = PoiLogic.getInstance().travelBook2InfoBarItem(bean);
                        SearchLogic.getInstance().clickHightItemIntentLogic(ActivityUtils.getTopActivity(), null,
                                infoBarItem, 2, 0, 0, 0);
                        break;
                    // Publishes the point's coordinates on EventBus, then closes the hosting
                    // activity and the special activities.
                    case 10:
                        EventBus.getDefault().post(new MPoint(bean.m_fPtX, bean.m_fPtY));
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                        ActivityUtils.closeSpecial();
                        break;
                    case 1:
                        // Builds a route point from the bean's Mercator x/y and the lat/lng
                        // derived from them with MathLib, adds it to RouteLogic, then closes the
                        // list.
                        RouteBean routeBean = new RouteBean();
                        routeBean.setX(bean.m_fPtX);
                        routeBean.setY(bean.m_fPtY);
                        routeBean.setName(bean.m_strName);
                        routeBean.setPoiId(bean.m_nItemId);
                        routeBean.setStaticName(bean.m_strName);
                        com.common.jnibean.MPoint mCenterMercat = new com.common.jnibean.MPoint();
                        mCenterMercat.x = bean.m_fPtX;
                        mCenterMercat.y = bean.m_fPtY;
                        LatLngPoint pt = MathLib.Mercat2LatLon(mCenterMercat);
                        routeBean.setStaticLat(pt.getnStaticLat());
                        routeBean.setStaticLng(pt.getnStaticLng());
                        RouteLogic.getInstance().add(routeBean);
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                        ActivityUtils.closeSpecial();
                        break;
                    default:
                        // Any stacked map is cleared before a new MapActivity is started with this
                        // single item highlighted.
                        if (ActivityUtils.isExist2Map()) {
                            ActivityUtils.clearMap2Map();
                        }
                        List<InfoBarItem> infoBarItemArray = new ArrayList<InfoBarItem>();
                        Intent intent = new Intent(mContext, MapActivity.class);

                        if (bean.isOnline) {
                            InfoBarItem infoBarItem2 = PoiLogic.getInstance().travelBookLinkBean2InfoBarItem(bean);
                            infoBarItemArray.add(infoBarItem2);
                            intent.putExtra("InfoBarItem", infoBarItem2);
                        } else {
                            // Offline items are resolved to their full description by id before
                            // conversion, while online beans are converted directly.
                            TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(bean.m_nItemId);
                            InfoBarItem infoBarItem2 = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
                            infoBarItemArray.add(infoBarItem2);
                            intent.putExtra("InfoBarItem", infoBarItem2);
                        }
                        intent.setAction("search_result");
                        intent.putExtra("InfoBarList", (Serializable) infoBarItemArray);
                        intent.putExtra("mode", 1);
                        intent.putExtra("poiHighLight", 1);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });

    }
}
