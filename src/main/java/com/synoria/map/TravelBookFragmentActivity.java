/*
 * Hosts a travel-book search page with a single recommended-trips tab, a city selector, a
 * tap-to-search field and a toggle for local place names. Any work that calls CTopWnd is posted to
 * CommonApplication.zorroHandler. Results come back to the UI either through mHandler messages,
 * where LOCAL_IMAGE redraws the toggle and LOCAL resets the fragment, or through runOnUiThread.
 * The activity is registered on EventBus from onCreate to onDestroy. A SearchResultClickEvent
 * moves the map position and then refreshes the center name and the fragment, and an
 * EventViewController event can close the page.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.TravelBookRecommendFragment;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TravelBookFragmentActivity extends SearchBaseSlideFragmentActivity {
    /**
     * Written on the zorroHandler thread after setMapCenter posts, so for a while after each call
     * it may still hold the previous center name.
     */
    public String centerName;

    private EditText searchEdit;
    private ImageView localImg;
    private LinearLayout topSearch;
    private View viewTopSpace;
    private LinearLayout viewTop;
    private LinearLayout searchTopView;
    /**
     * Set on the zorroHandler thread in onResume and read in mHandler only after the LOCAL_IMAGE
     * message sent right after it.
     */
    private boolean isShowLocalButton;
    private TravelBookRecommendFragment recommend;
    /**
     * Message codes for mHandler: LOCAL_IMAGE redraws the toggle icon and LOCAL asks the recommend
     * fragment to reset.
     */
    private final int LOCAL_IMAGE = 5;
    private final int LOCAL = 6;
    private Context mContext;
    private LinearLayout ivClearSwitchView;
    private TextView cityValue;
    private LinearLayout llSelectCity;

    /**
     * Created without a Looper argument while the activity is built, so its messages run on the
     * main thread, where views may be touched; any other message code is ignored.
     */
    private   Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCAL_IMAGE:
                    // The toggle appears only when CTopWnd reports the local-address button should
                    // show, and its icon follows the saved on/off state.
                    if (isShowLocalButton) {
                        localImg.setVisibility(View.VISIBLE);
                        boolean localNameState = SettingUtil.getInstance().getShowLocalNameState();
                        if (localNameState)
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        else
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                    } else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
                case LOCAL:
                    // Needs recommend, which fillTab creates in onCreate before the toggle can be
                    // tapped.
                    recommend.resetData();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("TravelBook");
        EventBus.getDefault().register(this);

        llSelectCity = (LinearLayout) findViewById(com.synoria.worldlist.R.id.llselect_city);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        llSelectCity.setVisibility(View.VISIBLE);
        // The city row is handled in onClick, which opens SwitchCityActivity.
        llSelectCity.setOnClickListener(this);
        viewTop = (LinearLayout) findViewById(R.id.view_top);
        searchTopView = (LinearLayout) findViewById(com.synoria.worldlist.R.id.search_top_view);
        topSearch = (LinearLayout) findViewById(com.synoria.worldlist.R.id.top_search);
        ivClearSwitchView = (LinearLayout) findViewById(R.id.iv_clear_switch_view);
        ivClearSwitchView.setVisibility(View.GONE);
        viewTopSpace = findViewById(com.synoria.worldlist.R.id.view_top_space);
        cityValue = (TextView) findViewById(com.synoria.worldlist.R.id.tvcity_value);
        viewTop.setBackgroundColor(getResources().getColor(R.color.white));
        searchTopView.setVisibility(View.GONE);
        topSearch.setVisibility(View.VISIBLE);
        viewTopSpace.setVisibility(View.VISIBLE);
        mContext = this;

        // searchIcon and searchTitle are fields set up by the superclass.
        searchIcon.setVisibility(View.VISIBLE);

        searchTitle.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        // With no cursor and no focus, a tap never brings up the keyboard and instead reaches
        // onClick, which opens MoreSearchActivity.
        searchEdit.setCursorVisible(false);
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        setMapCenter();
        fillTab();
        // Only one fragment is added, so the tab strip is hidden.
        setTabLayoutGone();
        searchEdit.setText(getString(R.string.sTravelBookSearchTip));
        showSearchTitle(getString(R.string.sTravelBookSearchTip));
	}

    @Override
    public void setMapCenter() {
        // The center label is filled right away from this position, while centerName is fetched
        // later on the zorroHandler thread.
        mPoint = CTopWnd.GetPosition();
        MapCenterLogic.getInstance().SetMapCenterName(this, mPoint, nearbyTitleTv,cityValue);

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                centerName = CTopWnd.GetSearchCenterName();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first runs dealBackLogic, and the key is still passed to super so the default back
        // handling also happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JumpUtils.dealBackLogic(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Subscribe
    public void onEventMainThread(EventViewController event) {
        if(null == event) return;
        // The page closes only when the event asks for the list page to finish.
        if(event.isFinishListPage()) finish();
    }

    @Subscribe
    public void onEventMainThread(final SearchResultClickEvent bean) {
        if (null == bean) return;
        // CTopWnd is moved to the tapped result on the zorroHandler thread, and only after that is
        // the UI refresh queued. This way GetMapCenterPackageId, setMapCenter and flushData all
        // see the new position.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosition(bean.getX(), bean.getY());
                CTopWnd.SetPosStyle(2);
                CTopWnd.SetLevel(6);
                CTopWnd.SetMode(0);
                CTopWnd.SetAngle(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
                        setMapCenter();
                        // Guards against an event arriving before fillTab has created the
                        // fragment.
                        if(null != recommend) {
                            recommend.flushData();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so a finished activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    private void fillTab() {
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        // The icon and the edit field both lead to the same search page through onClick.
        searchIcon.setOnClickListener(this);

        setOffscreenPageLimit(3);
        List<Fragment> fragments = new ArrayList<>();
        recommend = new TravelBookRecommendFragment();
        // The flag 2 is passed through to the fragment unchanged.
        recommend.setFlagType(2);
        fragments.add(recommend);

        // isDayNight chooses the day icon selector, otherwise the night one; the tab label is the
        // same in both cases.
        if (DateUtils.isDayNight()) {
            if (VersionDef.RELEASE_VERSION) {
                setFragmentTabs(fragments, new int[]{R.drawable.selector_recommended_trip}, new int[]{R.string.sRecommended}, null, 0);
            } else {
                setFragmentTabs(fragments, new int[]{R.drawable.selector_recommended_trip}, new int[]{R.string.sRecommended}, null, 0);
            }
        } else {
            if (VersionDef.RELEASE_VERSION) {
                setFragmentTabs(fragments, new int[]{R.drawable.selector_recommended_trip_night}, new int[]{R.string.sRecommended}, null, 0);
            } else {
                setFragmentTabs(fragments, new int[]{R.drawable.selector_recommended_trip_night}, new int[]{R.string.sRecommended}, null, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handles its own view ids first, and the cases below handle only this
        // page's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backBtn:
                JumpUtils.dealBackLogic(mContext);
                finish();
                break;
            case com.synoria.worldlist.R.id.llselect_city:{
                SwitchCityActivity.actionStart(this);
            }
                break;
            case R.id.search_edit:
            case R.id.search_icon:
                Intent intent = new Intent(mContext, MoreSearchActivity.class);
                // MoreSearchActivity receives the category 506 and this page's name as the input
                // page.
                intent.putExtra("category", 506);
                intent.putExtra("inputPage", "TravelBookFragmentActivity");
                startActivity(intent);;
                break;
            case R.id.local_img:
                // Flips the saved state and swaps the icon at once on the UI thread, then sets
                // CTopWnd preference 4 on the zorroHandler thread. LOCAL is sent only after that,
                // so the reset sees the new value. For example, with the state on, it saves false,
                // shows the off icon, calls setPrefValue(4, 0, false) and then resetData.
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.currState=0;
        // Each resume asks CTopWnd again whether to show the local button, so the toggle reflects
        // changes made on other pages.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMAGE);
            }
        });
    }


}
