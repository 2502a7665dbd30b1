/*
 * Delays a fragment's data loading until it both has a view and is visible to the user. Subclasses
 * supply the layout and set up the views. They receive loadData or cancelLoadData as the
 * user-visible hint turns on or off.
 */
package com.common.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    private View rootView;
    private boolean isViewCreated;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept after the view is destroyed, so a later onCreateView reuses
        // it; initView still runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutRes(), container, false);
        }
        initView(rootView);
        isViewCreated = true;
        // A hint set to true before the view existed skipped loading, so it is replayed here.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated) {
            if (isVisibleToUser) {
                loadData();
            } else {
                cancelLoadData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so hint changes made while there is no view trigger neither
        // loading nor cancelling.
        isViewCreated = false;
        super.onDestroyView();
    }

    //加载数据 (和 setUserVisibleHint 对应)
    public void loadData() {

    }

    //取消加载数据 (和 setUserVisibleHint 对应)
    public void cancelLoadData() {

    }

    //解析布局
    public abstract int getLayoutRes();

    //初始化控件
    public abstract void initView(View rootView);

}
