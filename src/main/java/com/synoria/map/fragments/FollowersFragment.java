/*
 * Shows the signed-in user's followers in a pull-to-refresh list, with a nickname search and a
 * popup of six sort orders. At start it reads the stored list on a worker thread and requests the
 * remote list through BoobuzLogic. Both paths post a message code to mHandler, which swaps the
 * adapter data and switches between the list, progress bar, empty view and failure view.
 * mFollowerList is the working list that sorting reorders in place, defaultList is a name-ordered
 * copy of the last non-empty remote result that search reads from, and localList is the stored
 * copy. preSortPosition is shared by the popup listener, sortData and setUserVisibleHint, and a
 * sort asked for while the fragment is hidden waits until it becomes visible.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.bean.FollowerBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.FollowersAdpter;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles pull gestures through OnRefreshListener2 and clicks on the "My Page" and sort buttons
 * through View.OnClickListener.
 */
public class FollowersFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * Set in onCreateView and used for strings, the adapter, the contact page and starting
     * MapActivity.
     */
    private Activity mActivity;
    private PullToRefreshListView mListView;
    private ProgressBar mProgBar;
    private FollowersAdpter mAdapter;
    private View noResultView;
    private View loadFailView;
    /**
     * Set by the remote callback in initData, replaced by setFilterCondition, re-read from the
     * adapter on item click, and sorted in place by sortData and setSort.
     */
    private List<FollowerBean> mFollowerList;
    /**
     * Rows read from FollowerOperDb by getLocalList; INIT_LOCAL shows them only while no remote
     * list has arrived.
     */
    private List<FollowerBean> localList;
    /**
     * Last search key; INIT_DATA applies it again through filter, so a search survives a refresh.
     */
    private String searchKey;

    /**
     * Passed to BoobuzLogic's sortFollowers and filterFollowers. It is kept apart from
     * preSortPosition, which the popup uses.
     */
    private int sortType = 1;
    private View bottomView;
    private String filterCondition = "";
    /**
     * Starts empty rather than null, so filter and setFilterCondition can check its size before
     * any data arrives.
     */
    private List<FollowerBean> defaultList = new ArrayList<>();
    /**
     * Theme attributes from ThemeChangeLogic that give the highlight and primary text colours of
     * the sort labels. It is set in onActivityCreated and recycled in onDestroy.
     */
    private TypedArray typedArray;
    /**
     * Vertical offset of the sort popup in pixels, set to 50dp in sortPopWindow before the popup
     * is first shown.
     */
    private int bottom;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;

    /**
     * Message codes for mHandler: remote list ready, remote load failed, remote list empty, stored
     * list ready.
     */
    private final int INIT_DATA = 1;
    private final int LOAD_FAIL = 2;
    private final int NO_DATA = 3;
    private final int INIT_LOCAL = 4;
    /**
     * Overlay found by id in the host activity. It is shown while the sort popup is open and
     * hidden when the popup is dismissed.
     */
    public View halfTransparentView;

    /**
     * Sorts the working list through BoobuzLogic, then refreshes the adapter and scrolls to the
     * top, but only when the adapter exists and the list has at least one row.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        BoobuzLogic.getInstance().sortFollowers(mFollowerList, sortType);
        if(mAdapter!=null && mFollowerList!=null && mFollowerList.size()>0) {
            mAdapter.setDatas(mFollowerList);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(0);
        }
    }

    /**
     * Rebuilds the working list from defaultList with the given condition and the current
     * sortType. While defaultList is empty it only stores the condition.
     */
    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
        if (defaultList != null && defaultList.size() > 0) {
            mFollowerList = BoobuzLogic.getInstance().filterFollowers(defaultList, filterCondition, sortType);
            if(mAdapter!=null)
                mAdapter.setDatas(mFollowerList);
        }
    }

    /**
     * Runs on the looper of the thread that creates the fragment, so the worker thread and the
     * remote callback change views only through these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Copies the remote list into a fresh defaultList, so later in-place sorts of
                // mFollowerList don't reorder the search source, then lets filter choose the rows
                // and views.
                case INIT_DATA:
                    mListView.onRefreshComplete();
                    defaultList.clear();
                    defaultList = new ArrayList<>();
                    defaultList.addAll(mFollowerList);
                    // Each comparator orders names by the lower-cased result of Tools.getPinYin,
                    // ascending. Sorting only matters with two or more rows.
                    if (defaultList != null && defaultList.size() > 1) {
                        Collections.sort(defaultList, new Comparator<FollowerBean>() {
                            @Override
                            public int compare(FollowerBean bean1, FollowerBean bean2) {
                                String pinyin1 = Tools.getPinYin(bean1.getNickName()).toLowerCase();
                                String pinyin2 = Tools.getPinYin(bean2.getNickName()).toLowerCase();
                                return pinyin1.compareTo(pinyin2);
                            }
                        });
                    }
                    filter(searchKey);
                    loadFailView.setVisibility(View.GONE);
                    break;
                // If stored rows are already on screen they stay there, and the failure view
                // appears only when there is nothing to show.
                case LOAD_FAIL:
                    mListView.onRefreshComplete();
                    if (localList != null && localList.size() > 0) {

                    } else {
                        noResultView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mProgBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The empty view replaces the list. The adapter is refreshed first so it does not
                // keep stale rows.
                case NO_DATA:
                    mListView.onRefreshComplete();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    noResultView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    break;
                // Applies the stored rows only while mFollowerList is still null, so a remote
                // result that arrived first is never overwritten by older stored data.
                case INIT_LOCAL:
                    mListView.onRefreshComplete();
                    if (localList != null && localList.size() > 0 && mFollowerList == null) {
                        Collections.sort(localList, new Comparator<FollowerBean>() {
                            @Override
                            public int compare(FollowerBean bean1, FollowerBean bean2) {
                                String pinyin1 = Tools.getPinYin(bean1.getNickName()).toLowerCase();
                                String pinyin2 = Tools.getPinYin(bean2.getNickName()).toLowerCase();
                                return pinyin1.compareTo(pinyin2);
                            }
                        });
                        mAdapter.setDatas(localList);
                        mAdapter.notifyDataSetChanged();

                        loadFailView.setVisibility(View.GONE);
                        mProgBar.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Wires up the pull header labels, the adapter, item taps, the retry view, the sort and "My
     * Page" buttons, and an empty footer row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View root = inflater.inflate(R.layout.fragment_followers, container, false);
        mListView = (PullToRefreshListView) root.findViewById(R.id.listView);
        mListView.setOnRefreshListener(this);
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        ILoadingLayout headerLayout = mListView.getLoadingLayoutProxy(true /* header */, false /* footer */);
        headerLayout.setPullLabel(mActivity.getString(com.login.R.string.pull_to_refresh_pull));
        headerLayout.setReleaseLabel(mActivity.getString(com.login.R.string.pull_to_refresh_release));
        headerLayout.setRefreshingLabel(mActivity.getString(com.login.R.string.pull_to_refresh_refreshing));
        mProgBar = (ProgressBar) root.findViewById(com.login.R.id.progress_img);
        firstTooltipTv = (TextView) root.findViewById(com.login.R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) root.findViewById(com.login.R.id.second_tooltip_tv);
        mAdapter = new FollowersAdpter(mActivity,getString(com.login.R.string.sBoobuzProfile1));
        mListView.setAdapter(mAdapter);
        noResultView = root.findViewById(com.login.R.id.no_result_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Reads the rows the adapter holds, so the tapped index matches what is displayed
                // even after a search or sort.
                mFollowerList = mAdapter.getDatas();
                // pos counts the pull-to-refresh header; the footer lies past the data
                int index = pos - 1;
                if (index < 0 || index >= mFollowerList.size()) {
                    return;
                }
                // Hands the contact page every displayed id in display order plus the tapped id.
                // For example, tapping pos 3 opens the row at index 2 within that list.
                List<Long> followers = new ArrayList<>();
                for (int i = 0; i < mFollowerList.size(); i++) {
                    followers.add(mFollowerList.get(i).getId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(mActivity, followers, mFollowerList.get(index).getId(), null);
            }
        });
        loadFailView = root.findViewById(R.id.layout_fail);
        // Tapping the failure view retries the remote load and shows the progress bar while it
        // runs.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
                loadFailView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.VISIBLE);
            }
        });
        bottomView = root.findViewById(R.id.layout_bottom);

        root.findViewById(R.id.layout_my_page).setOnClickListener(this);
        root.findViewById(com.login.R.id.layout_sort).setOnClickListener(this);
        // The bottom bar is hidden but still serves as the anchor for the sort popup.
        bottomView.setVisibility(View.GONE);


        // The footer has no text and no divider. It only adds trailing space below the last row.
        View loadMoreView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        TextView txtVw = (TextView) loadMoreView.findViewById(R.id.more_text);
        txtVw.setText("");
        loadMoreView.findViewById(com.login.R.id.bottom_divider).setVisibility(View.GONE);
        mListView.getRefreshableView().addFooterView(loadMoreView);

        halfTransparentView = mActivity.findViewById(com.login.R.id.viewId);
        return root;
    }


    /**
     * Loads data only when loginSuccess() is positive; otherwise it shows the empty view with
     * login prompts. typedArray is fetched in both cases, so the popup colours and onDestroy can
     * use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            getLocalList();
            initData();
        }else{
            mProgBar.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            firstTooltipTv.setText(com.login.R.string.sFriendLogin);
            secondTooltipTv.setText(com.login.R.string.sFriendLoginTip);
        }
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
    }

    /**
     * The database read runs on a new thread. The INIT_LOCAL message brings the result back to the
     * handler's thread before any view is touched.
     */
    private void getLocalList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                localList = FollowerOperDb.getInstance().getMyFollowerList();
                mHandler.sendEmptyMessage(INIT_LOCAL);
            }
        }).start();
    }

    /**
     * A null result means failure. Otherwise the list is saved to the database before the size
     * check, so an empty result is stored too, and then NO_DATA or INIT_DATA is posted. The
     * handler reads mFollowerList, which is assigned here before the message is sent.
     */
    public void initData() {
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
                @Override
                public void onCallback(Object obj) {
                    if (obj == null) {
                        mHandler.sendEmptyMessage(LOAD_FAIL);
                        return;
                    }
                    mFollowerList = (List<FollowerBean>) obj;
                    FollowerOperDb.getInstance().saveOrUpdateAll(mFollowerList);
                    if (mFollowerList.size() == 0) {
                        mHandler.sendEmptyMessage(NO_DATA);
                        return;
                    }
                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            });
        } else {
            // Signed out: the empty view replaces the list and the spinner.
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the key. It takes effect at the next filter call, including the one INIT_DATA
     * makes.
     */
    public void setSearchKey(String key) {
        searchKey = key;
    }

    /**
     * Filters defaultList, not mFollowerList, with a case-insensitive substring match on nicknames
     * and skips null or empty names. For example, key "an" keeps "Diana" and "ANNE". An empty key
     * shows all of defaultList.
     */
    public void filter(String key) {
        this.searchKey = key;
        if (defaultList == null || defaultList.size() < 1){
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            noResultView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mProgBar.setVisibility(View.GONE);
            mAdapter.setDatas(defaultList);
            return;
        }

        List<FollowerBean> searchFollowers = new ArrayList<>();
        int len = defaultList.size();
        for (int i = 0; i < len; i++) {
            FollowerBean bean = defaultList.get(i);
            String name = bean.getNickName();
            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(key.toLowerCase())) {
                searchFollowers.add(bean);
            }
            // The adapter and views are set on every pass of the loop, so after the last pass they
            // show the full match list, or the empty view when nothing matched.
            mAdapter.setDatas(searchFollowers);
            if (searchFollowers.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sort option index: 0 nearby, 1 recent, 2 likes, 3 views, 4 rank, 5 name. The default of 5
     * matches the name label the popup highlights when it is built.
     */
    int preSortPosition=5;
    /**
     * Records the position first. If the fragment is hidden it sets isToRefresh and returns, and
     * setUserVisibleHint replays the sort later. A null or empty list returns without touching the
     * adapter.
     */
    public void sortData(int position) {
        preSortPosition = position;
        if(!isVisibleToUser){
            isToRefresh = true;
            return;
        }
        switch (position) {
            // Nearest first: each follower's lat/lng goes through MathLib.LatLon2Mercat, then
            // SearchLogic.toCenterDis. For example, distances 120 and 300 give -180, so the first
            // follower comes first.
            case 0:
                if (mFollowerList != null && mFollowerList.size() != 0) {
                    Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                        @Override
                        public int compare(FollowerBean bean1, FollowerBean bean2) {
                            MPoint mPoint1 = MathLib.LatLon2Mercat(bean1.getLat(), bean1.getLng());
                            MPoint mPoint2 = MathLib.LatLon2Mercat(bean2.getLat(), bean2.getLng());
                            int dis1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
                            int dis2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
                            return dis1 - dis2;
                        }
                    });
                } else {

                    return;
                }
                break;
            // Newest update first. Comparing with explicit branches gives the sign without
            // subtracting the two times; bean1=100 and bean2=200 returns 1, so bean1 goes after
            // bean2.
            case 1:
                if (mFollowerList != null && mFollowerList.size() != 0) {
                    Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                        @Override
                        public int compare(FollowerBean bean1, FollowerBean bean2) {
                            if(bean2.getUpdateTime()>bean1.getUpdateTime()){
                                return 1;
                            }else if(bean2.getUpdateTime()==bean1.getUpdateTime()){
                                return 0;
                            }else
                                return -1;
                        }
                    });
                } else {

                    return;
                }
                break;
            // Most likes first, taken from the sign of bean2 minus bean1. For example, likes 3 and
            // 10 give 7, so the second follower comes first.
            case 2:
                if (mFollowerList != null && mFollowerList.size() != 0) {
                    Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                        @Override
                        public int compare(FollowerBean bean1, FollowerBean bean2) {
                            return bean2.getLikeNum() - bean1.getLikeNum();
                        }
                    });
                } else {

                    return;
                }
                break;
            // Most reads first, by the same subtraction on getReadNum.
            case 3:
                if (mFollowerList != null && mFollowerList.size() != 0) {
                    Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                        @Override
                        public int compare(FollowerBean bean1, FollowerBean bean2) {
                            return bean2.getReadNum() - bean1.getReadNum();
                        }
                    });
                } else {

                    return;
                }
                break;
            // Highest rank first; Double.compare gives the sign for the double ranks.
            case 4:
                if (mFollowerList != null && mFollowerList.size() != 0) {
                    Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                        @Override
                        public int compare(FollowerBean bean1, FollowerBean bean2) {
                            return Double.compare(bean2.getRank(), bean1.getRank());
                        }
                    });
                } else {

                    return;
                }
                break;
            // Name order, the same as the INIT_DATA comparator.
            case 5:
                if (mFollowerList != null && mFollowerList.size() != 0) {
                    Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                        @Override
                        public int compare(FollowerBean bean1, FollowerBean bean2) {
                            String pinyin1 = Tools.getPinYin(bean1.getNickName()).toLowerCase();
                            String pinyin2 = Tools.getPinYin(bean2.getNickName()).toLowerCase();
                            return pinyin1.compareTo(pinyin2);
                        }
                    });
                } else {

                    return;
                }
                break;
        }
        // The sorted list object itself is given to the adapter.
        mAdapter.setDatas(mFollowerList);
    }



    /**
     * After a 500 ms delay, empties both lists and requests the remote list again. Clearing
     * mFollowerList in place keeps it non-null, so a later INIT_LOCAL won't apply stored rows.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFollowerList != null) {
                    mFollowerList.clear();
                }
                defaultList.clear();
                initData();
            }
        }, 500);
    }

    /**
     * The list mode set in onCreateView is PULL_DOWN_TO_REFRESH, so only the pull-down handler is
     * used.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * The sort button builds the popup on first use, and building it also shows it. Later taps
     * show the existing popup at the same anchor and offset, together with the overlay.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.layout_my_page) {//"My Page"
            startActivity(new Intent(mActivity, MapActivity.class));

        } else if (i == com.login.R.id.layout_sort) {
            if (sortPopWindow == null)
                sortPopWindow();
            else {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
                sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
            }

        }
    }
    /**
     * typedArray is assigned in onActivityCreated, so that call must have run before destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        typedArray.recycle();
    }


    /**
     * Created lazily by sortPopWindow() and reused afterwards; onClick uses null to mean not built
     * yet.
     */
    private PopupWindow sortPopWindow;
    /**
     * Width is 160dp. In landscape the height is the screen height minus the 50dp offset minus 60
     * px (for example 1000 - 100 - 60 = 840 px); in portrait it wraps its content. The popup opens
     * from the bottom-left above bottomView, and dismissing it hides the overlay.
     */
    public void sortPopWindow(){
        sortPopWindow = new PopupWindow(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.sort_snapshot_dialog_layout, null);
        bottom = Tools.dip2px(getActivity(), 50);
        sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
        if( Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation )
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
        else
            sortPopWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);

        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(com.login.R.drawable.bg_transparent_pic));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(contentView);
        sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        // Every option row shares sortListener, which tells them apart by view id.
        contentView.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
        contentView.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
        contentView.findViewById(R.id.ll_like).setOnClickListener(sortListener);
        contentView.findViewById(R.id.ll_view).setOnClickListener(sortListener);
        contentView.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
        View layoutName = contentView.findViewById(R.id.ll_name);
        layoutName.setOnClickListener(sortListener);
        layoutName.setVisibility(View.VISIBLE);

        nearbyTv = (TextView) contentView.findViewById(R.id.nearbyTv);
        recentTv = (TextView) contentView.findViewById(R.id.recentTv);
        likeTv = (TextView) contentView.findViewById(R.id.likeTv);
        viewTv = (TextView) contentView.findViewById(R.id.viewTv);
        rankTv = (TextView) contentView.findViewById(R.id.rankTv);
        nameTv = (TextView) contentView.findViewById(R.id.nameTv);
        // Highlights the name label, the one for the default preSortPosition of 5.
        nameTv.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color,Color.BLACK));
    }

    /**
     * Dismisses the popup and lets setSort reset the old label and maybe change preSortPosition.
     * Only then does it highlight the label for the current position, so that order must stay.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            int id = v.getId();
            setSort(id);
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color,Color.BLACK));
        }
    };
    /**
     * Resets the previous label to the primary colour, then sorts in place for the chosen row.
     * Picking the current option again returns early, and the listener re-highlights it. With an
     * empty list only the position changes.
     */
    private void setSort(int id){
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
        // The comparators below match sortData's cases; a change to one order must be made in both
        // places.
        if (id == R.id.ll_nearby) {
            if (preSortPosition == 0)
                return;
            preSortPosition = 0;
            if (mFollowerList == null || mFollowerList.size() == 0) {
                return;
            }
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean bean1, FollowerBean bean2) {
                    MPoint mPoint1 = MathLib.LatLon2Mercat(bean1.getLat(), bean1.getLng());
                    MPoint mPoint2 = MathLib.LatLon2Mercat(bean2.getLat(), bean2.getLng());
                    int dis1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
                    int dis2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
                    return dis1 - dis2;
                }
            });
            mAdapter.setDatas(mFollowerList);
        } else if (id == R.id.ll_recent) {
            if (preSortPosition == 1)
                return;
            preSortPosition = 1;
            if (mFollowerList == null || mFollowerList.size() == 0) {
                return;
            }
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean bean1, FollowerBean bean2) {
                    if(bean2.getUpdateTime()>bean1.getUpdateTime()){
                        return 1;
                    }else if(bean2.getUpdateTime()==bean1.getUpdateTime()){
                        return 0;
                    }else
                        return -1;
                }
            });
            mAdapter.setDatas(mFollowerList);
        } else if (id == R.id.ll_like) {
            if (preSortPosition == 2)
                return;
            preSortPosition = 2;
            if (mFollowerList == null || mFollowerList.size() == 0) {
                return;
            }
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean bean1, FollowerBean bean2) {
                    return bean2.getLikeNum() - bean1.getLikeNum();
                }
            });
            mAdapter.setDatas(mFollowerList);
        } else if (id == R.id.ll_view) {
            if (preSortPosition == 3)
                return;
            preSortPosition = 3;
            if (mFollowerList == null || mFollowerList.size() == 0) {
                return;
            }
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean bean1, FollowerBean bean2) {
                    return bean2.getReadNum() - bean1.getReadNum();
                }
            });
            mAdapter.setDatas(mFollowerList);
        } else if (id == R.id.ll_rank) {
            if (preSortPosition == 4)
                return;
            preSortPosition = 4;
            if (mFollowerList == null || mFollowerList.size() == 0) {
                return;
            }
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean bean1, FollowerBean bean2) {
                    return Double.compare(bean2.getRank(), bean1.getRank());
                }
            });
            mAdapter.setDatas(mFollowerList);
        } else if(id == R.id.ll_name){
            if(preSortPosition==5)
                return;
            preSortPosition=5;
            if (mFollowerList == null || mFollowerList.size() == 0) {
                return;
            }
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean bean1, FollowerBean bean2) {
                    String pinyin1 = Tools.getPinYin(bean1.getNickName()).toLowerCase();
                    String pinyin2 = Tools.getPinYin(bean2.getNickName()).toLowerCase();
                    return pinyin1.compareTo(pinyin2);
                }
            });
            mAdapter.setDatas(mFollowerList);
        }
    }
    private TextView nearbyTv;
    private TextView recentTv;
    private TextView likeTv;
    private TextView viewTv;
    private TextView rankTv;
    private TextView nameTv;


    /**
     * Maps a preSortPosition to its popup label, 0 to nearby through 5 to name. Any other value
     * gives null.
     */
    private TextView getTextViewByPosition(int position){
        switch(position){
            case 0:
                return nearbyTv;
            case 1:
                return recentTv;
            case 2:
                return likeTv;
            case 3:
                return viewTv;
            case 4:
                return rankTv;
            case 5:
                return nameTv;
        }
        return null;
    }

    /**
     * Mirrors the visibility hint; sortData reads it to decide whether to sort now or defer.
     */
    private boolean isVisibleToUser;
    private boolean  isToRefresh =false;
    /**
     * When the fragment becomes visible with a deferred sort pending, sortData runs again with the
     * stored position before the hint is passed to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if(isToRefresh&&isVisibleToUser)
            sortData(preSortPosition);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
