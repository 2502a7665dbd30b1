/*
 * Searches the group list loaded once from BaseContactUtil and shows the matching groups,
 * filtering again on every edit of the search field. onCreateView reads the arguments, wires the
 * views and builds the adapter, then searches any initial key. Each search hands the key to a
 * worker thread that matches and orders the groups and posts the result to mHandler. The handler
 * copies the result into mList for the adapter, discarding any result whose sequence number has
 * been overtaken by a later search or by clearing the field. An empty group list ends in the
 * no-result tip; a list that was never loaded starts no thread at all.
 */
package com.synoria.im.fragment;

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
import com.synoria.chat.logic.ContactLogic;
import com.synoria.im.activity.ImBuzSearchActivity;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.adapter.ImContactSearchResultAdapter;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImBuzSearchGroupFragment extends Fragment implements View.OnClickListener {

    private static final int INIT_DATA = 1;

    private String intentKey;
    private ListView mListView;
    private View clearBtn, searchBtn ;
    private EditText searchEt;
    private TextView tipTv;
    private View scrollView;
    private float downY;
    private ImContactSearchResultAdapter mAdapter;

    /**
     * Rows shown by the adapter and read by item clicks; it is refilled only inside the handler on
     * the UI thread, never by the worker threads.
     */
    private List<ContactSearchResultBean> mList = new ArrayList<>();
    /**
     * Groups from getAllGroups, loaded once; null when the fragment has no arguments, which makes
     * search return before starting a thread.
     */
    private List<BaseContactBean> contactBeans;
    /**
     * Number of the latest search started (clearing the field counts as one), read and written on
     * the UI thread only.
     */
    private int searchSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: getIntentData supplies the key and groups, initView finds the views,
        // and only then can initData fill the field and search.
        View rootView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_search_group, container, false);
        getIntentData();
        initView(rootView);
        initData();
        return rootView;
    }

    /*
    * update key
    * */

    public void updateKey(String key){
        // Stores the key even when nothing else happens, which is when the key is empty or the
        // fragment is not visible; setText starts a search through the watcher, and the direct
        // call below replaces it with a newer sequence number.
        intentKey = key;
        if(TextUtils.isEmpty(intentKey) || !isVisible()) return;
        clearBtn.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.GONE);
        searchEt.setText(intentKey);
        search(intentKey);
        mAdapter.setHighKey(intentKey);
    }

    /**
     * Kept so onDestroy can recycle the theme attributes given to the adapter.
     */
    private TypedArray typedArray;

    /**
     *  init mListView
     */
    private void initData() {
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        mAdapter = new ImContactSearchResultAdapter(getActivity(),mList,typedArray,0);
        // Setting the text already triggers the watcher's search; the explicit search then wins
        // the sequence check, so its result is what appears.
        if (!TextUtils.isEmpty(intentKey)){
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
        searchEt.setSelection(searchEt.getText().length());

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ((ImBuzSearchActivity)getActivity()).hideKeyBoard();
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
        // Recycled in onDestroy, after the fragment is finished with it, because the adapter was
        // given the same array.
        typedArray.recycle();
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.btnBack).setOnClickListener(this);
        scrollView = rootView.findViewById(com.synoria.worldlist.R.id.mScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A vertical drag of more than 2 dp since ACTION_DOWN hides the keyboard;
                        // returning false lets the scroll view still process the touch.
                        if (Math.abs(event.getY() - downY) > Tools.dp2Px(getActivity(),2)){
                            Tools.hideKeyBoard(searchEt,getActivity());
                        }
                        break;
                }
                return false;
            }
        });
        clearBtn = rootView.findViewById(R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);
        searchEt = (EditText) rootView.findViewById(com.synoria.worldlist.R.id.edit_search);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only closes the keyboard, since typing already drives the
                // search; it is consumed by returning true.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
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
                String content = s + "";
                content = content.trim();
                // The buttons react to any characters, the search only to non-blank ones: typing "
                // " shows the clear button, runs no search and hides the results.
                if (s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                }else {
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
                if (content.length() != 0){
                    search(content);
                }else {
                    // Advancing searchSeq without a new search makes the handler ignore any reply
                    // still pending, so the list stays hidden after clearing.
                    searchSeq++;
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //init mListView
        mListView = (ListView) rootView.findViewById(com.synoria.worldlist.R.id.listview_contact);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactSearchResultBean bean  = mList.get(position);
                // A row of type 1 opens the contact info page; any other type starts
                // ImTabChatActivity with the id in "rid" and the type in "ctype".
                if (bean.getType() == 1){
                    ContactLogic.getInstance().jump2contactInfoPage(getActivity(),bean.getId(),bean.getName(),bean.getAvatarUrl(),0);
                }else {
                    Intent intent = new Intent(getActivity(), ImTabChatActivity.class);
                    intent.putExtra("rid",bean.getId());
                    intent.putExtra("ctype",bean.getType());
                    startActivity(intent);
                }

            }
        });
        searchBtn = rootView.findViewById(com.synoria.worldlist.R.id.image_search);
        searchBtn.setOnClickListener(this);
        tipTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.textview_tip);
    }

    private void getIntentData() {
        Bundle data = getArguments();
        // No arguments leave intentKey and contactBeans null, so there is no initial key and
        // search returns early.
        if (data == null)return;
        intentKey = data.getString("key");
        contactBeans = BaseContactUtil.getInstance().getAllGroups();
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
           // Setting empty text fires the watcher, which swaps the buttons back, hides the results
           // and invalidates pending searches.
           searchEt.setText("");
           clearBtn.setVisibility(View.GONE);
       } else if (id == R.id.btnBack) {
           getActivity().finish();
       }
    }

    /*
    * search
    * */

    private void search(final String key) {
        // The highlight key changes immediately, even when the early return below skips the
        // search.
        mAdapter.setHighKey(key);
        // Returning before the sequence bump leaves searchSeq unchanged, so with no group list
        // nothing is started or invalidated.
        if (contactBeans == null) return;
        // The worker gets this number and returns it in arg1, and the handler shows the result
        // only if no later search or clear has happened since.
        final int seq = ++searchSeq;
        new Thread(){
            @Override
            public void run() {
                List<ContactSearchResultBean> contantsList = new ArrayList<>();
                List<BaseContactBean> searchList = new ArrayList<BaseContactBean>();
                for (int i=0; i<contactBeans.size(); i++){
                    BaseContactBean bean = contactBeans.get(i);
                    String name = bean.getName();
                    // A group matches when its lowercased name contains the key as typed, or when
                    // the lowercased Tools.getPinYin value of its name contains the lowercased
                    // Tools.getPinYin value of the key.
                    if (name.toLowerCase().contains(key.toString())||
                            Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(key+"").toLowerCase())){
                        searchList.add(bean);
                    }
                }
                if (searchList.size() > 0){
                    List<ContactSearchResultBean> tempList = new ArrayList<>();
                    for (int i=0; i<searchList.size(); i++){
                        ContactSearchResultBean resultBean = new ContactSearchResultBean();
                        BaseContactBean bean = searchList.get(i);
                        resultBean.setId(bean.getRid());
                        resultBean.setType(bean.getCtype());
                        resultBean.setName(bean.getName());
                        resultBean.setAvatarUrl(bean.getImage());
                        // Names that start with the key, ignoring case, lead in their original
                        // order, and the others follow sorted. Example: key "team" with matches
                        // "Dev team", "Team A", "team b" gives "Team A", "team b", then "Dev
                        // team".
                        if (resultBean.getName()!= null && resultBean.getName().toLowerCase().startsWith(key.toLowerCase())){
                            contantsList.add(resultBean);
                        }else {
                            tempList.add(resultBean);
                        }
                    }
                    // String.compareTo is case-sensitive, so among the remaining names uppercase
                    // initials sort before lowercase ones: "Zoo" precedes "art".
                    Collections.sort(tempList,new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean lhs, ContactSearchResultBean rhs) {
                            String name1 =lhs.getName();
                            String name2 =rhs.getName();
                            name1 = name1 == null ? Tools.getPinYin(lhs.getName()).toLowerCase():name1;
                            name2 = name2 == null ? Tools.getPinYin(rhs.getName()).toLowerCase():name2;
                            return name1.compareTo(name2);
                        }
                    });
                    contantsList.addAll(tempList);
                }
                // A message is posted even when nothing matched, including when the group list is
                // empty, so the handler then shows the no-result tip.
                Message mess = mHandler.obtainMessage();
                mess.what = INIT_DATA;
                mess.arg1 = seq;
                mess.obj = contantsList;
                mHandler.sendMessage(mess);
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the creating thread,
     * normally the main thread, where searchSeq and the views are used.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INIT_DATA:
                    // Ignores replies from superseded searches: if "g" got seq 3 and "gr" seq 4, a
                    // late reply carrying 3 is dropped.
                    if (msg.arg1 != searchSeq) break;
                    List<ContactSearchResultBean> resultBeans = (List<ContactSearchResultBean>) msg.obj;
                    // mList is cleared and refilled instead of being reassigned, since the adapter
                    // was constructed with this instance.
                    mList.clear();
                    mList.addAll(resultBeans);
                    if (mList.size() == 0){
                        // getString needs the fragment to be attached (the user may have left
                        // before the search ended); the tip is still made visible either way.
                        if (isAdded()) {
                            tipTv.setText(getString(R.string.sNoResult));
                        }
                        scrollView.setVisibility(View.GONE);
                        tipTv.setVisibility(View.VISIBLE);
                    }else {
                        tipTv.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    // Runs in both branches, so an empty result also clears the rows shown before.
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
