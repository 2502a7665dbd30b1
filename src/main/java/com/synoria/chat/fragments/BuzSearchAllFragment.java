/*
 * Shows a combined search page with three result sections: the user's local contacts, local groups
 * (including groups with a member whose nickname matches), and users found on the server.
 * onCreateView reads the search key from the arguments and loads every contact and group of the
 * current user from the local database into memory. If a key is present, initData then starts the
 * two in-memory searches on SynoriaApplication's single-thread executor and the server search on
 * this class's own executor. Each background task hands its result to mUpdateHandler, which
 * refills the adapter-backed lists on the handler's thread and shows or hides each section.
 * updateKey changes the key later; if the fragment is hidden at that moment, the search waits
 * until onResume or onHiddenChanged.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.activitys.BuzSearchActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzSearchAllFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Log tag used by the lifecycle callbacks and onCreateView.
	 */
	private final String TAG = BuzSearchAllFragment.class.getSimpleName();

	/**
	 * List views for the contact, group and server-user sections; each gets listTouchListener and
	 * its own item-click listener in initUserView.
	 */
	private CustomListView contactListView,groupListView,boobuzListView;
	
	/**
	 * Backing lists passed to the adapters. The handler clears and refills them on its thread, and
	 * the item-click listeners index into them by row position.
	 */
	private List<ContactSearchResultBean> contactSearchList = new ArrayList<ContactSearchResultBean>();
	private List<ContactSearchResultBean> gruopSearchList = new ArrayList<ContactSearchResultBean>();
	/**
	 * Server users for the current key. searchUser clears it, the success callback appends to it,
	 * and the INIT_DATA_BOOBUZ case filters it in place.
	 */
	private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
	
	/**
	 * Both adapters are created over the lists above, so any refill must be followed by
	 * notifyDataSetChanged.
	 */
	private ContactSearchResultAdapter contactAdapter,groupAdapter;
	
	/**
	 * The fields layout_contact, layoutContact and contactLayout all resolve the id
	 * layout_contact, so they refer to one view. The group and server section fields likewise
	 * share one id each.
	 */
	private View groupLayout,contactLayout,boobuzLayout;
	private View getMore,moreContact,moreGroup;
	private TextView textview_tip;
	private LinearLayout layout_contact,layout_group;
	private LinearLayout layoutContact,layoutGroup,layoutBoobuz;
	/**
	 * Key of the most recent server search; handed to SearchFriendAdapter to highlight matches.
	 */
	private String searchKey = "";
	
	/**
	 * The view-more row of the server section; clicking it switches the host to tab 2.
	 */
	private View boobuzMore;
	private View boobuzViewMore;
	private ProgressBar progressBar;
	/**
	 * Theme attributes, reloaded from ThemeChangeLogic each time server results are shown.
	 */
	private TypedArray typedArray;
	private Activity mActivity;
	
	/**
	 * Snapshots of all contacts and all groups of the current user, loaded once when the view is
	 * created. Every later search filters these in memory without querying the database again.
	 */
	private List<ContactBean> contactBeans;
	private List<ContactBean> groupBeans;
	/**
	 * Set by initData. updateKey clears it while the fragment is hidden, so onResume or
	 * onHiddenChanged can run the deferred search.
	 */
	private boolean inited = false;
	
	// message codes for mUpdateHandler
	private final int INIT_DATA_CONTACT 	= 6;
	/**
	 * Each code selects one case in mUpdateHandler, so the values must stay distinct.
	 */
	private final int INIT_DATA_BOOBUZ 	= 8;
	private final int INIT_DATA_GROUP 		= 100;
	private final int INIT_DATA_GROUP_DYNAMIC 		= 101;
	
	/**
	 * The order of steps matters: the views must exist before adapters are attached to them, and
	 * intentKey must be read before deciding whether to search.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_search_all, container, false);
		mActivity = getActivity();
		initUserView(view);
		getIntentData();
		initContaceGroup();
		if(!TextUtils.isEmpty(intentKey)) initData();
		return view;
	}
	
	/**
	 * Must run before initData, because both in-memory searches read contactBeans and groupBeans.
	 */
	private void initContaceGroup() {
		initContactData();
		initGroupData();
	}

	/**
	 * Current search text, taken from the "key" argument or from updateKey; an empty or null value
	 * means no search is started.
	 */
	String intentKey;
	/**
	 * Shows the server spinner straight away. When visible, the fragment searches for the new key
	 * at once; otherwise it only marks itself as not inited, so the search runs on the next resume
	 * or show.
	 */
	public void updateKey(String key){
		if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
		intentKey = key;
		if(isVisible()){
			initData();
		} else {
			inited = false;
		}
	}
	
	/**
	 * Looks up the section views, list views and tip text, and wires click and touch listeners.
	 * Repeated lookups of one id return the same view, so the last listener set on it is the
	 * fragment itself in every case.
	 */
	private void initUserView(View view) {
	    layout_contact = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.layout_contact);
        layout_group = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_group);
		layoutContact = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_contact);
		layoutContact.setOnClickListener(this);
        layoutContact = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_contact);
        layoutContact.setOnClickListener(this);
        layoutGroup = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_group);
        layoutGroup.setOnClickListener(this);
        layoutBoobuz = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_boobuz);
        layoutBoobuz.setOnClickListener(this);
        // The server section starts hidden and becomes visible only when the handler has at least
        // one server user to show.
        layoutBoobuz.setVisibility(View.GONE);
		groupLayout = view.findViewById(com.synoria.worldlist.R.id.layout_group);
		groupLayout.setOnClickListener(this);
		contactLayout = view.findViewById(com.synoria.worldlist.R.id.layout_contact);
		contactLayout.setOnClickListener(this);
		((TextView)contactLayout.findViewById(com.synoria.worldlist.R.id.textview_search)).setText(getString(R.string.sContacts));
		((TextView)groupLayout.findViewById(com.synoria.worldlist.R.id.textview_search)).setText(getString(R.string.btnGroup));
		getMore = contactLayout.findViewById(com.synoria.worldlist.R.id.textview_view_more);
		moreContact = view.findViewById(com.synoria.worldlist.R.id.layout_more_contact);
		moreGroup = view.findViewById(com.synoria.worldlist.R.id.layout_more_group);
		groupListView = (CustomListView) view.findViewById(com.synoria.worldlist.R.id.listview_group);
		groupListView.setOnItemClickListener(groupItemClick);
		groupListView.setOnTouchListener(listTouchListener);
		contactListView = (CustomListView)view.findViewById(com.synoria.worldlist.R.id.listview_contact);
		contactListView.setOnItemClickListener(contactItemClick);
		contactListView.setOnTouchListener(listTouchListener);
		boobuzLayout = view.findViewById(com.synoria.worldlist.R.id.layout_boobuz);
		boobuzLayout.setOnClickListener(this);
		boobuzMore = view.findViewById(com.synoria.worldlist.R.id.layout_more_boobuz);
		boobuzViewMore = boobuzMore.findViewById(com.synoria.worldlist.R.id.textview_boobuz_view_more);
		boobuzMore.setVisibility(View.VISIBLE);
		boobuzMore.setOnClickListener(this);
		boobuzViewMore.setVisibility(View.VISIBLE);
		// Spinner in the server section. It stays visible until the server request succeeds or
		// fails.
		progressBar = (ProgressBar) boobuzLayout.findViewById(com.synoria.worldlist.R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		boobuzListView = (CustomListView)view.findViewById(com.synoria.worldlist.R.id.listview_boobuz);
		boobuzListView.setOnItemClickListener(boobuzItemClick);
		boobuzListView.setOnTouchListener(listTouchListener);
		textview_tip = (TextView)view.findViewById(com.synoria.worldlist.R.id.textview_tip);
	}
	
	/**
	 * Starts the contact, group and server searches without waiting for them. inited becomes true
	 * as soon as they are queued, not when their results arrive.
	 */
	private void initData(){
		initContactDisplay(intentKey, false);
		initGroupDisplay(intentKey, false);
		searchUser(intentKey);
        inited = true;
	}
	
	/**
	 * Filters groupBeans against mKey and orders the matches, then merges in groups found through
	 * a member-name search. The combined list is posted to the handler as INIT_DATA_GROUP, or
	 * INIT_DATA_GROUP_DYNAMIC when isDynamic is set; every caller here passes false.
	 */
	private void initGroupDisplay(final String mKey, final boolean isDynamic){
		groupListView.setVisibility(View.VISIBLE);
		SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<ContactBean> searchedBeans = new ArrayList<ContactBean>();//save the search result
				List<ContactSearchResultBean> result = new ArrayList<ContactSearchResultBean>();//display
				
				if(groupBeans != null && groupBeans.size() > 0){
					for(int i = 0; i < groupBeans.size(); i++){
						ContactBean contactBean = groupBeans.get(i);
						String nick = contactBean.getNickName();
						// A name matches if its lowercased form contains the key exactly as typed,
						// or if its lowercased pinyin contains the lowercased pinyin of the key.
						// For example, with the key "zh" the name "Zhang" matches through "zhang".
						if(nick != null && (nick.toLowerCase().contains(mKey.toString())
								|| Tools.getPinYin(nick).toLowerCase().contains(Tools.getPinYin(mKey + "").toLowerCase()))){
							searchedBeans.add(contactBean);
						}
					}
				} 
				
				//sort the result
				if(searchedBeans.size() > 0 ){
					List<ContactSearchResultBean> searchedResBeanList = new ArrayList<ContactSearchResultBean>();
					for(int i = 0; i < searchedBeans.size(); i++){
						ContactSearchResultBean srb = new ContactSearchResultBean();
						ContactBean contactBean = searchedBeans.get(i);//save the search result
						srb.setId(contactBean.getUserId());
						srb.setType(contactBean.getType());
						srb.setName(contactBean.getNickName());
                        srb.setAvatarUrl(contactBean.getAvatarUrl());
                        // Names that start with the key, ignoring case, keep their source order at
                        // the top of the result. For example, with the key "an", "Anna" is added
                        // here, while "Dan" goes to the list sorted below.
                        if(srb.getName() != null && srb.getName().toLowerCase().startsWith(mKey.toLowerCase())){
                        	result.add(srb);
                        } else {
                            searchedResBeanList.add(srb);
                        }
					}
					// The remaining matches are ordered by their lowercased pinyin, then appended
					// after the prefix matches.
					Collections.sort(searchedResBeanList, new Comparator<ContactSearchResultBean>() {
						@Override
						public int compare(ContactSearchResultBean bean1, ContactSearchResultBean bean2) {
							String key1 = bean1.getName();
							String key2 = bean2.getName();
							key1 = Tools.getPinYin(bean1.getName()).toLowerCase();
							key2 = Tools.getPinYin(bean2.getName()).toLowerCase();
							return key1.compareTo(key2);
						}
					});
					result.addAll(searchedResBeanList);
				}
				//sort end
				
				//search chat group
				List<ChatGroupMemberBean> groupMembers = MultiChatOperDb.getInstance().searchGroupMember(mKey);
				if(groupMembers != null && groupMembers.size() > 0){
					for(int i = 0; i < groupMembers.size(); i++){
						ContactSearchResultBean srb = new ContactSearchResultBean();
						ChatGroupMemberBean member = groupMembers.get(i);
						List<String> memberNames;
						
						srb.setId(member.getRoomId());
						srb.setType(1);
						// contains and indexOf rely on ContactSearchResultBean's equality to find
						// an entry already in result for this room. A found entry is removed and
						// re-added at the end with one more member name. For example, two matching
						// members of the same room yield one entry that lists both nicknames.
						if(result.contains(srb)){
							srb = result.get(result.indexOf(srb));
							memberNames = srb.getMemberNames();
							if(memberNames == null){
								memberNames = new ArrayList<String>();
							}
							result.remove(srb);
						} else {
							// A room not yet in the result needs its name from the database; a
							// room with an empty name is skipped entirely.
							String groupName = MultiChatOperDb.getInstance().getGroupName(srb.getId());
							if(TextUtils.isEmpty(groupName)){
								continue;
							} else {
								srb.setName(groupName);
							}
							memberNames = new ArrayList<String>();
						}
						memberNames.add(member.getNickName());
						srb.setMemberNames(memberNames);
						result.add(srb);
					}
				}
				//search chat group end
				Message msg = mUpdateHandler.obtainMessage();
				msg.what = isDynamic ? INIT_DATA_GROUP_DYNAMIC : INIT_DATA_GROUP;
				msg.obj = result;
				mUpdateHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Attaches the group adapter, then copies all groups of the current user into a new groupBeans
	 * list. A null database result leaves that list empty.
	 */
	private void initGroupData() {
		TypedArray typedArray = ThemeChangeLogic.getViewTyped(mActivity);
		groupAdapter = new ContactSearchResultAdapter(mActivity, gruopSearchList, typedArray, 1);
		groupListView.setAdapter(groupAdapter);
		
		groupBeans = new ArrayList<ContactBean>();
		List<ContactBean> contactBeans = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
		
		if(contactBeans != null){
			groupBeans.addAll(contactBeans);
		}
	}

	/**
	 * Attaches the contact adapter and loads every contact of the current user, replacing a null
	 * result with an empty list so the search loop needs no further null checks.
	 */
	private void initContactData() {
		TypedArray typedArray = ThemeChangeLogic.getViewTyped(mActivity);
		contactAdapter = new ContactSearchResultAdapter(mActivity, contactSearchList, typedArray, 1);
		contactListView.setAdapter(contactAdapter);
		
		contactBeans = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
		if(contactBeans == null) contactBeans = new ArrayList<ContactBean>();
	}
	
	/**
	 * Uses the same matching and ordering as the group search, without the member-name pass. Both
	 * searches go to SynoriaApplication's single-thread executor, so they run in the order they
	 * were submitted.
	 */
	private void initContactDisplay(final String mKey, final boolean isDynamic) {
		SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<ContactBean> searchedBeans = new ArrayList<ContactBean>();//save the search result
				List<ContactSearchResultBean> result = new ArrayList<ContactSearchResultBean>();//display
				
				if(contactBeans != null && contactBeans.size() > 0){
					for(int i = 0; i < contactBeans.size(); i++){
						ContactBean contactBean = contactBeans.get(i);
						String nick = contactBean.getNickName();
						if(nick != null && (nick.toLowerCase().contains(mKey.toString())
								|| Tools.getPinYin(nick).toLowerCase().contains(Tools.getPinYin(mKey + "").toLowerCase()))){
							searchedBeans.add(contactBean);
						}
					}
				} 
				
				//sort the result
				if(searchedBeans.size() > 0 ){
					List<ContactSearchResultBean> searchedResBeanList = new ArrayList<ContactSearchResultBean>();
					for(int i = 0; i < searchedBeans.size(); i++){
						ContactSearchResultBean srb = new ContactSearchResultBean();
						ContactBean contactBean = searchedBeans.get(i);//save the search result
						srb.setId(contactBean.getUserId());
						srb.setType(contactBean.getType());
						srb.setName(contactBean.getNickName());
                        srb.setAvatarUrl(contactBean.getAvatarUrl());
                        if(srb.getName() != null && srb.getName().toLowerCase().startsWith(mKey.toLowerCase())){
                            result.add(srb);
                        } else {
                            searchedResBeanList.add(srb);
                        }
					}
					Collections.sort(searchedResBeanList, new Comparator<ContactSearchResultBean>() {
						@Override
						public int compare(ContactSearchResultBean bean1, ContactSearchResultBean bean2) {
							String key1 = bean1.getName();
							String key2 = bean2.getName();
							key1 = Tools.getPinYin(bean1.getName()).toLowerCase();
							key2 = Tools.getPinYin(bean2.getName()).toLowerCase();
							return key1.compareTo(key2);
						}
					});
					result.addAll(searchedResBeanList);
				}
				//sort end
				Message msg = mUpdateHandler.obtainMessage();
				msg.what = INIT_DATA_CONTACT;
				msg.obj = result;
				mUpdateHandler.sendMessage(msg);
			}
		});
	}
	
	
	// Get arguments from the fragment
	private void getIntentData() {
		// Without arguments intentKey keeps its current value, which is null on first creation, so
		// no search starts.
		Bundle bundle = getArguments();
		if(null == bundle){
			return;
		}
		intentKey = bundle.getString("key");
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mUpdateHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Shows the server section and decides the visibility of all three sections and of the
			// no-result tip. Returns early once the fragment holds no activity.
			case INIT_DATA_BOOBUZ:{
				//初始化boobuz数据
				if(null == mActivity) return;
				// This is an alias, not a copy: the removals below shrink newFriendList itself,
				// which keeps boobuzItemClick's positions aligned with the adapter rows.
				List<SearchUserResultBean> searchUserResultBeans = newFriendList;
				typedArray = ThemeChangeLogic.getViewTyped(mActivity);
				//filter contacts
				for(int i = 0;i < searchUserResultBeans.size(); i++){
					SearchUserResultBean searchUserResultBean = searchUserResultBeans.get(i);
					for (int j = 0; j < contactSearchList.size(); j++){
						ContactSearchResultBean contactSearchResultBean = contactSearchList.get(j);
						if(searchUserResultBean != null && contactSearchResultBean != null && searchUserResultBean.getUserId() == contactSearchResultBean.getId()){
							searchUserResultBeans.remove(i);
							// remove shifts the next element into slot i, so the index is stepped
							// back to examine that slot again.
							i--;
							break;
						}
					}
					
				}
				SearchFriendAdapter friendAdapter = new SearchFriendAdapter(mActivity, searchUserResultBeans, typedArray);
				friendAdapter.setHighKey(searchKey);
				friendAdapter.setMaxCount(1);
				boobuzListView.setVisibility(View.VISIBLE);
				// The view-more row is shown whenever at least one server user remains after
				// filtering.
				if(searchUserResultBeans.size() >= 1){
					boobuzMore.setVisibility(View.VISIBLE);
				}else{
					boobuzMore.setVisibility(View.GONE);
				}
				boobuzLayout.setVisibility(View.VISIBLE);
				boobuzListView.setAdapter(friendAdapter);
				//judge, show or not tips
				boolean isHasContact = contactSearchList.size() > 0;
				boolean isHasGroup = gruopSearchList.size() > 0;
				boolean isHasBuzz = searchUserResultBeans.size() > 0;
				if(isHasContact){
				    layout_contact.setVisibility(View.VISIBLE);
				}else{
				    layout_contact.setVisibility(View.GONE);
				}
				if (isHasGroup) {
				    layout_group.setVisibility(View.VISIBLE);
                } else {
                    layout_group.setVisibility(View.GONE);
                }
				if (isHasBuzz) {
				    layoutBoobuz.setVisibility(View.VISIBLE);
                } else {
                    layoutBoobuz.setVisibility(View.GONE);
                }
				if(!isHasBuzz && !isHasGroup && !isHasContact){
					// getString needs the fragment to be attached; when it is not, the tip keeps
					// its previous text but is still shown.
					if(isAdded()){
						textview_tip.setText(getString(R.string.sNoResult));
					}
					textview_tip.setVisibility(View.VISIBLE);
				}else{
					textview_tip.setVisibility(View.GONE);
				}
				break;
			}
			// Refills the contact list. An empty result hides only the view-more row; the section
			// itself is hidden later by the INIT_DATA_BOOBUZ case.
			case INIT_DATA_CONTACT:{
				List<ContactSearchResultBean> result = (List<ContactSearchResultBean>) msg.obj;
				contactSearchList.clear();
				contactSearchList.addAll(result);
				contactListView.setVisibility(View.VISIBLE);
				if(contactSearchList.size() == 0){
					moreContact.setVisibility(View.GONE);
				}else{
					contactLayout.setVisibility(View.VISIBLE);
					moreContact.setVisibility(View.VISIBLE);
				}
				if(contactAdapter != null){
					contactAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Same refill as INIT_DATA_GROUP, except that it hides the contact view-more row and
			// never shows the group one.
			case INIT_DATA_GROUP_DYNAMIC:{
				List<ContactSearchResultBean> result = (List<ContactSearchResultBean>) msg.obj;
				gruopSearchList.clear();
				gruopSearchList.addAll(result);
				groupListView.setVisibility(View.VISIBLE);
				moreContact.setVisibility(View.GONE);
				if(gruopSearchList.size() > 0){
					groupLayout.setVisibility(View.VISIBLE);
				}
				if(groupAdapter != null){
					groupAdapter.notifyDataSetChanged();
				}
				break;
			}
			case INIT_DATA_GROUP:{
				List<ContactSearchResultBean> result = (List<ContactSearchResultBean>) msg.obj;
				gruopSearchList.clear();
				gruopSearchList.addAll(result);
				groupListView.setVisibility(View.VISIBLE);
				if(gruopSearchList.size() == 0){
					moreGroup.setVisibility(View.GONE);
				}else{
					groupLayout.setVisibility(View.VISIBLE);
					moreGroup.setVisibility(View.VISIBLE);
				}
				if(groupAdapter != null){
					groupAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}
	};
	
	/**
	 * Records the key for highlighting, clears the previous server users, strips a country code
	 * from the key and queries the server on this class's executor. The result reaches the handler
	 * as INIT_DATA_BOOBUZ.
	 */
	private void searchUser(final String key){
		searchKey = key;//for highlight
		newFriendList.clear();//add for refresh
		final String removeCountryCode = IDDCodeUtils.removeCountryCode(key);
		//search new friends on the server
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpServicesImp.getInstance().searchUser(removeCountryCode, 0, new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseInfo, boolean isHybrid) {
						try {
							progressBar.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(responseInfo);
							String code = jsonObject.optString("code");
							List<SearchUserResultBean> searchUserResultBeans = new LinkedList<SearchUserResultBean>();
							// Only response code "00" posts results; each item supplies id,
							// nickname and image. For any other code, or a JSONException, nothing
							// is sent, so the server section and the tip stay as they were, apart
							// from the hidden spinner.
							if(TextUtils.equals(code, "00")){
								JSONArray arr = jsonObject.getJSONArray("results");
								if (arr != null && arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										SearchUserResultBean searchUserResultBean = new SearchUserResultBean();
										JSONObject obj = (JSONObject) arr.get(i);
										long userId = obj.optLong("id");
										String nickName = obj.optString("nickname");
										String avatarId = obj.optString("image");
										searchUserResultBean.setUserId(userId);
										searchUserResultBean.setNickName(nickName);
										searchUserResultBean.setAvatarUrl(avatarId);
										searchUserResultBeans.add(searchUserResultBean);
									}
								}
								newFriendList.addAll(searchUserResultBeans);
								Message msg = mUpdateHandler.obtainMessage();
								msg.obj = key;
								msg.what = INIT_DATA_BOOBUZ;
								mUpdateHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
					}

					// On failure the handler still runs INIT_DATA_BOOBUZ. newFriendList was
					// cleared in searchUser, so the server section is hidden and the tip may
					// appear.
					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE);
						mUpdateHandler.sendEmptyMessage(INIT_DATA_BOOBUZ);
					}
				});
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case com.synoria.worldlist.R.id.layout_contact:{
			BuzSearchActivity ac = (BuzSearchActivity) getActivity();
			ac.changeTab(0);
			break;
		}
		case com.synoria.worldlist.R.id.layout_group:{
			BuzSearchActivity ac = (BuzSearchActivity) getActivity();
			ac.changeTab(1);
			break;
		}
		case com.synoria.worldlist.R.id.layout_more_boobuz:{
			BuzSearchActivity ac = (BuzSearchActivity) getActivity();
			ac.changeTab(2);
			break;
		}
		default:
			break;
		}
	}
	
	private float downY;
	/**
	 * Records the Y position on press and measures movement against a 2 dp threshold. It always
	 * returns false, so the list views still receive and handle every touch event.
	 */
	private android.view.View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int actionMask = event.getAction();
			switch (actionMask) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveDir = event.getY() - downY;
				float touchSlop = Tools.dp2Px(getActivity(), 2);
				if(Math.abs(moveDir) > touchSlop){
				}
				break;
			case MotionEvent.ACTION_UP:
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Passes the ids of all listed server users, in list order, together with the tapped user's id
	 * to the contact info page. The position is valid because the handler filtered newFriendList
	 * in place before building the adapter.
	 */
	AdapterView.OnItemClickListener boobuzItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<Long> contactsIdList = new ArrayList<Long>();
			for(int i = 0; i < newFriendList.size(); i++){
				contactsIdList.add(newFriendList.get(i).getUserId());
			}
			SearchUserResultBean srb = newFriendList.get(position);
			ContactLogic.getInstance().jump2ContactInfopage(getActivity(), contactsIdList , srb.getUserId(), null);
		}
	};
	
	/**
	 * A type-0 result opens the contact's info page with its id, name and avatar. Any other type
	 * opens the group chat, but only if a session exists for that room id; otherwise the tap does
	 * nothing.
	 */
	AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ContactSearchResultBean contactSearchResultBean = contactSearchList.get(position);
			if (contactSearchResultBean.getType() == 0) {//single chat
				ContactLogic.getInstance().jump2contactInfoPage(getActivity(), contactSearchResultBean.getId(), contactSearchResultBean.getName(), contactSearchResultBean.getAvatarUrl(), 0);
			} else {//chat group
				Intent intent = new Intent(getActivity(), MultiChatActivity.class);
				ChatSessionBean chatSessionBean = MultiChatOperDb.getInstance().getSessionByRoomid(contactSearchResultBean.getId());
				if (chatSessionBean == null) {
					return;
				}
				intent.putExtra("ChatSessionBean", chatSessionBean);
				startActivity(intent);
			}
		}
	};
	

	/**
	 * Every group result opens as a group chat. If the database has no session for the room id,
	 * the tap does nothing.
	 */
	AdapterView.OnItemClickListener groupItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ContactSearchResultBean contactSearchResultBean = gruopSearchList.get(position);
			Intent intent = new Intent(getActivity(), MultiChatActivity.class);
			ChatSessionBean chatSessionBean = MultiChatOperDb.getInstance().getSessionByRoomid(contactSearchResultBean.getId());
			if (chatSessionBean == null) {
				return;
			}
			intent.putExtra("ChatSessionBean", chatSessionBean);
			startActivity(intent);
		}
	};

	/**
	 * Static, so all instances of this fragment share one worker and their server requests run one
	 * at a time.
	 */
	private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	 
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		if(!inited && getView() != null && !TextUtils.isEmpty(intentKey)) initData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden && !inited && getView() != null && !TextUtils.isEmpty(intentKey)) initData();
	}
	
	/**
	 * This and the remaining lifecycle callbacks call the superclass and then only log the
	 * transition under TAG.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}
}
