/*
 * Shows the signed-in user's conversations as a vertical list, loading them from ImDb on a
 * background task and handing the result to the adapter on the main thread. Two broadcast
 * receivers, registered on the activity context each time the view is created, keep the list
 * current. A change to the session table or to a last message reloads the whole list, while a
 * draft change only redraws the rows already shown. Both receivers are unregistered in onDestroy.
 */
package com.synoria.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.ChatDraftChangeReceiver;
import com.synoria.im.adapter.ImConversationAdapter;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.views.NetworkStatusView;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * 会话列表
 */
public class ImConversationFragment extends Fragment {
    /**
     * Key under which newInstance stores its string argument and onCreate reads it back.
     */
    public static final String ARGUMENT = "argument";
    private String mArgument;
    private List<ConversationBean> conversationList;
    private Context mActivity;
    RecyclerView mRecyclerView;
    LinearLayoutManager linearLayoutManager;
    private ImConversationAdapter mAdapter;
    private ChatDbChangeReceiver dbChangeReceiver;
    private ChatDraftChangeReceiver draftChangeReceiver;
    /**
     * Read from the arguments under "isFromNavi"; newInstance never sets that key, and
     * Bundle.getBoolean returns false when it is absent.
     */
    private boolean isFromNavi;
    private NetworkStatusView networkStatusView;

    public static ImConversationFragment newInstance(String param1) {
        ImConversationFragment fragment = new ImConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ImConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used later as the context for the layout manager, the adapter,
        // and the registering and unregistering of receivers.
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null){
            mArgument = bundle.getString(ARGUMENT);
            isFromNavi = bundle.getBoolean("isFromNavi");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);

        mRecyclerView = view.findViewById(com.login.R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data and is filled when initData's task finishes; stable IDs
        // must be set before setAdapter, because RecyclerView rejects the change once the adapter
        // has observers.
        mAdapter = new ImConversationAdapter(mActivity, null);
        mAdapter.setHasStableIds(true);
        networkStatusView = view.findViewById(R.id.network_statu_view);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1, 2, true));

        // onCreateView can run again for the same fragment instance, so any receivers from an
        // earlier pass are unregistered first; otherwise the activity would hold two registrations
        // and every broadcast would trigger two reloads.
        if (dbChangeReceiver != null) {
            mActivity.unregisterReceiver(dbChangeReceiver);
        }
        if (draftChangeReceiver != null) {
            mActivity.unregisterReceiver(draftChangeReceiver);
        }
        // Both database actions go to one receiver, and its listener reloads everything, so either
        // kind of change leads to the same full query.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter dbFilter = new IntentFilter();
        dbFilter.addAction("db.chat.action.session");//监听对话表结构变化
        dbFilter.addAction("db.chat.action.msg");//最后一条消息变化
        mActivity.registerReceiver(dbChangeReceiver, dbFilter);

        draftChangeReceiver = new ChatDraftChangeReceiver(draftChangeListener);
        IntentFilter draftFilter = new IntentFilter();
        draftFilter.addAction("db.chat.draft.action.session");
        mActivity.registerReceiver(draftChangeReceiver, draftFilter);

        // The first load starts only after the receivers are registered, so a change that is
        // broadcast while the query runs still triggers a later reload.
        initData();
        return view;
    }


    /**
     * Each call starts a new task that runs ImDb.getAllConversation off the main thread, stores
     * the result in conversationList, and hands it to the adapter on the main thread; several
     * quick changes start one query each.
     */
    private void initData(){
        new AsyncTask<String, Void, List<ConversationBean>>() {
            @Override
            protected List<ConversationBean> doInBackground(String... params) {
                conversationList = ImDb.getAllConversation();
                return conversationList;
            }

            @Override
            protected void onPostExecute(List<ConversationBean> conversationBeans) {
                super.onPostExecute(conversationBeans);
                mAdapter.setDatas(conversationBeans);
            }

        }.execute();
    }

    /***
     * 会话表或最后一条消息有变化时，整体重新加载数据
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            // Broadcasts without an action are ignored; any other broadcast from the two
            // registered actions reloads the list.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            initData();
        }
    };

    private ChatDraftChangeReceiver.DbDraftChangeListener draftChangeListener = new ChatDraftChangeReceiver.DbDraftChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            // Unlike dbChangeListener, this does not query the database again; it only asks the
            // adapter to rebind the rows it already holds.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered on the same context that registered it, and the listener
        // fields are cleared afterwards.
        mActivity.unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
        mActivity.unregisterReceiver(draftChangeReceiver);
        draftChangeListener = null;
        if (networkStatusView != null){
            networkStatusView.recycle();
        }
    }
}
