/*
 * Searches users by a typed key and shows the paged results in a list, loading more pages as the
 * list reaches its end. A search starts from the "key" argument, from updateKey, or from the
 * keyboard search action. Each goes to searchUser, which calls ChatHttpImp.search, parses the JSON
 * reply into SearchUserResultBean items and posts them to mHandler tagged with the request number.
 * mHandler drops replies from older requests, then updates newFriendList (the list the adapter
 * reads), the footer and the empty or error tip. onCreateView must run getIntentData, then
 * initView, then initData, because initData needs both the views and the key.
 */
package com.synoria.im.fragment;

import android.content.Context;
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

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.im.activity.ImBuzSearchActivity;
import com.synoria.im.adapter.ImSearchFriendAdapter;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImBuzSearchUserFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private View footerView;
    private Context mContext;
    private TextView firstToolTipTv;
    private View loadBar;
    /**
     * 好友列表
     */
    private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
    /**
     * 主题
     */
    private TypedArray typedArray;
    /**
     * Shown and hidden together with mListView, so the result area and the tip text swap
     * visibility as a pair.
     */
    private View scollView;
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Hides the keyboard once the user drags the list vertically; the owning activity is checked
     * because only ImBuzSearchActivity and SearchActivity expose hideKeyBoard.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    // hide the keyboard once the list is dragged further than 2dp
                    if (Math.abs(y - downY) > Tools.dp2Px(getActivity(), 2.0F)) {
                        if (getActivity() instanceof ImBuzSearchActivity) {
                            ((ImBuzSearchActivity) getActivity()).hideKeyBoard();
                        } else if (getActivity() instanceof SearchActivity) {
                            ((SearchActivity) getActivity()).hideKeyBoard();
                        }
                    }

                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and handles
            // item clicks normally.
            return false;
        }
    };

    /**
     * Y position of the last ACTION_DOWN, compared against each ACTION_MOVE to measure drag
     * distance.
     */
    private float downY;


    private ImSearchFriendAdapter friendAdapter;
    private View clearButton;
    private EditText searchEditText;
    private String intentKey;
    private boolean bBoobuz;
    /**
     * Message codes for mHandler: INIT_DATA and LOAD_MORE_DATA carry a result list in obj, while
     * NO_DATA and NET_ERROR switch the view to the tip text.
     */
    private final int NO_DATA = 3;
    private final int NET_ERROR = 4;
    private int pageNum = 0;
    private final int INIT_DATA = 1;
    private final int LOAD_MORE_DATA = 2;
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Result and error messages carry their request number in arg1, and only the newest
            // request may update the view. For example, if "ab" is sent as request 1 and "abc" as
            // request 2, a late reply with arg1 = 1 is dropped. NO_DATA is exempt because the
            // handler sends it to itself with arg1 = 0.
            if ((msg.what == INIT_DATA || msg.what == LOAD_MORE_DATA || msg.what == NET_ERROR) && msg.arg1 != requestFlag) {
                return;
            }

            switch (msg.what) {
                case INIT_DATA:
                    isCanLoadMore = true;
                    loadBar.setVisibility(View.GONE);
                    isLoading = false;
                    List<SearchUserResultBean> result = (List<SearchUserResultBean>) msg.obj;
                    // An empty first page queues NO_DATA, which runs after this case finishes and
                    // then hides the list that this case has just shown.
                    if (result.size() == 0) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                    if (mListView == null || friendAdapter == null) {
                        return;
                    }
                    firstToolTipTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    scollView.setVisibility(View.VISIBLE);
                    newFriendList.clear();
                    newFriendList.addAll(result);
                    friendAdapter.setHighKey(searchKey);
                    friendAdapter.notifyDataSetChanged();
                    // A first page shorter than pageSize is the last one; with pageSize 50, a page
                    // of 30 shows the no-more-data footer and stops further paging.
                    if (result.size() < pageSize) {
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                        isCanLoadMore = false;
                    }
                    break;
                case LOAD_MORE_DATA:
                    isLoading = false;
                    List<SearchUserResultBean> moredata = (List<SearchUserResultBean>) msg.obj;
                    // An empty next page marks the end of the results and sets isScrollBottom, so
                    // the scroll callback stops asking for more.
                    if (moredata.size() == 0) {
                        isCanLoadMore = false;
                        isScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                    } else {
                        // A full page of 50 means more may follow; for example, 20 results means
                        // this was the last page. The footer is removed in either case.
                        if (moredata.size() < pageSize) {
                            isCanLoadMore = false;
                        } else {
                            isCanLoadMore = true;
                        }
                        //加载完成后，移除掉footer
                        removeFooterView();
                    }
                    // Appends to the same list the adapter reads, so notifyDataSetChanged shows
                    // the new rows below the existing ones.
                    newFriendList.addAll(moredata);
                    friendAdapter.setHighKey(searchKey);
                    friendAdapter.notifyDataSetChanged();
                    break;
                case NO_DATA:
                    loadBar.setVisibility(View.GONE);
                    if (mListView == null) {
                        return;
                    }
                    firstToolTipTv.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        firstToolTipTv.setText(getString(R.string.sNoResult));
                    }
                    mListView.setVisibility(View.GONE);
                    scollView.setVisibility(View.GONE);
                    break;
                case NET_ERROR:
                    loadBar.setVisibility(View.GONE);
                    isLoading = false;
                    if (mListView == null) {
                        return;
                    }
                    firstToolTipTv.setVisibility(View.VISIBLE);
                    firstToolTipTv.setText(R.string.sAlertNetError);
                    mListView.setVisibility(View.GONE);
                    scollView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private View searchBtn;
    List<SearchUserResultBean> searchUserResultBeen = new LinkedList<>();
    /**
     * Incremented by every searchUser call, including page loads, so any newer request makes
     * pending replies from older ones stale.
     */
    int requestFlag = 0;
    int pageSize = 50;
    /**
     * Together with isLoading and isCanLoadMore, this gates the scroll callback so that only one
     * page request runs at a time and none is sent after the last page.
     */
    private boolean isScrollBottom = false;
    private boolean isLoading = false;
    private boolean isCanLoadMore = true;
    /**
     * Handed to the adapter in initData. It sets isLoading before requesting, so repeated calls
     * while a page is in flight send nothing more.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer test) {

            if (!isScrollBottom && !isLoading && isCanLoadMore) {
                isLoading = true;
                addFooterView(mContext.getString(R.string.sLoading));
                // Loads the next page of intentKey, the key as typed; searchUser strips the
                // country code.
                searchUser(intentKey, LOAD_MORE_DATA);
            }
        }
    };
    /**
     * Attached to footerView so that findViewWithTag can tell whether the footer is currently in
     * the list.
     */
    private String footerTag = "footerview";
    private String searchKey;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_friend, container, false);
        mContext = getActivity();
        getIntentData();
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * The scan button is shown only when the "bBoobuz" argument is false, and it then opens
     * QRScanActivity through onClick.
     */
    private void initView(View rootView) {

        if (!bBoobuz) {
            View imageview_scan = rootView.findViewById(com.synoria.worldlist.R.id.imageview_scan);
            imageview_scan.setVisibility(View.VISIBLE);
            imageview_scan.setOnClickListener(this);
        }
        firstToolTipTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.textview_tip);
        loadBar = rootView.findViewById(R.id.progress_img);
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        scollView = rootView.findViewById(com.synoria.worldlist.R.id.mScrollView);
        searchBtn = rootView.findViewById(com.synoria.worldlist.R.id.image_search);
        searchEditText = (EditText) rootView.findViewById(com.synoria.worldlist.R.id.edit_search);

        mListView = (ListView) rootView.findViewById(R.id.mList);
        clearButton = rootView.findViewById(R.id.ivclearbutton);
        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the search icon for the clear button; empty text swaps them
                // back.
                if (!TextUtils.isEmpty(s)) {
                    searchBtn.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Searches right away only when the key is non-empty and the fragment is visible. Otherwise it
     * only stores the key, which initData uses if the view has not been created yet.
     */
    public void updateKey(String intentKey) {
        this.intentKey = intentKey;
        if (!TextUtils.isEmpty(this.intentKey) && isVisible()) {
            searchEditText.setText(this.intentKey);
            searchEditText.setSelection(searchEditText.getText().toString().length());
            // Clearing the list and isScrollBottom before the search lets paging start again from
            // the first page.
            newFriendList.clear();
            isScrollBottom = false;
            searchUser(this.intentKey, INIT_DATA);
        }
    }

    private void initData() {

        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        // The adapter is given newFriendList itself, so every later clear or addAll followed by
        // notifyDataSetChanged updates the list on screen.
        friendAdapter = new ImSearchFriendAdapter(mContext, newFriendList, typedArray);
        friendAdapter.setHighKey(intentKey);
        friendAdapter.setCallback(callback);
        friendAdapter.setListView(mListView);
        mListView.setAdapter(friendAdapter);

        if (!TextUtils.isEmpty(this.intentKey)) {
            searchEditText.setText(this.intentKey);
            searchEditText.setSelection(searchEditText.getText().toString().length());

            // A list passed in the "list" argument is shown as-is with no network request; a
            // request is sent only when that list is empty.
            if (newFriendList.size() == 0) {
                isScrollBottom = false;
                searchUser(this.intentKey, INIT_DATA);
            } else {
                mListView.setVisibility(View.VISIBLE);
                scollView.setVisibility(View.VISIBLE);
            }
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard search action with non-empty text starts a new search.
                // Returning false still lets the editor run its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        String searchKey = searchEditText.getText().toString();
                        isScrollBottom = false;
                        searchUser(searchKey, INIT_DATA);
                    }
                }

                return false;
            }

        });

        mListView.setOnTouchListener(listTouchListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posion, long id) {
                SearchUserResultBean searchUserResultBean = newFriendList.get(posion);
                // Collects the ids of every current result and passes them along with the tapped
                // user's id.
                List<Long> userIdList = new ArrayList<>();
                for (int i = 0; i < newFriendList.size(); i++) {
                    userIdList.add(newFriendList.get(i).getUserId());
                }
                ContactLogic.jump2ContactInfopage(getActivity(), userIdList, searchUserResultBean.getUserId(), null);
            }
        });
    }

    private void getIntentData() {
        Bundle arguments = getArguments();
        // With no arguments, bBoobuz stays false, intentKey stays null and the list stays empty,
        // so initData sends no search.
        if (arguments == null) return;
        bBoobuz = arguments.getBoolean("bBoobuz", false);
        intentKey = arguments.getString("key");
        List<SearchUserResultBean> list = (List<SearchUserResultBean>) arguments.getSerializable("list");
        if (list != null && list.size() != 0) {
            newFriendList.clear();
            newFriendList.addAll(list);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivclearbutton) {
            searchEditText.getText().clear();
            clearButton.setVisibility(View.INVISIBLE);
            //在点击清空按钮后，应及时清空结果列表
            newFriendList.clear();
            friendAdapter.notifyDataSetChanged();
        } else if (id == com.synoria.worldlist.R.id.imageview_scan) {
            Intent intent = new Intent(getActivity(), QRScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadBar.setVisibility(View.GONE);
    }

    private void searchUser(String key, final int dataInitFlag) {
        // The stored key is the one used for later pages. Every request sends it with the country
        // code removed. searchKey below keeps the raw key for highlighting.
        intentKey = key;
        // A page load advances pageNum. A new search shows the spinner, removes the footer,
        // empties the list and resets pageNum to 0, so a first search followed by two page loads
        // requests pages 0, 1 and 2.
        if (dataInitFlag == LOAD_MORE_DATA) {
            pageNum++;
        } else {
            loadBar.setVisibility(View.VISIBLE);
            removeFooterView();
            newFriendList.clear();
            friendAdapter.notifyDataSetChanged();
            pageNum = 0;
        }
        searchKey = key;
        requestFlag++;
        // Captured in a final local so that the callback reports the number this request had when
        // it was sent, not the current value of requestFlag.
        final int currentFlag = requestFlag;
        // Replies are not applied here; they are posted to mHandler, a Handler tied to the looper
        // of the thread that built the fragment, and the view is updated there.
        ChatHttpImp.search(IDDCodeUtils.removeCountryCode(key), pageNum, pageSize, new ChatHttpImp.ChatCallback() {

            @Override
            public void onSuccess(Object data, boolean succeed) {
                if (succeed) {
                    String result = (String) data;
                    JSONObject jsonObject = null;
                    try {
                        // A reply that is not valid JSON is reported as NET_ERROR, the same as a
                        // transport failure.
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(NET_ERROR, currentFlag, 0));
                        return;
                    }
                    // A missing or empty "obj" array gives an empty list, which becomes NO_DATA
                    // for a first page and the no-more-data footer for a later page. Missing
                    // fields fall back to the opt defaults, 0 for userid and "" for the strings.
                    JSONArray objs = jsonObject.optJSONArray("obj");
                    List<SearchUserResultBean> tempFriendList = new LinkedList<>();
                    if (objs != null && objs.length() > 0) {
                        int objsLen = objs.length();
                        SearchUserResultBean searchUserResultBean = null;
                        for (int i = 0; i < objsLen; i++) {
                            JSONObject obj = objs.optJSONObject(i);
                            searchUserResultBean = new SearchUserResultBean();
                            long userId = obj.optLong("userid");
                            String nickName = obj.optString("nickName");
                            String avatarUrl = obj.optString("image");
                            searchUserResultBean.setUserId(userId);
                            searchUserResultBean.setNickName(nickName);
                            searchUserResultBean.setAvatarUrl(avatarUrl);
                            tempFriendList.add(searchUserResultBean);
                        }
                    }
                    // dataInitFlag becomes the message code, so the reply is handled by either the
                    // INIT_DATA or the LOAD_MORE_DATA case, with the request number in arg1.
                    Message msg = mHandler.obtainMessage(dataInitFlag, currentFlag, 0, tempFriendList);
                    mHandler.sendMessage(msg);

                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(NET_ERROR, currentFlag, 0));
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(NET_ERROR, currentFlag, 0));
            }
        });


    }

    /**
     * 添加脚布局
     */
    private void addFooterView(String text) {
        // The footer is attached only if it is not already in the list, so repeated calls just
        // update its text.
        if (mListView.findViewWithTag(footerTag) == null){
            mListView.addFooterView(footerView);
        }
        final TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(text != null){
            textView.setText(text);
        }
        // Only the reload text gets a click handler, which changes the footer text to the loading
        // text. Any other text clears the handler.
        if(text.equals(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sReload))){
            footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                }
            });
        }else {
            footerView.setOnClickListener(null);
        }
    }

    private void removeFooterView() {
        // Removes the footer only when it is attached, so calling this with no footer does
        // nothing.
        if(mListView.findViewWithTag(footerTag) != null){
            mListView.removeFooterView(footerView);
        }
    }
}
