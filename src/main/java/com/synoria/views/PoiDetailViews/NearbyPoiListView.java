package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.common.CommonApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Card listing the POIs of one nearby kind around a footprint item, from the offline engine
 * (CTopWnd.GetPOINearbyInfo). The query runs on the engine's handler; when it is done the rows
 * are drawn and the LoadViewCallBack is told the card's load type, so the next card can load.
 */
abstract class NearbyPoiListView extends LinearLayout {

    private static final int MAX_ITEMS = 5;

    protected final Context mContext;
    private final InfoBarItem mInfoItem;
    private final MPoint mPoint;
    private final LoadViewCallBack callBack;
    private final LayoutInflater mInflater;
    private final LinearLayout itemContainer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    NearbyPoiListView(Context context, InfoBarItem infoBarItem, MPoint point, LoadViewCallBack callBack) {
        super(context);
        mContext = context;
        mInfoItem = infoBarItem;
        mPoint = point;
        this.callBack = callBack;
        mInflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView title = new TextView(context);
        title.setText(titleRes());
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(pad, pad, pad, pad / 2);
        addView(title);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(VERTICAL);
        addView(itemContainer);
        setVisibility(GONE);
        loadData();
    }

    /** The card's title. */
    protected abstract int titleRes();

    /** The nearby kind asked of the engine. */
    protected abstract int nearbyType();

    /** What the LoadViewCallBack is told when this card is loaded. */
    protected abstract String loadType();

    private void loadData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                long poiId = mInfoItem.m_nPoiId;
                float x = (float) mInfoItem.m_fx;
                float y = (float) mInfoItem.m_fy;
                if ((x == 0 || y == 0) && mPoint != null) {
                    x = mPoint.x;
                    y = mPoint.y;
                }
                final RecommendPOIBean[] beans = CTopWnd.GetPOINearbyInfo(poiId, x, y, nearbyType(), 0f);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillView(beans);
                        if (callBack != null) {
                            callBack.loadViewComplete(loadType());
                        }
                    }
                });
            }
        });
    }

    private void fillView(RecommendPOIBean[] beans) {
        itemContainer.removeAllViews();
        if (beans == null || beans.length == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        List<RecommendPOIBean> all = new ArrayList<RecommendPOIBean>(Arrays.asList(beans));
        for (int i = 0; i < Math.min(MAX_ITEMS, beans.length); i++) {
            fillItemView(all, beans[i]);
        }
    }

    private void fillItemView(final List<RecommendPOIBean> all, final RecommendPOIBean bean) {
        View itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
        itemContainer.addView(itemView);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
        itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
        ((TextView) itemView.findViewById(R.id.textview_title)).setText(bean.m_strTitle);
        ((RatingBar) itemView.findViewById(R.id.footprint_rating)).setRating(bean.m_fRank);
        ((TextView) itemView.findViewById(R.id.textview_avis)).setText(bean.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));
        ((TextView) itemView.findViewById(R.id.textview_like)).setText("" + bean.m_nLikeNumber);
        ((TextView) itemView.findViewById(R.id.textview_read)).setText("" + bean.m_nReadNumber);
        TextView content = (TextView) itemView.findViewById(R.id.textview_content);
        content.setText(bean.m_strSummary == null ? "" : bean.m_strSummary.replace("\r\n", " "));
        TextView distance = (TextView) itemView.findViewById(R.id.textview_distance);
        if (mPoint != null) {
            distance.setText(SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y));
        }
        TextView coupon = (TextView) itemView.findViewById(R.id.percentage);
        if (bean.m_nCoupon == 100 || bean.m_nCoupon == 0) {
            coupon.setVisibility(View.GONE);
        } else {
            coupon.setVisibility(View.VISIBLE);
            coupon.setText("-" + (100 - bean.m_nCoupon) + "%");
        }
        if (bean.m_nPicId != 0) {
            Tools.getPoiZipPicByPathInTask(imageView, bean.m_nPicId, bean.m_sZipFullPath,
                    (int) mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
        } else {
            int iId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_poiType, mContext.getPackageName(), 1);
            Drawable drawable = mContext.getResources().getDrawable(iId != 0 ? iId : R.drawable.z_poi_image);
            imageView.setImageDrawable(drawable);
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(all), PoiLogic.getInstance().recommendPOI2InfoBar(bean), 1, -1);
            }
        });
    }
}
