/*
 * Shows the settings screen of a call-center group, with a group-name label and a grid of members.
 * onCreate reads the intent extras, binds views and click handling, and then getRoomInfo loads the
 * caller's role and the member list on a worker thread. The worker sorts the members and posts
 * SUCCESS or FAIL to mHandler, which updates views on the main thread. Grid taps open member info
 * or the add or remove screens, and onActivityResult applies their returned contacts to mList
 * locally. The adapter is only created in the SUCCESS branch, so later notifyDataSetChanged calls
 * expect that branch to have run.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.chat.adapters.CallcenterManageAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomGridView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallCenterManageActivity extends BaseActivity implements View.OnClickListener{
    private CustomGridView mGridView;
    private CallcenterManageAdapter adapter;
    /**
     * Request codes for startActivityForResult; onActivityResult handles only DELETE_CODE and
     * ADD_CODE.
     */
    private final int NAME_CODE = 1;
    private final int DELETE_CODE = 2;
    private final int ADD_CODE = 3;
    private String groupName;
    private long roomId;
    private String roomJid;
    private TextView nameTv;
    /**
     * Holds the members shown in the grid; the worker thread fills it, onActivityResult changes
     * it, and the same list instance is passed to the adapter.
     */
    private List<CallcenterMemberBean> mList = new ArrayList<CallcenterMemberBean>();
    CallCenterRoomBean callCenterRoomBean;
    /**
     * Set in getRoomInfo when the caller's role is 10; chooses adapter mode 0 over 2.
     */
    private boolean bManager;

    /**
     * Message codes for mHandler; they share values with the request codes but are used only as
     * msg.what.
     */
    private final int FAIL = 1;
    private final int SUCCESS = 2;
    private final int EDIT_FAIL = 3;
    private final int EDIT_SUCCESS = 4;
    private final int DEL_FAIL = 5;
    private final int DEL_SUCCESS = 6;
    private final int LOCAL_DATA = 7;
    /**
     * Created during activity construction on the main thread, so it handles worker results on the
     * main looper where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message dismisses the progress dialog first, whatever its code.
            DialogShowLogic.dimissDialog();
            switch (msg.what) {
            case FAIL:
                if(DialogShowLogic.isDialogShowing()){
                    DialogShowLogic.dimissDialog();
                }

                if(CallCenterManageActivity.this == null)return;

                Toast.makeText(CallCenterManageActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
                break;
            case SUCCESS:
                // adapter mode: 0 for the manager, 2 for other members
                int mode = 2;
                if (bManager) {
                    mode = 0;
                }
                // For call-center types 2 and 3, groupName is treated as a string resource name
                // and replaced by its text before the display checks below.
                if (callCenterRoomBean != null && (callCenterRoomBean.getCallcenterType() == 2 || callCenterRoomBean.getCallcenterType() == 3)) {
                    groupName = getString(getResources().getIdentifier(groupName, "string", getPackageName()));
                }
                if (!TextUtils.isEmpty(groupName)) {
                    if (groupName.contains("%-1*!")) {
                        nameTv.setText(R.string.sNotSet);
                    } else {
                        nameTv.setText(groupName);
                    }
                } else {
                    nameTv.setText(R.string.sDefaultGroupName);
                }
                // The adapter is built only once the list is loaded, and from then on it shows
                // this list.
                adapter = new CallcenterManageAdapter(CallCenterManageActivity.this, mList, mode);
                mGridView.setAdapter(adapter);
                break;
            case EDIT_FAIL:
                if(CallCenterManageActivity.this == null)return;

                Toast.makeText(CallCenterManageActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
                break;
            case EDIT_SUCCESS:
                if(DialogShowLogic.isDialogShowing()){
                    DialogShowLogic.dimissDialog();
                }

                if(CallCenterManageActivity.this == null)return;

                if (nameTv != null) {
                    nameTv.setText(groupName);
                }
                break;
            case DEL_FAIL:
                if(CallCenterManageActivity.this == null)return;

                Toast.makeText(CallCenterManageActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
                break;
            // A confirmed deletion tells the caller via bFinish=true and closes this screen.
            case DEL_SUCCESS:
                if (DialogShowLogic.isDialogShowing()) {
                    DialogShowLogic.dimissDialog();
                }
                Intent intent = new Intent();
                intent.putExtra("bFinish", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case LOCAL_DATA:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        };
    };
                   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data must be read before initData, which uses groupName and roomId.
        setContentView(com.synoria.worldlist.R.layout.activity_manage_group);
        getIntentData();
        initView();
        initData();
    }
    
    /**
     * Runs on a new thread so the CallCenterLogic lookups stay off the main thread; results reach
     * the UI only through mHandler.
     */
    private void getRoomInfo() {
        new Thread() {
            public void run() {
                try {
                    callCenterRoomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomId);
                    if (callCenterRoomBean != null && callCenterRoomBean.getCallcenterRole() == 10) {
                        bManager = true;    
                    }
                    List<CallcenterMemberBean> list = CallCenterLogic.getInstance().callcenterMember(roomId);
                    if (list != null) {
                        // Appends to mList, which is still empty because initData calls this once.
                        mList.addAll(list);
                    }
                    // Sorts ascending by creation time, e.g. times 300, 100, 200 become 100, 200,
                    // 300; Collections.sort is stable, so equal times keep their loaded order.
                    if (mList != null && mList.size() > 1) {
                        Collections.sort(mList, new  Comparator<CallcenterMemberBean>(){  
                            @Override  
                            public int compare(CallcenterMemberBean lhs, CallcenterMemberBean rhs) {  
                                long lVaile2 = lhs.getCreateTime();  
                                long rVaile2 = rhs.getCreateTime();  
                                if(lVaile2 > rVaile2){  
                                    return 1;  
                                }else if(lVaile2 == rVaile2){  
                                    return 0;  
                                }else{  
                                    return -1;  
                                }  
                            }  
                        });  
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = SUCCESS;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(FAIL);
                }
            }
        }.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        // roomId is 0 when the extra is absent.
        roomId = intent.getLongExtra("roomId", 0);
        roomJid = intent.getStringExtra("roomJid");
    }
    
    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(R.string.sGroupSetting);
        findViewById(R.id.btnBack).setOnClickListener(this);
        nameTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_group_name_value);
        mGridView = (CustomGridView) findViewById(com.synoria.worldlist.R.id.gridview_member);
        findViewById(com.synoria.worldlist.R.id.textview_delete).setVisibility(View.GONE);
        findViewById(com.synoria.worldlist.R.id.imageview_next).setVisibility(View.INVISIBLE);
        findViewById(com.synoria.worldlist.R.id.qr_code).setVisibility(View.GONE);
    }
    
    private void initData() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // With 3 members, positions 0 to 2 open member info, 3 opens the add screen and 4
                // opens the remove screen; both screens receive the current members as contacts.
                if(position == mList.size() + 1) {
                    Intent intent = new Intent(CallCenterManageActivity.this, RemoveContactActivity.class);
                    intent.putExtra("contacts", (Serializable)member2Contact());
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", groupName);
                    intent.putExtra("roomJid", roomJid);
                    intent.putExtra("bCallCenter", true);
                    startActivityForResult(intent, DELETE_CODE);
                } else if(position == mList.size()) {
                    Intent intent = new Intent(CallCenterManageActivity.this, CreateGroupActivity.class);
                    intent.putExtra("contacts", (Serializable)member2Contact());
                    intent.putExtra("roomJid", roomJid);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("bAddNewContact", true);
                    intent.putExtra("roomName", groupName);
                    intent.putExtra("bCallCenter", true);
                    startActivityForResult(intent, ADD_CODE);
                } else {
                    // Collects every member's user id in grid order and opens the contact page for
                    // the tapped member within that list.
                    CallcenterMemberBean memberBean = mList.get(position);
                    List<Long> list = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        list.add(mList.get(i).getUserId());
                    }
                    ContactLogic.jump2ContactInfopage(CallCenterManageActivity.this, list, memberBean.getUserId(), null);
                }
            }
        });
        // "%-1*!" marks a group name that has not been set
        if(!TextUtils.isEmpty(groupName)) {
            if(groupName.contains("%-1*!")) {
                nameTv.setText(R.string.sNotSet);
            } else {
                nameTv.setText(groupName);
            }
        } else {
            nameTv.setText(R.string.sDefaultGroupName);
        }
        getRoomInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The group-name row opens a single-field editor; a name holding the unset marker is not
        // prefilled.
        if (id == com.synoria.worldlist.R.id.layout_group_name) {
            Intent intent =  new Intent(this, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sChatGroupName));
            intent.putExtra("hint", getString(R.string.sChatGroupName));
            if(!groupName.contains("%-1*!")) {
                intent.putExtra("content", groupName);
            }
            intent.putExtra("inputType", 0);
            startActivityForResult(intent, NAME_CODE);
        } else if (id == R.id.send_btn || id == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event counts, so a held key does not repeat; the current
        // groupName is returned as the result.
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
        if(requestCode == DELETE_CODE && resultCode == RESULT_OK) {
            // The remove screen returns the contacts that were removed; an empty or missing list
            // changes nothing.
            List<ContactBean> contacts = (List<ContactBean>) data.getSerializableExtra("contacts");
            if (contacts == null || contacts.size() == 0) {
                return;
            }
            // The beans to remove are new objects with only a user id, so removal depends on
            // CallcenterMemberBean equality matching on that.
            mList.removeAll(contactList2memberList(contacts));
            adapter.notifyDataSetChanged();
        } else if(requestCode == ADD_CODE && resultCode == RESULT_OK) {
            List<ContactBean> contacts = (List<ContactBean>) data.getSerializableExtra("contacts");
            if (contacts == null || contacts.size() == 0) {
                return;
            }
            // New members are appended without a creation time and without re-sorting.
            mList.addAll(contactList2memberList(contacts));
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Builds one contact per member with the member's user id and the current user as owner; it
     * returns an empty list when there are no members.
     */
    private List<ContactBean> member2Contact() {
        List<ContactBean> list = new ArrayList<ContactBean>();
        if (mList == null || mList.size() <= 0) {
            return list;
        }
        for (int i = 0; i < mList.size(); i++) {
            ContactBean bean = new ContactBean();
            bean.setUserId(mList.get(i).getUserId());
            bean.setOwnerId(SettingUtil.getInstance().getUserId());
            list.add(bean);
        }
        return list;
    }
    
    /**
     * Copies only the user id of each contact into a new member bean.
     */
    private List<CallcenterMemberBean> contactList2memberList(List<ContactBean> list) {
        List<CallcenterMemberBean> memberList = new ArrayList<CallcenterMemberBean>();
        for (int i = 0; i < list.size(); i++) {
            ContactBean contactBean = list.get(i);
            CallcenterMemberBean bean = new CallcenterMemberBean();
            bean.setUserId(contactBean.getUserId());
            memberList.add(bean);
        }
        return memberList;
    }
}
