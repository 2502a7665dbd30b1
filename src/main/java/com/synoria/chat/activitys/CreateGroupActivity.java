/*
 * Lets the user pick contacts and groups from a letter-indexed list, then, depending on intent
 * flags, returns the picks to the caller, opens a one-to-one chat, creates a new multi-user chat
 * room and invites them, adds them to an existing room, or forwards or shares content to each of
 * them. Flags come from getIntentData, initView wires the widgets, and initData loads contacts on
 * a background thread and posts GET_CONTACT so that initListView builds the adapters on the main
 * thread. The shared selectList is changed by list clicks, search clicks, the select-all box and
 * the thumbnail strip, and addPicById/deletePicById keep the strip and the done button in step
 * with it. Background work reports back through mHandler message codes, and isDestroy stops the
 * room-creation result from being handled after teardown.
 */
package com.synoria.chat.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.adapters.ContactAdapter;
import com.synoria.chat.adapters.SearchContactAdapter;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.MaxWidthHorizontalScrollView;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {
	private LetterListView mListView;
	private ContactAdapter contactAdapter;
	private SearchContactAdapter searchAdapter;
	private LinearLayout containerLayout;
	private View noResultView;
	private MaxWidthHorizontalScrollView mHorizontalScrollView;
	/**
	 * Side length in pixels of each thumbnail in the selection strip, set to an eighth of the
	 * screen width in initListView; a 1080 px screen gives 135.
	 */
	private int itemWidth;
	/**
	 * Incremented by addPicById and decremented by deletePicById; no other code here reads it.
	 */
	private int total;
	
	private ListView searchLv;
	/**
	 * Filtered subset of allList rebuilt on each query; searchAdapter holds this same instance, so
	 * it is cleared and refilled rather than reassigned.
	 */
	private List<ContactBean> searchList;
	/**
	 * Assigned on the background thread in initData and null until then, which is why the text
	 * watcher checks it before filtering.
	 */
	private List<ContactBean> allList;
	private LayoutInflater mInflater;
	private EditText searchEt;
	public static int boobcontent = 0;
	private TextView doneTv;
	/**
	 * When true, the done button invites into the existing room given by roomJid/roomId instead of
	 * creating one, and the picks go back to the caller through setResult.
	 */
	private boolean bAddNewContact;
	private boolean bForward;
	/**
	 * Current picks, created in initListView and handed by reference to both adapters;
	 * contains/remove calls depend on ContactBean equality.
	 */
	private List<ContactBean> selectList;
	private RelativeLayout bottom_layout;
	private StarCheckBox checkbox_select;
	/**
	 * While true, the select-all listener ignores checkbox changes; it is set before programmatic
	 * setChecked calls, and only a tap on bottom_layout clears it.
	 */
	private boolean  checkflag;
	private List<ChatSessionBean> sessionList;
	private BitmapUtils bitmapUtils;
	private boolean bSelectAll;
	private Context mContext;
	private boolean bPoi;
	private String content;
	private boolean bCallCenter = false;
	
	/**
	 * Chooses getAllContacts over getContactAndGroup when loading, so only plain contacts are
	 * listed.
	 */
	private boolean bOnlySelectContacts;
	/**
	 * When true, the done button just returns selectList as the "list" extra.
	 */
	private  boolean bReturnContactList;
	/**
	 * Preselected items passed as "list"; copied into selectList and shown as thumbnails in
	 * initListView.
	 */
	private  List<ContactBean> intentList;
	/**
	 * Items passed as "contacts" that cannot be toggled; clicks on them are ignored and both
	 * adapters receive the list.
	 */
	private  List<ContactBean> selectedList;
	/**
	 * Single-pick mode: tapping a row returns that bean at once as the "contact" extra.
	 */
	private boolean bShareBoobuz;
	private boolean isDestroy = false;
	/**
	 * Taken from the intent for the add-to-room path; createGroup overwrites it, and roomId, for a
	 * newly created room.
	 */
	private String roomJid;
	private long roomId;
	private Object forwardBean;
	private String roomName;
	/**
	 * Count returned by sortContact and passed on to ContactAdapter.
	 */
	protected int unnamedGroupCount;
	private String msg_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_create_group);
		this.mContext = this;
		mInflater = LayoutInflater.from(mContext);
		// getIntentData must run before initView, which reads bSelectAll to decide whether the
		// select-all bar is shown.
		getIntentData();
		initView();
		initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs dealBackLogic and still falls through to the default handling, which closes
		// the activity.
		if( keyCode == KeyEvent.KEYCODE_BACK)
			com.synoria.utils.JumpUtils.dealBackLogic(mContext);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the loading dialog on the calling thread, then does all network and database work on a
	 * new thread; the outcome reaches mHandler as CREATE_CODE, with a ChatSessionBean in obj when
	 * a room was created, or as CREATE_FAIL.
	 */
	private void createGroup(){
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
		new Thread(){
			public void run() {
				super.run();
				Message msg = mHandler.obtainMessage();
				if (!bAddNewContact) {
					try {
						// room name: flag;userId;time
						String roomName= "%-1*!;"+SettingUtil.getInstance().getUserId()+";"+System.currentTimeMillis();
						MultiUserChat multiUserChat = MultiChatLogic.getInstance().createMultiChatRoom(roomName);
						roomJid = multiUserChat.getRoom();
						GroupRoomBean roomBean = MultiChatLogic.getInstance().getRoomInfo(roomName);
						// Stays 0 if getRoomInfo returns null, and that 0 then becomes roomId and
						// is written into the session and contact rows.
						long id = 0;
						if(roomBean != null){
							id = roomBean.getRoomID();
						}
						roomId = id;
						// In call-center mode invitations go through callcenterInviteUser with
						// bare user ids, and no member rows are written locally.
						if (bCallCenter) {
							List<Long> userIdList = new ArrayList<Long>();
							for (int i = 0; i < selectList.size(); i++) {
								ContactBean contactBean = selectList.get(i);
								userIdList.add(contactBean.getUserId());
							}
							CallCenterLogic.getInstance().callcenterInviteUser(roomJid, roomId, userIdList , "", "");
						}
						else {
							// Builds a MultiUserChat bound to the shared xmppConnection and the
							// room JID just read, which carries the invitations.
							multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection,roomJid);
							for (int i = 0; i < selectList.size(); i++) {
								ContactBean contactBean = selectList.get(i);
								MultiChatLogic.getInstance().invitationUser(multiUserChat, contactBean.getUserId(), contactBean.getNickName(), id, roomName, "我邀请你了哟");
								if (bAddNewContact) {
									MultiChatOperDb.getInstance().addMemberToGroup(contactBean.getUserId(), id, contactBean.getNickName(), contactBean.getAvatarUrl());
								}
								// Every invited contact is also recorded locally as a chat-group
								// member of the new room.
								MultiChatOperDb.getInstance().addMemberToChatGroup(contactBean.getUserId(), id, contactBean.getNickName(), contactBean.getAvatarUrl());
							}
						}
						// Session row for the new room; it is stored and then carried in msg.obj
						// so the CREATE_CODE handler can open the chat with it.
						ChatSessionBean chatSessionBean = new ChatSessionBean();
						chatSessionBean.setFromJid(multiUserChat.getRoom());
						chatSessionBean.setRoomName("%-1*!");
						chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatSessionBean.setRoomID(id);
						chatSessionBean.setContent("");
						chatSessionBean.setType("msg_type_text");
						chatSessionBean.setIsdispose("0");
						chatSessionBean.setChatType("groupChat");
						chatSessionBean.setNotReadCount(0);
						chatSessionBean.setTime(DateUtils.getCurrTime());
						MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
						msg.obj = chatSessionBean;
						// A type-7 contact row represents the group in the contact list; it is
						// created only when none exists for this room and owner, and the
						// "adapter.notify" broadcast lets listeners refresh.
						ContactBean bean = ContactOperDb.getInstance().getGroup(roomId,SettingUtil.getInstance().getUserId());
						if(bean == null){
							bean = new ContactBean();
							bean.setType(7);
							bean.setOwnerId(SettingUtil.getInstance().getUserId());
							bean.setNickName(roomName);
							try {
								// The city field holds the room JID; addPicById later splits it at
								// "@" to look up a room with id 0, and forwarding uses it as the
								// room address.
								bean.setCity(multiUserChat.getRoom());
							} catch (Exception e) {
							}
							bean.setUserId(roomId);	
							ContactOperDb.getInstance().save(bean);
							Intent intent = new Intent();
							intent.setAction("adapter.notify"); 
							SynoriaApplication.getInstance().sendBroadcast(intent);
						}
						msg.what = CREATE_CODE;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = CREATE_FAIL;
						mHandler.sendMessage(msg);
						return;
					}
					
				}else {//new member to group
					// This path uses the roomJid, roomId and roomName that came in with the
					// intent.
					if (bCallCenter) {
						List<Long> userIdList = new ArrayList<Long>();
						for (int i = 0; i < selectList.size(); i++) {
							ContactBean contactBean = selectList.get(i);
							userIdList.add(contactBean.getUserId());
						}
						try {
							// Only the invite call is guarded, and either outcome still sends one
							// message to the handler.
							CallCenterLogic.getInstance().callcenterInviteUser(roomJid, roomId, userIdList , "", "");
							msg.what = CREATE_CODE;
						} catch (Exception e) {
							msg.what = CREATE_FAIL;
						}
						
						mHandler.sendMessage(msg);
					}
					else {
						try {
							MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection,roomJid);
							for (int i = 0; i < selectList.size(); i++) {
								ContactBean contactBean = selectList.get(i);
								MultiChatLogic.getInstance().invitationUser(muc, contactBean.getUserId(), contactBean.getNickName(), roomId, roomName, "我邀请你了哟");
								if (bAddNewContact) {
									MultiChatOperDb.getInstance().addMemberToGroup(contactBean.getUserId(), roomId, contactBean.getNickName(), contactBean.getAvatarUrl());
								}
								MultiChatOperDb.getInstance().addMemberToChatGroup(contactBean.getUserId(), roomId, contactBean.getNickName(), contactBean.getAvatarUrl());
							}
							msg.what = CREATE_CODE;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							msg.what = CREATE_FAIL;
							mHandler.sendMessage(msg);
							return;
						}
					}
				}
			};
		}.start();
	}
	
	
	
	/**
	 * Message codes for mHandler; GET_IMGE carries member bitmaps in obj and the target view in
	 * the message Bundle.
	 */
	private final int CREATE_CODE = 1;
	private final int CREATE_FAIL = 2;
	private final int GET_CONTACT = 3;
	private final int GET_IMGE = 4;
	private final int FORWARD_SUCCESS = 5;
	private final int SHARE_SUCCESS = 6;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and the
	 * background threads reach views only through it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CREATE_CODE:
				// After onDestroy the create results are dropped, so no activity is started or
				// result set from a destroyed screen.
				if(isDestroy)
					return;
				if (DialogShowLogic.isDialogShowing()) {
					DialogShowLogic.dimissDialog();
				}
				Intent intent = new Intent();
				// Add mode returns the picked list as "contacts" to the caller instead of opening
				// a chat.
				if (bAddNewContact) {
					intent.putExtra("contacts", (Serializable)selectList);
					CreateGroupActivity.this.setResult(Activity.RESULT_OK,intent);
					CreateGroupActivity.this.finish();
				}
				else {
					// Opens the chat screen with the new room's session and the session list that
					// onClick loaded before calling createGroup.
					intent.setClass(CreateGroupActivity.this, ImTabChatActivity.class);
					intent.putExtra("ChatSessionBean", (ChatSessionBean)msg.obj);
					intent.putExtra("type","contact");
					intent.putExtra("chatList",(Serializable)sessionList);
					CreateGroupActivity.this.startActivity(intent);
					CreateGroupActivity.this.finish();
				}
				break;
			case CREATE_FAIL:
				if(isDestroy)
					return;
				if (DialogShowLogic.isDialogShowing()) {
					DialogShowLogic.dimissDialog();
				}
				if(mContext ==null)
					return;
				Tools.showToast(R.string.sSendFail);
				break;
			case GET_CONTACT:
				initListView();
				break;
			case GET_IMGE:
				// The view travels in the Bundle as a Serializable; clearing its background
				// removes the group icon that addPicById set as a placeholder before the member
				// bitmaps are drawn.
				List<Bitmap> list = (List<Bitmap>) msg.obj;
				CircularImageView circularImageView = (CircularImageView) msg.getData().getSerializable("imageView");
				circularImageView.setBackgroundResource(0);
				circularImageView.setImageBitmaps(list);
				break;
			// FORWARD_SUCCESS and SHARE_SUCCESS are posted right after the sending thread starts,
			// so the toast and finish come before the sends complete.
			case FORWARD_SUCCESS:
				Tools.showToast(R.string.sChatForwardSuccess);
				finish();
				break;
			case SHARE_SUCCESS:
				Tools.showToast(R.string.sShareSuccess);
				finish();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Binds the widgets and attaches the select-all and search listeners; the adapters and
	 * selectList are built later in initListView.
	 */
	private void initView() {
		SetTitleText(R.string.sContact);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mListView = (LetterListView) findViewById(com.synoria.worldlist.R.id.listview_contact);
		doneTv = (TextView) findViewById(R.id.send_btn);
		doneTv.setText(R.string.sDone);
		doneTv.setVisibility(View.INVISIBLE);
		doneTv.setOnClickListener(this);
		containerLayout = (LinearLayout) findViewById(com.synoria.worldlist.R.id.layout_container);
		mHorizontalScrollView = (MaxWidthHorizontalScrollView) findViewById(com.synoria.worldlist.R.id.scroll_view);
		// The strip is capped at three quarters of the screen width, 810 px on a 1080 px screen;
		// onConfigurationChanged recomputes it.
		mHorizontalScrollView.setMaxWidth((Tools.getScreenWidth(mContext)) * 3 / 4);
		searchLv = (ListView) findViewById(com.synoria.worldlist.R.id.listView_search);
		noResultView = findViewById(R.id.no_result_view);
		searchEt = (EditText) findViewById(com.synoria.worldlist.R.id.edit_search);
		
		bottom_layout = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.bottom_layout);
		checkbox_select = (StarCheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_select);
		
		// The select-all bar stays hidden unless bSelectAll, though its click listener is attached
		// in every mode.
		if (bSelectAll ) {
			bottom_layout.setVisibility(View.VISIBLE);
		}
			
		bottom_layout.setOnClickListener(this);
		
		checkbox_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
						if (checkflag) {
							return;
						}
						// Selecting all rebuilds from scratch: the selection and thumbnails are
						// cleared first so nothing is doubled, then every loaded item is added
						// with a "group" or "contact" tag according to its type.
						if (isChecked) {
							selectList.clear();
							containerLayout.removeAllViews();
							selectList.addAll(allList);
							
							contactAdapter.setSelectedList(selectList);
							contactAdapter.notifyDataSetChanged();
							for (int i = 0; i < selectList.size(); i++) {
								ContactBean bean = selectList.get(i);
								addPicById(bean, (bean.getType() == 7 ? "group" : "contact") + bean.getUserId());
							}
						}
						else{
							selectList.clear();
							contactAdapter.setSelectedList(selectList);
							contactAdapter.notifyDataSetChanged();
							containerLayout.removeAllViews();
						}
					}
				});
		
		searchEt.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						// Typing before the contact load finishes does nothing.
						if(allList==null || searchList==null)
							return;
						if (TextUtils.isEmpty(s)) {
							noResultView.setVisibility(View.GONE);
							searchLv.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							searchList.clear();
							String key = "" + s;
							for (int i = 0; i < allList.size(); i++) {
								ContactBean bean = allList.get(i);
								String name = bean.getNickName();
								String pinyin = Tools.getPinYin(name);
								// A bean matches if its lowercased nickname contains the query
								// text, or if the lowercased pinyin of the name contains the
								// lowercased pinyin of the query.
								if (name.toLowerCase().contains(s.toString()) || pinyin.toLowerCase().contains(Tools.getPinYin(key).toLowerCase())) {
									searchList.add(bean);
								}
							}
							// With no matches, only the empty-result view is visible; otherwise
							// the search list replaces the full list.
							if (searchList.size() == 0) {
								noResultView.setVisibility(View.VISIBLE);
								searchLv.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
							}else {
								noResultView.setVisibility(View.GONE);
								searchLv.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								searchAdapter.notifyDataSetChanged();
							}
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// Sizes the letter index from the list height and orientation; onConfigurationChanged
		// repeats this for the new orientation.
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

	}

	/**
	 * Missing boolean extras default to false, missing lists to null and roomId to 0.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		selectedList = (List<ContactBean>)intent.getSerializableExtra("contacts");
		bAddNewContact = intent.getBooleanExtra("bAddNewContact", false);
		roomName = intent.getStringExtra("roomName");
		bForward = intent.getBooleanExtra("bForward",false);
		bPoi = intent.getBooleanExtra("bPoi",false);
		bSelectAll = intent.getBooleanExtra("bSelectAll",false);
		// POI sharing runs through the forward path, so bPoi forces bForward.
		if(bPoi){
			bForward = true;
		}
		content = intent.getStringExtra("content");
		roomJid = intent.getStringExtra("roomJid");
		roomId = intent.getLongExtra("roomId",0l);
		bCallCenter = intent.getBooleanExtra("bCallCenter", false);
		forwardBean = intent.getSerializableExtra("forwardText");
		bOnlySelectContacts = intent.getBooleanExtra("bOnlySelectContacts", false);
		bReturnContactList = intent.getBooleanExtra("bReturnContactList", false);
		intentList = (List<ContactBean>)intent.getSerializableExtra("list");
		bShareBoobuz = intent.getBooleanExtra("bShareBoobuz", false);
	}

	/**
	 * bitmapUtils is created on the main thread before the load because initListView configures
	 * it; the thread loads and sorts allList, then GET_CONTACT hands control back to the main
	 * thread.
	 */
	private void initData() {
		bitmapUtils = new BitmapUtils(this,Tools.getPhotoPath(mContext));
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (bOnlySelectContacts) {
					//只会获取到所有的
					allList =  ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
				}else {
					allList = ContactOperDb.getInstance().getContactAndGroup(SettingUtil.getInstance().getUserId());
				}
				unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
				mHandler.sendEmptyMessage(GET_CONTACT);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		mHandler.removeMessages(CREATE_CODE);
		mHandler.removeMessages(CREATE_FAIL);
		if (DialogShowLogic.isDialogShowing()) {
			DialogShowLogic.dimissDialog();
		}
	}

	private void initListView() {
			// Picks the day or night placeholder for avatars still loading or failing to load.
			if(DateUtils.isDayNight()){
				bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
			}else {
				bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
			}
			// On a 1080 px screen this is 135, so the 810 px strip holds six thumbnails, matching
			// the itemWidth*6 scroll in deletePicById.
			itemWidth = (Tools.getScreenWidth(this))/8;
			// selectList exists only from here on, which is why the selection handlers depend on
			// GET_CONTACT having been handled.
			selectList = new ArrayList<ContactBean>();
			if(intentList!=null ){
				if (intentList.size()!=0) {
					selectList.addAll(intentList);
				}
			}
			// Share mode and the other modes differ only in the third constructor argument.
			if (bShareBoobuz) {
				contactAdapter = new ContactAdapter(allList, mContext,false,0,unnamedGroupCount);	
			}else {
				contactAdapter = new ContactAdapter(allList, mContext,true,0,unnamedGroupCount);	
			}
			contactAdapter.setSelectList(selectList);
			contactAdapter.setSelectedList(selectedList);
			// If every listed item arrived preselected, the box is checked with checkflag set so
			// the listener does not rebuild the selection.
			if (bSelectAll) {
				if (intentList!=null && allList != null) {
					if (intentList.size() == allList.size()) {
						checkflag = true;
						checkbox_select.setChecked(true);
					}
				}
			}
			mListView.setAdapter(contactAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long arg3) {
					ContactBean bean = (ContactBean) contactAdapter.getItem(position);
					// Letter header rows are not selectable.
					if (bean.isbLetter()) {
						return;
					}
					// Returns the tapped bean at once; an unnamed group, whose nickname contains
					// the marker used in createGroup, is renamed to the default group name first,
					// which changes the bean held in allList.
					if (bShareBoobuz) {
						if(bean.getNickName().contains("%-1*!"))
							bean.setNickName(mContext.getString(R.string.sDefaultGroupName));
						Intent intent = new Intent();
						intent.putExtra("contact", bean);
						CreateGroupActivity.this.setResult(Activity.RESULT_OK,intent);
						CreateGroupActivity.this.finish();
						return;
					}
					// Existing members passed as "contacts" cannot be toggled.
					if (selectedList !=null && selectedList.contains(bean) ) {
						return;
					}
					StarCheckBox checkBox = (StarCheckBox) view.findViewById(com.synoria.worldlist.R.id.checkbox_select);
					String id = null;
					// Type 0 gets a "contact" id and type 7 a "group" id, the same tags used for
					// the thumbnails.
					if (bean.getType() == 0) {
						id = "contact"+bean.getUserId();									
					}else if (bean.getType() == 7) {
						id = "group"+bean.getUserId();	
					}
					// The row checkbox's current state decides removal versus addition, and the
					// toggle afterwards keeps it in step with selectList.
					if ( checkBox != null && checkBox.isChecked() ) {
						selectList.remove(bean);
						deletePicById(id);
					} else {
						selectList.add(bean);
						addPicById(bean, id);
					}
					checkBox.toggle();
				}
			});

	
			searchList = new ArrayList<ContactBean>();
			searchAdapter = new SearchContactAdapter(searchList, this,true);
			searchAdapter.setSelectList(selectList);
			searchAdapter.setSelectedList(selectedList);
			searchLv.setAdapter(searchAdapter);
			searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long arg3) {
					// Here membership in selectList decides add versus remove; afterwards the
					// query is cleared and the full list is shown and refreshed so its checkboxes
					// reflect the change.
					ContactBean bean = searchList.get(position);
					if (bShareBoobuz) {
						Intent intent = new Intent();
						intent.putExtra("contact", bean);
						CreateGroupActivity.this.setResult(Activity.RESULT_OK,intent);
						CreateGroupActivity.this.finish();
						return;
					}
					if (selectedList !=null && selectedList.contains(bean) ) {
						return;
					}
					String id = null;
					if (bean.getType() == 0) {
						id = "contact"+bean.getUserId();									
					}else if (bean.getType() == 7) {
						id = "group"+bean.getUserId();	
					}
					if (selectList.contains(bean)) {
						selectList.remove(bean);
						deletePicById(id);
					} else {
						selectList.add(bean);
						addPicById(bean, id);
					}
					searchEt.getText().clear();
					searchLv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					contactAdapter.notifyDataSetChanged();
				}
			});
			
		// Preselected items get thumbnails once the adapters exist; selectList already holds them,
		// so addPicById shows the done button.
		if (intentList != null) {
			for (int i = 0; i < intentList.size(); i++) {
				ContactBean bean = intentList.get(i);
				addPicById(bean, (bean.getType() == 7 ? "group" : "contact")+bean.getUserId());
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Clearing checkflag first makes the listener act on the flip, selecting or clearing
		// everything.
		if (viewId == com.synoria.worldlist.R.id.bottom_layout) {
			checkflag = false;
			if (checkbox_select.isChecked()) {
				checkbox_select.setChecked(false);
			}
			else {
				checkbox_select.setChecked(true);
			}
		} else if (viewId == R.id.btnBack) {
			JumpUtils.dealBackLogic(mContext);
			finish();
		} else if (viewId == R.id.send_btn) {
			// dealBackLogic runs on done as well, before the empty check.
			JumpUtils.dealBackLogic(mContext);
			if(selectList == null || selectList.size() == 0){
				return;
			}
			if(bReturnContactList){
				Intent intent = new Intent();
				intent.putExtra("list", (Serializable)selectList);
				setResult(Activity.RESULT_OK,intent);
				finish();
				return;
			}
			// Outside add mode a single pick opens a one-to-one chat; more picks, or add mode, go
			// through createGroup, whose handler later reads sessionList loaded here.
			if(!bForward){
				sessionList = ChatOperDb.getInstance().findAllSessions();
				if(!bAddNewContact){
					if(selectList.size() == 1){
						ContactBean bean = selectList.get(0);
						Intent intent = new Intent();
						intent.setClass(CreateGroupActivity.this, ImTabChatActivity.class);
						intent.putExtra("type","contact");
						ChatSessionBean chatSessionBean = new ChatSessionBean();
						chatSessionBean.setFromUserId(bean.getUserId());
						chatSessionBean.setId(bean.getId());
						chatSessionBean.setRoomName(getString(R.string.sDefaultGroupName));
						chatSessionBean.setToUserNickName("");
						chatSessionBean.setContent("");
						chatSessionBean.setType("msg_type_text");
						chatSessionBean.setIsdispose("0");
						chatSessionBean.setChatType("chat");
						chatSessionBean.setNotReadCount(0);
						chatSessionBean.setTime(DateUtils.getCurrTime());
						chatSessionBean.setFromUserNickName(bean.getNickName());
						intent.putExtra("ChatSessionBean", chatSessionBean);
						intent.putExtra("chatList",(Serializable)sessionList);
						CreateGroupActivity.this.startActivity(intent);
						CreateGroupActivity.this.finish();
						return;
					}
				}
				createGroup();
			}else {
				// Sends to every pick in order on a background thread: type 0 goes through
				// ChatLogic by user id, other types through MultiChatLogic with the room JID
				// stored in city; group send errors are swallowed so the loop continues.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < selectList.size(); i++) {
							ContactBean bean = selectList.get(i);
							if (bean.getType() == 0) {
								if(bPoi){
									ChatLogic.getInstance().sendSharePoiMsg(bean.getUserId(),bean.getNickName(),content);
									// After each POI share to a contact, an EventBus event carries
									// "1" and the selection size as strings.
									EventBus.getDefault().post(new String[]{"1",selectList.size()+""});
								}else{
									ChatLogic.getInstance().forwardMsg(bean.getUserId(), bean.getNickName(), forwardBean);
								}
							}else{
								try {
									if(bPoi){
										MultiChatLogic.getInstance().sendSharePoiMsg(bean.getCity(),bean.getUserId(),content,bean.getNickName());
									}else{
										MultiChatLogic.getInstance().forwardMsg(bean.getCity(), bean.getUserId(), bean.getNickName(), forwardBean);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}).start();
				if(bPoi){
					mHandler.sendEmptyMessage(SHARE_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(FORWARD_SUCCESS);
				}
			}
		}
	}
	/**
	 * Callers remove the bean from selectList first, so an empty list here hides the done button;
	 * the thumbnail is found by its tag.
	 */
	private void deletePicById(String id) {
		if(selectList.size() == 0){
			doneTv.setVisibility(View.INVISIBLE);
		}else{
			doneTv.setVisibility(View.VISIBLE);
		}
		total--;
		View view3 = containerLayout.findViewWithTag(id);
		containerLayout.removeView(view3);
		
		// Any single removal unchecks select-all, with checkflag set so the listener does not
		// clear the rest of the selection.
		if (bSelectAll) {
			checkflag = true;
			checkbox_select.setChecked(false);
		}
		// Scrolls to six thumbnail widths, 810 px at 135 px each.
		mHorizontalScrollView.scrollTo(itemWidth*6, 0);
	}
	
	@SuppressLint("NewApi")
	private void addPicById(final ContactBean bean, String id) {
		// Callers add the bean to selectList first, so the done button becomes visible.
		if(selectList.size() == 0){
			doneTv.setVisibility(View.INVISIBLE);
		}else{
			doneTv.setVisibility(View.VISIBLE);
		}
		total++;
		View view = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact_select_image,null);
		// Type 0 shows the contact avatar over a day or night placeholder; other types show the
		// group icon while member avatars load on the thread pool.
		if (bean.getType() == 0) {
			CircleImageView imageView = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_avatar);
			if (DateUtils.isDayNight()) {
				imageView.setImageResource(R.drawable.login_nophoto);									
			}else {
				imageView.setImageResource(R.drawable.login_nophoto_night);						
			}
			if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
				bitmapUtils.display(imageView, bean.getAvatarUrl());
			}
		}else {
			final CircularImageView groupImg = (CircularImageView) view.findViewById(com.synoria.worldlist.R.id.circularImgView);
			view.findViewById(com.synoria.worldlist.R.id.imageview_avatar).setVisibility(View.GONE);
			groupImg.setVisibility(View.VISIBLE);
			groupImg.setBackgroundResource(com.synoria.worldlist.R.drawable.em_groups_icon);
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				public void run() {
					long roomId = bean.getUserId();
					// A group without a stored id is looked up by the part of its city JID before
					// "@"; if the lookup fails, the group icon stays.
					if (roomId==0) {
						String roomName= bean.getCity().split("@")[0];
						GroupRoomBean roomInfo = MultiChatLogic.getInstance().getRoomInfo(roomName);
						if (roomInfo == null) {
							return;
						}
						roomId = roomInfo.getRoomID();
					}
					final List<Bitmap> list = GroupChatAvatarLogic.getGroupMemberAvatar(roomId);
					// Only non-empty bitmap lists are posted, so the icon remains when no member
					// avatars are found.
					if(list!= null && list.size()>0){
						Message msg = new Message();
						msg.obj = list;
						Bundle b = new Bundle();
						msg.what = GET_IMGE;
						b.putSerializable("imageView",groupImg);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				};
			});
		}
		// Tapping a thumbnail deselects its bean, removes the thumbnail by its own tag and
		// refreshes both adapters.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectList.remove(bean);
				deletePicById(v.getTag().toString());
				contactAdapter.setSelectList(selectList);
				contactAdapter.notifyDataSetChanged();
				if (searchAdapter != null) {
					searchAdapter.setSelectList(selectList);
					searchAdapter.notifyDataSetChanged();					
				}
			}
		});
		// The tag must be set before the view is added so that deletePicById and the select-all
		// rebuild can find it.
		view.setTag(id);
		containerLayout.addView(view, new ViewGroup.LayoutParams(itemWidth, itemWidth));
		Handler handler = new Handler();
		// Posting the scroll lets layout include the new thumbnail, so scrolling to the container
		// width brings the newest pick into view.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.scrollTo(containerLayout.getWidth(), 0);	
			}
		}, 5);
	}
	/**
	 * Resets the window height to the display height and recomputes the letter index and strip
	 * width for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager.LayoutParams l = getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		l.height = display.getHeight();
		getWindow().setAttributes(l);
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		mHorizontalScrollView.setMaxWidth((Tools.getScreenWidth(mContext)) * 3 / 4);
	}
}
