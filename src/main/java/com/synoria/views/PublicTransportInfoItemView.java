/*
 * Builds one route card of the public-transport panel. It inflates a layout and fills a header
 * with the line drawing, a summary line (time, station counts, walking distance) and a page
 * indicator, above a RecyclerView of roadbook segments. Data loading and highlight lookups are
 * posted to CommonApplication.zorroHandler, which queries CTopWnd and passes results back through
 * mHandler; the adapter and dialogs are updated there. initDataList must run before
 * changeHightLightItem, because the highlight lookup needs the ids and mPublicRoadList that it
 * fills. Header and arrow clicks go to the PublicTransportItemClickCallback along with the route
 * bean.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jnibean.PublicStationBean;
import com.synoria.map.RoadViewActivity;
import com.synoria.map.adapters.PublicTrafficInfoItemAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 公共交通详情view
 * <p/>
 * 功能：据图线路规划结果添加公共交通详情到view中
 */

public class PublicTransportInfoItemView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater mInflater; //加载view
    private ImageView upDownImg; //上下拖动按钮
    private Context mContext;
    private PublicRouteBean routeBean;
    private TextView lineTv; //线路信息
    private TextView infoTv; //底部信息
    private PublicTransportItemClickCallback itemClickCallback;
    private InnerScrollView transportScrollView; //滚动内容view,外层是relativelayout为了滑动效果
    /**
     * Same view as the local pageSelectView in findView; both are looked up by the same id.
     */
    PageSelectView mPageSelectView;
    private RecyclerView mRecycleView; //列表目录
    /**
     * Filled only by initDataList from the CTopWnd result; read by the KEY_GETINDEX branch and by
     * the item click.
     */
    private List<PublicRoadbookBean> mPublicRoadList; //详情列表数据
    private List<RoadbookInfoBean> mRoadList;
    /**
     * totalSize is the number of route pages and currPosition is this card's page index; both are
     * given to the page indicator.
     */
    private int totalSize, currPosition; //列表总个数

    /**
     * Message codes for mHandler, sent from the runnables posted to zorroHandler.
     */
    private static final int KEY_GETINDEX = 2; //获取当前导航点
    private static final int NO_DATA = 6; //无数据
    private static final int INIT_PUBLIC_ROAD_DATA = 5; //导入列表数据
    PublicTrafficInfoItemAdapter mAdapter;
    /**
     * nPathEndIndex of each segment, in list order; changeHightLightItem maps the current path
     * index onto these to pick a segment.
     */
    private int[] ids;
    /**
     * Segment index from the last highlight lookup.
     */
    private int lightPosition;

    /**
     * 点击播报,跳转到播报列表页
     */
    private PublicTrafficInfoItemAdapter.OnItemClickListener onItemClickListener = new PublicTrafficInfoItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, int postion, Object object) {
            // The item object is the clicked segment; RouteLogic converts it and the whole segment
            // list before they go into the intent, and 4 matches the code given to the adapter in
            // findView.
            PublicRoadbookBean bean = (PublicRoadbookBean) object;
            Intent intent = new Intent(mContext, RoadViewActivity.class);
            intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(bean));
            intent.putExtra("ResultList", (Serializable) RouteLogic.getInstance().publicToRoadbookList(mPublicRoadList));
            intent.putExtra("transport", 4);
            mContext.startActivity(intent);
        }
    };

    /**
     * Does not call initView, so the child-view fields stay null; only the five-argument
     * constructor produces a usable card.
     */
    public PublicTransportInfoItemView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The fields must be set before initView, because findView reads routeBean, totalSize and
     * currPosition to fill the header and the page indicator.
     */
    public PublicTransportInfoItemView(Context context, PublicTransportItemClickCallback itemClickCallback, PublicRouteBean routeBean, int totalSize, int currPosition) {
        super(context);
        mContext = context;
        this.routeBean = routeBean;
        this.itemClickCallback = itemClickCallback;
        this.totalSize = totalSize;
        this.currPosition = currPosition;
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mInflater = LayoutInflater.from(this.getContext());
        // Inflated without a parent and then added, so the root's layout_ attributes are not
        // resolved against this LinearLayout.
        View view = mInflater.inflate(R.layout.public_transport_info_item_view, null);
        this.addView(view);
        findView(view);
        initListener(view);
    }

    /**
     * 设置监听
     */
    private void initListener(View view) {
        // Both the header area and the arrow go to onClick, which passes the clicked view's id to
        // the callback.
        view.findViewById(R.id.top_info_view).setOnClickListener(this);
        upDownImg.setOnClickListener(this);
    }

    /**
     * 获取控件
     */
    private void findView(View view) {
        upDownImg = (ImageView) view.findViewById(R.id.up_down_hide_show_img);
        transportScrollView = (InnerScrollView) view.findViewById(R.id.transport_scroll);
        PageSelectView pageSelectView = (PageSelectView) view.findViewById(R.id.pageSelectView);
        // One marker per route page, with this card's index selected.
        pageSelectView.setPageCount(totalSize, R.layout.page_select_blue_view);
        pageSelectView.setSelectIndex(currPosition);
        lineTv = (TextView) view.findViewById(R.id.line_tv);
        infoTv = (TextView) view.findViewById(R.id.info_tv);
        mPageSelectView = (PageSelectView) view.findViewById(R.id.pageSelectView);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mAdapter = new PublicTrafficInfoItemAdapter(mContext, 4);
        mAdapter.setOnItemClickListener(onItemClickListener);
        mRecycleView.setAdapter(mAdapter);
        Tools.setLine(mContext, lineTv, routeBean.vLineinfo);
        // Builds the bus part, then " - " only when both counts are positive, then the rail part,
        // using singular strings for a count of 1. Example: 2 bus stations and 1 rail station give
        // the plural bus string, " - ", then the singular subway string. With both counts zero the
        // string stays empty.
        String stationInfo = "";
        if (routeBean.nBusStationNum > 0) {
            if (routeBean.nBusStationNum == 1) {
                stationInfo = Tools.formateString(com.login.R.string.sPublicBusStationNum, routeBean.nBusStationNum);
            } else {
                stationInfo = Tools.formateString(com.login.R.string.sPublicBusStationNums, routeBean.nBusStationNum);
            }
            if (routeBean.nRailStationNum > 0) {
                stationInfo += " - ";
            }
        }
        if (routeBean.nRailStationNum > 0) {
            if (routeBean.nRailStationNum == 1) {
                stationInfo += Tools.formateString(com.login.R.string.sPublicSubwayStationNum, routeBean.nRailStationNum);
            } else {
                stationInfo += Tools.formateString(com.login.R.string.sPublicSubwayStationNums, routeBean.nRailStationNum);

            }
        }
        // The bullet separators are added even when stationInfo is empty.
        infoTv.setText(UnitConvert.GetTimeValue(mContext, routeBean.nTime).m_strNumberWithUnit + " "+"\u2022"+" " + stationInfo + " "+"\u2022"+" " + UnitConvert.GetDistanceValue(mContext, routeBean.nFootDistance).m_strNumberWithUnit);
    }

    /**
     * Pixel height of one text line at the TextView's text size. top is negative, so bottom - top
     * covers the full extent and is rounded up, e.g. top -20.5 and bottom 5.2 give 25.7, which
     * becomes 26. Only the size is copied into the new Paint, not the TextView's typeface.
     */
    public static int getFontHeight(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * The containing panel calls this on open and close to swap the arrow drawable.
     */
    public void setHideImg(Drawable drawable) {
        upDownImg.setImageDrawable(drawable);
    }

    public void setHideImg(int DrawableRes) {
        upDownImg.setImageResource(DrawableRes);
    }


    /**
     * set滚动容器
     *
     * @param upAndDownRelativeLayout
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout upAndDownRelativeLayout) {
        // Hands the sliding panel to the inner scroll view through its parentView field.
        transportScrollView.parentView = upAndDownRelativeLayout;
    }

    /**
     * 添加列表数据
     */
    public void initDataList() {
        // Runs on zorroHandler's thread. It reads this route's segments by nPathId, keeps each
        // segment's end index in ids and a mutable copy in mPublicRoadList, then sends
        // INIT_PUBLIC_ROAD_DATA to mHandler. A null or empty result sends NO_DATA and leaves ids
        // and the list as they were.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.GetCurrentPathIndex();
                PublicRoadbookBean[] detailArray = CTopWnd.GetPublicRoadbookByIndex(routeBean.nPathId);
                if (detailArray != null && detailArray.length > 0) {
                    ids = getIds(detailArray);
                    mPublicRoadList = new ArrayList<PublicRoadbookBean>(
                            Arrays.asList(detailArray));
                    mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
                } else {
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    /**
     * 获取所有大站的轨迹返回结果
     *
     * @param publicStationBeans
     */
    private int[] getIds(PublicStationBean[] publicStationBeans) {
        // Collects each station's nPathIndex in order; a null array gives null, which getPosition
        // turns into position 0.
        if (publicStationBeans != null) {
            int[] ids = new int[publicStationBeans.length];
            for (int i=0; i<publicStationBeans.length; i++) {
                ids[i] = publicStationBeans[i].nPathIndex;
            }
            return ids;
        }
        return null;
    }

    /**
     * 获取所大段的结束站
     *
     * @param publicRoadbookBeans
     */
    private int[] getIds(PublicRoadbookBean[] publicRoadbookBeans) {
        // Example: segments ending at path indexes 10, 25 and 40 give {10, 25, 40}.
        int[] ids = new int[publicRoadbookBeans.length];
        if (publicRoadbookBeans != null) {
            for (int i=0; i<publicRoadbookBeans.length; i++) {
                ids[i] = publicRoadbookBeans[i].nPathEndIndex;
            }
            return ids;
        }
        return null;
    }

    /**
     * Layout position highlighted last; it is -1 until the first highlight and lets the adapter
     * clear the old row.
     */
    private int previous = -1;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs this view; results from the zorroHandler runnables are applied here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEY_GETINDEX:
                    // msg.obj is the segment index boxed as an Integer. The message is skipped
                    // when the list is not loaded yet or the index is past its end.
                    if (mAdapter != null && mPublicRoadList != null && mPublicRoadList.size() > (int) msg.obj) {
                        final int position = (int) msg.obj;
                        // Within the chosen segment, finds which station the current path index
                        // has reached, for the highlight inside that row.
                        int[] ids = getIds(mPublicRoadList.get((int) msg.obj).stations);
                        int post = getPosition(ids, CTopWnd.GetCurrentPathIndex());
                        // findViewHolderForLayoutPosition returns null for rows that are not laid
                        // out; the adapter receives the holders as they are.
                        RecyclerView.ViewHolder viewHolder = mRecycleView.findViewHolderForLayoutPosition((int) msg.obj);
                        RecyclerView.ViewHolder viewHolder2 = null;
                        // The previous row's holder is fetched only when the highlight moves to a
                        // different row.
                        if (position != previous && previous != -1) {
                            viewHolder2 = mRecycleView.findViewHolderForLayoutPosition(previous);
                        }
                        mAdapter.changeHightLightItem(position, post, viewHolder, viewHolder2);
                        previous = position;
                    }
                    break;
                case INIT_PUBLIC_ROAD_DATA://初始化数据
                    // Both the data and no-data cases dismiss the loading dialog and refresh the
                    // map.
                    mAdapter.setData(mPublicRoadList);
                    DialogShowLogic.dimissDialog();
                    MapLogic.refreshMap();
                    break;
                case NO_DATA://无数据
                    DialogShowLogic.dimissDialog();
                    MapLogic.refreshMap();
                    break;


            }
        }
    };

    /**
     * 解析高亮位置
     *
     * @param intArray
     * @param pathId
     */
    private int getPosition(int[] intArray, int pathId) {
        // Returns the index of the first element at or above pathId, which picks the containing
        // range when the values ascend. With {10, 25, 40}, pathId 18 gives 1. pathId 50 gives 0
        // because no element reaches it, and a null array also gives 0.
        int position = 0;
        if (intArray == null) {
            return 0;
        }
        int pos = 0;
        int len = intArray.length;
        for (int i = pos; i < len; i++) {
            if (intArray[i] >= pathId) {
                position = i;
                break;
            }
        }
        return position;
    }

    private boolean isInitData = false;

    /**
     * Posts the lookup to zorroHandler. Once initDataList has filled ids, it reads the current
     * path index, maps it to a segment and sends KEY_GETINDEX with that index as obj. Before data
     * is loaded it does nothing.
     */
    public void changeHightLightItem() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ids != null && ids.length > 0) {
                    int pathId = CTopWnd.GetCurrentPathIndex();
                    lightPosition = getPosition(ids, pathId);
                    mHandler.sendMessage(mHandler.obtainMessage(KEY_GETINDEX, lightPosition));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The position argument is always 0 from this view.
        if (itemClickCallback != null) {
            itemClickCallback.onClickCallback(v.getId(), routeBean, 0);
        }
    }

    /**
     * Clears and drops mRoadList only when it has entries; an empty list is kept.
     */
    public void recycleRouteBook() {
        if (mRoadList != null && mRoadList.size() > 0) {
            mRoadList.clear();
            mRoadList = null;
        }
    }

    /**
     * Implemented by the containing panel: onClickCallback receives header and arrow taps, and
     * onPageSelected receives page changes.
     */
    public interface PublicTransportItemClickCallback {
        /**
         * item点击
         *
         * @param viewId   布局中点击的id
         * @param metadata 数据
         */
        void onClickCallback(int viewId, Object metadata, int position);

        void onPageSelected(int position, Object metadata);
    }
}
