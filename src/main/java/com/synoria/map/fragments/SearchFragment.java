/*
 * Searches by keyword and shows the mixed results in one RecyclerView list. Map results come from
 * the native engine when there is no network, and from paged online requests otherwise; matching
 * contacts, groups and server users are gathered alongside them. Background work runs on
 * CommonApplication.zorroHandler, SynoriaApplication.singleThreadExecutor or network callbacks,
 * and each reports back through mUpdateHandler messages, whose handler rebuilds or extends the
 * adapter's list. Fields such as isCanLoadMore, pageCount, searchBean and the contact and group
 * result lists are shared between those threads and the handler. A tapped row is routed by its
 * type and category to another screen, or to OnClickAddressItem, which acts according to
 * SynoriaApplication.currState.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.adapters.HeardAndFootWrapper;
import com.common.beans.NewMapDownBean;
import com.common.download.newdownload.DownMapManger;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.tools.CommonTools;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.ContactSearchResultBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.map.MapActivity;
import com.synoria.map.MapDetailActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.MapNearAdapter;
import com.synoria.map.adapters.SearchComplexResultsAdapter;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.AddressBean;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.DynamicSearchBean;
import com.dorlanor.bean.PoiBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通搜索
 */
public class SearchFragment extends Fragment {
    /**
     * Root view cached after the first inflation. Later onCreateView calls detach it from its old
     * parent and return it again instead of inflating a new one, so the adapter and its rows
     * survive the fragment's view being recreated.
     */
    private View view;
    private TextView textview_tip;
    private ProgressBar progressBar;
    private RecyclerView mSearchResultRecycleView;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private Activity mActivity;
    /**
     * Page index sent with each online request. initData resets it to 0 for a new search, and each
     * successful response overwrites it with the server's "pageNo", which the next load-more
     * request then sends.
     */
    private int pageCount;
    private TypedArray typedArray;
    private View footerView;
    /**
     * Decided once in initView from the network state. It chooses between the native engine search
     * and the online search, and it decides whether the footer row is added to the list at all.
     */
    boolean isOfflineMap;
    private TextView footTv;
    /**
     * Y position of the last ACTION_DOWN on the list, kept so later ACTION_MOVE events can measure
     * how far the finger has travelled.
     */
    private float downY;
    /**
     * Comma-separated ids of the downloaded map packages, rebuilt at the start of every online
     * request and sent along with it.
     */
    private String packageIds;

    /**
     * Scratch reference used while converting an online response. Each object type assigns a fresh
     * SearchResultItem to it before filling it and adding it to the list, so no two rows share one
     * instance.
     */
    SearchResultItem mSearchResultItem;
    /**
     * Trimmed keyword read by jniSearch. It is compared again after the native call returns, so
     * results for a keyword the user has since replaced are dropped.
     */
    private String m_strCurKeyWord = null;
    /**
     * Gate for scroll-triggered paging. loadMoreData closes it before a request, and the handler
     * or onFailure reopens it once the reply shows whether another page may exist. Offline it
     * stays false.
     */
    private boolean isCanLoadMore = true;
    /**
     * Keyword from the "key" argument. It drives every search path, the highlight colour in the
     * adapter and the map name passed to the download page.
     */
    String searchKeyword;
    /**
     * Region ids from the arguments, passed through to the online search. An adminId of -1
     * suppresses the online request entirely; a missing argument reads as 0, not -1.
     */
    int adminId,provinceid, countryId;
    /**
     * Section titles for the contact, group and server-user headers, loaded in initContacat. The
     * boobuz title is also matched in the click listener to choose which SearchActivity page a
     * header opens.
     */
    private String contact = "";
    private String group = "";
    private String boobuz = "";
    /**
     * All local contacts and groups from ImDb, read in initContacat and filtered against the
     * keyword on the executor.
     */
    private List<BaseContactBean> contactBeans = new ArrayList<>();
    private List<BaseContactBean> groupBeans = new ArrayList<>();
    /**
     * Sorted matches produced by initContactDisplay and initGroupDisplay. Each background task
     * builds a new list and then assigns it here in one step, so readers see either the old list
     * or the finished one.
     */
    private List<ContactSearchResultBean> contactSearchList = new ArrayList<>();
    private List<ContactSearchResultBean> groupSearchList = new ArrayList<>();
    /**
     * Users returned by the server's user search. It is cleared at the start of every searchUser
     * call and filled in its success callback.
     */
    private List<SearchUserResultBean> searchList = new ArrayList<>();
    /**
     * Set when a server user's nickname equals the keyword, ignoring case. When set, this single
     * entry heads the online result list and the contact, group and user sections are not built.
     */
    private ContactSearchResultBean searchBean;
    /**
     * Section rows for contacts, groups and server users: a Group header followed by up to three
     * entries per section. The online handler shows them only when it receives an empty result
     * list and no searchBean.
     */
    private List<Object> noMatchList = new LinkedList<>();
    /**
     * Tab index from the arguments. When it is non-zero, tapping a category-1 result that has a
     * POI id sends the map the whole trimmed result list instead of just that item.
     */
    private int currtab;
    /**
     * Chat room id from the arguments. It is passed into the InfoBarItem when a location is sent
     * to a chat (state 7).
     */
    private String roomJid;
    private SearchComplexResultsAdapter mResultAdapter ;
    /**
     * Keyword of the last successful online response. The handler passes it to the adapter just
     * before setting the new rows.
     */
    private String Keyword;
    /**
     * Set from the objType of the first three online objects. They decide after which result a
     * ShowCity row is inserted: after the second when firstTwo is set, after the third when
     * firstThree is set.
     */
    private boolean hasTwoCities = false;
    private boolean firstTwo = false;
    private boolean firstThree = false;

