/*
 * Builds the account screen: a header with avatar, name, QR buttons, a four-column shortcut grid
 * and a five-column count row, followed by a list of setting rows whose make-up depends on whether
 * the stored user id is above zero. fillUserInfo is the single refresh path: it re-reads the user
 * id, fills the header and rebuilds the rows through initData, and it runs only after initView has
 * built the adapters. Row clicks are routed by comparing the clicked label with label fields set
 * while the rows were built. Edits made on other screens come back through onActivityResult, are
 * sent to the server, and on success are saved to the local user table through a main-thread
 * Handler and announced with a "user_info_change" broadcast. The two map-visibility toggles first
 * fetch the profile and then send an update, and they change row flags and stored settings only
 * after the server reports success.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.beans.Group;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.ChangeMobileInfoActivity;
import com.synoria.buz.login.activitys.ChangePassActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.EditMyPageActivity;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.lvtusport.LvtuSportActivity;
import com.synoria.map.FollowActivity;
import com.synoria.map.MomentListActivty;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.ReviewActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MineAboutAdapter;
import com.synoria.map.adapters.MineAdapter;
import com.synoria.map.adapters.MineTabAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.shopping.MyShopActivity;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.shopplatform.ui.activity.OrderWebviewActivity;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.MapVisibleTipDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.login.AccountHttpServices.AccountHttpImp;
import com.login.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the header views and the logout button through onClick, and clicks for the
 * list, grid and tab rows through three listener fields.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private String TAG = MineFragment.class.getSimpleName();
    /**
     * Cached in onAttach. Used as the context for launching screens, inflating the header and
     * registering and unregistering the broadcast receiver.
     */
    private Activity mActivity;
    private RecyclerView recycleview_list;
    private RecyclerView recycleview_about;
    /** user personnal info including name and head image**/
    private RelativeLayout relativeLayoutTop;
    /**
     * The avatar view. It also starts avatar editing: a click while logged in opens the picker.
     */
    private SimpleDraweeView user_avatar_img;
    TextView userNameTv;
    private View iv_scan_qr;
    private View iv_qr_code;
    /**
     * Loaded from the local user table while logged in. Edit branches in onActivityResult change
     * this object before the server request so the request carries the new values. The nickname
     * branch puts the old nickname back if the request fails.
     */
    private UserInfo userInfo;

    RecyclerView tabRecycleView;
    private MineTabAdapter mineTabAdapter;
    /**
     * Five counts shown by the tab row, matched by index to tabNameResId. loadStatisticsCount
     * writes into whatever array this field holds and then notifies mineTabAdapter. onResume may
     * swap in a new zeroed array together with a new adapter.
     */
    private int[] countValues;
    private MineAboutAdapter aboutAdapter;
    private MineAdapter mineAdapter;

    private View view;
    private Button btn_logout;
    /**
     * Wraps mineAdapter so the header view sits above the rows. It is the adapter attached to the
     * list, so row changes are announced through it rather than through mineAdapter.
     */
    private HeardAndFootWrapper mHeardAndFootWrapper;

    private RelativeLayout my_bottom;
    /**
     * Values above zero mean logged in. It is re-read from SettingUtil in fillUserInfo and in
     * BuzReceiver, so it can lag the stored id until one of them runs.
     */
    long userId;
    private View mineEntranceView;

    /**
     * The order sets the column order of the tab row and pairs each name with countValues at the
     * same index. tabClickListener switches on these resource ids rather than on position.
     */
    private int[] tabNameResId = {R.string.sBuddy, R.string.sBoobuzProfile1, R.string.sLike, R.string.sMatch, R.string.sVisitor};
    /** header grid entry names**/
    private int[] aboutNameId = {R.string.sMapDownload,R.string.sMyPage,R.string.sMyMoments,R.string.sMyReview};
    /**
     * Paired by index with the names in aboutNameId. Four entries fill one row of the four-column
     * grid set up in initHeadView.
     */
    private int[] aboutResId ={R.drawable.icon_me_download, R.drawable.icon_my_boobuz_page, R.drawable.mine_moment_icon ,R.drawable.icon_my_review};
    /** list items**/
    private List<Object> data = new LinkedList<>();

    /**手机**/
    private String mobile;
    /**邮箱**/
    private String email;
    /**修改昵称**/
    private String NICKNAME = null;
    /**修改手机号**/
    private String MOBILE = null;
    /**修改邮箱**/
    private String EMAIL = null;
    /**修改密码**/
    private String CHANGE_PASSWORD = null;
    /**离线地图**/
    private String OFFLINE_MAP = null;
    /**分享App**/
    private String SHARE_APP = null;
    /**Lvtu Sports**/
    private String LVTU_SPORTS = null;
    /**我的订单**/
    private String SHOPPING_ORDER = null;
    /**购物车**/
    private String SHOPPING_CAR = null;
    /**我的小店**/
    private String MY_SHOP = null;
    /**go to my page**/
    private String GO_MYPAGE = null;
    /**公开定位**/
    private String LOCATION_PUBLIC = null;
    /**朋友定位**/
    private String LOCATION_FRIEND = null;
    /**settings**/
    private String SETTING = null;

    /**
     * Kept as fields so the toggle callbacks can flip their flags after a server reply without
     * searching the row list. They are replaced on every initData call.
     */
    MineAdapter.MyLocationItem publicItem;
    MineAdapter.MyLocationItem friendItem;

    /**
     * Set at the end of initView. fillUserInfo returns at once until then, because onResume and
     * setUserVisibleHint can run before the header views and adapters exist.
     */
    private boolean initViewFinished = false;

    /**
     * Created and registered once per fragment instance. The null check stops a second
     * registration if onCreateView runs again, and onDestroy unregisters it.
     */
    private BuzReceiver buzReceiver;

    /**
     * Keeps the host as an Activity. The cast assumes the context passed in is an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * Order matters here. The user id and UserInfo are loaded first, initCount builds the follower
     * list used by the first tab, the receiver is registered, initView creates the adapters and
     * header, and then fillUserInfo fills them. fillUserInfo would return early if it ran before
     * initView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_mine, container, false);
        userId = SettingUtil.getInstance().getUserId();
        if (userId > 0) {
            userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
        } else {
            // Logged-out users get an empty UserInfo instead of a database lookup, so initData and
            // the edit branches have an object to read.
            userInfo = new UserInfo();
        }

        // Runs before the first statistics load so that mFollowerList can supply the count for the
        // first tab.
        initCount();
        Debuglog.i("标题栏高度", "标题栏高度" + Tools.getStatusBarHeightInDP(getActivity()) + "dp");
        if (buzReceiver == null) {
            buzReceiver = new BuzReceiver();
            IntentFilter filter=new IntentFilter();
            filter.addAction("user_id_change");
            filter.addAction("action.login.success");
            // Registered on the host Activity, not on the fragment, so it keeps receiving until
            // onDestroy unregisters it.
            mActivity.registerReceiver(buzReceiver, filter);
        }
        initView();
        fillUserInfo();
        return view;
    }

    /**
     * Rebuilds every row of the list that mineAdapter shows. Logged out, the list is a Group
     * separator, the share row and the preferences row, three entries in all. Logged in, it holds
     * a separator, five account rows, a separator, two location toggles, a separator, then my
     * page, cart, orders, my shop, share, fitness and preferences, seventeen entries in all. Each
     * label used for click routing is assigned just before its row is added.
     */
    private void initData() {
        String gender = null;
        if (userInfo != null){
            // Gender 0, 1 and 2 map to unknown, male and female. Any other value leaves the text
            // null.
            if (userInfo.getGender() == 0){
                gender = getString(R.string.sUnknown);
            }else if (userInfo.getGender() == 1){
                gender = getString(R.string.sMale);
            }else if (userInfo.getGender() == 2){
                gender = getString(R.string.sFemale);
            }
        }
        // The mobile text joins the country code, three spaces and the number. For example, "44"
        // and "7700900000" give "44   7700900000". The same text goes to the change-mobile screen
        // as "codemobile". With either part empty, the please-fill-in prompt is shown instead.
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getCountryCode()) && !TextUtils.isEmpty(userInfo.getMobile())){
            mobile = userInfo.getCountryCode() + "   " +userInfo.getMobile();
        }else{
            mobile = getString(R.string.sPleaseFillIn);
        }
        if(userInfo == null || TextUtils.isEmpty(userInfo.getEmail())){
            email = getString(R.string.sPleaseFillIn);
        }else{
            email = userInfo.getEmail();
        }
        // Stored in a field because the nickname click passes it to the edit screen as the current
        // content.
        nickName = userInfo == null ? null : userInfo.getNickName();
        // The list is cleared in place rather than replaced, because mineAdapter was built with
        // this same list object.
        data.clear();
        if (userId > 0) {
            data.add(new Group(""));
            // Each label field gets its text here, and onItemClickListener compares clicked items
            // against these fields. A label stays null until its row has been built, and equals
            // against null is false.
            NICKNAME = getString(R.string.sNickname);
            data.add(new MineAdapter.MyItem(NICKNAME, nickName, R.drawable.icon_me_download));

            MOBILE = getString(R.string.sMobile);
            data.add(new MineAdapter.MyItem(MOBILE, mobile, R.drawable.icon_me_download));

            EMAIL = getString(R.string.sEmail);
            data.add(new MineAdapter.MyItem(EMAIL, email, R.drawable.icon_me_download));

            CHANGE_PASSWORD = getString(R.string.sChangePassword);
            data.add(new MineAdapter.MyItem(CHANGE_PASSWORD,R.drawable.icon_me_download));

            MineAdapter.MyItem myItem = new MineAdapter.MyItem(getString(R.string.sGender), gender, R.drawable.icon_me_download);
            // The gender row has no arrow and no line below it. Its label is not stored in any
            // field, so a click on it matches none of the branches.
            myItem.setShowRightIcon(false);
            myItem.setShowBottomLine(false);
            data.add(myItem);
        }
        // This separator is added whether or not the user is logged in.
        data.add(new Group(""));
        if (userId > 0) {

            LOCATION_PUBLIC = getString(R.string.sShowMyAvatarOnMap);
            publicItem = new MineAdapter.MyLocationItem(LOCATION_PUBLIC, R.drawable.setting_location_public);
            Log.i(TAG, "locationToPublic" + SettingUtil.getInstance().getIsPublic());
            // The toggle flags mirror the stored settings, so the rows show what was last
            // confirmed by the server.
            if (SettingUtil.getInstance().getIsPublic()) {
                publicItem.setFlag(true);
            } else {
                publicItem.setFlag(false);
            }
            publicItem.setShowLeftIcon(true);
            publicItem.setShowRightIcon(false);
            data.add(publicItem);

            LOCATION_FRIEND = getString(R.string.sShowMyAvatarOnMapContact);
            friendItem = new MineAdapter.MyLocationItem(LOCATION_FRIEND, R.drawable.setting_location_public);
            Log.i(TAG, "locationToFriend" + SettingUtil.getInstance().isShowMeOnMap());
            if (SettingUtil.getInstance().isShowMeOnMap()) {
                friendItem.setFlag(true);
            } else {
                friendItem.setFlag(false);
            }
            friendItem.setShowLeftIcon(true);
            friendItem.setShowBottomLine(false);
            friendItem.setShowRightIcon(false);
            data.add(friendItem);
            data.add(new Group(""));
        }

        if (userId > 0) {
            GO_MYPAGE = getString(R.string.sMyPageConfiguration);
            MineAdapter.MyItem item = new MineAdapter.MyItem(GO_MYPAGE,R.drawable.icon_my_page_configuration);
            item.setShowLeftIcon(true);
            data.add(item);
        }

        if (userId > 0) {
            SHOPPING_CAR = getString(R.string.sShoppingCart);
            MineAdapter.MyItem item = new MineAdapter.MyItem(SHOPPING_CAR,com.synoria.worldlist.R.drawable.icon_travelbook_market);
            item.setShowLeftIcon(true);
            data.add(item);
        }
        if (userId > 0) {
            SHOPPING_ORDER = getString(R.string.sOrder);
            MineAdapter.MyItem item = new MineAdapter.MyItem(SHOPPING_ORDER,R.drawable.icon_bottom_menu_order);
            item.setShowLeftIcon(true);
            data.add(item);
        }

        if (userId > 0) {
            MY_SHOP = getString(R.string.sMyShop);
            MineAdapter.MyItem item = new MineAdapter.MyItem(MY_SHOP,com.synoria.worldlist.R.drawable.mine_shop);
            item.setShowLeftIcon(true);
            data.add(item);
        }
        // The share and preferences rows are added for logged-out users too.
        SHARE_APP = getString(R.string.sShareAndGetMiles);
        MineAdapter.MyItem item = new MineAdapter.MyItem(SHARE_APP,R.drawable.icon_me_share);
        item.setShowLeftIcon(true);
        data.add(item);

        if (userId > 0) {
            LVTU_SPORTS = getString(R.string.sBoobuzFitnessTitle);
            MineAdapter.MyItem item1 = new MineAdapter.MyItem(LVTU_SPORTS,R.drawable.icon_publictransportation_walk_green);
            item1.setShowLeftIcon(true);
            data.add(item1);
        }

        SETTING = getString(R.string.sMyPreference);
        // Reads the same string as SETTING, so a click on this row still matches the SETTING
        // branch.
        MineAdapter.MyItem item1 = new MineAdapter.MyItem(getString(R.string.sMyPreference),R.drawable.mine_set_icon);
        item1.setShowLeftIcon(true);
        data.add(item1);

        // Notified through the wrapper because the wrapper is the adapter attached to the list.
        mHeardAndFootWrapper.notifyDataSetChanged();
    }



    /**
     * Builds mFollowerList from the local contacts whose permission passes isShowPosition. Its
     * size becomes the first tab count and the last entry of allValues. When the contact list is
     * null the method returns early and leaves mFollowerList as it was, which is null on the first
     * call, and loadStatisticsCount counts that as zero.
     */
    private void initCount() {
        if(userId>0) {
            /**
             * 初始化好友数量
             */
            List<BaseContactBean> allContact = ImDb.getAllContact();
            if(allContact==null){
                return;
            }
            List<BoobuzParamInfo> lstUserInfo = new ArrayList<>();
            mFollowerList = new ArrayList<>();
            for (int i = 0; i < allContact.size(); i++) {
                BaseContactBean fuser = allContact.get(i);
                // Contacts that fail the position check are skipped, so they add neither a
                // follower entry nor a parameter entry.
                if(!BaseContactUtil.getInstance().isShowPosition(fuser.getPermission())){
                    continue;
                }
                BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
                boobuzParamInfo.setPoiId(allContact.get(i).rid);
                boobuzParamInfo.setPoiResourceType(3);
                lstUserInfo.add(boobuzParamInfo);
                BoobuzInfoBean boobuzInfoBean = new BoobuzInfoBean();
                boobuzInfoBean.setId(fuser.rid);
                boobuzInfoBean.setImage(fuser.image);
                boobuzInfoBean.setNickname(fuser.name);
                mFollowerList.add(boobuzInfoBean);
            }
        }
    }

    /**
     * A stored id below zero resets the count row: new zeroed arrays and a fresh tab adapter are
     * installed, so earlier counts disappear. The header and rows are then refreshed through
     * fillUserInfo, which also picks up edits made on screens opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(SettingUtil.getInstance().getUserId() < 0){
            if(mineTabAdapter != null && tabRecycleView != null) {
                // A new array rather than zeroing the old one. The new adapter receives this
                // array, and later writes in loadStatisticsCount go to this field.
                countValues = new int[]{0, 0, 0, 0, 0};
                allValues = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

                mineTabAdapter = new MineTabAdapter(mActivity, null, tabNameResId, countValues);
                mineTabAdapter.setOnItemclickListener(tabClickListener);
                tabRecycleView.setAdapter(mineTabAdapter);
            }
        }
        fillUserInfo();
    }

    /**
     * Sets up a vertical list whose adapter is the wrapper around mineAdapter, with the header
     * added before the adapter is attached. initViewFinished is set last, and only from then on
     * does fillUserInfo do any work.
     */
    private void initView() {
        recycleview_list = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.recycleview_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(OrientationHelper.VERTICAL);
        recycleview_list.setLayoutManager(manager);


        // mineAdapter gets the shared row list that initData later clears and refills.
        mineAdapter = new MineAdapter(mActivity, null, data);
        mineAdapter.setOnItemclickListener(onItemClickListener);
        mHeardAndFootWrapper = new HeardAndFootWrapper(mineAdapter);
        View headView = initHeadView();
        mHeardAndFootWrapper.addHeaderView(headView);



        recycleview_list.setAdapter(mHeardAndFootWrapper);
        initViewFinished = true;

    }
    /** the middle head**/
    private View initHeadView(){
        // Inflated with no parent, and its title-bar spacer is sized to the status bar height. The
        // header holds the avatar, name, QR buttons, the four-column grid and the five-column tab
        // row, and its clickable views report to onClick.
        View head = mActivity.getLayoutInflater().inflate(com.synoria.worldlist.R.layout.my_head_layout, null);
        head.setOnClickListener(this);

        View titleBarView = head.findViewById(com.synoria.worldlist.R.id.view_title_bar);
        // The spacer height is the status bar height, so the header content starts below the
        // status bar.
        titleBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.getStatusBarHeight(getActivity())));



        relativeLayoutTop = (RelativeLayout) head.findViewById(com.synoria.worldlist.R.id.relativeLayout_top);
        relativeLayoutTop.setOnClickListener(this);

        user_avatar_img = (SimpleDraweeView) head.findViewById(R.id.user_avatar_img);
        userNameTv = (TextView) head.findViewById(com.synoria.worldlist.R.id.user_name_tv);
        mineEntranceView = head.findViewById(com.synoria.worldlist.R.id.mine_entrance_layout);

        iv_scan_qr = head.findViewById(com.synoria.worldlist.R.id.iv_scan_qr);
        iv_qr_code = head.findViewById(com.synoria.worldlist.R.id.iv_qr_code);
        iv_scan_qr.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);

        user_avatar_img.setOnClickListener(this);
        head.findViewById(com.synoria.worldlist.R.id.name_layout).setOnClickListener(this);

        recycleview_about = (RecyclerView) head.findViewById(com.synoria.worldlist.R.id.recycleview_about);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recycleview_about.setLayoutManager(manager);

        aboutAdapter = new MineAboutAdapter(mActivity, null, aboutNameId,aboutResId);
        aboutAdapter.setOnItemclickListener(aboutListener);
        recycleview_about.setAdapter(aboutAdapter);

        tabRecycleView = (RecyclerView)head.findViewById(com.synoria.worldlist.R.id.tab_recycleview);
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 5);
        tabRecycleView.setLayoutManager(manager1);
        // Both count arrays start at zero. countValues has five entries, one per tab, and
        // allValues has nine entries for FollowActivity.
        countValues = new int[5];
        allValues = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        mineTabAdapter = new MineTabAdapter(mActivity, null, tabNameResId, countValues);
        mineTabAdapter.setOnItemclickListener(tabClickListener);
        tabRecycleView.setAdapter(mineTabAdapter);
        return head;
    }

    /**
     * Inflates the footer containing the logout button, whose clicks go to onClick's logout
     * branch.
     */
    private View initBottomView() {
        View bottom = mActivity.getLayoutInflater().inflate(com.synoria.worldlist.R.layout.my_bottom, null);
        bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        btn_logout = (Button) bottom.findViewById(com.synoria.worldlist.R.id.btn_logout);
        my_bottom = (RelativeLayout) bottom.findViewById(com.synoria.worldlist.R.id.my_bottom);

        btn_logout.setOnClickListener(this);
        return bottom;
    }

    /**
     * Refreshes the header from stored settings and then rebuilds the rows. When logged in, it
     * shows the entrance layout, loads the avatar from the stored URL or a placeholder, and lets
     * Tools fill the name. When logged out, it hides the entrance layout and shows the placeholder
     * and a login prompt. It is called from onCreateView, onResume, visibility changes, the login
     * broadcast and after successful edits.
     */
    public void fillUserInfo(){
        if(!initViewFinished){
            return;
        }

        // Re-read here because logout and login happen on other screens. The rows built by
        // initData depend on this value.
        userId = SettingUtil.getInstance().getUserId();


        if (userId > 0 ) {
            mineEntranceView.setVisibility(View.VISIBLE);
            String imgUrl = SettingUtil.getInstance().getUserImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.loadImage(user_avatar_img, imgUrl);
            } else {
                ImageLoader.loadDrawable(user_avatar_img, R.drawable.login_nophoto);
            }
            // The name text is filled by Tools from the user id. The two null arguments are passed
            // as they stand.
            Tools.fillUserInfo(mActivity, userId ,userNameTv,null , null );
        }else{
            mineEntranceView.setVisibility(View.GONE);

            ImageLoader.loadDrawable(user_avatar_img, R.drawable.login_nophoto);
            userNameTv.setText(R.string.sTipTop1Login);

        }
        // Runs for both states, so logging out also shrinks the list to its logged-out rows.
        initData();
    }

    /**
     * Nine counts passed to FollowActivity under "countValues": indices 0–7 come from the server
     * keys myFocus, myFans, myLiks, myPairing, myVisitors, myLike, myVisitor and myBanned, and
     * index 8 is the local follower count.
     */
    private int[] allValues;

    /**
     * When the fragment becomes visible, counts are fetched again and the screen is refreshed.
     * This can run before the views exist. fillUserInfo guards against that, and
     * loadStatisticsCount needs only userId.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            loadStatisticsCount();
            fillUserInfo();
        }
    }

    /**
     * Covers a fragment that is already visible when its activity is created, so the counts are
     * fetched at least once in that case.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getUserVisibleHint()) {
            loadStatisticsCount();
        }
    }

    /**
     * Sends no request when userId is zero or below. On success it fills both arrays from the
     * "userCounts" object and redraws the tab row. For example,
     * {"userCounts":{"myFocus":3,"myLiks":5}} with 7 followers gives countValues [7,3,5,0,0].
     * Missing keys read as 0, and a missing userCounts object leaves both arrays unchanged.
     */
    private void loadStatisticsCount() {
       if(userId>0){
           HttpServicesImp.getInstance().getMySelfCounts(userId, new HttpServicesImp.HttpRequestCallBack() {
               @Override
               public void onSuccess(String result, boolean Success) {
                   if(Success){
                       try {
                           JSONObject jsonObject = new JSONObject(result);
                           JSONObject userCounts = jsonObject.optJSONObject("userCounts");
                           if(userCounts!=null) {
                               // The first tab shows the local follower count built by initCount,
                               // not a server value.
                               countValues[0] = mFollowerList == null?0:mFollowerList.size();
                               countValues[1] = userCounts.optInt("myFocus", 0);
                               countValues[2] = userCounts.optInt("myLiks", 0);
                               countValues[3] = userCounts.optInt("myPairing", 0);
                               countValues[4] = userCounts.optInt("myVisitors", 0);

                               allValues[0] = userCounts.optInt("myFocus", 0);
                               allValues[1] = userCounts.optInt("myFans", 0);
                               allValues[2] = userCounts.optInt("myLiks", 0);
                               allValues[3] = userCounts.optInt("myPairing", 0);
                               allValues[4] = userCounts.optInt("myVisitors", 0);

                               allValues[5] = userCounts.optInt("myLike", 0);
                               allValues[6] = userCounts.optInt("myVisitor", 0);
                               allValues[7] = userCounts.optInt("myBanned", 0);
                               allValues[8] = mFollowerList == null?0:mFollowerList.size();
                           }
                           // Only the tab row is redrawn. allValues is not displayed here and is
                           // only handed to FollowActivity on a tab click.
                           mineTabAdapter.notifyDataSetChanged();

                       } catch (JSONException e) {
                           e.printStackTrace();
                       }

                   }
               }

               @Override
               public void onFailure(HttpException error, String msg) {
                   // A failed request shows no message. It only dismisses any loading dialog.
                   DialogShowLogic.dimissDialog();
               }
           });
       }
    }

    private List<BoobuzInfoBean> mFollowerList;
    /**
     * Items are label strings, and the branches are tried in order against the label fields. A
     * branch whose label is still null never matches. Edit branches start screens for a result so
     * that onActivityResult can send the change.
     */
    private MineAdapter.OnItemClickListener onItemClickListener = new MineAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object item) {

            // The cast assumes every row item MineAdapter passes here is a String label.
            String key = (String) item;
            if (key.equals(NICKNAME)) {
                Intent intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sNickname));
                intent.putExtra("content", nickName);
                intent.putExtra("hint", getString(R.string.sNickname));
                startActivityForResult(intent, NICK_REQUEST_CODE);
            } else if (key.equals(MOBILE)) {
                Intent intent = new Intent(getActivity(), ChangeMobileInfoActivity.class);
                intent.putExtra("codemobile", mobile);
                startActivityForResult(intent, MOBILE_REQUEST_CODE);
            } else if (key.equals(EMAIL)) {
                Intent intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sEmail));
                intent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                intent.putExtra("content", email);
                intent.putExtra("hint", getString(R.string.sEmail));
                startActivityForResult(intent, EMAIL_REQUEST_CODE);
            } else if (key.equals(CHANGE_PASSWORD)) {

                // A password change needs a bound mobile number. Without one, a toast is shown and
                // no screen opens.
                if(TextUtils.isEmpty(userInfo.getMobile())){
                    ToastUtils.showToast(getActivity(),"必须绑定手机号，才能修改密码");
                    return;
                }
                Intent intent = new Intent(getActivity(), ChangePassActivity.class);
                String identityType = userInfo.getIdentityType();
                // Identity type "username" sends pageType 0 and anything else sends 1.
                // onActivityResult reads pageType from the result: 1 calls resetPassWord, and
                // anything else calls modifyPassword with the old password.
                if("username".equals(identityType)){
                    intent.putExtra("pageType",0);
                }else{
                    intent.putExtra("pageType",1);
                }
                startActivityForResult(intent, CHANGEPASS_REQUEST_CODE);
            }else if(key.equals(OFFLINE_MAP)){
                Intent intent = new Intent(mActivity, MyMapDownloadActivity.class);
                mActivity.startActivity(intent);
            }else if(key.equals(SHARE_APP)){

                mActivity.startActivity(new Intent(mActivity, ShareActivity.class));
            }else if(key.equals(LVTU_SPORTS)){

                mActivity.startActivity(new Intent(mActivity, LvtuSportActivity.class));
            }else if(key.equals(SHOPPING_ORDER)){
                // Opens the orders web page only after the shop login in jumpWebActivity returns a
                // token.
                jumpWebActivity("我的订单", "https://commerce.shop.example/#/order/?type=4");
            }else if(key.equals(SHOPPING_CAR)){
                Intent jumpToActivity = new Intent(mActivity, MainActivity.class);
                jumpToActivity.putExtra("goto_shopping_car://MyTrip",true);
                mActivity.startActivity(jumpToActivity);
            }else if(key.equals(MY_SHOP)){
                mActivity.startActivity(new Intent(mActivity, MyShopActivity.class));
            }else if(key.equals(GO_MYPAGE)){
                Intent intent = new Intent(getContext(), EditMyPageActivity.class);
                intent.putExtra("showPos", 0);
                mActivity.startActivity(intent);
            }else if (key.equals(SETTING)){
                mActivity.startActivity(new Intent(mActivity, NewSetActivity.class));
            }else if(key.equals(LOCATION_PUBLIC)){
                // The loading dialog is shown before the request and closed inside setIsVisible's
                // callbacks. The new state is the inverse of the stored public setting.
                DialogShowLogic.showDialog(getContext(), getString(R.string.sLoading), false);
                if (SettingUtil.getInstance().getIsPublic()) {
                    setIsVisible(false);
                } else {
                    setIsVisible(true);
                }
            }else if(key.equals(LOCATION_FRIEND)){
                // Contact visibility is toggled through a separate path that also rewrites each
                // contact's permission.
                clickFriendLocationSetting();
            }
        }
    };

    /**
     * The item is the tab's name resource id. Each tab opens FollowActivity with a type of 0, 1,
     * 3, 5 or 6 and the nine-entry allValues array. Nothing happens while the stored user id is
     * zero or below.
     */
    private MineTabAdapter.OnItemClickTabListener tabClickListener = new MineTabAdapter.OnItemClickTabListener() {
        @Override
        public void onItemClick(View view,int position, Object item) {
            switch ((int)item){
                case R.string.sBuddy:
                    if(SettingUtil.getInstance().getUserId() > 0) {
                        Intent intent = new Intent(getActivity(), FollowActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putIntArray("countValues",allValues);
                        intent.putExtras(bundle);

                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                    break;
                case R.string.sBoobuzProfile1:
                    if(SettingUtil.getInstance().getUserId() > 0) {
                        Intent intent = new Intent(getActivity(), FollowActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putIntArray("countValues",allValues);
                        intent.putExtras(bundle);

                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                    break;
                case R.string.sLike:
                    if(SettingUtil.getInstance().getUserId() > 0) {
                        Intent intent = new Intent(getActivity(), FollowActivity.class);
                        intent.putExtra("type", 3);
                        Bundle bundle=new Bundle();
                        bundle.putIntArray("countValues",allValues);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.string.sMatch:
                    if(SettingUtil.getInstance().getUserId() > 0) {
                        Intent intent = new Intent(getActivity(), FollowActivity.class);
                        intent.putExtra("type", 5);
                        Bundle bundle=new Bundle();
                        bundle.putIntArray("countValues",allValues);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.string.sVisitor:
                    if(SettingUtil.getInstance().getUserId() > 0) {
                        Intent intent = new Intent(getActivity(), FollowActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putIntArray("countValues",allValues);
                        intent.putExtras(bundle);

                        intent.putExtra("type", 6);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The item is the grid entry's name resource id. Map download opens without a login check. The
     * other entries first pass UserLogic.isLoginSuccess. The page visit is recorded before the
     * login check, so it is recorded even when the page does not open.
     */
    private MineAboutAdapter.OnItemClickTabListener aboutListener = new MineAboutAdapter.OnItemClickTabListener() {
        @Override
        public void onItemClick(View view,int position, Object item) {
            int selectId = (int) item;
            switch (selectId){
                case R.string.sMapDownload:
                    Intent intent1 = new Intent(mActivity, MyMapDownloadActivity.class);
                    mActivity.startActivity(intent1);
                    break;
                case R.string.sMyPage:
                    RecordTools.insertPageRecord("MyBoobuzPage", 0L);
                    if (UserLogic.isLoginSuccess(mActivity, null)) {
                        Tools.jump2BoobuzPage(mActivity, userId, true);
                    }
                    break;
                case R.string.sMyMoments:
                    if (UserLogic.isLoginSuccess(mActivity, null)) {
                        Intent intent = new Intent(mActivity, MomentListActivty.class);
                        intent.putExtra("userId", SettingUtil.getInstance().getUserId());
                        intent.putExtra("isMyMoment",true);
                        startActivity(intent);
                    }
                    break;
                case R.string.sMyReview:
                    if (UserLogic.isLoginSuccess(mActivity, null)) {
                        startActivity(new Intent(mActivity, ReviewActivity.class));
                    }
                    break;
                case R.string.sOrder:
                    if (UserLogic.isLoginSuccess(mActivity, null)) {
                        mActivity.startActivity(new Intent(mActivity, OrderFragmentActivity.class));
                    }
                    break;
            }
        }
    };



    /**
     * Routes by view id. The top area opens page editing or login. The name area acts only when
     * logged out. Scan always opens. The QR code needs a login and passes the displayed name.
     * Logout asks for confirmation. The avatar opens a one-image picker when logged in.
     */
    @Override
    public void onClick(View v) {

        if(v.getId()==com.synoria.worldlist.R.id.relativeLayout_top){
            if (SettingUtil.getInstance().getUserId() > 0) {
                Intent intent = new Intent(getContext(), EditMyPageActivity.class);
                intent.putExtra("showPos", 0);
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }
        }else if(v.getId()==com.synoria.worldlist.R.id.name_layout){
            // While logged in, a click on the name area does nothing.
            if (SettingUtil.getInstance().getUserId() <= 0) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }
        }else if(v.getId() == com.synoria.worldlist.R.id.iv_scan_qr){
            startActivity(new Intent(getActivity(),QRScanActivity.class));
        }else if(v.getId() == com.synoria.worldlist.R.id.iv_qr_code){
            if(UserLogic.isLoginSuccess(getActivity(), null)){
                Intent intent = new Intent(getActivity(), QrPreviewActivity.class);
                intent.putExtra("userId", SettingUtil.getInstance().getUserId());
                // Sends the displayed text, which is either the name filled by Tools or the login
                // prompt.
                intent.putExtra("userName", userNameTv.getText());
                startActivity(intent);
            }

        }else if (v.getId() == com.synoria.worldlist.R.id.btn_logout) {

            DialogShowLogic.showLogoutDialog(R.string.sConfirmLogout, getActivity(), new ClickCallBack() {
                @Override
                public void onCallBack(int position) {
                    // After confirmation, the login settings are cleared, "user_id_change" is
                    // broadcast so receivers re-read the id, and the host activity is finished.
                    UserLogic.loginOutSetting(getActivity(), SettingUtil.getInstance().getUserId());
                    getActivity().sendBroadcast(new Intent("user_id_change"));

                    getActivity().finish();
                }
            });

        } else if (v.getId() == R.id.user_avatar_img) {
            if (userId > 0 ) {
                Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                intent.putExtra("type", 1);
                // Bimp.CAN_ADD_MAX_COUNT is a shared static limit set to one image for the avatar.
                // The LOCAL_IMG result branch sets it back to 4 after taking the selected picture.
                Bimp.CAN_ADD_MAX_COUNT = 1;
                startActivityForResult(intent, LOCAL_IMG);
            }
        }
    }

    /**
     * Undoes the registration made in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(buzReceiver);
    }

    /**
     * Canceled results are ignored. The avatar flow chains through here: LOCAL_IMG or CAMERA leads
     * to startPhotoZoom, whose CROP result leads to getImageToView and the upload. Mobile,
     * nickname and email results update userInfo and send it to the server. Password results
     * choose between reset and modify.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case CROP_REQUEST_CODE:
                // The cropped file path comes from the field set in startPhotoZoom, because the
                // crop is requested without returning data.
                getImageToView(cropTempImgName);
                break;
            case CAMERA_REQUEST_CODE:// change header from camera
                // The camera branch reads "cameraheader.png" from the header directory, adjusts it
                // and then crops it like a picked image.
                File tempFile = new File(FileUtils.getHeaderPath(mActivity), "cameraheader.png");
                BitmapTools.adjustPhoto(tempFile.getPath());
                startPhotoZoom(tempFile.getPath());
                break;
            case MOBILE_REQUEST_CODE:
                String mobile = data.getStringExtra("et_content");
                String countryCode = data.getStringExtra("regionId");
                // Stored in a field because the HANDLER_MOBILE message builds the saved default
                // mobile from it.
                nationalAbb = data.getStringExtra("nationalAbb");
                userInfo.setCountryCode(countryCode);
                userInfo.setMobile(mobile);
                // userInfo already holds the new code and number. On success the handler saves the
                // mobile locally and broadcasts the change. On failure showResultCode turns the
                // server code into a toast.
                UserLogic.editUserInfo(getActivity(), userInfo, new UserLogic.EditUserInfoListener() {
                    @Override
                    public void onSuccess(String result, boolean success) {
                        if (success) {
                            // The message carries userInfo and runs in handleMessage on the
                            // handler's thread.
                            Message message = handler.obtainMessage(HANDLER_MOBILE, userInfo);
                            handler.sendMessage(message);
                            fillUserInfo();
                        } else {
                            showResultCode(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        com.synoria.utils.Debuglog.i("------devuser: ", " failure: " + msg);
                        showResultCode(null);
                    }
                });
                break;
            case NICK_REQUEST_CODE: {
                // The old nickname is kept so that both failure paths can put it back. userInfo
                // then matches what the server last accepted.
                final String nick = data.getStringExtra("content");
                final String oldNick = userInfo.getNickName();
                userInfo.setNickName(nick);
                UserLogic.editUserInfo(mActivity, userInfo, new UserLogic.EditUserInfoListener() {
                    @Override
                    public void onSuccess(String result, boolean success) {
                        if (success) {
                            Tools.updateUserInfo(userInfo.getUserId(), userInfo.getNickName(), null);
                            UserInfoOperDb.getInstance().updateNickName(nick);
                            Intent it = new Intent("user_info_change");
                            SynoriaApplication.getInstance().sendBroadcast(it);
                            fillUserInfo();
                        } else {
                            userInfo.setNickName(oldNick);
                            showResultCode(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        com.synoria.utils.Debuglog.i("------devuser: ", " failure: " + msg);
                        userInfo.setNickName(oldNick);
                        showResultCode(null);
                    }
                });
            }
            break;
            case EMAIL_REQUEST_CODE: {
                // The email branch returns without a request when there is no result data or
                // content, or no userInfo.
                if (data == null){
                    return;
                }
                final String e= data.getStringExtra("content");
                if (e == null || userInfo == null)
                    return;
                userInfo.setEmail(e);
                UserLogic.editUserInfo(getActivity(), userInfo, new UserLogic.EditUserInfoListener() {
                    @Override
                    public void onSuccess(String result, boolean success) {
                        if (success) {
                            Message message = handler.obtainMessage(HANDLER_EMAIL, userInfo);
                            handler.sendMessage(message);
                            fillUserInfo();
                        } else {
                            showResultCode(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        com.synoria.utils.Debuglog.i("------devuser: ", " failure: " + msg);
                        showResultCode(null);
                    }
                });
            }
            break;
            case CHANGEPASS_REQUEST_CODE:
                // pageType 1 in the result means reset with the new password only. Any other
                // value, or none, means modify with both the old and the new password.
                String np1 = data.getStringExtra("new_password");
                com.synoria.utils.Debuglog.i("-----devuser: ", " np1: ***");
                if(data.getIntExtra("pageType",0) == 1){
                    resetPassWord(np1);
                }else{
                    String newPassword = np1;
                    String oldPassword = data.getStringExtra("old_password");
                    modifyPassword(oldPassword, newPassword);
                }
                break;
            case LOCAL_IMG:
                // Takes the first picked image's source path, crops it if non-empty, then restores
                // the picker limit and clears the shared selection so later pickers start empty.
                if (Bimp.tempSelectBitmap.size() > 0) {
                    String imgpath = Bimp.tempSelectBitmap.get(0).getSourcePath();
                    if (!TextUtils.isEmpty(imgpath))
                        startPhotoZoom(imgpath);
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The second argument is the user's login id. Code "04" shows the wrong-old-password toast,
     * and then the success or failure toast is shown as well. On success the new password is saved
     * through HANDLER_PASS. Each callback branch dismisses the submitting dialog.
     */
    private void resetPassWord(String newPassword) {
        com.synoria.utils.Debuglog.i("-----devuser: ", " np2: ***");
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sAlertSubmiting), true);
        long userId = SettingUtil.getInstance().getUserId();
        String countryCode = userInfo.getLoginId();
        AccountHttpImp.getInstance().resetPassword(userId, countryCode, newPassword,  new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                com.synoria.utils.Debuglog.i("-----devuser: ", " result: " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // optString returns an empty string for a missing code, so the comparison does
                    // not fail on absence.
                    if (code.equals("04")) {//Password Error
                        Tools.showToast(R.string.sAlertWrongOldPassword);
                    }
                    if (success) {
                        userInfo.setPassword(newPassword);
                        Message message = handler.obtainMessage(HANDLER_PASS, userInfo);
                        handler.sendMessage(message);
                        Tools.showToast(R.string.sAlertModifySuccess);
                    } else {
                        Tools.showToast(R.string.sAlertModifyFail);
                    }
                    // Dismissed after the toast in the normal path. The catch branch and onFailure
                    // dismiss the dialog themselves.
                    DialogShowLogic.dimissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure( Exception error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * Same reply handling as resetPassWord, but the request sends the old password as well as the
     * new one and goes through HttpServicesImp.
     */
    private void modifyPassword(String oldPassword, final String newPassword) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sAlertSubmiting), true);
        HttpServicesImp.getInstance().modifyPassword(SettingUtil.getInstance().getUserId(), oldPassword, newPassword, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if (code.equals("04")) {//密码错误
                        Tools.showToast(R.string.sAlertWrongOldPassword);
                    }
                    if (success) {
                        userInfo.setPassword(newPassword);
                        Message message = handler.obtainMessage(HANDLER_PASS, userInfo);
                        handler.sendMessage(message);
                        Tools.showToast(R.string.sAlertModifySuccess);
                    } else {
                        Tools.showToast(R.string.sAlertModifyFail);
                    }
                    DialogShowLogic.dimissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * Maps the server "code" to a toast. Null, empty or unparsable results give the generic
     * failure toast, "01" gives the mobile-exists toast, "02" gives the nickname-exists toast, and
     * any other code gives the generic one. For example, {"code":"02"} shows sAlertNickNameExist.
     */
    private void showResultCode(String result) {
        String code = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.optString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(mActivity, getString(R.string.sAlertOperateFail));
        } else if ("01".equals(code)) {
            ToastUtils.showToast(mActivity, getString(R.string.sAlertMobileExist));
        } else if ("02".equals(code)) {
            ToastUtils.showToast(mActivity, getString(R.string.sAlertNickNameExist));
        } else
            ToastUtils.showToast(mActivity, getString(R.string.sAlertOperateFail));
    }

    /**
     * Asks the system crop screen for a square 200 by 200 crop of the given image, written to
     * "cropheader.png" in the header directory. The result arrives as CROP_REQUEST_CODE.
     */
    public void startPhotoZoom(String path) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri mUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mUri = FileProvider.getUriForFile(SynoriaApplication.getInstance(), Constant.APPID_PROVIDER, new File(path));
        } else {
            mUri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(mUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Kept in a field because "return-data" is false. onActivityResult finds the crop through
        // this path rather than through the result intent.
        cropTempImgName = FileUtils.getHeaderPath(mActivity) + "cropheader.png";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropTempImgName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * Does nothing for an empty path. Otherwise it decodes the crop, writes a compressed copy
     * named after the current time into the header directory, records that copy as the local
     * avatar through Tools.updateUserInfo, and uploads the original crop path.
     */
    private void getImageToView(String data) {
        if (!TextUtils.isEmpty(data)) {
            Bitmap bitmap = BitmapFactory.decodeFile(data);
            File file = new File(FileUtils.getHeaderPath(mActivity), DateUtils.getCurrTime() + "");
            BitmapTools.compressBitmap2File(bitmap, file.getAbsolutePath(), 15);
            // The local record points at the compressed copy, while send uploads the uncompressed
            // crop.
            Tools.updateUserInfo(SettingUtil.getInstance().getUserId(), null, file.getAbsolutePath());
            send(data);
        }
    }

    /**
     * Shows the uploading dialog and turns the upload's boolean result into a handler message.
     * Both handler cases dismiss the dialog.
     */
    public void send(String imgPath) {
        DialogShowLogic.showDialog(mActivity, getString(R.string.sAlertPhotoUploading), true);
        UserLogic.upLoadUserHeader(UserInfoOperDb.getInstance().getUserId(), imgPath, new UserLogic.UpLoadUserHeaderListener() {
            @Override
            public void uploadUserHeader(boolean result) {
                // Routed through the handler so that fillUserInfo and the dialog run on the
                // handler's thread.
                if (result) {
                    Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_SUCCESS);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_FAILURE);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Request codes 303–309 are matched in onActivityResult and must be distinct from each other.
     * Handler codes 101–106 are matched separately in handleMessage.
     */
    private final int LOCAL_IMG = 309;
    private final int HANDLER_MOBILE = 103;
    private final int HANDLER_NICK = 104;
    private final int HANDLER_EMAIL = 105;
    private final int HANDLER_PASS = 106;
    private final int MOBILE_REQUEST_CODE = 305;
    private final int NICK_REQUEST_CODE = 306;
    private final int EMAIL_REQUEST_CODE = 307;
    private final int CHANGEPASS_REQUEST_CODE = 308;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int CROP_REQUEST_CODE = 304;
    private final int HANDLER_UPLOADHEADER_SUCCESS = 101;
    private final int HANDLER_UPLOADHEADER_FAILURE = 102;
    /**
     * Created at field initialisation, so handleMessage runs on the thread that built the
     * fragment. After a successful avatar upload it refreshes the screen and broadcasts
     * "user_info_change". After mobile, email and password edits it writes the new values to
     * UserInfoOperDb, and the mobile and email cases also broadcast "user_info_change". An upload
     * failure only closes the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Unmatched message codes fall through with no action.
            switch (msg.what) {
                case HANDLER_UPLOADHEADER_SUCCESS://edit user img url
                    fillUserInfo();
                    DialogShowLogic.dimissDialog();
                    Intent it = new Intent("user_info_change");
                    SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(it);
                    break;
                case HANDLER_UPLOADHEADER_FAILURE:
                    DialogShowLogic.dimissDialog();
                    break;
                case HANDLER_MOBILE:
                    UserInfo userInfo1 = (UserInfo) msg.obj;
                    // The saved default mobile joins region abbreviation, country code and number
                    // with hyphens. For example, "GB", "44" and "7700900000" give
                    // "GB-44-7700900000".
                    SettingUtil.getInstance().setDefaultMobile(nationalAbb + "-" + userInfo1.getCountryCode() + "-" + userInfo1.getMobile());
                    UserInfoOperDb.getInstance().updateMobile(userInfo1.getMobile());
                    Intent intent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(intent);

                    break;
                case HANDLER_NICK:
                    UserInfo userInfo2 = (UserInfo) msg.obj;
                    UserInfoOperDb.getInstance().updateNickName(userInfo.getNickName());
                    Intent intentNick = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(intentNick);
                    break;
                case HANDLER_EMAIL:
                    UserInfo userInfo3 = (UserInfo) msg.obj;
                    UserInfoOperDb.getInstance().updateEmail(userInfo3.getEmail());
                    Intent emailIntent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(emailIntent);
                    break;
                case HANDLER_PASS:
                    UserInfo userInfo4 = (UserInfo) msg.obj;
                    // The password case only updates the local table and sends no broadcast.
                    UserInfoOperDb.getInstance().updatePassword(userInfo4.getPassword());
                    break;
            }
        }
    };


    /**
     * Set by initData and passed as the current content when editing the nickname.
     */
    private String nickName = null;
    private String nationalAbb;
    /**
     * Toggles whether contacts may see the user's position. The new value is the inverse of the
     * stored setting and is sent through setVisibleToFriend. Meanwhile, a background task resends
     * each local contact's permission with "isAllowContactsGetPosition" set to the new value. The
     * replies to those per-contact requests are ignored.
     */
    private void clickFriendLocationSetting() {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), false);

        final boolean isShow;
        if (SettingUtil.getInstance().isShowMeOnMap()) {

            isShow = false;
        } else {

            isShow = true;
        }
        if(isShow) {
            setVisibleToFriend(true);
        }else{
            setVisibleToFriend(false);
        }

        final List<BaseContactBean>   contactBeanList = ImDb.getAllContact();
        if(contactBeanList!=null&&contactBeanList.size()>0){
            // Runs on the shared fixed executor so the loop over contacts does not hold the UI
            // thread.
            SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<contactBeanList.size();i++){
                        BaseContactBean buddyBean = contactBeanList.get(i);
                        String permission = buddyBean.getFpermission();//自己选择的权限
                        boolean caChat = true;
                        boolean isCanSeeExperience = true;//查看用户朋友经验
                        boolean isCanSeePos = false;
                        boolean isSeeOtherExperience = true;//查看所有人经验
                        boolean isSeeMapPhoto = true;

                        try {
                            // A null or "default" permission keeps the defaults: chat, experience,
                            // other experience and map photo allowed, position not allowed.
                            // Parsing stops at the first missing key, so fields read before it
                            // keep their parsed values. For example, {"isCanChat":false} sets chat
                            // to false and the other fields keep their defaults.
                            if(permission!=null&& !permission.equals("default")){
                                JSONObject object = new JSONObject(permission);
                                caChat = object.getBoolean("isCanChat");
                                isCanSeeExperience = object.getBoolean("isCanSeeExperience");
                                isCanSeePos = object.getBoolean("isCanSeePos");
                                isSeeOtherExperience = object.getBoolean("isSeeOtherExperience");
                                isSeeMapPhoto = object.optBoolean("isSeeMapPhoto",true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try{
                            JSONObject object = new JSONObject();
                            object.put("isCanChat",caChat);
                            object.put("isCanSeeExperience",isCanSeeExperience);
                            object.put("isCanSeePos",isCanSeePos);
                            object.put("isSeeOtherExperience",isSeeOtherExperience);
                            object.put("isSeeMapPhoto",isSeeMapPhoto);
                            // Only this field takes the new toggle value. The other five are
                            // carried over from the contact's stored permission or from the
                            // defaults.
                            object.put("isAllowContactsGetPosition",isShow);

                            ChatHttpImp.setFriedPermission(buddyBean.rid, object.toString(), new ChatHttpImp.ChatCallback() {
                                @Override
                                public void onSuccess(Object object, final boolean success) {
                                }
                                @Override
                                public void onFailure(Exception error, String msg) {
                                }
                            });

                        }catch(Exception ex){
                            com.synoria.utils.Debuglog.i("userpermission",buddyBean.name+"  失败 "+ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Two requests in sequence. First the profile is fetched and its city is stored, then the
     * share-location request resends city, country, language, avatar and category with the flag as
     * "true" or "false". Any missing profile key throws JSONException and shows the failure toast.
     * The setting and row flag change only when the second request succeeds.
     */
    private void setVisibleToFriend(final boolean isVisible){
        HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (success) {

                        String cityId = jsonObject.getString("city");
                        SettingUtil.getInstance().setBoobuz(cityId);
                        String nationId = jsonObject.getString("country");
                        String language = jsonObject.getString("language");
                        String avatar = jsonObject.getString("avatar");
                        String category = jsonObject.getString("category");

                        HttpServicesImp.getInstance().setShareLocationVisibility(SettingUtil.getInstance().getUserId(), language, cityId, nationId, avatar, category, isVisible + "", "", new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String result, boolean success) {
                                if (success) {
                                    // Stored only after the server accepts the change, so the row
                                    // keeps reflecting the server.
                                    SettingUtil.getInstance().setShowMeOnMap(isVisible);
                                    if (isVisible) {
                                        friendItem.setFlag(true);
                                    } else {
                                        friendItem.setFlag(false);
                                        // Hiding from contacts also turns off public visibility.
                                        // Together with the reverse step in setIsVisible, public
                                        // visibility is only switched on together with contact
                                        // visibility.
                                        if(SettingUtil.getInstance().getIsPublic()){
                                            setIsVisible(false);
                                        }
                                    }

                                    mHeardAndFootWrapper.notifyDataSetChanged();
                                    DialogShowLogic.dimissDialog();

                                } else {
                                    Tools.showToast(R.string.sAlertModifyFail);
                                    DialogShowLogic.dimissDialog();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(R.string.sGPRSNetException);
                            }
                        });

                    } else {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sAlertModifyFail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sGPRSNetException);
            }
        });
    }

    /**
     * Path of the cropped avatar, written by startPhotoZoom and read by the CROP result.
     */
    private String cropTempImgName;
    /**
     * Same two-step request as setVisibleToFriend, but the second call is editBoobuzInfor. On
     * success it flips the public row, posts CTopWnd.ModifyMyselfBoobuz with 4 when visible or 3
     * when hidden to CommonApplication.zorroHandler, shows a toast, then stores isPublic and
     * redraws.
     */
    public void setIsVisible(final boolean isVisible) {
        HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (success) {
                        String cityId = jsonObject.getString("city");
                        SettingUtil.getInstance().setBoobuz(cityId);
                        String nationId = jsonObject.getString("country");
                        String language = jsonObject.getString("language");
                        String avatar = jsonObject.getString("avatar");
                        String category = jsonObject.getString("category");

                        HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(), language, cityId, nationId, avatar, category, isVisible + "", new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String result, boolean success) {
                                if (success) {

                                    if (isVisible) {
                                        publicItem.setFlag(true);
                                        // Posted to CommonApplication.zorroHandler rather than
                                        // called directly from the callback.
                                        CommonApplication.zorroHandler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                                CTopWnd.ModifyMyselfBoobuz(SettingUtil.getInstance().getUserId(),4);
                                            }
                                        });

                                        Tools.showToast(R.string.sSetVisibleSuccess);
                                        // The tip dialog appears until the stored tip setting is
                                        // true. The checkbox state goes to visibletip and is saved
                                        // only when the agree button is pressed, so agreeing with
                                        // the box unchecked stores false and the tip appears
                                        // again.
                                        if (!SettingUtil.getInstance().getVisibleTip()) {
                                            final MapVisibleTipDialog mapVisibleTip = new MapVisibleTipDialog(getContext());
                                            mapVisibleTip.show();
                                            mapVisibleTip.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {
                                                @Override
                                                public void onChecked(boolean isChecked) {
                                                    visibletip = isChecked;
                                                }
                                            });
                                            mapVisibleTip.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {
                                                @Override
                                                public void onClick(int postion) {
                                                    if (postion == com.synoria.worldlist.R.id.agree) {
                                                        SettingUtil.getInstance().setVisibleTip(visibletip);
                                                        mapVisibleTip.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                        // Making the avatar public also switches contact
                                        // visibility on, but only in the local setting and row
                                        // flag.
                                        if (!SettingUtil.getInstance().isShowMeOnMap()){
                                            friendItem.setFlag(true);
                                            SettingUtil.getInstance().setShowMeOnMap(true);
                                        }
                                    } else {
                                        publicItem.setFlag(false);
                                        CommonApplication.zorroHandler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                                CTopWnd.ModifyMyselfBoobuz(SettingUtil.getInstance().getUserId(),3);
                                            }
                                        });

                                        Tools.showToast(R.string.sSetInVisibleSuccess);
                                    }
                                    mHeardAndFootWrapper.notifyDataSetChanged();
                                    // Saved after the row flags change and before the dialog
                                    // closes. The failure paths leave the stored value untouched.
                                    SettingUtil.getInstance().setIsPublic(isVisible);
                                    DialogShowLogic.dimissDialog();
                                } else {
                                    Tools.showToast(R.string.sAlertModifyFail);
                                    DialogShowLogic.dimissDialog();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(R.string.sGPRSNetException);
                            }
                        });

                    } else {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sAlertModifyFail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sGPRSNetException);
            }
        });
    }

    /**
     * Last checkbox state from the visibility tip dialog. It is read only when agree is pressed.
     */
    private boolean visibletip;
    /**
     * A login success reloads the user id and the local UserInfo and then refreshes the whole
     * screen. A "user_id_change" broadcast, which logout sends, only re-reads the id. Both then
     * reload the counts, and that request is skipped when the id is zero or below.
     */
    public class BuzReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("action.login.success".equals(action)){
                userId = SettingUtil.getInstance().getUserId();
                if(userId>0){
                    userInfo= UserInfoOperDb.getInstance().findUserInfo(userId);
                }
                fillUserInfo();
            }else if("user_id_change".equals(action)){
                userId = SettingUtil.getInstance().getUserId();
            }
            loadStatisticsCount();
        }
    }

    /**
     * Shows a processing dialog, logs into the shop, and on success opens the web page with the
     * title, URL and returned token. Each of the three callbacks dismisses the dialog.
     */
    private void jumpWebActivity(final String title, final String url){
        DialogShowLogic.showDialog(mActivity, getString(R.string.sProcessing), true);
        ShoppingJumpUtils.loginShop(mActivity, new ShoppingJumpUtils.SmartLoginCallback() {
            @Override
            public void onSuccess(String token) {
                Intent intent = new Intent(mActivity, OrderWebviewActivity.class);

                intent.putExtra("title", title);
                intent.putExtra("url", url);
                intent.putExtra("token", token);
                mActivity.startActivity(intent);
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailed(String error) {
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onAccountLogging() {
                DialogShowLogic.dimissDialog();
            }
        });
    }
}
