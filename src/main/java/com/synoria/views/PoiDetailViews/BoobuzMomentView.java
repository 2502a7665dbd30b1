/*
 * Shows one user's moments in a vertical LRecyclerView inside this LinearLayout. getData clears
 * the list to a single view type 4 row, builds a user list string with MomentUtils and, unless it
 * is "[]", asks HttpServicesImp for the first page. The HTTP callbacks never touch the list
 * directly: they post a message code to mHandler, which replaces the adapter's list with the
 * parsed moments plus a footer row, or with one placeholder row. The adapter can ask for a reload
 * through clickCallBack. recyclerView() drops both adapters, which turns later list updates into
 * no-ops.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.BoobuzMomentAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MomentUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.worldlist.R;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoobuzMomentView extends LinearLayout {

    private Context mContext;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView recyclerView;
    private BoobuzMomentAdapter momentDataAdapter;
    /**
     * Passed to the adapter in initView. A callback type of 0 reloads through getData, and other
     * types are ignored.
     */
    public ClickCallBack clickCallBack = new ClickCallBack() {
        @Override
        public void onCallBack(int type) {
            if (type == 0) { //refresh data
                getData();
            }
        }
    };
    /**
     * Sent as a request argument and compared with the size of the returned list to choose the
     * footer row's view type.
     */
    private int count = 10;

    /**
     * Stays 0 with the XML constructors, so initView makes no automatic request for them.
     */
    private long userId;

    public BoobuzMomentView(Context context, long userId) {
        super(context);
        // Assigned before initView because the adapter is built with userId and initView only
        // fetches when it is nonzero.
        this.userId = userId;
        this.mContext = context;
        initView();
    }

    public BoobuzMomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public BoobuzMomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * Does nothing once recyclerView() has nulled the wrapping adapter.
     */
    public void addHeaderView(View headerView) {
        if (lRecyclerViewAdapter != null) {
            lRecyclerViewAdapter.addHeaderView(headerView);
        }
    }

    public void removeHeaderView() {
        if (lRecyclerViewAdapter != null) {
           lRecyclerViewAdapter.removeHeaderView();
        }
    }

    private void initView() {
        // Inflated with attachToRoot false, so the addView at the end of this method is what puts
        // it into this layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.boobuz_moment_layout, this, false);
        recyclerView = (LRecyclerView) view.findViewById(com.login.R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        momentDataAdapter = new BoobuzMomentAdapter(mContext, userId, false);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(momentDataAdapter);
        // The inner adapter gets the wrapper so it can refresh it, and clickCallBack so its rows
        // can trigger a reload.
        momentDataAdapter.setRecyclerAdapter(lRecyclerViewAdapter, clickCallBack);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh and load-more are off, so getData's single request is the only source of
        // rows.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        addView(view);
        if (userId != 0) {
            getData();
        }

    }

    private final int INIT_ONLINE_DATA = 1;
    private final int NO_DATA = 2;
    private final int LOAD_FAILED = 3;
    private final int NO_PERMISSION = 4;
    /**
     * Built by a field initializer, which runs before each constructor body, so it already exists
     * when initView calls getData. The no-argument Handler is bound to the looper of the thread
     * that creates the view, so every list change below runs on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case INIT_ONLINE_DATA:
                    // msg.obj is only set on the success path, where it holds the list parsed by
                    // Gson.
                    List<MomentBean> listdata = (List<MomentBean>) msg.obj;
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().addAll(listdata);
                        // With count 10, seven moments get a view type 2 footer and ten get a view
                        // type 5 footer.
                        if (listdata.size() < count) {
                            MomentBean item = new MomentBean();
                            item.setViewType(2);
                            momentDataAdapter.getDataList().add(item);
                        } else {
                            MomentBean item = new MomentBean();
                            item.setViewType(5);
                            momentDataAdapter.getDataList().add(item);
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    break;
                case NO_DATA:

                    MomentBean item = new MomentBean();
                    item.setViewType(2);
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(item);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    break;

                case LOAD_FAILED:
                    MomentBean item3 = new MomentBean();
                    item3.setViewType(3);
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(item3);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    break;

                // Shares view type 2 with NO_DATA and is told apart only by the "noPermission"
                // content string.
                case NO_PERMISSION:
                    MomentBean item4 = new MomentBean();
                    item4.setViewType(2);
                    item4.setContent("noPermission");
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(item4);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Also the reload entry point for clickCallBack. The list is replaced at once, before any
     * network call, so the old rows disappear even when the request later fails.
     */
    public void getData() {
        MomentBean item2 = new MomentBean();
        item2.setViewType(4);
        if (momentDataAdapter != null) {
            momentDataAdapter.getDataList().clear();
            momentDataAdapter.getDataList().add(item2);
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
        String userlist = MomentUtils.getPersonalUserString(userId, true);
        // This message is still delivered through the queue, after the view type 4 row has already
        // been shown.
        if (userlist.equals("[]")) {
            Message msg = mHandler.obtainMessage();
            msg.what = NO_PERMISSION;
            mHandler.sendMessage(msg);
            return;
        }

        HttpServicesImp.getInstance().getNewMomentsByUserlist(userlist, 0, 1, count, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                // LOAD_FAILED is posted when isSuccess is false, so the view type 4 row is replaced.
                if (isSuccess) {
                    try {
                        result = CTopWnd.RevertJSONPhotoSequence(result);
                        JSONObject object = new JSONObject(result);
                        JSONArray arr = object.optJSONArray("momentObjs");
                        // If "momentObjs" is missing, optJSONArray returns null and length()
                        // throws. The catch below then posts NO_DATA.
                        if (arr.length() == 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = NO_DATA;
                            mHandler.sendMessage(msg);
                        } else {
                            Type listType = new TypeToken<List<MomentBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<MomentBean> momentDataBeanList = gson.fromJson(arr.toString(), listType);
                            Message msg = mHandler.obtainMessage();
                            msg.what = INIT_ONLINE_DATA;
                            msg.obj = momentDataBeanList;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NO_DATA;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message msg1 = mHandler.obtainMessage();
                msg1.what = LOAD_FAILED;
                mHandler.sendMessage(msg1);
            }
        });
    }

    /**
     * After this call, getData still sends its request, but the handler, addHeaderView and
     * removeHeaderView skip their work because the adapters are null.
     */
    public void recyclerView() {
        if (momentDataAdapter != null) {
            momentDataAdapter.getDataList().clear();
            momentDataAdapter = null;
        }
        if (lRecyclerViewAdapter != null) {
            lRecyclerViewAdapter = null;
        }
    }
}
