/*
 * Builds the main page as one vertical RecyclerView whose adapter shows a top photo view, a
 * virtual city view and the items from mList. As the list header is pulled or pushed, the recycler
 * reports its height in pixels. This view turns that height into MainPageClickBack events in dp
 * and passes the raw pixel height to the adapter. The transparent top view the adapter creates is
 * wired to the TransparentOperateCallBack held here and handed back to the recycler. The remaining
 * public methods forward photo, download and data-change calls to the top view or the adapter.
 */
package com.common.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.adapters.BookingTripRecyclerAdapter;
import com.common.beans.IHeaderHeightCallBack;
import com.common.beans.MainPageCommonBean;
import com.common.callback.IInitTopViewSuccess;
import com.common.callback.MainPageClickBack;
import com.common.callback.TransparentOperateCallBack;
import com.common.utils.R;
import com.common.utils.tools.Tools;
import com.common.utils.views.TransparentView;

import java.util.List;

/**
 * 主界面
 */
public class BookingTripMainView extends LinearLayout{

    private Context mContext;

    private LayoutInflater mInflater;

    private BookingTripRecyclerAdapter adapter;

    private CustomRecyclerView recyclerView;

    private List<MainPageCommonBean> mList;

    private MainPageClickBack clickBack;

    private BookingTripTopView topPhotoView;

    private VirtualCityView virtualCityView;

    private int layoutType;

    /**
     * maxHeight and minHeight are compared with the dp value in changeHeight, so they are expected
     * in dp.
     */
    private int maxHeight;//最大topview高度

    private int minHeight;
    //获取当前手机屏幕的像素密度
    private int screenDensity;

    private TransparentOperateCallBack transparentOperateCallBack;

    public BookingTripMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookingTripMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BookingTripMainView(Context context, List<MainPageCommonBean> mList, MainPageClickBack clickBack,
                               int layoutType) {
        super(context);
        // These fields are assigned before initView, because initView hands mList and clickBack to
        // the adapter and the child views straight away. The two XML constructors leave them null.
        this.mList = mList;
        this.clickBack = clickBack;
        this.layoutType = layoutType;
        //获取当前手机屏幕的像素密度
        screenDensity = (int) context.getResources().getDisplayMetrics().density;
        initView(context);
    }

    /**
     * The heights may be set after construction; they are stored here and also forwarded to the
     * recycler.
     */
    public void setTopViewHeight(int maxHeight, int minHeight) {
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        if (recyclerView != null) {
            recyclerView.setMaxMinHeight(maxHeight, minHeight);
        }
    }
    public void initView(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        View mainView = mInflater.inflate(R.layout.common_view, null);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = (CustomRecyclerView) mainView.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullListener(new IHeaderHeightCallBack() {
            @Override
            public void changeHeight(int cur) {
                int dpCur = Tools.px2Dp(mContext, cur);
                // If px2Dp gives 150 and maxHeight is 150, clickBack receives (-2, -2) and then
                // (150, -2). At minHeight it receives (-3, -3) first. The dp value is reported
                // after any limit event.
                if (dpCur == maxHeight) {
                    if (clickBack != null) {
                        clickBack.clickBack(-2, -2);
                    }
                } else if (dpCur == minHeight){
                    if (clickBack != null) {
                        clickBack.clickBack(-3, -3);
                    }
                }
                if (clickBack != null) {
                    clickBack.clickBack(dpCur, -2);
                }
                if (adapter != null) {
                    // The adapter gets the pixel height, not the dp value.
                    adapter.setTopHeight(cur);
                }
            }
        });
        topPhotoView = new BookingTripTopView(mContext);
        topPhotoView.setClickBack(clickBack);
        virtualCityView = new VirtualCityView(mContext);
        virtualCityView.setClickBack(clickBack);
        adapter = new BookingTripRecyclerAdapter(mList, mContext);
        adapter.setInitTopViewSuccess(new IInitTopViewSuccess() {
            @Override
            public void initTopViewSuccess(View view, ImageView recenterImage) {
                // The adapter's top view must be a TransparentView, or this cast throws.
                TransparentView transparentView = (TransparentView) view;
                // transparentOperateCallBack is read when the adapter calls back, not when
                // initView runs. setTransparentOperateCallBack must therefore be called before the
                // adapter builds its top view for the touch layer to receive it.
                transparentView.setTransparentOperateCallBack(transparentOperateCallBack);
                recyclerView.setTopTransparentView(transparentView, recenterImage);
            }
        });
        adapter.setBookingTopView(topPhotoView);
        adapter.setVirtualCityView(virtualCityView);
        recyclerView.setAdapter(adapter);
        adapter.setClickBack(clickBack);
        addView(mainView);
    }

    public ImageView getCompassImage() {
        if (adapter != null) {
            return adapter.getCompassImage();
        } else {
            return null;
        }
    }

    public ImageView getRecenterImage() {
        if (adapter != null) {
            return adapter.getRecenterImage();
        } else {
            return null;
        }
    }

    public void setTransparentOperateCallBack(TransparentOperateCallBack transparentOperateCallBack) {
        this.transparentOperateCallBack = transparentOperateCallBack;
    }
    public void notificationDataChange() {
        adapter.notifyDataSetChanged();
    }

    public void setTopPhotoUrl(String url, int type) {
        if (topPhotoView != null) {
            topPhotoView.setTopPhoto(url, type);
        }
    }

    public void setTopDefaultPhoto(int resId) {
        if (topPhotoView != null) {
            topPhotoView.setDefaultPhoto(resId);
        }
    }

    public void updateDownloadProgress(int index, long totalSize, long downSize, String downPath) {
        if (adapter != null) {
            adapter.updateDownloadProgress(index, totalSize, downSize, downPath);
        }
    }

    public void flushDownloadState() {
        if (adapter != null) {
            adapter.flushDownloadState();
        }
    }
}
