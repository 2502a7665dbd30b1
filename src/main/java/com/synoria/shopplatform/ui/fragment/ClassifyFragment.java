/*
 * Shows a two-pane category browser: a left list of top-level categories and a right list of
 * subcategories, both filled by getData from the category service. Loading id 0 fills the left
 * list and the children of its first entry, while any other id replaces only the right list and
 * scrolls it to the top. Tapping a left row, or over-scrolling the refresh layout far enough at
 * its header or footer, goes through changeSelect, which moves the selection, centres the target
 * row and fetches that category's children. Tapping a subcategory opens search results, and the
 * title opens search.
 */
package com.synoria.shopplatform.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.SearchActivity;
import com.synoria.shopplatform.ui.activity.SearchResultActivity;
import com.synoria.shopplatform.ui.adapter.ClassifyBaseTypeAdapter;
import com.synoria.shopplatform.ui.adapter.ClassifyDefiniteTypeAdapter;
import com.synoria.utils.ToastUtils;
import com.synoria.worldlist.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能描述：发现的分类
 */
public class ClassifyFragment extends BaseFragment implements View.OnClickListener{
    /**
     * The hosting activity, captured in onCreate; used for the adapters, toasts and starting
     * activities.
     */
    private Context mContext;
    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    private View view;
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    public static final String ARGUMENT = "argument";
    public static final int PAGE_POSITION = 1;
    private String mArgument;
    private LinearLayoutManager baseTypeManager;
    private ClassifyBaseTypeAdapter baseTypeAdapter;
    private LinearLayoutManager typeManager;
    private ClassifyDefiniteTypeAdapter typeAdapter;
    private RecyclerView baseRecycle;
    private RecyclerView typeRecycle;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Top-level categories from the id 0 load. changeSelect indexes it by adapter position to find
     * the id to fetch, so its order must match the left adapter's rows.
     */
    private List<CategoryRsp> list = new ArrayList<>();
    /**
     * Latch that lets one over-scroll pull trigger at most one previous or next call; it is reset
     * only when the header or footer offset returns to 0.
     */
    private boolean change = true;

    /**
     * The argument is stored in the fragment's arguments bundle rather than a field, so it is
     * still available after the system recreates the fragment.
     */
    public static ClassifyFragment newInstance(String argument) {
        ClassifyFragment fragment = new ClassifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle !=null){
            mArgument = bundle.getString(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_classify, container, false);
        initView();
        // Id 0 requests the top-level categories. The request is asynchronous, but its callback
        // uses both adapters, so initView must have run before it.
        getData(0);
        return view;
    }

