/*
 * Searches the current user's contacts by nickname as the user types. Each search runs on a
 * background thread and posts its sorted results back through a Handler, which fills the ListView.
 * Contacts are loaded once from the database when the view is created. Every text change calls
 * search, which raises searchSeq, so the Handler drops results from searches that a newer one has
 * overtaken. A starting key can come from the fragment arguments or later from updateKey. Tapping
 * a result opens a contact page for type 0 or a group chat for any other type, and scrolling or
 * dragging hides the keyboard.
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

public class BuzSearchContactFragment extends Fragment implements View.OnClickListener {
    private EditText searchEt;
    private View clearBtn;
    private View searchBtn;
    private String intentKey;
    /**
     * Every contact of the current user, loaded once in getIntentData; it stays null when the
     * fragment has no arguments, and then search never posts a result.
     */
    private List<ContactBean> contactBeans;
    private ListView mListView;
    private ContactSearchResultAdapter mAdapter;
    private static final int INIT_DATA=1;
    /**
     * Backing list handed to mAdapter; only mHandler replaces its contents, and item clicks index
     * into it by position.
     */
    private List<ContactSearchResultBean> mList=new ArrayList<>();
    /**
     * Theme attributes handed to the adapter; recycled in onDestroy.
     */
    private TypedArray typedArray;
    /**
     * Generation counter: each search raises it and tags its message with the new value, and
     * clearing the text raises it too, so any result whose arg1 differs is dropped. E.g. typing
     * "a" then "ab" gives numbers 1 and 2; if the "a" thread finishes last, its message carries 1
     * and is ignored.
     */
    private int searchSeq;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_search_contact, container, false);
        getIntentData();
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * The key is stored even when nothing runs; only a visible fragment with a non-empty key
     * updates the buttons and searches at once.
     */
    public void updateKey(String key){
        intentKey=key;
        if (TextUtils.isEmpty(intentKey)||!isVisible()){
            return;
        }
        clearBtn.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.GONE);
        // setText also fires the TextWatcher, which starts its own search; the search call below
        // gets the higher sequence number, so only its result is shown.
        searchEt.setText(intentKey);
        search(intentKey);
        mAdapter.setHighKey(intentKey);
    }
    /**
     * The adapter is built before the optional starting search because search calls
     * mAdapter.setHighKey first.
     */
    private void initData() {
        typedArray= ThemeChangeLogic.getViewTyped(getActivity());
        mAdapter=new ContactSearchResultAdapter(getActivity(),mList,typedArray,0);
        if (!TextUtils.isEmpty(intentKey)) {
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
        // Puts the cursor after any prefilled key.
        searchEt.setSelection(searchEt.getText().length());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    // Only a finger-driven scroll hides the keyboard; fling and idle states are
                    // ignored, and the host activity is cast to BuzSearchActivity.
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
        typedArray.recycle();
    }

    /**
     * Y position of the last ACTION_DOWN on the scroll view, used to tell a drag from a tap.
     */
    private float downY;
    private void initView(View rootView) {
        View btnBack=rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        scrollView = rootView.findViewById(com.synoria.worldlist.R.id.mScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move of more than 2 dp from the touch-down point counts as a drag and
                        // hides the keyboard; returning false lets the scroll view still handle
                        // the event.
                        if (Math.abs(event.getY()-downY)> Tools.dp2Px(getActivity(),2.0F))
                            Tools.hideKeyBoard(searchEt,getActivity());
                        break;
                }
                return false;
            }
        });
        clearBtn=rootView.findViewById(R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);

        searchEt= (EditText) rootView.findViewById(com.synoria.worldlist.R.id.edit_search);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only dismisses the keyboard, since searching already happens on
                // every text change.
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
                // Button visibility follows the raw text but the search uses the trimmed text, so
                // a field holding only spaces shows the clear button without searching.
                String text = ("" + s).trim();
                if (s.length()==0){
                    clearBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                }else{
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
                if (text.length()==0){
                    // Raising searchSeq here discards any search still running, so its results
                    // cannot reappear after the field is emptied.
                    searchSeq++;
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.GONE);
                }else{
                    search(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView= (ListView) rootView.findViewById(com.synoria.worldlist.R.id.listview_contact);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactSearchResultBean item = mList.get(position);
                // type 0 is a single contact, anything else is a group room
                if (item.getType()== 0){
                    ContactLogic.getInstance().jump2contactInfoPage(getActivity(),item.getId(),item.getName(),item.getAvatarUrl(),0);
                }else{
                    Intent jumpToChatPage=new Intent(getActivity(), MultiChatActivity.class);
                    // The room is looked up in the local session table; with no stored session,
                    // nothing opens.
                    ChatSessionBean chatSession = MultiChatOperDb.getInstance().getSessionByRoomid(item.getId());
                    if (chatSession==null)
                        return;
                    jumpToChatPage.putExtra("ChatSessionBean",chatSession);
                    startActivity(jumpToChatPage);
                }
            }
        });
        searchBtn=rootView.findViewById(com.synoria.worldlist.R.id.image_search);
        searchBtn.setOnClickListener(this);
        tipTv= (TextView) rootView.findViewById(com.synoria.worldlist.R.id.textview_tip);
    }

    /**
     * Reads the starting key from the "key" argument and loads the contacts on the calling thread;
     * without arguments both stay null.
     */
    private void getIntentData() {
        Bundle  bundle = getArguments();
        if(bundle==null) return;
        intentKey = bundle.getString("key");
        contactBeans = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
    }

    /**
     * Runs on the thread that owns the Handler. A message whose arg1 is not the current searchSeq
     * is stale and skipped; otherwise mList is replaced and either the no-result tip or the result
     * area is shown.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INIT_DATA:
                    if (msg.arg1 != searchSeq) break;
                    List<ContactSearchResultBean> temp= (List<ContactSearchResultBean>) msg.obj;
                    mList.clear();
                    mList.addAll(temp);
                    if (mList.size()==0){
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
                    break;
            }
        }
    };
    private TextView tipTv;
    private View scrollView;

    @Override
    public void onResume() {
        super.onResume();
        searchEt.setFocusable(true);
    }

    /**
     * Highlights the key at once and matches on a new thread; that thread only reads contactBeans
     * and the key and hands its list to mHandler rather than touching views.
     */
    private void search(final String key) {
        mAdapter.setHighKey(key);
        // Pre-increment gives this search a number higher than every earlier one.
        final int seq = ++searchSeq;
        new Thread(){
            @Override
            public void run() {
                List<ContactSearchResultBean> exactList=new ArrayList<>();
                List<ContactBean> results =new ArrayList<>();
                if (contactBeans!=null&&contactBeans.size()>0){
                    for (int i=0;i<contactBeans.size();i++){
                        ContactBean contactBean = contactBeans.get(i);
                        String name = contactBean.getNickName();
                        // A contact matches when its lowercased nickname contains the key, or the
                        // lowercased getPinYin form of the nickname contains the lowercased
                        // getPinYin form of the key; contacts without a nickname are skipped.
                        if (name != null && (name.toLowerCase().contains(key.toString())|| Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(""+key).toLowerCase()))){
                            results.add(contactBean);
                        }
                    }
                    if (results.size()>0){
                        List<ContactSearchResultBean> tempLi=new ArrayList<ContactSearchResultBean>();
                        for (int i=0;i<results.size();i++){
                            ContactSearchResultBean temp=new ContactSearchResultBean();
                            ContactBean contactBean=results.get(i);
                            temp.setId(contactBean.getUserId());
                            temp.setType(contactBean.getType());
                            temp.setName(contactBean.getNickName());
                            temp.setAvatarUrl(contactBean.getAvatarUrl());
                            // Names starting with the key, ignoring case, go first in match order,
                            // and the rest are sorted and appended. E.g. key "an" with "Zoe Ann",
                            // "Anna" and "Bran" gives Anna, then Bran, then Zoe Ann.
                            if (temp.getName()!=null&&temp.getName().toLowerCase().startsWith(key.toLowerCase())){
                                exactList.add(temp);
                            }else{
                                tempLi.add(temp);
                            }
                        }
                        // String.compareTo is case-sensitive, so uppercase initials sort before
                        // lowercase ones.
                        Collections.sort(tempLi, new Comparator<ContactSearchResultBean>() {
                            @Override
                            public int compare(ContactSearchResultBean lhs, ContactSearchResultBean rhs) {
                                String left=lhs.getName();
                                String right=rhs.getName();
                                left=left==null?Tools.getPinYin(lhs.getName()).toLowerCase():left;
                                right=right==null?Tools.getPinYin(rhs.getName()).toLowerCase():right;
                                return left.compareTo(right);
                            }
                        });
                        exactList.addAll(tempLi);
                    }
                    // A message is posted, even with an empty list, whenever the contact list is
                    // non-empty; with no contacts nothing is posted and the screen keeps its last
                    // state.
                    Message msg = mHandler.obtainMessage();
                    msg.what = INIT_DATA;
                    // arg1 carries this search's sequence number for the staleness check in
                    // mHandler.
                    msg.arg1 = seq;
                    msg.obj = exactList;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }



    @Override
    public void onClick(View v) {
        // Clearing empties the field, which through the TextWatcher also hides the results and
        // cancels any running search.
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.image_search) {
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt,getActivity());
        } else if (id == R.id.ivclearbutton) {
            searchEt.setText("");
            clearBtn .setVisibility(View.GONE);
        } else if (id == R.id.btnBack) {
            getActivity().finish();
        }
    }

}
