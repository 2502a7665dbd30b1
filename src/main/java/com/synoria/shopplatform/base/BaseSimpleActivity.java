/*
 * Base activity that pairs a presenter with a window whose content frame holds a FrameLayout: a
 * status_view strip that starts hidden, with a ContentLayout on top that receives every
 * setContentView call. Subclasses choose immersive mode through initStatusFull. They can switch
 * later with openStatusFull or closeStatusFull, which change window flags and the strip's
 * visibility and background. Lifecycle work matches the other base activity: ActivityManager stack
 * registration, presenter attach and detach, a reused ProgressDialog, and a re-login dialog that
 * clears headers and account state.
 */
package com.synoria.shopplatform.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.synoria.shopplatform.base.dialog.BFinanceDialog;
import com.synoria.shopplatform.base.dialog.ProgressDialog;
import com.synoria.shopplatform.base.http.HttpUtil;
import com.synoria.shopplatform.base.manager.ActivityManager;
import com.synoria.shopplatform.base.util.AccountUtils;
import com.synoria.shopplatform.base.util.StatusUtils;
import com.synoria.shopplatform.base.view.ContentLayout;
import com.synoria.shopplatform.base.view.StatusView;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSimpleActivity<T extends BasePresenter> extends AppCompatActivity implements IBaseView {
    protected T mPresenter;
    protected ProgressDialog mProgressDialog;

    private ContentLayout contentLayout;//Activity内容的容器界面

    /**
     * Static, so one timestamp is shared by every instance of every subclass.
     */
    private static long lastClickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityManager.Instance().pushActivity(this);//Activity入栈
        // Created before the content frame exists, so initPresenter must not look up views.
        mPresenter = initPresenter();
        if (mPresenter != null)
            mPresenter.onAttachView(this);
        // initStatusFull is called again inside initContentView, so both calls must give the same
        // answer or the window flags and the status bar setup disagree.
        if (initStatusFull())
            setStatus();
        // Until this runs contentLayout is null, so subclasses call setContentView only after
        // super.onCreate.
        initContentView();
        if (isRemoveBackground()) {
            // The default isRemoveBackground returns true, which leaves the window with no
            // background drawable unless a subclass returns false.
            getWindow().setBackgroundDrawable(null);
        }
    }

    protected abstract T initPresenter();

    /**
     * 是否当前页面使用沉浸式状态栏(children you can use
     * like this:{@link #closeStatusFull(android.graphics.drawable.Drawable)}
     * ,{@link #closeStatusFull(int)}, {@link #openStatusFull()}
     * ,{@link #openStatusFull(int)}
     */
    protected abstract boolean initStatusFull();

    protected void closeStatusFull(Drawable drawable) {
        // Below KitKat the window flags stay as they are and only the strip changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // status_view exists only after initContentView, so both closeStatusFull overloads need
        // super.onCreate to have finished.
        findViewById(R.id.status_view).setVisibility(View.VISIBLE);
        findViewById(R.id.status_view).setBackground(drawable);
    }

    /**
     * Same steps as the Drawable overload, but fills the strip with a color value.
     */
    protected void closeStatusFull(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        findViewById(R.id.status_view).setVisibility(View.VISIBLE);
        findViewById(R.id.status_view).setBackgroundColor(color);
    }

    /**
     * 打开沉浸式状态栏
     */
    protected void openStatusFull() {
        // Reverses closeStatusFull: hides the strip, applies the same flags as setStatus, then
        // calls StatusUtils.setFullToStatusBar.
        findViewById(R.id.status_view).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//状态栏透明
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        }
        StatusUtils.setFullToStatusBar(this);
    }

    /**
     * 打开沉浸式状态栏, 模式 1 为深色图标，-1 为白色状态栏
     *
     * @param mode 颜色模式
     */
    protected void openStatusFull(int mode) {
        findViewById(R.id.status_view).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//状态栏透明
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        }
        StatusUtils.setFullToStatusBar(this);
        //动态修改状态栏图标颜色
        if (mode == 1)
            StatusUtils.setStatusBarDarkFont(this, true);
        // Checked separately from mode 1, so any value other than 1 and -1 gets only the base
        // immersive setup above.
        if (mode == -1) {
            // The white color comes from the com.login resource package rather than this app's R.
            StatusUtils.setStatusBarColor(BaseSimpleActivity.this, getResources().getColor(com.login.R.color.white));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.Instance().outStackActivity(this);//activity出栈
        if (mPresenter != null)
            mPresenter.onDetachView();
    }

    protected boolean hideSoftInputFromWindow(View view) {
        if (view == null) return false;
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null && im.isActive())
            return im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }

    /**
     * 取消掉加载框
     */
    protected void cancelProgressDialog() {
        // Only clears the presenter's pending requests; hideProgress is what closes the dialog.
        mPresenter.clearDisposable();//清楚加载中的请求
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params is not forwarded, so contentLayout receives the view alone.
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

    @Override
    public void showProgress() {
        showProgress(false);
    }

    /**
     * 显示正在加载
     *
     * @param isCancelable 点击边缘是否能消失
     */
    @Override
    public void showProgress(boolean isCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.newInstacne(this);//加载中动画
            mProgressDialog.setCancelable(isCancelable);//点击边缘是否能消失
        }

        // Flushes pending transactions so isAdded sees a show committed by an earlier call and the
        // fragment is not added twice; isCancelable applies only when the dialog is first built.
        getSupportFragmentManager().executePendingTransactions();
        if (!mProgressDialog.isAdded() && (mProgressDialog.getDialog() == null || !mProgressDialog.getDialog().isShowing())) {//判断改对话框是否正在显示
            mProgressDialog.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog == null) return;
        if (mProgressDialog.isAdded())
            mProgressDialog.dismissAllowingStateLoss();
    }

    /**
     * Returns true when called within 1000 ms of the last accepted call, and only accepted calls
     * move lastClickTime. Example: after a call accepted at 5000 ms, a call at 5600 gives 600 and
     * returns true with lastClickTime still 5000. A call at 6100 then gives 1100, returns false
     * and stores 6100. A difference of 0 or less, from the same millisecond or a clock set back,
     * is accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //点击EditText空白区域隐藏键盘
    private boolean isHideInput(View view, MotionEvent ev) {
        // A tap counts as inside only when it is strictly within the field's window bounds. For a
        // field at (0, 100) sized 200 by 50, a tap at (200, 120) is on the right edge, so the
        // method returns true.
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
        return false;
    }

    private void HideSoftInput(IBinder token) {
        // A null token means the view is not in a window, so nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 重新登录提示框
     *
     * @param msg
     */
    public void showUserOtherLogin(String msg) {
        // Pressing the dialog button unwinds to MainActivity, drops the userId and token headers,
        // logs out through AccountUtils and closes the dialog, in that order.
        final BFinanceDialog bfinanceDialog = BFinanceDialog.newInstance("登录提示", msg, 1);

        bfinanceDialog.setOnKnownBtnClickListener(new BFinanceDialog.OnKnownBtnClickListener() {
            @Override
            public void onKnownBtnClick(Bundle bundle) {
                ActivityManager.Instance().backToActivity(MainActivity.class);
                List<String> removeKey = new ArrayList<>();
                removeKey.add("userId");
                removeKey.add("token");
                HttpUtil.getInstance().startConfig().removeHeaders(removeKey);//清除请求头
                AccountUtils.loginOut();
                bfinanceDialog.dismiss();
            }
        });

        bfinanceDialog.show(getSupportFragmentManager(), "d");

    }

    /**
     * 设置透明状态栏
     */
    private void setStatus() {
        // On KitKat and later this drops translucent status, asks the window to draw system bar
        // backgrounds from Lollipop on, and lays content out in screen coordinates; older versions
        // are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//状态栏透明
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    /**
     * 初始化contentView
     */
    private void initContentView() {
        // Repeats the initStatusFull check from onCreate and applies StatusUtils before the frame
        // is built.
        if (initStatusFull())
            StatusUtils.setFullToStatusBar(this);

        ViewGroup contentView = findViewById(android.R.id.content);

        // Removes whatever the content frame already holds so the FrameLayout below is its only
        // child.
        contentView.removeAllViews();

        contentLayout = new ContentLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout framentLayout = new FrameLayout(this);
        StatusView statusView = new StatusView(this);
        statusView.setId(R.id.status_view);
        statusView.setBackgroundColor(ContextCompat.getColor(this, com.login.R.color.transparent));
        statusView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FrameLayout draws later children on top, so contentLayout is added after the strip and
        // overlaps it at the top-left.
        framentLayout.addView(statusView);
        framentLayout.addView(contentLayout);

        contentView.addView(framentLayout);//透明状态栏view
        // The strip starts hidden, and closeStatusFull is what makes it visible.
        findViewById(R.id.status_view).setVisibility(View.GONE);
    }

    /**
     * 是否移除背景
     * @return boolean true 默认移除
     */
    protected boolean isRemoveBackground(){
        return true;
    }

}
