/*
 * Searches the signed-in user's groups, loaded from the contact database, for a typed key and
 * shows the matches in a list; tapping a match opens a contact info page or a multi-chat session.
 * onCreateView reads the arguments first, then wires the views, then builds the adapter and runs
 * any initial search. Each text change calls search, which filters on a new background thread and
 * sends the result list, tagged with a sequence number, to a Handler. The Handler applies a list
 * only if its number still equals searchSeq, so slower, older searches and searches made before
 * the field was cleared are dropped.
 */
package com.synoria.chat.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.activitys.BuzSearchActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuzSearchGroupFragment extends Fragment implements View.OnClickListener{

    private EditText searchEt;
    private View clearBtn;
    private View scrollView;
    private View searchBtn;
    private TextView tipTv;
    private ListView mListView;
    /**
     * Backing list shared with the adapter; it is replaced only inside handleMessage, and the item
     * click listener indexes into it by list position.
     */
    private List<ContactSearchResultBean> mList = new ArrayList<>();
    private static final int INIT_DATA = 1;
    private float downY;
    /**
     * Groups loaded once in getIntentData and read by every search thread; it stays null when the
     * fragment has no arguments, so every search then yields an empty list.
     */
    private List<ContactBean> contactBeans;
    private String intentKey;
    private ContactSearchResultAdapter mAdapter;
    /**
     * Theme attributes handed to the adapter; recycled in onDestroy.
     */
    private TypedArray typedArray;
    /**
     * Counter bumped by each search and by clearing the field. For example, typing "a" then "ab"
     * gives searches 1 and 2; if search 1 finishes last, its message has arg1 1 and is ignored.
     */
    private int searchSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getIntentData must run before initData, which reads intentKey, and initView must run
        // before initData, which uses the views.
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_search_group,container,false);
        getIntentData();
        initView(view);
        initData();
        return view;
    }
    /**
     * Applies a new key only when it is non-empty and the fragment is visible; otherwise only the
     * field changes. setText fires the TextWatcher, which starts a search too, and the explicit
     * search that follows takes the newer sequence number, so its result is the one shown.
     */
    public void updateKey(String key){
        this.intentKey = key;
        if(!TextUtils.isEmpty(intentKey)&&isVisible()){
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
    }
    private void initData() {
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        mAdapter = new ContactSearchResultAdapter(getActivity(),mList,typedArray,0);
        // A key passed in the arguments prefills the field and starts a search straight away.
        if(!TextUtils.isEmpty(intentKey)){
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
        // Puts the cursor after any prefilled text.
        searchEt.setSelection(searchEt.getText().length());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ((BuzSearchActivity)getActivity()).hideKeyBoard();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the view is gone; typedArray was set in initData during onCreateView.
        typedArray.recycle();
    }

    private void initView(View view) {
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        scrollView = view.findViewById(com.synoria.worldlist.R.id.mScrollView);
        // Hides the keyboard once a drag moves more than 2dp vertically from where it began;
        // returning false lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        if(Math.abs(y-downY)> Tools.dp2Px(getActivity(),2)){
                            Tools.hideKeyBoard(searchEt,getActivity());
                        }
                        break;
                }
                return false;
            }
        });
        clearBtn = view.findViewById(R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);
        searchEt = (EditText) view.findViewById(com.synoria.worldlist.R.id.edit_search);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searching already happens on every keystroke, so the search key only closes the
                // keyboard.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    Tools.hideKeyBoard(searchEt,getActivity());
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
                // Button visibility goes by the raw length but searching by the trimmed key, so
                // text of only spaces shows the clear button while hiding all results.
                String key = (s + "").trim();
                if(s.length()==0){
                    clearBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                }else{
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
                if(key.length()!=0){
                    search(key);
                }else{
                    // Bumping the counter makes any search still running stale, so its results
                    // cannot reappear after the field is emptied.
                    searchSeq++;
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView = (ListView) view.findViewById(com.synoria.worldlist.R.id.listview_contact);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactSearchResultBean bean = mList.get(position);
                // Type 0 opens the contact info page; any other type is treated as a group room
                // id, and if no session is stored for it the tap does nothing.
                if(bean.getType()==0){
                    ContactLogic.getInstance().jump2contactInfoPage(getActivity(),bean.getId(),bean.getName(),bean.getAvatarUrl(),0);
                }else{
                    Intent intent = new Intent(getActivity(), MultiChatActivity.class);

                    ChatSessionBean chatSessionBean = MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
                    if(chatSessionBean==null){
                        return;
                    }
                    intent.putExtra("ChatSessionBean",chatSessionBean);
                    startActivity(intent);
                }
            }
        });
        searchBtn = view.findViewById(com.synoria.worldlist.R.id.image_search);
        searchBtn.setOnClickListener(this);
        tipTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_tip);
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        // Without arguments both intentKey and contactBeans stay null.
        if(bundle==null){
            return;
        }
        this.intentKey = bundle.getString("key");
        contactBeans = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEt.setFocusable(true);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.image_search) {
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt,getActivity());
        } else if (id == R.id.ivclearbutton) {
            // Clearing the text fires the TextWatcher, which hides the results and tip and
            // invalidates pending searches.
            searchEt.setText("");
            clearBtn.setVisibility(View.GONE);
        } else if (id == R.id.btnBack) {
            getActivity().finish();
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Drops messages whose sequence number is no longer current. An empty list shows the
            // "no result" tip instead of the list.
            if(msg.what==INIT_DATA && msg.arg1==searchSeq){
                List<ContactSearchResultBean> msgList = (List<ContactSearchResultBean>) msg.obj;
                mList.clear();
                mList.addAll(msgList);
                if(mList.size()==0){
                    // getString needs the fragment to be attached (the user may have left
                    // before the search ended); the tip is still made visible either way.
                    if (isAdded()) {
                        tipTv.setText(getString(R.string.sNoResult));
                    }
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.VISIBLE);
                }else{
                    tipTv.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Sets the highlight key at once, before any results arrive; the search thread reads
     * contactBeans and posts back only through mHandler.
     */
    private void search(String query) {
        mAdapter.setHighKey(query);
        final String key = query;
        // The number is taken on the calling thread and carried in the message, so the Handler can
        // compare it with the current searchSeq.
        final int seq = ++searchSeq;
        // Every call starts its own thread; the handler applies only the latest search's list.
        new Thread(){
            @Override
            public void run() {
                List<ContactSearchResultBean> msgList = new ArrayList<>();
                List<ContactSearchResultBean> nameList = new ArrayList<>();
                List<ContactBean> list = new ArrayList<>();
                // The null check sits in the loop condition, so a null group list ends the loop at
                // once and an empty list is sent.
                for (int i = 0; contactBeans != null && i < contactBeans.size(); i++) {
                    ContactBean bean = contactBeans.get(i);
                    String nick = bean.getNickName();
                    // Matches when the nickname contains the key, or the pinyin of the nickname
                    // contains the pinyin of the key. A group without a nickname never matches.
                    if (nick != null && (nick.toLowerCase().contains(key.toString())
                            || Tools.getPinYin(nick).toLowerCase().contains(Tools.getPinYin(key + "").toLowerCase())
                            )) {
                        list.add(bean);
                    }
                }
                // Matching names are split into two buckets: those starting with the key,
                // case-insensitively, in database order, and the rest.
                if(list.size()>0){
                    // names starting with the key come first, the rest follow sorted by name
                    for (int j=0;j<list.size();j++){
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        ContactBean user = list.get(j);
                        bean.setId(user.getUserId());
                        bean.setType(user.getType());
                        bean.setName(user.getNickName());
                        bean.setAvatarUrl(user.getAvatarUrl());
                        if(bean.getName()!=null&&bean.getName().toLowerCase().startsWith(key.toLowerCase())){
                            msgList.add(bean);
                        }else{
                            nameList.add(bean);
                        }
                    }
                    // The rest are ordered by plain String.compareTo on their names.
                    Collections.sort(nameList,new Comparator<ContactSearchResultBean>(){

                        @Override
                        public int compare(ContactSearchResultBean lhs,
                                           ContactSearchResultBean rhs) {
                            String name1 = lhs.getName();
                            String name2 = rhs.getName();
                            if(name1==null){
                                name1 = Tools.getPinYin(lhs.getName()).toLowerCase();
                            }
                            if(name2==null){
                                name2 = Tools.getPinYin(rhs.getName()).toLowerCase();
                            }
                            return name1.compareTo(name2);
                        }
                    });
                    // Example: key "ab" matching "xab", "abc" and "cab" yields [abc] then the
                    // sorted [cab, xab], giving abc, cab, xab.
                    msgList.addAll(nameList);
                }
                // An empty list is still sent when nothing matches, so the Handler can show the
                // tip.
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_DATA;
                msg.arg1 = seq;
                msg.obj = msgList;
                mHandler.sendMessage(msg);
            }
        }.start();

    }
}
