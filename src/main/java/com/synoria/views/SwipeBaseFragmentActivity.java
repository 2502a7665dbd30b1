package com.synoria.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SwipeBackActivityBase;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

/**
 * Fragment-hosting base of the screens that close with a swipe from the left edge. The content
 * is wrapped in a SwipeBackLayout after the subclass has set it, unless the subclass attached
 * its own (as SwipeBackMapActivity does). The screen is registered in ActivityUtils and themed
 * like the other base screens, and the time spent on a page named with setPageName is recorded.
 */
public class SwipeBaseFragmentActivity extends FragmentActivity implements SwipeBackActivityBase {

    private SwipeBackLayout mSwipeBackLayout;
    private long createTime;
    private String pageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        createTime = System.currentTimeMillis();
        mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.slide_base, null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Tools.setLocal(newBase));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
            RecordTools.insertPageRecord(pageName, System.currentTimeMillis() - createTime);
            pageName = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.remove(this);
    }

    /** A non-empty name makes the next onPause store one stay-time record, in release builds. */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
