/*
 * Builds a search screen that filters the user's contacts and groups locally on each keystroke and
 * searches users remotely when the keyboard's search action is pressed. Every text change runs
 * search() on a background thread, which posts an INIT_DATA_LOCAL message carrying the key.
 * searchUser() records the key in searchKey and posts INIT_DATA or NET_ERROR when the HTTP
 * callback returns. mHandler applies a result only if its key still matches the current text or
 * searchKey, so slower, older searches are dropped. onCreate must run getIntentData, initView and
 * initData in that order, because the layout and the adapters depend on the earlier steps.
 */
package com.synoria.chat.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read from the "isBoobuz" intent extra. It chooses both the layout and the hint text of the
     * search field.
     */
    private boolean isBoobuz;
    private View searchBtn;
    private EditText searchEt;
    private List<ContactSearchResultBean> list = new ArrayList<ContactSearchResultBean>();
    //friends
    private ListView contactListView;
    private ProgressBar mProgressBar;
    private ContactSearchResultAdapter contactAdapter;
    private View clearBtn;
    private View scrollView;
    /**
     * Y position of the last ACTION_DOWN on the scroll view. A later move is measured against it
     * to decide whether to hide the keyboard.
     */
    private float downY;
    //layout
    private View boobuzLayout;
    private ListView boobuzListView;
    /**
     * Contacts followed by groups of the current user, loaded once in initData and never null
     * afterwards. search() scans it and the "more contacts" screen receives it.
     */
    private List<ContactBean> contactBeans;
    /**
     * Remote user results for the current searchKey. It is cleared on every text change and filled
     * only by a success callback whose key still equals searchKey.
     */
    private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
    /**
     * Key of the most recent remote search. Handler messages carrying any other key are ignored.
     */
    private String searchKey;
    private TypedArray typedArray;
    private View chatViewMoreView;
    private View chatListLayout;
    private View boobuzListLayout;
    private ListView chatListView;
    private View boobuzViewMoreView;
    private View chatRecordLayout;
    private View contactLayout;
    private TextView contactSearchValeTv;
    /**
     * Message codes for mHandler. INIT_DATA, NO_DATA and NET_ERROR carry the remote key in obj.
     * INIT_DATA_LOCAL carries the result list in obj and the key in its Bundle.
     */
    private final int INIT_DATA = 1;
    private final int NO_DATA = 2;
    private final int NET_ERROR = 3;
    private final int INIT_DATA_LOCAL = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout chosen in initView depends on isBoobuz, so the intent must be read first.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        isBoobuz = getIntent().getBooleanExtra("isBoobuz", false);
    }



    private void initView() {
        // When isBoobuz is false the activity_boobuz_search layout is used, and when true the
        // activity_contact_search layout. Both must contain every view id looked up below.
        if (!isBoobuz) {
            setContentView(R.layout.activity_boobuz_search);
        }else {
            setContentView(R.layout.activity_contact_search);
        }
        scrollView = findViewById(R.id.mScrollView);
        // A drag of more than 2dp from the touch-down point hides the soft keyboard.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Converts the 2dp threshold to pixels so the same drag distance applies on
                    // any screen density.
                    float tt = Tools.dp2Px(ContactSearchActivity.this, 2.0f);
                    if(Math.abs(event.getY()-downY) > tt){
                        // hide keyboard.
                        Tools.hideKeyBoard(searchEt, ContactSearchActivity.this);
                    }
                    break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
        chatRecordLayout = findViewById(R.id.layout_chat_records);//friend+group+user
        chatListLayout = findViewById(R.id.layout_contact_list);//friend+group
        boobuzListLayout = findViewById(R.id.layout_boobuz_list);//user
        contactLayout = findViewById(R.id.layout_chat);//friend+group
        findViewById(R.id.layout_search_boobuz).setOnClickListener(this);//boobuz
        
        findViewById(R.id.layout_contact).setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(com.login.R.id.layout_search).setOnClickListener(this);
        clearBtn = findViewById(com.login.R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);
        searchEt = (EditText) findViewById(R.id.edit_search);
        if (!isBoobuz) {
            searchEt.setHint(getString(com.login.R.string.sChatSearchTip));
        }else {
            searchEt.setHint(getString(com.login.R.string.sboobuzSearchTip));
        }
        // Runs on every edit and relies on contactAdapter, which is only created in initData. It
        // therefore only works after onCreate has finished.
        searchEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String changeStr = arg0 + "";
                changeStr = changeStr.trim();
                // The buttons follow the raw length and the search follows the trimmed text. For
                // example, "  " shows the clear button but hides both result sections and starts
                // no search.
                if (arg0.length() == 0) {
                    searchBtn.setVisibility(View.VISIBLE);
                    clearBtn.setVisibility(View.GONE);
                }else {
                    searchBtn.setVisibility(View.GONE);
                    clearBtn.setVisibility(View.VISIBLE);
                }
                
                // search.
                newFriendList.clear();
                // Remote results are hidden on every edit because newFriendList was just cleared.
                // They come back only after a new search action.
                boobuzListLayout.setVisibility(View.GONE);
                // An empty trimmed key starts no local search, so the local list keeps its
                // previous contents while hidden.
                if(changeStr.length() == 0){
                    contactLayout.setVisibility(View.GONE);
                    boobuzLayout.setVisibility(View.GONE);
                }else{
                    // highlight name.
                    contactLayout.setVisibility(View.VISIBLE);
                    boobuzLayout.setVisibility(View.VISIBLE);
                    // The adapter highlights the trimmed key, which is the same string search()
                    // receives.
                    contactAdapter.setHighKey(changeStr);
                    // local search.
                    search(changeStr);
                }
                //set contact search value
                contactSearchValeTv.setText(changeStr);
                // Hides the spinner even if a remote search is still running. Its late result can
                // still appear if the key is unchanged.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a remote search. Returning false also lets the
                // default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Pressing search on an empty field does nothing. A field of only spaces is
                    // not empty here, so it is sent untrimmed.
                    if (TextUtils.isEmpty(searchEt.getText())) {
                        return false;
                    }
                    mProgressBar.setVisibility(View.VISIBLE);
                    boobuzViewMoreView.setVisibility(View.GONE);
                    Tools.hideKeyBoard(searchEt,ContactSearchActivity.this);
                    String userInfo = searchEt.getText().toString();
                    searchUser(userInfo);
                }
                return false;
            }
        });
        contactSearchValeTv = (TextView) findViewById(R.id.textview_search_name_value);
        contactListView = (ListView) findViewById(R.id.listview_contact);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes list directly, which is the same list contactAdapter shows.
                ContactSearchResultBean bean = list.get(arg2);
                // Type 0 is treated as a person and opens the contact page. Any other type is
                // opened as a group chat by room id.
                if (bean.getType() == 0) {
                    ContactLogic.getInstance().jump2contactInfoPage(ContactSearchActivity.this, bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
                }else {
                    Intent intent = new Intent(ContactSearchActivity.this, MultiChatActivity.class);
                    ChatSessionBean ssb = MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
                    // If no stored session exists for the room, the click does nothing.
                    if (ssb == null) {
                        return;
                    }
                    intent.putExtra("ChatSessionBean", ssb);
                    startActivity(intent);
                }
            }
        });
        searchBtn = findViewById(R.id.image_search);
        searchBtn.setOnClickListener(this);
        //user data.
        boobuzListView = (ListView) findViewById(R.id.listview_boobuz);
        boobuzLayout = findViewById(R.id.layout_boobuz);
        // Opens the profile of the clicked user and passes the ids of all found users. This lets
        // the next screen move through every result, not only the clicked one.
        boobuzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //ids of all found users.
                List<Long> idsList = new ArrayList<Long>();
                for (int i = 0; i < newFriendList.size(); i++) {
                    idsList.add(newFriendList.get(i).getUserId());
                }
                //click current id.
                SearchUserResultBean bean = newFriendList.get(arg2);
                ContactLogic.getInstance().jump2ContactInfopage(ContactSearchActivity.this, idsList, bean.getUserId(), null);
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        boobuzViewMoreView = findViewById(R.id.textview_boobuz_view_more);
        chatViewMoreView = findViewById(R.id.textview_contact_view_more);
    }
    
    private void initData() {
        // Theme attributes shared by both adapters. They are recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        contactAdapter = new ContactSearchResultAdapter(this, list, typedArray, 3);
        contactListView.setAdapter(contactAdapter);
        // Both queries use the logged-in user's id from SettingUtil. Groups are appended after the
        // contacts, so one list holds both.
        contactBeans = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
        List<ContactBean> contactsTemFroupList=ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
        // A null result from the database becomes an empty list, so search() and the contact
        // screen can iterate it without a null check.
        if(contactBeans==null){
            contactBeans = new ArrayList<ContactBean>();
        }
        if (contactsTemFroupList != null) {
            contactBeans.addAll(contactsTemFroupList);
        }
        
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.ivclearbutton) {
            // Setting empty text fires onTextChanged, which hides the result sections and clears
            // the remote results.
            searchEt.setText("");
            clearBtn.setVisibility(View.GONE);
        } else if (id == com.login.R.id.layout_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("key", searchEt.getText().toString().trim());
            startActivity(intent);
        } else if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.layout_search_boobuz) {
            Intent intent2 = new Intent(this, AddFriendActivity.class);
            // newFriendList is an ArrayList, so the cast to Serializable succeeds and the found
            // users are handed over as they are at the moment of the click.
            intent2.putExtra("list", (Serializable)newFriendList);
            intent2.putExtra("key", searchEt.getText().toString().trim());
            startActivity(intent2);
        } else if (id == R.id.image_search) {
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt, this);
        } else if (id == R.id.layout_contact) {
            Intent intent3 = new Intent(this, MoreContactResultActivity.class);
            // Sends the whole contact and group list, not only the matches, together with the
            // trimmed key for the next screen to filter.
            intent3.putExtra("contacts", (Serializable)contactBeans);
            intent3.putExtra("key", searchEt.getText().toString().trim());
            startActivity(intent3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the TypedArray obtained in initData. The adapters that hold it must not be used
        // after this point.
        typedArray.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Moves focus off the search field onto the search button when the screen is paused.
        searchEt.clearFocus();
        searchBtn.requestFocus();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    
    /**
     * Runs on the main thread, so views are only changed here and never in the search thread or
     * the HTTP callback.
     */
    @SuppressLint("HandlerLeak") 
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            try {
                // Local results are applied only while the field's trimmed text still equals the
                // key the search ran with. A result from an earlier keystroke is therefore
                // dropped.
                if (msg.what == INIT_DATA_LOCAL) {
                    if (!TextUtils.equals(msg.getData().getString("key"), searchEt.getText().toString().trim())) {
                        return;
                    }
                    List<ContactSearchResultBean> ss = (List<ContactSearchResultBean>) msg.obj;
                    list.clear();
                    list.addAll(ss);
                    // Visibility follows the match count. 0 hides the section, 1 or 2 show the
                    // list without "view more", and 3 or more show "view more" too.
                    if (ContactSearchActivity.this.list.size() == 0) {
                        chatListLayout.setVisibility(View.GONE);
                        chatViewMoreView.setVisibility(View.GONE);
                    }else if(ContactSearchActivity.this.list.size() < 3){
                        chatListLayout.setVisibility(View.VISIBLE);
                        chatViewMoreView.setVisibility(View.GONE);
                    }else {
                        chatListLayout.setVisibility(View.VISIBLE);
                        chatViewMoreView.setVisibility(View.VISIBLE);
                    }
                    contactAdapter.notifyDataSetChanged();
                }
                // Remote messages continue only if their key is the latest searchKey. A local
                // message also reaches this check, but the switch has no case for it.
                if (!TextUtils.equals(msg.obj.toString(), searchKey)) {
                    return;
                }
                switch (msg.what) {
                case INIT_DATA:
                    mProgressBar.setVisibility(View.GONE);
                    // A new adapter is built for each result and limited to 3 rows. Any further
                    // results are reached through "view more".
                    SearchFriendAdapter adapter = new SearchFriendAdapter(ContactSearchActivity.this, newFriendList, typedArray);
                    adapter.setHighKey(searchKey);
                    adapter.setMaxCount(3);
                    // Example: 3 or more results show "view more", while 2 results hide it.
                    if (newFriendList.size() >= 3) {
                        boobuzViewMoreView.setVisibility(View.VISIBLE);
                    }else {
                        boobuzViewMoreView.setVisibility(View.GONE);
                    }
                    boobuzListLayout.setVisibility(View.VISIBLE);
                    boobuzListView.setAdapter(adapter);
                    break;
                case NO_DATA:
                    mProgressBar.setVisibility(View.GONE);
                    boobuzViewMoreView.setVisibility(View.GONE);
                    
                    break;
                case NET_ERROR:
                    mProgressBar.setVisibility(View.GONE);
                    boobuzViewMoreView.setVisibility(View.GONE);
                    
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
            }
        };
    };

    /**
     * Matches people by nickname, as typed and as pinyin. Nicknames that start with the key come
     * first in database order, and the rest follow sorted by name. Groups with a matching member
     * are then appended. The list is posted to mHandler instead of touching views from this
     * thread.
     */
    private void search(final String key){
        new Thread(){

            public void run() {
                List<ContactSearchResultBean> finalList = new ArrayList<ContactSearchResultBean>();
                List<ContactBean> searchList = new ArrayList<ContactBean>();
                for (int i = 0; i < contactBeans.size(); i++) {
                    ContactBean contact = contactBeans.get(i);
                    String nickName = contact.getNickName();
                    // The typed key is compared with the lowercased nickname as it is, while the
                    // pinyin forms are compared with both sides lowercased. A null nickname never
                    // matches.
                    if (nickName != null && (nickName.toLowerCase().contains(key.toString())||Tools.getPinYin(nickName).toLowerCase().contains(Tools.getPinYin(key+"").toLowerCase()))) {
                        searchList.add(contact);
                    }
                 }
                if (searchList.size()>0) {
                    List<ContactSearchResultBean> temList = new ArrayList<ContactSearchResultBean>();
                    for (int i = 0; i < searchList.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        ContactBean contact = searchList.get(i);
                        bean.setId(contact.getUserId());
                        bean.setType(contact.getType());
                        bean.setName(contact.getNickName());
                        bean.setAvatarUrl(contact.getAvatarUrl());
                        String string = bean.getName();
                        // Prefix test ignoring case. With key "an", "Anna" goes to finalList and
                        // "Dan" goes to temList.
                        if (string!= null && string.toLowerCase().startsWith(key.toLowerCase())) {
                            finalList.add(bean);
                        }else {
                            temList.add(bean);
                        }
                    }
                    // Non-prefix matches are ordered by String.compareTo, which is case-sensitive.
                    // For example, "Bran" sorts before "Dan", and any capital letter sorts before
                    // any lowercase one.
                    Collections.sort(temList, new Comparator<ContactSearchResultBean>() {

                        @Override
                        public int compare(ContactSearchResultBean lhs,
                                ContactSearchResultBean rhs) {
                            String lhsName = lhs.getName();
                            String rhsName = rhs.getName();
                            String lhsKey = lhsName == null ? Tools.getPinYin(lhs.getName()).toLowerCase() : lhsName;
                            String rhsKey = rhsName == null ? Tools.getPinYin(rhs.getName()).toLowerCase() : rhsName;
                            return lhsKey.compareTo(rhsKey);
                            
                        }
                    });
                    // Prefix matches stay ahead of every other name match.
                    finalList.addAll(temList);
                }
                // Group rows come from members whose names match the key, with one row per member
                // found.
                List<ChatGroupMemberBean> GroupSearchList = MultiChatOperDb.getInstance().searchGroupMember(key);
                if (GroupSearchList != null && GroupSearchList.size() > 0) {
                    for (int i = 0; i < GroupSearchList.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        ChatGroupMemberBean cmb = GroupSearchList.get(i);
                        bean.setId(cmb.getRoomId());
                        bean.setType(1);
                        List<String> memberNameList;
                        // Whether a room is already listed depends on the equals of
                        // ContactSearchResultBean. A room found again is removed and re-added at
                        // the end with one more member name. For example, members A and B of room
                        // 7 give a single row whose names are [A, B].
                        if (finalList.contains(bean)) {
                            bean = finalList.get(finalList.indexOf(bean));
                            memberNameList = bean.getMemberNames();
                            if (memberNameList == null) {
                                memberNameList = new ArrayList<String>();
                            }
                            finalList.remove(bean);
                        }else {
                            String groupName = MultiChatOperDb.getInstance().getGroupName(bean.getId());
                            // Rooms whose group name is empty are left out, even though a member
                            // matched.
                            if (TextUtils.isEmpty(groupName)) {
                                continue;
                            }
                            bean.setName(groupName);
                            memberNameList = new ArrayList<String>();
                        }
                        // Records which member's nickname matched, so the row can show why the
                        // group was found.
                        memberNameList.add(cmb.getNickName());
                        bean.setMemberNames(memberNameList);
                        finalList.add(bean);
                    }
                }
                // The key travels in the Bundle because obj already holds the result list, and the
                // handler compares it with the current text.
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_DATA_LOCAL;
                msg.obj = finalList;
                Bundle data = new Bundle();
                data.putString("key", key);
                msg.setData(data);
                mHandler.sendMessage(msg);
                    
            };
        }.start();
        
    }
    private void searchUser(final String key) {
        // Set before the request is sent, so replies to any earlier request fail the handler's key
        // check.
        searchKey = key;
        // The key is rewritten by IDDCodeUtils.removeCountryCode before it is sent. The unchanged
        // key is kept for the staleness checks.
        String newKey = IDDCodeUtils.removeCountryCode(key);
        HttpServicesImp.getInstance().searchUser(newKey, 0, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean bCache) {
                Debuglog.i("!!@@", "result-->"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string when "code" is missing, which counts as a
                    // non-"00" code.
                    String code = jsonObject.optString("code");
                    List<SearchUserResultBean> resultList = new LinkedList<SearchUserResultBean>();
                    // Only code "00" posts results. Any other code posts NET_ERROR.
                    if (TextUtils.equals(code, "00")) {
                        // getJSONArray throws when "results" is missing or not an array, and the
                        // catch below turns that into NET_ERROR.
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        if (jsonArray!=null&&jsonArray.length()>0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SearchUserResultBean bean = new SearchUserResultBean();
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                // Missing fields give an id of 0 and empty name and image strings
                                // instead of failing.
                                long id = object.optLong("id");
                                String userName = object.optString("nickname");
                                String avatarUrl = object.optString("image");
                                bean.setUserId(id);
                                bean.setNickName(userName);
                                bean.setAvatarUrl(avatarUrl);
                                resultList.add(bean);
                            }
                        }
                        // Results are added only if no newer search has started. The message below
                        // is still posted, and the handler drops it by key.
                        if (TextUtils.equals(key, searchKey)) {
                            newFriendList.addAll(resultList);
                        }
                        // INIT_DATA is posted even when the array was empty, so the handler shows
                        // an empty list and hides "view more".
                        Message msg = mHandler.obtainMessage();
                        msg.obj = key;
                        msg.what = INIT_DATA;
                        mHandler.sendMessage(msg);
                    } else {
                        // A non-"00" code and malformed JSON both end as NET_ERROR, which hides
                        // the spinner and "view more".
                        mHandler.sendMessage(mHandler.obtainMessage(NET_ERROR, key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Posting the key keeps the same staleness check as a successful reply.
                    mHandler.sendMessage(mHandler.obtainMessage(NET_ERROR, key));
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Debuglog.i("!!@@", "exception-->"+arg0);
                // An HTTP failure is reported as NET_ERROR with this request's key, so the spinner
                // is hidden only if this is still the latest search.
                Message msg = mHandler.obtainMessage();
                msg.obj = key;
                msg.what = NET_ERROR;
                mHandler.sendMessage(msg);
            }
        });
    }
}