    /**
     * Routes a tapped row by the class of its data. Contact rows open a profile or a chat, section
     * headers switch the SearchActivity page, and search results are dispatched by their category
     * and POI type.
     */
    private SearchComplexResultsAdapter.OnItemClickListener searchResultClickListener = new SearchComplexResultsAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position, Object data) {
            // Type 1 is a person and opens the contact page. Type 2 opens the chat screen with the
            // row's id as "rid" and its type as "ctype". Any other type does nothing, but the
            // method still returns here.
            if (data instanceof ContactSearchResultBean) {
                ContactSearchResultBean bean = (ContactSearchResultBean) data;
                if (bean.getType() == 1) {
                    ContactLogic.getInstance().jump2contactInfoPage(getActivity(), bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
                } else if (bean.getType() == 2) {
                    Intent intent = new Intent(getActivity(), ImTabChatActivity.class);
                    intent.putExtra("rid", bean.getId());
                    intent.putExtra("ctype", bean.getType());
                    startActivity(intent);
                }
                return;
            } else if (data instanceof SearchComplexResultsAdapter.Group) {
                // Header titles were set from the sContact, btnGroup and sBoobuz strings. Only the
                // server-user header opens page 11; the contact and group headers both open page
                // 10. The cast assumes the host activity is a SearchActivity.
                SearchComplexResultsAdapter.Group group = (SearchComplexResultsAdapter.Group) data;
                if (group.getName().equals(getString(R.string.sBoobuz))) {
                    ((SearchActivity) mActivity).setCurrentPage(11);
                } else {
                    ((SearchActivity) mActivity).setCurrentPage(10);
                }
                return;
            }

            // Every other row is treated as a SearchResultItem from here on.
            final SearchResultItem item = (SearchResultItem) data;
            if (item.m_eItemCategory == 501 || item.m_eItemCategory == 502
                    || item.m_eItemCategory == 504 || item.m_eItemCategory == 505
                    || item.m_eItemCategory == 506 || item.m_eItemCategory == 507
                    || item.m_eItemCategory == 508 || item.m_eItemCategory == 509
                    || item.m_eItemCategory == 510 || item.m_eItemCategory == 551
                    || item.m_eItemCategory == 552
                    || item.m_eItemCategory == 554 || item.m_eItemCategory == 555
                    || item.m_eItemCategory == 556 || item.m_eItemCategory == 557
                    || item.m_eItemCategory == 558 || item.m_eItemCategory == 559 || item.m_eItemCategory == 560
                    || item.m_eItemCategory == 512 || item.m_eItemCategory == 513
                    || item.m_eItemCategory == 562 || item.m_eItemCategory == 563
                    || item.m_eItemCategory == 514 || item.m_eItemCategory == 515
                    || item.m_eItemCategory == 516 || item.m_eItemCategory == 564 || item.m_eItemCategory == 565) {

                switch (item.m_eItemCategory) {
                    case 101:// 离线地图列表
                        break;
                    case 501:// 行政区
                        break;
                    case 502:// 地址
                        break;
                    case 504:// 道路
                        break;
                    case 505:// 公交
                        break;

                    case 506:// 火车
                        break;

                    case 507: // 渡轮
                        break;

                    case 508:  // 渡轮线路
                        break;

                    case 509:  // 出租点
                        break;

                    case 510: // 地铁
                        break;

                    case 551: // 机场列表
                        break;

                    case 552:
                        break;

                    case 554: //离线地图下载
                        break;

                    case 555:// API
                        break;

                    case 556:// 订机票 航班
                        break;

                    case 557:  // 订机票-城市
                        break;

                    case 558: // 订机票-机场
                        break;

                    case 559:
                        break;

                    case 560:
                        break;

                    case 512:// 在线poitype
                        break;

                    case 513:// 在线brand
                        break;

                    case 562:// 在线加油站
                        break;

                    case 563:// 加油站
                        break;

                    case 514:// 在线品牌列表
                        break;

                    case 515:// 周边品牌
                        break;

                    case 516:// 城市品牌
                        break;

                    case 564:// 名胜古迹列表
                        break;

                    case 565:// 名胜古迹
                        break;

                    default:
                        break;

                }
            }
            // Package rows built from the online "packages" objects carry category 101 and open
            // the map's detail page. There is no return, so the item still passes through the
            // checks below, none of which match category 101.
            if (item.m_eItemCategory == 101) {
                Intent intent = new Intent(getActivity(), MapDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mapId", item.getM_nPackageId());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
            // 离线地图的item 被点击
            if (item.m_eItemCategory == 554) {
                // The download page is opened pre-filtered with the current keyword.
                Intent intent = new Intent(getActivity(), MyMapDownloadActivity.class);
                intent.putExtra("isSearchActivityIn", true);
                intent.putExtra("searchMapName", searchKeyword);
                startActivity(intent);
                return;
            }

            //car rental and train
            if (item.getM_poitype() == 902 || item.getM_poitype() == 901) {
                // POI types 902 and 901 are checked before the category switch, so these items go
                // to the trip flow whatever their category is.
                InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                ChatUtils.jump2Trip(mActivity, infoBarItem);
                return;
            }
            if (item.m_eItemCategory == 561 || item.m_eItemCategory == 511) {
                // Categories 561 and 511 open the nearby page centred on the engine's current
                // position. The title is looked up by the resource name "sMore509" at run time,
                // not through a generated R field.
                Intent intent = new Intent(mActivity, PlaceNearbyActivity.class);
                InfoBarItem infoBarItem = new InfoBarItem();
                MPoint point = CTopWnd.GetPosition();
                infoBarItem.m_fx = point.x;
                infoBarItem.m_fy = point.y;
                infoBarItem.m_strSimpleName = getString(getResources().getIdentifier("sMore509", "string", mActivity.getPackageName()));
                intent.putExtra("infoItem", infoBarItem);
                startActivity(intent);
                return;
            }
            if (item.m_eItemCategory == 1 || item.m_eItemCategory == 11) {
                // Only categories 1 and 11 are written to the search history, and this happens
                // before any navigation.
                SearchLogic.getInstance().saveHistoryItem(item);
            }
            switch (item.m_eItemCategory) {
                case 1:
                    if (item.isOnline) {
                        // Online addresses with HNFlag 1 open a child list so the user can choose
                        // a house number. All other online addresses are acted on directly.
                        if (item.getHNFlag() == 1) { //地址有门牌号

                            Intent intent = new Intent(mActivity, SearchChildActivity.class);
                            intent.setAction("search_online_child");
                            intent.putExtra("SearchResultItem", item);
                            startActivity(intent);
                            return;
                        } else { //其他
                            OnClickAddressItem(item, mResultAdapter.getDatas());
                            return;
                        }
                    } else {
                        // Offline addresses that contain house numbers open the child list as
                        // well. showTag is 1 for pure-digit house blocks and 2 otherwise, and
                        // "position" carries the item's index in the engine's normal result list.
                        if (item.m_bContainHouseNumber)
                        {
                            if (item.m_bPureDigitHouseBlock) {
                                Intent intent = new Intent(mActivity, SearchChildActivity.class);
                                intent.putExtra("showTag", 1);
                                intent.putExtra("bMainSearch", true);
                                intent.putExtra("position", item.m_nNormalResultIndex);
                                intent.putExtra("SearchResultItem", item);
                                startActivity(intent);
                                return;
                            } else {
                                Intent intent = new Intent(mActivity, SearchChildActivity.class);
                                intent.putExtra("showTag", 2);
                                intent.putExtra("bMainSearch", true);
                                intent.putExtra("position", item.m_nNormalResultIndex);
                                intent.putExtra("SearchResultItem", item);
                                startActivity(intent);
                                return;
                            }
                        } else {
                            OnClickAddressItem(item, mResultAdapter.getDatas());
                            return;
                        }
                    }

                case 3:
                case 11:
                    OnClickAddressItem(item, mResultAdapter.getDatas());
                    return;
                // Category 4 comes from online "poitype" objects and opens the list of POIs of
                // that type.
                case 4:
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(mActivity, item.m_OrigPoitype, 0, 0);
                    return;
                case 103:
                    // Categories 103 and 104 are rewritten to POI types 902 and 901 before being
                    // handled. This changes the item object itself, which is the same instance
                    // held in the adapter's list.
                    item.m_OrigPoitype = 902;
                    OnClickAddressItem(item, mResultAdapter.getDatas());
                    return;
                case 104:
                    item.m_OrigPoitype = 901;
                    OnClickAddressItem(item, mResultAdapter.getDatas());
                    return;
                case 2:
                    // A complementary search runs on the engine's handler thread for the tapped
                    // entry's index. Its results arrive as INIT_OFFLINE_DATA and replace the whole
                    // list. The last argument is true only in the default state.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SearchResultItem[] results = CTopWnd.ComplementarySearch(searchKeyword, false, item.m_nNormalResultIndex, SynoriaApplication.currState == Constant.STATE_DEFAULT);
                            Message mesMake = mUpdateHandler.obtainMessage(INIT_OFFLINE_DATA, results);
                            // the handler reads the results from the message data
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("results", results);
                            mesMake.setData(bundle);
                            mUpdateHandler.sendMessage(mesMake);
                        }
                    });
                    break;
                case 10://brand
                    // Category 10 comes from online "brand" objects. The original POI type is
                    // passed twice, together with the brand id and the result text.
                    PoiFragmentLogic.getInstance().ClickBrandJump(mActivity, item.m_OrigPoitype, item.m_OrigPoitype, item.m_brandtype, item.m_strResultText);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Hides the soft keyboard once the finger moves more than 2 dp vertically from where it went
     * down. For example, at a density of 1.5 the threshold is 3 px, so a move from y=100 to y=104
     * hides it. Returning false leaves the event to the RecyclerView, so scrolling still works.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > Tools.dp2Px(mActivity, 2)){
                        ((SearchActivity)mActivity).hideKeyBoard();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Offline search task posted to the engine's handler. It snapshots the keyword, runs the
     * native search and posts the results only when the keyword is unchanged and no
     * INIT_OFFLINE_DATA message is already waiting. For example, if "ab" is still searching when
     * "abc" is typed, the "ab" results are dropped.
     */
    private Runnable jniSearch = new Runnable() {
        public void run() {
            String strSearch = m_strCurKeyWord;
            SearchResultItem[] results = JniMethods.Search(m_strCurKeyWord, true, true, -1);
            boolean isHasResults = CTopWnd.HasResultInLastSearch();
            if (strSearch.equals(m_strCurKeyWord) && !mUpdateHandler.hasMessages(INIT_OFFLINE_DATA)) {
                Message message = new Message();
                message.what = INIT_OFFLINE_DATA;
                Bundle bundle = new Bundle();
                bundle.putSerializable("results", results);
                bundle.putBoolean("isHasResults", isHasResults);
                message.setData(bundle);
                mUpdateHandler.sendMessage(message);
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still belong to the previous container, so it is detached before being
        // returned. If the adapter holds no rows, the search is run again with the progress bar
        // showing; otherwise the existing rows stay as they are.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            if (mResultAdapter != null && mResultAdapter.getAllData() != null
                    && mResultAdapter.getAllData().size() <= 0) {
                progressBar.setVisibility(View.VISIBLE);
                initData(searchKeyword);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            return view;
        }

        // First creation. The arguments are read before initView because initView passes
        // searchKeyword to the adapter as the highlight key. Contact and group filtering is queued
        // on the executor before initData queues the user and online searches.
        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_search, container, false);
        getIntentData();
        initView(view);
        initListener();
        initContacat();
        initData(searchKeyword);
        return view;
    }

    /**
     * With no arguments bundle every field keeps its default. searchKeyword then stays null and
     * initData returns without searching. Bundle.getInt gives 0 for a missing key, so adminId is 0
     * rather than -1 and would not block the online request.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        searchKeyword = bundle.getString("key");
        adminId = bundle.getInt("adminId");
        provinceid = bundle.getInt("provinceid");
        countryId = bundle.getInt("countryId");
        currtab = bundle.getInt("currtab");
        roomJid = bundle.getString("roomJid");
    }

    private void initView(View view) {
        // this.view is the same view passed in as the parameter, because onCreateView assigns the
        // field before calling this method.
        textview_tip = (TextView) this.view.findViewById(com.synoria.worldlist.R.id.textview_tip);
        progressBar = (ProgressBar) this.view.findViewById(com.synoria.worldlist.R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        mActivity = getActivity();
        // The network is checked only here. A connection that drops or returns later does not
        // switch the search mode until the view is created again.
        isOfflineMap = !Utils.isNetworkOK(mActivity);
        isCanLoadMore = !isOfflineMap;
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        mSearchResultRecycleView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.search_result_recycleview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchResultRecycleView.setLayoutManager(linearLayoutManager);
        mResultAdapter = new SearchComplexResultsAdapter(mActivity);
        // The highlight colour comes from the theme's attributes, with blue as the fallback.
        mResultAdapter.setHighColor(typedArray.getColor(R.styleable.myView_search_highlight_color, Color.BLUE));
        mResultAdapter.setHighKey(searchKeyword);
        mHeardAndFootWrapper = new HeardAndFootWrapper(mResultAdapter);
        // The footer stays hidden until the first results arrive, and it is added to the wrapper
        // only in online mode, since offline results are never paged.
        footerView.setVisibility(View.GONE);
        if (!isOfflineMap) {
            mHeardAndFootWrapper.addFootView(footerView);
        }
        mSearchResultRecycleView.setAdapter(mHeardAndFootWrapper);
        // When scrolling stops and the last visible position plus one equals the item count, which
        // includes the footer, the next page is requested. For example, with 20 results plus the
        // footer the count is 21, and seeing position 20 gives 21, which triggers a load if
        // isCanLoadMore is set.
        mSearchResultRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 加载更多
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition() + 1;
                    if (totalItemCount > 0) {
                        if (totalItemCount == lastVisibleItem) {
                            if (isCanLoadMore) {
                                footTv.setText(R.string.loading);
                                loadMoreData();
                            }
                        }
                    }
                }

            }
        });
    }

    private void initListener() {
        // The adapter must already exist, so this runs after initView.
        mResultAdapter.setOnItemclickListener(searchResultClickListener);
        mSearchResultRecycleView.setOnTouchListener(listTouchListener);
    }

    private void initData(final String keyword) {
        // An empty or null keyword does nothing, and the progress bar keeps whatever visibility it
        // had.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        pageCount = 0;
        if (isOfflineMap) {
            Tools.showOfflineSearchToast(mActivity);
            // Any running engine search is stopped and a queued jniSearch is removed before the
            // new one is posted. Typing quickly therefore leaves at most one pending offline
            // search, and it uses the newest trimmed keyword.
            CTopWnd.StopSearch();
            m_strCurKeyWord = keyword.trim();
            CommonApplication.zorroHandler.removeCallbacks(jniSearch);
            CommonApplication.zorroHandler.post(jniSearch);

        } else {
            // The server user search runs only in the default state. The online map search runs in
            // every state and is queued after the user search on the same executor.
            boolean isSdkOnline = SynoriaApplication.currState == Constant.STATE_DEFAULT;
            if (isSdkOnline) {
                SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        searchUser(keyword);
                    }
                });
            }
            SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadOnlineData(keyword, false);
                }
            });
        }

    }

    /**
     * Builds the online map search request and converts its reply into SearchResultItem rows. The
     * reply is delivered to mUpdateHandler as a first page (isLoadMore false) or as an appended
     * page, with separate messages for an empty reply.
     */
    private void loadOnlineData(final String keyword, final boolean isLoadMore) {
        CommonSynoriaHttpUtils.cancelPost();
        packageIds = "";
        // Downloaded packages other than id 9999 are joined with commas and the trailing comma is
        // cut off. For example, ids 12, 9999 and 37 give "12,37". No downloaded maps give an empty
        // string.
        List<NewMapDownBean> listMaps = DownMapManger.getInstance().findAllDownMap();
        if (listMaps != null) {
            for (int i = 0; i < listMaps.size(); i++) {
                if (listMaps.get(i).getMapDownId() != 9999) {
                    packageIds += listMaps.get(i).getMapDownId() + ",";
                }
            }
            if (packageIds.length() > 0) {
                packageIds = packageIds.substring(0, packageIds.length() - 1);
            }
        }
        // When adminId is -1 no request is made and no message reaches mUpdateHandler, so the
        // progress bar stays as it is.
        if (adminId != -1) {
            Debuglog.i("searchCOntain", "packageIds=" + packageIds + ",adminId=" + adminId + ",provinceid=" + provinceid + ",countryId=" + countryId);
            OnlineMapLogic.getInstance().asyncSearchByKWSortPA(packageIds, keyword, adminId, provinceid, countryId, pageCount, Tools.getRequestLanguage(),
                    new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object data, boolean isSuccess) {
                            // A reply with isSuccess false is ignored without sending any message.
                            if (isSuccess) {
                                Keyword = keyword;
                                MPoint mPoint = CTopWnd.GetPosition();
                                List<SearchResultItem> dataList = new ArrayList<>();
                                BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) data;
                                Map map = (Map) basePoiSearcBean.getAttributes();
                                // The page number is read as a double and truncated to an int.
                                // That number becomes pageCount, which the next load-more request
                                // sends.
                                double pageNoTrue = (double) map.get("pageNo");
                                pageCount = (int) pageNoTrue;
                                List<AdminBean> listAdminBeans = ((DynamicSearchBean) basePoiSearcBean.getObj()).getAdminlist();
                                // Maps an admin id, as a string, to that admin's joined names in
                                // each language plus its highlight field, province id and id.
                                // Address and POI rows later use this map to resolve the names of
                                // their admins.
                                Map<String, Map<String, String>> maps = new HashMap<>();
                                if (listAdminBeans != null && listAdminBeans.size() > 0) {
                                    for (int i = 0; i < listAdminBeans.size(); i++) {
                                        AdminBean adminBean = listAdminBeans.get(i);
                                        Map<String, String> chindMap = new HashMap<>();
                                        chindMap.put("AdminlistName", PoiUtils.jointAdminName(adminBean.getName(), adminBean.getParentName()));
                                        chindMap.put("AdminlistNameZH", PoiUtils.jointAdminName(adminBean.getNameZH(), adminBean.getParentNameZH()));
                                        chindMap.put("AdminlistNameEN", PoiUtils.jointAdminName(adminBean.getNameEN(), adminBean.getParentNameEN()));
                                        chindMap.put("AdminlistNamePY", PoiUtils.jointAdminName(adminBean.getNamePY(), adminBean.getParentNamePY()));
                                        chindMap.put("AdminlistNameFR", PoiUtils.jointAdminName(adminBean.getNameFR(), adminBean.getParentNameFR()));
                                        chindMap.put("higField", adminBean.getHigField());
                                        // The child map is put into maps before its last two keys
                                        // are added. Because it is the same object, those keys
                                        // still appear in the map stored here.
                                        maps.put(adminBean.getId() + "", chindMap);
                                        chindMap.put("provinceId", adminBean.getProvinceId() + "");
                                        chindMap.put("adminId", adminBean.getId() + "");
                                    }
                                }
                                String objTypeResultOne = "";
                                String objTypeResultTwo = "";
                                String objTypeResultThree = "";
                                // With at least three objects, the objTypes of the first three
                                // decide where a ShowCity row goes. For example, admin, admin, poi
                                // sets firstTwo. If all three are admin, the second check runs
                                // last and leaves firstThree set instead.
                                if (((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().size() > 2) {
                                    try {
                                        JSONObject jsonObjectOne = new JSONObject("" + (((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(0)));
                                        objTypeResultOne = jsonObjectOne.getString("objType");
                                        JSONObject jsonObjectTwo = new JSONObject("" + (((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(1)));
                                        objTypeResultTwo = jsonObjectTwo.getString("objType");
                                        JSONObject jsonObjectThree = new JSONObject("" + (((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(2)));
                                        objTypeResultThree = jsonObjectThree.getString("objType");

                                        if(objTypeResultOne.equals("admin") && objTypeResultTwo.equals("admin")) {
                                            hasTwoCities = true;
                                            firstTwo = true;
                                            firstThree = false;
                                        }

                                        if(objTypeResultTwo.equals("admin") && objTypeResultThree.equals("admin")) {
                                            hasTwoCities = true;
                                            firstTwo = false;
                                            firstThree = true;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each object is turned back into a string and parsed with
                                // JSONObject only to read its objType. If parsing fails, objType
                                // stays empty and the object matches none of the types below, so
                                // it is skipped.
                                for (int i = 0; i < ((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().size(); i++) {
                                    JSONObject jsonObject = null;
                                    String objType = "";
                                    try {
                                        jsonObject = new JSONObject("" + (((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(i)));
                                        objType = jsonObject.getString("objType");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (objType.equals("packages")) {
                                        // Downloadable package match. Only its package id is
                                        // filled in, as category 101, which the click listener
                                        // uses to open the map's detail page.
                                        mSearchResultItem = new SearchResultItem();
                                        mSearchResultItem.setM_eItemCategory(101);
                                        try {
                                            mSearchResultItem.setM_nPackageId(Integer.parseInt(jsonObject.getString("id")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dataList.add(mSearchResultItem);
                                    }

                                    if (objType.equals("brand")) {
                                        // Brand match, shown as category 10 with online type 513.
                                        // sponsorID fills both the POI type and the sponsor type.
                                        // The display name is chosen from the Chinese, English and
                                        // pinyin names by CommonTools.getOnlineBrandResult using
                                        // the request language.
                                        mSearchResultItem = new SearchResultItem();
                                        mSearchResultItem.isOnline = true;
                                        mSearchResultItem.setOnlineType(513);
                                        mSearchResultItem.setM_eItemCategory(10);
                                        String result = "";
                                        Map<String, String> map3 = new HashMap<>();
                                        try {
                                            mSearchResultItem.setM_OrigPoitype(Integer.parseInt(jsonObject.getString("poiType")));
                                            mSearchResultItem.setM_brandtype(Integer.parseInt(jsonObject.getString("brandID")));
                                            mSearchResultItem.setM_poitype(Integer.parseInt(jsonObject.getString("sponsorID")));
                                            mSearchResultItem.setM_poiSponsorType(Integer.parseInt(jsonObject.getString("sponsorID")));
                                            map3.put("nameCN", Tools.GetWithoutPy(jsonObject.getString("nameCN")));
                                            map3.put("nameEN", Tools.GetWithoutPy(jsonObject.getString("nameEN")));
                                            map3.put("namePY", Tools.GetWithoutPy(jsonObject.getString("namePY")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        result = CommonTools.getOnlineBrandResult(map3, CommonTools.getRequestLanguage());
                                        mSearchResultItem.setM_strSimpleName(result);
                                        dataList.add(mSearchResultItem);
                                    }

                                    if (objType.equals("poitype")) {
                                        // POI type match, shown as category 4 with online type
                                        // 512. Its id is stored as both the original and the
                                        // current POI type.
                                        mSearchResultItem = new SearchResultItem();
                                        mSearchResultItem.isOnline = true;
                                        mSearchResultItem.setOnlineType(512);
                                        mSearchResultItem.setM_eItemCategory(4);
                                        String resultPoiType = "";
                                        Map<String, String> map3 = new HashMap<>();
                                        try {
                                            mSearchResultItem.setM_OrigPoitype(Integer.parseInt(jsonObject.getString("id")));
                                            mSearchResultItem.setM_poitype(Integer.parseInt(jsonObject.getString("id")));
                                            map3.put("nameCN", Tools.GetWithoutPy(jsonObject.getString("nameCN")));
                                            map3.put("nameEN", Tools.GetWithoutPy(jsonObject.getString("nameEN")));
                                            map3.put("namePY", Tools.GetWithoutPy(jsonObject.getString("nameFR")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        resultPoiType = CommonTools.getOnlineBrandResult(map3, CommonTools.getRequestLanguage());
                                        mSearchResultItem.setM_strSimpleName(resultPoiType);
                                        dataList.add(mSearchResultItem);
                                    }
                                    //AdminlistBean(行政区)
                                    if (objType.equals("admin")) {
                                        // Admin match, shown as category 1 with original POI type
                                        // 141. Judging by where each result is stored, the last
                                        // argument of CommonTools.getOnlineResult picks the text:
                                        // 0 the result text, 1 the address, 2 the online text, 3
                                        // the static name.
                                        mSearchResultItem = new SearchResultItem();
                                        AdminBean adminBean = new Gson().fromJson((JsonElement) ((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(i), AdminBean.class);
                                        mSearchResultItem.setOnlineType(501);
                                        Map<String, String> map1 = new HashMap<>();
                                        map1.put("name", adminBean.getName());
                                        map1.put("nameZH", adminBean.getNameZH());
                                        map1.put("nameEN", adminBean.getNameEN());
                                        map1.put("namePY", adminBean.getNamePY());
                                        map1.put("nameFR", adminBean.getNameFR());
                                        map1.put("parentName", adminBean.getParentName());
                                        map1.put("parentNameZH", adminBean.getParentNameZH());
                                        map1.put("parentNameEN", adminBean.getParentNameEN());
                                        map1.put("parentNamePY", adminBean.getParentNamePY());
                                        map1.put("parentNameFR", adminBean.getParentNameFR());
                                        map1.put("higField", adminBean.getHigField());
                                        String name = CommonTools.getOnlineResult(map1, (int) adminBean.getId(), 1, 2);// 用于显示
                                        mSearchResultItem.setOnlineResultText(name);
                                        String resultName = CommonTools.getOnlineResult(map1, (int) adminBean.getId(), 1, 0);// 用于显示
                                        mSearchResultItem.setM_strResultText(resultName);
                                        mSearchResultItem.setnAdminId((int) adminBean.getId());
                                        mSearchResultItem.setnAdminLevel(adminBean.getLevel());
                                        Debuglog.i("SearchFragment", "adminBean.getId()=" + adminBean.getId() + ",adminBean.getLevel()=" + adminBean.getLevel());
                                        mSearchResultItem.setM_strSimpleName(resultName);
                                        mSearchResultItem.setM_eItemCategory(1);
                                        mSearchResultItem.setM_OrigPoitype(141);
                                        mSearchResultItem.setM_fx(adminBean.getX());
                                        mSearchResultItem.setM_fy(adminBean.getY());
                                        mSearchResultItem.setOnlineType(501);
                                        MPoint m = new MPoint();
                                        m.x = adminBean.getX();
                                        m.y = adminBean.getY();
                                        // The Mercator x/y is converted to latitude and longitude,
                                        // and both are truncated to int for the static fields.
                                        LatLngPoint l = MathLib.Mercat2LatLon(m);
                                        mSearchResultItem.staticLat = (int) l.dlat;
                                        mSearchResultItem.staticLng = (int) l.dlng;

                                        String staticname = CommonTools.getOnlineResult(map1, (int) adminBean.getId(), 1, 3);
                                        mSearchResultItem.staticName = staticname;
                                        mSearchResultItem.isOnline = true;
                                        String resultAddress = CommonTools.getOnlineResult(map1, (int) adminBean.getId(), 1, 1);// 用于显示
                                        mSearchResultItem.m_strAddress = resultAddress;
                                        // Distance text from the engine's current position, which
                                        // was read once at the start of the callback for all rows.
                                        String resultDis = SearchLogic.getInstance().getDis(adminBean.getX(), adminBean.getY(), mPoint.x, mPoint.y);
                                        mSearchResultItem.setM_strDistance(resultDis);
                                        mSearchResultItem.setOnline(true);
                                        dataList.add(mSearchResultItem);
                                    }
                                    //道路   AddressBean
                                    if (objType.equals("address")) {
                                        // Address match, shown as category 1 with POI type 502 and
                                        // original POI type 801. Admin names come from the maps
                                        // built above, using the address's adminId. HNFlag is kept
                                        // so a tap can decide whether to open the house-number
                                        // list.
                                        mSearchResultItem = new SearchResultItem();// 502
                                        mSearchResultItem.setOnlineType(502);
                                        mSearchResultItem.setM_eItemCategory(1);
                                        mSearchResultItem.setM_poitype(502);
                                        AddressBean addressBean = new Gson().fromJson((JsonElement) ((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(i), AddressBean.class);
                                        Map<String, String> map2 = new HashMap<>();
                                        map2.put("name", addressBean.getName());
                                        map2.put("nameZH", addressBean.getNameZH());
                                        map2.put("nameEN", addressBean.getNameEN());
                                        map2.put("namePY", addressBean.getNamePY());
                                        map2.put("nameFR", addressBean.getNameFR());
                                        Map<String, String> map1 = CommonTools.adminNameMap(addressBean.getAdminId() + "", maps);
                                        map2.put("adminName", map1.get("AdminlistName"));
                                        map2.put("adminNameZH", map1.get("AdminlistNameZH"));
                                        map2.put("adminNameEN", map1.get("AdminlistNameEN"));
                                        map2.put("adminNamePY", map1.get("AdminlistNamePY"));
                                        map2.put("adminNameFR", map1.get("AdminlistNameFR"));
                                        map2.put("HN", addressBean.getHN());
                                        map2.put("HNZH", addressBean.getHNZH());
                                        map2.put("HNEN", addressBean.getHNEN());
                                        map2.put("HNPY", addressBean.getHNPY());
                                        map2.put("HNFR", addressBean.getHNFR());
                                        map2.put("higField", addressBean.getHigField());
                                        String name = CommonTools.getOnlineResult(map2, (int) addressBean.getAdminId(), 2, 0);// 用于显示
                                        mSearchResultItem.setM_strResultText(name);
                                        String onlineResultText = CommonTools.getOnlineResult(map2, (int) addressBean.getAdminId(), 2, 2);// 用于显示
                                        mSearchResultItem.setOnlineResultText(onlineResultText);
                                        mSearchResultItem.setM_eItemCategory(1);
                                        mSearchResultItem.setM_strResultText(name);
                                        mSearchResultItem.setM_strSimpleName(name);
                                        mSearchResultItem.setM_OrigPoitype(801);
                                        mSearchResultItem.setSegIds(addressBean.getSegIds());
                                        mSearchResultItem.setM_fx(addressBean.getX());
                                        mSearchResultItem.setM_fy(addressBean.getY());
                                        mSearchResultItem.setTwoRoadId(addressBean.getId());
                                        mSearchResultItem.setHNFlag(addressBean.getHNFlag());
                                        MPoint m = new MPoint();
                                        m.x = addressBean.getX();
                                        m.y = addressBean.getY();
                                        LatLngPoint l = MathLib.Mercat2LatLon(m);
                                        mSearchResultItem.staticLat = (int) l.dlat;
                                        mSearchResultItem.staticLng = (int) l.dlng;
                                        String staticname = CommonTools.getOnlineResult(map2, (int) addressBean.getAdminId(), 2, 3);
                                        mSearchResultItem.staticName = staticname;
                                        mSearchResultItem.isOnline = true;
                                        mSearchResultItem.setM_poiId(addressBean.getId());
                                        String resultAddress = CommonTools.getOnlineResult(map2, (int) addressBean.getAdminId(), 2, 1);// 用于显示
                                        mSearchResultItem.m_strAddress = resultAddress;
                                        String resultDis = SearchLogic.getInstance().getDis(addressBean.getX(), addressBean.getY(), mPoint.x, mPoint.y);
                                        mSearchResultItem.setM_strDistance(resultDis);
                                        mSearchResultItem.setOnline(true);
                                        dataList.add(mSearchResultItem);
                                    }
                                    //poi
                                    if (objType.equals("poi")) {
                                        // Each POI is wrapped in a one-element list for PoiUtils,
                                        // together with the admin map and the response's guide
                                        // list. Every row PoiUtils returns is appended, so one POI
                                        // may add more than one row.
                                        PoiBean poiBean = new Gson().fromJson((JsonElement) ((DynamicSearchBean) basePoiSearcBean.getObj()).getOlist().get(i), PoiBean.class);
                                        List<PoiBean> bean = new ArrayList<PoiBean>();
                                        bean.add(poiBean);
                                        dataList.addAll(PoiUtils.getSearchByTypeAroundBean(maps, bean, ((DynamicSearchBean) basePoiSearcBean.getObj()).getGuidelist(), mActivity));
                                    }
                                }

                                // A non-empty page goes to INIT_ONLINE_DATA or
                                // LOAD_MORE_ONINE_DATA. An empty page closes paging here, before
                                // the handler runs, and sends NO_ONLINE_DATA or
                                // NO_MORE_ONLINE_DATA.
                                if (dataList.size() > 0) {
                                    if (isLoadMore) {
                                        Message mesMake = mUpdateHandler.obtainMessage(LOAD_MORE_ONINE_DATA, dataList);
                                        mUpdateHandler.sendMessage(mesMake);
                                    } else {
                                        Message mesMake = mUpdateHandler.obtainMessage(INIT_ONLINE_DATA, dataList);
                                        mUpdateHandler.sendMessage(mesMake);
                                    }
                                } else {
                                    isCanLoadMore = false;
                                    if (isLoadMore) {
                                        Message mesMake = mUpdateHandler.obtainMessage(NO_MORE_ONLINE_DATA, dataList);
                                        mUpdateHandler.sendMessage(mesMake);
                                    } else {
                                        Message mesMake = mUpdateHandler.obtainMessage(NO_ONLINE_DATA, dataList);
                                        mUpdateHandler.sendMessage(mesMake);
                                    }

                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception data, String strMsg) {
                            // A failed later page says so in the footer; the next scroll to the end
                            // asks for it again.
                            if (isLoadMore) {
                                isCanLoadMore = true;
                                mUpdateHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        footTv.setText(R.string.sLoadFailed);
                                    }
                                });
                            }
                            // No case handles HIDE_PROGRESS. The handler hides the progress bar at
                            // the start of every message, so sending it is enough.
                            mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                        }
                    });
        }
    }

    /**
     * Message codes for mUpdateHandler. HIDE_PROGRESS relies on the handler hiding the progress
     * bar for every message, and SEARCH_LIST re-runs the search.
     */
    private final int INIT_OFFLINE_DATA = 0;
    private final int INIT_ONLINE_DATA = 1;
    private final int NO_ONLINE_DATA = 2;
    private final int LOAD_MORE_ONINE_DATA = 3;
    private final int NO_MORE_ONLINE_DATA = 4;
    private final int SEARCH_LIST = 5;
    private final int HIDE_PROGRESS = 6;
    private final int CONTACT_SEARCH = 7;
    private final int GROUP_SEARCH = 8;
    private final int BOOUZ_SEARCH = 9;

    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);

            switch (msg.what) {
                // Offline results replace the whole list, but only when a keyword is set. A brand
                // result (category 10) is followed by its NearBrand row. Paging is switched off
                // because engine results are not paged.
                case INIT_OFFLINE_DATA:        // 准备数据   初始化数据
                    isCanLoadMore = false;
                    Bundle bundle2 = msg.getData();
                    SearchResultItem[] itemList = (SearchResultItem[]) bundle2.getSerializable("results");
                    List<SearchResultItem> dataList = new ArrayList<>(Arrays.asList(itemList));

                    if (!TextUtils.isEmpty(searchKeyword)) {
                        if (dataList.size() > 0) {
                            List<Object> list1 = new LinkedList<>();
                            for (SearchResultItem item : dataList) {
                                list1.add(item);
                                if (item.m_eItemCategory == 10) {
                                    list1.add(new MapNearAdapter.NearBrand(item.m_OrigPoitype, true));
                                }
                            }
                            mResultAdapter.setDatas(list1);
                        } else {
                            List<Object> list1 = new LinkedList<>();
                            mResultAdapter.setDatas(list1);
                        }
                    }
                    if (mResultAdapter.getItemCount() > 0) {
                        footerView.setVisibility(View.VISIBLE);
                        textview_tip.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.GONE);
                        textview_tip.setVisibility(View.VISIBLE);
                    }
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    msg.obj = null;

                    break;
                // First online page. Fewer than 10 rows is taken as the last page: 7 rows show
                // sNoMoreData and stop paging, while 10 rows allow one more request.
                case INIT_ONLINE_DATA:
                    textview_tip.setVisibility(View.GONE);
                    dataList = (List<SearchResultItem>) msg.obj;
                    if (dataList.size() < 10) {
                        isCanLoadMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    } else {
                        isCanLoadMore = true;
                        footTv.setText(R.string.sPushToRefresh);
                    }


                    if (dataList.size() > 0) {
                        footerView.setVisibility(View.VISIBLE);
                    }

                    // The list starts with searchBean when an exact user match exists. Only when
                    // the delivered list is empty, and there is no such match, are the contact,
                    // group and user sections used instead.
                    List<Object> list = new LinkedList<Object>();
                    int k = 0;
                    boolean showAd = false;
                    if (dataList.size() > 0) {
                        if (searchBean != null) {
                            list.add(searchBean);
                        }
                    } else {
                        if (searchBean != null) {
                            list.add(searchBean);
                        } else {
                            list.addAll(noMatchList);
                        }
                    }

                    // A result in category 10, 4 or 1 whose current or original POI type is 8
                    // turns on the car-rental ad. Record 100030003 is counted for each such
                    // result, but only when Tools.isChinese() is true.
                    for (SearchResultItem item : dataList) {
                        if ((item.m_eItemCategory == 10 || item.m_eItemCategory == 4 || item.m_eItemCategory == 1) && (item.m_poitype == 8 || item.m_OrigPoitype == 8)) {
                            if (Tools.isChinese()) {
                                StaticRecordLogic.getInstance().addRecord(100030003);
                            }
                            showAd = true;
                        }
                    }
                    // k counts result items, not inserted rows. With three or more results the ad
                    // follows the third (k == 2); with one or two it follows the last. For
                    // example, two qualifying results put the ad after the second. Within one step
                    // the order is item, NearBrand, ad, then ShowCity.
                    for (SearchResultItem item : dataList) {
                        list.add(item);
                        if (item.m_eItemCategory == 10) {
                            list.add(new MapNearAdapter.NearBrand(item.m_OrigPoitype, true));
                        }
                        if (dataList.size() >= 3) { //3个以上才有广告
                            if (showAd && k == 2) { //3 到第四个广告
                                SearchComplexResultsAdapter.CarRentAd ad = creatCarRentAd();
                                if (ad != null) {
                                    list.add(ad);
                                }
                            }
                        } else {//只有一或者两个的话广告显示在最后
                            if (showAd && k == dataList.size() - 1) {
                                SearchComplexResultsAdapter.CarRentAd ad = creatCarRentAd();
                                if (ad != null) {
                                    list.add(ad);
                                }
                            }
                        }
                        if(hasTwoCities == true && k == 1) {
                            if(firstTwo == true) {
                                list.add(new SearchComplexResultsAdapter.ShowCity());
                            }
                        }

                        if(hasTwoCities == true && k == 2) {
                            if(firstThree == true) {
                                list.add(new SearchComplexResultsAdapter.ShowCity());
                            }
                        }
                        k++;

                    }
                    // The keyword is set before the rows so that the adapter has it when it
                    // redraws them.
                    mResultAdapter.setKeyword(Keyword);
                    mResultAdapter.setDatas(list);

                    mHeardAndFootWrapper.notifyDataSetChanged();
                    break;

                // Both empty-reply cases stop paging and show sNoMoreData. The tip text appears
                // only when the adapter has no rows at all, so a previous page stays visible.
                case NO_ONLINE_DATA:
                    isCanLoadMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    if (mResultAdapter.getItemCount() > 0) {
                        footerView.setVisibility(View.VISIBLE);
                        textview_tip.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.GONE);
                        textview_tip.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_MORE_ONLINE_DATA:
                    isCanLoadMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    if (mResultAdapter.getItemCount() > 0) {
                        footerView.setVisibility(View.VISIBLE);
                        textview_tip.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.GONE);
                        textview_tip.setVisibility(View.VISIBLE);
                    }
                    break;
                // A later page is appended using the same 10-row rule as the first page. Here a
                // brand's NearBrand row is placed before its item, whereas the first page places
                // it after. Ads and ShowCity rows are not added to later pages.
                case LOAD_MORE_ONINE_DATA:
                    dataList = (List<SearchResultItem>) msg.obj;
                    if (dataList.size() < 10) {
                        isCanLoadMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    } else {
                        isCanLoadMore = true;
                        footTv.setText(R.string.sPushToRefresh);
                    }

                    List<Object> tmp = new LinkedList<>();
                    for (SearchResultItem item : dataList) {
                        if (item.m_eItemCategory == 10) {
                            tmp.add(new MapNearAdapter.NearBrand(item.m_OrigPoitype, true));
                        }
                        tmp.add(item);
                    }

                    if (mResultAdapter != null) {
                        mResultAdapter.addDatas(tmp);
                        if (mResultAdapter.getItemCount() > 0) {
                            footerView.setVisibility(View.VISIBLE);
                            textview_tip.setVisibility(View.GONE);
                        } else {
                            footerView.setVisibility(View.GONE);
                            textview_tip.setVisibility(View.VISIBLE);
                        }
                        mHeardAndFootWrapper.notifyDataSetChanged();
                    }
                    break;

                case SEARCH_LIST:         // 重新搜索
                {
                    // Runs a fresh search with the current keyword, resetting the page to 0.
                    initData(searchKeyword);
                }
                break;
                case BOOUZ_SEARCH:
                    // Rebuilds searchBean or the social sections from the current lists, on the
                    // handler's thread.
                    filterSearchResult();
                    break;
            }
        }
    };

    //动态搜索结果变化
    public void local() {
        if (TextUtils.isEmpty(searchKeyword)) {
            mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
        } else {
            mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
        }
        if (SettingUtil.getInstance().getShowLocalNameState()) {
            SettingUtil.getInstance().saveShowLocalNameState(false); //保存状态
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.setPrefValue(4, 0, false);
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
                    } else {
                        mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                    }
                }
            });
        } else {
            SettingUtil.getInstance().saveShowLocalNameState(true); //保存状态
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.setPrefValue(4, 1, false);
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
                    } else {
                        mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                    }
                }
            });
        }
    }

    /**
     * Acts on the selected item according to the mode the search was opened in
     * (SynoriaApplication.currState). Most modes hand the item to another component and then
     * close this page and the map pages.
     */
    private void OnClickAddressItem(final SearchResultItem item, List<SearchResultItem> itemList) {
        List<InfoBarItem> selectedItems = new ArrayList<InfoBarItem>();
        InfoBarItem infoBarItem;
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT:
                //判断是否有路线存在，或者导航存在
                if (ActivityUtils.isExist2Map()) {
                    //作为一个地图activity，跳转到另外一个地图activity时候，
                    //有可能之前有地图activity存在，关闭之前的所有地图activity（有可能他们有navigate，route等模式）
                    ActivityUtils.clearMap2Map();
                }
                final Intent intent = new Intent(mActivity, MapActivity.class);
                intent.setAction("search_result");
                com.synoria.shopplatform.utils.Debuglog.i("tag", "=== SearchFragment case Constant.STATE_DEFAULT:  item.m_poiId = " + item.m_poiId + "   item.m_eItemCategory =" + item.m_eItemCategory + "   currtab = " + currtab);
                // A category-1 item with a POI id opened from a non-zero tab sends the whole
                // trimmed result list as the map's list. Otherwise the list holds only the tapped
                // item. The tapped item is always sent as "InfoBarItem".
                if (item.m_eItemCategory == 1 && item.m_poiId != 0 && currtab != 0) {
                    selectedItems = PoiLogic.getInstance().searchResult2InforbarList(SearchLogic.getInstance().getTrimList(itemList), 0, "");
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                } else {
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                    selectedItems.add(infoBarItem);
                }
                intent.putExtra("InfoBarItem", infoBarItem);
                intent.putExtra("InfoBarList", (Serializable) selectedItems);
                intent.putExtra("poitypeName", searchKeyword);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
                startActivity(intent);
                break;
            case 1:
                // Route mode adds the place as a route point named "result text, address". It then
                // finishes this activity and calls ActivityUtils.closeSpecial.
                RouteBean routeBean = new RouteBean();
                routeBean.setX(item.m_fx);
                routeBean.setY(item.m_fy);
                routeBean.setName(item.m_strResultText + ", " + item.m_strAddress);
                routeBean.setPoiId(item.m_poiId);
                routeBean.setStaticName(item.getStaticName());
                routeBean.setStaticLng(item.getStaticLng());
                routeBean.setStaticLat(item.getStaticLat());
                RouteLogic.getInstance().add(routeBean);
                getActivity().finish();
                ActivityUtils.closeSpecial();
                break;
            case 2:
                // Trip mode first checks whether this POI may be added. If not, a toast is shown
                // and the page stays open.
                if (!Constant.isAllowAddToTrip(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(R.string.sCanNotAddTrip);
                    break;
                }
                TripDetailBean tripBean = new TripDetailBean();
                tripBean.setPointx(item.m_fx);
                tripBean.setPointy(item.m_fy);
                tripBean.setM_PoiId(item.m_poiId);
                tripBean.setM_OrigPoitype(item.m_OrigPoitype);
                tripBean.setM_poiRecommendedType(item.m_poiRecommendedType);
                tripBean.setM_poiSponsorType(item.m_poiSponsorType);
                tripBean.setName(item.m_strSimpleName);
                tripBean.setM_nPackageId(item.m_nPackageId);
                tripBean.setM_sZipFullPath(item.m_sZipFullPath);
                tripBean.setM_sOnlineRelativePath(item.onlinePhotoPath);
                tripBean.setM_nPicId(item.m_lSmallPicId);
                tripBean.setPoiAddress(item.m_strAddress);
                tripBean.setM_sStaticName(item.getStaticName());
                tripBean.setM_nStaticLat(item.staticLat);
                tripBean.setM_nStaticLng(item.staticLng);
                TripLogic.getInstance().addTravel(tripBean);
                getActivity().finish();
                ActivityUtils.closeSpecial();
                break;
            case 3:

                // Common-address mode checks permission first. It then resets the global state to
                // the default before saving, and it calls closeSpecial without finishing this
                // activity.
                if (!Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                    break;
                }

                SynoriaApplication.currState = Constant.STATE_DEFAULT;
                CommUseAddrBean addrbean = new CommUseAddrBean();
                addrbean.setPointx(item.m_fx);
                addrbean.setPointy(item.m_fy);
                addrbean.setRecordTime(DateUtils.getCurrTime());
                addrbean.setsPlaceName(item.m_strAddress);
                addrbean.setM_PoiId(item.m_poiId);
                addrbean.setM_OrigPoitype(item.m_OrigPoitype);
                addrbean.setM_poiRecommendedType(item.m_poiRecommendedType);
                addrbean.setM_poiSponsorType(item.m_poiSponsorType);
                addrbean.setM_nPackageId(item.m_nPackageId);
                addrbean.setSimpleName(item.m_strSimpleName);
                addrbean.setM_nPackageId(item.m_nPackageId);
                addrbean.setM_nSmallPicId(item.m_lSmallPicId);
                addrbean.setM_sZipFullPath(item.m_sZipFullPath);
                addrbean.setM_nStaticLat(item.staticLat);
                addrbean.setM_nStaticLng(item.staticLng);
                addrbean.setM_sStaticName(item.staticName);
                addrbean.setOnlinePhotoPath(item.onlinePhotoPath);

                CommonUseAddrLogic.getInstance().add(addrbean);

                ActivityUtils.closeSpecial();
                break;
            case 4:

                // Own-place mode notifies listeners with the converted item when the POI is
                // allowed.
                if (!Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                    break;
                }
                infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
                ActivityUtils.closeSpecial();
                break;
            case 5:
                // Position-pick mode posts a SelectPosBean on the default EventBus for whichever
                // subscriber is waiting.
                SelectPosBean bean = new SelectPosBean();
                bean.setX(item.m_fx);
                bean.setY(item.m_fy);
                bean.setName(item.m_strResultText);
                bean.setPoiId(item.m_poiId);
                bean.setPoiType(item.m_OrigPoitype);
                EventBus.getDefault().post(bean);
                getActivity().finish();//关闭当前页面+
                ActivityUtils.closeSpecial();//关闭地图页面
                break;
            case 6:
                // Recentre mode moves the map and the engine position to the item. It closes
                // nothing, so the search page stays open.
                Tools.sendChangeMapCenterEvent(item.m_fx, item.m_fy, true);
                CenterMapBean mPoint = SearchLogic.getInstance().conve2Mpoint(item);
                MapCenterLogic.getInstance().notifyChange(mPoint);
                CTopWnd.SetPosition(item.m_fx, item.m_fy);
                break;
            case 7:
                // Chat mode sends the place as a location message in roomJid. Car rental and train
                // rows (categories 103 and 104) are refused with a toast.
                if (item.m_eItemCategory == 103 || item.m_eItemCategory == 104) {
                    //car rental and train
                    ToastUtils.showToast(mActivity, getString(R.string.sFunctionNotSupport));

                } else {
                    // 发送地图消息
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, roomJid);
                    ChatUtils.getSendLocationJson(infoBarItem);
                    getActivity().finish();//关闭当前页面+
                    ActivityUtils.closeSpecial();//关闭地图页面
                }

                break;
            case 8:
                // The activity is finished before the event is posted. The post only needs the
                // item, not this fragment's views.
                getActivity().finish();//关闭当前页面+
                ActivityUtils.closeSpecial();//关闭地图页面
                infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                EventBus.getDefault().post(infoBarItem);
                break;
            case 10:
                // Posts only the coordinates as an MPoint, then closes the pages.
                EventBus.getDefault().post(new MPoint(item.m_fx, item.m_fy));
                getActivity().finish();
                ActivityUtils.closeSpecial();
                break;
            default:
                break;

        }
    }


    /**
     * Asks the adapter to update its map download state. The log shows which thread the call came
     * from.
     */
    public void refresh() {
        Log.i("search", "fragment" + Thread.currentThread().getName());
        if (mResultAdapter != null)
            mResultAdapter.notifyMapDown();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Both lists are read from ImDb before their filter tasks are queued, because the tasks read
     * the contactBeans and groupBeans fields. noMatchList is cleared so the sections are rebuilt
     * from scratch.
     */
    private void initContacat() {
        contact = getString(R.string.sContact);
        group = getString(R.string.btnGroup);
        boobuz = getString(R.string.sBoobuz);
        noMatchList.clear();
        contactBeans = ImDb.getAllContact();
        initContactDisplay(searchKeyword);
        groupBeans = ImDb.getAllGroup();
        initGroupDisplay(searchKeyword);
    }

    /**
     * Step one: a server user whose nickname equals the keyword, ignoring case, becomes
     * searchBean, and the method stops there. Server type 0 maps to 1 (person) and type 7 maps to
     * 2 (group). Step two: users who already appear among the matched contacts, by id, are removed
     * so they are not listed twice.
     */
    private void filterSearchResult() {
        ContactSearchResultBean tmp = null;
        if (searchList != null && searchList.size() > 0) {
            for (SearchUserResultBean bean : searchList) {
                if (!TextUtils.isEmpty(bean.getNickName()) && bean.getNickName().toUpperCase().equals(searchKeyword.toUpperCase())) {
                    searchBean = new ContactSearchResultBean();
                    searchBean.setId(bean.getUserId());
                    searchBean.setName(bean.getNickName());
                    searchBean.setAvatarUrl(bean.getAvatarUrl());
                    if (bean.getType() == 0) {
                        searchBean.setType(1);
                    } else if (bean.getType() == 7) {
                        searchBean.setType(2);
                    }
                    return;
                }
            }
        }

        Iterator<SearchUserResultBean> iter = searchList.iterator();
        while (iter.hasNext()) {
            SearchUserResultBean bean = iter.next();
            for (int j = 0; j < contactSearchList.size(); j++) {
                ContactSearchResultBean contact = contactSearchList.get(j);
                if (bean == null || contact == null) {
                    continue;
                }
                if (bean.getUserId() == contact.getId()) {
                    iter.remove();
                }
            }
        }

        // Step three: each non-empty section gets a header and at most three entries. For example,
        // 5 matching contacts give a header plus the first 3. noMatchList is cleared first, so a
        // repeated search does not add the sections twice.
        if (searchBean == null) {
            noMatchList.clear();
            if (contactSearchList != null) {
                int maxCount = contactSearchList.size();
                maxCount = maxCount > 3 ? 3 : maxCount;
                if (maxCount > 0) {
                    noMatchList.add(new SearchComplexResultsAdapter.Group(contact));
                    for (int i = 0; i < maxCount; i++) {
                        tmp = contactSearchList.get(i);
                        noMatchList.add(tmp);
                    }
                }
            }

            if (groupSearchList != null) {
                int maxCount = groupSearchList.size();
                maxCount = maxCount > 3 ? 3 : maxCount;
                if (maxCount > 0) {
                    noMatchList.add(new SearchComplexResultsAdapter.Group(group));
                    for (int i = 0; i < maxCount; i++) {
                        tmp = groupSearchList.get(i);
                        noMatchList.add(tmp);
                    }
                }
            }

            if (searchList != null) {
                int maxCount = searchList.size();
                maxCount = maxCount > 3 ? 3 : maxCount;
                if (maxCount > 0) {
                    noMatchList.add(new SearchComplexResultsAdapter.Group(boobuz));
                    for (int i = 0; i < maxCount; i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        SearchUserResultBean global = searchList.get(i);
                        bean.setName(global.getNickName());
                        if (global.getType() == 0) {
                            bean.setType(1);
                        } else if (bean.getType() == 7) {
                            bean.setType(2);
                        }
                        bean.setAvatarUrl(global.getAvatarUrl());
                        bean.setId(global.getUserId());
                        noMatchList.add(bean);
                    }
                }
            }

        }
    }

    /**
     * Filters the contacts on the executor. The first test compares the lowercased name with the
     * key as given; the second compares lowercased pinyin. Names that start with the key, ignoring
     * case, come first in their stored order, and the rest follow sorted by name. For key "li",
     * "Lily" goes first and "Bali" follows in sorted order.
     */
    private void initContactDisplay(final String key) {

        SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ContactSearchResultBean> tmp = new ArrayList<>();
                List<BaseContactBean> list = new ArrayList<>();
                if (contactBeans != null && contactBeans.size() > 0) {
                    for (int i = 0; i < contactBeans.size(); i++) {
                        BaseContactBean bean = contactBeans.get(i);
                        String name = bean.name;
                        if (name.toLowerCase().contains(key.toString()) ||
                                Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(key + "").toLowerCase())) {
                            list.add(bean);
                        }
                    }
                }
                if (list.size() > 0) {
                    List<ContactSearchResultBean> sortData = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        BaseContactBean contactBean = list.get(i);
                        bean.setId(contactBean.rid);
                        bean.setType(contactBean.ctype);
                        bean.setName(contactBean.name);
                        bean.setAvatarUrl(contactBean.image);
                        if (bean.getName() != null &&
                                bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            tmp.add(bean);
                        } else {
                            sortData.add(bean);
                        }
                    }
                    Collections.sort(sortData, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean o1, ContactSearchResultBean o2) {
                            String s1 = o1.getName();
                            String s2 = o2.getName();
                            s1 = s1 == null ? Tools.getPinYin(o1.getName()).toLowerCase() : s1;
                            s2 = s2 == null ? Tools.getPinYin(o2.getName()).toLowerCase() : s2;
                            return s1.compareTo(s2);
                        }
                    });
                    tmp.addAll(sortData);
                }
                contactSearchList = tmp;
            }
        });

    }

    /**
     * Matches group names the same way as contacts, then merges in group-member matches. Each
     * matching member is appended to its group's memberNames. A group already in the list, by
     * ContactSearchResultBean equality, is removed and added again at the end. Otherwise the group
     * is loaded from ImDb and skipped if it is missing or has no name.
     */
    private void initGroupDisplay(final String key) {

        SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ContactSearchResultBean> ret = new ArrayList();
                List<BaseContactBean> name = new ArrayList<>();
                if (groupBeans != null && groupBeans.size() > 0) {
                    for (int i = 0; i < groupBeans.size(); i++) {
                        BaseContactBean bean = groupBeans.get(i);
                        String keyT = bean.name;
                        if (keyT.toLowerCase().contains(key.toString()) ||
                                Tools.getPinYin(keyT).toLowerCase().contains(Tools.getPinYin(key + "").toLowerCase())) {
                            name.add(bean);
                        }
                    }
                }

                if (name.size() > 0) {
                    List<ContactSearchResultBean> sortData = new ArrayList<>();
                    for (int i = 0; i < name.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        BaseContactBean contactBean = name.get(i);
                        bean.setId(contactBean.rid);
                        bean.setType(contactBean.ctype);
                        bean.setName(contactBean.name);
                        bean.setAvatarUrl(contactBean.image);
                        if (bean.getName() != null &&
                                bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            ret.add(bean);
                        } else {
                            sortData.add(bean);
                        }
                    }
                    Collections.sort(sortData, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean o1, ContactSearchResultBean o2) {
                            String s1 = o1.getName();
                            String s2 = o2.getName();
                            s1 = s1 == null ? Tools.getPinYin(o1.getName()).toLowerCase() : s1;
                            s2 = s2 == null ? Tools.getPinYin(o2.getName()).toLowerCase() : s2;
                            return s1.compareTo(s2);
                        }
                    });
                    ret.addAll(sortData);

                }

                List<GroupMemberBean> list = ImDb.searchGroupMember(key);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ContactSearchResultBean result = new ContactSearchResultBean();
                        GroupMemberBean memberBean = list.get(i);
                        result.setId(memberBean.groupid);
                        result.setType(2);
                        List<String> keyWords;
                        if (ret.contains(result)) {
                            result = ret.get(ret.indexOf(result));
                            keyWords = result.getMemberNames();
                            if (keyWords == null) {
                                keyWords = new ArrayList<>();
                            }
                            ret.remove(result);
                        } else {
                            BaseContactBean contact = ImDb.getContact(memberBean.groupid, 2);
                            if (contact == null) {
                                continue;
                            }
                            String groupName = contact.name;
                            if (TextUtils.isEmpty(groupName)) {
                                continue;
                            }
                            result.setName(groupName);
                            keyWords = new ArrayList<>();
                        }
                        keyWords.add(memberBean.userName);
                        result.setMemberNames(keyWords);
                        ret.add(result);
                    }
                }

                groupSearchList = ret;
            }
        });

    }

    /**
     * Searches server users with the key after IDDCodeUtils.removeCountryCode. Only a reply with
     * code "00" is used: its id, nickname and image fill searchList, and filterSearchResult runs
     * on the callback's thread. Other codes, parse errors and failures leave searchList empty.
     */
    private void searchUser(final String key) {
        searchList.clear();
        final String searchKey = IDDCodeUtils.removeCountryCode(key);
        HttpServicesImp.getInstance().searchUser(searchKey, 0, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean boolResult) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");

                    List<SearchUserResultBean> list = new LinkedList<>();
                    if (TextUtils.equals(code, "00")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SearchUserResultBean user = new SearchUserResultBean();
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                long userId = object.optLong("id");
                                String nickName = object.optString("nickname");
                                String avatarUrl = object.optString("image");
                                user.setUserId(userId);
                                user.setNickName(nickName);
                                user.setAvatarUrl(avatarUrl);
                                list.add(user);
                            }
                        }

                        searchList.addAll(list);
                        filterSearchResult();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }

    /**
     * Paging is closed before the request so that further idle-scroll events cannot start a
     * duplicate request. The reply handler or onFailure opens it again. Offline, only the progress
     * bar is hidden.
     */
    private void loadMoreData() {
        if(!isOfflineMap){
            isCanLoadMore = false;
            loadOnlineData(searchKeyword, true);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Picks the car-rental ad from the FESTIVAL setting's "rentCarSearchAds" array. The first ad
     * whose language matches the app language and whose start and end times, in epoch
     * milliseconds, strictly surround the current time is returned. For example, start 1000, end
     * 2000 and now 1500 matches. Otherwise, or if the JSON is malformed, it returns null.
     */
    private SearchComplexResultsAdapter.CarRentAd creatCarRentAd() {
        String jsons = SettingUtil.getInstance().getString(Constant.FESTIVAL, Constant.FESTIVAL_DEFAULT);
        if (TextUtils.isEmpty(jsons)) {
            return null;
        }
        String carLanguageClient  = "";
        // Only the LANGUAGE_LIST values 4, 8 and 10 map to a language code. Any other language
        // leaves the code empty, so only ads with an empty or missing "language" can match.
        if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4){
            carLanguageClient = Constant.LANGUAGE_ZH;
        }else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 8){
            carLanguageClient = Constant.LANGUAGE_ENGLISH;
        }else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 10){
            carLanguageClient = Constant.LANGUAGE_FRE;
        }
        Date nowDate = new Date(System.currentTimeMillis());
        try {
            if (jsons.contains("rentCarSearchAds")) {
                JSONObject jsonObject = new JSONObject(jsons);
                JSONArray jsonArray = jsonObject.getJSONArray("rentCarSearchAds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adObject = (JSONObject) jsonArray.get(i);
                    String carLanguageJson = adObject.optString("language");
                    long starTime = adObject.optLong(Constant.START_TIME);
                    long endTime = adObject.optLong(Constant.END_TIME);
                    String imgUrl = adObject.optString("imgUrl");
                    String adUrl = adObject.optString("linkUrl");
                    if (nowDate.after(new Date(starTime)) && nowDate.before(new Date(endTime))
                            && carLanguageJson.equals(carLanguageClient)) {
                        return new SearchComplexResultsAdapter.CarRentAd(imgUrl, adUrl);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
