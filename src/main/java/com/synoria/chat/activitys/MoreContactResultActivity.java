/*
 * Searches the contacts passed in by the starting intent, and group chats whose members match, for
 * the text typed into the search box, then shows the hits in a list. Every text change starts a
 * background thread that builds a fresh result list and posts it to a main-thread Handler tagged
 * with a sequence number, so only the newest search is displayed. onCreate reads the intent, wires
 * up the views and then builds the adapter, and that order matters because searching needs both
 * the contact list and the adapter. Tapping a hit opens either a contact page or the group chat.
 */
package com.synoria.chat.activitys;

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
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人和群组搜索界面
 */
public class MoreContactResultActivity extends BaseActivity implements View.OnClickListener{
    private EditText searchEt;
    private View clearBtn, searchBtn;
    private ListView mListView;
    private ContactSearchResultAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so results are copied into it in place on the
     * main thread and the list object is never replaced.
     */
    private List<ContactSearchResultBean> mList = new ArrayList<>();
    /**
     * Comes from the "contacts" intent extra, and search iterates it on a worker thread, so it
     * must be set before the first search.
     */
    private List<ContactBean> contactBeans;
    /**
     * Supplies the highlight colour for the adapter and the no-result tip, and is nulled in
     * onDestroy, which the handler treats as a sign to drop late results.
     */
    private TypedArray typedArray;
    private final static int INIT_DATA = 1;
    private TextView tipTv;
    private View scrollView;
    private float downY;
    /**
     * Raised once for each search on the main thread; a result is shown only if its tag still
     * equals this value.
     */
    private int searchSeq;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so handleMessage can touch views and mList.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA:
                    // Drops results that arrive after onDestroy or that belong to an older search;
                    // for example, typing "a" then "ab" makes seq 1 and 2, and a late answer for
                    // seq 1 is ignored.
                    if(typedArray == null || msg.arg1 != searchSeq) {
                        break;
                    }
                    List<ContactSearchResultBean> list = (List<ContactSearchResultBean>) msg.obj;
                    mList.clear();
                    mList.addAll(list);
                    if(mList.size() == 0) {
                        // The typed text is wrapped in double quotes so the highlight range below
                        // can be found by the first and last quote in the formatted tip.
                        String tip = String.format(getString(R.string.sChatSearchNoResult), "\"" + searchEt.getText().toString().trim() + "\"");
                        // The range runs from the character after the opening quote to the one
                        // before the closing quote, i.e. just the typed text; the colour falls
                        // back to opaque blue if the theme lacks the attribute.
                        tipTv .setText(SearchLogic.getInstance().highLight(tip, new int[]{tip.indexOf("\"") + 1, tip.lastIndexOf("\"") - 1}, typedArray.getColor(com.synoria.worldlist.R.styleable.myView_search_highlight_color, 0xFF0000FF)));
                        scrollView.setVisibility(View.GONE);
                        tipTv.setVisibility(View.VISIBLE);
                    } else {
                        tipTv.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private String intentKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_more_contact_result);
        // Intent data is read first and initData runs last, because initData needs the views from
        // initView and may start a search that reads contactBeans.
        getIntentData();
        initView();
        initData();
    }

    private void initView(){
        findViewById(R.id.btnBack).setOnClickListener(this);
        scrollView = findViewById(com.synoria.worldlist.R.id.mScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        // Hides the keyboard once a drag moves more than 2dp from the touch-down
                        // point; returning false lets the scroll view still scroll.
                        if (Math.abs(moveY - downY) > Tools.dp2Px(MoreContactResultActivity.this, 2.0F)){
                            Tools.hideKeyBoard(searchEt, MoreContactResultActivity.this);
                        }
                        break;
                }
                return false;
            }
        });
        clearBtn = findViewById(R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);

        searchEt = (EditText) findViewById(com.synoria.worldlist.R.id.edit_search);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searching already happens on each text change, so the search key only closes the
                // keyboard and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    Tools.hideKeyBoard(searchEt, MoreContactResultActivity.this);
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchStr = (s + "").trim();
                // The clear button follows the raw length while searching uses the trimmed text,
                // so whitespace-only input such as "  " shows the clear button but hides both the
                // results and the tip.
                if(s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
                if(searchStr.length() != 0) {
                    search(searchStr);
                }else {
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listview_contact);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactSearchResultBean bean = mList.get(position);
                if(bean.getType() == 0){
                    ContactLogic.getInstance().jump2contactInfoPage(MoreContactResultActivity.this, bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
                }else {
                    Intent intent = new Intent(MoreContactResultActivity.this, MultiChatActivity.class);
                    // Group hits open the chat only if a stored session exists for that room id;
                    // otherwise the tap does nothing.
                    ChatSessionBean sessionBean = MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
                    if(sessionBean == null) {
                        return;
                    }
                    intent.putExtra("ChatSessionBean",sessionBean);
                    startActivity(intent);
                }
            }
        });
        // Assigned after the text watcher that uses it, which is fine because text only changes
        // once initView has returned.
        searchBtn = findViewById(com.synoria.worldlist.R.id.image_search);
        searchBtn.setOnClickListener(this);

        tipTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_tip);
    }

    private void initData(){
        typedArray = ThemeChangeLogic.getViewTyped(this);
        // The adapter must exist before setText below, since that text change calls search, which
        // uses mAdapter.
        mAdapter = new ContactSearchResultAdapter(this, mList, typedArray,0);
        if(!TextUtils.isEmpty(intentKey)){
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            // setText already started a search with the trimmed key; this call takes a higher
            // sequence number, so only its result is shown.
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
        // Places the cursor after any prefilled key.
        searchEt.setSelection(searchEt.getText().length());
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled here and set to null so a search finishing later is discarded by the handler
        // rather than using the recycled array.
        typedArray.recycle();
        typedArray = null;
    }

    private void getIntentData(){
        Intent intent = getIntent();
        intentKey = intent.getStringExtra("key");
        contactBeans = (List<ContactBean>) intent.getSerializableExtra("contacts");
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchEt.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.image_search) {
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt, this);
        } else if (id == R.id.ivclearbutton) {
            // Emptying the text goes through onTextChanged, which restores the search icon and
            // hides the results and tip.
            searchEt.setText("");
            clearBtn.setVisibility(View.GONE);
        } else if (id == R.id.btnBack) {
            finish();
        }
    }

    private void search (final String key){
        // The highlight key is set at once, but the list only changes when the matching result
        // message arrives.
        mAdapter.setHighKey(key);
        // The number is captured before the thread starts so the result can be matched against
        // searchSeq later.
        final int seq = ++searchSeq;
        new Thread(){
            @Override
            public void run() {
                // The worker builds its own lists and never touches mList, which is changed only
                // on the main thread.
                List<ContactSearchResultBean> list = new ArrayList<>();
                List<ContactSearchResultBean> otherList = new ArrayList<>();
                List<ContactBean> users = new ArrayList<>();
                ContactSearchResultBean bean;
                for(int i = 0;i < contactBeans.size();i++) {
                    ContactBean contactBean = contactBeans.get(i);
                    String name = contactBean.getNickName();
                    // A contact matches if its lowercased nickname contains the key as typed, or
                    // if the lowercased Tools.getPinYin of the nickname contains that of the key;
                    // contacts without a nickname are skipped.
                    if(name != null && (name.toLowerCase().contains(key.toString())|| Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(key+"").toLowerCase()))) {
                        users.add(contactBean);
                    }
                }
                if(users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        ContactBean contactBean = users.get(i);
                        bean = new ContactSearchResultBean();
                        bean.setId(contactBean.getUserId());
                        bean.setType(contactBean.getType());
                        bean.setName(contactBean.getNickName());
                        bean.setAvatarUrl(contactBean.getAvatarUrl());
                        // Case-insensitive prefix matches keep their input order and come first;
                        // all other matches go to otherList to be sorted.
                        if(bean.getName() != null && bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            list.add(bean);
                        }else{
                            otherList.add(bean);
                        }
                    }
                    // Sorts the remaining matches by lowercased pinyin of their names, which are
                    // non-null here because the filter above required a nickname.
                    Collections.sort(otherList,new Comparator<ContactSearchResultBean>(){
                        @Override
                        public int compare(ContactSearchResultBean lhs, ContactSearchResultBean rhs) {
                            String nameA = lhs.getName();
                            String nameB = rhs.getName();
                            if(nameA != null) {
                                nameA = Tools.getPinYin(lhs.getName()).toLowerCase();
                            }
                            if(nameB != null) {
                                nameB = Tools.getPinYin(rhs.getName()).toLowerCase();
                            }
                            return nameA.compareTo(nameB);
                        }
                    });
                    list.addAll(otherList);
                }
                // Group hits are appended after the contacts, one pass per matching member row
                // from the database.
                List<ChatGroupMemberBean> members = MultiChatOperDb.getInstance().searchGroupMember(key);
                if(members != null && members.size() > 0) {
                    for (int i = 0; i < members.size(); i++) {
                        bean = new ContactSearchResultBean();
                        ChatGroupMemberBean group = members.get(i);
                        bean.setId(group.getRoomId());
                        bean.setType(1);
                        List<String> memberNames;
                        // If an equal bean (per ContactSearchResultBean.equals) is already in the
                        // list, it is moved to the end and gains this member's nickname, so
                        // several matching members of one room share one entry.
                        if(list.contains(bean)) {
                            bean = list.get(list.indexOf(bean));
                            memberNames = bean.getMemberNames();
                            if(memberNames == null) {
                                memberNames = new ArrayList<>();
                            }
                            list.remove(bean);
                        }else {
                            // A room seen for the first time is listed only if the database has a
                            // non-empty name for it; otherwise this member is skipped.
                            String name = MultiChatOperDb.getInstance().getGroupName(bean.getId());
                            if(!TextUtils.isEmpty(name)){
                                bean.setName(name);
                                memberNames = new ArrayList<>();
                            }else {
                                continue;
                            }
                        }
                        memberNames.add(group.getNickName());
                        bean.setMemberNames(memberNames);
                        list.add(bean);
                    }
                }
                // The finished list goes to the main thread together with its sequence number for
                // the staleness check in handleMessage.
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_DATA;
                msg.arg1 = seq;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
