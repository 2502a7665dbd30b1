/*
 * Drives a route-planning panel with three parts: a row of travel-mode icons, a summary of start
 * and destination (with waypoints when there are any), and a drop-down popup that lists every
 * route point. Route points are read through CTopWnd in work posted to zorroHandler. They come
 * back to this view's mHandler as LOAD_ROUTE_DATA messages, which fill the text views and the
 * popup list. Choosing a mode updates currTrafficType, the highlighted icon and the add/swap
 * buttons, then reports through SwitchTrafficTypeCallback. Modes 4 and 6 may first download and
 * unzip a city's subway archive; the result comes back through a DOWNLOAD_SUBWAY message as either
 * onCallback or downloadFail.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.file.FileUtil;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.RouteSetAdapter;
import com.synoria.map.adapters.TrafficTypeAdapter;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.login.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * 路径规划
 */
public class RouteSetView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Context mContext;
    private View view;
    private RecyclerView trafficTypeRecycleView;
    /**
     * The start/destination pair is filled when the route has exactly two points; the three
     * containWaypoint views are filled when it has more than two.
     */
    private TextView startPositionTv, destinationTv, containWaypointStartPosTv, containWaypointDesTv, containWaypointTv;
    private View addPointView, switchPointView;
    private View containWaypointLayout;
    private View startDesLayout;
    private RouteItemClickCallback routeClickCallBack;
    private TrafficTypeAdapter trafficTypeAdapter;
    private SwitchTrafficTypeCallback switchTrafficTypeCallback;
    private SwitchPointClickCallback switchPointClickCallback;
    /**
     * These are the `what` codes handled by mHandler. DOWNLOAD_FAILURE is never a `what` itself:
     * it is put in arg1 of a DOWNLOAD_SUBWAY message to pick the failure branch.
     */
    private final int LOAD_ROUTE_DATA = 1;
    private final int SHOW_POPUPWINDOW = 2;
    private final int DIMISS_POPUPWINDOW = 3;
    private final int DOWNLOAD_SUBWAY = 4;
    private final int DOWNLOAD_FAILURE = 5;
    /**
     * Holds a value taken from trafficTypeValues, not a grid position; it starts at 0, which the
     * default arrays put at position 1.
     */
    private int currTrafficType = 0;
    private List<String> routeNameList;
    /**
     * trafficIconResIds and trafficTypeValues are parallel arrays, so grid position i shows icon i
     * and selects value i. For example, position 0 gives 9 with the taxi selector, and position 3
     * gives 6 with the subway selector.
     */
    private int[] trafficIconResIds = new int[]{R.drawable.selector_taxi, R.drawable.selector_car, R.drawable.selector_public_transport, R.drawable.selector_subway, R.drawable.selector_pedestrian, R.drawable.selector_bicycle};
    private int[] trafficTypeValues = new int[]{9, 0, 4, 6, 1, 2};
    /**
     * Created on the first SHOW_POPUPWINDOW and reused afterwards, so LOAD_ROUTE_DATA can refresh
     * its list even while it is hidden.
     */
    RouteSetPopupWindow mRoutSetPopupWindow;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_ROUTE_DATA:
                    // The String[] from CTopWnd is wrapped as a fixed-size list. A null result
                    // stores null and leaves every text view and the popup unchanged.
                    routeNameList = msg.obj == null ? null : Arrays.asList((String[]) msg.obj);
                    if (routeNameList != null) {
                        if (mRoutSetPopupWindow != null) {
                            mRoutSetPopupWindow.updateList(routeNameList);
                        }
                        int size = routeNameList.size();
                        // With exactly two entries, index 0 is the start and index 1 the
                        // destination. A list of size 0 or 1 updates only the popup and changes no
                        // text here.
                        if (size == 2) {
                            String startPos = CTopWnd.GetAddressFromDBstr(routeNameList.get(0));
                            String destination = CTopWnd.GetAddressFromDBstr(routeNameList.get(1));
                            startPositionTv.setText(startPos);
                            destinationTv.setText(destination);
                            startDesLayout.setVisibility(VISIBLE);
                            containWaypointLayout.setVisibility(GONE);
                        } else if (size > 2) {
                            startDesLayout.setVisibility(GONE);
                            containWaypointLayout.setVisibility(VISIBLE);
                            containWaypointStartPosTv.setText(CTopWnd.GetAddressFromDBstr(routeNameList.get(0)));
                            containWaypointDesTv.setText(CTopWnd.GetAddressFromDBstr(routeNameList.get(routeNameList.size() - 1)));
                            int waypointCount = size - 2;
                            // A single waypoint is shown as its raw string, without
                            // GetAddressFromDBstr and without the count prefix.
                            if (waypointCount == 1) {
                                String waypoint1 = routeNameList.get(1);
                                String waypoint2 = waypoint1;
                                containWaypointTv.setText(waypoint2);
                            } else {
                                // With 5 entries, indexes 1 to 3 are joined as "a、b、c、". The
                                // substring then drops the trailing separator, and the text
                                // formatted from sWayPointsNumber with 3 is put in front.
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int i = 1; i < size - 1; i++) {
                                    stringBuffer.append(routeNameList.get(i) + "、");
                                }
                                String containWaypointStr = stringBuffer.substring(0, stringBuffer.length() - 1);
                                String waypointCountChar = Tools.formateString(R.string.sWayPointsNumber, waypointCount);
                                containWaypointStr = waypointCountChar + containWaypointStr;
                                containWaypointTv.setText(containWaypointStr);
                            }
                        }
                    }
                    break;
                case SHOW_POPUPWINDOW:
                    showPopupwindow();
                    break;
                case DIMISS_POPUPWINDOW:
                    if (mRoutSetPopupWindow != null) {
                        mRoutSetPopupWindow.dismiss();
                    }
                    break;
                case DOWNLOAD_SUBWAY:
                    // sendEmptyMessage leaves arg1 at 0, so success messages take the else branch.
                    // onCallback gets currTrafficType as it stands when the message is handled.
                    if (msg != null && msg.arg1 == DOWNLOAD_FAILURE) {
                        if (switchTrafficTypeCallback != null) {
                            switchTrafficTypeCallback.downloadFail();
                        }
                    } else {
                        if (switchTrafficTypeCallback != null) {
                            switchTrafficTypeCallback.onCallback(currTrafficType);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Every constructor stores the context and builds the same view tree through initView.
     */
    public RouteSetView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }


    public RouteSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public RouteSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public RouteSetView(Context application, TextView addStart) {
        super(application);
        this.mContext = application;
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent and attached as this layout's single child at the end of
        // initView.
        view = mInflater.inflate(com.synoria.worldlist.R.layout.route_set_layout, null, false);
        trafficTypeRecycleView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.traffic_type_recycleview_list);
        // The span count equals the icon count, so all mode icons share one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, trafficIconResIds.length);
        trafficTypeRecycleView.setLayoutManager(gridLayoutManager);
        trafficTypeAdapter = new TrafficTypeAdapter(mContext, null, trafficIconResIds);
        trafficTypeAdapter.setOnItemclickListener(new TrafficTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TrafficTypeAdapter.TrafficViewHolder viewHolder, int position, Object object) {
                // The grid position is turned into a mode value through the parallel array.
                int trType = trafficTypeValues[position];
                SettingUtil.getInstance().saveTransSpecies(currTrafficType);
                // For modes 6 and 4, IsOnlineSubwayNeedDownload returns -1 when nothing must be
                // fetched; any other value is the city id passed to downLoadSubway.
                if (trType == 6 || trType == 4) {
                    int subwayCityId = CTopWnd.IsOnlineSubwayNeedDownload();
                    if (-1 == subwayCityId) {
                        currTrafficType = trType;
                        trafficTypeAdapter.setCurrSelectPos(position);
                        viewHolder.trafficImg.setSelected(true);
                        viewHolder.itemView.setSelected(true);
                        setAddIconIsShow(currTrafficType);
                        if (switchTrafficTypeCallback != null) {
                            switchTrafficTypeCallback.onCallback(currTrafficType);
                        }
                        return;
                    }
                    // The new mode is selected and highlighted before the download starts. The
                    // final onCallback or downloadFail arrives later through DOWNLOAD_SUBWAY.
                    currTrafficType = trType;
                    trafficTypeAdapter.setCurrSelectPos(position);
                    viewHolder.trafficImg.setSelected(true);
                    viewHolder.itemView.setSelected(true);
                    setAddIconIsShow(currTrafficType);
                    if (switchTrafficTypeCallback != null) {
                        switchTrafficTypeCallback.showLoading();
                    }
                    downLoadSubway(subwayCityId);
                } else {
                    currTrafficType = trType;
                    trafficTypeAdapter.setCurrSelectPos(position);
                    viewHolder.trafficImg.setSelected(true);
                    viewHolder.itemView.setSelected(true);
                    setAddIconIsShow(currTrafficType);
                    if (switchTrafficTypeCallback != null) {
                        switchTrafficTypeCallback.onCallback(currTrafficType);
                    }
                }
            }
        });
        trafficTypeRecycleView.setAdapter(trafficTypeAdapter);

        startPositionTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.start_position_tv);
        destinationTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.destination_tv);
        containWaypointStartPosTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.contain_waypoint_start_position_tv);
        containWaypointDesTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.contain_waypoint_destination_tv);
        containWaypointTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.contain_waypoint_tv);
        addPointView = view.findViewById(com.synoria.worldlist.R.id.add_point_img);
        addPointView.setOnClickListener(this);
        switchPointView = view.findViewById(com.synoria.worldlist.R.id.switch_point_img);
        switchPointView.setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.back_btn).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.ll_start_position).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.ll_destination).setOnClickListener(this);
        containWaypointLayout = view.findViewById(com.synoria.worldlist.R.id.contain_waypoint_layout);
        startDesLayout = view.findViewById(com.synoria.worldlist.R.id.start_des_layout);
        containWaypointLayout.setOnClickListener(this);
        addView(view);
    }

    /**
     * Clears all five text views; which of the two summary layouts is visible stays as it was.
     */
    public void setTextToDefault() {
        startPositionTv.setText("");
        destinationTv.setText("");
        containWaypointStartPosTv.setText("");
        containWaypointDesTv.setText("");
        containWaypointTv.setText("");
    }

    /**
     * Rebuilds the parallel arrays with or without the taxi entry, then replaces the layout
     * manager and the adapter. The new click listener adds one check when no download is needed:
     * mode 6 reports downloadFail if Tools.isPANfileExist and Tools.isNetworkConnected are both
     * false.
     */
    public void setIsShowTaxi(boolean isShowTaxi) {
        if (isShowTaxi) {
            trafficIconResIds = new int[]{R.drawable.selector_taxi, R.drawable.selector_car, R.drawable.selector_public_transport, R.drawable.selector_subway, R.drawable.selector_pedestrian, R.drawable.selector_bicycle};
            trafficTypeValues = new int[]{9, 0, 4, 6, 1, 2};
        } else {
            trafficIconResIds = new int[]{R.drawable.selector_car, R.drawable.selector_public_transport, R.drawable.selector_subway, R.drawable.selector_pedestrian, R.drawable.selector_bicycle};
            trafficTypeValues = new int[]{0, 4, 6, 1, 2};
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,
                trafficIconResIds.length);
        trafficTypeRecycleView.setLayoutManager(gridLayoutManager);
        trafficTypeAdapter = new TrafficTypeAdapter(mContext, null, trafficIconResIds);
        trafficTypeAdapter.setOnItemclickListener(new TrafficTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TrafficTypeAdapter.TrafficViewHolder viewHolder, int position, Object object) {
                int trType = trafficTypeValues[position];
                SettingUtil.getInstance().saveTransSpecies(currTrafficType);
                if (trType == 6 || trType == 4) {
                    int subwayCityId = CTopWnd.IsOnlineSubwayNeedDownload();
                    if (-1 == subwayCityId) {
                        // Mode 4 always passes this test; only mode 6 needs the file or a network
                        // connection to go on.
                        if (Tools.isPANfileExist() || Tools.isNetworkConnected() || trType != 6) {
                            currTrafficType = trType;
                            trafficTypeAdapter.setCurrSelectPos(position);
                            viewHolder.trafficImg.setSelected(true);
                            viewHolder.itemView.setSelected(true);
                            setAddIconIsShow(currTrafficType);
                            if (switchTrafficTypeCallback != null) {
                                switchTrafficTypeCallback.onCallback(currTrafficType);
                            }
                        } else {
                            currTrafficType = trType;
                            trafficTypeAdapter.setCurrSelectPos(position);
                            viewHolder.trafficImg.setSelected(true);
                            viewHolder.itemView.setSelected(true);
                            setAddIconIsShow(currTrafficType);
                            Message message = mHandler.obtainMessage();
                            message.what = DOWNLOAD_SUBWAY;
                            message.arg1 = DOWNLOAD_FAILURE;
                            mHandler.sendMessage(message);
                        }
                        return;
                    }
                    currTrafficType = trType;
                    trafficTypeAdapter.setCurrSelectPos(position);
                    viewHolder.trafficImg.setSelected(true);
                    viewHolder.itemView.setSelected(true);
                    setAddIconIsShow(currTrafficType);
                    if (switchTrafficTypeCallback != null) {
                        switchTrafficTypeCallback.showLoading();
                    }
                    downLoadSubway(subwayCityId);
                } else {
                    currTrafficType = trType;
                    trafficTypeAdapter.setCurrSelectPos(position);
                    viewHolder.trafficImg.setSelected(true);
                    viewHolder.itemView.setSelected(true);
                    setAddIconIsShow(currTrafficType);
                    if (switchTrafficTypeCallback != null) {
                        switchTrafficTypeCallback.onCallback(currTrafficType);
                    }
                }
            }
        });
        trafficTypeRecycleView.setAdapter(trafficTypeAdapter);
        // Restores the highlight for the new arrays, because positions shift. Value 4 is at
        // position 2 with taxi and at position 1 without. If the current mode is 9 and taxi was
        // removed, setTrafficType finds no position and returns.
        setTrafficType(currTrafficType);
    }

    /**
     * Without a network, mode 6 reports downloadFail. Any other mode (here 4) shows a toast,
     * closes the loading state and continues through onCallback with data that was not updated.
     */
    private void downLoadSubway(final int cityId) {
        if (!Tools.isNetworkConnected()) {
            if (currTrafficType == 6) {
                Message message = mHandler.obtainMessage();
                message.what = DOWNLOAD_SUBWAY;
                message.arg1 = DOWNLOAD_FAILURE;
                mHandler.sendMessage(message);
            } else {
                ToastUtils.showToast(mContext, mContext.getString(R.string.sAlertNetError));
                if (switchTrafficTypeCallback != null) {
                    switchTrafficTypeCallback.disMissLoading();
                    switchTrafficTypeCallback.onCallback(currTrafficType);
                }
            }
            return;
        }
        // A one-element array, so the anonymous callback can store the total reported by onLoading
        // for onSuccess to compare against.
        final long[] tatalSize = new long[1];
        // The archive is written under a temporary name and renamed to .zip only after its size
        // matches the reported total.
        final String path = DownloadMapUtils.getDownloadFilePath() + cityId + ".zipTemp";
        final String savePath = DownloadMapUtils.getDownloadFilePath() + cityId + ".zip";
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://partner.example:8011/Subway/" + cityId + ".sip";
        httpUtils.download(
                url, path, true, new RequestCallBack<File>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        sendDownloadFailure();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        File file = new File(path);
                        File file2 = new File(savePath);
                        if (file != null && file.exists()) {
                            // If onLoading never ran, tatalSize[0] is still 0, so only an empty
                            // file would match. Any mismatch deletes the temporary file and
                            // reports failure.
                            if (DownloadMapUtils.getFileSize(path) == tatalSize[0]) {
                                file.renameTo(file2);
                                unZip(cityId, savePath);
                            } else {
                                file.delete();
                                sendDownloadFailure();
                            }
                        } else {
                            sendDownloadFailure();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        tatalSize[0] = total;

                    }
                });
    }


    /**
     * Maps a failure by mode. Mode 6 gets downloadFail. Other modes get a plain DOWNLOAD_SUBWAY
     * message, which ends in onCallback, so mode 4 goes on without the new subway data.
     */
    private void sendDownloadFailure() {
        if (currTrafficType == 6) {
            Message message = mHandler.obtainMessage();
            message.what = DOWNLOAD_SUBWAY;
            message.arg1 = DOWNLOAD_FAILURE;
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(DOWNLOAD_SUBWAY);
        }
    }

    /**
     * Runs on a new thread. It extracts into "<cityId>subWayTemp/" under the zip folder, deletes
     * the archive, and moves the result to the subway path. Only a successful move sends the
     * success message.
     */
    private void unZip(final int cityId, final String zipPath) {
        String zipBathPath = DownloadMapUtils.getZipFolderPath();
        final String subWayTempPath = zipBathPath + cityId + "subWayTemp/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                File unZipFile = new File(zipPath);
                ZipFile mZipFile = null;
                try {
                    // The trailing separator stops the prefix check from accepting a sibling
                    // folder whose name merely starts with the same text.
                    String destDirPath = new File(subWayTempPath).getCanonicalPath() + File.separator;
                    mZipFile = new ZipFile(unZipFile);
                    Enumeration zipEntries = mZipFile.entries();
                    while (zipEntries.hasMoreElements()) {
                        ZipEntry entry = ((ZipEntry) zipEntries.nextElement());
                        String entryName = entry.getName();
                        // skip entries that would land outside the target directory
                        if (!new File(subWayTempPath + entryName).getCanonicalPath().startsWith(destDirPath)) {
                            continue;
                        }
                        // Directory entries only create folders. A file entry is written only when
                        // no file exists at that path, so existing files are kept as they are.
                        if (entry.isDirectory()) {
                            File file = new File(subWayTempPath + "/" + entryName);
                            file.mkdirs();
                        } else {
                            InputStream is = mZipFile.getInputStream(entry);
                            try {
                                String path = subWayTempPath + entry.getName();
                                File file = new File(path);
                                if (!file.exists()) {
                                    File parent = file.getParentFile();
                                    //不存在创建文件
                                    if (!parent.exists()) {
                                        parent.mkdirs();
                                    }
                                    OutputStream os = new FileOutputStream(file);
                                    try {
                                        int len = 0;
                                        // Copies in 1024-byte chunks. The nested finally blocks
                                        // close the output stream and the entry stream for each
                                        // entry, even if the copy throws.
                                        byte buffer[] = new byte[1024];
                                        while ((len = is.read(buffer)) > 0) {
                                            os.write(buffer, 0, len);
                                        }
                                    } finally {
                                        os.close();
                                    }
                                }
                            } finally {
                                is.close();
                            }
                        }
                    }
                    // The archive is deleted only when the whole loop finishes; after an exception
                    // it stays on disk.
                    unZipFile.delete();
                    if (FileUtil.cutDirectiory(subWayTempPath, DownloadMapUtils.getSubWayPath()))
                        mHandler.sendEmptyMessage(DOWNLOAD_SUBWAY);
                    else
                        sendDownloadFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendDownloadFailure();
                } finally {
                    if (mZipFile != null) {
                        try {
                            mZipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.add_point_img) {
            // initRouteData posts again to zorroHandler, so its LOAD_ROUTE_DATA message is sent
            // after SHOW_POPUPWINDOW. The popup is shown first and then gets the list that
            // includes the added waypoint.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.addWaypoint();
                    initRouteData(currTrafficType, false);
                    mHandler.sendEmptyMessage(SHOW_POPUPWINDOW);
                }
            });

        } else if (id == com.synoria.worldlist.R.id.switch_point_img) {


            // The progress dialog opens before the work is queued. The swap, recalculation, map
            // refresh, list reload, callback and dialog close then run in that order on
            // zorroHandler. switchPointClickCallback must be registered before this button is
            // clicked, because the call is not null-checked.
            DialogShowLogic.showDialog(mContext,mContext.getString(R.string.sProcessing), false);
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.swapWholePath();
                    CTopWnd.startRoutePlanPathCalculation();
                    MapLogic.refreshMap();
                    initRouteData(currTrafficType, false);
                    switchPointClickCallback.onCallback();
                    DialogShowLogic.dimissDialog();
                }
            });

        } else if (id == com.synoria.worldlist.R.id.contain_waypoint_layout) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    initRouteData(currTrafficType, false);
                    mHandler.sendEmptyMessage(SHOW_POPUPWINDOW);
                }
            });

        } else if (id == com.synoria.worldlist.R.id.back_btn) {
        } else if (id == com.synoria.worldlist.R.id.ll_start_position) {//起点
            // Index 0 stands for the start and 1 for the destination; each is sent together with
            // the current mode.
            if (routeClickCallBack != null) {
                routeClickCallBack.onItemCallback(0, currTrafficType);
            }
        } else if (id == com.synoria.worldlist.R.id.ll_destination) {//终点
            if (routeClickCallBack != null) {
                routeClickCallBack.onItemCallback(1, currTrafficType);
            }
        }
    }

    /**
     * Anchored to the inflated panel: shifted 5 pixels left and up by the panel's height, so the
     * popup's top lines up with the panel's top instead of its bottom.
     */
    private void showPopupwindow() {
        if (mRoutSetPopupWindow == null) {
            mRoutSetPopupWindow = new RouteSetPopupWindow();
        }
        mRoutSetPopupWindow.showAsDropDown(view, -5, -view.getHeight());
    }

    /**
     * The popup that lists route points. Its own add and swap buttons only reload the list; route
     * recalculation waits until the popup closes.
     */
    class RouteSetPopupWindow extends PopupWindow implements View.OnClickListener {
        ListView listView;
        View addPointImg;
        View switchPointImg;
        /**
         * When true, closing the popup by any means other than the finish button removes unset
         * waypoints and recalculates. The finish button clears the flag because it runs that work
         * itself. onDismiss sets it back to true after every close.
         */
        boolean dismiss = true;
        private RouteSetAdapter routeSetListAdapter;

        RouteSetPopupWindow() {
            View contentView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.popup_route_set_layout, null);
            listView = (ListView) contentView.findViewById(com.synoria.worldlist.R.id.route_list_view);
            View finishView = contentView.findViewById(com.synoria.worldlist.R.id.finish_view);
            finishView.setOnClickListener(this);
            addPointImg = contentView.findViewById(com.synoria.worldlist.R.id.add_point_img);
            addPointImg.setOnClickListener(this);
            switchPointImg = contentView.findViewById(com.synoria.worldlist.R.id.switch_point_img);
            switchPointImg.setOnClickListener(this);
            setContentView(contentView);
            // Spans the full screen width and fills the parent height. It is focusable, with a
            // translucent background drawn behind the list.
            setWidth(Tools.getScreenWidth(mContext));
            setHeight(WindowManager.LayoutParams.FILL_PARENT);
            setFocusable(true);
            setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_black_transparent));
            this.update();
            // The list is filled later, when LOAD_ROUTE_DATA reaches updateList through mHandler.
            initRouteData(currTrafficType, false);

            this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismiss) {
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CTopWnd.deleteUnSetWayPoints();
                                CTopWnd.startRoutePlanPathCalculation();
                                initRouteData(currTrafficType, false);
                            }
                        });
                    }
                    dismiss = true;
                }
            });

        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.synoria.worldlist.R.id.add_point_img) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.addWaypoint();
                        initRouteData(currTrafficType, false);
                    }
                });

            } else if (id == com.synoria.worldlist.R.id.switch_point_img) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.swapWholePath();
                        initRouteData(currTrafficType, false);
                    }
                });

            } else if (id == com.synoria.worldlist.R.id.finish_view) {

                DialogShowLogic.showDialog(mContext,mContext.getString(R.string.sProcessing), false);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.deleteUnSetWayPoints();
                        CTopWnd.startRoutePlanPathCalculation();
                        initRouteData(currTrafficType,false);
                        MapLogic.refreshMap();
                        DialogShowLogic.dimissDialog();
                    }
                });
                // Cleared before dismiss() so that onDismiss does not queue a second cleanup and
                // recalculation.
                dismiss = false;
                dismiss();
            }

        }


        /**
         * Builds a new adapter on every update. The add button is hidden only when there are
         * exactly 8 entries. The adapter's DataChangeListener triggers another reload.
         */
        public void updateList(List<String> routeNameList) {
            if (routeNameList.size() == 8) {
                addPointImg.setVisibility(GONE);
            } else {
                addPointImg.setVisibility(VISIBLE);
            }

             routeSetListAdapter = new RouteSetAdapter(
                    mContext, routeNameList, new DataChangeListener() {
                @Override
                public void onChange(Object obj) {
                    initRouteData(currTrafficType, false);
                }
            }
            );

            listView.setAdapter(routeSetListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (routeClickCallBack != null) {
                        {
                            // The list position is passed on unchanged together with the current
                            // mode.
                            routeClickCallBack.onItemCallback(position, currTrafficType);
                        }
                    }
                }
            });
            // Scrolls so the last entry, the destination, is in view.
            listView.setSelection(routeNameList.size()-1);
        }
    }


    /**
     * Modes 6, 4 and 9 hide both the add and the swap buttons, and modes 0, 1 and 2 show both. Any
     * other value leaves their visibility as it was.
     */
    public void setAddIconIsShow(int type) {
        if (type == 6 || type == 4 || type == 9) {
            addPointView.setVisibility(GONE);
            switchPointView.setVisibility(GONE);
        } else {
            switch (type) {
                case 0:
                case 1:
                case 2:
                    addPointView.setVisibility(VISIBLE);
                    switchPointView.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setRouteItemClickCallback(RouteItemClickCallback clickCallback) {
        this.routeClickCallBack = clickCallback;
    }

    public void setSwitchTrafficTypeCallback(SwitchTrafficTypeCallback callback) {
        this.switchTrafficTypeCallback = callback;
    }

    public void setSwitchPointClickCallbackk(SwitchPointClickCallback callback) {
        this.switchPointClickCallback = callback;
    }

    /**
     * Stores the mode and updates the buttons even when the value is not in trafficTypeValues. In
     * that case it returns before changing the highlight or saving the mode.
     */
    public void setTrafficType(int type) {
        currTrafficType = type;
        setAddIconIsShow(currTrafficType);
        int position = -1;
        for (int i = 0; i < trafficTypeValues.length; i++) {
            if (type == trafficTypeValues[i]) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        trafficTypeAdapter.setCurrSelectPos(position);
        trafficTypeAdapter.notifyDataSetChanged();
        SettingUtil.getInstance().saveTransSpecies(currTrafficType);
    }

    /**
     * Returns the list from the last LOAD_ROUTE_DATA. It is null before any load, or if the last
     * load carried no array.
     */
    public List<String> getRouteNameList() {
        return routeNameList;
    }

    /**
     * 点击item回调
     */
    public interface RouteItemClickCallback {
        void onItemCallback(int position, int trafficType);
    }


    public interface SwitchTrafficTypeCallback {
        /**
         * Receives currTrafficType, a mode value, despite the parameter name.
         */
        void onCallback(int position);

        void showLoading();

        void disMissLoading();

        void downloadFail();
    }

    public interface SwitchPointClickCallback {
        void onCallback();
    }

    /**
     * Runs on zorroHandler. With dismiss set, the popup closes only when CTopWnd.IsDepDestSet
     * returns true. Mode 9 reads GetTaxiRoutePlanList; every other mode reads GetRoutePlanList.
     */
    public void initRouteData(final int trafficType, final boolean dismiss) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dismiss) {
                    if (CTopWnd.IsDepDestSet()) {
                        mHandler.sendEmptyMessage(DIMISS_POPUPWINDOW);
                    }
                }
                String[] list = null;
                if (trafficType == 9) {
                    list = CTopWnd.GetTaxiRoutePlanList();
                } else {
                    list = CTopWnd.GetRoutePlanList();
                }
                Message message = new Message();
                message.what = LOAD_ROUTE_DATA;
                message.obj = list;
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Same lookup as initRouteData, but it runs on the caller's thread right away and never closes
     * the popup.
     */
    public void initRouteBeforeCalcPath(final int trafficType) {
        String[] list = null;
        if (trafficType == 9) {
            list = CTopWnd.GetTaxiRoutePlanList();
        } else {
            list = CTopWnd.GetRoutePlanList();
        }
        Message message = new Message();
        message.what = LOAD_ROUTE_DATA;
        message.obj = list;
        mHandler.sendMessage(message);

    }

    /**
     * Mode 6 with neither Tools.isPANfileExist nor a network connection reports downloadFail at
     * once. Otherwise a city id other than -1 starts the loading state and a download. With -1,
     * nothing is sent.
     */
    public void reload(){
        if (!Tools.isPANfileExist() && !Tools.isNetworkConnected() && currTrafficType == 6) {
            Message message = mHandler.obtainMessage();
            message.what = DOWNLOAD_SUBWAY;
            message.arg1 = DOWNLOAD_FAILURE;
            mHandler.sendMessage(message);
            return;
        }
        int cityId = CTopWnd.IsOnlineSubwayNeedDownload();
        if (-1 != cityId) {
            if (switchTrafficTypeCallback != null) {
                switchTrafficTypeCallback.showLoading();
            }
            downLoadSubway(cityId);
        }
    }

    /**
     * Puts the sSetDeparture text only in the two-point start view; the waypoint layout's start
     * view is left untouched.
     */
    public void setStartStation() {
        if (startPositionTv != null) {
            startPositionTv.setText(R.string.sSetDeparture);
        }
    }
}
