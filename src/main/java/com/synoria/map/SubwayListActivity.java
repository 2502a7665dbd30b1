/*
 * Lets the user pick a subway station in the city passed in by intent, from a full station list
 * with a letter index, a search box and a header list of earlier picks. onCreate reads the city,
 * builds the views and adapters, then calls initData. Loading, searching and database writes are
 * posted to CommonApplication.zorroHandler, and their results come back to mHandler, which updates
 * the adapters and views. The fields sublist, allList and historyList are written inside those
 * posted runnables and read inside mHandler. A picked station normally goes to RouteLogic and the
 * history, then the screen closes; in add-common mode it is instead saved as a home, company or
 * favourite shortcut.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.SubwayAdapter;
import com.synoria.map.bean.CommonSubwayBean;
import com.synoria.map.bean.SubwayBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.RouteLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Receives clicks and long clicks from the five shortcut rows (home, company and three
 * favourites), the back button and the local-name toggle, and turns each into a shortcut type code
 * or an action.
 */
public class SubwayListActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
    private ListView mListView;
    private SubwayCityItemBean subwayCityBean;
    /**
     * Holds the latest station list or search result; it is replaced wholesale by posted
     * runnables, never edited in place there.
     */
    private List<SubwayBean> sublist;
    private List<SubwayBean> allList;

    private AlertDialog commSubwayDialog;

    private View topPagesView;
    private EditText searchEt;
    private View searchBtn;
    private View backBtn;
    private View noResult;

    /**
     * Y position of the last ACTION_DOWN on the station list, so that later ACTION_MOVE events can
     * measure the drag distance.
     */
    private float downY;

    /**
     * Message codes for mHandler; each value must be distinct because handleMessage dispatches on
     * msg.what alone.
     */
    private final int UPDATE_UI = 2;
    private final int INIT_DATA = 1;
    private final int INIT_HISTORY_DATA = 3;
    private final int SET_COMMON_FINISHED = 4;
    private final int LOCAL_IMAGE = 5;
    private final int LOCAL = 6;

    private LetterListView mLetterListView;
    /**
     * Maps an index letter to a position in allList; it is rebuilt on every INIT_DATA message and
     * read by letterChangedListener.
     */
    private HashMap<Character, Integer> letterMap;

    private SubwayAdapter mAdapter;
    private SubwayAdapter mHistoryAdapter;

    private ListView historyListView;
    private List<SubwayBean> historyList;

    /**
     * Filled from CTopWnd.IsShowLocalAddressBtn in onResume and read by the LOCAL_IMAGE case to
     * show or hide localImg.
     */
    private boolean isShowLocalButton;
    private ImageView localImg;

    /**
     * Hides the soft keyboard once a drag on the station list moves more than 2 dp vertically from
     * where it started, so a tap alone leaves the keyboard open.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(Math.abs(event.getY() - downY) > Tools.dp2Px(SubwayListActivity.this, 2.0f)) {
                        Tools.hideKeyBoard(SubwayListActivity.this);
                    }
                    break;
            }
            // Returning false lets the ListView still handle the same events, so scrolling and
            // item clicks keep working.
            return false;
        }
    };

    /**
     * Created on the activity's thread when the activity is constructed, so it runs its cases on
     * that thread's looper, where the views may be touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Ends add-common mode after a shortcut is saved: it shows the shortcut row again,
                // clears the flag, and empties the search box, which makes textWatcher restore the
                // full list.
                case SET_COMMON_FINISHED:
                    Toast.makeText(SubwayListActivity.this, com.login.R.string.sSetSuccess, Toast.LENGTH_SHORT).show();
                    topPagesView.setVisibility(View.VISIBLE);
                    isAddCommon = false;
                    searchEt.setText("");
                    break;
                case INIT_DATA:
                    // allList is the full station list carried by this message, the same object
                    // as sublist unless a search has already replaced it, so clearing one in
                    // initData then clears both. A later search replaces sublist with a new list
                    // and leaves allList as the full station list.
                    allList = (List<SubwayBean>) msg.obj;
                    mAdapter.setData(allList);
                    letterMap = LetterUtil.createLetterMap(allList);
                    if(allList==null|| allList.size()<1){
                        noResult.setVisibility(View.VISIBLE);
                    }else{
                        if(noResult.getVisibility() == View.VISIBLE){
                            noResult.setVisibility(View.GONE);
                        }
                    }
                    break;
                case UPDATE_UI:
                    // A search result can arrive after the user has already cleared the box;
                    // textWatcher has then restored allList, so this early break keeps a stale
                    // result from replacing it.
                    if(searchEt.getText().length() == 0){
                        break;
                    }
                    // Hides the history header while search results are shown; textWatcher shows
                    // it again when the box is emptied.
                    historyListView.setVisibility(View.GONE);
                    mAdapter.setData(sublist);
                    if(sublist==null|| sublist.size()<1){
                        noResult.setVisibility(View.VISIBLE);
                    }else{
                        if(noResult.getVisibility()==View.VISIBLE){
                            noResult.setVisibility(View.GONE);
                        }
                    }
                    break;
                case INIT_HISTORY_DATA:
                    mHistoryAdapter.setData(historyList);
                    break;
                // Runs after onResume's posted check: the toggle icon appears only when the button
                // should be shown, and its image follows the saved local-name state.
                case LOCAL_IMAGE:
                    if(isShowLocalButton){
                        localImg.setVisibility(View.VISIBLE);
                        if(SettingUtil.getInstance().getShowLocalNameState()){
                            localImg.setImageResource(com.login.R.drawable.icon_local_switch_on);
                        }else{
                            localImg.setImageResource(com.login.R.drawable.icon_local_switch_off);
                        }
                    }else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
                // Sent after the local-name preference is pushed to CTopWnd, so the station list
                // is reloaded with the new setting.
                case LOCAL:
                    initData();
                    break;
            }
        }
    };

    /**
     * True from the moment the user confirms the shortcut dialog until SET_COMMON_FINISHED; while
     * true, a tap on either list saves a shortcut instead of picking a station for the route.
     */
    private boolean isAddCommon;
    /**
     * Shortcut type code chosen in showCommonDialog: 2 home, 1 company, 3 to 5 favourites, the
     * same mapping that onClick and onLongClick use.
     */
    private int currCommonType;
    /**
     * A non-empty text hides the letter index and starts a search; an empty text restores the full
     * list, the history header and the top scroll position.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(s)){
                mLetterListView.setVisibility(View.GONE);
                loadDataByKey(s.toString());
            }else{
                if(noResult.getVisibility() == View.VISIBLE){
                    noResult.setVisibility(View.GONE);
                }
                mLetterListView.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.VISIBLE);
                mAdapter.setData(allList);
                mListView.setSelection(0);
            }
        }
    };

    private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener(){

        @Override
        public void onTouchingLetterChanged(Character key) {
            Tools.hideKeyBoard(SubwayListActivity.this);
            // The up-arrow key jumps to position 0, which is the history header, rather than to a
            // station.
            if(key == '↑') {
                mListView.setSelection(0);
            } else if(letterMap.containsKey(key)){
                // +1 skips the list header view
                mListView.setSelection(letterMap.get(key)+1);
            }
        }

    };

    /**
     * Handles taps in the main station list. Every item except the header is a
     * SubwayStationItemBean.
     */
    private AdapterView.OnItemClickListener subwayListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one because the history header view takes list position 0; tapping the
            // first station gives position 1 and adapter item 0.
            final SubwayStationItemBean bean = (SubwayStationItemBean) mAdapter.getItem(position - 1);
            // In add-common mode the tapped station is saved as a shortcut of type currCommonType
            // for this city, and SET_COMMON_FINISHED updates the UI after the write.
            if(isAddCommon){
                Handler handler = CommonApplication.zorroHandler;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonSubwayBean commonBean = new CommonSubwayBean();
                        commonBean.setMapPackageId(subwayCityBean.nCityId);
                        commonBean.setStationId(bean.m_nId);
                        commonBean.setSubwayName(bean.strName);
                        commonBean.setType(currCommonType);
                        OperDb.getInstance().saveCommonSubway(commonBean);
                        mHandler.sendEmptyMessage(SET_COMMON_FINISHED);
                    }
                });
            }else{
                //Booking this subway
                RouteLogic.getInstance().add(bean.m_nId);
                // The route is updated at once; the history record, stamped with the current time,
                // is written in the posted runnable, and finish is called only after that write.
                Handler handler = CommonApplication.zorroHandler;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SubwayHistoryBean historyBean = new SubwayHistoryBean();
                        historyBean.setStationId(bean.m_nId);
                        historyBean.setMapPackageId(subwayCityBean.nCityId);
                        historyBean.setRecordTime(DateUtils.getCurrTime());
                        historyBean.setSubwayName(bean.strName);
                        OperDb.getInstance().updateOrSaveSubway(historyBean);
                        finish();
                    }
                });
            }
        }
    };
    /**
     * Handles taps in the history header list. That list has no header of its own, so the position
     * indexes the history adapter directly.
     */
    private AdapterView.OnItemClickListener historyListListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final SubwayHistoryBean bean = (SubwayHistoryBean) mHistoryAdapter.getItem(i);
            if(isAddCommon){
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonSubwayBean commonBean = new CommonSubwayBean();
                        commonBean.setMapPackageId(subwayCityBean.nCityId);
                        commonBean.setStationId(bean.getStationId());
                        commonBean.setSubwayName(bean.getSubwayName());
                        commonBean.setType(currCommonType);
                        OperDb.getInstance().saveCommonSubway(commonBean);
                        mHandler.sendEmptyMessage(SET_COMMON_FINISHED);
                    }
                });
            }else{
                //Booking this subway
                Handler handler = CommonApplication.zorroHandler;
                // Adds the station to the route before the history write is posted, as the
                // station-list listener does.
                RouteLogic.getInstance().add(bean.getStationId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the tapped history bean, refreshing its city and record time so
                        // updateOrSaveSubway stores it as the newest entry.
                        bean.setMapPackageId(subwayCityBean.nCityId);
                        bean.setRecordTime(DateUtils.getCurrTime());
                        OperDb.getInstance().updateOrSaveSubway(bean);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Long-pressing a history entry opens a delete dialog; confirming removes the entry from the
     * adapter and from the database, and cancelling only closes the dialog.
     */
    private AdapterView.OnItemLongClickListener historyLongListener = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            SubwayBean subwayBean = (SubwayBean) mHistoryAdapter.getItem(position);
            // Only SubwayHistoryBean items get the dialog; for any other item the press is still
            // consumed but nothing happens.
            if(subwayBean instanceof SubwayHistoryBean){
                final SubwayHistoryBean historyBean = (SubwayHistoryBean) subwayBean;
                final DelDialog delDialog = new DelDialog(SubwayListActivity.this);
                delDialog.showDelDialog(historyBean.getSubwayName(), new DelDialog.DelDialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        if(id == R.id.del_view){
                            mHistoryAdapter.remove(historyBean);
                            OperDb.getInstance().delHistorySubway(historyBean);
                            delDialog.dismiss();
                        }else if(id == com.login.R.id.cancel_view){
                            delDialog.dismiss();
                        }
                    }
                });
            }
            // Returning true consumes the long press, so historyListListener does not also fire a
            // tap for the same touch.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates mAdapter and the views before initData calls
        // notifyDataSetChanged and before mHandler messages touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData(){
        // Can yield null; initData, showCommonDialog and longClickShowDelCommonDialog then return
        // without doing anything.
        subwayCityBean = (SubwayCityItemBean) getIntent().getSerializableExtra("currSubwayCityBean");
    }

    private void initView(){
        searchBtn = findViewById(com.login.R.id.left_image);
        topPagesView = findViewById(R.id.top_pages_view);
        findViewById(R.id.ll_subway_home).setOnClickListener(this);
        findViewById(R.id.ll_subway_home).setOnLongClickListener(this);

        findViewById(R.id.ll_subway_company).setOnClickListener(this);
        findViewById(R.id.ll_subway_company).setOnLongClickListener(this);

        findViewById(R.id.ll_subway_fav1).setOnClickListener(this);
        findViewById(R.id.ll_subway_fav1).setOnLongClickListener(this);

        findViewById(R.id.ll_subway_fav2).setOnClickListener(this);
        findViewById(R.id.ll_subway_fav2).setOnLongClickListener(this);

        findViewById(R.id.ll_subway_fav3).setOnClickListener(this);
        findViewById(R.id.ll_subway_fav3).setOnLongClickListener(this);

        mListView = (ListView) findViewById(R.id.station_listview);
        noResult = findViewById(R.id.no_result);

        searchEt = (EditText) findViewById(com.login.R.id.search_edit);
        SpannableString ss = new SpannableString(getString(com.login.R.string.sSearch));
        SpannedString editHint = new SpannedString(ss);
        searchEt.setHint(editHint);
        // Hides the search icon while the box holds any text and shows it again when the text is
        // empty.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On the keyboard's search action it only hides the keyboard and drops focus; returning
        // false leaves the editor's default handling in place.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Tools.hideKeyBoard(searchEt, SubwayListActivity.this);
                    searchEt.clearFocus();
                }
                return false;
            }
        });

        backBtn = findViewById(com.login.R.id.btnBack);
        mLetterListView = (LetterListView) findViewById(R.id.view_contacts_fitting_lettersview);
        // Sizes the letter index for the current orientation; onConfigurationChanged repeats the
        // same call after a rotation.
        mLetterListView.setHeight(mLetterListView.getHeight(),
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
        mLetterListView.setOnTouchingLetterChangedListener(letterChangedListener);

        // The history list lives inside a header view of the station list, so both scroll together
        // and every station position shifts by one.
        View headerView = getLayoutInflater().inflate(R.layout.subway_list_heard_view, null);
        historyListView = (ListView) headerView.findViewById(R.id.subway_history_listview);
        // sublist is still null here, so the adapter starts with no data until the INIT_DATA
        // message supplies the station list.
        mAdapter = new SubwayAdapter(this, sublist);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        searchEt.addTextChangedListener(textWatcher);
        mListView.setOnItemClickListener(subwayListListener);

        mHistoryAdapter = new SubwayAdapter(this, historyList);
        historyListView.setAdapter(mHistoryAdapter);
        historyListView.setOnItemClickListener(historyListListener);
        historyListView.setOnItemLongClickListener(historyLongListener);

        backBtn.setOnClickListener(this);
        mListView.setOnTouchListener(listTouchListener);

        localImg = (ImageView) findViewById(com.login.R.id.local_img);
        localImg.setOnClickListener(this);
    }

    /**
     * Empties both lists and refreshes the adapter before reloading, so old stations vanish at
     * once; the load itself is posted and delivered through INIT_DATA.
     */
    private void initData(){
        if(sublist != null){
            sublist.clear();
        }
        if(allList != null){
            allList.clear();
        }
        mAdapter.notifyDataSetChanged();
        if(subwayCityBean == null){
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                SubwayStationItemBean[] items = CTopWnd.GetSubwayStations();
                // Copies into an ArrayList because the list from Arrays.asList is fixed-size, and
                // the clear() at the start of a later initData would throw on it.
                List<SubwayBean> stations = new ArrayList<SubwayBean>(Arrays.asList(items));
                // The same list object is stored in sublist and sent as the message object, so
                // INIT_DATA sets allList to it.
                sublist = stations;
                mHandler.sendMessage(mHandler.obtainMessage(INIT_DATA, stations));

                List<SubwayHistoryBean> historyBeans = OperDb.getInstance().getAllSubwayHistorys(subwayCityBean.nCityId);
                // History is sent only when at least one record exists; otherwise historyList and
                // the history adapter keep what they already held.
                if(historyBeans != null && historyBeans.size() > 0){
                    historyList = new ArrayList<SubwayBean>(historyBeans);
                    mHandler.sendEmptyMessage(INIT_HISTORY_DATA);
                }
            }
        });
    }

    /**
     * Each text change posts one search; its result replaces sublist and UPDATE_UI shows it,
     * unless the box has been emptied by then.
     */
    private void loadDataByKey(final String key){
        Handler handler = CommonApplication.zorroHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SubwayStationItemBean[] items = CTopWnd.SearchSubwayStation(key);
                // Wraps the array in a fresh ArrayList, so allList keeps the full station list
                // while sublist holds the matches.
                sublist = new ArrayList<SubwayBean>(Arrays.asList(items));
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mLetterListView) {
            mLetterListView.setHeight(mLetterListView.getHeight(),
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == com.login.R.id.btnBack) {
            finish();
        }else if(viewId == R.id.del_img){
            searchEt.setText("");
            searchEt.setFocusable(true);
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt, this);
        }else if(viewId == R.id.ll_subway_home){
            showCommonDialog(2, com.login.R.string.sPromptNoHome);
        }else if(viewId == R.id.ll_subway_company){
            showCommonDialog(1, com.login.R.string.sPromptNoCompany);
        }else if(viewId == R.id.ll_subway_fav1){
            showCommonDialog(3, com.login.R.string.sPromptNoFav);
        }else if(viewId == R.id.ll_subway_fav2){
            showCommonDialog(4, com.login.R.string.sPromptNoFav);
        }else if(viewId == R.id.ll_subway_fav3){
            showCommonDialog(5, com.login.R.string.sPromptNoFav);
        }else if(viewId == com.login.R.id.local_img){
            if(SettingUtil.getInstance().getShowLocalNameState()){
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setImageResource(com.login.R.drawable.icon_local_switch_off);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 0, false);
                        mHandler.sendEmptyMessage(LOCAL);
                    }
                });
            }else{
                SettingUtil.getInstance().saveShowLocalNameState(true);
                localImg.setImageResource(com.login.R.drawable.icon_local_switch_on);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 1, false);
                        mHandler.sendEmptyMessage(LOCAL);
                    }
                });
            }
        }
    }

    /**
     * If a shortcut of this type exists for the city, its station goes straight into the route and
     * the screen closes. Otherwise a dialog offers to set one, and "yes" turns on add-common mode
     * and hides the shortcut row. Example: company with nothing saved gives type 1; after "yes",
     * tapping a station saves it with type 1 and SET_COMMON_FINISHED restores the row.
     */
    private void showCommonDialog(final int currType, int strId){
        if(subwayCityBean != null){
            boolean isExist = OperDb.getInstance().isExistCommonSubway(currType, subwayCityBean.nCityId);
            if(isExist){
                CommonSubwayBean subway = OperDb.getInstance().findCommonSubwayByType(currType, subwayCityBean.nCityId);
                // The record can be missing even when the existence check passed; in that case
                // nothing happens and the screen stays open.
                if(subway != null){
                    RouteLogic.getInstance().add(subway.getStationId());
                    finish();
                }
            }else{
                commSubwayDialog = new AlertDialog.Builder(this).setTitle("")
                        .setMessage(strId)
                        .setPositiveButton(com.login.R.string.sYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isAddCommon = true;
                                currCommonType = currType;
                                topPagesView.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(com.login.R.string.sNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMAGE);
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.ll_subway_home){
            longClickShowDelCommonDialog(2);
        }else if(viewId == R.id.ll_subway_company){
            longClickShowDelCommonDialog(1);
        }else if(viewId == R.id.ll_subway_fav1){
            longClickShowDelCommonDialog(3);
        }else if(viewId == R.id.ll_subway_fav2){
            longClickShowDelCommonDialog(4);
        }else if(viewId == R.id.ll_subway_fav3){
            longClickShowDelCommonDialog(5);
        }else if(viewId == com.login.R.id.local_img){
            if(SettingUtil.getInstance().getShowLocalNameState()){
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setImageResource(com.login.R.drawable.icon_local_switch_off);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 0, false);
                        mHandler.sendEmptyMessage(LOCAL);
                    }
                });
            }else{
                SettingUtil.getInstance().saveShowLocalNameState(true);
                localImg.setImageResource(com.login.R.drawable.icon_local_switch_on);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 1, false);
                        mHandler.sendEmptyMessage(LOCAL);
                    }
                });
            }
        }
        return true;
    }

    /**
     * Acts only when a shortcut of this type exists for the city. "Delete" removes that one
     * shortcut and shows a toast, "cancel" closes the dialog, and "delete all" asks for
     * confirmation before removing every favourite of the city.
     */
    private void longClickShowDelCommonDialog(final int type){
        if(subwayCityBean == null){
            return;
        }
        boolean isExist = OperDb.getInstance().isExistCommonSubway(type, subwayCityBean.nCityId);
        if(isExist){
            final DelDialog delDialog = new DelDialog(this);
            // Shows the delete-all option, which the history delete dialog leaves hidden.
            delDialog.setViewVisible(R.id.del_all_view);
            delDialog.showDelDialog(getString(com.login.R.string.sFavourite), new DelDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    if(id == R.id.del_view){
                        OperDb.getInstance().delSubwayHomeOrComp(type, subwayCityBean.nCityId);
                        Toast.makeText(SubwayListActivity.this, com.login.R.string.sDeleteSuccess, Toast.LENGTH_SHORT).show();
                        delDialog.dismiss();
                    }else if(id == com.login.R.id.cancel_view){
                        delDialog.dismiss();
                    }else if(id == R.id.del_all_view){
                        new AlertDialog.Builder(SubwayListActivity.this).setMessage(com.login.R.string.sConfirmToDelete)
                                .setPositiveButton(com.login.R.string.sYes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The bulk delete runs on a new thread after "yes"; no
                                        // toast or UI refresh follows it.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                OperDb.getInstance().delAllSubwayFavByCityId(subwayCityBean.nCityId);
                                            }
                                        }).start();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(com.login.R.string.sNo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        // The delete dialog is dismissed as soon as the confirmation dialog opens,
                        // so answering "no" returns to the list rather than to the delete dialog.
                        delDialog.dismiss();
                    }
                }
            });
        }
    }
}
