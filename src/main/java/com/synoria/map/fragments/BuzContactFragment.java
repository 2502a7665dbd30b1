/*
 * Searches the contact list passed in the fragment arguments and the group members in
 * MultiChatOperDb for the text typed in the search field, then shows the matches as people and
 * group chats. Each text change runs search on a new worker thread, which posts its result list to
 * mHandler tagged with a sequence number. The handler applies a list only if its number still
 * equals searchSeq, so older searches that finish late are dropped. onCreateView reads the
 * arguments, binds the views and then builds the adapter, because search and the text watcher use
 * mAdapter and the views.
 */
package com.synoria.map.fragments;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 商务通讯录搜索Fragment
 */
public class BuzContactFragment extends Fragment implements View.OnClickListener {
    /**
     * Message code for a finished search result; handleMessage ignores any other code.
     */
    private static final int INIT_DATA = 1;

    private View searchBtn;
    private View clearBtn;
    private String intentKey;
    private ListView mListView;
    private View scrollView;
    private TextView tipTv;
    private EditText searchEt;
    private TypedArray typedArray;

    private List<ContactBean> contactBeans;

    private float downY;
    private List<ContactSearchResultBean> mList = new ArrayList<>();
    private ContactSearchResultAdapter mAdapter;
    /**
     * Number of the latest search started (clearing the field counts as one), read and written on
     * the UI thread only.
     */
    private int searchSeq;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and the result lists are applied there, apart from the worker
     * threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops stale results: typing "a" then "ab" starts searches 1 and 2, and if search 1
            // finishes last its arg1 of 1 no longer equals searchSeq of 2.
            if (msg.what == INIT_DATA && msg.arg1 == searchSeq) {
                // The list is handed over from the worker thread, which keeps no reference to it
                // after sending.
                List<ContactSearchResultBean> newList = (List<ContactSearchResultBean>) msg.obj;
                mList.clear();
                mList.addAll(newList);
                // No match shows the tip text in place of the result list.
                if (mList.size() == 0) {

                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.VISIBLE);
                } else {
                    tipTv.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buz_contact, container, false);

        // Arguments must be read before initData, which uses intentKey, and before any search,
        // which reads contactBeans.
        getIntentData();

        initView(view);
        // Runs after initView because it fills the bound views and sets the adapter on mListView.
        initData();

