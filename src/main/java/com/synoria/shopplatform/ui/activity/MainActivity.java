/*
 * Hosts the shop's five bottom tabs (home, classify, find, shopping cart, mine), each backed by a
 * lazily created fragment in one shared container. onCreate reads the launch intent, removes
 * fragments the system restored into the container, builds and restyles the navigation bar, shows
 * the first tab and registers a broadcast receiver that onDestroy unregisters. Tab selection
 * creates the fragment once and swaps it in by hiding the previous one, so every visited tab keeps
 * its state. onPause and onResume compare the tour speech setting to decide whether home data is
 * reloaded. The back key on a home launch asks before closing the app.
 */
package com.synoria.shopplatform.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapDisplaySaveLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.shopplatform.ui.fragment.BaseFragment;
import com.synoria.shopplatform.ui.fragment.ClassifyFragment;
import com.synoria.shopplatform.ui.fragment.FindFragment;
import com.synoria.shopplatform.ui.fragment.HomeFragment;
import com.synoria.shopplatform.ui.fragment.MyFragment;
import com.synoria.shopplatform.ui.fragment.ShopCarFragment;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.lang.reflect.Field;

import org.xutils.common.util.DensityUtil;

public class MainActivity extends SmartBaseActivity implements BottomNavigationBar.OnTabSelectedListener {

    private Context mContext;
    private BottomNavigationBar bottomNavigationBar;
    private TextBadgeItem badgeItem;
    private BottomNavigationItem shoppingCarItem;
    private BottomNavigationItem shouyeBadgeItem;
    private BottomNavigationItem fenleiBadgeItem;
    private BottomNavigationItem faxianBadgeItem;
    private BottomNavigationItem myBadgeItem;
    private FragmentManager fragmentManager;
    private int type = -1;
    private BaseFragment findFragment;
    private BaseFragment homeFragment;
    private BaseFragment myFragment;
    private BaseFragment shopCarFragment;
    private BaseFragment classifyFragment;
    /**
     * Points at the fragment currently visible in the container, so changFragment knows what to
     * hide.
     */
    private BaseFragment baseFragment;//上个展示的Fragment

