/*
 * Shows the current route's roadbook as a bottom dialog whose list highlights and scrolls to the
 * segment being travelled. initDataList queues a task at the front of
 * CommonApplication.zorroHandler that reads the path index, the description and the roadbook
 * entries from CTopWnd. It then passes them as messages to mHandler, which updates the info text
 * and the adapter on the looper of the thread that built the dialog. changHightLightPosition later
 * repeats the lookup against the ids array saved by initDataList, so initDataList must run first.
 * MoveToPosition brings the highlighted row into view.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.map.adapters.NavRoutebookAdapter;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationRoutebookDialog extends Dialog implements View.OnClickListener {

    NavRoutebookAdapter mAdapter;
    TextView infoTv;
    private RecyclerView mRecyclerView;
    /**
     * Message codes for mHandler: 3 carries the description string, 2 carries a new highlight
     * position as an Integer, and 1 carries the roadbook list.
     */
    private final int MSG_POI_INFO =3;
    private final int KEY_GETINDEX =2;
    private final int INIT_ROAD_DATA = 1;
    /**
     * Row to highlight. The initDataList task writes it before sending INIT_ROAD_DATA, and
     * KEY_GETINDEX compares against it to skip unchanged positions.
     */
    private int lightPosition;
    private int trafficType;
    /**
     * Path index of each roadbook row, in list order, kept so later highlight lookups need not
     * fetch the roadbook again.
     */
    private int [] ids;
    private Context       mContext;
    private NavRoutebookAdapter.DelRouteItemCallback delROuteItemCallback;
    /**
     * Created with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that constructs the dialog. Posted tasks report through it instead of touching views
     * directly.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEY_GETINDEX:
                    int roadInedex= (int) msg.obj;
                    // Only a changed position re-highlights and scrolls, so repeated updates on
                    // the same segment leave the list where the user left it.
                    if (lightPosition!=roadInedex){
                        lightPosition=roadInedex;
                        mAdapter.setHightLightPos(lightPosition);
                        MoveToPosition( (LinearLayoutManager)mRecyclerView.getLayoutManager(),mRecyclerView,lightPosition);
                    }

                    break;
                case INIT_ROAD_DATA:
                    List<RoadbookInfoBean> list = (List<RoadbookInfoBean>) msg.obj;
                    // The highlight is set before the rows, so the first bind already marks the
                    // row found by getPosition.
                    mAdapter.setHightLightPos(lightPosition);
                    setData(list);
                    break;
                case MSG_POI_INFO:
                    infoTv.setText((String)msg.obj);
                    break;
            }
        }
    };
    public NavigationRoutebookDialog(Context context,int trafficType,NavRoutebookAdapter.DelRouteItemCallback delROuteItemCallback) {
        super(context, R.style.customDialog);
        this.delROuteItemCallback=delROuteItemCallback;
        this.trafficType=trafficType;
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_nav_routebook_layout, null);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Landscape pads 10dp on all sides; portrait widens the left padding to 70dp.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            int padding=Tools.dip2px(mContext,10);
            window.getDecorView().setPadding(padding,padding,padding,padding);
        }else {
            int padding=Tools.dip2px(mContext,10);
            int hv = Tools.dip2px(mContext, 70);
            window.getDecorView().setPadding(hv,padding,padding, padding);

        }

        Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
        // Stretches the dialog to the full display width, and the padding then insets its content.
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        setContentView(view);
        mAdapter=new NavRoutebookAdapter(mContext,trafficType);
        mAdapter.setDelRouteItemCallback(delROuteItemCallback);
        mRecyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.recycle_view);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mAdapter);
        infoTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.info_tv);
        View btn_changePosition = view.findViewById(com.synoria.worldlist.R.id.cancel_btn);
        btn_changePosition.setOnClickListener(this);

    }
    /**
     * Re-applies padding with the orientation cases swapped relative to initView. Portrait gets
     * 10dp all round, while landscape shifts right by dofLeft pixels plus 10dp with a 2dp top.
     * This method also sets the window animation.
     */
    public void changeLocation(int dofLeft) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            int paddingLeft=Tools.dip2px(mContext,10);
            window.getDecorView().setPadding(paddingLeft,paddingLeft,paddingLeft, paddingLeft);
        }else {
            int paddingLeft=Tools.dip2px(mContext,10);
            int paddingTop=Tools.dip2px(mContext,2);
            window.getDecorView().setPadding(dofLeft+paddingLeft,paddingTop,paddingLeft, paddingLeft);
        }
        window.setWindowAnimations(R.style.dialogAnim);
        Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth();
        getWindow().setAttributes(p);

    }

    public void initDataList(){
        // postAtFrontOfQueue runs this ahead of tasks already waiting on zorroHandler. The
        // description is sent before the list, and ids and lightPosition are assigned before
        // INIT_ROAD_DATA is sent, so the handler sees them set.
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                int pathIndex = CTopWnd.GetCurrentPathIndex();
                String pathDes= CTopWnd.GetPathDescription();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO,pathDes));
                RoadbookInfoBean[] roadbookInfoBeans = CTopWnd.GetRoadbookInfo();
                List<RoadbookInfoBean> roadbookList=new ArrayList<>(Arrays.asList(roadbookInfoBeans));
                ids = getIds(roadbookInfoBeans);
                lightPosition = getPosition(ids, pathIndex);
                mHandler.sendMessage(mHandler.obtainMessage(INIT_ROAD_DATA, roadbookList));
            }
        });
    }


    /**
     * Copies nPathIndex from each entry into an array of the same length and order.
     */
    private int[] getIds(RoadbookInfoBean[] roadbookInfoBeans) {
        int[] index=new int[roadbookInfoBeans.length];
        if (roadbookInfoBeans!=null){
            for (int i=0;i<roadbookInfoBeans.length;i++){
                index[i]=roadbookInfoBeans[i].nPathIndex;
            }
        }else {
            return null;
        }
        return index;
    }
    /**
     * Same mapping for PublicRoadbookBean, but it reads nPathEndIndex.
     */
    private int[] getIds(PublicRoadbookBean[] roadbookInfoBeans) {
        int[] index=new int[roadbookInfoBeans.length];
        if (roadbookInfoBeans!=null){
            for (int i=0;i<roadbookInfoBeans.length;i++){
                index[i]=roadbookInfoBeans[i].nPathEndIndex;
            }
        }else {
            return null;
        }
        return index;
    }
    /**
     * Returns the first row whose id is at least pathIndex, or 0 when no row qualifies or the
     * array is null or empty. With ids {0, 4, 9}, pathIndex 5 gives 2, pathIndex 4 gives 1 and
     * pathIndex 12 gives 0.
     */
    private int getPosition(int[] indexs,int pathIndex){
        int position=0;
        if (indexs!=null&&indexs.length>0){
            int size=indexs.length;
            for (int i=0;i<size;i++){
                int index=indexs[i];
                if (index>=pathIndex){
                    position=i;
                    break;
                }
            }
        }
        return position;
    }


    public void setData(List<RoadbookInfoBean> list) {
        mAdapter.setDatas(list);
    }

    public void setHightLightPos(int pos) {
        mAdapter.setHightLightPos(pos);
    }
    public void changHightLightPosition() {
        // Skips the lookup while the list is empty. The task uses the ids from the last
        // initDataList and posts normally, behind work already queued.
        if (mAdapter.getItemCount()>0) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    int pathindex = CTopWnd.GetCurrentPathIndex();
                    int position=getPosition(ids,pathindex);
                    mHandler.sendMessage(mHandler.obtainMessage(KEY_GETINDEX, position));
                }
            });
        }
    }
    /**
     * A target at or above the first visible row, or below the last visible row, is reached with
     * scrollToPosition. A target that is already visible is aligned to the top by scrolling by its
     * child's top offset; with first visible row 3 and target 5, child index 2 is measured.
     */
    static public void MoveToPosition(LinearLayoutManager e, RecyclerView view, int position) {
        int firstItem =e. findFirstVisibleItemPosition();
        int lastItem =e. findLastVisibleItemPosition();
        if (position <= firstItem) {
            view.scrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            int top = view.getChildAt(movePosition).getTop();
            view.scrollBy(0,top);
        } else {
            view.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id== com.synoria.worldlist.R.id.cancel_btn) {
            dismiss();
        }
    }
}