        return view;
    }

    private void initData() {
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());

        mAdapter = new ContactSearchResultAdapter(getActivity(), mList, typedArray, 0);

        // setText below also fires the text watcher, which starts its own search, so the key is
        // searched twice and only the later run's result is kept.
        if (!TextUtils.isEmpty(intentKey)) {
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
        // Puts the cursor after any preset key.
        searchEt.setSelection(searchEt.getText().length());

        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The TypedArray from initData is released here, so the adapter must not read it
        // afterwards.
        typedArray.recycle();
    }

    private void initView(View view) {
        view.findViewById(com.login.R.id.btnBack).setOnClickListener(this);

        scrollView = view.findViewById(R.id.mScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        float disY = moveY - downY;

                        // A drag of more than 2 dp from the touch-down point hides the keyboard.
                        if (Math.abs(disY) > Tools.dp2Px(getActivity(), 2.0F)) {
                        	Tools.hideKeyBoard(searchEt,getActivity());
                        }
                        break;
                }
                // Returning false leaves the event to the scroll view, so scrolling still works.
                return false;
            }
        });
        clearBtn = view.findViewById(com.login.R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);
        searchEt = (EditText) view.findViewById(R.id.edit_search);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                boolean isSearch = false;
                // The search action only hides the keyboard and consumes the event, because
                // searching already happens on every text change.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    Tools.hideKeyBoard(searchEt, getActivity());
                    isSearch = true;
                }
                return isSearch;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Button state follows the raw length, but searching uses the trimmed key, so a
                // field of only spaces shows the clear button while hiding both the results and
                // the tip.
                String key = (s + "").trim();
                if (s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
                if (key.length() == 0) {
                    // Bumping the number here discards any search still running, so its results
                    // cannot reappear in an emptied field.
                    searchSeq++;
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.GONE);
                } else {
                    search(key);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListView = (ListView) view.findViewById(R.id.listview_contact);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes mList directly, since the list view has no header rows.
                ContactSearchResultBean bean = mList.get(i);
                if (bean.getType() == 0) {
                    //跳转个人
                    ContactLogic.getInstance().jump2contactInfoPage(getActivity(), bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
                } else {
                    //跳转多聊
                    Intent intent = new Intent(getActivity(), MultiChatActivity.class);
                    // A group result with no stored session opens nothing.
                    ChatSessionBean chatSessionBean = MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
                    if (chatSessionBean != null) {
                        intent.putExtra("ChatSessionBean", chatSessionBean);
                        startActivity(intent);
                    }
                }
            }
        });
        searchBtn = view.findViewById(R.id.image_search);
        searchBtn.setOnClickListener(this);
        tipTv = (TextView) view.findViewById(R.id.textview_tip);
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments both fields stay null, and searches then return only group
            // members.
            intentKey = bundle.getString("key");
            contactBeans = (List<ContactBean>) bundle.getSerializable("contacts");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        searchEt.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_search) {
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt, getActivity());
        } else if (id == com.login.R.id.ivclearbutton) {
            // The text watcher sees the empty text, hides the results and bumps searchSeq.
            searchEt.setText("");
            clearBtn.setVisibility(View.GONE);
        } else if (id == com.login.R.id.btnBack) {
            getActivity().finish();
        }
    }

    /**
     * 执行搜索任务
     */
    private void search(final String key) {
        mAdapter.setHighKey(key);
        // Incremented on the UI thread before the worker starts, so each search carries a number
        // higher than all earlier ones.
        final int seq = ++searchSeq;
        new Thread() {
            @Override
            public void run() {
                List<ContactSearchResultBean> newList = new ArrayList<>();
                List<ContactBean> contactList = new ArrayList<>();
                if (contactBeans != null && contactBeans.size() > 0) {
                    for (int i = 0; i < contactBeans.size(); i++) {
                        ContactBean bean = contactBeans.get(i);
                        String name = bean.getNickName();
                        // A contact matches if its lowercased nickname contains the key as typed,
                        // or if its lowercased pinyin contains the lowercased pinyin of the key.
                        if (name != null && (name.toLowerCase().contains(key.toString()) || Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(key + "").toLowerCase()))) {
                            contactList.add(bean);
                        }
                    }
                }

                if (contactList != null && contactList.size() > 0) {

                    List<ContactSearchResultBean> sortList = new ArrayList<>();
                    for (int i = 0; i < contactList.size(); i++) {

                        ContactSearchResultBean bean = new ContactSearchResultBean();

                        ContactBean contactBean = contactList.get(i);
                        bean.setId(contactBean.getUserId());
                        bean.setType(contactBean.getType());
                        bean.setName(contactBean.getNickName());
                        bean.setAvatarUrl(contactBean.getAvatarUrl());

                        // Names starting with the key go first, in contact-list order; the rest
                        // are sorted below them. For key "li", "Lily" is placed before "Ali".
                        if (bean.getName() != null && bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            newList.add(bean);
                        } else {
                            sortList.add(bean);
                        }
                    }
                    // Orders the remaining matches by String.compareTo on their names.
                    Collections.sort(sortList, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean lhs, ContactSearchResultBean rhs) {
                            String sortName1 = lhs.getName();
                            String sortName2 = rhs.getName();
                            if (sortName1 == null) {
                                sortName1 = Tools.getPinYin(lhs.getName()).toLowerCase();
                            }

                            if (sortName2 == null) {
                                sortName2 = Tools.getPinYin(rhs.getName()).toLowerCase();
                            }
                            return sortName1.compareTo(sortName2);
                        }
                    });
                    newList.addAll(sortList);
                }

                // Rooms with a member whose name matches the key are added as type 1 results, one
                // entry per room.
                List<ChatGroupMemberBean> memberList = MultiChatOperDb.getInstance().searchGroupMember(key);
                if (memberList != null && memberList.size() > 0) {
                    for (int i = 0; i < memberList.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        ChatGroupMemberBean groupMemberBean = memberList.get(i);
                        bean.setId(groupMemberBean.getRoomId());
                        bean.setType(1);
                        List<String> memberNameList;
                        // Membership is tested with ContactSearchResultBean's equals; a room
                        // already in the list is taken out and re-added at the end, with this
                        // member's nickname appended, so several matching members in one room
                        // build up a single entry.
                        if (newList.contains(bean)) {
                            bean = newList.get(newList.indexOf(bean));
                            memberNameList = bean.getMemberNames();
                            if (memberNameList == null) {
                                memberNameList = new ArrayList<>();
                            }
                            newList.remove(bean);
                        } else {
                            String groupName = MultiChatOperDb.getInstance().getGroupName(bean.getId());
                            if (TextUtils.isEmpty(groupName)) {
                                // A room with no stored group name is left out.
                                continue;
                            }
                            bean.setName(groupName);
                            memberNameList = new ArrayList<>();
                        }


                        memberNameList.add(groupMemberBean.getNickName());
                        bean.setMemberNames(memberNameList);

                        newList.add(bean);
                    }
                }

                // Results go back through the handler, because the list and the views must only
                // change on its thread.
                Message message = mHandler.obtainMessage();
                message.what = INIT_DATA;
                message.arg1 = seq;
                message.obj = newList;
                mHandler.sendMessage(message);
            }
        }.start();
    }
}
