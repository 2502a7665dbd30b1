package com.synoria.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.synoria.map.SwipeBackTopActivity;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SwipeBackActivityBase;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

/**
 * Base of the screens that close with a swipe from the left edge: the content is wrapped in a
 * SwipeBackLayout once the subclass has set it. Like the other base screens it records the
 * time spent on a page named with setPageName.
 */
public class SwipeBackActivity extends SwipeBackTopActivity implements SwipeBackActivityBase {

    private SwipeBackLayout mSwipeBackLayout;
    private long createTime;
    private String pageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.slide_base, null);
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
