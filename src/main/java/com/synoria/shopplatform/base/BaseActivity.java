/*
 * Base screen for presenter-driven activities: on creation it locks portrait, registers itself
 * with ActivityManager, creates and attaches the presenter, then replaces the window content with
 * an optional ActionBar stacked above a ContentLayout. The setContentView overloads are rerouted
 * into that ContentLayout, so subclass layouts land below the bar and can be swapped for the
 * network-failure or no-record states. One reused ProgressDialog backs the IBaseView progress
 * calls. A touch outside a focused EditText closes the keyboard, and a re-login dialog clears
 * request headers and account state.
 */
package com.synoria.shopplatform.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synoria.shopplatform.base.dialog.BFinanceDialog;
import com.synoria.shopplatform.base.dialog.ProgressDialog;
import com.synoria.shopplatform.base.http.HttpUtil;
import com.synoria.shopplatform.base.manager.ActivityManager;
import com.synoria.shopplatform.base.util.AccountUtils;
import com.synoria.shopplatform.base.util.StatusUtils;
import com.synoria.shopplatform.base.view.ActionBar;
import com.synoria.shopplatform.base.view.ContentLayout;
import com.synoria.shopplatform.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements IBaseView, ContentLayout.OnBtnClickListener {
    /**
     * Created by initPresenter in onCreate and detached in onDestroy; it may be null.
     */
    protected T mPresenter;
    protected ProgressDialog mProgressDialog;
    private ActionBar actionBar;
    private boolean isNeedActionBar = false;
    private ContentLayout contentLayout;//Activity内容的容器界面
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityManager.Instance().pushActivity(this);//Activity入栈
        // The presenter is created before the content view is built, so initPresenter must not
        // look up views.
        mPresenter = initPresenter();
        // The hook is read once here, so a value it returns later has no effect on the layout
        // already built.
        isNeedActionBar = isNeedActionBar();
        if (mPresenter != null)
            mPresenter.onAttachView(this);
        StatusUtils.setFullToStatusBar(this);
        // Until this builds contentLayout, the overridden setContentView would throw a
        // NullPointerException, so subclasses call setContentView only after super.onCreate.
        initContentView(isNeedActionBar);
    }

    /**
     * 设置actionbar
     */
    protected final ActionBar setActionBar() {
        // Creates one ActionBar lazily and returns that same instance on every later call.
        if (actionBar == null)
            actionBar = new ActionBar(this);
        return actionBar;
    }

    /**
     * 初始化contentView
     */
    private void initContentView(boolean isNeedActionBar) {
        ViewGroup contentView = findViewById(android.R.id.content);

        // Clears anything already in the window content frame so that the wrapper built below is
        // its only child.
        contentView.removeAllViews();

        if(isNeedActionBar){
            actionBar = setActionBar();
        }

        contentLayout = new ContentLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setOnBtnClickListener(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if(isNeedActionBar) {
            linearLayout.addView(actionBar);
            // The style hook runs after the bar has been added to the layout, so an override sees
            // it already parented.
            setActionBarStyle(actionBar);
        }
        linearLayout.addView(contentLayout);

        contentView.addView(linearLayout);
    }
    /**
     * No-op hook that a subclass returning true from isNeedActionBar can override to configure the
     * bar.
     */
    public void setActionBarStyle(ActionBar actionBar){

    }

    protected abstract T initPresenter();

    public boolean isNeedActionBar(){
        return false;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params argument is not forwarded; only the view is handed to contentLayout.
        contentLayout.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        contentLayout.setContentView(layoutResID);
    }

    protected void showNetConnectionFailLayout(boolean show){
        contentLayout.showNetConnectionLayout(show);
    }

    protected void showNoRecordLayout(boolean show){
        contentLayout.showNoRecordLayout(show);
    }

    /**
     * Returns null unless isNeedActionBar returned true or setActionBar was called.
     */
    public ActionBar getMyActionBar(){
        return actionBar;
    }
    
    /**
     * 取消掉加载框
     */
    void cancelProgressDialog() {
        // Only clears the presenter's pending requests; hideProgress is what closes the dialog.
        mPresenter.clearDisposable();//清楚加载中的请求
    }

    @Override
    public void showProgress() {
        showProgress(false);
    }

    @Override
    public void showProgress(boolean isCancelable) {
        if (mProgressDialog == null) {
            // The cancelable flag is fixed when the dialog is first built, so a later call with a
            // different isCancelable does not change it.
            mProgressDialog = ProgressDialog.newInstacne(this);//加载中动画
            mProgressDialog.setCancelable(isCancelable);//点击边缘是否能消失
        }

        // Flushes queued fragment transactions so that isAdded below already reflects a show
        // committed by an earlier call, and the same dialog fragment is not added twice.
        getSupportFragmentManager().executePendingTransactions();
        if(!mProgressDialog.isAdded() && (mProgressDialog.getDialog() == null || !mProgressDialog.getDialog().isShowing())){//判断改对话框是否正在显示
            mProgressDialog.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog == null) return;
        // dismissAllowingStateLoss lets hiding succeed even after the activity has saved its
        // state.
        if (mProgressDialog.isAdded())
            mProgressDialog.dismissAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.Instance().outStackActivity(this);//activity出栈
        if (mPresenter != null)
            mPresenter.onDetachView();
    }


    protected boolean hideSoftInputFromWindow(View view) {
        // Returns false for a null view or when the input method is not active; otherwise returns
        // the result of the hide request.
        if (view == null) return false;
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null && im.isActive())
            return im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }

    //点击EditText空白区域隐藏键盘
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the start of a touch is checked, so a drag that begins inside the field keeps the
        // keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isHideInput(view, ev)) {
                HideSoftInput(view.getWindowToken());
                view.clearFocus();
            }
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }


    //点击EditText空白区域隐藏键盘
    private boolean isHideInput(View view, MotionEvent ev) {
        // For example, a field at window position (40, 200) that is 300 by 100 spans x 40 to 340
        // and y 200 to 300, so a tap at (100, 350) falls below it and returns true. The bounds are
        // strict, so a tap exactly on an edge counts as outside.
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], right = left
                    + view.getWidth(), bootom = top + view.getHeight();
            // 判断焦点位置坐标是否在空间内，如果位置在控件外，则隐藏键盘
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bootom) {
                // 点击位置如果是EditText的区域，忽略它，不收起键盘。
                return false;
            } else {
                return true;
            }
        }
        // If the focus is not on an EditText, or nothing has focus, the keyboard is not hidden.
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void HideSoftInput(IBinder token) {
        // A view that is not in a window has no token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a login notice. Pressing its button returns the stack to MainActivity, drops the
     * userId and token headers from HttpUtil's config, logs out through AccountUtils and then
     * closes the dialog.
     */
    public void showUserOtherLogin(String msg) {
        final BFinanceDialog bfinanceDialog = BFinanceDialog.newInstance("登录提示", msg,
                1);

        bfinanceDialog.setOnKnownBtnClickListener(new BFinanceDialog.OnKnownBtnClickListener() {
            @Override
            public void onKnownBtnClick(Bundle bundle) {
                ActivityManager.Instance().backToActivity(MainActivity.class);
                List<String> removeKey = new ArrayList<>();
                removeKey.add("userId");
                removeKey.add("token");
                HttpUtil.getInstance().startConfig().removeHeaders(removeKey);
                AccountUtils.loginOut();
                bfinanceDialog.dismiss();
            }
        });

        bfinanceDialog.show(getSupportFragmentManager(), "d");

    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // showing may hide it instead.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
