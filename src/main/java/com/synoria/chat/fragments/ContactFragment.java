/*
 * Shows the signed-in user's contacts and groups in a letter-indexed list, under an add-friends
 * header with an unread new-friend count and a call-center header. Contacts are read first from
 * the local database and then requested from the server through a ContactLogic callback. Both
 * paths rebuild the shared allList, sort it and post a code to mHandler, which switches between
 * the loading, retry, empty and list views and refreshes the adapter. Broadcasts reload the list
 * from the database, and a long press can delete a contact on a background thread that reports
 * back through the same handler. onCreateView must run before onActivityCreated, because initData
 * needs the list view and call-center header built in initView.
 */
package com.synoria.chat.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.activitys.NewContactSettingActivity;
import com.synoria.im.activity.ImNewFriendsListActivity;
import com.synoria.chat.adapters.CallCenterAdapter;
import com.synoria.chat.adapters.ContactAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.GroupSetDialog;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.GeneralDialog;
import com.synoria.views.SortListView.LetterListView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks on the retry view, and clicks and long presses on rows of the contact list.
 */
public class ContactFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private Activity mActivity;
    private LetterListView mListView;
    TextView unreadFriendTv;
    /**
     * Message codes handled by mHandler; background work and load callbacks post these so that
     * view changes happen in handleMessage.
     */
    private static final int NO_DATA = 1;
    private static final int INIT_DATA = 2;
    private static final int DEL_FAIL = 3;
    private static final int DEL_SUCCESS = 4;
    private static final int NEW_FRIEND_COUNT = 5;
    private static final int LOCAL_CONTACT = 6;
    private static final int GET_ONLINE_FAIL = 7;
    private static final int INIT_CALL_CENTER = 8;

    /**
     * Combined contact and group rows shown by the list; the same instance is handed to
     * ContactAdapter and is cleared and refilled in place by every load path, so the adapter keeps
     * one reference.
     */
    private List<ContactBean> allList = new ArrayList<>();

    private ProgressBar loadingBar;
    private View loadFailView;
    private DialogUtil headerDialog;
    private GeneralDialog hDialog;
    private View noResultView;
    /**
     * Count returned by ContactLogic.sortContact for the current allList; it is always passed to
     * the adapter together with allList.
     */
    private int unnamedGroupCount;

    private View callCenterView;
    /**
     * Filled on a background thread in initData and applied to the call-center adapter when
     * INIT_CALL_CENTER is handled.
     */
    private List<CallCenterRoomBean> mCallcenterList;
    /**
     * Chat sessions read from the database in initData; passed as the "chatList" extra when a chat
     * screen is opened.
     */
    private List<ChatSessionBean> sessionList;

    private RecyclerView mCallCenterRecyclerView;
    private ContactAdapter mContactAdapter;

    /**
     * Last loaded contacts and groups; dealContacts replaces each one only when it has a non-null
     * list, so a part missing from the server keeps its earlier value.
     */
    private List<ContactBean> contactList;
    private List<ContactBean> groupList;
    private CallCenterAdapter mCallcenterAdapter;

    /**
     * Read from the fragment arguments; forwarded to the call-center adapter and to the group chat
     * intent.
     */
    private boolean isFromNavi;
    
    public ContactFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArgumentsData();

        mActivity = getActivity();

        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_contact, null);
        initView(view);

        IntentFilter filter = new IntentFilter();
        filter.addAction("db.chat.action.groupname.change");// 设置群组名字的action
        filter.addAction("db.chat.action.contact");
        filter.addAction("adapter.notify");
        filter.addAction("user_id_change");
        // Paired with unregisterReceiver in onDestroy; the receiver handles the first three
        // actions as a reload and "user_id_change" as a loading indicator only.
        mActivity.registerReceiver(dataChangeReceiver, filter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        
        return view;
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            isFromNavi = bundle.getBoolean("isFromNavi");
        }
    }

    /**
     * Finds the list and state views and attaches the add-friends header. The list starts hidden
     * and is revealed only by a handler message once data arrives.
     */
    private void initView(View view)
    {
        mListView = (LetterListView) view.findViewById(com.synoria.worldlist.R.id.listview_contact);
        mListView.setVisibility(View.GONE);

        View addFriendsLayout = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.add_friends_layout, null);
        unreadFriendTv = (TextView) addFriendsLayout.findViewById(com.synoria.worldlist.R.id.new_friend_unread_tv);
        addFriendsLayout.findViewById(com.synoria.worldlist.R.id.add_friends_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ImNewFriendsListActivity.class);
                startActivity(intent);
            }
        });

        // The call-center header is added later, in initData, after this one.
        mListView.addHeadView(addFriendsLayout);
        // The returned view is not used here; the call sets callCenterView and the call-center
        // adapter fields.
        initCallCenterView();
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        noResultView = view.findViewById(R.id.no_result_view);
        noResultView.setVisibility(View.GONE);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);

    }

    /**
     * Builds the call-center header: a vertical RecyclerView with nested scrolling turned off so
     * that it scrolls as part of the outer list.
     */
    private View initCallCenterView() {
        callCenterView = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.layout_word_country_vistor, null);
        mCallCenterRecyclerView = (RecyclerView) callCenterView.findViewById(com.synoria.worldlist.R.id.callcenter_recyclerview);
        mCallCenterRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mCallCenterRecyclerView.setLayoutManager(llm);
        mCallCenterRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1, 2, true));

        mCallcenterAdapter = new CallCenterAdapter(mActivity);
        mCallCenterRecyclerView.setAdapter(mCallcenterAdapter);
        mCallcenterAdapter.setIsFromNavi(isFromNavi);
        return callCenterView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Starts call-center and session loading on a worker thread, then loads database contacts on
     * the calling thread and asks the server for fresh ones. The adapter is created after
     * dealLocalContacts has posted LOCAL_CONTACT, but that message is handled only after this
     * method returns, so the handler finds mContactAdapter already set.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCallcenterList = CallCenterLogic.getInstance().getCallcenterList(mActivity);
                // INIT_CALL_CENTER is sent before the sessions are read, so the call-center rows
                // can be shown before their session list arrives.
                mHandler.sendEmptyMessage(INIT_CALL_CENTER);

                sessionList = ChatOperDb.getInstance().findAllSessions();
                mCallcenterAdapter.setSessionList(sessionList);
            }
        }).start();


        //先加载本地的数据库的
        long userId = SettingUtil.getInstance().getUserId();
        // The database read blocks the calling thread; it lets cached contacts appear before the
        // server answers.
        dealLocalContacts(ContactOperDb.getInstance().getAllContacts(userId), ContactOperDb.getInstance().getAllGroups(userId));
        //再去获取Server的数据
        ContactLogic.getInstance().getAllContacts(new ContactLogic.Callback() {
            @Override
            public void callback(List<ContactBean> resultContacts, List<ContactBean> resultGroups) {
                dealContacts(resultContacts, resultGroups);
            }
        });

        // The adapter shares allList, so later in-place rebuilds only need a notify call.
        mContactAdapter = new ContactAdapter(allList, getActivity(), false, 0, 0);

        // Added after the add-friends header from initView and before the adapter is set.
        mListView.addHeadView(callCenterView);
        mListView.setAdapter(mContactAdapter);
        // The letter index is sized from the list's current height and orientation;
        // onConfigurationChanged recomputes it on rotation.
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

    }

    /**
     * On a contact, group-name or adapter action, reloads contacts and groups for the current user
     * from the database, rebuilds and sorts allList, and refreshes the adapter directly. On
     * "user_id_change" with a user id above zero it only hides the retry view and shows the
     * loading bar; it does not reload.
     */
    BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            // Intents with no action are ignored.
            if (str == null)
                return;
            if (str.equals("db.chat.action.contact") || str.equals("adapter.notify") || str.equals("db.chat.action.groupname.change"))
            {
                // The previous lists are emptied before the fields are pointed at fresh database
                // results.
                if (contactList != null)
                    contactList.clear();
                if (groupList != null)
                    groupList.clear();
                long userId = SettingUtil.getInstance().getUserId();
                contactList = ContactOperDb.getInstance().getAllContacts(userId);
                groupList = ContactOperDb.getInstance().getAllGroups(userId);
                allList.clear();
                if (contactList != null)
                    allList.addAll(contactList);
                if (groupList != null)
                    allList.addAll(groupList);
                unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
                mContactAdapter.notify(allList, unnamedGroupCount);
            } else if ("user_id_change".equals(str)) {
                if(mActivity == null){
                    return;
                }
                long userId = SettingUtil.getInstance().getUserId();
                if(userId > 0){
                    loadFailView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        }// End onReceive.

    };

    /**
     * Bound to the looper of the thread that creates the fragment; every view change after
     * background work goes through handleMessage. Each case runs inside a try/catch that prints
     * any exception instead of letting it escape.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Server data arrived and is non-empty: hide the spinner and the no-result
                    // view, show the list.
                    case INIT_DATA:
                        if (loadingBar != null && mListView != null) {
                            loadingBar.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                            if(mContactAdapter != null) mContactAdapter.notify(allList, unnamedGroupCount);
                        }
                        break;
                    // Removing the friend failed: close the loading dialog opened by deleteContact
                    // and show a failure toast.
                    case DEL_FAIL:
                        if (getActivity() == null)
                            return;
                        if (DialogShowLogic.isDialogShowing())
                            DialogShowLogic.dimissDialog();
                        Toast.makeText(getActivity(), getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                        break;
                    // The Runnable that removes the row from allList was posted before this
                    // message on the same handler, so it runs first and the redraw sees the
                    // shorter list.
                    case DEL_SUCCESS:
                        if (getActivity() == null)
                            return;
                        if (DialogShowLogic.isDialogShowing())
                            DialogShowLogic.dimissDialog();
                        if(mContactAdapter != null) mContactAdapter.notify(allList, unnamedGroupCount);
                        break;
                    // After a database load: if it produced rows, reveal the list at once; if
                    // empty, keep the spinner unless ContactLogic's flags show that both contacts
                    // and groups have already been fetched.
                    case LOCAL_CONTACT:
                        if (allList == null || allList.size() == 0) {
                            if (ContactLogic.bGetContact && ContactLogic.bGetGroup) {
                                loadingBar.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loadingBar.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        if(mContactAdapter != null) mContactAdapter.notify(allList, unnamedGroupCount);
                        break;
                    // The server answered but contacts and groups together are empty: refresh the
                    // adapter and show the empty list.
                    case NO_DATA:
                        if (getActivity() == null) return;
                        mContactAdapter.notify(allList, unnamedGroupCount);
                        loadingBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        break;
                    // The server returned neither list. The retry view appears only when nothing
                    // is cached; if database rows are on screen, they stay and no error is shown.
                    case GET_ONLINE_FAIL:
                        if (allList == null || allList.size() == 0) {
                            loadFailView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                        }
                        break;
                    // arg1 carries the count read in onResume.
                    case NEW_FRIEND_COUNT:
                        setNewFriendCount(msg.arg1);
                        break;
                    // A null or empty call-center list leaves the adapter untouched; any loading
                    // dialog is closed either way.
                    case INIT_CALL_CENTER:
                        if(mCallcenterList != null && mCallcenterList.size() > 0){
                            mCallcenterAdapter.setDatas(mCallcenterList);
                        }
                        if (DialogShowLogic.isDialogShowing())
                            DialogShowLogic.dimissDialog();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    };

    /**
     * Shows the count as text and hides the badge when it is zero or less; for example, 3 shows
     * "3", and 0 hides the view.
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
        // Pairs with registerReceiver in onCreateView.
        getActivity().unregisterReceiver(dataChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        new Thread() {
            @Override
            public void run() {
                int newfriendscount = ChatOperDb.getInstance().getNewfriendCount();
                Message msg = mHandler.obtainMessage();
                msg.what = NEW_FRIEND_COUNT;
                msg.arg1 = newfriendscount;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Server callback. If both lists are null, only GET_ONLINE_FAIL is sent and cached rows stay.
     * A single null part is refilled from the database. A non-empty result is sorted and sent as
     * INIT_DATA; an empty one goes out as NO_DATA without sorting.
     */
    public void dealContacts(List<ContactBean> contactsList, List<ContactBean> groupList) {
        if (contactsList == null && groupList == null) {
            mHandler.sendEmptyMessage(GET_ONLINE_FAIL);
            return;
        }

        if (contactsList == null) {
            // For example, if groups arrive but contacts are null, the contacts come from the
            // database for the current user.
            contactsList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
        }
        if (groupList == null) {
            groupList = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
        }
        allList.clear();
        // If the database also returned null, the earlier contactList is kept and still added
        // below.
        if (contactsList != null) {
            contactList = contactsList;
        }
        if (contactList != null)
            allList.addAll(contactList);
        if (groupList != null) {
            this.groupList = groupList;
        }
        if (this.groupList != null)
            allList.addAll(this.groupList);

        if (allList.size() != 0) {
            unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
            mHandler.sendEmptyMessage(INIT_DATA);
        } else {
            mHandler.sendEmptyMessage(NO_DATA);
        }
    }

    /**
     * Replaces both fields with the given lists, null included, rebuilds and sorts allList even
     * when it is empty, and posts LOCAL_CONTACT. It touches allList directly, so callers run it on
     * the handler's thread.
     */
    public void dealLocalContacts(List<ContactBean> contacts, List<ContactBean> groups) {
        allList.clear();
        contactList = contacts;
        groupList = groups;
        if (contactList != null)
            allList.addAll(contactList);
        if (groupList != null)
            allList.addAll(groupList);
        unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
        mHandler.sendEmptyMessage(LOCAL_CONTACT);
    }

    /**
     * Shows a loading dialog, then asks the server to remove the friend on a worker thread. On
     * success it clears the local invitation record, the chat session and the contact row, and
     * queues the row removal and DEL_SUCCESS. On failure it sends DEL_FAIL.
     */
    private void deleteContact(final ContactBean contactBean) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), true);
        new Thread() {
            public void run() {
                if (ContactLogic.removeFriend(contactBean.getUserId())) {// 删除朋友成功
                    InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), contactBean.getUserId());
                    // The session key is the contact's user id joined with "@" and the XMPP
                    // service name, for example 42 becomes "42@" followed by
                    // VersionDef.XMPP_SERVICE_NAME.
                    HistoryRecordLogic.getInstance().delSession(contactBean.getUserId() + "@" + VersionDef.XMPP_SERVICE_NAME, contactBean.getUserId(), false,
                            "chat");
                    ContactOperDb.getInstance().deleteContact(contactBean.getUserId(), SettingUtil.getInstance().getUserId());
                    // The row is dropped from allList on the main thread, and DEL_SUCCESS then
                    // redraws the list there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (allList != null)
                                allList.remove(contactBean);
                        }
                    });

                    mHandler.sendEmptyMessage(DEL_SUCCESS);
                    // The notification is cancelled by the bean's getId value, not by its user id.
                    Tools.cancelNotification(contactBean.getId(), mActivity);
                } else {
                    mHandler.sendEmptyMessage(DEL_FAIL);
                }
            }

            ;
        }.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.layout_search)
        {
            Intent intent = new Intent(getActivity(), AddFriendActivity.class);
            intent.putExtra("bSearch", true);
            intent.putExtra("allcontacts", (Serializable) allList);
            startActivity(intent);
            return;

        } else if (id == com.synoria.worldlist.R.id.layout_fail) {
            if(mActivity == null){
                return;
            }else {
                loadFailView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                getContacts();
            }
            return;
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.height = mDisplay.getHeight();
        getActivity().getWindow().setAttributes(attrs);
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if (headerDialog != null)
            headerDialog.initdialog(getActivity(), 17, 50, 0, 50, 0);
    }

    /**
     * Returns the live list rather than a copy, so callers see later reloads and deletions.
     */
    public List<ContactBean> getAllContacts() {
        return allList;
    }

    /**
     * Public refresh with the same steps as the retry view; it does nothing before onCreateView
     * has set mActivity.
     */
    public void flushContact(){
        if(mActivity != null){
            loadFailView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            getContacts();
        }
    }

    /**
     * Same order as initData, database first and then server, but the database is read on a worker
     * thread. dealLocalContacts and the server request then run on the handler's thread through
     * mHandler.post.
     */
    public void getContacts() {
        //先加载本地的数据库的
        new Thread() {
                    @Override
                    public void run() {
                        long userId = SettingUtil.getInstance().getUserId();
                        final List<ContactBean> contactBeans = ContactOperDb.getInstance().getAllContacts(userId);
                        final List<ContactBean> groupContactBeans = ContactOperDb.getInstance().getAllGroups(userId);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dealLocalContacts(contactBeans, groupContactBeans);
                                //再去获取Server的数据
                                ContactLogic.getInstance().getAllContacts(new ContactLogic.Callback() {
                                    @Override
                                    public void callback(List<ContactBean> resultContacts, List<ContactBean> resultGroups) {
                                        dealContacts(resultContacts, resultGroups);
                                    }
                                });
                            }
                        });
                    }

                }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list counts its header views as positions, so the adapter index is the click
        // position minus the header count. With the add-friends and call-center headers, position
        // 2 maps to adapter item 0; a click on a header opens nothing.
        if (position < mListView.getHeaderViewsCount())
            return;
        ContactBean contactBean = (ContactBean) mContactAdapter.getItem(position - mListView.getHeaderViewsCount());
        // Letter separator rows open nothing.
        if (contactBean.isbLetter())
            return;

        // Type 0 is a one-to-one contact; every other type is opened as a group chat.
        if (contactBean.getType() == 0) {
            if (ActivityUtils.isExitNavActivity()){
                // The session is built with the contact as sender and the current user as
                // receiver, with no unread messages.
                ChatSessionBean chatSession = new ChatSessionBean();
                chatSession.setFromUserId(contactBean.getUserId());
                chatSession.setFromUserNickName(contactBean.getNickName());
                chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
                chatSession.setNotReadCount(0);
                chatSession.setChatType("chat");
                chatSession.setType("msg_type_text");
                chatSession.setIsdispose("0");
                chatSession.setTime(DateUtils.getCurrTime());
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImTabChatActivity.class);
                intent.putExtra("chatList", (Serializable) sessionList);
                intent.putExtra("type", "contact");
                intent.putExtra("ChatSessionBean", chatSession);
                startActivity(intent);
            }else {
                List<Long> userIds = new ArrayList<>();
                userIds.add(contactBean.getUserId());
                Tools.jump2BoobuzPage(getActivity(), userIds, contactBean.getUserId(), false, true, 0);
            }

        } else {
            Intent i = new Intent(getActivity(), ImTabChatActivity.class);
            ChatSessionBean chat = new ChatSessionBean();
            // The group's JID is read from the getCity field, as in the share action of
            // onItemLongClick, and the room id from getUserId.
            chat.setFromJid(contactBean.getCity());
            chat.setRoomName(contactBean.getNickName());
            chat.setFromUserId(SettingUtil.getInstance().getUserId());
            chat.setRoomID(contactBean.getUserId());
            chat.setContent("");
            chat.setType("msg_type_text");
            chat.setIsdispose("0");
            chat.setChatType("groupChat");
            chat.setNotReadCount(0);
            chat.setTime(DateUtils.getCurrTime());
            i.putExtra("ChatSessionBean", chat);
            i.putExtra("isFromNavi", isFromNavi);
            i.putExtra("type", "contact");
            i.putExtra("chatList", (Serializable) sessionList);
            getActivity().startActivity(i);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ContactBean contactBean;
        // Positions below the header count are the add-friends and call-center headers. Returning
        // false leaves the long press unconsumed.
        if(position < mListView.getHeaderViewsCount()){
            return false;
        }else {
            contactBean = (ContactBean) mContactAdapter.getItem(position - mListView.getHeaderViewsCount());
        }
        // Type 7 rows get a group share dialog and consume the press; letter rows return false;
        // all other rows get the share, settings and delete menu.
        if (contactBean.getType() == 7) {//type==7 is a group
            final GroupSetDialog groupSetDialog = new GroupSetDialog(getActivity());
            // unnamed groups carry this prefix in their name
            if(contactBean.getNickName().startsWith("%-1*!")){
                groupSetDialog.setTitleText(R.string.sDefaultGroupName);
            }else {
                groupSetDialog.setTitleText(contactBean.getNickName());
            }
            groupSetDialog.setOnDialogClickListener(new GroupSetDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    if(id == com.synoria.worldlist.R.id.share){//群名片
                        InfoBarItem infoBar = new InfoBarItem();
                        infoBar.m_OrigPoitype = 175;
                        infoBar.roomId = contactBean.getUserId();
                        infoBar.roomName = contactBean.getNickName();
                        infoBar.roomJid = contactBean.getCity();
                        Tools.sharePoi(getActivity(),infoBar);
                        groupSetDialog.dismiss();
                    }else if(id == R.id.cancel){
                        groupSetDialog.dismiss();
                    }
                }
            });
            groupSetDialog.show();
            return true;
        }
        // Stays empty when the contact has no nickname, giving the menu a blank title.
        String nickName = "";
        if (contactBean.isbLetter()){
            return false;
        }
        hDialog = new GeneralDialog(getActivity());
        if (!TextUtils.isEmpty(contactBean.getNickName())) {
            nickName = contactBean.getNickName();
        }
        String[] menus;
        // Menu index 0 shares, index 1 opens contact settings, index 2 asks before deleting; the
        // switch below follows this order.
        menus = new String[]{getString(R.string.sShare), getString(R.string.sChatSettings), getString(R.string.sChatDeleteContact)};
        hDialog.setCancelStr(R.string.sCancel);
        hDialog.setTitleStr(nickName);
        hDialog.setItems(menus, new GeneralDialog.OnDilagItemClickLister()
        {
            @Override
            public void onClick(int position)
            {
                switch (position)
                {
                    case 0:
                        // The share item carries the contact's user id, nickname and avatar URL.
                        InfoBarItem infoBar = new InfoBarItem();
                        infoBar.m_OrigPoitype = 171;
                        infoBar.m_lBoobuzUserId = contactBean.getUserId();
                        infoBar.nickName = contactBean.getNickName();
                        infoBar.userAvatar = contactBean.getAvatarUrl();
                        Tools.sharePoi(getActivity(),infoBar);
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), NewContactSettingActivity.class);
                        intent.putExtra("userId", contactBean.getUserId());
                        startActivity(intent);
                        hDialog.dismiss();
                        break;
                    // Deletion starts only from the confirmation dialog's positive button; the
                    // negative button just closes it.
                    case 2:

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.sChatDeleteContactTip)).setPositiveButton(R.string.sDelete, new DialogInterface.OnClickListener() { //设置按钮监听
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteContact(contactBean);
                            }

                        }).setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() { //设置按钮监听
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create();//创建对话框
                        builder.show();

                        hDialog.dismiss();
                        break;
                    default:
                        break;
                }
                // Closes the menu after any choice, including share, which does not close it
                // itself.
                hDialog.dismiss();
            }
        });
        hDialog.show();
        return true;
    }


}
