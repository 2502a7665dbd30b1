/*
 * Drives a search screen: text typed into the search box is sent for live keyword suggestions, and
 * stored history keys are shown as tappable chips. Text entry, chip taps and suggestion taps all
 * end in gotoSearchResultActivity, which opens the result screen with the key and closes this one.
 * History is kept in SettingUtil as one string split on ";", and is parsed into chips on start.
 * Chips removed in delete mode are also removed from that stored string. The fields `data`,
 * `beforeDeleteView` and `downY` carry state between the listeners.
 */
package com.synoria.shopplatform.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.adapter.SearchKeyResultAdapter;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.shopplatform.widget.FlowLayout;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private View iv_back;
    private TextView tv_search;
    private EditText et_search;
    private FlowLayout flowLayoutHistory;
    private TextView tv_history_hint;
    private ImageView iv_history_delete;
    private FlowLayout flowLayoutFind;
    private TextView tv_find_hint;
    private RecyclerView rcResult;
    private RelativeLayout rlResult;
    private ImageView ivEtDelete;

    private LinearLayout ll_history_find;
    private RelativeLayout rl_history;
    private Context mContext;
    /**
     * Last history keys parsed from storage. It is set only when the stored string is non-empty,
     * so a later empty read keeps the earlier array.
     */
    private String[] collegData;
    /**
     * The one history chip currently showing its delete overlay, or null when none is showing.
     */
    private View beforeDeleteView;

    /**
     * Suggestion list backing the adapter. Adapter click positions index into it, so it must be
     * the same list handed to resultAdapter.setData.
     */
    private List<String> data = new ArrayList<>();
    private SearchKeyResultAdapter resultAdapter;
    private ImageView ivCameraSearch;
    /**
     * Y of the last ACTION_DOWN on the result list, read by later ACTION_MOVE events.
     */
    private float downY;
    private RelativeLayout rl_history_hind;

    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        ContextCompat.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and up, draws a transparent status bar behind the layout and asks for dark
        // status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_search);
        initView();
        initListener();
        // Raises the keyboard on the search box so typing can start at once.
        Tools.showSoftInput(mContext, et_search);
        // Runs after initView, because it fills the chip layouts that initView looks up.
        initHistorySearchData();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_search = (TextView) findViewById(R.id.tv_search);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search.setOnClickListener(this);

        flowLayoutHistory = (FlowLayout) findViewById(R.id.fl_history);
        tv_history_hint = (TextView) findViewById(R.id.tv_history_hint);
        ll_history_find = (LinearLayout) findViewById(R.id.ll_history_find);
        rl_history_hind = (RelativeLayout) findViewById(R.id.rl_history_hind);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_history_hind.setOnClickListener(this);

        iv_history_delete = (ImageView) findViewById(R.id.iv_history_delete);
        iv_history_delete.setOnClickListener(this);


        flowLayoutFind = (FlowLayout) findViewById(R.id.fl_search_find);
        tv_find_hint = (TextView) findViewById(R.id.tv_find_hint);
        tv_find_hint.setOnClickListener(this);

        ivCameraSearch = (ImageView) findViewById(R.id.iv_search_camera);
        ivEtDelete = (ImageView) findViewById(R.id.iv_et_delete);
        ivEtDelete.setOnClickListener(this);
        ivCameraSearch.setOnClickListener(this);

        rlResult = (RelativeLayout) findViewById(R.id.rl_search_result);
        rcResult = (RecyclerView) findViewById(R.id.rc_result);
        resultAdapter = new SearchKeyResultAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rcResult.setLayoutManager(linearLayoutManager);
        rcResult.setAdapter(resultAdapter);
        // Tapping the page background leaves delete mode on any chip, through onClick.
        findViewById(R.id.rl_content).setOnClickListener(this);
    }

    private void initListener() {
        rcResult.setOnTouchListener(listTouchListener);
        resultAdapter.setOnClickListener(new SearchKeyResultAdapter.onClickListener() {
            @Override
            public void onClickListener(int position) {
                // Indexes into the latest suggestion list, so a tap adds that word as a history
                // chip and opens results for it.
                String text = data.get(position);
                addToHistory(text);
                gotoSearchResultActivity(text);
            }
        });
        // Limits the history chip layout to three lines. The callback below shows the
        // expand/collapse row only when FlowLayout reports it is needed.
        flowLayoutHistory.setShowMaxLine(3);
        flowLayoutHistory.setShowControlViewListener(new FlowLayout.ShowControlViewListener() {
            @Override
            public void showControl(boolean show) {
                if (show) {
                    rl_history_hind.setVisibility(View.VISIBLE);
                } else {
                    rl_history_hind.setVisibility(View.GONE);
                }
            }
        });
        flowLayoutHistory.setViewOnListener(new FlowLayout.ViewOnListener() {
            @Override
            public void onClick(View view) {
                View deleteView = view.findViewById(R.id.ll_delete);
                // A tap on a chip whose delete overlay is showing removes that chip from the
                // layout and its key from the stored history; otherwise the tap searches its text.
                if (deleteView != null && deleteView.getVisibility() == View.VISIBLE) {
                    flowLayoutHistory.removeView(view);
                    // Rewrites the stored list without the removed key. For example, stored
                    // "a;b;c" with chip "b" removed is saved as "a;c". List.remove drops only the
                    // first matching entry if a key appears twice.
                    List<String> keys = new ArrayList<>(Arrays.asList(SettingUtil.getInstance().getSearchHistoryKey().split(";")));
                    keys.remove(((TextView) view.findViewById(R.id.tv_content)).getText().toString());
                    SettingUtil.getInstance().saveSearchHistoryKey(true, "");
                    SettingUtil.getInstance().saveSearchHistoryKey(false, TextUtils.join(";", keys));
                    // Clears delete mode, since the chip that held it is gone.
                    beforeDeleteView = null;
                } else {
                    View contentView = view.findViewById(R.id.tv_content);
                    if (contentView != null && contentView instanceof TextView) {
                        gotoSearchResultActivity(((TextView) contentView).getText().toString());
                    }
                }
            }
        });

        flowLayoutHistory.setViewOnLongListener(new FlowLayout.ViewOnLongListener() {
            @Override
            public void onClick(View view) {

                // Only one chip may be in delete mode, so the earlier one is reset before this
                // chip drops its padding and shows its overlay.
                cancelDeleteState(beforeDeleteView);
                view.findViewById(R.id.rl_all).setPadding(0, 0, 0, 0);
                view.findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
                beforeDeleteView = view;
            }
        });

        flowLayoutFind.setViewOnListener(new FlowLayout.ViewOnListener() {
            @Override
            public void onClick(View view) {
                View contentView = view.findViewById(R.id.tv_content);
                if (contentView != null && contentView instanceof TextView) {
                    // Hides the keyboard before leaving; gotoSearchResultActivity hides it again.
                    Tools.hideKeyBoard(et_search, mContext);
                    gotoSearchResultActivity(((TextView) contentView).getText().toString());
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Ignores the IME search action on empty text.
                    if (TextUtils.isEmpty(et_search.getText())) {
                        return false;
                    }
                    Tools.hideKeyBoard(et_search, SearchActivity.this);
                    String text = et_search.getText().toString();
                    // The key is saved to storage and also added as a chip at the front of the
                    // history layout before navigating.
                    SettingUtil.getInstance().saveSearchHistoryKey(false, et_search.getText().toString());
                    addToHistory(text);
                    gotoSearchResultActivity(et_search.getText().toString());
                }

                // Returns false in every case, so the event is not marked as consumed.
                return false;
            }
        });
        et_search.addTextChangedListener(searchTextWatcher);
        et_search.setOnKeyListener(searchEditListener);
    }

    /**
     * Hides the keyboard once a drag on the suggestion list passes 2dp converted to pixels.
     * Returning false leaves the RecyclerView's own scrolling untouched.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //判断是否是触摸事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            //判断是否是滑动事件
            else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                float moveY = event.getY();
                //判断滑动距离
                if (Math.abs(moveY - downY) > Tools.dp2Px(mContext, 2.0F)) {
                    Tools.hideKeyBoard(et_search, mContext);
                }
            }
            return false;
        }
    };

    /**
     * Undoes the long-press state by restoring 10dp side padding and hiding the overlay. A null
     * view does nothing.
     */
    public void cancelDeleteState(View view) {
        if (view != null) {
            view.findViewById(R.id.rl_all).setPadding(Tools.dp2Px(mContext, 10.0F), 0, Tools.dp2Px(mContext, 10.0F), 0);
            view.findViewById(R.id.ll_delete).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the keyboard whenever the screen leaves the foreground.
        Tools.hideKeyBoard(et_search, mContext);
    }

    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes Enter on key-up after hiding the keyboard. The IME search action is handled
            // separately by the editor-action listener.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                Tools.hideKeyBoard(et_search, mContext);
                return true;
            }
            return false;
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each non-empty edit fires a suggestion request and swaps the camera icon for the
            // clear icon. Empty text goes back to the history/find panel and hides the results.
            if (!TextUtils.isEmpty(s.toString())) {
                ivEtDelete.setVisibility(View.VISIBLE);
                ivCameraSearch.setVisibility(View.GONE);
                search(s.toString());
            } else {
                ivEtDelete.setVisibility(View.GONE);
                ivCameraSearch.setVisibility(View.VISIBLE);
                rlResult.setVisibility(View.GONE);
                ll_history_find.setVisibility(View.VISIBLE);
            }
        }
    };

    private void search(final String s) {
        RetrofitManager.getInstance().getAccountService().dynamicSearch(s).enqueue(new Callback<BaseResultEntity<List<String>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<String>>> call, Response<BaseResultEntity<List<String>>> response) {
                // Drops the response unless it is HTTP 200 and the box still holds the query that
                // was sent. This stops a slow reply to "ab" from overwriting suggestions after the
                // user has typed "abc".
                if (200 == response.code() && s.equals(et_search.getText().toString())) {
                    List<String> words = response.body().getObj();
                    if (null != words && words.size() > 0) {
                        // An empty or null word list leaves the panel and the earlier suggestions
                        // as they were.
                        data = words;
                        resultAdapter.setData(data);
                        rlResult.setVisibility(View.VISIBLE);
                        ll_history_find.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<String>>> call, Throwable t) {
            }
        });
    }

    /**
     * Adds the chip to the view only, at index 0 so the newest key shows first. Storage is written
     * by the callers.
     */
    private void addToHistory(String key) {
        rl_history.setVisibility(View.VISIBLE);
        flowLayoutHistory.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_flowlayout_view, flowLayoutHistory, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(key);
        flowLayoutHistory.addView(view, 0);
    }

    /**
     * Finishes this activity after starting the result screen, so going back from results does not
     * return here.
     */
    private void gotoSearchResultActivity(String key) {
        Tools.hideKeyBoard(et_search, mContext);
        Intent intent = new Intent(mContext, SearchResultActivity.class);
        intent.putExtra("key", key);
        mContext.startActivity(intent);
        finish();
    }

    private void initHistorySearchData() {
        String saveKey = SettingUtil.getInstance().getSearchHistoryKey();
        if (!TextUtils.isEmpty(saveKey)) {
            // Example: stored "shoes;bag" gives two keys. With a trailing separator, as in
            // "shoes;", String.split drops the empty tail.
            collegData = saveKey.split(";");
        }
        if (collegData != null && collegData.length > 0) {
            // Only the history layout is cleared before it is refilled.
            flowLayoutHistory.removeAllViews();
            rl_history.setVisibility(View.VISIBLE);
            for (String key : collegData) {
                loadFlowCircleList(key);
            }
        } else {
            rl_history.setVisibility(View.GONE);
        }
    }

    /**
     * Each key becomes two chips from the same item layout, one in the history layout and one in
     * the find layout.
     */
    private void loadFlowCircleList(String key) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_flowlayout_view, flowLayoutHistory, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(key);
        flowLayoutHistory.addView(view);

        view = LayoutInflater.from(mContext).inflate(R.layout.item_flowlayout_view, flowLayoutFind, false);
        textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(key);
        flowLayoutFind.addView(view);
    }

    /**
     * Dispatches every click registered in initView by view id.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.iv_history_delete == vId) {
            // Clears stored history and hides the whole history section, including the expand row.
            SettingUtil.getInstance().saveSearchHistoryKey(true, "");
            flowLayoutHistory.removeAllViews();
            rl_history.setVisibility(View.GONE);
            flowLayoutHistory.setVisibility(View.GONE);
            rl_history_hind.setVisibility(View.GONE);
        } else if (R.id.tv_find_hint == vId) {
            // Toggles the find layout by comparing the hint's current label, then swaps the label
            // to the other state.
            if ("隐藏".equals(tv_find_hint.getText())) {
                flowLayoutFind.setVisibility(View.GONE);
                tv_find_hint.setText("显示");
            } else {
                flowLayoutFind.setVisibility(View.VISIBLE);
                tv_find_hint.setText("隐藏");
            }
        } else if (R.id.rl_history_hind == vId) {
            // The label text holds the collapsed/expanded state. FlowLayout.hind receives the new
            // state, and requestLayout makes the chips lay out again.
            if ("收起搜索历史".equals(tv_history_hint.getText())) {
                flowLayoutHistory.hind(true);
                tv_history_hint.setText("更多搜索历史");
            } else {
                flowLayoutHistory.hind(false);
                tv_history_hint.setText("收起搜索历史");
            }
            flowLayoutHistory.requestLayout();
        } else if (R.id.tv_search == vId) {
            // The search button saves the key, rebuilds the history chips from storage, then
            // navigates; empty text does nothing.
            if (!TextUtils.isEmpty(et_search.getText().toString())) {
                SettingUtil.getInstance().saveSearchHistoryKey(false, et_search.getText().toString());
                initHistorySearchData();
                gotoSearchResultActivity(et_search.getText().toString());
            }
        } else if (R.id.iv_search_camera == vId) {

        } else if (R.id.rl_content == vId) {
            cancelDeleteState(beforeDeleteView);
        } else if (R.id.iv_et_delete == vId) {
            // Clearing the text also fires the watcher's empty branch, which sets the same
            // visibilities as the lines below.
            et_search.getText().clear();
            ivEtDelete.setVisibility(View.GONE);
            ivCameraSearch.setVisibility(View.VISIBLE);
            rlResult.setVisibility(View.GONE);
            ll_history_find.setVisibility(View.VISIBLE);
        } else if (R.id.iv_back == vId) {
            // Back closes the screen without saving the typed text.
            finish();
        }
    }
}
