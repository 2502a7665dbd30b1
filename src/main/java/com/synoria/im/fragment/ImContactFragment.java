/*
 * Shows the user's contacts as a letter-indexed list with two header rows above them: an
 * add-friends row with a new-friend badge, and a call-center block backed by its own RecyclerView.
 * Loading runs on the shared fixedThreadExecutor. Background tasks read contacts and call-center
 * entries from BaseContactUtil and ImDb, store them in fields, then send a message code to
 * mHandler, which updates the views on the main thread. A broadcast receiver, registered in
 * onCreateView and unregistered in onDestroy, reloads the sorted contacts when contact, group-name
 * or adapter-notify actions arrive. Taps open a chat, and long presses open a share, settings or
 * delete menu; deletion asks the server first and then removes the local rows.
 */
package com.synoria.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.baiduspeech.DealVoiceLogic;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.activitys.NewContactSettingActivity;
import com.synoria.chat.views.GroupSetDialog;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.im.activity.ImNewFriendsListActivity;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.adapter.ImCallCenterAdapter;
import com.synoria.im.adapter.ImContactAdapter;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.views.SortListView.LetterListView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the click listener for the load-failure view and the item and long-press
 * listener for the contact list.
 */
public class ImContactFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Bundle key under which newInstance stores its string argument.
     */
    public static final String ARGUMENT = "argument";
    private LetterListView mListView;
    private ImContactAdapter mContactAdapter;
    private View noResultView;
    private DialogUtil headerDialog;
    private Activity mActivity;
    private View loadFailView;
    private GeneralDialog hDialog;

    private boolean isFromNavi;
    private String mArgument;
    /**
     * Sorted contacts shown by mContactAdapter. It starts empty so the adapter can be built in
     * initView before any data exists. Background tasks replace the whole reference; the only
     * in-place change is the removal after a delete, which runs on the main thread.
     */
    private List<BaseContactBean> allList = new ArrayList<>();
    /**
     * Message codes handled in mHandler.handleMessage; each background task sends one of these to
     * get its result back onto the main thread.
     */
    private static final int NO_DATA = 1;
    private static final int INIT_DATA = 2;
    private static final int DEL_FAIL = 3;
    private static final int DEL_SUCCESS = 4;
    private static final int NEW_FRIEND_COUNT = 5;
    private static final int INIT_CALL_CENTER = 8;
    /**
     * Badge inside the add-friends header row; setNewFriendCount updates it.
     */
    TextView unreadFriendTv;
    private ProgressBar loadingBar;

    /**call center*/
    private View callCenterView;
    private RecyclerView mCallCenterRecyclerView;
    private ImCallCenterAdapter mCallcenterAdapter;
    /**
     * Filled on the executor in initData and read on the main thread when INIT_CALL_CENTER is
     * handled.
     */
    private List<BaseContactBean> mCallcenterList;

    /**
     * Creates the fragment with the given string stored under ARGUMENT in its arguments bundle.
     */
    public static ImContactFragment newInstance(String argument){
        Bundle args=new Bundle();
        args.putString(ARGUMENT,argument);
        ImContactFragment ImContactFragment=new ImContactFragment();
        ImContactFragment.setArguments(args);
        return ImContactFragment;
    }

    /**
     * Keeps the list in step with changes made elsewhere in the app; which action arrives decides
     * between a full reload and a loading-state switch.
     */
    BroadcastReceiver dataChangeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            // Contact changes, group renames and "adapter.notify" all trigger a full reload of the
            // sorted list, which is then handed to the adapter on the UI thread.
            if (action.equals("db.chat.action.contact") ||
                    action.equals("adapter.notify") || action.equals("db.chat.action.groupname.change")) {

                    allList = BaseContactUtil.getInstance().getSortAllContact();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContactAdapter != null)
                                mContactAdapter.notify(allList);
                        }
                    });

            } else if ("user_id_change".equals(action) && mActivity!=null){
                long userId=SettingUtil.getInstance().getUserId();
                if (userId>0){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailView.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArgumentsData();
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_contact, null);
        initView(view);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("db.chat.action.groupname.change");
        intentFilter.addAction("db.chat.action.contact");
        intentFilter.addAction("adapter.notify");
        intentFilter.addAction("user_id_change");
        mActivity.registerReceiver(dataChangeReceiver, intentFilter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        return view;
    }

    /**
     * Reads the "isFromNavi" flag; when the key is absent, Bundle.getBoolean returns false.
     */
    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromNavi = bundle.getBoolean("isFromNavi");
        }
    }

    private void initView(View view) {
        mListView = (LetterListView) view.findViewById(com.synoria.worldlist.R.id.listview_contact);
        // Hidden until INIT_DATA or NO_DATA arrives, so only the spinner shows while loading.
        mListView.setVisibility(View.GONE);
        View headerView = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.add_friends_layout, null);
        unreadFriendTv = (TextView) headerView.findViewById(com.synoria.worldlist.R.id.new_friend_unread_tv);
        headerView.findViewById(com.synoria.worldlist.R.id.add_friends_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ImNewFriendsListActivity.class);
                startActivity(intent);
            }
        });
        mListView.addHeadView(headerView);
        // Assigns callCenterView, which must exist before it is added as the second header further
        // down.
        initCallCenterView();
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        noResultView = view.findViewById(R.id.no_result_view);
        noResultView.setVisibility(View.GONE);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);

        mContactAdapter = new ImContactAdapter(allList, mActivity, false, 0, 0);
        mListView.addHeadView(callCenterView);
        mListView.setAdapter(mContactAdapter);
        // Builds the letter index from the list's current height and whether the screen is in
        // portrait; onConfigurationChanged repeats this after rotation.
        mListView.setLetterAdapter(mListView.getHeight(), mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Builds the call-center header: a vertical RecyclerView with a divider whose adapter starts
     * empty and is filled when INIT_CALL_CENTER is handled.
     */
    private View initCallCenterView(){
        callCenterView = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.layout_word_country_vistor,null);
        mCallCenterRecyclerView = (RecyclerView) callCenterView.findViewById(com.synoria.worldlist.R.id.callcenter_recyclerview);
        // Nested scrolling is off so this inner list moves with the outer contact list instead of
        // scrolling on its own.
        mCallCenterRecyclerView.setNestedScrollingEnabled(false);
        //默认布局管理器 垂直方向
        LinearLayoutManager layoutManager=new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mCallCenterRecyclerView.setLayoutManager(layoutManager);
        //线条
        mCallCenterRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity,
                LinearLayoutManager.VERTICAL,
                2,
                true));

        mCallcenterAdapter = new ImCallCenterAdapter(mActivity);
        mCallCenterRecyclerView.setAdapter(mCallcenterAdapter);
        return callCenterView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has built every view the handler touches.
        initData();
    }

    /**
     * Runs one background task that sends two messages. Both go to the same handler in send order,
     * so the call-center block is filled before the contact list appears. Between them, the static
     * DealVoiceLogic.contactList is refreshed with the unsorted ImDb contacts.
     */
    private void initData(){
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCallcenterList = BaseContactUtil.getInstance().getAllCallcenterList();
                mHandler.sendEmptyMessage(INIT_CALL_CENTER);
                DealVoiceLogic.contactList = ImDb.getAllContact();
                allList = BaseContactUtil.getInstance().getSortAllContact();
                mHandler.sendEmptyMessage(INIT_DATA);
            }
        });
    }

    /**
     * Shows the count on the badge and hides the badge when the count is zero or less. For
     * example, 3 shows "3", while 0 hides it. Does nothing before initView has assigned the view.
     */
    public void setNewFriendCount(long count) {

        if (unreadFriendTv != null) {
            unreadFriendTv.setText(count + "");
            unreadFriendTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and uses the same cached activity.
        mActivity.unregisterReceiver(dataChangeReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshes the new-friend badge each time the fragment resumes. The count is read off the
        // main thread and cast to int to fit in arg1.
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                long newInviteCount = ImDb.getNewInvitedCount();
                Message msg = mHandler.obtainMessage();
                msg.what = NEW_FRIEND_COUNT;
                msg.arg1 = (int) newInviteCount;
                mHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Shows a loading dialog, asks the server to delete the contact by rid, and on success removes
     * local data on the executor in this order: the invited-friend record, then the conversation
     * and its messages, then the contact row. Every outcome ends in DEL_SUCCESS or DEL_FAIL, and
     * both close the dialog.
     */
    private void deleteContact(final BaseContactBean contactBean) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), true);
        ChatHttpImp.deleteContact(contactBean.rid, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object o, boolean isSuccess) {
                if (isSuccess) {
                    SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ImDb.delInvitedFriendBean(contactBean.rid);
                            ImDb.delConversionAndMsg(contactBean.rid, contactBean.ctype);
                            ImDb.delContact(contactBean.rid, contactBean.ctype);
                            // Posted before DEL_SUCCESS is sent, so in the main queue the removal
                            // runs first and the adapter refresh in DEL_SUCCESS already sees the
                            // shorter list.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (allList != null){
                                        allList.remove(contactBean);
                                    }
                                }
                            });
                            mHandler.sendEmptyMessage(DEL_SUCCESS);
                            Tools.cancelNotification(contactBean.getId(), mActivity);
                        }
                    });
                } else {
                    // A server reply that is not a success is treated like a network failure: the
                    // dialog closes and a toast is shown.
                    mHandler.sendEmptyMessage(DEL_FAIL);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                mHandler.sendEmptyMessage(DEL_FAIL);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes a loading dialog still open, such as the one from deleteContact, so it does not
        // outlive the fragment's attachment.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    // Sent by getContacts when the reloaded list is empty; the list is still shown
                    // so its header rows stay reachable.
                    case NO_DATA:
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        mContactAdapter.notify(allList);
                        loadingBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                        break;
                    case INIT_DATA:
                        // Guards against the message arriving before initView has assigned the
                        // views.
                        if (loadingBar != null && mListView != null) {
                            loadingBar.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                            if (mContactAdapter != null) {
                                mContactAdapter.notify(allList);
                            }
                        }

                        break;
                    case DEL_FAIL:
                        // getActivity() is null once the fragment is detached, and then no UI work
                        // is done.
                        if (getActivity() == null) {
                            return;
                        }
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }
                        Toast.makeText(getActivity(), getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                        break;
                    case DEL_SUCCESS:
                        if (getActivity() == null) {
                            return;
                        }
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }

                        if (mContactAdapter != null)
                            mContactAdapter.notify(allList);

                        // Tells receivers of "db.chat.action.session" app-wide, with
                        // operation_type 2, that a contact's conversation was removed.
                        Intent intent = new Intent();
                        intent.setAction("db.chat.action.session");
                        intent.putExtra("operation_type", 2);
                        SynoriaApplication.getInstance().sendBroadcast(intent);
                        break;
                    case NEW_FRIEND_COUNT:
                        // arg1 holds the count that onResume cast to int; it widens back to long
                        // here.
                        setNewFriendCount(msg.arg1);
                        break;
                    case INIT_CALL_CENTER:
                        // A null or empty call-center result leaves the adapter unchanged; any
                        // DialogShowLogic dialog is closed either way.
                        if(mCallcenterList != null && mCallcenterList.size()>0){
                            mCallcenterAdapter.setDatas(mCallcenterList);
                        }
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the friend search and passes the whole current contact list as a Serializable
        // extra.
        if (id == R.id.layout_search) {//search new friends
            Intent intent = new Intent(getActivity(), AddFriendActivity.class);
            intent.putExtra("bSearch", true);
            intent.putExtra("allcontacts", (Serializable) allList);
            startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.layout_fail) {
            // Retry after a failed load: the spinner replaces the failure view and getContacts
            // reloads the list.
            if (null != mActivity){
                loadFailView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                getContacts();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        attr.height = display.getHeight();
        getActivity().getWindow().setAttributes(attr);
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if (headerDialog != null) {
            headerDialog.initdialog(getActivity(), Gravity.CENTER, 50, 0, 50, 0);
        }


    }

    public void getContacts() {
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Decides between INIT_DATA and NO_DATA by the size of a fresh sorted list.
                // allList is replaced with that list, so both paths show the fresh contacts.
                allList = BaseContactUtil.getInstance().getSortAllContact();
                if (allList.size() != 0) {
                    mHandler.sendEmptyMessage(INIT_DATA);
                } else {
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header views (the add-friends row, then the call-center block) take the first
        // positions and open nothing here. For the other rows the header count is subtracted to get
        // the adapter index.
        if (position < mListView.getHeaderViewsCount())
            return;
        // With both headers present, a tap at position 5 reads adapter item 3. Letter rows are
        // section headings with no contact behind them, so they open nothing.
        BaseContactBean contactBean = (BaseContactBean) mContactAdapter.getItem(position - mListView.getHeaderViewsCount());
        if (contactBean.isbLetter()) {
            return;
        }

        // ctype 1 is a person. When ActivityUtils reports the nav activity, the chat opens with a
        // custom transition; otherwise Tools opens the page with a one-element id list. Group rows
        // open the chat directly, and any other ctype does nothing.
        if (contactBean.ctype.intValue() == 1) {
            if (ActivityUtils.isExitNavActivity()) {
                Intent intent = new Intent();
                intent.setClass(mActivity, ImTabChatActivity.class);
                intent.putExtra("rid", contactBean.rid);
                intent.putExtra("ctype", contactBean.ctype);
                startActivity(intent);
                getActivity().overridePendingTransition(com.synoria.worldlist.R.anim.anim_enter, com.synoria.worldlist.R.anim.anim_exit);
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(contactBean.rid);
                Tools.jump2BoobuzPage(getActivity(), idList, contactBean.rid, false, true, 0);
            }

        } else if (contactBean.ctype.intValue() == 2) {//group
            Intent intent = new Intent();
            intent.setClass(mActivity, ImTabChatActivity.class);
            intent.putExtra("rid", contactBean.rid);
            intent.putExtra("ctype", contactBean.ctype);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean b = false;
        // The header rows (the add-friends row, then the call-center block) have no contact behind
        // them, so the long press is not consumed.
        if (position < mListView.getHeaderViewsCount())
            return b;
        // Uses the same header offset as onItemClick to find the contact under the press.
        final BaseContactBean contactBean = (BaseContactBean) mContactAdapter.getItem(position - mListView.getHeaderViewsCount());
        // Groups get a small share-or-cancel dialog. The press is consumed, so no item click
        // follows.
        if (contactBean.ctype.intValue() == 2) {//group
            final GroupSetDialog groupSetDialog = new GroupSetDialog(getActivity());
            groupSetDialog.setTitleText(contactBean.name);
            groupSetDialog.setOnDialogClickListener(new GroupSetDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    if (id == com.synoria.worldlist.R.id.share) {
                        String content = ToJsonUtils.getShareBoobuzJson(contactBean);
                        Intent intent2 = new Intent(mActivity, ImCreateGroupActivity.class);
                        intent2.putExtra("bPoi", true);
                        intent2.putExtra("content", content);
                        mActivity.startActivity(intent2);
                        groupSetDialog.dismiss();
                    } else if (id == R.id.cancel) {
                        groupSetDialog.dismiss();
                    }

                }
            });
            groupSetDialog.show();
            b = true;
        } else {
            // Letter rows are checked only in this branch, so the press on them is not consumed.
            if (contactBean.isbLetter()) {
                return b;
            }
            b = true;
            hDialog = new GeneralDialog(getActivity());
            String title = "";
            if (!TextUtils.isEmpty(contactBean.name)) {
                title = contactBean.name;
            }
            // The array index of each entry matches a case below: 0 shares, 1 opens chat settings,
            // 2 deletes.
            String[] items = {getString(R.string.sShare), getString(R.string.sChatSettings), getString(R.string.sChatDeleteContact)};
            hDialog.setCancelStr(R.string.sCancel);
            hDialog.setTitleStr(title);
            hDialog.setItems(items, new GeneralDialog.OnDilagItemClickLister() {
                @Override
                public void onClick(int item) {
                    switch (item) {
                        case 0:

                            // Sharing serializes the contact to JSON and hands it to
                            // ImCreateGroupActivity with bPoi set, the same way the group share
                            // above does.
                            String content = ToJsonUtils.getShareBoobuzJson(contactBean);
                            Intent intent3 = new Intent(mActivity, ImCreateGroupActivity.class);
                            intent3.putExtra("bPoi", true);
                            intent3.putExtra("content", content);
                            mActivity.startActivity(intent3);
                            break;
                        case 1:
                            Intent intent2 = new Intent(getActivity(), NewContactSettingActivity.class);
                            intent2.putExtra("userId", contactBean.rid);
                            startActivity(intent2);

                            hDialog.dismiss();
                            break;
                        case 2:
                            // Deletion needs a second confirmation. deleteContact runs only from
                            // the positive button, and the contact menu closes as soon as the
                            // confirmation appears.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.sChatDeleteContactTip))
                                    .setPositiveButton(R.string.sDelete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            deleteContact(contactBean);
                                        }
                                    })
                                    .setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            builder.create();
                            builder.show();

                            hDialog.dismiss();
                            break;
                    }
                    // Reached after every case, so the menu also closes after sharing.
                    hDialog.dismiss();

                }
            });
            hDialog.show();
        }

        // True whenever a dialog was shown, so the list does not also deliver an item click for
        // the same press.
        return b;
    }

}
