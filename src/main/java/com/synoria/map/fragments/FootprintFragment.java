/*
 * Loads footprints around the device position through two chained HTTP requests and lists them
 * nearest first. The first reply goes through CTopWnd.RevertJSONPhotoSequence, and its "users"
 * array is parsed by Gson and turned into FootprintBean rows by PoiUtils. The user ids of those
 * rows feed a second request whose reply supplies names and avatars. Every result and failure is
 * sent as a message code to mHandler, which sorts and redraws or switches between the list,
 * no-result, failure and progress views.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.map.adapters.FootprintAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FootprintBean;
import com.synoria.map.bean.SnapshotFootprintBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PoiUtils;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pull callbacks are empty, and the list's mode is DISABLED, so pulling never loads more.
 */
public class FootprintFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private View noResultView;
    private PullToRefreshListView refreshListView;
    private FootprintAdapter mAdapter;
    private Activity mActivity;
    /**
     * The backing list shared with the adapter. The details callback appends rows to it, and the
     * adapter is notified only from mHandler.
     */
    private List<FootprintBean> mList;
    /**
     * Read once in onActivityCreated, so a retry searches around the same point.
     */
    MPoint mpoint;
    private ProgressBar progView;

    private final int NO_DATA = 1;
    private final int NO_MORE_DATA = 2;
    private final int INIT_DATA = 3;
    private final int INIT_MORE_DATA = 4;
    private final int LOAD_FAIL = 5;
    private final int LOAD_MORE_DATA_FAIL = 6;
    private View loadFailView;
    /**
     * Created on the thread that builds the fragment. The HTTP callbacks only send codes to it,
     * and every view change happens here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Rows were already appended in the request callback, so this only redraws and
                // ends the spinner, without sorting.
                case INIT_MORE_DATA:
                    mAdapter.notifyDataSetChanged();
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    Toast.makeText(mActivity,getString(R.string.sNoMoreData), Toast.LENGTH_SHORT).show();
                    break;
                case INIT_DATA:
                    refreshListView.setVisibility(View.VISIBLE);
                    loadFailView.setVisibility(View.GONE);
                    // Sorting is skipped for zero or one row. With more rows, they are ordered by
                    // ascending toCenterDis; for example, rows at distances 120 and 40 become 40,
                    // then 120.
                    if (mList!=null&&mList.size()>1) {
                        Collections.sort(mList, new Comparator<FootprintBean>() {

                            @Override
                            public int compare(FootprintBean lhs, FootprintBean rhs) {
                                int distanceFirst = SearchLogic.getInstance().toCenterDis(lhs.getPtX(), lhs.getPtY());
                                int distanceSecond = SearchLogic.getInstance().toCenterDis(rhs.getPtX(), rhs.getPtY());
                                return distanceFirst - distanceSecond;
                            }
                        });
                    }
                    progView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();

                    break;
                case NO_DATA:
                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    break;
                // Shows the failure view, and tapping it starts loadData again.
                case LOAD_FAIL:
                    refreshListView.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                    progView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    refreshListView.onRefreshComplete();
                    Toast.makeText(mActivity,getString(R.string.sLoadFailed), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Rows built from the latest first reply. They are kept in a field so the nested details
     * callback can fill them in and append them.
     */
    List<FootprintBean> newList;

    /**
     * The Gson target for each entry of the "users" array. Its field names must match the JSON
     * keys userId and snapshotfootprint.
     */
    public class UserFootPrintBean{
        public long userId;
        public List<SnapshotFootprintBean> snapshotfootprint;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View rootView = inflater.inflate(R.layout.photo_nearby_fragment, container, false);
        noResultView = rootView.findViewById(R.id.no_result_view);
        progView = (ProgressBar) rootView.findViewById(R.id.progress_img);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.photo_refresh_list);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Labels for the pull-up end of the list; they only appear if the mode is changed from
        // DISABLED.
        refreshListView.getLoadingLayoutProxy(false,true).setPullLabel(getContext().getString(R.string.sPushToRefresh));
        refreshListView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.loading));
        loadFailView = rootView.findViewById(R.id.layout_fail);
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries the first load around the same mpoint and shows the progress bar in
                // place of the failure view.
                loadData(false);
                loadFailView.setVisibility(View.GONE);
                progView.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter must exist before loadData runs, because the callbacks append to
        // mList and the handler notifies mAdapter.
        mList = new ArrayList<>();
        mAdapter = new FootprintAdapter(mActivity,mList);
        refreshListView.setAdapter(mAdapter);
        mpoint = CTopWnd.GetPosition();
        loadData(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    /**
     * isLoadMore only chooses which codes report the outcome: LOAD_FAIL, NO_DATA and INIT_DATA for
     * the first load, or LOAD_MORE_DATA_FAIL, NO_MORE_DATA and INIT_MORE_DATA for a further page.
     * The request arguments are the same either way, and the shown callers always pass false.
     */
    private void loadData(final boolean isLoadMore) {
        HttpServicesImp.getInstance().getFootprintAround(mpoint.x, mpoint.y,
                0, 10, 1, new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            // A null body counts as a failed load, not as an empty result.
                            if (result==null){
                                if (!isLoadMore) {
                                    mHandler.sendEmptyMessage(LOAD_FAIL);
                                }else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                }
                            }else {
                                // A missing "users" key makes getString throw JSONException, which
                                // ends in the failure branch of the outer catch.
                                result = CTopWnd.RevertJSONPhotoSequence(result);
                                JSONObject userArrsObject = new JSONObject(result);
                                result = userArrsObject.getString("users");
                                JSONArray userArr = new JSONArray(result);
                                if (userArr == null || userArr.length() == 0) {
                                    if (!isLoadMore) {
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    }else {
                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                    }
                                }else {
                                    Gson g = new Gson();
                                    List<UserFootPrintBean> userFootPrintList = g.fromJson(userArr.toString(), new TypeToken<List<UserFootPrintBean>>() {
                                    }.getType());
                                    // Gson yields null elements for JSON null entries; these are
                                    // removed before the list is checked and passed to PoiUtils.
                                    userFootPrintList.removeAll(Collections.singleton(null));
                                    if (userFootPrintList == null || userFootPrintList.size() == 0) {
                                        if (!isLoadMore) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        }else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    } else {
                                        // PoiUtils.createListFootprint turns the per-user entries
                                        // into rows. An empty result is reported the same way as
                                        // an empty users array.
                                        newList = PoiUtils.createListFootprint(userFootPrintList);
                                        if (newList == null || newList.size() == 0) {
                                            if (!isLoadMore) {
                                                mHandler.sendEmptyMessage(NO_DATA);
                                            }else {
                                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                                            }
                                        } else {
                                            // Drop entries without a user id and join the rest with ';'
                                            String userIDString = "";
                                            for (int i = 0; i < newList.size(); i++) {
                                                long id = newList.get(i).getUserId();
                                                if (id == -1){
                                                    newList.remove(i);
                                                    // Decrementing i after the removal makes the next
                                                    // pass check the entry that moved into slot i. For
                                                    // example, ids [5, -1, 7] lose -1, 7 shifts to index
                                                    // 1 and is checked next, giving newList [5, 7] and
                                                    // the string "5;7".
                                                    --i;
                                                    continue;
                                                }
                                                // The separator is added before every entry
                                                // except the first one kept.
                                                if (!userIDString.isEmpty()){
                                                    userIDString = userIDString + ";";
                                                }
                                                userIDString = userIDString + id;
                                            }
                                            // The second request asks for user details for the
                                            // joined ids. Its callbacks send the final message for
                                            // this load.
                                            HttpServicesImp.getInstance().getBoobuzInforList(userIDString, new HttpServicesImp.HttpRequestCallBack() {

                                                @Override
                                                public void onSuccess(String result, boolean isSuccess) {
                                                    // A reply with isSuccess false is reported as a
                                                    // failed load, while onFailure below reports no
                                                    // data.
                                                    if (!isSuccess) {
                                                        if (!isLoadMore) {
                                                            mHandler.sendEmptyMessage(LOAD_FAIL);
                                                        }else {
                                                            mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                                        }
                                                    } else {
                                                        try {
                                                            JSONObject json = new JSONObject(result);
                                                            // optJSONArray returns null for a missing or
                                                            // non-array "boobuzInfo", and that case is reported
                                                            // as a failed load.
                                                            JSONArray jsonArrs = json.optJSONArray("boobuzInfo");
                                                            if (jsonArrs != null && jsonArrs.length() > 0) {
                                                                Gson g = new Gson();
                                                                List<BoobuzInfoBean> allBoobuzList = g.fromJson(jsonArrs.toString(),
                                                                        new TypeToken<List<BoobuzInfoBean>>() {
                                                                        }.getType());
                                                                // A details array that parses to an empty list is
                                                                // reported as no data, not as a failure.
                                                                if (allBoobuzList == null || allBoobuzList.size() <= 0) {
                                                                    if (!isLoadMore) {
                                                                        mHandler.sendEmptyMessage(NO_DATA);
                                                                    }else {
                                                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                                                    }
                                                                } else {
                                                                    // Details are matched to footprints by user id, so the
                                                                    // reply may come in any order, leave ids out or give
                                                                    // one entry for several footprints of the same user.
                                                                    for (int i = 0; i < allBoobuzList.size(); i++) {
                                                                        for (FootprintBean footprint : newList) {
                                                                            // If two detail entries share an id, the later one's
                                                                            // nickname and image overwrite the earlier one's on
                                                                            // the matching rows.
                                                                            if (footprint.getUserId() == allBoobuzList.get(i).getId()) {
                                                                                footprint.setUserName(allBoobuzList.get(i).getNickname());
                                                                                footprint.setAvatar(allBoobuzList.get(i).getImage());
                                                                            }
                                                                        }
                                                                    }
                                                                    // Rows with no matching detail are still appended,
                                                                    // keeping their previous name and avatar. mList
                                                                    // changes here, before the handler sorts and
                                                                    // notifies the adapter.
                                                                    mList.addAll(newList);
                                                                    if (!isLoadMore) {
                                                                        mHandler.sendEmptyMessage(INIT_DATA);
                                                                    }else {
                                                                        mHandler.sendEmptyMessage(INIT_MORE_DATA);
                                                                    }
                                                                }
                                                            } else {
                                                                if (!isLoadMore) {
                                                                    mHandler.sendEmptyMessage(LOAD_FAIL);
                                                                }else {
                                                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            // A malformed details reply becomes a failure
                                                            // message, not an empty result.
                                                            e.printStackTrace();
                                                            if (!isLoadMore) {
                                                                mHandler.sendEmptyMessage(LOAD_FAIL);
                                                            }else {
                                                                mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String msy) {
                                                    if (!isLoadMore) {
                                                        mHandler.sendEmptyMessage(NO_DATA);
                                                    }else {
                                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Covers a malformed first reply, including a missing "users" key or a
                            // non-array value under it.
                            e.printStackTrace();
                            if (!isLoadMore) {
                                mHandler.sendEmptyMessage(LOAD_FAIL);
                            }else {
                                mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                            }
                        }

                    }
                    @Override
                    public void onFailure(HttpException exception, String msy) {

                        if (!isLoadMore) {
                            mHandler.sendEmptyMessage(LOAD_FAIL);
                        }else {
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                        }
                    }

                });
    }
}
