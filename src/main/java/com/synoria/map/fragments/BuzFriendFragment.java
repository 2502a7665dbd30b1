/*
 * Searches users by keyword and shows the results in a paged list, opening a contact page when a
 * row is tapped. A search starts from the fragment arguments or from the keyboard's search action.
 * searchUser queues the HTTP call on one shared background thread, whose callback parses the JSON
 * into searchUserResultBeen and sends a message to mHandler, which updates the views. When the
 * adapter reports the last row through callback, the next page is requested with the same key,
 * until an empty page marks the end. A request counter lets only the newest request's response
 * reach the handler.
 */
package com.synoria.map.fragments;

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
import android.util.Log;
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

import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.SearchLogic;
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

/**
 * Expects to be hosted by a SearchActivity, since the list's touch listener casts the context to
 * it to hide the keyboard.
 */
public class BuzFriendFragment extends Fragment implements  View.OnClickListener
{
    private ListView mListView;
    private EditText searchEditText;
    private Context mContext;
    private SearchFriendAdapter friendAdapter;
    /**
     * Rows on screen, handed to friendAdapter at creation; it is only ever changed in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<SearchUserResultBean> newFriendList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Read from the arguments; when false, initData shows the scan button, which opens
     * QRScanActivity.
     */
    private boolean bBoobuz;
    private TypedArray typedArray;
    private View searchBtn;
    private View clearButton;
    private View footerView;
    private View loadBar;// progress bar
    private View scollView;
    /**
     * Static, so every instance of this fragment queues its requests on the same single thread,
     * and they run one after another.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Starts as the "key" argument and is overwritten by each searchUser call with the key as
     * passed, country code still included.
     */
    private String intentKey;//intent key
    /**
     * The key highlighted in rows and quoted in the no-result text.
     */
    private String searchKey;
    private float downY;
    private TextView firstToolTipTv;
    /**
     * Message codes for mHandler; INIT_DATA and LOAD_MORE_DATA equal the searchType given to
     * searchUser, which comes back as the message code on success.
     */
    private final int NO_DATA = 3;
    private final int NET_ERROR = 4;
    /**
     * Zero-based page index sent with the request: a new search resets it to 0 and each load-more
     * increments it first, so the third page sends 2.
     */
    private int pageNum = 0;
    private final int INIT_DATA = 1;
    private final int LOAD_MORE_DATA = 2;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the fragment; the
     * executor callback hands its results here rather than touching views itself.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case INIT_DATA:
                    loadBar.setVisibility(View.GONE);
                    isLoading = false;
                    // An empty first page also queues NO_DATA, which runs after this case has
                    // shown the emptied list, so the no-result tip is what stays on screen.
                    if(searchUserResultBeen.size() == 0){
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                    if(mListView == null || friendAdapter == null)
                        return;
                    firstToolTipTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    scollView.setVisibility(View.VISIBLE);
                    // Copies the rows out of searchUserResultBeen, which the next successful
                    // response clears on the background thread.
                    newFriendList.clear();
                    newFriendList.addAll(searchUserResultBeen);
                    friendAdapter.setHighKey(searchKey);
                    friendAdapter.notifyDataSetChanged();
                    break;
                case LOAD_MORE_DATA:
                    isLoading = false;
                    // An empty page ends paging: isScrollBottom stops callback from asking again
                    // and the footer switches to the no-more-data text; a non-empty page removes
                    // the loading footer.
                    if(searchUserResultBeen.size() == 0){
                        isScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                    } else {
                        removeFooterView();
                    }
                    newFriendList.addAll(searchUserResultBeen);
                    friendAdapter.setHighKey(searchKey);
                    friendAdapter.notifyDataSetChanged();
                    break;
                case NO_DATA:
                    loadBar.setVisibility(View.GONE);
                    if(mListView == null)
                        return;
                    firstToolTipTv.setVisibility(View.VISIBLE);
                    // getString needs the fragment attached to an activity; when detached, the tip
                    // is shown with whatever text it already had.
                    if (isAdded()){
                        // The key is wrapped in quotes so the highlight range can be found: it
                        // starts just after the first quote and ends at the character before the
                        // last one.
                        String string = String.format(getString(R.string.sChatSearchNoResult),"\""+searchKey+"\"");
                        firstToolTipTv.setText(SearchLogic.getInstance().highLight(string,new int[]{string.indexOf("\"") + 1,string.lastIndexOf("\"") - 1},
                                typedArray.getColor(R.styleable.myView_search_highlight_color, 0xFF0000FF)));
                    }
                    mListView.setVisibility(View.GONE);
                    scollView.setVisibility(View.GONE);
                    break;
                case NET_ERROR:
                    loadBar.setVisibility(View.GONE);
                    // Any failure, on a first page or a later one, replaces the list with the
                    // network error tip.
                    isLoading = false;
                    if(mListView == null)
                        return;
                    firstToolTipTv.setVisibility(View.VISIBLE);
                    firstToolTipTv.setText(R.string.sAlertNetError);
                    mListView.setVisibility(View.GONE);
                    scollView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Filled on the executor thread with one response's rows and then read by mHandler; each
     * successful response clears it first.
     */
    List<SearchUserResultBean> searchUserResultBeen = new LinkedList<>();
    /**
     * Incremented on the executor thread for every request and passed to the HTTP call; the
     * callback compares the echoed value with the current one to drop stale responses.
     */
    int requestFlag = 0;
    /**
     * Set once a page comes back empty; each new first-page search resets it so that paging can
     * resume.
     */
    private boolean isScrollBottom = false;
    /**
     * Keeps the scroll callback from starting a second load-more while one is pending; INIT_DATA,
     * LOAD_MORE_DATA and NET_ERROR clear it.
     */
    private boolean isLoading = false;
    /**
     * The adapter calls this when the last row is reached; the Integer argument is not used.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback()
    {
        @Override
        public void onScrollToLast(Integer integer)
        {
            Log.i("rabbit", "isScrollBottom " + isScrollBottom + "isLoading " + isLoading);
            if (!isScrollBottom)
            {
                if (!isLoading)
                {
                    isLoading = true;
                    addFooterView(mContext.getString(R.string.sLoading));
                    // intentKey holds the key as passed to searchUser, so later pages repeat the
                    // first page's query.
                    searchUser(intentKey, LOAD_MORE_DATA);
                }
            }
        }
    };
    /**
     * Tag used to test whether footerView is attached to the list at the moment.
     */
    private String footerTag = "footerview";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Order matters: initView finds the views, getIntentData reads intentKey and any preloaded
        // rows, and initData then builds the adapter on those rows and may start a search with
        // intentKey.
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_friend,container,false);
        mContext = getActivity();
        initView(view);
        getIntentData();
        initData(view);
        return view;
    }

    private void initView(View view)
    {
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
        loadBar = view.findViewById(R.id.progress_img);
        // Inflated once without a parent, then added to and removed from the list as paging needs.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        scollView = view.findViewById(com.synoria.worldlist.R.id.mScrollView);
        searchBtn = view.findViewById(com.synoria.worldlist.R.id.image_search);
        searchEditText = (EditText) view.findViewById(com.synoria.worldlist.R.id.edit_search);
        mListView = (ListView) view.findViewById(R.id.mList);
        clearButton = view.findViewById(R.id.ivclearbutton);
        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon and the clear button swap places, so the clear button appears
                // only while the box holds text.
                if (!TextUtils.isEmpty(s)) {
                    searchBtn.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE, so the layout keeps the clear button's space.
                    clearButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData(View view)
    {
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        friendAdapter = new SearchFriendAdapter(mContext, newFriendList, typedArray);
        friendAdapter.setHighKey(intentKey);
        friendAdapter.setCallback(callback);
        friendAdapter.setListView(mListView);
        mListView.setAdapter(friendAdapter);

        // This local searchBtn is the scan button and shadows the search icon field.
        if(!bBoobuz){
            final View searchBtn = view.findViewById(com.synoria.worldlist.R.id.imageview_scan);
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(this);
        }
        // With a key from the arguments, a preloaded non-empty list is shown as it is; only an
        // empty one triggers a first-page search.
        if(!TextUtils.isEmpty(intentKey)){
            searchEditText.setText(intentKey);
            searchEditText.setSelection(searchEditText.getText().toString().length());
            if(newFriendList.size() == 0){
                isScrollBottom = false;
                searchUser(intentKey, INIT_DATA);
            }else{
                mListView.setVisibility(View.VISIBLE);
                scollView.setVisibility(View.VISIBLE);
            }
        }
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, using the text as typed, and
                // an empty box does nothing; returning false leaves the action to default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (TextUtils.isEmpty(searchEditText.getText()))
                        return false;
                    String keyword = searchEditText.getText().toString();
                    isScrollBottom = false;
                    searchUser(keyword, INIT_DATA);
                }
                return false;
            }
        });

        mListView.setOnTouchListener(listTouchListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The ids of all shown rows are passed along with the tapped id, in list order.
                SearchUserResultBean friendBean = newFriendList.get(position);
                List<Long> idList = new ArrayList<>();
                for (int i = 0; i < newFriendList.size(); i++)
                {
                    idList.add(newFriendList.get(i).getUserId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(getActivity(), idList, friendBean.getUserId(), null);
            }
        });
    }

    private void getIntentData()
    {
        Bundle bundle = getArguments();
        // Without arguments, bBoobuz stays false and intentKey stays null, so the scan button
        // shows and no search starts.
        if(bundle == null)
            return;
        bBoobuz = bundle.getBoolean("bBoobuz", false);
        intentKey = bundle.getString("key");
        // A non-empty "list" argument prefills the rows, which initData then shows without sending
        // a request.
        List<SearchUserResultBean> list = (List<SearchUserResultBean>) bundle.getSerializable("list");
        if(list != null && list.size() != 0){
            newFriendList.addAll(list);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.ivclearbutton) {
            // Clearing the text also empties the rows, but leaves intentKey, pageNum and
            // isScrollBottom as they were.
            searchEditText.getText().clear();
            clearButton.setVisibility(View.INVISIBLE);
            newFriendList.clear();
            friendAdapter.notifyDataSetChanged();
        } else if (id == com.synoria.worldlist.R.id.imageview_scan) {
            Intent scanIntent = new Intent(getActivity(), QRScanActivity.class);
            startActivity(scanIntent);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        loadBar.setVisibility(View.GONE);
        typedArray.recycle();
    }

    /**
     * The request uses key with its country code removed, the highlight key as passed. intentKey
     * keeps key as passed, which later pages pass back in.
     */
    private void searchUser(final String key, final int searchType)
    {
        String newKey = IDDCodeUtils.removeCountryCode(key);
        intentKey = key;
        // A load-more keeps the rows and asks for the next page; a new search shows the spinner,
        // drops the footer and the rows, and restarts at page 0.
        if(searchType == LOAD_MORE_DATA){
            pageNum ++;
        }else{
            loadBar.setVisibility(View.VISIBLE);
            removeFooterView();
            newFriendList.clear();
            friendAdapter.notifyDataSetChanged();
            pageNum = 0;
        }
        searchKey = key;
        // pageNum and requestFlag are read when the task runs on the executor thread, not when it
        // is queued.
        singleThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Each task bumps the counter before its call, so a response passes the check
                // below only if no later task has started.
                requestFlag++;
                HttpServicesImp.getInstance().searchUser(newKey, pageNum,requestFlag,new HttpServicesImp.SearchUserCallBack()
                {
                    @Override
                    public void searchUserCallBack(boolean bSuccess, String content, int requestFlag)
                    {
                        // ignore responses to outdated requests
                        if(BuzFriendFragment.this.requestFlag != requestFlag)
                            return;
                        if(!bSuccess){
                            mHandler.sendEmptyMessage(NET_ERROR);
                            return;
                        }
                        try
                        {
                            JSONObject resultObject= new JSONObject(content);
                            String code = resultObject.optString("code");
                            // Only code "00" updates the results. Any other code sends NET_ERROR.
                            if(TextUtils.equals(code, "00")){
                                // A "00" response without a results array throws here, and the
                                // catch below reports it as NET_ERROR.
                                JSONArray logArray = resultObject.getJSONArray("results");
                                // Cleared even when there are no results, so an empty page reaches
                                // the handler as a size of 0.
                                searchUserResultBeen.clear();
                                if(logArray != null && logArray.length() > 0){
                                    Debuglog.i("!!@@","pageNum-->"+pageNum+"  count "+content.length());
                                    for (int i = 0; i < logArray.length(); i++)
                                    {
                                        SearchUserResultBean resultBean = new SearchUserResultBean();
                                        // Missing id or text fields take the opt defaults instead
                                        // of failing the parse.
                                        JSONObject jsonObject = (JSONObject) logArray.get(i);
                                        long id = jsonObject.optLong("id");
                                        String nickName = jsonObject.optString("nickname");
                                        String profileUrl = jsonObject.optString("image");
                                        resultBean.setUserId(id);
                                        resultBean.setNickName(nickName);
                                        resultBean.setAvatarUrl(profileUrl);
                                        searchUserResultBeen.add(resultBean);
                                    }
                                }
                                // searchType is sent back as the message code, so the handler
                                // appends rows for a load-more and replaces them for a first page.
                                mHandler.sendEmptyMessage(searchType);
                            } else {
                                mHandler.sendEmptyMessage(NET_ERROR);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(NET_ERROR);
                        }
                    }
                });
            }
        });
    }
    private void addFooterView(String display) {

        // The tag check keeps footerView from being added twice when the loading and no-more texts
        // follow each other.
        if (mListView.findViewWithTag(footerTag) == null)
            mListView.addFooterView(footerView);
        final TextView textView = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(display!=null)
            textView.setText(display);
        // Only the reload text gives the footer a click action, which just switches its text to
        // loading; any other text removes the action.
        if(display.equals(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sReload)))
        {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                }});
        }else {
            footerView.setOnClickListener(null);
        }
    }

    private void removeFooterView() {
        if (mListView.findViewWithTag(footerTag) != null) {
            mListView.removeFooterView(footerView);
        }
    }
    private View.OnTouchListener listTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A vertical drag of more than 2 dp from the touch-down point hides the
                    // keyboard; returning false lets the list still scroll and handle clicks.
                    if(Math.abs(event.getY() - downY) > Tools.dp2Px(getActivity(),2.0f))
                        ((SearchActivity)mContext).hideKeyBoard();
                    break;
            }
            return false;
        }
    };
}
