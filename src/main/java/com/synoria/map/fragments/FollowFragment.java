/*
 * Shows a paged list of users for the follow type read from the "followType" argument, inside the
 * base recycler list fragment, with a footer that reports loading or end of data. For type 10 it
 * reads all local contacts on a thread pool, keeps those with ctype 1 and fetches their details in
 * one request. For other types it asks the server page by page, with a page size of 10. Each
 * network callback fills followList and posts a message to mHandler, which passes the page to the
 * adapter through the HeardAndFootWrapper and updates isLoad and isCanLoadMore.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.FollowActivity;
import com.synoria.map.adapters.FollowAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FollowBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends BaseRecycleViewListFragment {

    /**
     * Page number sent to the server; getIntentDate and resetData set it to 1, and loadMoreData
     * raises it before each request.
     */
    private int pageNum;
    /**
     * Page size sent to the server; a page with fewer rows than this marks the end of the data.
     */
    private int count;
    private Activity mActivity;
    /**
     * True while a request is in flight, so setUserVisibleHint and onCreateView do not start a
     * second load.
     */
    private boolean isLoad;
    private int type;
    private long userId;
    /**
     * Holds only the page currently being loaded; it is cleared before each request and then
     * handed to the adapter by the handler.
     */
    private List<FollowBean.UserInfors> followList = new ArrayList<>();
    private FollowAdapter mAdapter;
    private List<FollowBean.UserInfors> mAdapterList = new ArrayList<>();
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private View footerView;
    TextView footTv;
    /**
     * Gate for onBottom; cleared while a page loads and when the end is reached or nothing came
     * back.
     */
    private boolean isCanLoadMore = true;
    /**
     * Local contacts for type 10, replaced on the worker thread and read on the handler's thread
     * after INIT_DATA_CONTACTLIST arrives.
     */
    private List<BaseContactBean> allList = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Goes back to the first page and asks the handler to flush the adapter instead of appending
     * to it.
     */
    private void resetData() {
        pageNum = 1;
        initData(true);
    }

    /**
     * Joins the rid of each ctype-1 contact with a trailing ";", so rids 5 and 9 give "5;9;"; with
     * no such contact the request is still sent with an empty string.
     */
    private void getBoobuzInforList(final boolean isFlush) {
        String boobuzids = "";
        for (BaseContactBean baseContactBean : allList) {
            if (baseContactBean.ctype == 1) {
                boobuzids += baseContactBean.rid + ";";
            }
        }
        HttpServicesImp.getInstance().getBoobuzInforList(boobuzids, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean status) {

                if (status) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.optJSONArray("boobuzInfo");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<BoobuzInfoBean> boobuzInfoBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                            }.getType());

                            for (BoobuzInfoBean boobuzInfoBean : boobuzInfoBeans) {
                                FollowBean followBean = new FollowBean();
                                // UserInfors is an inner class of FollowBean, so it needs a
                                // FollowBean instance to be created.
                                FollowBean.UserInfors userInfors = followBean.new UserInfors();
                                userInfors.setImage(boobuzInfoBean.getImage());
                                userInfors.setGender(boobuzInfoBean.getGender());
                                userInfors.setNickName(boobuzInfoBean.getNickname());
                                userInfors.setMiles(boobuzInfoBean.getMiles());
                                userInfors.setCategory(boobuzInfoBean.getCategory());
                                // The detail entry's update time fills the row's create time, and
                                // its long id is narrowed to int.
                                userInfors.setCreateTime(boobuzInfoBean.getUpdateTime());
                                userInfors.setUserId((int) boobuzInfoBean.getId());
                                followList.add(userInfors);
                            }
                            // The same isFlush value passed to initData decides whether the
                            // adapter flushes or appends.
                            if (isFlush) {
                                mHandler.sendEmptyMessage(INIT_FLUSH_DATA_LIST);
                            } else {
                                mHandler.sendEmptyMessage(INIT_DATA_LIST);
                            }

                        } else {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(NO_DATA);

                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(NO_DATA);
            }
        });
    }

    /**
     * Values of Message.what; INIT_DATA_CONTACTLIST carries isFlush as a Boolean from the worker
     * thread back to the handler's thread before the network call.
     */
    private final int INIT_DATA_LIST = 1;
    private final int INIT_FLUSH_DATA_LIST = 6;
    private final int NO_DATA = 2;
    private final int NO_MORE_DATA = 4;
    private final int LOAD_MORE_ONLINE_DATA = 5;
    private final int INIT_DATA_CONTACTLIST =7;

    /**
     * Bound to the looper of the thread that constructs the fragment; every adapter, footer and
     * empty-view change happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case NO_DATA:
                    isLoad = false;
                    isCanLoadMore = false;
                    noResult(R.string.sNoInformation);
                    break;
                case INIT_FLUSH_DATA_LIST:
                    isLoad = false;
                    isCanLoadMore = true;
                    loadComplete();
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addFlushDatas(followList, type);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    // With count 10, a page of 7 rows ends paging and sets the footer to the
                    // no-more-data text.
                    if (followList.size() < count) {
                        isCanLoadMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    break;
                // Sent when a load-more page fails; followList was cleared when loadMoreData
                // started, so an empty page reaches the adapter and onBottom is enabled again for
                // a retry.
                case LOAD_MORE_ONLINE_DATA:
                    isLoad = false;
                    isCanLoadMore = true;
                    mAdapter.addDatas(followList, type);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    break;
                case NO_MORE_DATA:
                    isLoad = false;
                    isCanLoadMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    break;
                // Used both for the first page and for every page loaded by loadMoreData, so the
                // end check runs after each page.
                case INIT_DATA_LIST:
                    isLoad = false;
                    isCanLoadMore = true;
                    loadComplete();
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(followList, type);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    if (followList.size() < count) {
                        isCanLoadMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }

                    break;
                case INIT_DATA_CONTACTLIST:
                    getBoobuzInforList((Boolean) msg.obj);

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * followList is cleared first so the callback sees only this request's rows; type 10 reads
     * contacts locally, and every other type goes to the server.
     */
    private void initData(final boolean isFlush) {
        followList.clear();
        isLoad = true;
        if (type == 10) {
            SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The contact read runs on the thread pool, and its result reaches the handler
                    // by message instead of touching views here.
                    allList = BaseContactUtil.getInstance().getSortAllContact();
                    Message message = mHandler.obtainMessage(INIT_DATA_CONTACTLIST,isFlush);
                    mHandler.sendMessage(message);
                }
            });
        } else {
            HttpServicesImp.getInstance().getMySelfInforsByType(userId, type, pageNum, count, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean status) {
                    Debuglog.i("resultresult", result);
                    if (status) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            // Only the code "00" leads to parsing the user list; any other code is
                            // handled as no data.
                            if (code.equals("00")) {
                                FollowBean followBean = new Gson().fromJson(result.toString(), FollowBean.class);
                                followList.addAll(followBean.getUserInfors());
                                if (isFlush) {
                                    mHandler.sendEmptyMessage(INIT_FLUSH_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(INIT_DATA_LIST);
                                }

                            } else {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when nothing is in flight and the fragment is both marked and actually
        // visible; because resetData flushes from page 1, each return to this page reloads it.
        if (!isLoad && isVisibleToUser && isVisible()) {
            resetData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        getIntentDate();
        userId = SettingUtil.getInstance().getUserId();
        // The first load starts here only if the visible hint is already set; otherwise it waits
        // for setUserVisibleHint.
        if (!isLoad && getUserVisibleHint()) {
            initData(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onBottom() {
        super.onBottom();
        // isCanLoadMore is cleared before the request so repeated bottom events do not start more
        // than one page load.
        if (isCanLoadMore) {
            isCanLoadMore = false;
            footTv.setText(R.string.loading);
            loadMoreData();
        }
    }

    private void loadMoreData() {
        followList.clear();
        isLoad = true;
        // The page number rises before the request; a failure lowers it again, so after page 2
        // fails the next onBottom asks for page 2 again.
        pageNum++;
        HttpServicesImp.getInstance().getMySelfInforsByType(userId, type, pageNum, count, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean status) {
                Debuglog.i("resultresult", result);
                if (status) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (code.equals("00")) {
                            FollowBean followBean = new Gson().fromJson(result.toString(), FollowBean.class);
                            followList.addAll(followBean.getUserInfors());
                            mHandler.sendEmptyMessage(INIT_DATA_LIST);
                        } else {
                            // A code other than "00" on a later page shows the empty result and
                            // stops further paging.
                            mHandler.sendEmptyMessage(NO_DATA);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    pageNum--;
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pageNum--;
                mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
            }
        });
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter and wrapper are built once and the footer is added once; later calls return
        // the same wrapper.
        if (mHeardAndFootWrapper == null) {
            if (mAdapter == null) {
                mAdapter = new FollowAdapter(getActivity(), mAdapterList, type);
                mAdapter.setOnItemClickListener(onItemClickListener);
            }
            mAdapter.setOnFlushClickListener(flushListener);
            mHeardAndFootWrapper = new HeardAndFootWrapper(mAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
        }

        return mHeardAndFootWrapper;
    }

    public void getIntentDate() {
        pageNum = 1;
        count = 10;
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Without arguments, type stays 0 while pageNum and count still get their defaults.
            return;
        }
        type = bundle.getInt("followType");
    }

    FollowAdapter.OnItemClickListener onItemClickListener = new FollowAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int type) {
            Debuglog.i("OnItemClickListener", "type" + type);
            // Types 6 and 8 both make the host reload its counts, which requires the host activity
            // to be a FollowActivity.
            if (type == 6) {
                ((FollowActivity) getActivity()).loadStatisticsCount();
            } else if (type == 8) {
                ((FollowActivity) getActivity()).loadStatisticsCount();
            }

        }
    };

    /**
     * Set on the adapter in getAdapter when the wrapper is built.
     */
    FollowAdapter.FlushListener flushListener = new FollowAdapter.FlushListener() {
        @Override
        public void onFlushClick() {
            // A flush reloads from the first page and replaces the shown rows.
            resetData();
        }
    };
}
