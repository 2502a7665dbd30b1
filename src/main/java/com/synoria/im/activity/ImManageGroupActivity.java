/*
 * Shows a group chat's settings screen: its name, a four-column grid of members, a do-not-disturb
 * switch, a QR-code entry and an exit action. getGroupInfo fetches the member list from the
 * server, rewrites the local member table on SynoriaApplication.singleThreadExecutor and sorts the
 * list by ct. If the request fails it reads the stored list instead. Either way the result is
 * posted to mHandler, which sets memberList and hands it to the adapter on the main thread.
 * Broadcasts about renames and member changes, and results from the rename, add and remove
 * screens, either update the title or run getGroupInfo again.
 */
package com.synoria.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.im.adapter.ImManageGroupAdapter;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.GroupQrCodeActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group settings screen for the group whose id and conversation type arrive as the "rid" and
 * "ctype" extras; every path that changes the group ends by returning the current groupName to the
 * caller.
 */
public class ImManageGroupActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameTv;
    private ImageView ivDistrub;
    private String groupName;
    private RecyclerView mRecyclerView;
    private ImManageGroupAdapter adapter;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: rename, remove
     * members, add members.
     */
    private final int NAME_CODE = 1;
    private final int DELETE_CODE = 2;
    private final int ADD_CODE = 3;
    /**
     * Group id read from the "rid" extra, 0 when absent; used as the key for every server call and
     * local database call here.
     */
    private long mRid;
    /**
     * Conversation type from the "ctype" extra, 0 when absent; 3 picks the call-center display
     * name and hides controls for non-owners, 2 only changes the adapter limit.
     */
    private int ctype;
    /**
     * Current members, assigned only in the LOCAL_DATA case of mHandler, so it stays null until
     * the first load delivers a list.
     */
    private List<GroupMemberBean> memberList;

    private ProgressBar proBarDistrub;
    /**
     * Mirrors the no-disturb switch: initialised from groupBean.isNotice, then flipped by
     * distrubSwitch callbacks and the handler's *_DISTRUB_* cases.
     */
    private boolean distrub = false;

    private ChatDbChangeReceiver dbChangeReceiver;

    /**
     * Reacts to the three actions registered in onCreate: a rename for this room updates the title
     * and SynoriaApplication.roomName, an added member triggers a full reload, and a removed
     * member is taken out of memberList locally.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if ("db.chat.action.groupname.change".equals(action)) {
                long roomId = intent.getLongExtra("groupId", 0);
                // Rename broadcasts for other groups carry a different groupId and are ignored; a
                // missing extra reads as 0.
                if (roomId == mRid) {
                    try {
                        String roomName = intent.getStringExtra("roomName");
                        SynoriaApplication.roomName = roomName;
                        nameTv.setText(roomName);
                    } catch (Exception ex) {

                    }
                }
            } else if(action.equals("db.action.add.new.group.mumber")){
                getGroupInfo();
            } else if (action.equals("db.action.remove.group.mumber")) {
                // The removed member is described by a MultiChatMsgBean whose content holds the
                // nickname; a ChatGroupMemberBean is built from room id, nickname and the current
                // user id as owner, and memberList drops the first element equal to it as
                // List.remove(Object) does before the grid redraws.
                MultiChatMsgBean multiBean = (MultiChatMsgBean) intent.getSerializableExtra("MultiChatMsgBean");
                ChatGroupMemberBean memberBean = new ChatGroupMemberBean();
                memberBean.setRoomId(multiBean.getRoomID());
                memberBean.setNickName(multiBean.getContent());
                memberBean.setOwnerId(SettingUtil.getInstance().getUserId());
                memberList.remove(memberBean);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the screen is built so that changes broadcast during
        // the first load are not missed; it is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_manage_group);
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("db.chat.action.groupname.change");
        intentFilter.addAction("db.action.add.new.group.mumber");
        intentFilter.addAction("db.action.remove.group.mumber");
        registerReceiver(dbChangeReceiver, intentFilter);
        // Order matters: getIntentData sets mRid, ctype, groupBean and groupName, which initView
        // reads; initView creates mRecyclerView, which initData uses, and initData ends by calling
        // getGroupInfo.
        getIntentData();
        initView();
        initData();
    }

    /**
     * Shows a loading dialog and asks the server for the members of mRid; every outcome except a
     * successful response without parsable JSON ends in a handler message that closes or keeps the
     * dialog.
     */
    private void getGroupInfo() {
        DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
        ChatHttpImp.getGroupMembers(mRid, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean isSuccess) {
                // Parses the response text as JSON when it is non-empty; a parse error leaves
                // jsonObject null and retCode 0.
                JSONObject jsonObject = null;
                int retCode = 0;
                if (data != null) {
                    String str = (String) data;
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            jsonObject = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            retCode = jsonObject.optInt("code");
                        }
                    }
                }

                // Success path: the database work runs on the shared single-thread executor so it
                // stays off the main thread and is ordered after earlier database tasks.
                if (isSuccess) {
                    final JSONObject finalJsonObject = jsonObject;
                    SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Stored members for this group are deleted first so the table holds
                            // only the latest response; if "obj" is missing or empty the table
                            // stays empty and parsedList stays null.
                            ImDb.delGroupMember(mRid);
                            if (null != finalJsonObject) {
                                List<GroupMemberBean> parsedList = null;
                                JSONArray resultArray = finalJsonObject.optJSONArray("obj");
                                if (null != resultArray && resultArray.length() > 0) {

                                    Gson gson = new Gson();
                                    // Gson maps each element of the "obj" array onto a
                                    // GroupMemberBean through the TypeToken list type.
                                    parsedList = (List<GroupMemberBean>) gson.fromJson(resultArray.toString(), new TypeToken<List<GroupMemberBean>>() {
                                    }.getType());

                                    // Members are saved in the order the server sent them.
                                    if (null != parsedList && parsedList.size() > 0) {
                                        ImDb.saveGroupMemberList(parsedList);
                                    }

                                    if (null != parsedList && parsedList.size() > 1) {

                                        // Only the in-memory list is then sorted by ct, ascending.
                                        Collections.sort(parsedList, new Comparator<GroupMemberBean>() {
                                            @Override
                                            public int compare(GroupMemberBean user1, GroupMemberBean user2) {
                                                // Ascending order by ct: values 30, 10, 20 become
                                                // 10, 20, 30; equal ct keeps the pair's relative
                                                // order because Collections.sort is stable.
                                                return user1.ct < user2.ct ? -1 : (user1.ct == user2.ct ? 0 : 1);
                                            }
                                        });
                                    }
                                }

                                // parsedList may be null here; the LOCAL_DATA case then keeps the
                                // previous memberList and only redraws it.
                                mHandler.sendMessage(mHandler.obtainMessage(LOCAL_DATA, parsedList));
                            }
                        }

                    });


                } else {
                    // Codes 23 and 11 both mean the user is shown the removed-from-group message
                    // instead of a member list.
                    if(retCode == 23){
                        mHandler.sendMessage(mHandler.obtainMessage(NO_GROUP_MEMBER, getString(R.string.sRemoveFromGroup)));
                    }else if(retCode==11){
                        mHandler.sendMessage(mHandler.obtainMessage(NO_GROUP_MEMBER, getString(R.string.sRemoveFromGroup)));
                    }else{
                        // Any other failure code posts LOCAL_DATA without a list, so the dialog
                        // closes and the grid shows whatever memberList already held.
                        mHandler.sendEmptyMessage(LOCAL_DATA);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                // Network failure falls back to the members saved by an earlier successful load.
                SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<GroupMemberBean> storedList = ImDb.getGroupMemberList(mRid);
                        // No stored members: FAIL only closes the loading dialog, leaving the grid
                        // as it was.
                        if(null == storedList || storedList.size() == 0){
                            mHandler.sendEmptyMessage(FAIL);
                        }else{
                            // Sorted with the same ct comparator as the server path so both
                            // sources show members in the same order.
                            if (null != storedList && storedList.size() > 1) {

                                Collections.sort(storedList, new Comparator<GroupMemberBean>() {
                                    @Override
                                    public int compare(GroupMemberBean user1, GroupMemberBean user2) {
                                        return user1.ct < user2.ct ? -1 : (user1.ct == user2.ct ? 0 : 1);
                                    }
                                });

                            }
                            mHandler.sendMessage(mHandler.obtainMessage(LOCAL_DATA, storedList));
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
    }

    /**
     * Contact record for this group from the local database, or null when none is stored;
     * initView, initData and the QR-code click all check for null before reading it.
     */
    BaseContactBean groupBean;

    private void getIntentData() {
        Intent intent = getIntent();
        mRid = intent.getLongExtra("rid", 0);
        ctype = intent.getIntExtra("ctype", 0);
        // groupName stays null when no contact is stored, so the title shows empty text and the
        // back result carries null.
        groupBean = ImDb.getContact(mRid, ctype);
        if(groupBean != null) {
            if (ctype == 3) {
                groupName = groupBean.getShowCallcenterName();//this is call_center chat.
            } else {
                groupName = groupBean.name;
            }
        }
    }

    private void initView() {
        findViewById(com.synoria.worldlist.R.id.layout_group_name).setOnClickListener(this);
        TextView tv = ((TextView) findViewById(R.id.top_bar_title));
        tv.setText(R.string.sGroupSetting);
        findViewById(R.id.btnBack).setOnClickListener(this);
        nameTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_group_name_value);
        nameTv.setText(groupName);
        mRecyclerView = (RecyclerView) findViewById(com.synoria.worldlist.R.id.recycler_view);
        // Four members per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        findViewById(com.synoria.worldlist.R.id.textview_delete).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.qr_code).setOnClickListener(this);

        proBarDistrub = (ProgressBar) findViewById(com.synoria.worldlist.R.id.proBarDistrub);
        ivDistrub = (ImageView) findViewById(com.synoria.worldlist.R.id.ivDistrub);
        ivDistrub.setOnClickListener(this);
        // A missing groupBean counts as notifications on, i.e. the switch shows off.
        int isDistrub = groupBean == null ? 0 : groupBean.isNotice;
        distrub = (isDistrub != 0);
        if (distrub)
            ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
        else
            ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);

    }

    /**
     * Chooses the limit passed to the adapter from ctype and ownership, wires grid taps, then
     * starts the member load.
     */
    private void initData() {

        int max = 0;
        // ctype 3: an owner gets 0; anyone else gets 2 and loses the exit, rename arrow,
        // no-disturb row and QR-code controls.
        if (ctype == 3) {
            if (null != groupBean && groupBean.isOwner()) {
                max = 0;
            } else {
                findViewById(com.synoria.worldlist.R.id.textview_delete).setVisibility(View.GONE);
                findViewById(com.synoria.worldlist.R.id.imageview_next).setVisibility(View.INVISIBLE);
                findViewById(com.synoria.worldlist.R.id.rl_distrub).setVisibility(View.GONE);
                findViewById(com.synoria.worldlist.R.id.qr_code).setVisibility(View.GONE);
                max = 2;
            }
        } else if (ctype == 2) {
            if (null != groupBean && groupBean.isOwner()) {
                max = 0;
            } else {
                max = 1;
            }
        }
        adapter = new ImManageGroupAdapter(this, max);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ImManageGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions past the members are action cells: with 5 members, position 5 opens
                // the add screen, position 6 the remove screen, and positions 0 to 4 open that
                // member's contact page.
                if (position == memberList.size() + 1) {
                    Intent intent = new Intent(ImManageGroupActivity.this, ImRemoveContactActivity.class);
                    // The current members go along as contacts so the next screen knows who is
                    // already in the group.
                    intent.putExtra("contacts", (Serializable) member2Contact());
                    intent.putExtra("rid", mRid);
                    intent.putExtra("ctype", ctype);
                    startActivityForResult(intent, DELETE_CODE);
                } else if (position == memberList.size()) {
                    Intent intent = new Intent(ImManageGroupActivity.this, ImCreateGroupActivity.class);
                    intent.putExtra("contacts", (Serializable) member2Contact());
                    intent.putExtra("rid", mRid);
                    intent.putExtra("ctype", ctype);
                    // These two flags are read by ImCreateGroupActivity; its result, under
                    // ADD_CODE, leads to a reload here.
                    intent.putExtra("bAddNewContact",true);
                    intent.putExtra("bOnlySelectContacts",true);
                    startActivityForResult(intent, ADD_CODE);
                } else {
                    // The whole member id list is passed with the tapped member's id so the
                    // contact page knows the set that member belongs to.
                    List<Long> friendList = new ArrayList<>();
                    for (int i = 0; i < memberList.size(); i++) {
                        friendList.add(memberList.get(i).userid);
                    }
                    GroupMemberBean memberBean = memberList.get(position);
                    ContactLogic.getInstance().jump2ContactInfopage(ImManageGroupActivity.this, friendList, memberBean.userid, null);
                }
            }
        });
        getGroupInfo();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.qr_code) {
            Intent qr_code_intent = new Intent(ImManageGroupActivity.this, GroupQrCodeActivity.class);
            qr_code_intent.putExtra("groupName", groupName);
            qr_code_intent.putExtra("rid", mRid);
            qr_code_intent.putExtra("ctype", ctype);
            // An empty image string is sent when no contact record is stored.
            qr_code_intent.putExtra("image", groupBean == null ? "" : groupBean.getImage());
            startActivity(qr_code_intent);
        } else if (id == com.synoria.worldlist.R.id.layout_group_name) {
            Intent intent1 = new Intent(ImManageGroupActivity.this, ChangeSingleInfoActivity.class);
            intent1.putExtra("title", getString(R.string.sChatGroupName));
            intent1.putExtra("hint", getString(R.string.sChatGroupName));
            // The edit screen returns its text under "content", handled in onActivityResult with
            // NAME_CODE.
            intent1.putExtra("inputType",0);
            intent1.putExtra("maxSize",200);
            intent1.putExtra("content", groupName);
            startActivityForResult(intent1, NAME_CODE);
        } else if (id == R.id.btnBack || id == R.id.send_btn) {
            Intent back_intent = new Intent();
            back_intent.putExtra("groupName", groupName);
            setResult(RESULT_OK, back_intent);
            finish();
        } else if (id == com.synoria.worldlist.R.id.textview_delete) {
            DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
            // Leaves the group on the server; onSuccess posts DEL_SUCCESS and removes the local
            // contact record for this rid and ctype, onFailure posts DEL_FAIL.
            BaseContactUtil.getInstance().exitGroup(mRid, ctype, new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object data, boolean isSuccess) {
                    mHandler.sendEmptyMessage(DEL_SUCCESS);
                    BaseContactUtil.getInstance().delContact(mRid, ctype);
                }

                @Override
                public void onFailure(Exception e, String errorMsg) {
                    mHandler.sendEmptyMessage(DEL_FAIL);
                }
            });
        } else if (id == com.synoria.worldlist.R.id.ivDistrub) {
            // The image flips at once and the progress bar shows until distrubSwitch's callback
            // confirms or reverts it.
            proBarDistrub.setVisibility(View.VISIBLE);
            if (distrub) {
                ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);

            } else {
                ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
            }
            distrubSwitch(!distrub);
        }

    }

    /**
     * Sends the requested no-disturb state for mRid; only a successful response stores it (flag 1
     * or 0) and updates distrub, otherwise distrub and the image return to the opposite of the
     * request.
     */
    private void distrubSwitch(final boolean setNoDisturb) {

        BaseChatMsgBeanUtil.getInstance().setIsMsgNoDisturb(setNoDisturb, mRid, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean isSuccess) {
                if (isSuccess) {
                    // Example: the switch was off, the tap requests true, success stores flag 1
                    // and sets distrub to true; a failure sets distrub false and shows the off
                    // image again.
                    int flag = setNoDisturb ? 1 : 0;
                    ImDb.updateGroupNoDisturbFlag(mRid, ctype, flag);
                    distrub = setNoDisturb;
                    proBarDistrub.setVisibility(View.INVISIBLE);
                    if (setNoDisturb)
                        ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
                    else
                        ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
                } else {
                    distrub = !setNoDisturb;
                    proBarDistrub.setVisibility(View.INVISIBLE);
                    if (setNoDisturb)
                        ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
                    else
                        ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
                }
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                distrub = !setNoDisturb;
                proBarDistrub.setVisibility(View.INVISIBLE);
                if (setNoDisturb)
                    ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
                else
                    ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so holding the key does not deliver the result
        // twice; it returns groupName like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("groupName", groupName);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing here.
        if (RESULT_OK == resultCode) {
            if (requestCode == NAME_CODE) {
                final String content = data.getStringExtra("content");
                // Names containing ";" or "." are rejected with a toast and no request is sent.
                if (content.contains(";")|content.contains(".")) {
                    Toast.makeText(this,getString(R.string.sNoSemicolon),Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unchanged name sends no request.
                if (!TextUtils.equals(content, groupName)) {
                    DialogShowLogic.showDialog(this, getString(R.string.sLoading), false);
                    ChatHttpImp.updateGroupName(mRid, content, new ChatHttpImp.ChatCallback() {
                        @Override
                        public void onSuccess(Object data, boolean isSuccess) {
                            if (isSuccess) {

                                SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The group record and its session entry are both updated
                                        // so the name matches wherever it is shown locally.
                                        ImDb.updateGroupName(content, mRid, ctype);
                                        ImDb.updateSessionGroupName(content,mRid,ctype);
                                        // groupName is set before EDIT_SUCCESS is posted, so the
                                        // handler's nameTv.setText shows the new name.
                                        groupName = content;
                                        mHandler.sendEmptyMessage(EDIT_SUCCESS);
                                    }
                                });

                            } else {
                                mHandler.sendEmptyMessage(EDIT_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {
                            mHandler.sendEmptyMessage(EDIT_FAIL);
                        }
                    });
                }
            } else if (requestCode == DELETE_CODE) {
                // After members were removed or added, the list is reloaded from the server
                // instead of being patched locally.
                getGroupInfo();
            } else if (requestCode == ADD_CODE) {
                getGroupInfo();
            }
        }
    }

    /**
     * Message codes for mHandler.what; they are matched only in handleMessage, apart from the
     * request codes above, so FAIL and NAME_CODE sharing the value 1 does not mix them up.
     */
    private final int FAIL = 1;
    private final int EDIT_FAIL = 3;
    private final int EDIT_SUCCESS = 4;
    private final int DEL_FAIL = 5;
    private final int DEL_SUCCESS = 6;
    private final int LOCAL_DATA = 7;
    private final int OPEN_DISTRUB_SUCCESS = 8;
    private final int OPEN_DISTRUB_FAILED = 9;
    private final int CLOSE_DISTRUB_SUCCESS = 10;
    private final int CLOSE_DISTRUB_FAILED = 11;
    private final int NO_GROUP_MEMBER = 12;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Switch-on confirmation: sets the state, hides progress and adds the room id
                // through Tools.addToList.
                case OPEN_DISTRUB_SUCCESS:
                    distrub = true;
                    proBarDistrub.setVisibility(View.INVISIBLE);
                    Tools.addToList(mRid);
                    ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
                    break;
                case OPEN_DISTRUB_FAILED:
                    distrub = false;
                    proBarDistrub.setVisibility(View.INVISIBLE);
                    ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
                    break;
                // Switch-off confirmation: the counterpart of OPEN_DISTRUB_SUCCESS, removing the
                // room id through Tools.removeFromList.
                case CLOSE_DISTRUB_SUCCESS:
                    distrub = false;
                    proBarDistrub.setVisibility(View.INVISIBLE);
                    Tools.removeFromList(mRid);
                    ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
                    break;
                case CLOSE_DISTRUB_FAILED:
                    distrub = true;
                    proBarDistrub.setVisibility(View.INVISIBLE);
                    ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
                    break;
                case FAIL:
                    if (DialogShowLogic.isDialogShowing())
                        DialogShowLogic.dimissDialog();
                    break;
                // A null obj keeps the current memberList; the adapter is given it either way.
                case LOCAL_DATA:
                    DialogShowLogic.dimissDialog();
                    if (msg.obj != null)
                        memberList = (List<GroupMemberBean>) msg.obj;
                    adapter.setDatas(memberList);
                    break;
                case EDIT_FAIL:
                    DialogShowLogic.dimissDialog();
                    if (ImManageGroupActivity.this != null)
                        ToastUtils.showToast(ImManageGroupActivity.this, getString(R.string.sFailed));
                    break;
                case EDIT_SUCCESS:
                    if (DialogShowLogic.isDialogShowing())
                        DialogShowLogic.dimissDialog();
                    if (ImManageGroupActivity.this != null) {
                        if (nameTv != null)
                            nameTv.setText(groupName);
                    }
                    break;
                case DEL_FAIL:
                    if (DialogShowLogic.isDialogShowing())
                        DialogShowLogic.dimissDialog();
                    if (ImManageGroupActivity.this != null)
                        ToastUtils.showToast(ImManageGroupActivity.this, getString(R.string.sFailed));
                    break;
                case DEL_SUCCESS:
                    if (DialogShowLogic.isDialogShowing())
                        DialogShowLogic.dimissDialog();
                    // CLEAR_TOP with SINGLE_TOP brings an existing ImActivity instance forward and
                    // finishes the activities above it, this screen included, so the user lands
                    // back on the chat list after leaving the group.
                    Intent intent = new Intent(ImManageGroupActivity.this, ImActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
                case NO_GROUP_MEMBER:
                    if (DialogShowLogic.isDialogShowing())
                        DialogShowLogic.dimissDialog();
                    // Shown after the server answered with code 23 or 11 for the member request.
                    Tools.showToast(R.string.sRemoveFromGroup);
                    break;
            }
        }

    };

    /**
     * Turns each member into a contact with rid set to the member's userid and ctype 1; a null or
     * empty memberList gives an empty list, so the add and remove screens still get a non-null
     * extra.
     */
    private List<BaseContactBean> member2Contact() {
        List<BaseContactBean> contactList = new ArrayList<>();
        if (null != memberList && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                BaseContactBean bean = new BaseContactBean();
                bean.rid = memberList.get(i).userid;
                bean.ctype = 1;
                contactList.add(bean);
            }
        }
        return contactList;
    }

    /**
     * Builds one member per contact, taking userid from getRid() and groupid from the rid field;
     * contacts must not be null.
     */
    private List<GroupMemberBean> contactList2memberList(List<BaseContactBean> contacts) {
        List<GroupMemberBean> memberBeenList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            BaseContactBean contact = contacts.get(i);
            GroupMemberBean memberBean = new GroupMemberBean();
            memberBean.userid = contact.getRid();
            memberBean.groupid = contact.rid;
            memberBeenList.add(memberBean);
        }
        return memberBeenList;
    }
}
