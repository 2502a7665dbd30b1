/*
 * Shows two lists on one screen: pending new-friend requests built from chat sessions, and friend
 * invitations stored in a local table. Each list is hidden when empty, and a shared empty view
 * appears when both are. onCreateView registers two broadcast receivers and builds the views.
 * onResume and every "db.chat.action.unread.msg" broadcast run loadData, which reads the databases
 * on a background thread and then updates the fields and adapters on the main thread. A refusal
 * broadcast deletes the matching invitation and sends the unread broadcast, which triggers a
 * reload. Long-pressing an invitation offers deletion through a dialog.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.adapters.InvitedFriendsAdapter;
import com.synoria.chat.adapters.NewFriendsAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.FriendReciver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.InvitedFriendsBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.views.DelDialog;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewFriendFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach from getActivity(). Both receivers are registered on it in onCreateView and
     * unregistered from it in onDestroy, so the same instance must serve both calls.
     */
    private Activity mContext;
    private View noResultView;
    private ListView mListView;
    private ListView invitedListView;
    private View newFriendsLayout;
    private View invitedFriendsLayout;
    private NewFriendsAdapter mNewFrindAdapter;
    private InvitedFriendsAdapter invitedFriendsAdapter;
    /**
     * Both list fields are replaced by each load's onPostExecute. The item click handlers index
     * into them by position, which matches the rows because the same list objects are handed to
     * the adapters.
     */
    private List<ContactBean> newFriendList;
    private List<InvitedFriendsBean> invitedFriendList;
    /**
     * Each receiver is created at most once per fragment instance, because onCreateView checks for
     * null first; a recreated view does not register a second one.
     */
    ChatDbChangeReceiver dbChangeReceiver;
    FriendReciver friendReciver;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }
    /**
     * Handles only the refusal action. The user id defaults to 0 when the extra is absent. The row
     * is removed by the pair of current user and refusing user. The rebroadcast unread action
     * reaches dbChangeReceiver and reloads, so the list catches up without touching the adapter
     * here.
     */
    FriendReciver.FriendChangeListener friendChangeListener = new FriendReciver.FriendChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if("action.refuse.become.friend".equals(action)) {
                Debuglog.i("-----linhua--", " NewFriendFragment 拒绝添加好友 ");
                long userId = intent.getLongExtra("userId", 0);
                try {
                    if (InvitedFriendOperDb.getInstance().isExist(userId)) {
                        InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), userId);
                    }
                    Intent unreadIntent = new Intent();
                    unreadIntent.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dbChangeReceiver listens only for the unread-message action, which this fragment also
        // sends itself after a refusal and which reloads both lists.
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.unread.msg");
        if (dbChangeReceiver == null) {
            dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
            mContext.registerReceiver(dbChangeReceiver, filterIntent);
        }
        if (friendReciver == null) {
            friendReciver = new FriendReciver(friendChangeListener);
            IntentFilter refuseFileter = new IntentFilter();
            refuseFileter.addAction("action.refuse.become.friend");
            mContext.registerReceiver(friendReciver,  refuseFileter);
        }
        // onResume runs after onCreateView, so the views bound in initView exist before the first
        // loadData result touches them in onPostExecute.
        View view = inflater.inflate(R.layout.activity_new_friends_list, container, false);
        initView(view);
        return view;
    }

    /**
     * Every matching broadcast starts a separate loadData task. When several run at once, the last
     * to finish decides what is shown.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers were registered in onCreateView but are released only here. They stay
        // active while the view is destroyed and recreated, until the fragment itself is
        // destroyed.
        mContext.unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
        if(null != friendReciver) {
            mContext.unregisterReceiver(friendReciver);
            friendReciver = null;
        }
    }
    /**
     * Binds the header, the two list sections and the empty view. The top_layout header is hidden,
     * while the img_add button is made visible and routed to onClick, which opens
     * AddFriendActivity.
     */
    private void initView(View view) {
        View addView = view.findViewById(com.login.R.id.img_add);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);

        mListView = (ListView)view.findViewById(R.id.listView);
        newFriendsLayout = view.findViewById(R.id.layout_new_friend);
        invitedListView = (ListView)view.findViewById(R.id.listview_invited);
        invitedFriendsLayout = view.findViewById(R.id.layout_invited_friend);
        view.findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        ((TextView)view.findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sChatNewFriends);
        noResultView =  view.findViewById(com.login.R.id.no_result_view);
        view.findViewById(com.login.R.id.top_layout).setVisibility(View.GONE);

        // newFriendList may still be null before the first load. Later loads feed this same
        // adapter through setDatas instead of replacing it.
        mNewFrindAdapter = new NewFriendsAdapter(mContext,newFriendList);
        mListView.setAdapter(mNewFrindAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ContactBean contactBean = newFriendList.get(position);
                ContactLogic.getInstance().jump2contactInfoPage(mContext, contactBean.getUserId(), null, null, 0);
            }
        });
        // Sends every invited user id together with the tapped one. For example, with invitations
        // a, b and c, tapping the second passes [a, b, c] and b.
        invitedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                InvitedFriendsBean bean = invitedFriendList.get(i);
                List<Long> userIdList = new ArrayList<>();
                for (int j = 0; j < invitedFriendList.size(); j++) {
                    userIdList.add(invitedFriendList.get(j).getUserId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, bean.getUserId(), null);

            }
        });
        // Returns true only when a dialog was shown, which consumes the long press.
        invitedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final InvitedFriendsBean bean = invitedFriendList.get(position);
                boolean result = false;
                if (bean != null) {
                    final DelDialog delDialog = new DelDialog(mContext);
                    delDialog.showDelDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int btnId) {
                            if (btnId == R.id.del_view) {
                                delDialog.dismiss();
                                try {
                                    // Deletes by row id. Any exception is swallowed, and the row
                                    // is still removed from the shown list below.
                                    DbUtilDao.getDb().deleteById(InvitedFriendsBean.class, bean.id);
                                } catch (Exception e) {
                                }
                                // The row is removed by the bean captured at the long click, so a
                                // list replaced while the dialog was open loses no other row.
                                invitedFriendList.remove(bean);
                                invitedFriendsAdapter.notifyDataSetChanged();
                                // Hides the section at once instead of waiting for the reload to
                                // finish.
                                if (invitedFriendList.size() == 0) {
                                    invitedFriendsLayout.setVisibility(View.GONE);
                                }
                                // The reload reads the table again, so the screen ends up matching
                                // the database even if the delete above did not take effect.
                                loadData();
                            } else if (btnId == com.login.R.id.cancel_view) {
                                delDialog.dismiss();
                            }
                        }
                    });
                    result = true;
                }
                return result;
            }
        });
    }

    private void loadData() {
        // The database queries run in doInBackground. The two lists come back in a map under the
        // keys "new_friend" and "invited_friend", which onPostExecute reads back with casts.
        new AsyncTask<String, Void, Map<String, Object>>() {

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> maps = new HashMap<String, Object>();
                // The returned sessions are the pending requests; a null or empty result gives an
                // empty list.
                List<ChatSessionBean> list = ChatOperDb.getInstance().findNewFriends();
                // These lists are built locally here. onPostExecute assigns the fields from the
                // returned map.
                List<ContactBean> newFriendList = new ArrayList<>();
                // Each session whose sender is already a contact is deleted from the database
                // instead of listed, so it is removed on a later load. Each remaining session
                // becomes a ContactBean of type 1, owned by the current user, that keeps its
                // session.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ChatSessionBean chatSessionBean = list.get(i);
                        boolean isExist = ContactOperDb.getInstance().isExistContact(
                                chatSessionBean.getFromUserId());
                        if (isExist) {
                            ChatOperDb.getInstance().delNewFriend(chatSessionBean.getId());
                        } else {
                            ContactBean bean = new ContactBean();
                            bean.setUserId(chatSessionBean.getFromUserId());
                            bean.setOwnerId(SettingUtil.getInstance().getUserId());
                            bean.setType(1);
                            bean.setChatSessionBean(chatSessionBean);
                            newFriendList.add(bean);
                        }
                    }
                }
                maps.put("new_friend", newFriendList);
                // This list may be null when the query returns null. It is stored in the map as
                // is, and onPostExecute checks for null.
                List<InvitedFriendsBean> invitedFriendList = InvitedFriendOperDb.getInstance().getInvitedFriends();
                if (invitedFriendList != null && invitedFriendList.size() > 0) {
                    // Drop invitations from users who are already contacts
                    Iterator<InvitedFriendsBean> iterator = invitedFriendList.iterator();
                    while (iterator.hasNext()) {
                        InvitedFriendsBean bean = iterator.next();
                        boolean isExist = ContactOperDb.getInstance().isExistContact(
                                bean.getUserId());
                        if (isExist) {
                            // Removes the stored invitation as well as the entry in the returned
                            // list, so the stale row is not read again on the next load.
                            InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), bean.getUserId());
                            iterator.remove();
                        }
                    }
                }
                maps.put("invited_friend", invitedFriendList);
                return maps;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                newFriendList = (List<ContactBean>) result.get("new_friend");
                invitedFriendList = (List<InvitedFriendsBean>) result.get("invited_friend");
                // The empty view appears only when both lists are null or empty. For example, zero
                // requests and two invitations hide the empty view and the new-friend section and
                // show the invited section.
                if ((null != newFriendList && newFriendList.size() > 0) || (null != invitedFriendList && invitedFriendList.size() > 0)) {
                    noResultView.setVisibility(View.GONE);
                } else {
                    noResultView.setVisibility(View.VISIBLE);
                }

                if (null != newFriendList && newFriendList.size() > 0) {
                    if(mNewFrindAdapter != null) {
                        // The adapter check guards a load that finishes before initView has
                        // created it.
                        mNewFrindAdapter.setDatas(newFriendList);
                    }

                    newFriendsLayout.setVisibility(View.VISIBLE);
                } else {
                    newFriendsLayout.setVisibility(View.GONE);
                }

                if (null != invitedFriendList && invitedFriendList.size() > 0) {
                    invitedFriendsLayout.setVisibility(View.VISIBLE);
                    // A new InvitedFriendsAdapter is built on every non-empty load, unlike the
                    // new-friend adapter, which is reused. The long-click handler notifies
                    // whichever adapter is current.
                    invitedFriendsAdapter = new InvitedFriendsAdapter(getActivity(), invitedFriendList);
                    invitedListView.setAdapter(invitedFriendsAdapter);
                } else {
                    invitedFriendsLayout.setVisibility(View.GONE);
                }

            }

        }.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Of the two header buttons, only img_add does anything: it opens AddFriendActivity.
        switch (v.getId()){
            case com.login.R.id.btnBack:
                break;
            case com.login.R.id.img_add:
                Intent intent = new Intent(mContext, AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up database changes made while another screen was in
        // front.
        loadData();
    }
}
