/*
 * Searches users by a typed or passed-in key and shows the matches in a paged list, with a tip
 * text in place of the list when nothing is found or the request fails. The HTTP call is started
 * on a static single-thread executor, and the reply is parsed into the shared searchUserResultBeen
 * list. A message to mHandler then copies that list into newFriendList, which backs the adapter.
 * An INIT_DATA search replaces the list from page 0, while reaching the list's end sends
 * LOAD_MORE_DATA for the next page and appends. onCreateView must build the views, adapter and
 * footer before any search runs, since searchUser and the handler use them.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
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

import com.synoria.chat.activitys.BuzSearchActivity;
import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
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

public class BuzSearchUserFragment extends Fragment implements View.OnClickListener{

    private ListView mListView;
    private View loadBar;
    private TextView firstToolTipTv;
    private SearchFriendAdapter friendAdapter;
    private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
    private boolean bBoobuz;//是否是Boobuz页搜索
    private View searchBtn;
    private EditText searchEditText;
    private View clearButton;
    private View scollView;
    private String intentKey;
    /**
     * Static, so every instance of this fragment queues its request-starting tasks on the same
     * worker thread, where they run one at a time in submission order.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Hides the host search activity's keyboard once a finger drags vertically on the list farther
     * than 2 dp, converted to pixels, from where it went down. Returning false leaves scrolling
     * and item clicks to the list.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(Math.abs(event.getY() - downY) > Tools.dp2Px(BuzSearchUserFragment.this.getActivity(), 2)){
                        if(getActivity() instanceof BuzSearchActivity){
                            ((BuzSearchActivity)getActivity()).hideKeyBoard();
                        }else  if(getActivity() instanceof SearchActivity){
                            ((SearchActivity)getActivity()).hideKeyBoard();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private float downY;
    private Activity mActivity;
    private Context mContext;
    /**
     * Message codes for mHandler. INIT_DATA and LOAD_MORE_DATA are also passed to searchUser as
     * the flag and sent back as the message code on success.
     */
    private final int NO_DATA = 3;
    private final int NET_ERROR = 4;
    /**
     * Page index sent with each request: 0 for a new search, then 1, 2 and so on for each
     * load-more.
     */
    private int pageNum = 0;
    private final int  INIT_DATA=1;
    private final  int  LOAD_MORE_DATA=2;
    /**
     * Holds the rows of the latest accepted reply only. The request callback clears and refills
     * it, and mHandler copies it into newFriendList.
     */
    List<SearchUserResultBean> searchUserResultBeen = new LinkedList<SearchUserResultBean>();
    /**
     * Bumped for every request, and a reply is used only if its tag equals the current value, so
     * replies to older searches are dropped. Example: search "a" sends 1 and search "ab" sends 2,
     * so a late reply tagged 1 no longer matches 2 and is ignored.
     */
    int requestFlag = 0;
    /**
     * Set once a load-more returns no rows, which stops further load-more calls until a new search
     * resets it.
     */
    private boolean isScrollBottom=false;
    /**
     * Set when a load-more starts and cleared by the INIT_DATA, LOAD_MORE_DATA and NET_ERROR
     * messages, so repeated scroll-to-last events cannot start overlapping page requests.
     */
    private boolean isLoading=false;
    /**
     * Tag on footerView, which lets findViewWithTag tell whether the footer is currently attached
     * to the list.
     */
    private String footerTag="footerview";
    private View footerView;
    private String searchKey;
    /**
     * Applies results and error states to the views. It is created without a looper argument, so
     * it handles messages on the looper of the thread that constructed the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INIT_DATA:
                loadBar.setVisibility(View.GONE);
                isLoading=false;
                // An empty first page queues NO_DATA, which runs after this message finishes, so
                // its tip and hidden list override the list shown below.
                if(searchUserResultBeen.size()==0){
                    mHandler.sendEmptyMessage(NO_DATA);
                }
                if (mListView == null || friendAdapter == null) {
                    return;
                } else {
                    firstToolTipTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    scollView.setVisibility(View.VISIBLE);
                    newFriendList.clear();
                    newFriendList.addAll(searchUserResultBeen);
                    friendAdapter.setHighKey(searchKey);
                    friendAdapter.notifyDataSetChanged();
                }
                break;
                // Appends the new page to the rows already shown. An empty page marks the end and
                // shows the no-more-data footer; otherwise the loading footer is removed.
                case LOAD_MORE_DATA:
                    isLoading=false;
                    if(searchUserResultBeen.size()==0){
                        isScrollBottom=true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                    }else{
                        removeFooterView();
                    }
                    newFriendList.addAll(searchUserResultBeen);
                    friendAdapter.setHighKey(searchKey);
                    friendAdapter.notifyDataSetChanged();
                break;
                case NO_DATA:
                    loadBar.setVisibility(View.GONE);
                    if (mListView == null) {
                        return;
                    } else {
                        firstToolTipTv.setVisibility(View.VISIBLE);
                        // getString needs the fragment attached to an activity, so the text is set
                        // only then.
                        if (isAdded()) {
                            firstToolTipTv.setText(getString(R.string.sNoResult));
                        }

                        mListView.setVisibility(View.GONE);
                        scollView.setVisibility(View.GONE);
                    }
                    break;
                // Sent for a failed request, a response code other than "00", or unparsable JSON.
                case NET_ERROR:
                    loadBar.setVisibility(View.GONE);
                    isLoading=false;
                    if (mListView == null) {
                        return;
                    } else {
                        firstToolTipTv.setVisibility(View.VISIBLE);
                        firstToolTipTv.setText(R.string.sAlertNetError);
                        mListView.setVisibility(View.GONE);
                        scollView.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private TypedArray typedArray;
    /**
     * Called by the adapter when the list reaches its last item. Unless the end was reached or a
     * page is already loading, it shows a loading footer and requests the next page with the
     * current key.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer position) {
            // 从后台加载更多
            if(!isScrollBottom&&!isLoading){
                isLoading=true;
                addFooterView(mContext.getString(R.string.sLoading));
                searchUser(intentKey,LOAD_MORE_DATA);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_friend, container, false);
        mContext = getActivity();
        // Arguments are read first because initView checks bBoobuz, and initData uses intentKey
        // and any preloaded list.
        getIntentData();
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        // The scan icon appears only outside the Boobuz search, and onClick opens QRScanActivity
        // from it.
        if (!bBoobuz) {
            View imageviewScan = view.findViewById(com.synoria.worldlist.R.id.imageview_scan);
            imageviewScan.setVisibility(View.VISIBLE);
            imageviewScan.setOnClickListener(this);
        }
        
        firstToolTipTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_tip);
        loadBar = view.findViewById(R.id.progress_img);
        // One footer is built here and reused for both the loading and the no-more-data text;
        // addFooterView and removeFooterView attach and detach it.
        footerView=LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);

        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        scollView = view.findViewById(com.synoria.worldlist.R.id.mScrollView);
        searchBtn = view.findViewById(com.synoria.worldlist.R.id.image_search);
        searchEditText = (EditText) view.findViewById(com.synoria.worldlist.R.id.edit_search);
        mListView = (ListView) view.findViewById(R.id.mList);
        clearButton = view.findViewById(R.id.ivclearbutton);
        clearButton.setOnClickListener(this);
        // Shows the clear button instead of the search icon while the field holds text, and
        // switches back when it is empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    searchBtn.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                }else
                {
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
     * Starts a fresh page-0 search only if the key is non-empty and the fragment is visible;
     * otherwise the key is just stored for later searches.
     */
    public void updateKey(String key) {
        intentKey = key;
        if(!TextUtils.isEmpty(intentKey) && isVisible()) {
            searchEditText.setText(intentKey);
            searchEditText.setSelection(searchEditText.getText().toString().length());
            newFriendList.clear();
            isScrollBottom=false;
            searchUser(intentKey, INIT_DATA);
        }
    }

    private void initData() {

        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        friendAdapter = new SearchFriendAdapter(mContext, newFriendList,typedArray);
        friendAdapter.setHighKey(intentKey);
        friendAdapter.setCallback(callback);
        friendAdapter.setListView(mListView);
        mListView.setAdapter(friendAdapter);
        // With a key from the arguments, a preloaded list is shown as it is, and only an empty
        // list triggers a page-0 search.
        if(!TextUtils.isEmpty(intentKey)){
            searchEditText.setText(intentKey);
            searchEditText.setSelection(searchEditText.getText().toString().length());
            if (newFriendList.size() == 0) {
                isScrollBottom=false;
                searchUser(intentKey, INIT_DATA);
            } else {
                mListView.setVisibility(View.VISIBLE);
                scollView.setVisibility(View.VISIBLE);
            }
        }
        // The keyboard's search action starts a new page-0 search with the typed text, and empty
        // text is ignored. Returning false in both cases leaves the action to the editor's default
        // handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(TextUtils.isEmpty(searchEditText.getText())){
                        return false;
                    }
                    String key = searchEditText.getText().toString();
                    isScrollBottom=false;
                    searchUser(key, INIT_DATA);
                }
                return false;
            }
        });
        mListView.setOnTouchListener(listTouchListener);

        // Passes the ids of all listed users along with the tapped one. Example: rows with ids 5,
        // 8 and 9 and a tap on the second row send [5, 8, 9] and 8.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUserResultBean friend = newFriendList.get(position);
                List<Long> userList = new ArrayList<Long>();
                for (int i = 0; i < newFriendList.size(); i++) {
                    userList.add(newFriendList.get(i).getUserId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(getActivity(), userList, friend.getUserId(), null);
            }
        });
    }

    /**
     * Without arguments, bBoobuz stays false and intentKey and the list keep their current values.
     */
    private void getIntentData() {
        Bundle arguments = getArguments();
        if(arguments==null) {
            return;
        }
        bBoobuz = arguments.getBoolean("bBoobuz", false);
        intentKey = arguments.getString("key");
        // Optional preloaded results; a null or empty list leaves newFriendList untouched.
        List<SearchUserResultBean> bookBuzList = (List<SearchUserResultBean>) arguments.getSerializable("list");
        if (bookBuzList != null && bookBuzList.size() != 0) {
            newFriendList.clear();
            newFriendList.addAll(bookBuzList);
        }
    }

    /**
     * The clear button empties the text field and the shown rows but leaves pageNum, the footer
     * and the stored key as they are.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivclearbutton) {
            searchEditText.getText().clear();
            clearButton.setVisibility(View.INVISIBLE);
            newFriendList.clear();
            friendAdapter.notifyDataSetChanged();
        } else if (id == com.synoria.worldlist.R.id.imageview_scan) {
            startActivity(new Intent(getActivity(), QRScanActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadBar.setVisibility(View.GONE);
    }

    /**
     * flag decides whether the reply replaces the list from page 0 (INIT_DATA) or appends the next
     * page (LOAD_MORE_DATA).
     */
    private void searchUser(final String key,final int flag){
        // intentKey keeps the key as passed, and later pages are requested with it. Every request
        // sends the key with the country code removed, and the highlight uses the key as passed.
        intentKey = key;
        if(flag==LOAD_MORE_DATA){
            pageNum++;
        }else{
            // A new search shows the progress view, drops the footer and the old rows at once, and
            // restarts paging at 0.
            loadBar.setVisibility(View.VISIBLE);
            removeFooterView();
            newFriendList.clear();
            friendAdapter.notifyDataSetChanged();
            pageNum=0;
        }
        // The handler passes searchKey to the adapter as the text to highlight.
        searchKey = key;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public  void run() {
                // The counter is incremented on the worker thread just before the request, and the
                // callback compares the reply's tag with its value at reply time.
                requestFlag++;
                HttpServicesImp.getInstance().searchUser(IDDCodeUtils.removeCountryCode(key), pageNum,requestFlag, new HttpServicesImp.SearchUserCallBack() {
                    @Override
                    public void searchUserCallBack(boolean isOK, String searchResult,int requestFlag1) {
                        // Only a successful response to the most recent request goes further. A
                        // failed reply to the most recent request shows the network error tip.
                        if(isOK&&requestFlag==requestFlag1) {
                            try {
                                JSONObject jso = new JSONObject(searchResult);
                                String code=jso.optString("code");
                                // Only code "00" counts as success. Each entry of the "results"
                                // array gives the user's id, nickname and image.
                                if(TextUtils.equals(code,"00")){
                                    JSONArray jsonArray=jso.getJSONArray("results");
                                    // The shared list is cleared even when the array is empty, so
                                    // the handler sees zero rows and shows the no-result or
                                    // no-more-data state.
                                    searchUserResultBeen.clear();
                                    if(jsonArray!=null&&jsonArray.length()>0){
                                        Debuglog.i("!!@@","pageNum-->"+pageNum + "  count " + searchResult.length());
                                        for(int i = 0;i<jsonArray.length();i++){
                                            SearchUserResultBean friend = new SearchUserResultBean();

                                            JSONObject object = (JSONObject) jsonArray.get(i);
                                            long userId = object.optLong("id");
                                            String nickName = object.optString("nickname");
                                            String avatarUrl = object.optString("image");
                                            friend.setUserId(userId);
                                            friend.setNickName(nickName);
                                            friend.setAvatarUrl(avatarUrl);

                                            searchUserResultBeen.add(friend);
                                        }
                                    }
                                    // flag is sent back as the message code, which tells the
                                    // handler whether to replace or to append.
                                    mHandler.sendEmptyMessage(flag);
                                }else{
                                    mHandler.sendEmptyMessage(NET_ERROR);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(NET_ERROR);
                            }
                        }else if(requestFlag==requestFlag1){
                            mHandler.sendEmptyMessage(NET_ERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * Attaches the footer only if it is not already in the list, then sets its text. The sReload
     * text gets a click handler that switches the text to sLoading, and any other text removes the
     * handler.
     */
    private void addFooterView(String content){
        if(mListView.findViewWithTag(footerTag)==null){
            mListView.addFooterView(footerView);
        }
        final TextView textView=(TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(content!=null) {
            textView.setText(content);
        }
        if(content.equals(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sReload))){
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                }
            });
        }else{
            footerView.setOnClickListener(null);
        }
    }
    /**
     * The footer is removed only when the tag lookup finds it attached.
     */
    private void removeFooterView(){
        View view=mListView.findViewWithTag(footerTag);
        if(view!=null){
            mListView.removeFooterView(footerView);
        }
    }

}
