/*
 * Android screen for one group chat room: it shows the members in a grid and lets the user rename
 * the room, leave or dismiss it, open its QR code and toggle do-not-disturb. onCreate registers a
 * receiver for rename, member-added and member-removed broadcasts, reads the room's extras, binds
 * views, then initData attaches the adapter and calls getRoomInfo. Database, server and
 * do-not-disturb work runs off the main thread and reports back only by posting the integer codes
 * below to mHandler. handleMessage then updates memberList, the dialog and the views. memberList
 * is one shared instance that the adapter, the receiver, the handler and onActivityResult all
 * mutate before calling notifyDataSetChanged.
 */
package com.synoria.chat.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.chat.adapters.ManageGroupAdapter;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.GroupQrCodeActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGroupActivity extends BaseActivity implements  View.OnClickListener{
	private String groupName;
	private long roomId;
	private String roomJid;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they share values
	 * with the handler codes but are checked in a separate place.
	 */
	private final int NAME_CODE = 1;
	private final int DELETE_CODE = 2;
	private final int ADD_CODE = 3;
	/**
	 * The same instance is handed to every ManageGroupAdapter, so contents are changed in place
	 * and never reassigned.
	 */
	private List<ChatGroupMemberBean> memberList = new ArrayList<ChatGroupMemberBean>();
	private CustomGridView mGridView;
	private ManageGroupAdapter adapter;
	/**
	 * Stays false until a SUCCESS message sets it from the server reply, so deleting before that
	 * takes the leaveRoom path.
	 */
	private boolean bRoomOwner;
	/**
	 * Mirrors the do-not-disturb switch; it is set from Tools in initView and changed afterwards
	 * only by the handler's result cases.
	 */
	private boolean distrub = false;
	private TextView nameTv;
	private ImageView ivDistrub;
	private ProgressBar proBarDistrub;
	private ChatDbChangeReceiver dbChangeReceiver;
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener()
	{

		@Override
		public void onChange(Context context, Intent intent) {
			String action = intent.getAction();
			// A rename applies only when the broadcast's roomJid equals this room's; the shared
			// SynoriaApplication.roomName is updated along with the label.
			if("db.chat.action.groupname.change".equals(action)){
				String roomJid = intent.getStringExtra("roomJid");
				 if(TextUtils.equals(roomJid, ManageGroupActivity.this.roomJid)){
					try
					{
						String roomName = intent.getStringExtra("roomName");
						SynoriaApplication.roomName = roomName;
						nameTv.setText(roomName);
					}catch(Exception e){
					}
				}
			}else if (action.equals("db.action.add.new.group.mumber")){
				// The message content is JSON carrying invitedUserId and invitedName; optLong and
				// optString return 0 and "" when a key is absent.
				MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) intent.getSerializableExtra("MultiChatMsgBean");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(chatMsgBean.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long userId = jsonObject.optLong("invitedUserId");
				String nickName = jsonObject.optString("invitedName");
				ChatGroupMemberBean groupMemberBean = new ChatGroupMemberBean();
				groupMemberBean.setRoomId(chatMsgBean.getRoomID());
				groupMemberBean.setUserId(userId);
				groupMemberBean.setNickName(nickName);
				groupMemberBean.setOwnerId(SettingUtil.getInstance().getUserId());
				// The duplicate check goes through ChatGroupMemberBean.equals, so what counts as
				// the same member is decided by that class.
				if (chatMsgBean.getRoomID() == roomId
						&& !memberList.contains(groupMemberBean))
				{
					memberList.add(groupMemberBean);
					adapter.notifyDataSetChanged();
				}
			}else if (action.equals("db.action.remove.group.mumber")){
				// The removed member is identified by the nickname in the message content, with no
				// userId set, and removal matches through equals.
				MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) intent.getSerializableExtra("MultiChatMsgBean");
				ChatGroupMemberBean groupMemberBean = new ChatGroupMemberBean();
				groupMemberBean.setRoomId(chatMsgBean.getRoomID());
				groupMemberBean.setNickName(chatMsgBean.getContent());
				groupMemberBean.setOwnerId(SettingUtil.getInstance().getUserId());
				memberList.remove(groupMemberBean);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_manage_group);

		// The receiver is registered before any data loads so no change broadcast is missed;
		// onDestroy unregisters it. From API 33 RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("db.chat.action.groupname.change");
		filter.addAction("db.action.add.new.group.mumber");
		filter.addAction("db.action.remove.group.mumber");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(dbChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dbChangeReceiver, filter);
		}
		
		// Order matters: initView reads roomJid for the disturb state, and initData needs the
		// views bound by initView.
		getIntentData();
		initView();
		initData();
	}
	
	/**
	 * Written by the loader thread and read in the SUCCESS case; SUCCESS is only posted after a
	 * non-null check, so it is set by then.
	 */
	private GroupRoomBean groupRoomBean;
	/**
	 * Two-phase load: cached members are shown first as LOCAL_DATA, then the server list replaces
	 * them on SUCCESS, while FAIL keeps the cached view.
	 */
	private void getRoomInfo(){
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
		new Thread(){
			@Override
			public void run() {
				try
				{
					//先显示本地的
					List<ChatGroupMemberBean> list = MultiChatOperDb.getInstance().getChatGroupMembersByRoomId(roomId);
					//按创建时间排序
					if(null != list && list.size() > 1){
						// Sorts ascending by createTime: createTime values of 100 and 200 compare
						// to -1, so the older member comes first.
						Collections.sort(list, new Comparator<ChatGroupMemberBean>()
						{
							@Override
							public int compare(ChatGroupMemberBean lhs,
									ChatGroupMemberBean rhs)
							{
								long lhsSeconds = lhs.getCreateTime();
								long rhsSeconds = rhs.getCreateTime();
								if (lhsSeconds > rhsSeconds){
									return 1;
				                }
								else if (lhsSeconds == rhsSeconds){
									return 0;
				                }
				                return -1;
							}
						});
					}
					// Posted even when the list is null; the handler then skips addAll.
					mHandler.obtainMessage(LOCAL_DATA, list).sendToTarget();
					//再从服务器获取
					groupRoomBean = MultiChatLogic.getInstance().getRoomInfo(roomJid.split("@")[0]);
					if(groupRoomBean == null){
						mHandler.sendEmptyMessage(FAIL);
						return;
					}
					// roomId is replaced with the server's id, which later leave, rename and
					// member operations use.
					roomId = groupRoomBean.getRoomID();
					//获取新的成员列表
					List<ChatGroupMemberBean> list2 = MultiChatLogic.getInstance().getGroupMembers2(groupRoomBean.getRoomID());
					// A null member list is taken to mean the room has no members: cached rows are
					// deleted and SUCCESS carries no list, so the handler empties the grid. An
					// empty list instead gives FAIL.
					if(null == list2){
						MultiChatOperDb.getInstance().delChatGroupMemebersByRoomId(roomId);
						mHandler.sendEmptyMessage(SUCCESS);
						return;
					}
					if(list2.size() == 0){
						mHandler.sendEmptyMessage(FAIL);
					}else{
						// Each server row is stamped with this room and the current user as owner
						// before caching.
						for (int i = 0; i < list2.size(); i++){
							list2.get(i).setRoomId(roomId);
							list2.get(i).setOwnerId(SettingUtil.getInstance().getUserId());
						}
						//按创建时间排序
						if(null != list2 && list2.size() > 1){
							Collections.sort(list2, new Comparator<ChatGroupMemberBean>()
							{
								@Override
								public int compare(ChatGroupMemberBean lhs,
										ChatGroupMemberBean rhs)
								{
									long lhsSeconds = lhs.getCreateTime();
									long rhsSeconds = rhs.getCreateTime();
									if (lhsSeconds > rhsSeconds){
										return 1;
					                }
									else if (lhsSeconds == rhsSeconds){
					                    return 0;
					                }
					                return -1;
								}
							});
						}
						// Deleting first, then saving, replaces the cached rows for this room
						// instead of appending duplicates.
						MultiChatOperDb.getInstance().delChatGroupMemebersByRoomId(roomId);
						MultiChatOperDb.getInstance().saveChatGroupMemebers(list2);
						Message msg = mHandler.obtainMessage();
						msg.what = SUCCESS;
						msg.obj = list2;
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dbChangeReceiver);
		dbChangeListener = null;
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		groupName = intent.getStringExtra("groupName");
		// Defaults to 0 when the extra is missing; getRoomInfo later overwrites it with the server
		// id.
		roomId = intent.getLongExtra("roomId", 0l);
		roomJid = intent.getStringExtra("roomJid");
	}
	
	private void initView(){		
		findViewById(com.synoria.worldlist.R.id.layout_group_name).setOnClickListener(this);
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.sGroupSetting);
		findViewById(R.id.btnBack).setOnClickListener(this);		
		
		nameTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_group_name_value);
		mGridView = (CustomGridView) findViewById(com.synoria.worldlist.R.id.gridview_member);
		findViewById(com.synoria.worldlist.R.id.textview_delete).setOnClickListener(this);
		findViewById(com.synoria.worldlist.R.id.qr_code).setOnClickListener(this);
		proBarDistrub = (ProgressBar)findViewById(com.synoria.worldlist.R.id.proBarDistrub);
		ivDistrub = (ImageView)findViewById(com.synoria.worldlist.R.id.ivDistrub);
		ivDistrub.setOnClickListener(this);
		//是否屏蔽群的接收消息
		distrub = Tools.noDistrubContainGroup(roomJid);
		if(distrub){
			ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
		}else{
			ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
		}
	}
	/**
	 * Message codes for mHandler; background work never touches views directly.
	 */
	private final int FAIL = 1;
	private final int SUCCESS = 2;
	private final int EDIT_FAIL = 3;
	private final int EDIT_SUCCESS = 4;
	private final int DEL_FAIL = 5;
	private final int DEL_SUCCESS = 6;
	private final int LOCAL_DATA = 7;
	//开启免打扰成功
	private final int OPEN_DISTRUB_SUCCESS = 8;
	//开启免打扰失败
	private final int OPEN_DISTRUB_FAILED = 9;
	//关闭免打扰成功
	private final int CLOSE_DISTRUB_SUCCESS = 10;
	//关闭免打扰失败
	private final int CLOSE_DISTRUB_FAILED = 11;
	
	private void initData(){
		// Starts with mode 1; the SUCCESS case rebuilds the adapter with 0 for a room owner and 1
		// otherwise.
		adapter = new ManageGroupAdapter(this, memberList,1);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// Positions below memberList.size() are members, size is the add tile and size+1
				// the remove tile. With 3 members, position 3 opens CreateGroupActivity and 4
				// opens RemoveContactActivity.
				if(position == memberList.size() + 1){
						Intent intent = new Intent(ManageGroupActivity.this, RemoveContactActivity.class);
						intent.putExtra("contacts", (Serializable)member2Contact());
						intent.putExtra("roomId", roomId);
						intent.putExtra("roomName", groupName);
						intent.putExtra("roomJid", roomJid);
						startActivityForResult(intent, DELETE_CODE);
				}else if(position == memberList.size()){
					Intent intent = new Intent(ManageGroupActivity.this, CreateGroupActivity.class);
					intent.putExtra("contacts", (Serializable)member2Contact());
					intent.putExtra("roomJid", roomJid);
					intent.putExtra("roomId", roomId);
					intent.putExtra("bAddNewContact", true);
					intent.putExtra("roomName", groupName);
					intent.putExtra("bOnlySelectContacts", true);
					startActivityForResult(intent, ADD_CODE);
				}else{
					ChatGroupMemberBean bean = memberList.get(position);
					// Every member's userId is passed along with the tapped one, so the contact
					// page gets the whole group.
					List<Long> arrayList = new ArrayList<Long>();
					for(int i = 0; i < memberList.size(); i++){
						ChatGroupMemberBean b = memberList.get(i);
						arrayList.add(b.getUserId());
					}
					ContactLogic.jump2ContactInfopage(ManageGroupActivity.this, arrayList, bean.getUserId(),null);
				}
			}
		});
		if(!TextUtils.isEmpty(groupName)){
			// A name containing "%-1*!" is treated as unset and shows sNotSet; a null or empty
			// name shows the default group name.
			if(groupName.contains("%-1*!"))
				nameTv.setText(R.string.sNotSet);
			else
				nameTv.setText(groupName);
		}else{
			nameTv.setText(R.string.sDefaultGroupName);
		}
		// Called last so that messages from the load find the adapter already attached.
		getRoomInfo();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.synoria.worldlist.R.id.qr_code) {
			Intent intent = new Intent(this, GroupQrCodeActivity.class);
			intent.putExtra("roomJid", roomJid);
			intent.putExtra("groupName", groupName);
			intent.putExtra("rid", roomId);
			startActivity(intent);
		} else if (id == com.synoria.worldlist.R.id.layout_group_name) {
			Intent intent = new Intent(ManageGroupActivity.this,
					ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(R.string.sChatGroupName));
			intent.putExtra("hint", getString(R.string.sChatGroupName));
			// An unset, marker-containing name is not prefilled into the editor.
			if(groupName != null && !groupName.contains("%-1*!"))
				intent.putExtra("content", groupName);
			intent.putExtra("inputType", 0);
			intent.putExtra("maxSize", 200);
			startActivityForResult(intent, NAME_CODE);
		} else if (id == R.id.send_btn || id == R.id.btnBack) {
			Intent intent = new Intent();
			intent.putExtra("groupName", groupName);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == com.synoria.worldlist.R.id.textview_delete) {
			DialogShowLogic.showDialog(this, getString(R.string.sLoading),
					true);
			new Thread() {
				@Override
				public void run() {
					boolean bResult = false;
					// Non-owners leave the room and owners dismiss it; bRoomOwner reflects only
					// what the last SUCCESS reported.
					if (!bRoomOwner) {
						bResult = MultiChatLogic.getInstance().leaveRoom(
								roomId);
					} else {
						bResult = MultiChatLogic.getInstance()
								.dismissGroupRoom(roomId);
					}
					if (bResult) {
						// DEL_SUCCESS is posted before local cleanup, so the UI navigates while
						// this thread still deletes the group contact, broadcasts adapter.notify,
						// removes the session and drops the cached members.
						mHandler.sendEmptyMessage(DEL_SUCCESS);
						// 删除本地
						ContactOperDb.getInstance().deleteGroup(roomId,
								SettingUtil.getInstance().getUserId());
						Intent notify = new Intent();
						notify.setAction("adapter.notify");
						SynoriaApplication.getInstance()
								.sendBroadcast(notify);
						HistoryRecordLogic.getInstance().delSession(roomJid,
								0l, true, "groupChat");
						MultiChatOperDb.getInstance().deleteMemberByRoomId(
								roomId);
					} else {
						mHandler.sendEmptyMessage(DEL_FAIL);
					}
				}
			}.start();
		} else if (id == com.synoria.worldlist.R.id.ivDistrub) {
			// The switch image flips at once and a spinner shows, but distrub itself changes only
			// when the handler gets the result; the failure cases restore the image.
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
	 * Both callbacks only post a code, so all flag, list and view changes happen in handleMessage.
	 */
	private void distrubSwitch(final boolean open){
		MultiChatLogic.getInstance().distrubSwitch(open,roomJid, new MultiChatLogic.DistrubBack() {
			@Override
			public void distrubSuccess() {
				if (open) {
					//打开
					mHandler.sendEmptyMessage(OPEN_DISTRUB_SUCCESS);
				} else {
					//关闭
					mHandler.sendEmptyMessage(CLOSE_DISTRUB_SUCCESS);
				}
			}
			
			@Override
			public void distrubFailed() {
				if(open){
					//打开
					mHandler.sendEmptyMessage(OPEN_DISTRUB_FAILED);
				}else{
					mHandler.sendEmptyMessage(CLOSE_DISTRUB_FAILED);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes with groupName as the result; repeats from a held key
		// go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("groupName", groupName);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if (requestCode == NAME_CODE){
				String content = data.getStringExtra("content");
				// Names containing ';' or '.' are rejected with a toast; the non-short-circuit |
				// still evaluates both checks.
				if(content.contains(";") | content.contains(".")){
					Toast.makeText(this, getString(R.string.sNoSemicolon), Toast.LENGTH_SHORT).show();
					return;
				}
				// An unchanged name sends nothing.
				if(!TextUtils.equals(content, groupName)){
					DialogShowLogic.showDialog(ManageGroupActivity.this, getResources().getString(R.string.sLoading), false);
					final String name = content;
					new Thread(){
						public void run() {
							// Once the server rename succeeds, the room cache is updated, a group
							// message announcing the new name is sent, and the contact entry is
							// updated. groupName is set from this thread before EDIT_SUCCESS reads
							// it into the label.
							boolean bResult = MultiChatLogic.getInstance().editRoomName(name,roomId);
							if (bResult) {
								MultiChatOperDb.getInstance().updateRoomNickName(name, roomJid);
								MultiChatLogic.getInstance().sendModifyGroupNameMsg(new MultiUserChat(SynoriaApplication.xmppConnection, roomJid), roomId, 
										SettingUtil.getInstance().getUserNick()+ getString(R.string.sChangeGroupNameTo) + " " + name, "2", name);
								groupName = name;
								ContactOperDb.getInstance().updateRoomNickName(name,roomId);
								Intent gpNameIntent = new Intent();
								gpNameIntent.setAction("adapter.notify");
								SynoriaApplication.getInstance().sendBroadcast(gpNameIntent);
								mHandler.sendEmptyMessage(EDIT_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(EDIT_FAIL);
							}
						};
					}.start();
				}
			}else if(requestCode == DELETE_CODE){
				// RemoveContactActivity returns the removed contacts; they are converted back to
				// member beans and removeAll matches them through equals.
				List<ContactBean> list = (List<ContactBean>) data.getSerializableExtra("contacts");
				if(null == list || list.size() == 0)
					return;
				memberList.removeAll(contactList2memberList(list));
				adapter.notifyDataSetChanged();
			}else if(requestCode == ADD_CODE){
				List<ContactBean> list = (List<ContactBean>) data.getSerializableExtra("contacts");
				if(null == list || list.size() == 0)
					return;
				// Added contacts are appended without the duplicate check that the receiver's add
				// branch does.
				memberList.addAll(contactList2memberList(list));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Maps members to ContactBeans for the add and remove screens; an empty list gives an empty
	 * result.
	 */
	private List<ContactBean> member2Contact(){
		List<ContactBean> contactList = new ArrayList<ContactBean>();
		if(memberList != null && memberList.size() > 0)
		for(int i = 0; i < memberList.size(); i++){
			ContactBean contact = new ContactBean();
			ChatGroupMemberBean bean = memberList.get(i);
			contact.setAvatarUrl(bean.getImgUrl());
			contact.setNickName(bean.getNickName());
			contact.setUserId(bean.getUserId());
			contact.setOwnerId(SettingUtil.getInstance().getUserId());
			contactList.add(contact);
		}
		return contactList;
	}
	
	/**
	 * Each new bean gets the current roomId and owner, but no createTime.
	 */
	private List<ChatGroupMemberBean> contactList2memberList(List<ContactBean> list){
		List<ChatGroupMemberBean> memberList = new ArrayList<ChatGroupMemberBean>();
		for(int i = 0; i < list.size(); i++){
			ContactBean bean = list.get(i);
			ChatGroupMemberBean memberBean = new ChatGroupMemberBean();
			memberBean.setRoomId(roomId);
			memberBean.setUserId(bean.getUserId());
			memberBean.setImgUrl(bean.getAvatarUrl());
			memberBean.setNickName(bean.getNickName());
			memberBean.setOwnerId(SettingUtil.getInstance().getUserId());
			memberList.add(memberBean);
		}
		return memberList;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				break;
				
			// Appends cached members and dismisses the dialog only if the list is non-empty, so an
			// empty cache keeps the spinner until the server replies.
			case LOCAL_DATA:
					if(null != msg.obj)
						memberList.addAll((List<ChatGroupMemberBean>) msg.obj);
					if(memberList!=null &&memberList.size()!=0)
						DialogShowLogic.dimissDialog();
					adapter.notifyDataSetChanged();
				break;
				
			case SUCCESS:
				if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				bRoomOwner = groupRoomBean.isRoomOwer();
				
				
				// Contents are replaced in place, and a new adapter is built so the owner or
				// non-owner mode takes effect.
				memberList.clear();
				if(null != msg.obj){
					List<ChatGroupMemberBean> list = (List<ChatGroupMemberBean>) msg.obj;
					memberList.addAll(list);
				}
				int flag = 0;
				if(!bRoomOwner)
					flag = 1;
				adapter = new ManageGroupAdapter(ManageGroupActivity.this, memberList,flag);
				mGridView.setAdapter(adapter);
				break;
				
			case EDIT_FAIL:
				if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				if(null == ManageGroupActivity.this)
					return;
				ToastUtils.showToast(ManageGroupActivity.this, getString(R.string.sFailed));
				break;
				
			case EDIT_SUCCESS:
				if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				if(null == ManageGroupActivity.this)
					return;
				if(nameTv != null)
				nameTv.setText(groupName);
				break;
				
			case DEL_FAIL:
				if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				if(null == ManageGroupActivity.this)
					return;
				ToastUtils.showToast(ManageGroupActivity.this, getString(R.string.sFailed));
				break;
				
			case DEL_SUCCESS:
				if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				// With CLEAR_TOP and SINGLE_TOP, an existing ChatActivity in the task is brought
				// forward and the activities above it, this one included, are finished.
				Intent startChatIntent = new Intent(ManageGroupActivity.this, ChatActivity.class);
				startChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(startChatIntent);
				break;
			//开启免打扰
			case OPEN_DISTRUB_SUCCESS:
				distrub = true;
				proBarDistrub.setVisibility(View.INVISIBLE);
				// The room is added to the local do-not-disturb list that initView reads the next
				// time the screen opens.
				Tools.addToList(roomJid);
				ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
				break;
			//开启免打扰
			case OPEN_DISTRUB_FAILED:
				// On failure the flag and image revert to the state before the tap.
				distrub = false;
				proBarDistrub.setVisibility(View.INVISIBLE);
				ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
				break;
				//关闭
			case CLOSE_DISTRUB_SUCCESS:
				distrub = false;
				proBarDistrub.setVisibility(View.INVISIBLE);
				// On closing, the room is removed from the local list so that later screens show
				// the switch off.
				Tools.removeFromList(roomJid);
				ivDistrub.setImageResource(R.drawable.assist_setting_switcher_off);
				break;
				//关闭
			case CLOSE_DISTRUB_FAILED:
				distrub = true;
				proBarDistrub.setVisibility(View.INVISIBLE);
				ivDistrub.setImageResource(R.drawable.assist_setting_switcher_on);
				break;
			}
		}
	};
}