    //分类数据加载
    private void getData(int id){
        // The callback branches on the captured id: 0 rebuilds both panes, and any other id is a
        // subcategory load that touches only the right pane.
        RetrofitManager.getInstance().getAccountService().categoryData(id).enqueue(new Callback<BaseResultEntity<List<CategoryRsp>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<CategoryRsp>>> call, Response<BaseResultEntity<List<CategoryRsp>>> response) {
                // Only HTTP 200 is handled; other codes, or a null or empty list, leave both panes
                // unchanged.
                if (200 == response.code()){
                    List<CategoryRsp> categoryRsps = response.body().getObj();
                    if (categoryRsps!=null&&categoryRsps.size()>0){
                        if (id == 0){
                            list.clear();
                            list.addAll(categoryRsps);
                            // The first top-level category's children are shown at once; if it has
                            // none, the right pane keeps its earlier content.
                            List<CategoryRsp> under = list.get(0).getChild();
                            baseTypeAdapter.setData(list);
                            if (under!=null&&under.size()>0){
                                typeAdapter.setData(under);
                            }
                        }else {
                            typeAdapter.setData(categoryRsps);
                            // If the first visible row is past index 0, jump straight to the top.
                            // Otherwise row 0 may be partly scrolled off: with a top of -30,
                            // scrollBy(0, -30) brings it fully into view, and with a top of 0
                            // nothing moves.
                            int pos = typeManager.findFirstVisibleItemPosition();
                            if (pos>0){
                                typeRecycle.scrollToPosition(0);
                            }else {
                                View top_childView = typeRecycle.getChildAt(0);
                                if (null != top_childView) {
                                    int k = top_childView.getTop();
                                    typeRecycle.scrollBy(0, k);
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<CategoryRsp>>> call, Throwable t) {
                String msg = t.getMessage();
                // On a network failure the user only sees a load-failed toast, and the panes keep
                // what they already showed.
                ToastUtils.showToast(mContext, com.login.R.string.sLoadFailed);
            }
        });
    }


    private void initView() {
        // The title view is handled by onClick, which opens search.
        view.findViewById(com.login.R.id.title).setOnClickListener(this);

        baseRecycle = (RecyclerView) view.findViewById(R.id.recycle_base_type);
        baseTypeManager = new LinearLayoutManager(mContext);
        baseRecycle.setLayoutManager(baseTypeManager);
        baseTypeAdapter = new ClassifyBaseTypeAdapter(mContext);
        baseRecycle.setAdapter(baseTypeAdapter);
        // Taps pass direction false, so changeSelect only calls cancelSelect on the old row's view
        // instead of the adapter's changeSelect used by the over-scroll path.
        baseTypeAdapter.setOnClickListener(new ClassifyBaseTypeAdapter.onClickListener() {
            @Override
            public void onClickListener(int currentPosition, int targetPosition) {
                changeSelect(currentPosition,targetPosition,false);
            }
        });



        typeRecycle = (RecyclerView) view.findViewById(R.id.recycle_type);
        typeManager = new LinearLayoutManager(mContext);
        typeRecycle.setLayoutManager(typeManager);
        typeAdapter = new ClassifyDefiniteTypeAdapter(mContext);
        // Opens search results with the name of the callback's second argument as the "key" extra;
        // the tapped category itself is not used.
        typeAdapter.setOnClickListener(new ClassifyDefiniteTypeAdapter.onClickListener() {
            @Override
            public void onClickListener(CategoryRsp category, CategoryRsp first) {
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                intent.putExtra("key",first.getName());
                mContext.startActivity(intent);
            }
        });
        typeRecycle.setAdapter(typeAdapter);

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        // Refresh and load-more are off and pure scroll mode is on, so header and footer pulls
        // only bounce. The moving callbacks below reuse that pull distance as a gesture to switch
        // top-level category.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnablePureScrollMode(true);
        smartRefreshLayout.setEnableOverScrollBounce(true);
        smartRefreshLayout.setEnableOverScrollDrag(true);
        smartRefreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Fires previous once after the header is released (isDragging false) with an
                // offset of at least 40. For a pull to 80, the spring-back passes 80, 60, 40: only
                // the first of those triggers, and the latch stays closed until the offset reaches
                // 0.
                if (offset == 0)
                    change = true;
                if (!isDragging&&offset>=40&&change){
                    change = false;
                    previous();
                }
            }
            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {}
            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {}
            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {}
            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {
                if (offset == 0)
                    change = true;
                // Same latch as the header, but the footer needs an offset of at least 60 and
                // moves to the next category.
                if (!isDragging&&offset>=60&& change){
                    change = false;
                    next();
                }
            }
            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {}
            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {}
            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {}
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {}
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {}
            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {}
        });
    }

    //切换状态
    private void changeSelect(int currentPosition, int targetPosition, boolean direction){
        // With direction true, the adapter's changeSelect gets both row views and the target
        // position; otherwise only the current row's highlight is cancelled.
        int parentHeight = baseRecycle.getHeight();
        View currentChild = baseTypeManager.findViewByPosition(currentPosition);
        View targetChild = baseTypeManager.findViewByPosition(targetPosition);
        if (direction){
            baseTypeAdapter.changeSelect(currentChild,targetChild,targetPosition);
        }else {
            baseTypeAdapter.cancelSelect(currentChild);
        }

        // Centres the target row, assuming every row is as tall as the top visible one. Example:
        // parent 1000, row 100, top position 2, target 7 gives 5*100 - 450 = 50, so the list
        // scrolls down 50 and the target's top lands at 450.
        int topPosition = baseTypeManager.findFirstVisibleItemPosition();
        View top_childView = baseTypeManager.findViewByPosition(topPosition);
        int topHeight = top_childView.getHeight();
        int length = (targetPosition-topPosition)*topHeight - (parentHeight-topHeight)/2;
        baseRecycle.smoothScrollBy(0,length);
        // Loads the subcategories of the newly targeted top-level category; the response replaces
        // the right pane.
        getData(list.get(targetPosition).getId());
    }

    //向前切换
    private void previous(){
        if (baseTypeAdapter==null)
            return;
        if (baseTypeAdapter.getItemCount()<=0)
            return;
        // The current selection comes from the adapter; at the first row, previous does nothing.
        int currentPosition = baseTypeAdapter.getSelect();
        if (currentPosition>0){
            changeSelect(currentPosition,currentPosition-1,true);
        }
    }

    //向后切换
    private void next(){
        if (baseTypeAdapter==null)
            return;
        if (baseTypeAdapter.getItemCount()<=0)
            return;
        int currentPosition = baseTypeAdapter.getSelect();
        // At the last row, next does nothing, so an over-scroll past the end is ignored.
        if (currentPosition<baseTypeAdapter.getItemCount()-1){
            changeSelect(currentPosition,currentPosition+1,true);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == com.login.R.id.title){
            // Only the title view is registered with this listener in initView.
            mContext.startActivity(new Intent(mContext,SearchActivity.class));
        }
    }
}
