/*
 * Builds one page of a public-transit route card. It inflates a layout with the route's line,
 * total time and station count, a page indicator, and a RecyclerView of roadbook legs.
 * initDataList fetches the roadbook for routeBean.nPathId on zorroHandler and hands the result to
 * mHandler, which fills the adapter or only dismisses the progress dialog and refreshes the map.
 * changeHightLightItem needs that data first: it maps the current path index to a leg, then to a
 * station within that leg, and asks the adapter to highlight both. Each click on the top area, the
 * toggle image or the navigation button is reported to the SubwayItemClickCallback.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jnibean.PublicStationBean;
import com.synoria.map.SubwayNavigationActivity;
import com.synoria.map.adapters.PublicTrafficInfoItemAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubwayRouteBookInfoItemView extends LinearLayout implements View.OnClickListener{
    ImageView upDownImg;
    InnerScrollView transportScrollView;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * End path index of each roadbook leg, in roadbook order. initDataList fills it and
     * changeHightLightItem searches it to find the current leg.
     */
    private int[] ids;
    /**
     * Message codes for mHandler. KEY_GETINDEX carries a leg position in msg.obj; NO_DATA means
     * the roadbook lookup returned nothing.
     */
    private static final int KEY_GETINDEX=2;
    private static final int NO_DATA=6;
    private List<RoadbookInfoBean> mRoadList;
    private List<PublicRoadbookBean> mPublicRoadList;
    /**
     * Page count and this page's index, read only while setting up the page indicator.
     */
    private int totalSize;
    private int currPosition;
    /**最上方*/
    private TextView lineTv;
    private TextView infoTv;
    private SubwayItemClickCallback itemClickCallback;
    private RecyclerView mRecycleView;
    private PublicRouteBean routeBean;

    PublicTrafficInfoItemAdapter mAdapter;
    PageSelectView mPageSelectView;
    /**
     * Toggles a tapped leg between its full station list and its compact time and position row. It
     * then re-measures the leg and sets the colour strip's height to match, so the strip spans the
     * leg in either state.
     */
    private PublicTrafficInfoItemAdapter.OnItemClickListener onItemClickListener=new PublicTrafficInfoItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, int position, Object data) {
            if(holder instanceof PublicTrafficInfoItemAdapter.PublicTrafficItemHolder){
                PublicTrafficInfoItemAdapter.PublicTrafficItemHolder mHolder= (PublicTrafficInfoItemAdapter.PublicTrafficItemHolder) holder;
                if(mHolder.allStationsContainer.getVisibility()==GONE) {
                    mHolder.allStationsContainer.setVisibility(VISIBLE);
                    mHolder.stationTimePositionLayout.setVisibility(GONE);
                    // measure(0,0) measures with UNSPECIFIED specs, so getMeasuredHeight gives the
                    // content height after the visibility change.
                    mHolder.trafficLayout.measure(0,0);
                    int mHeight = mHolder.trafficLayout.getMeasuredHeight();
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mHolder.trafficTypeColor.getLayoutParams();
                    layoutParams.height=mHeight;
                    mHolder.trafficTypeColor.setLayoutParams(layoutParams);
                } else {
                    mHolder.allStationsContainer.setVisibility(GONE);
                    mHolder.stationTimePositionLayout.setVisibility(VISIBLE);
                    mHolder.trafficLayout.measure(0,0);
                    int mHeight = mHolder.trafficLayout.getMeasuredHeight();
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mHolder.trafficTypeColor.getLayoutParams();
                    layoutParams.height=mHeight;
                    mHolder.trafficTypeColor.setLayoutParams(layoutParams);
                }
            }
        }
    };

    /**
     * Skips initView, so no child views or listeners exist. Methods that touch children, such as
     * setHideImg or changeHightLightItem, cannot be used on a view built this way.
     */
    public SubwayRouteBookInfoItemView(Context context) {
        super(context);
        mContext=context;
    }

    /**
     * routeBean must be non-null, because findView reads its line info, station count and time
     * while building the header.
     */
    public SubwayRouteBookInfoItemView(Context context, SubwayItemClickCallback itemClickCallback, PublicRouteBean routeBean, int totalSize, int currPosition) {
        super(context);
        mContext=context;
        this.routeBean = routeBean;
        this.itemClickCallback = itemClickCallback;
        this.totalSize=totalSize;
        this.currPosition=currPosition;
        // Fields are assigned first because findView, reached through initView, reads totalSize,
        // currPosition and routeBean.
        initView();
    }

    private void initView(){
        mInflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout root's own layout params are dropped and
        // addView gives it this LinearLayout's defaults.
        View mView=mInflater.inflate(R.layout.subway_routebook_info_item_view,null);
        addView(mView);
        findView(mView);
        initListener(mView);
    }


    private void initListener(View mView) {
        mView.findViewById(R.id.top_info_view).setOnClickListener(this);
        upDownImg.setOnClickListener(this);
    }

    private void findView(View mView) {
        upDownImg= (ImageView) mView.findViewById(R.id.up_down_hide_show_img);
        transportScrollView= (InnerScrollView) mView.findViewById(R.id.transport_scroll);

        PageSelectView view=(PageSelectView) mView.findViewById(R.id.pageSelectView);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when there is only
        // one page.
        if(totalSize==1){
            view.setVisibility(INVISIBLE);
        }
        view.setPageCount(totalSize,R.layout.page_select_blue_view);
        view.setSelectIndex(currPosition);

        lineTv=(TextView)mView.findViewById(R.id.line_tv);
        infoTv=(TextView)mView.findViewById(R.id.info_tv);
        mView.findViewById(R.id.ll_navi).setOnClickListener(this);
        mPageSelectView= (PageSelectView) mView.findViewById(R.id.pageSelectView);
        mRecycleView= (RecyclerView) mView.findViewById(R.id.recycle_view);
        LinearLayoutManager mLayoutmanager=new LinearLayoutManager(mContext);
        mLayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(mLayoutmanager);
        mAdapter =new PublicTrafficInfoItemAdapter(mContext, 6);
        mAdapter.setOnItemClickListener(onItemClickListener);
        mRecycleView.setAdapter(mAdapter);
        Tools.setLine(mContext, lineTv, routeBean.vLineinfo);
        // A count above 1 is followed by the sStation text and a count of exactly 1 by sStations.
        // Zero or below shows "0" plus sStation. For example, 3 becomes "3" followed by sStation.
        String sStation=routeBean.nRailStationNum>0?routeBean.nRailStationNum+(routeBean.nRailStationNum>1?getResources().getString(com.login.R.string.sStation):getResources().getString(com.login.R.string.sStations)):"0"+getResources().getString(com.login.R.string.sStation);
        infoTv.setText(UnitConvert.GetTimeValue(mContext,routeBean.nTime).m_strNumberWithUnit+" • "+sStation);

    }

    /**
     * Returns without effect until initDataList has set ids. Otherwise it takes the first leg
     * whose end index is at or past the current path index (leg 0 if none) and sends that position
     * as KEY_GETINDEX. Example: ids {4, 9, 15} with current index 7 gives position 1.
     */
    public void changeHightLightItem(){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if(ids==null||ids.length<=0){
                    return;
                }
                int index= CTopWnd.GetCurrentPathIndex();
                int position=getPosition(ids,index);
                mHandler.sendMessage(mHandler.obtainMessage(KEY_GETINDEX,position));
            }
        });
    }

    public void setHideImg(Drawable resId){
        upDownImg.setImageDrawable(resId);
    }

    public void setHideImg(int resId){
        upDownImg.setImageResource(resId);
    }

    public void setInnerScrollParent(UpAndDownRelativeLayout topInfoView){
        transportScrollView.parentView=topInfoView;
    }

    private static final int INIT_PUBLIC_ROAD_DATA =5;
    /**
     * Looks up the roadbook on zorroHandler and stores ids and a list copy of the legs before
     * posting INIT_PUBLIC_ROAD_DATA. A null or empty result posts NO_DATA instead. In both cases
     * mHandler dismisses the dialog and refreshes the map.
     */
    public void initDataList(){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.GetCurrentPathIndex();
                PublicRoadbookBean[] mRoadBook = CTopWnd.GetPublicRoadbookByIndex(routeBean.nPathId);
                if(mRoadBook!=null&&mRoadBook.length>0){
                    ids=getIds(mRoadBook);
                    // Copied into an ArrayList so the list is not tied to the fixed-size view that
                    // Arrays.asList returns.
                    mPublicRoadList=new ArrayList<>(Arrays.asList(mRoadBook));
                    mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
                }else{
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. Results
     * posted from the zorroHandler runnables are therefore applied to the adapter and RecyclerView
     * on that thread.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEY_GETINDEX:
                    if(mAdapter!=null&&mPublicRoadList!=null){
                        // msg.obj is the leg position from changeHightLightItem; a position not
                        // below the list size is ignored.
                        if(mPublicRoadList.size()>(int)msg.obj){
                            int currPress=(int)msg.obj;
                            // Station position inside the leg is the first station whose
                            // nPathIndex reaches the current path index, or 0. Example: station
                            // indices {5, 6, 8} with current index 7 gives 2.
                            int[] ids=getIds(mPublicRoadList.get((int)msg.obj).stations);
                            int stationId=getPosition(ids, CTopWnd.GetCurrentPathIndex());
                            // The previous row's holder is passed only when a different row was
                            // highlighted before, so the adapter can clear it.
                            // findViewHolderForLayoutPosition returns null for rows not currently
                            // laid out.
                            mAdapter.changeHightLightItem(currPress, stationId,mRecycleView.findViewHolderForLayoutPosition(currPress), currPress!=previous
                                    &&-1!=previous? mRecycleView.findViewHolderForLayoutPosition(previous):null);
                            // Remembered so the next highlight can clear this row.
                            previous=currPress;

                        }
                    }
                    break;
                case INIT_PUBLIC_ROAD_DATA:
                    mAdapter.setData(mPublicRoadList);
                    DialogShowLogic.dimissDialog();
                    MapLogic.refreshMap();
                    break;
                case NO_DATA:
                    DialogShowLogic.dimissDialog();
                    MapLogic.refreshMap();
                    break;
            }
        };
    };

    /**
     * Row highlighted last, or -1 before any highlight.
     */
    private int previous=-1;
    private boolean isInitData=false;

    /**
     * A null argument gives null.
     */
    private int[] getIds(PublicStationBean[] mRoadBook) {
        if(mRoadBook!=null){
            int[] ids=new int[mRoadBook.length];
            for(int i=0;i<mRoadBook.length;i++){
                ids[i]=mRoadBook[i].nPathIndex;
            }
            return ids;
        }
        return null;
    }

    /**
     * Collects each leg's nPathEndIndex in order, so getPosition can find the leg that contains a
     * path index.
     */
    private int[] getIds(PublicRoadbookBean[] mRoadBook) {
        int[] ids=new int[mRoadBook.length];
        if(mRoadBook!=null){
            for(int i=0;i<mRoadBook.length;i++){
                ids[i]=mRoadBook[i].nPathEndIndex;
            }
            return ids;
        }
        return null;
    }

    /**
     * Returns the first entry at or above routeIndex, which is the containing range only when
     * entries ascend. It returns 0 for null ids and also when routeIndex is above every entry.
     * Example: {4, 9, 15} with 20 gives 0.
     */
    private int getPosition(int[] ids, int routeIndex)
    {
        if(ids==null)
        {
            return 0;
        }
        int nCount=ids.length;
        for (int i=0;i<nCount;i++)
        {
            if(ids[i]>=routeIndex)
            {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.ll_navi && routeBean != null){
            Intent intent = new Intent();
            intent.setClass(mContext, SubwayNavigationActivity.class);
            intent.putExtra("routeBean", routeBean);
            ((Activity)mContext).startActivityForResult(intent,17);
        }

        if(itemClickCallback!=null) {
            itemClickCallback.onClickCallback(v.getId(), routeBean, 0);
        }
    }

    public void recycleRouteBook(){
        if(mRoadList!=null&&mRoadList.size()>0){
            mRoadList.clear();
            mRoadList=null;
        }
    }


    /**
     * Receiver for this view's clicks; this class calls only onClickCallback, never
     * onPageSelected.
     */
    public interface SubwayItemClickCallback {
         public void onClickCallback(int viewId, Object data, int position);
         public void onPageSelected(int index,Object data);
    }
}
