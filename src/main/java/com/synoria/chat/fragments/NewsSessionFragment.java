/*
 * Shows the chat sessions in a ListView whose first row is a network status header, loads them
 * from the chat database on a background task, and reloads them whenever a session or message
 * broadcast arrives, while draft broadcasts only redraw the rows. Tapping a session opens the chat
 * activity with the whole list and the tapped index, and a long press opens a bottom dialog that
 * deletes the session through HistoryRecordLogic. Receivers are registered on the attached
 * activity in onCreateView and unregistered in onDestroy. The adapter built in onCreateView must
 * exist before initData delivers its result or any broadcast arrives.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.chat.adapters.SessionAdapter;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.ChatDraftChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.VersionDef;
import com.synoria.views.NetworkStatusView;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class NewsSessionFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listview;
    private SessionAdapter mAdapter;
    private List<ChatSessionBean> sessionList;
    /**
     * Set in onAttach; receivers are both registered and unregistered on this same activity, so
     * the two calls use one context.
     */
    private Activity mActivity;
    private ChatDbChangeReceiver dbChangeReceiver;
    private ChatDraftChangeReceiver draftChangeReceiver;
    /**
     * Any session, message or multi-message broadcast triggers a full reload from the database
     * rather than a patch of the current list.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            initData();
        }

    };
    /**
     * Redraws from the list already held instead of querying the database again.
     */
    private ChatDraftChangeReceiver.DbDraftChangeListener draftChangeListener = new ChatDraftChangeReceiver.DbDraftChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }

    };
    /**
     * Kept as a field so onConfigurationChanged can rebuild the dialog shown by the latest long
     * press.
     */
    private DialogUtil dialog;
    private String roomName = "%-1*!";
    private boolean isFromNavi;
    private NetworkStatusView networkStatusView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads isFromNavi first; getArguments must not be null here, and a missing key gives
        // false.
        getArgumentsData();
        // onCreateView can run again for the same fragment instance, so the previous view's
        // receivers are removed before new ones are made; both receivers are assigned together, so
        // a non-null dbChangeReceiver means the draft one is set too.
        if (dbChangeReceiver != null) {
            mActivity.unregisterReceiver(dbChangeReceiver);
            mActivity.unregisterReceiver(draftChangeReceiver);
        }
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("db.chat.action.session");
        filter.addAction("db.chat.action.msg");
        filter.addAction("db.chat.action.multi.msg");
        // Receivers from an earlier view are unregistered above, and the last ones registered here
        // are unregistered in onDestroy, so the places must stay paired.
        mActivity.registerReceiver(dbChangeReceiver, filter);
        draftChangeReceiver = new ChatDraftChangeReceiver(draftChangeListener);
        IntentFilter draftFilter = new IntentFilter();
        draftFilter.addAction("db.chat.draft.action.session");
        mActivity.registerReceiver(draftChangeReceiver, draftFilter);
        View view = inflater.inflate(R.layout.fragment_chat_session, container, false);
        listview = (ListView) view.findViewById(R.id.session_listview);
        networkStatusView = new NetworkStatusView(mActivity);
        // Added before setAdapter, so every position is shifted by one: position 0 is this header
        // and session i sits at position i + 1.
        listview.addHeaderView(networkStatusView);
        // On the first creation sessionList is still null because initData runs later in
        // onActivityCreated; the loaded data reaches the adapter through setDatas.
        mAdapter = new SessionAdapter(mActivity, sessionList);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * The anonymous AsyncTask holds a reference to this fragment, which is what the lint
     * suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
	private void initData() {
        // The query runs on a background thread and the result is assigned in onPostExecute on the
        // main thread, so sessionList is only replaced on the thread that reads it in the click
        // handlers.
        new AsyncTask<String, Void, List<ChatSessionBean>>() {

            @Override
            protected List<ChatSessionBean> doInBackground(String... params) {
                return ChatOperDb.getInstance().findAllSessions();
            }

            @Override
            protected void onPostExecute(List<ChatSessionBean> result) {
                super.onPostExecute(result);
                sessionList = result;
                // sessionList and the adapter are set from the same result, so the positions used
                // in the click handlers index the list the rows show.
                mAdapter.setDatas(sessionList);
            }

        }.execute("hkjshk");

    }



    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows and refreshes the header's network status each time the fragment
        // returns to the foreground, without a database query.
        mAdapter.notifyDataSetChanged();
        networkStatusView.setStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog != null) {
            // Rebuilds the dialog against the current activity with the same bottom gravity and
            // zero values it was created with.
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the network status header
        if (position == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, ImTabChatActivity.class);
        // The whole list goes to the chat activity with the tapped index minus the header; for
        // example, tapping position 3 sends 2. The cast requires the list from findAllSessions to
        // be Serializable.
        intent.putExtra("chatList", (Serializable) sessionList);
        intent.putExtra("position", position - 1);
        intent.putExtra("isFromNavi", isFromNavi);
        startActivity(intent);
        // Must follow startActivity so the custom enter and exit animations apply to that
        // transition.
        getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    private void getArgumentsData() {
        isFromNavi = getArguments().getBoolean("isFromNavi");
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returning false for the header leaves the long press unconsumed; every session row
        // returns true.
        if (position == 0)
            return false;
        // Captured as final so the dialog callback deletes the session that was pressed, even if
        // sessionList is reloaded before a button is tapped.
        final ChatSessionBean sessionBean = sessionList.get(position - 1);
        int[] idArrays = {R.id.del_view, com.login.R.id.cancel_view};
        dialog = new DialogUtil(mActivity, R.layout.del_session_dialog_view, idArrays, Gravity.BOTTOM, 0, 0, 0, 0);
        dialog.showDialog(new DialogUtil.DialogCallback() {

            @Override
            public void onClickBack(int viewId) {
                if (viewId == R.id.del_view) {
                    // Group and call-center sessions are both deleted as group chats by room JID.
                    // One-to-one chats build the JID from the user id and the XMPP service name;
                    // for example, user 42 gives 42@ followed by that name. Any other chat type
                    // only closes the dialog.
                    if ("groupChat".equals(sessionBean.getChatType()) || "callcenterChat".equals(sessionBean.getChatType())) {
                        HistoryRecordLogic.getInstance().delSession(sessionBean.getRoomJid(), 0, true, "groupChat");
                    } else if ("chat".equals(sessionBean.getChatType())) {
                        HistoryRecordLogic.getInstance().delSession(sessionBean.getFromUserId() + "@" + VersionDef.XMPP_SERVICE_NAME, sessionBean.getFromUserId(), false, "chat");
                    }
                    dialog.dismiss();
                } else if (viewId == com.login.R.id.cancel_view) {
                    dialog.dismiss();
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the header view's resources are released
        // afterwards.
        mActivity.unregisterReceiver(dbChangeReceiver);
        mActivity.unregisterReceiver(draftChangeReceiver);
        networkStatusView.recycle();
    }


}
