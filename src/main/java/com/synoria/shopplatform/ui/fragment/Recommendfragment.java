/*
 * Shows one menu bar's goods in a two-column grid that loads 20 items per page as the user reaches
 * the bottom. newInstance stores the menu bar id and a count in the arguments, and onCreate reads
 * them. onCreateView builds the grid with a footer row and a scroll listener, and
 * onActivityCreated then starts the first page. The listener and the request callbacks share page
 * and isCanLoadingMore, so a bottom scroll starts no new request while one is pending.
 */
package com.synoria.shopplatform.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.common.adapters.HeardAndFootWrapper;
import com.synoria.shopplatform.ui.adapter.RecommendAdapter;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.utils.Debuglog;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推荐页面
 */
public class Recommendfragment extends BaseFragment {

    public static final String ARGUMENT = "argument";
    public static final String ARGUMENTNUM = "argumentnum";
    /**
     * Count read from ARGUMENTNUM; a value of 4 limits each page shown to four items.
     */
    int iNum;
    private Activity mActivity;
    /**
     * Stays -1 until the arguments supply a menu bar id. While it is -1, loadData shows no more
     * data and sends nothing.
     */
    private int mArgument = -1;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private RecyclerView mRecyclerView;
    private boolean isCanLoadingMore = false;
    private List<MenubarGoodsRsp> mList = new ArrayList<MenubarGoodsRsp>();
    private RecommendAdapter mAdapter;
    private int page = 0;
    private TextView footTv;
    private View footerView;

    public Recommendfragment() {
    }

    public static Recommendfragment newInstance(int argument, int num) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT, argument);
        arguments.putInt(ARGUMENTNUM, num);
        Recommendfragment bottomFragment6 = new Recommendfragment();
        bottomFragment6.setArguments(arguments);
        return bottomFragment6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so that onCreateView can inflate the footer and build the adapter.
        if (getActivity() != null) {
            mActivity = getActivity();
        }
        if (getArguments() != null) {
            mArgument = getArguments().getInt(ARGUMENT);
            iNum = getArguments().getInt(ARGUMENTNUM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);

        //底部更多
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(R.id.more_text);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RecommendAdapter(mActivity, mList);
        mHeardAndFootWrapper = new HeardAndFootWrapper(mAdapter);
        mHeardAndFootWrapper.addFootView(footerView);
        mAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenubarGoodsRsp detailEntries, int position) {
                // Unlike MyFragment, this passes the adapter's own list to the detail screen
                // unchanged, together with the tapped position.
                Intent it = new Intent(mActivity, ProductDetailActivity.class);

                List<MenubarGoodsRsp> gradeDetailsEntries = mAdapter.getDatas();
                Bundle budle = new Bundle();
                budle.putSerializable("product", (Serializable) gradeDetailsEntries);
                budle.putInt("position", position);
                it.putExtras(budle);
                startActivity(it);
            }
        });
        mRecyclerView.setAdapter(mHeardAndFootWrapper);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(mActivity, 5));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At the bottom of the list, a request starts only if the last response left
                // paging on. The flag is cleared first so repeated scroll events do not queue
                // duplicates.
                if (!recyclerView.canScrollVertically(1)) {
                    Debuglog.i("recyctobottom", "onListBottom");

                    if (isCanLoadingMore) {
                        isCanLoadingMore = false;
                        footerView.setVisibility(View.VISIBLE);
                        footTv.setText(com.login.R.string.loading);
                        loadData(true);
                    }

                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page loads here, after the view exists, because loadData writes to footTv.
        loadData(false);

    }

    /**
     * 作用 ：商品列表
     */
    private void loadData(final boolean isLoadMore) {
        // A first-page load clears the adapter's backing list and restarts at page 0.
        if (!isLoadMore) {
            mList.clear();
            page = 0;
        }
        // With no menu bar id, nothing is requested and paging stays off.
        if (mArgument == -1) {
            footTv.setText(com.login.R.string.sNoMoreData);
            isCanLoadingMore = false;
            return;
        }
        this.isCanLoadingMore = false;
        Call<BaseResultEntity<List<MenubarGoodsRsp>>> followEntryCall = RetrofitManager.getInstance().getAccountService().menubarData(mArgument, page, 20);
        followEntryCall.enqueue(new Callback<BaseResultEntity<List<MenubarGoodsRsp>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Response<BaseResultEntity<List<MenubarGoodsRsp>>> response) {
                // Same paging rules as MyFragment: a null list or fewer than 20 items ends paging,
                // and page advances only on a non-null list.
                if (200 == response.code()) {
                    List<MenubarGoodsRsp> gradeDetailsEntries = response.body().getObj();
                    List<MenubarGoodsRsp> gradeNum4Entries = new ArrayList<>();

                    isCanLoadingMore = true;
                    if (null != gradeDetailsEntries) {
                        page++;
                        if (gradeDetailsEntries.size() < 20) {
                            footTv.setText(com.login.R.string.sNoMoreData);
                            isCanLoadingMore = false;
                        }
                        // With iNum 4 and a full page of 20, only items 0 to 3 are shown, yet page
                        // still advances and paging stays on. The next bottom scroll therefore
                        // adds the first four of the following page. Lists of four or fewer pass
                        // through unchanged.
                        if (iNum == 4) {
                            if (gradeDetailsEntries.size() > 4) {
                                gradeNum4Entries.addAll(gradeDetailsEntries.subList(0, 4));
                                gradeDetailsEntries = gradeNum4Entries;
                            }
                        }
                        mAdapter.addDatas(isLoadMore, gradeDetailsEntries);
                    } else {
                        footTv.setText(com.login.R.string.sNoMoreData);
                        isCanLoadingMore = false;
                    }
                    mHeardAndFootWrapper.notifyDataSetChanged();
                } else {
                    // A non-200 response re-arms paging only for a load-more, so scrolling to the
                    // bottom again retries the same page.
                    footTv.setText(com.login.R.string.sLoadFailed);
                    isCanLoadingMore = isLoadMore;
                    mHeardAndFootWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Throwable t) {
                // A failed first page stops paging for good in this fragment, since only
                // onActivityCreated starts a first-page load.
                footTv.setText(com.login.R.string.sLoadFailed);
                mHeardAndFootWrapper.notifyDataSetChanged();
                if (isLoadMore) {
                    isCanLoadingMore = true;
                } else {
                    isCanLoadingMore = false;
                }
                t.getMessage();
            }
        });
    }
}
