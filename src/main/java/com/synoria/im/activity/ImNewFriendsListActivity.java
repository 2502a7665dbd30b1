package com.synoria.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.UserSaveBean;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.FriendReciver;
import com.synoria.chat.views.NewFriendDialog;
import com.synoria.db.OperDb;
import com.synoria.im.adapter.ImFriendsAdapter;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.login.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows two sections: pending friend requests and contacts this user has invited. Both are
 * reloaded from ImDb whenever an unread-message broadcast arrives, so every accept, refuse or
 * delete only needs to send that broadcast to refresh this screen.
 */
public class ImNewFriendsListActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private List<BaseContactBean> newFriendList;
    private List<BaseContactBean> invitedFriendList;
    private ImFriendsAdapter mNewFrindAdapter;
    private ImFriendsAdapter invitedFriendsAdapter;
    private View newFriendsLayout;
    private View invitedFriendsLayout;
    private ListView invitedListView;
    private View noResultView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_new_friends_list);
        Tools.setStatusBarStyle(this, 0, true);
        // Accept, refuse and delete all send this action once ImDb has changed, and
        // dbChangeListener answers it by calling loadData.
        IntentFilter filter = new IntentFilter();
        filter.addAction("db.chat.action.unread.msg");
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        registerReceiver(dbChangeReceiver, filter);

        // Refuse and agree events for friend requests arrive here; friendChangeListener updates
        // ImDb and then sends the unread-message action again.
        friendReciver = new FriendReciver(friendChangeListener);
        IntentFilter friendReciverFilter = new IntentFilter();
        friendReciverFilter.addAction("action.refuse.become.friend");
        friendReciverFilter.addAction("action.agree.become.friend");
        registerReceiver(friendReciver, friendReciverFilter);

        initView();
        loadData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, so changes made on other
        // screens show up.
        loadData();
    }

    private void initView(){
        View btnAdd = findViewById(R.id.img_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.top_bar_title);
        tvTitle.setText(R.string.sChatNewFriends);

        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
        newFriendsLayout = findViewById(com.synoria.worldlist.R.id.layout_new_friend);
        invitedListView = (ListView) findViewById(com.synoria.worldlist.R.id.listview_invited);
        invitedFriendsLayout = findViewById(com.synoria.worldlist.R.id.layout_invited_friend);

        findViewById(R.id.btnBack).setOnClickListener(this);
        noResultView = findViewById(R.id.no_result_view);


        //显示所有未回复的新的朋友
        mNewFrindAdapter = new ImFriendsAdapter(this, newFriendList);
        mListView.setAdapter(mNewFrindAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the field, which loadData replaces on each reload and passes to
                // the adapter through setDatas.
                final BaseContactBean baseContactBean = newFriendList.get(position);
                final NewFriendDialog newFriendDialog = new NewFriendDialog(ImNewFriendsListActivity.this);
                // The title takes the user name from OperDb here, while the long-press dialog uses
                // bean.name.
                final UserSaveBean userSaveBean = OperDb.getInstance().getUserInfoById(baseContactBean.rid);
                String titleString = String.format(ImNewFriendsListActivity.this.getString(R.string.sNewMatchButton), userSaveBean.getUserName());
                newFriendDialog.setTitleText(titleString);
                newFriendDialog.setAddFriendInterfaceMonitor(new NewFriendDialog.AddFriendInterfaceMonitor(){
                    @Override
                    public void AcceptListener() {
                        agreeFriend(baseContactBean);
                        newFriendDialog.dismiss();
                    }
                    @Override
                    public void RefuseListener() {
                        refuseFriend(baseContactBean);
                        newFriendDialog.dismiss();
                    }
                    @Override
                    public void HomepageListener() {
                        newFriendDialog.dismiss();
                        ContactLogic.getInstance().jump2contactInfoPage(ImNewFriendsListActivity.this, baseContactBean.rid, null, null , 0);
                    }
                });
                newFriendDialog.show();
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final BaseContactBean baseContactBean = newFriendList.get(position);
                final NewFriendDialog newFriendDialog = new NewFriendDialog(ImNewFriendsListActivity.this);
                String titleString = String.format(ImNewFriendsListActivity.this.getString(R.string.sNewMatchButton), baseContactBean.name);
                newFriendDialog.setTitleText(titleString);
                newFriendDialog.setAddFriendInterfaceMonitor(new NewFriendDialog.AddFriendInterfaceMonitor(){
                    @Override
                    public void AcceptListener() {
                        agreeFriend(baseContactBean);
                        newFriendDialog.dismiss();
                    }
                    @Override
                    public void RefuseListener() {
                        refuseFriend(baseContactBean);
                        newFriendDialog.dismiss();
                    }
                    @Override
                    public void HomepageListener() {
                        newFriendDialog.dismiss();
                        ContactLogic.getInstance().jump2contactInfoPage(ImNewFriendsListActivity.this, baseContactBean.rid, null, null ,0);
                    }
                });
                newFriendDialog.show();
                return true;
            }
        });


        invitedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseContactBean baseContactBean = invitedFriendList.get(position);
                // Every invited rid is passed along with the tapped rid, not just the tapped one.
                List<Long> topIds = new ArrayList<>();
                for (int i = 0; i < invitedFriendList.size(); i++) {
                    BaseContactBean bean = invitedFriendList.get(i);
                    topIds.add(bean.rid);
                }
                ContactLogic.jump2ContactInfopage(ImNewFriendsListActivity.this,topIds,baseContactBean.rid,null);
            }
        });




        // Long-press offers deletion. Returning true consumes the event so the click handler does
        // not also run; a null bean returns false.
        invitedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final BaseContactBean bean = invitedFriendList.get(position);
                if(bean != null){
                    final DelDialog delDialog = new DelDialog(ImNewFriendsListActivity.this);
                    delDialog.showDelDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int status) {
                            if (status == com.synoria.worldlist.R.id.del_view) {
                                delDialog.dismiss();
                                DialogShowLogic.showDialog(ImNewFriendsListActivity.this,getString(R.string.sProcessing),true);
                                ChatHttpImp.deleteContact(bean.rid, new ChatHttpImp.ChatCallback() {
                                    @Override
                                    public void onSuccess(Object data, boolean success) {
                                        if(success){
                                            // The local row is removed only after the server
                                            // confirms. The remove by position uses the index
                                            // captured when the long-press happened.
                                            ImDb.delInvitedFriendBean(bean.rid);


                                            invitedFriendList.remove(position);
                                            invitedFriendsAdapter.notifyDataSetChanged();
                                            // Hides the section as soon as the last invited
                                            // contact is gone, before loadData has finished.
                                            if(invitedFriendList.size() == 0){
                                                invitedFriendsLayout.setVisibility(View.GONE);
                                            }
                                            loadData();
                                        }else {
                                            Tools.showToast(R.string.sDeleteFail);
                                        }
                                        DialogShowLogic.dimissDialog();
                                    }

                                    @Override
                                    public void onFailure(Exception e, String msg) {
                                        DialogShowLogic.dimissDialog();
                                        Tools.showToast(R.string.sDeleteFail);
                                    }
                                });

                            } else if (status == R.id.cancel_view) {
                                delDialog.dismiss();
                            }
                        }
                    });
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    private void loadData(){
        // Both lists are read from ImDb in the background and stored straight into the fields. The
        // returned map is always empty and only marks completion.
        new AsyncTask<String, Void, Map<String, Object>>(){

            @Override
            protected Map<String, Object> doInBackground(String... param) {
                Map<String, Object> resultMap = new HashMap<>();
                newFriendList = ImDb.getNewFriendList();
                invitedFriendList = ImDb.getMeInvitedFriends();

                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> resultMap)
            {
                super.onPostExecute(resultMap);
                // The empty view appears only when both lists are null or empty.
                if((newFriendList != null && newFriendList.size() > 0) || (invitedFriendList != null && invitedFriendList.size() > 0)){
                    noResultView.setVisibility(View.GONE);
                }else {
                    noResultView.setVisibility(View.VISIBLE);
                }

                if(newFriendList != null && newFriendList.size() > 0){
                    // The new-friend adapter is reused and given fresh data, while the invited
                    // adapter is rebuilt and re-attached on every load.
                    if (mNewFrindAdapter != null){
                        mNewFrindAdapter.setDatas(newFriendList);
                    }
                    newFriendsLayout.setVisibility(View.VISIBLE);
                }else {
                    newFriendsLayout.setVisibility(View.GONE);
                }

                if(invitedFriendList != null && invitedFriendList.size() > 0){
                    invitedFriendsLayout.setVisibility(View.VISIBLE);
                    invitedFriendsAdapter = new ImFriendsAdapter(ImNewFriendsListActivity.this, invitedFriendList);
                    invitedListView.setAdapter(invitedFriendsAdapter);
                }else {
                    invitedFriendsLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    ChatDbChangeReceiver dbChangeReceiver;
    FriendReciver friendReciver;

    /**
     * Refuse deletes the invited row for userId, which defaults to 0 when the extra is missing.
     * Both branches then send the unread-message action so that listeners reload.
     */
    FriendReciver.FriendChangeListener friendChangeListener = new FriendReciver.FriendChangeListener(){

        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if("action.refuse.become.friend".equals(action)){
                Debuglog.i("-----newfriends--"," NewFriendFragment 拒绝添加好友 ");
                long id = intent.getLongExtra("userId",0);
                try {
                    ImDb.delInvitedFriendBean(id);
                    Intent intent1 = new Intent();
                    intent1.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(intent1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("action.agree.become.friend".equals(action)){
                intent.getLongExtra("userId",0);

                Intent intent1 = new Intent();
                intent1.setAction("db.chat.action.unread.msg");
                SynoriaApplication.getInstance().sendBroadcast(intent1);

            }
        }
    };

    /**
     * Any unread-message broadcast reloads both lists.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener(){

        @Override
        public void onChange(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dbChangeReceiver is always registered in onCreate, so it is unregistered without a null
        // check.
        this.unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
        if (friendReciver != null){
            this.unregisterReceiver(friendReciver);
            friendReciver =  null;
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnBack){
            finish();
        }else if(id == R.id.img_add){
            Intent intent = new Intent(this, AddFriendActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Message codes for mHanler. Each one dismisses the progress dialog, and only AGREE_FAIL also
     * shows a toast.
     */
    private final int REFUSE_SUCCESS = 18;
    private final int REFUSE_FAIL = 19;
    private final int AGREE_SUCCESS = 20;
    private final int AGREE_FAIL = 21;

    /**
     * The handler binds to the looper of the thread that creates it, which is the thread that
     * builds the activity, so its callbacks touch the dialog on that thread.
     */
    Handler mHanler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFUSE_SUCCESS:
                    DialogShowLogic.dimissDialog();
                    break;
                case REFUSE_FAIL:
                    DialogShowLogic.dimissDialog();
                    break;
                case AGREE_SUCCESS:
                    DialogShowLogic.dimissDialog();
                    break;
                case AGREE_FAIL:
                    Tools.showToast(R.string.sAddFail);
                    DialogShowLogic.dimissDialog();
                    break;


            }

        }
    };

    /**
     * Shows a progress dialog that one of the AGREE_ messages dismisses, whether the request
     * succeeds, is rejected or fails.
     */
    private void agreeFriend(final BaseContactBean baseContactBean){

        DialogShowLogic.showDialog(this,getString(R.string.sProcessing),true);
        ChatHttpImp.becomeFriendRequest(3, baseContactBean.rid, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean success) {
                if (success){
                    // The ImDb insert, the broadcast and the page jump run on a new worker thread.
                    // Only the dialog dismissal returns through mHanler.
                    new Thread(){@Override
                        public void run() {
                            super.run();

                        // The bean is changed in place before insertion, so the same object held
                        // by the list now carries these values.
                        baseContactBean.selfId = SettingUtil.getInstance().getUserId();
                        baseContactBean.ctype = 1;
                        baseContactBean.relation = 3;
                        ImDb.insertContact(baseContactBean);

                        Intent intent = new Intent();
                        intent.setAction("db.chat.action.unread.msg");
                        SynoriaApplication.getInstance().sendBroadcast(intent);

                        List<Long> friendIds = new ArrayList<>();
                        friendIds.add(baseContactBean.rid);
                        Tools.jump2BoobuzPage(ImNewFriendsListActivity.this, friendIds, baseContactBean.rid, false, true, 4);
                        mHanler.sendEmptyMessage(AGREE_SUCCESS);}
                    }.start();
                }else {
                    mHanler.sendEmptyMessage(AGREE_FAIL);
                }
            }
            @Override
            public void onFailure(Exception e, String msg) {
                mHanler.sendEmptyMessage(AGREE_FAIL);
            }
        });
    }

    /**
     * On success the invited row is deleted locally and the unread-message broadcast triggers a
     * reload. The REFUSE_ codes only close the dialog.
     */
    private void refuseFriend(final BaseContactBean baseContactBean){
        DialogShowLogic.showDialog(this,getString(R.string.sProcessing),true);
        ChatHttpImp.becomeFriendRequest(2, baseContactBean.rid, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean success) {
                if (success){
                    ImDb.delInvitedFriendBean(baseContactBean.rid);

                    Intent intent = new Intent();
                    intent.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                    mHanler.sendEmptyMessage(REFUSE_SUCCESS);
                }else {
                    mHanler.sendEmptyMessage(REFUSE_FAIL);
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                mHanler.sendEmptyMessage(REFUSE_FAIL);
            }
        });
    }
}
