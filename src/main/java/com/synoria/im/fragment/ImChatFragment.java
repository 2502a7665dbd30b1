/*
 * Shows one conversation's message history, picked by the rid and ctype fragment arguments, in a
 * pull-to-refresh list backed by ImChatAdapter. When the fragment becomes visible, initData loads
 * the newest page of 20 records off the main thread and hands it to the adapter. Pulling down
 * fetches the next older page, puts it in front and keeps the same row on screen. Live changes
 * arrive through a broadcast receiver for "db.chat.action.msg" and are routed to insert, delete or
 * update, while background images arrive as EventBus events. The receiver and the EventBus
 * registration made in onCreateView are undone in onDestroy.
 */
package com.synoria.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.im.adapter.ImChatAdapter;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.ImChatBackgroundBean;
import com.synoria.im.util.CallToMainThreadUtil;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.MapActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as its own refresh listener; only onPullDownToRefresh does work, matching the
 * PULL_FROM_START mode set in initListView.
 */
public class ImChatFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private String TAG = ImChatFragment.class.getSimpleName();
    private ChatPullToRefreshListView pullChatlistView;
    private ListView refreshableView;
    /**
     * Messages kept oldest-first, with index 0 the oldest, shared with the adapter; each initData
     * result replaces it and each pull-down page grows it at the front.
     */
    private List<BaseChatMsgBean> mList;

    /**
     * Holds the hosting activity, set in onAttach, and is used for the receiver, Glide loads,
     * dialogs and intents.
     */
    private Context mActivity;
    /**
     * relationId
     */
    private long rid;
    /**
     * chatType
     */
    private int ctype;
    /**
     * 是否是来自道航页面
     * 如果是来自导航页面，列表点击效果不一样
     */
    private boolean isFromNavi;

    /**
     * Set to the last visible position before an older page loads, then moved on by that page's
     * size.
     */
    private int mCurrentPosition;//listview当前位置
    /**
     * Top pixel of the last visible child, recorded by onScroll only while row 0 is on screen.
     */
    private int firstTop;//listview当前顶部坐标

    private TextView text;
    /**
     * Becomes true once the last row is out of view, and from then on initData stops jumping to
     * the newest message; nothing here sets it back to false.
     */
    private boolean isScroll;
    private DialogUtil dialog;
    private ImageView img_back;
    /**
     * Path of the background that is shown; it becomes "" after a per-chat delete, so Tools.isFile
     * in editBackground then fails for it.
     */
    private String backPath;
    private ChatDbChangeReceiver dbChangeReceiver;//聊天的数据库监听
    private ImChatAdapter mAdapter;
    /**
     * Request codes for the image picker, one for this chat's background and one for all chats;
     * onActivityResult resets the same Bimp state for both.
     */
    private final int EDIT_BACKGROUND = 305;
    private final int EDIT_ALL_BACKGROUND = 306;

    /**
     * Mirrors setUserVisibleHint and decides whether loads and incoming messages mark this chat as
     * read.
     */
    protected boolean isVisible;
    private SingleListViewScrollCallBack listViewScrollCallBack;

    /**
     * The keys written here must match the ones getArgumentsData reads; the arguments Bundle stays
     * with the fragment when the system recreates it.
     */
    public static ImChatFragment newInstance(long rid, int ctype, boolean isFromNavi) {
        Bundle args = new Bundle();
        ImChatFragment fragment = new ImChatFragment();
        args.putLong("rid", rid);
        args.putInt("ctype", ctype);
        args.putBoolean("isFromNavi", isFromNavi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArgumentsData runs here, before onCreateView, so rid and ctype are ready when
        // initBackground asks for this chat's background.
        mActivity = getActivity();
        getArgumentsData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_im_chat, null);
        // initView must come before initBackground because the background callback loads into
        // img_back, and it creates mAdapter, which initData needs.
        initView(rootView);
        initBackground();
        initRecevice();
        // onCreateView can run more than once for one instance while unregister happens only in
        // onDestroy, and greenrobot EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initRecevice() {
        // The null check keeps view recreation from registering a second receiver; onDestroy
        // unregisters it and sets the field back to null.
        if (dbChangeReceiver == null) {
            dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("db.chat.action.msg");
            mActivity.registerReceiver(dbChangeReceiver, filter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (rid == 0) {
                getArgumentsData();
            }
            this.isVisible = true;
            initData(true);
            ChatHttpImp.setCurrWin(rid, ctype, null);
        } else {
            this.isVisible = false;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public void initData(final boolean isSetSelected) {
        // Dismisses the notification whose id is rid; the int cast keeps only the low 32 bits of
        // the long id.
        Tools.cancelNotification((int) rid, SynoriaApplication.getInstance());
        isLoaded = true;
        if (isVisible) {
            CallToMainThreadUtil.updateToReaded(rid, ctype);
        }
        // The query runs on the AsyncTask background thread and the adapter is only touched in
        // onPostExecute on the main thread.
        new AsyncTask<String, Void, List<BaseChatMsgBean>>() {

            @Override
            protected List<BaseChatMsgBean> doInBackground(String... params) {
                // Offset 0, page size 20 and the current time as the upper bound give the newest
                // 20 messages.
                List<BaseChatMsgBean> list = BaseChatMsgBeanUtil.getInstance().getMsgRecords(rid, ctype, 0, 20, DateUtils.getCurrTime());
                // The first load, which nothing else holds yet, is handed over here at once.
                if (mList == null) mList = list;
                return list;
            }

            @Override
            protected void onPostExecute(List<BaseChatMsgBean> list) {
                super.onPostExecute(list);
                // Replaces the list outright, so older pages added by pull-down are dropped and
                // only the newest page stays; a null result becomes an empty list.
                mList = list;
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mAdapter.setData(mList);
                // Skipped once the user has scrolled up, so a reload does not pull them away from
                // older messages they are reading.
                if (!isScroll) {
                    if (mList != null && mList.size() > 0) {
                        if (isSetSelected) {
                            pullChatlistView.setSelection(mList.size() - 1);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Without a Bundle, rid and ctype stay 0 and isFromNavi stays false, which are the field
     * defaults.
     */
    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            rid = bundle.getLong("rid");
            ctype = bundle.getInt("ctype");
        }
        Debuglog.i("currfragment", "onattach rid=" + rid);
        if (bundle != null) {
            isFromNavi = bundle.getBoolean("isFromNavi");
        }
    }

    public void initBackground() {
        // The lookup is asynchronous; the callback gets the image path as a String, and null data
        // leaves the current image in place.
        CallToMainThreadUtil.getChatBackground(rid, ctype, new CallToMainThreadUtil.TaskCallback() {
            @Override
            public void onCallback(Object data, long rid, int ctype) {
                if (data != null) {
                    backPath = (String) data;
                    Glide.with(mActivity)
                            .load(backPath)
                            .into(img_back);
                }
            }
        });
    }

    private void initView(View view) {
        img_back = (ImageView) view.findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        initListView(view);
        // mList may still be null here; the adapter gets real data later through setData in
        // initData.
        mAdapter = new ImChatAdapter(mActivity, mList, isFromNavi, pullChatlistView);
        pullChatlistView.setAdapter(mAdapter);
        clickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debuglog.i("currfragment", "onpause rid=" + rid);
    }


    /**
     * Wraps the caller's listener so a null listener is tolerated; mAdapter only exists after
     * onCreateView, so this must be called after that.
     */
    public void setReplyListener(final ImChatAdapter.ReplyClickListener clickListener) {
        this.mAdapter.setReplyClickListener(new ImChatAdapter.ReplyClickListener() {
            @Override
            public void reply(long atId, int ctype) {
                if (clickListener != null) {
                    clickListener.reply(atId, ctype);
                }
            }
        });
    }

    /**
     * Sets labels for both ends, though only the start end can be pulled in the mode set here.
     */
    private void initListView(View view) {
        pullChatlistView = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);
        pullChatlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullChatlistView.setOnRefreshListener(this);
        ILoadingLayout startLabels = pullChatlistView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(com.login.R.string.pull_to_refresh_pull));// 刚下拉时，显示的提示
        startLabels.setReleaseLabel(getString(com.login.R.string.pull_to_refresh_release));// 下拉到了一定距离时，显示的提示
        startLabels.setRefreshingLabel(getString(com.login.R.string.pull_to_refresh_refreshing));
        pullChatlistView.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
        pullChatlistView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(com.login.R.string.loading));

        refreshableView = pullChatlistView.getRefreshableView();
        // The footer's TextView is the spacer that showBottom, setHeight and getHeight act on;
        // because it is a footer, it adds one to refreshableView.getCount().
        View footerView = LayoutInflater.from(mActivity).inflate(R.layout.chat_list_footer_view, null);
        text = (TextView) footerView.findViewById(com.login.R.id.text);
        refreshableView.addFooterView(footerView);
    }

    public void showBottom(boolean isShowBottom) {
        if (isShowBottom) {
            this.text.setVisibility(View.VISIBLE);
        } else {
            this.text.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the spacer height in pixels, so a caller can keep the last message clear of something
     * drawn over the bottom of the list.
     */
    public void setHeight(int dynamicProgressBarsHeight) {
        ViewGroup.LayoutParams layoutParams = this.text.getLayoutParams();
        layoutParams.height = dynamicProgressBarsHeight;
        this.text.setLayoutParams(layoutParams);
    }

    public int getHeight() {
        return this.text.getHeight();
    }

    public void scrollMyListViewToBottom() {
        // Posting delays the jump until pending layout has run, so the count includes rows just
        // handed to the adapter.
        pullChatlistView.post(new Runnable() {
            @Override
            public void run() {
                // Because getCount includes the footer, count minus one selects the spacer, which
                // leaves the last message just above it.
                pullChatlistView.setSelection(refreshableView.getCount() - 1);
                Debuglog.i("listsize", "pullChatlistView.getBottom()");
            }
        });
    }

    /**
     * A fling still running would keep moving the list after setSelection, so it is stopped first.
     */
    public void selectListViewBottom() {
        stop(pullChatlistView);
        scrollMyListViewToBottom();
    }

    /**
     * Calls endFling on AbsListView's private fling runnable through the handles found in the
     * static block; it does nothing if that lookup failed, and any reflection error is printed and
     * ignored.
     */
    public void stop(ChatPullToRefreshListView listView) {
        if (mFlingEndMethod != null) {
            try {
                Object flingRunner = mFlingEndField.get(listView);
                mFlingEndMethod.invoke(flingRunner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clickListener() {
        // Location sharing is set up first and the map opens afterwards.
        mAdapter.setRealTimeLocationCallback(new ImChatAdapter.RealTimeLocationCallback() {
            @Override
            public void realtime() {
                confirmRealTimeLocation();
                go2Map();
            }
        });

        pullChatlistView.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
            @Override
            public void onLongClickListener() {
                // Posting to the main looper makes the dialog build on the UI thread, whatever
                // thread the long-press callback runs on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        editBackground();
                    }
                });
            }
        });

        pullChatlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on an item and the start of a touch scroll both tell the host through
                // scrollBack.
                if (listViewScrollCallBack != null) {
                    listViewScrollCallBack.scrollBack();
                }
            }
        });
        pullChatlistView.setOnScrollListener(new AbsListView.OnScrollListener() {//添加滚动事件监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && listViewScrollCallBack != null) {
                    listViewScrollCallBack.scrollBack();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 10, visible 8, total 20 gives 18, which is not 20, so the last
                // row is hidden and isScroll is set.
                if (firstVisibleItem + visibleItemCount != totalItemCount) {
                    isScroll = true;
                }
                // A height of 0 means the list has not been laid out yet, so a jump to the bottom
                // is posted for after layout.
                if (pullChatlistView.getHeight() == 0) {
                    scrollMyListViewToBottom();
                }
                // With row 0 on screen the child index equals the visible count minus one; for
                // example, 5 visible rows read child 4.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = view.getChildAt(firstVisibleItem + visibleItemCount - 1);
                    firstTop = firstVisibleItemView.getTop();
                }
            }
        });
    }

    /**
     * Android 中滚动事件结束监听的实现
     */
    private static Method mFlingEndMethod;
    /**
     * Looked up once when the class loads and shared by all instances.
     */
    private static Field mFlingEndField;

    static {
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            // Any failed lookup leaves the method null, and stop then does nothing.
            mFlingEndMethod = null;
        }
    }

    /**
     * 确认实时位置共享
     */
    public void confirmRealTimeLocation() {
        // The navigation side joins location sharing only when the navigation system has been set
        // up.
        if (Constant.bInitNavSystem) {
            PositionLogic.enterChatShareLocation(mActivity);
        }
        // The shared conversation, the set of users and the timer live in static
        // SynoriaApplication fields, so they last beyond this fragment; the contains check adds
        // the current user only once.
        SynoriaApplication.realTimeLocId = rid;
        SynoriaApplication.realTimeCtype = ctype;
        if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
            SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
        }
        SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
        // After the shared state is set up, a start message is sent into this conversation.
        BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(mActivity, isFromNavi, rid, ctype, "real_time_location_start", null);
    }

    /**
     * 跳转到导航地图
     */
    private void go2Map() {
        // A fragment opened from navigation is already under the map, so no activity starts;
        // CLEAR_TOP brings an existing MapActivity forward and closes the activities above it.
        if (!isFromNavi) {
            Intent intent = new Intent(mActivity, MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("realtimeloc", true);
            mActivity.startActivity(intent);
        }
    }

    private void showDialog(final DialogUtil dialog, int[] removeIds) {
        dialog.showDialog(removeIds, new DialogUtil.DialogCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onClickBack(int id) {
                //1:this
                //2:all
                //3:delete this
                //4:delete all
                //5:cancel
                if (id == R.id.set_tv) {
                    // The picker limit and the background request go through static Bimp fields;
                    // type 2 ties the image to this rid and ctype, and the limit of 1 is set back
                    // to 4 in onActivityResult.
                    Intent intent = new Intent(mActivity, LocalImageListActivity.class);
                    Bimp.CAN_ADD_MAX_COUNT = 1;
                    ImChatBackgroundBean imChatBackgroundBean = new ImChatBackgroundBean();
                    imChatBackgroundBean.setBackgroundType(2);
                    imChatBackgroundBean.setRid(rid);
                    imChatBackgroundBean.setCtype(ctype);
                    Bimp.imChatBackgroundBean = imChatBackgroundBean;
                    ImChatFragment.this.startActivityForResult(intent, EDIT_BACKGROUND);
                    dialog.dismiss();
                } else if (id == R.id.set_all) {
                    // Type 1 carries no rid or ctype because it is the background for all chats.
                    Intent intent = new Intent(mActivity, LocalImageListActivity.class);
                    ImChatBackgroundBean imChatBackgroundBean = new ImChatBackgroundBean();
                    imChatBackgroundBean.setBackgroundType(1);
                    Bimp.imChatBackgroundBean = imChatBackgroundBean;
                    Bimp.CAN_ADD_MAX_COUNT = 1;
                    ImChatFragment.this.startActivityForResult(intent, EDIT_ALL_BACKGROUND);
                    dialog.dismiss();
                } else if (id == R.id.delete_ll) {
                    // The database delete runs on the shared executor, off the main thread, while
                    // the image is cleared and the dialog closed through mHandler.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ImDb.delPersonalChatBackground(rid, ctype);
                        }
                    };
                    SynoriaApplication.fixedThreadExecutor.execute(runnable);
                    backPath = "";
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            img_back.setImageBitmap(null);
                            dialog.dismiss();
                        }
                    });
                } else if (id == R.id.delete_all) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ImDb.delAllChatBackground();
                        }
                    };
                    SynoriaApplication.fixedThreadExecutor.execute(runnable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            img_back.setImageBitmap(null);
                            dialog.dismiss();
                        }
                    });
                } else if (id == R.id.cancel_tv) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Made with no Looper argument, so it is bound to the thread that creates the fragment, and
     * the Runnables posted by the delete branches run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel resets the Bimp picker state for both request codes;
        // after a cancel the static fields keep their values.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case EDIT_BACKGROUND://单个
                {
                    Bimp.imChatBackgroundBean = null;
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;
                }
                case EDIT_ALL_BACKGROUND://全部
                {
                    Bimp.imChatBackgroundBean = null;
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setBackground(ImChatBackgroundBean imChatBackgroundBean) {
        if (imChatBackgroundBean != null) {
            ImDb.insertOrUpdateBackground(imChatBackgroundBean);//插入数据库
            if (imChatBackgroundBean.getBackgroundType() == 2) {//设置这个聊天背景
                if ((imChatBackgroundBean.getRid() == rid) && (imChatBackgroundBean.getCtype() == ctype)) {
                    Glide.with(mActivity)
                            .load(imChatBackgroundBean.getPath())
                            .into(img_back);
                }
            } else if (imChatBackgroundBean.getBackgroundType() == 1) {//设置全局背景
                boolean isExist = ImDb.isExistPersonalBg(rid, ctype);
                if (!isExist) {
                    backPath = imChatBackgroundBean.getPath();
                    Glide.with(mActivity)
                            .load(imChatBackgroundBean.getPath())
                            .into(img_back);
                }
            }
        }
    }

    /**
     * Does not open while the adapter's message dialog or this dialog is already showing, so two
     * bottom dialogs never stack.
     */
    private void editBackground() {
        //是否存在删除单个的 全部删除的两个按钮
        if (mAdapter.getChatMsgDialog() != null && mAdapter.getChatMsgDialog().isShowing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        int[] ids = new int[]{R.id.set_tv, R.id.set_all, R.id.delete_ll, R.id.delete_all, R.id.cancel_tv};
        dialog = new DialogUtil(mActivity, R.layout.editbackground_dialog,
                ids, Gravity.BOTTOM, 0, 0, 0, 0);
        //1:删除全部
        //2:删除当前
        //3:都不删除
        int[] removeIds = new int[]{};
        // Example: a personal background exists and backPath is a file, so both delete ids go to
        // showDialog; if backPath is not a file, only delete_all goes; with no backgrounds at all
        // the array stays empty.
        boolean isExist = ImDb.isExistPersonalBg(rid, ctype);
        if (isExist || ImDb.getAllChatBackground() != null) {
            removeIds = new int[]{R.id.delete_all};
            if (Tools.isFile(backPath)) {
                removeIds = new int[]{R.id.delete_ll, R.id.delete_all};
            }
        }
        showDialog(dialog, removeIds);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscapte = Tools.isLandscape(getActivity());
        if (isLandscapte) {
            Log.i("zxd", "siglechatFRagment land");
        } else {
            Log.i("zxd", "siglechatFragment por");
        }
        if (dialog != null) {
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The first visible position and its pixel offset are taken before loading. For example,
        // index 3 at top -40 with 20 rows loaded gives setSelectionFromTop(23, -40), so the same
        // row stays in place.
        int index = refreshableView.getFirstVisiblePosition();
        View firstVisibleItemView = refreshableView.getChildAt(0);
        int top = 0;
        if (firstVisibleItemView != null) {
            top = firstVisibleItemView.getTop();
        }
        final int hei = top;
        Debuglog.i("------zhangsan", "pullDownToRefresh: 加载等多异步请求历史接口：");
        mCurrentPosition = refreshableView.getLastVisiblePosition();
        // The string passed to execute reaches doInBackground as params but is not read there.
        new AsyncTask<String, Void, List<BaseChatMsgBean>>() {
            @Override
            protected List<BaseChatMsgBean> doInBackground(String... params) {
                // The offset is the number already loaded and the time bound is the ct of the
                // oldest message; an empty list falls back to 0 and now, like the first load.
                int size = 0;
                long ormLastTime = DateUtils.getCurrTime();
                if (mList != null && mList.size() > 0) {
                    size = mList.size();
                    ormLastTime = mList.get(0).ct;
                }
                return BaseChatMsgBeanUtil.getInstance()
                        .getMsgRecords(rid, ctype, size, 20, ormLastTime);
            }

            @Override
            protected void onPostExecute(List<BaseChatMsgBean> list) {
                super.onPostExecute(list);
                // Runs before the size check, so the spinner stops even when nothing older exists.
                pullChatlistView.onRefreshComplete();
                if (list != null && list.size() > 0) {
                    Debuglog.i("------zhangsan", "pullDownToRefresh: " + list);
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    // addAll at index 0 keeps the page's own order ahead of the loaded rows, which
                    // assumes each page comes back oldest-first.
                    mList.addAll(0, list);
                    mAdapter.notifyDataSetChanged();
                    mCurrentPosition = mCurrentPosition + list.size();
                    refreshableView.setSelectionFromTop(index + list.size(), hei);
                    Debuglog.i("listsize", "size=" + (index + list.size()) + ",he=" + hei);
                } else {
                    //没有更多的数据
                    Debuglog.i("------zhangsan", "pullDownToRefresh: 没有更多记录");
                }
            }
        }.execute("hkjshk");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Acts only on messages to or from rid. Index 0 is the oldest and the last index the newest;
     * for example, with ct from 100 to 500, 300 is added and the list re-sorted, 600 goes to the
     * adapter, and 50, or a ct equal to either end, leaves the list unchanged.
     */
    public void insertMsg(final BaseChatMsgBean chatMsgBean) {
        if (chatMsgBean.fromId == rid || chatMsgBean.toId == rid) {
            if (mList != null && mList.size() > 0) {
                BaseChatMsgBean lastBean = mList.get(0);
                BaseChatMsgBean firstBean = mList.get(mList.size() - 1);
                if ((chatMsgBean.ct < firstBean.ct) && (chatMsgBean.ct > lastBean.ct)) {
                    mList.add(chatMsgBean);
                    Collections.sort(mList, new Comparator<BaseChatMsgBean>() {
                        @Override
                        public int compare(BaseChatMsgBean o1, BaseChatMsgBean o2) {
                            Long t1 = new Long(o1.ct);
                            Long t2 = new Long(o2.ct);
                            return t1.compareTo(t2);
                        }
                    });
                    mAdapter.setData(mList);
                } else if (chatMsgBean.ct > firstBean.ct) {
                    mAdapter.insertMsg(chatMsgBean);
                } else if (chatMsgBean.ct < lastBean.ct) {

                }
            } else {
                // With no messages loaded there is nothing to order against, so the adapter adds
                // it straight away.
                mAdapter.insertMsg(chatMsgBean);
            }
        }
    }

    /**
     * 更新聊天记录
     *
     * @param chatMsgBean
     */
    public void updateMsg(BaseChatMsgBean chatMsgBean) {
        //如果是单聊，只要接收方或发送方id等于当前聊天id，就更新
        if (chatMsgBean.toId == rid || chatMsgBean.fromId == rid) {
            // The adapter finds and replaces the matching message.
            mAdapter.updateMsg(chatMsgBean);
        }
    }

    /**
     * 删除消息
     *
     * @param chatMsgBean
     */
    public void delMsg(final BaseChatMsgBean chatMsgBean) {
        // Unlike updateMsg there is no rid check here; the broadcast listener filters by
        // conversation before calling it.
        mAdapter.delMsg(chatMsgBean);
    }

    /**
     * 根据md5删除
     *
     * @param md5
     */
    public void delMsg(String md5) {
        mAdapter.delMsg(md5);
    }

    /**
     * Passes the call to the adapter's share dialog.
     */
    public void initdialog() {
        mAdapter.initShareAppDialog();
    }

    private boolean isLoaded;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbChangeReceiver != null) {
            // Unregistered in onDestroy, not when the view goes, so one receiver serves every view
            // the instance creates.
            mActivity.unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The relation is fromId for ctype 1 and toId otherwise. For example, a ctype 1 message from
     * 42 to 7 is handled only by the fragment whose rid is 42. Broadcasts with isSetSelected true
     * are ignored, and operation types other than 1, 2 and 3 do nothing.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if ("db.chat.action.msg".equals(action)) {//聊天模块
                boolean isSetSelected = intent
                        .getBooleanExtra("isSetSelected", false);
                // The message is read back as a Serializable from the broadcast extra.
                BaseChatMsgBean bean = (BaseChatMsgBean) intent
                        .getSerializableExtra("chatMsgBean");
                long relationId = bean.ctype == 1 ? bean.fromId
                        : bean.toId;//单聊
                if (!isSetSelected && (relationId == rid)) {
                    int opType = intent.getIntExtra("operation_type", 0);
                    switch (opType) {
                        case 1: {//插入消息
                            insertMsg(bean);
                            // Only an incoming message on a visible page marks the chat read at
                            // once.
                            if (isVisible) {
                                CallToMainThreadUtil.updateToReaded(rid,ctype);
                            }
                            break;
                        }
                        case 2: {//删除消息
                            delMsg(bean);
                            break;
                        }
                        case 3: {//更新消息
                            updateMsg(bean);
                            break;
                        }
                    }

                }
            } else if ("db.chat.action.session".equals(action)) {//会话模块
            }
        }
    };

    /**
     * Sends the point of interest into this chat, with the marker id and content passed through as
     * given.
     */
    public void sharePoi(String content, long markerId) {
        BaseChatMsgBeanUtil.getInstance().sendSharePoiMsg(rid, ctype, content, markerId);
    }

    public void setListViewScrollCallBack(SingleListViewScrollCallBack listViewScrollCallBack) {
        this.listViewScrollCallBack = listViewScrollCallBack;
    }

    /**
     * Implemented by the host and told when the user taps an item or starts a touch scroll.
     */
    public interface SingleListViewScrollCallBack {
        public void scrollBack();
    }
}
