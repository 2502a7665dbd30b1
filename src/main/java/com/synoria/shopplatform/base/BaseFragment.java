/*
 * Base fragment that wraps the subclass layout from setLayout in a ContentLayout, optionally under
 * an ActionBar, inside a vertical LinearLayout returned as the fragment view. Each onCreateView
 * rebuilds that wrapper, swaps in a fresh presenter, then calls initView with the inflated layout.
 * Progress uses one reused ProgressDialog guarded by a request flag, and the ContentLayout button
 * reaches subclasses through onReload.
 */
package com.synoria.shopplatform.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synoria.shopplatform.base.dialog.ProgressDialog;
import com.synoria.shopplatform.base.view.ActionBar;
import com.synoria.shopplatform.base.view.ContentLayout;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IBaseView, ContentLayout.OnBtnClickListener {
    protected P mPresenter;

    /**
     * 加载多弹框
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set when a show has been requested and cleared by hideProgress; it covers the gap before the
     * asynchronous show commit makes the dialog added.
     */
    private boolean mProgressRequested;
    private ActionBar actionBar;
    private boolean isNeedActionBar = false;
    private boolean isCreated;//View是否已经创建

    private ContentLayout contentLayout;
    private LinearLayout parentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance, so a recreated view reuses this value.
        isNeedActionBar = isNeedActionBar();

        isCreated = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the layout attributes on the XML root are not applied.
        View view = View.inflate(getContext(), setLayout(), null);

        parentView = new LinearLayout(getContext());
        parentView.setOrientation(LinearLayout.VERTICAL);
        parentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        contentLayout = new ContentLayout(getContext());
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setContentView(view);
        contentLayout.setOnBtnClickListener(this);
        if(isNeedActionBar) {
            actionBar = setActionBar();
            // The ActionBar instance outlives view recreation, so it is detached from the previous
            // wrapper first; adding a view that still has a parent throws IllegalStateException.
            if (actionBar.getParent() != null)
                ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        if(isNeedActionBar) {
            parentView.addView(actionBar);
            setActionBarStyle(actionBar);
        }

        parentView.addView(contentLayout);

        // When the view is recreated, the old presenter is detached and replaced, so each view
        // gets its own presenter.
        if (mPresenter != null)
            mPresenter.onDetachView();
        mPresenter = initPresenter();
        if (mPresenter != null)
            mPresenter.onAttachView(this);
        // Runs after the presenter is attached, so initView can already use mPresenter.
        initView(view);
        return parentView;
    }

    /**
     * 设置actionbar
     */
    protected final ActionBar setActionBar() {
        if (actionBar == null)
            actionBar = new ActionBar(getActivity());
        return actionBar;
    }

    public void onReload() {

    }

    /**
     * Routes the ContentLayout button callback to onReload, which does nothing until it is
     * overridden.
     */
    @Override
    public void onBtnClick() {
        onReload();
    }

    protected void showNetConnectionFailLayout(boolean show){
        contentLayout.showNetConnectionLayout(show);
    }

    protected void showNoRecordLayout(boolean show){
        contentLayout.showNoRecordLayout(show);
    }

    protected ActionBar getActionBar(){
        return actionBar;
    }

    public boolean isNeedActionBar(){
        return false;
    }

    public void setActionBarStyle(ActionBar actionBar){

    }

    /**
     * 取消掉加载框
     */
    void cancelProgressDialog() {
        mPresenter.clearDisposable();//清楚加载中的请求
    }

    @Override
    public void showProgress() {
        showProgress(false);
    }

    @Override
    public void showProgress(boolean isCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.newInstacne(getActivity());//加载中动画
            mProgressDialog.setCancelable(isCancelable);//点击边缘是否能消失
        }
        // Shows the dialog unless a request is already pending on a fragment manager or the dialog
        // is visible. Pending transactions are not flushed here, so the flag does the job that
        // isAdded does in the activities.
        if(!(mProgressRequested && mProgressDialog.getFragmentManager() != null)
                && (mProgressDialog.getDialog() == null || !mProgressDialog.getDialog().isShowing())){
            mProgressRequested = true;
            // Uses the fragment manager that hosts this fragment, not a child manager.
            mProgressDialog.show(getFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    public void hideProgress() {
        // Reset before the null check so that a stale request cannot block a later showProgress.
        mProgressRequested = false;
        if (mProgressDialog == null) return;
        if (mProgressDialog.isAdded())
            mProgressDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDetachView();
    }

    protected abstract void initView(View view);

    /**
     * 返回布局layout
     */
    public abstract int setLayout();

    protected abstract P initPresenter();
}