    /**
     * True only when the launch intent asks to open on the cart tab, index 3.
     */
    private boolean gotoShoppingCar;
    private String title;
    boolean isHome = false;
    private UserInfoChageReceiver userInfoChageReceiver;
    /**
     * Stays true until the first onResume, so the resume that follows creation never triggers a
     * home refresh.
     */
    private boolean oncreate = true;
    /**
     * Speech setting captured in onPause; onResume compares against it.
     */
    private boolean isOpen;
    private String titleColor;
    private String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop and later: draws the layout under a transparent status bar with dark status
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_shop);
        // Intent extras are read only on a fresh start; after recreation type stays -1 and
        // gotoShoppingCar false, so the home tab is shown.
        if (null == savedInstanceState) {
            getIntentData();
        }
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager holds the old tab fragments, but the fields below are null;
        // removing them stops new instances from stacking over the restored ones.
        if (null != savedInstanceState && fragmentManager.getFragments() != null) {
            FragmentTransaction restoredTransaction = fragmentManager.beginTransaction();
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored != null && restored.getId() == com.login.R.id.fragment_container) {
                    restoredTransaction.remove(restored);
                }
            }
            restoredTransaction.commit();
        }
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        initBottomNavigationBar();
        // Positions follow the addItem order in initBottomNavigationBar, so 3 is the cart. Tab 0
        // is attached by calling the listener method directly instead of going through the bar.
        if (gotoShoppingCar) {
            bottomNavigationBar.selectTab(3);
        } else {
            onTabSelected(0);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        userInfoChageReceiver = new UserInfoChageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("user_info_change");
        intentFilter.addAction("user_id_change");
        intentFilter.addAction("action.login.success");
        intentFilter.addAction("action.hide.search.nearby.area");
        registerReceiver(userInfoChageReceiver, intentFilter);
    }


    public String getTypeTitle() {
        return title;
    }

    private void getIntentData() {
        Intent in = getIntent();
        if (in != null) {
            // Missing "mtype" counts as 0; the value goes to the shared Constant.type as text, for
            // example 2 becomes "2", and is kept in the field so onResume can restore it.
            int type = in.getIntExtra("mtype", 0);
            title = in.getStringExtra("title");
            Constant.type = type + "";
            this.type = type;
            gotoShoppingCar = in.getBooleanExtra("goto_shopping_car://MyTrip", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this screen's type back into the shared static each time it resumes, in case it was
        // changed while this activity was in the background.
        if (-1 != type) {
            Constant.type = type + "";
        }
        // Only runs once the home tab has been created; setPosition is called on every resume.
        if (homeFragment != null && homeFragment instanceof HomeFragment) {
            ((HomeFragment) homeFragment).setPosition();
            if (oncreate) {
                oncreate = false;
            } else {
                // Reloads home data only if the speech setting changed while paused, for example
                // off at onPause and on now.
                if (isOpen != SettingUtil.getInstance().getTourTTsState())
                    ((HomeFragment) homeFragment).refreshData();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isOpen = SettingUtil.getInstance().getTourTTsState();
    }

    /**
     * Must run before any tab is selected, because it registers this activity as the listener and
     * fixes the tab order.
     */
    private void initBottomNavigationBar() {

        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setActiveColor(com.login.R.color.red)
                .setInActiveColor("#2B2B2B")
                .setBarBackgroundColor("#FFFFFFFF");
        badgeItem = new TextBadgeItem()
                .setBorderWidth(2)
                .setBorderColor(Color.BLUE)
                .setBackgroundColor(Color.RED)
                .setTextColor(Color.BLACK)
                .setGravity(Gravity.RIGHT | Gravity.TOP)
                .setAnimationDuration(2000)
                .setHideOnSelect(true)
                .setText("99");

        // The cart badge exists only when the cart list is non-empty; otherwise
        // shoppingCarBadgeItem stays null and the cart tab gets no badge. With 3 entries the badge
        // reads "3" and, unlike badgeItem, stays visible while the cart tab is selected.
        if (ShopCarFragment.allrealShopData.size() > 0) {
            shoppingCarBadgeItem = new TextBadgeItem()
                    .setBorderWidth(2)
                    .setBorderColor(Color.BLUE)
                    .setBackgroundColor(Color.RED)
                    .setTextColor(Color.BLACK)
                    .setGravity(Gravity.RIGHT | Gravity.TOP)
                    .setAnimationDuration(2000)
                    .setHideOnSelect(false)
                    .setText(ShopCarFragment.allrealShopData.size() + "");
        }
        shoppingCarItem = new BottomNavigationItem(R.mipmap.e_commerce_travelbook_market, "购物车")
                .setBadgeItem(shoppingCarBadgeItem);
        shouyeBadgeItem = new BottomNavigationItem(R.mipmap.e_commerce_preference_home, "首页");
        fenleiBadgeItem = new BottomNavigationItem(R.mipmap.e_commerce_sort, "分类");
        faxianBadgeItem = new BottomNavigationItem(R.mipmap.e_commerce_toupdate, "发现");
        myBadgeItem = new BottomNavigationItem(R.mipmap.e_commerce_personal_login, "我的");
        // The order here defines the indices 0 to 4 that onTabSelected switches on.
        bottomNavigationBar.addItem(shouyeBadgeItem).addItem(fenleiBadgeItem).addItem(faxianBadgeItem)
                .addItem(shoppingCarItem).addItem(myBadgeItem)
                .initialise();
        // Resize the tab views through the bar's private tab container
        Field[] fields = bottomNavigationBar.getClass().getDeclaredFields();
        // Tab views exist only after initialise, so this styling pass has to follow it; only the
        // field named mTabContainer is touched.
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            f.setAccessible(true);
            if (f.getName().equals("mTabContainer")) {
                try {
                    LinearLayout mTabContainer = (LinearLayout) f.get(bottomNavigationBar);
                    // Each tab: the container gets full width, a 56dp height and 12dp side
                    // padding, the title 10dip text with 10dp bottom padding, and the icon 25x25dp
                    // anchored bottom centre.
                    for (int j = 0; j < mTabContainer.getChildCount(); j++) {
                        View view = mTabContainer.getChildAt(j);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56));
                        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fixed_bottom_navigation_container);
                        frameLayout.setLayoutParams(layoutParams);
                        frameLayout.setPadding(DensityUtil.dip2px(12), DensityUtil.dip2px(0), DensityUtil.dip2px(12), DensityUtil.dip2px(0));

                        TextView textView = (TextView) view.findViewById(R.id.fixed_bottom_navigation_title);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        textView.setIncludeFontPadding(false);
                        textView.setPadding(0, 0, 0, DensityUtil.dip2px(10));

                        ImageView imageView = (ImageView) view.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                DensityUtil.dip2px(25),
                                DensityUtil.dip2px(25));
                        params.setMargins(0, 0, 0, 0);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        imageView.setLayoutParams(params);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilt by initShoppingcarNum whenever the cart count is redrawn.
     */
    TextBadgeItem shoppingCarBadgeItem;

    /**
     * Adds a fragment to the container the first time it is shown and afterwards only toggles
     * visibility, so fragments are never removed or recreated while switching tabs.
     */
    private void changFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            if (baseFragment != null) {
                transaction.hide(baseFragment).add(com.login.R.id.fragment_container, fragment).commit();
            } else {
                transaction.add(com.login.R.id.fragment_container, fragment).commit();

            }
        } else {
            transaction.hide(baseFragment).show(fragment).commit();
        }
        // Updated after the commit so the next switch hides this fragment.
        baseFragment = fragment;
    }

    @Override
    public void onTabSelected(int position) {
        switch (position) {
            case 0:
                // "isHome" is read from the launch extras once, when the home fragment is first
                // built; it also decides how onKeyDown treats the back key.
                if (homeFragment == null) {
                    Bundle bundle = this.getIntent().getExtras();
                    if (bundle != null) {
                        isHome = bundle.getBoolean("isHome", false);
                    }
                    homeFragment = HomeFragment.newInstance(isHome, "home");
                }
                changFragment(homeFragment);
                break;
            case 1:
                if (classifyFragment == null) {
                    classifyFragment = ClassifyFragment.newInstance("classif");
                }
                changFragment(classifyFragment);

                break;
            case 2:
                if (findFragment == null) {
                    findFragment = FindFragment.newInstance("find");
                }
                changFragment(findFragment);
                break;
            case 3:
                if (shopCarFragment == null) {
                    shopCarFragment = ShopCarFragment.newInstance("shopcar");
                }
                changFragment(shopCarFragment);
                break;
            case 4:
                if (myFragment == null) {
                    myFragment = MyFragment.newInstance("my");
                }
                changFragment(myFragment);
                break;
        }
    }

    @Override
    public void onTabUnselected(int position) {
        Debuglog.i("tabswitch", "onTabUnselected=" + position);
    }

    @Override
    public void onTabReselected(int position) {
        Debuglog.i("tabswitch", "onTabReselected=" + position);
    }

    /**
     * Updates the cart badge by removing all five items and adding them back in the original
     * order, so tab indices stay the same; nothing happens when the cart list is empty.
     */
    private void initShoppingcarNum() {
        if (ShopCarFragment.allrealShopData.size() > 0) {
            bottomNavigationBar.removeItem(shoppingCarItem);
            shoppingCarBadgeItem = new TextBadgeItem()
                    .setBorderWidth(2)
                    .setBorderColor(Color.BLUE)
                    .setBackgroundColor(Color.RED)
                    .setTextColor(Color.BLACK)
                    .setGravity(Gravity.RIGHT | Gravity.TOP)
                    .setAnimationDuration(2000)
                    .setHideOnSelect(false)
                    .setText(ShopCarFragment.allrealShopData.size() + "");
            shoppingCarItem = new BottomNavigationItem(R.mipmap.e_commerce_travelbook_market, "购物车")
                    .setBadgeItem(shoppingCarBadgeItem);
            bottomNavigationBar.removeItem(shouyeBadgeItem);
            bottomNavigationBar.removeItem(fenleiBadgeItem);
            bottomNavigationBar.removeItem(faxianBadgeItem);
            bottomNavigationBar.removeItem(myBadgeItem);
            bottomNavigationBar.addItem(shouyeBadgeItem).addItem(fenleiBadgeItem).addItem(faxianBadgeItem)
                    .addItem(shoppingCarItem).addItem(myBadgeItem)
                    .initialise();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // With isHome the back key is consumed and shows the exit dialog; every other key, and
        // back without isHome, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isHome) {
                flag = true;
                creatDialogOfExit();
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void creatDialogOfExit() {
        // On confirm, saves the map state, adds a usage record, stops the status and location
        // services, then closes the activities; the id passed to the callback is ignored.
        DialogShowLogic.showExitDialog("您即将退出，是否继续?", this, new ClickCallBack() {
            @Override
            public void onCallBack(int id) {

                MapDisplaySaveLogic.getInstance().saveMapStatus();
                StaticRecordLogic.getInstance().addRecord(100000015);
                AppStatusService.actionStop();
                LocationService.actionStop();
                ActivityUtils.close();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering makes a second pass skip the call.
        if (userInfoChageReceiver != null) {
            unregisterReceiver(userInfoChageReceiver);
            userInfoChageReceiver = null;
        }

    }

    /**
     * The theme and title colours are only stored here for other code to read; this class never
     * uses them itself.
     */
    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getTitleColor1() {
        return titleColor;
    }

    public void setTitleColor1(String titleColor) {
        this.titleColor = titleColor;
    }

    public class UserInfoChageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The three account actions refresh the avatar on home and the user info on mine, but
            // only for tabs already created; the casts hold because the fields are only ever
            // assigned those types.
            if ("user_id_change".equals(action) || "action.login.success".equals(action) || "user_info_change".equals(action)) {
                if (homeFragment != null) {
                    ((HomeFragment) homeFragment).fillUserImg();
                }
                if (myFragment != null) {
                    ((MyFragment) myFragment).fillUserInfo();
                }
            }

        }

    }
}
