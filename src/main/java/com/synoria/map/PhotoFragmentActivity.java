/*
 * Hosts the moments pages in a sliding tab pager whose layout is chosen by intent extras: one
 * recent world tab in filter mode, one friend tab in friend mode, otherwise friend, public and
 * world tabs. A sort popup with five options keeps a separate sort index for pages 1 and 2 and
 * forwards the choice to that page's fragment through sortData. Search-result events from EventBus
 * reset the world fragments. onCreate reads the extras before it builds the title and tabs, and
 * onDestroy undoes its registrations.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.fragments.FriendMomentFragment;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.map.fragments.WorldMomentFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoFragmentActivity extends SearchBaseSlideFragmentActivity {
    private TypedArray typedArray;
    private ImageView mapImg;
    private TextView likeTv;
    /**
     * Tab to open first, from the "selectPage" extra; getIntentData may change 0 to 1.
     */
    private int selectPage;
    private WorldMomentFragment worldMomentFragment;
    private WorldMomentFragment worldRecentMomentFragment;
    private NotificationFragment notificationFragment;
    /**
     * Index of the visible page, updated by the pager listener. It decides which sort index the
     * popup highlights and which fragment receives sortData.
     */
    private int nPagePosition = 0;
    private TextView viewTv;
    private TextView rankTv;
    private TextView recentTv;
    private TextView nearbyTv;
    private ImageView imageviewSeadMoment;
    private PopupWindow sortPopWindow;
    private ChatDbChangeReceiver dbChangeReceiver;
    /**
     * Listener for the notification-change broadcast registered in onCreate; its onChange is
     * empty, so the receiver has no effect here.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener(){

        @Override
        public void onChange(Context context, Intent intent) {
        }
    };
    /**
     * Filter mode, one recent WorldMomentFragment tab; fillTab checks it before isFriend.
     */
    boolean isFilter = false;
    /**
     * Friend mode, one FriendMomentFragment tab; both world fragment fields stay null.
     */
    boolean isFriend = false;
    /**
     * Vertical offset of the popup in pixels, set in sortPopWindow and reused when the popup is
     * shown again.
     */
    private int bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, like the receiver below.
        EventBus.getDefault().register(this);
        initFilterLayout();

        imageviewSeadMoment = (ImageView)findViewById(com.synoria.worldlist.R.id.imageview_sead_moment);
        imageviewSeadMoment.setVisibility(View.VISIBLE);
        imageviewSeadMoment.setOnClickListener(this);
        Tools.setStatusBarStyle(this,0,true);
        // Obtained before getIntentData, which calls setSortBtnClickable and reads this array for
        // any page other than 0.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        getIntentData();
        // initTopTitleView and fillTab read isFilter, isFriend, title and selectPage, so they must
        // follow getIntentData.
        initTopTitleView();

        fillTab();

        setOffscreenPageLimit(5);

        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("db.notification.action.change");

        registerReceiver(dbChangeReceiver, intentFilter);

    }
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        if (event != null) {
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter();
            if (worldMomentFragment != null) {
                worldMomentFragment.resetData();
            }
            if (worldRecentMomentFragment != null) {
                worldRecentMomentFragment.resetData();
            }

        }

    }
	
	LinearLayout commonTop;
	RelativeLayout commonTopTwo;
	LinearLayout linearLayoutButtom;
	TextView textviewTitle;
    String title;
    private void initTopTitleView() {
        // Filter and friend modes swap the standard top bar for a second bar titled from the
        // "title" extra and hide the bottom layout; the default mode shows the shared title with
        // the moments string.
        if(isFilter || isFriend){
            linearLayoutButtom = (LinearLayout) findViewById(R.id.linearLayout_buttom);
            commonTop = (LinearLayout)findViewById(R.id.common_top);
            commonTopTwo=(RelativeLayout)findViewById(R.id.common_top_two);
            commonTop.setVisibility(View.GONE);
            commonTopTwo.setVisibility(View.VISIBLE);
            linearLayoutButtom.setVisibility(View.GONE);
            textviewTitle = (TextView)findViewById(com.login.R.id.textview_title);
            textviewTitle.setText(title);
        }else {
            showCommonTitle(getString(com.login.R.string.sMoments));
        }
    }

    private void initFilterLayout() {
        // filterLayout, sortBtn, filterBtn and sendMomentBtn come from the base activity; here the
        // sort and send buttons are wired to this activity's onClick and the filter button is
        // hidden.
        filterLayout.setVisibility(View.VISIBLE);
        sortBtn.setOnClickListener(this);
        filterBtn.setVisibility(View.GONE);
        sendMomentBtn.setOnClickListener(this);
        sendMomentBtn.setVisibility(View.VISIBLE);
        findViewById(com.login.R.id.layout_map).setVisibility(View.GONE);
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page before updating the sort button, so later sort clicks know
                // whether page 1 or another page is active.
                nPagePosition = position;
                setSortBtnClickable(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Page 0 gets no sort button. Any other page shows it, clickable, with the background found at
     * index 437 of the theme typed array, or the gray rounded drawable when none is set.
     */
    private void setSortBtnClickable(int position) {
        if (position == 0) {
            sortBtn.setVisibility(View.GONE);
        } else {
            sortBtn.setVisibility(View.VISIBLE);
            int bgId = typedArray.getResourceId(437, com.login.R.drawable.bg_round_corner_gray_btn_normal);
            sortBtn.setClickable(true);
            sortBtn.setBackgroundResource(bgId);
        }
    }

	public void getIntentData(){
      	Intent intent = getIntent();

        if (intent != null){
            selectPage = intent.getIntExtra("selectPage",0);
            isFilter = getIntent().getBooleanExtra("isFilter",false);
            isFriend = getIntent().getBooleanExtra("isFriend",false);
            // The page name depends only on isFriend.
            if (isFriend) {
                setPageName("FriendsMoment");
            } else {
                setPageName("MoreMoment");
            }
            title = getIntent().getStringExtra("title");
        }
         // Runs even without an intent. A user id of 0 or less outside friend mode moves page 0 to
         // page 1: userId 0, selectPage 0 and isFriend false give selectPage 1.
         if(SettingUtil.getInstance().getUserId() <= 0 && selectPage == 0 && !isFriend) {
              selectPage = 1;
          }
        setSortBtnClickable(selectPage);
    }

    @TargetApi(23)
    private void fillTab() {
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        List<Fragment> fragmentList = new ArrayList<Fragment>() ;
        // isFilter is checked first, then isFriend, else the three-tab default. Each branch
        // switches to the night icon set when DateUtils.isDayNight() returns false.
        if (isFilter){
            worldRecentMomentFragment = new WorldMomentFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRecentFragment",true);
            bundle.putBoolean("isPublicRecentMoment", false);
            bundle.putBoolean("isFilter",isFilter);
            worldRecentMomentFragment.setArguments(bundle);
            fragmentList.add(worldRecentMomentFragment);
            int tabTitles[] = {com.login.R.string.sWorld};
            int tabImgs[] = {com.login.R.drawable.selector_world_snapshot};
            if(!DateUtils.isDayNight()){
                tabImgs = new int[]{com.login.R.drawable.selector_world_snapshot_night};
            }
            setNewMomentTabs(fragmentList,tabImgs,tabTitles,null,selectPage);
        }else if(isFriend){
            FriendMomentFragment fragFriendMoment = new FriendMomentFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPersonal", false);
            bundle.putLong("userId", 0);
            // The friend fragment gets userId 0, isPersonal false and an empty moment type list.
            List<Integer> momenttype = new LinkedList<Integer>();
            bundle.putSerializable("momentType",(Serializable) momenttype);
            fragFriendMoment.setArguments(bundle);
            fragmentList.add(fragFriendMoment);
            int tabTitles[] = {com.login.R.string.sWorld};
            int tabImgs[] = {com.login.R.drawable.selector_world_snapshot};
            if(!DateUtils.isDayNight()){
                tabImgs = new int[]{com.login.R.drawable.selector_world_snapshot_night};
            }
            setNewMomentTabs(fragmentList,tabImgs,tabTitles,null,selectPage);
        }else{
            FriendMomentFragment fragFriendMoment = new FriendMomentFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPersonal", false);
            bundle.putLong("userId", 0);

            List<Integer> momenttype = new LinkedList<Integer>();
            bundle.putSerializable("momentType",(Serializable) momenttype);

            fragFriendMoment.setArguments(bundle);
            fragmentList.add(fragFriendMoment);
            // Tab order matters: index 1 is worldMomentFragment, sorted with pageNearbySort, and
            // index 2 is worldRecentMomentFragment, sorted with pageWorldSort, matching the checks
            // in onClick and sortListener.
            worldMomentFragment = new WorldMomentFragment();
            fragmentList.add(worldMomentFragment);
            worldRecentMomentFragment = new WorldMomentFragment();
            Bundle bundleRecent = new Bundle();
            bundleRecent.putBoolean("isRecentFragment", true);
            bundleRecent.putBoolean("isPublicRecentMoment", false);
            worldRecentMomentFragment.setArguments(bundleRecent);
            fragmentList.add(worldRecentMomentFragment);
            int tabTitles[] = {com.login.R.string.sFriends, com.login.R.string.sPublic, com.login.R.string.sWorld};
            int tabImgs[] = {R.drawable.selector_friends,R.drawable.search_selector_placenearby,com.login.R.drawable.selector_world_snapshot};
            if(!DateUtils.isDayNight()){
                tabImgs = new int[]{R.drawable.selector_friends_night,R.drawable.search_selector_placenearby_night,com.login.R.drawable.selector_world_snapshot_night};
            }
            // Only the three-tab default uses setFragmentTabs; the single-tab modes use
            // setNewMomentTabs.
            setFragmentTabs(fragmentList,tabImgs,tabTitles,null,selectPage);
        }

    }

    /**
     * Counts unread notifications of message type "notifi_moment" off the main thread, then passes
     * the count with 1 to setUnreadCount in onPostExecute on the main thread; doInBackground
     * ignores the string argument.
     */
    public void getSnapUnreanNotifiCount() {

        new AsyncTask<String, Void, Long>(){
            @Override
            protected Long doInBackground(String... strings) {

                return NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_moment");
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);

                setUnreadCount(1, aLong);

            }


        }.execute("hkjshk");
    }

    @Override
    public void onClick(View v) {

    	// The base class handles the click first, and the branches below add this screen's
    	// actions.
    	super.onClick(v);
        int viewId = v.getId();
    	if (viewId == com.login.R.id.map_img_2){
    		Intent intent = new Intent(this,MapActivity.class);
    		startActivity(intent);

        } else if(viewId == com.login.R.id.btn_back){    
             finish();

        } else if( viewId == com.login.R.id.search_icon || viewId == com.login.R.id.search_textview){

        } else if (viewId == R.id.ll_send_moment){
            // The editor opens with style 9 only when UserLogic.isLoginSuccess returns true.
            if (UserLogic.isLoginSuccess(this,null)) {
                Intent intent = new Intent(this,EditMomentActivity.class);
                intent.putExtra("style", 9);
                startActivity(intent);
            }
        } else if (viewId == com.login.R.id.layout_sort) {
            // The popup is built on the first sort click; later clicks show it again at the stored
            // bottom offset, together with the dimming overlay.
            if (null == sortPopWindow) {
                sortPopWindow();
            } else {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
                sortPopWindow.showAtLocation(filterLayout, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
            }
            // Recolors all five options: the stored sort of the current page is highlighted and
            // the rest get the primary color. On page 2 with pageWorldSort 1, recentTv is
            // highlighted; on any page other than 1 or 2, nothing is.
            for (int position = 0; position < 5; position++) {
                if ((nPagePosition == 1 && position == pageNearbySort) || (nPagePosition == 2 && position == pageWorldSort)) {
                    getTextViewByPosition(position).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, 0xff000000));
                } else {
                    getTextViewByPosition(position).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, 0xff000000));
                }

            }
            }
        }

    /**
     * Closes the popup, records the chosen option for the current page, then asks that page's
     * fragment to sort. sortData runs even when setSort kept the same index, and any page other
     * than 1 goes to worldRecentMomentFragment.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sortPopWindow.dismiss();
            int id = view.getId();
            setSort(id);
            if (nPagePosition == 1) {
                worldMomentFragment.sortData(pageNearbySort);
            } else {
                worldRecentMomentFragment.sortData(pageWorldSort);
            }

        }
    };

    /**
     * Sort indices 0 to 4 match nearby, recent, like, view and rank in getTextViewByPosition; page
     * 1 starts at 0 and page 2 at 1.
     */
    private int pageNearbySort =0;
    private int pageWorldSort = 1;
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View sortView = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_snapshot_dialog_layout, null);
        // Set before the first showAtLocation, which uses it as the y offset from the bottom edge.
        bottom= Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this,160));
        // In landscape the height is the screen height minus the offset and 60 more pixels; in
        // portrait it wraps the content.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - 60);
        }else {
            sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        // Focusable and outside-touchable with a background drawable, so a tap outside dismisses
        // the popup and triggers the dismiss listener below.
        sortPopWindow.setBackgroundDrawable(this.getResources().getDrawable(com.login.R.drawable.bg_transparent_pic));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(sortView);
        sortPopWindow.showAtLocation(filterLayout, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
        sortView.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
        sortView.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
        sortView.findViewById(R.id.ll_like).setOnClickListener(sortListener);
        sortView.findViewById(R.id.ll_view).setOnClickListener(sortListener);
        sortView.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
        nearbyTv = (TextView) sortView.findViewById(R.id.nearbyTv);
        // nearbyTv starts highlighted, and the loop in onClick recolors all five labels right
        // after.
        nearbyTv.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, 0xff000000));
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        // The overlay turned on above is turned off whenever the popup closes, however it was
        // dismissed.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });

        recentTv = (TextView) sortView.findViewById(R.id.recentTv);
        likeTv = (TextView) sortView.findViewById(R.id.likeTv);
        viewTv = (TextView) sortView.findViewById(R.id.viewTv);
        rankTv = (TextView) sortView.findViewById(R.id.rankTv);

    }

    /**
     * Stores the clicked option's index for the current page and returns early when that option
     * was already chosen. On any page other than 1, the previous world option is first reset to
     * the primary color, even when the same option is clicked again.
     */
    private void setSort(int id) {
        if (nPagePosition ==1) {
            if (id == R.id.ll_nearby) {
                if (pageNearbySort == 0) {
                    return;
                }
                pageNearbySort = 0;
            } else if (id == R.id.ll_recent) {
                if (pageNearbySort == 1) {
                    return;
                }
                pageNearbySort = 1;
            } else if (id == R.id.ll_like) {
                if (pageNearbySort == 2) {
                    return;
                }
                pageNearbySort = 2;
            } else if (id == R.id.ll_view) {
                if (pageNearbySort == 3) {
                    return;
                }
                pageNearbySort = 3;
            } else if (id == R.id.ll_rank) {
                if (pageNearbySort == 4) {
                    return;
                }
                pageNearbySort = 4;
            }
        } else {
            getTextViewByPosition(pageWorldSort).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, 0xff000000));
            if (id == R.id.ll_nearby) {
                if (pageWorldSort == 0) {
                    return;
                }
                pageWorldSort = 0;
            } else if (id == R.id.ll_recent) {
                if (pageWorldSort == 1) {
                    return;
                }
                pageWorldSort = 1;
            } else if (id == R.id.ll_like) {
                if (pageWorldSort == 2) {
                    return;
                }
                pageWorldSort = 2;
            } else if (id == R.id.ll_view) {
                if (pageWorldSort == 3) {
                    return;
                }
                pageWorldSort = 3;
            } else if (id == R.id.ll_rank) {
                if (pageWorldSort == 4) {
                    return;
                }
                pageWorldSort = 4;
            }
        }

    }

    /**
     * Maps a sort index to its popup label; returns null for indices outside 0 to 4 or before
     * sortPopWindow has created the labels.
     */
    private TextView getTextViewByPosition(int position) {
        TextView textView = null;
        switch (position) {
            case 0:
                textView = nearbyTv;
                break;
            case 1:
                textView = recentTv;
                break;
            case 2:
                textView = likeTv;
                break;
            case 3:
                textView = viewTv;
                break;
            case 4:
                textView = rankTv;
                break;
            default:
                break;
        }
        return textView;
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate registered: the EventBus subscription and the notification
        // receiver.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
        // Recycled here, so typedArray must not be read after this point.
        typedArray.recycle();
        // Clears the application-wide momentBeanList and sets it to null.
        if (SynoriaApplication.momentBeanList != null) {
            SynoriaApplication.momentBeanList.clear();
            SynoriaApplication.momentBeanList = null;
        }
    }

    @Override
    public void initFilterCondtion(int type, boolean isOffline) {

    }
}
