/*
 * Shows the goods of one sale slot in a two-column staggered grid with pull-to-refresh and
 * load-more. The slot start time arrives as a string of epoch milliseconds. It is sent to the
 * seckill goods service with a type, a page number and a page size of 20. Responses replace or
 * append the adapter data. A list handed to newInstance is shown first without a request. page and
 * type are shared by refresh and load-more, and a page shorter than 20 items marks the end of the
 * data.
 */
package com.synoria.shopplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.shopplatform.bean.SecKillBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.SeckillListActivity;
import com.synoria.shopplatform.ui.adapter.SeckillListAdapter;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.worldlist.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link SeckillListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SeckillListFragment extends BaseFragment {
	/**
	 * Bundle key for the slot time string, also used for the saved instance state.
	 */
	public static final String ARGUMENT = "argument";

	private String mArgument;

	/**
	 * Preloaded items, set only by the two-argument newInstance. As a plain field it is not
	 * restored after recreation, and loadData then fetches from the network.
	 */
	private List<SecKillBean> mList;

	private Context mActivity;
	private SeckillListAdapter seckillAdapter;
	private SmartRefreshLayout smartRefreshLayout;
	/**
	 * Zero-based index of the most recently requested page.
	 */
	private int page = 0;
	/**
	 * -1 means not yet resolved; a refresh fills it through getType.
	 */
	private int type = -1;
	/**
	 * Shared by all instances and unboxed in the comparison in onCreateView, so it must be
	 * assigned before any list view is created.
	 */
	public static Long currentSeckillTime;
	/**
	 * True when this fragment's slot is the current slot; it is passed to the adapter with each
	 * full data set.
	 */
	boolean isInTheSnap;

	public SeckillListFragment() {
	}

	public static SeckillListFragment newInstance(String argument,List<SecKillBean> list) {
		Bundle args = new Bundle();
		args.putString(ARGUMENT, argument);
		SeckillListFragment f = new SeckillListFragment();
		f.setArguments(args);
		f.mList=list;
		return f;
	}

	public static SeckillListFragment newInstance(String argument) {
		Bundle args = new Bundle();
		args.putString(ARGUMENT, argument);
		SeckillListFragment f = new SeckillListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			mArgument = args.getString(ARGUMENT);
		}
	}

	RecyclerView mRecyclerView;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_seckill_list, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.seckill_recycleview);
		smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
		// Restores the slot time written by onSaveInstanceState.
		if (savedInstanceState != null) {
			mArgument = savedInstanceState.getString(ARGUMENT);
		}

		// GAP_HANDLING_NONE stops the grid from moving items around to fill column gaps.
		StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		StaggeredDividerItemDecoration decoration = new StaggeredDividerItemDecoration(mActivity, 5);
		mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
		mRecyclerView.addItemDecoration(decoration);
		seckillAdapter = new SeckillListAdapter(mActivity);
		mRecyclerView.setAdapter(seckillAdapter);

		smartRefreshLayout.setEnableLoadMore(true);
		smartRefreshLayout.setEnableRefresh(true);
		smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				getData(false, true);
			}

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				getData(true, false);
			}
		});
		smartRefreshLayout.setEnableAutoLoadMore(true);
		isInTheSnap=(Long.parseLong(mArgument)==currentSeckillTime);
		loadData();
		return view;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARGUMENT, mArgument);
	}

	/**
	 * Uses the preloaded list when it has items, and otherwise starts a refresh request. A
	 * preloaded list with fewer than 20 items counts as the last page, so load-more closes at
	 * once.
	 */
	private void loadData() {
		if (mList != null && mList.size() > 0) {
			seckillAdapter.setDatas(mList,isInTheSnap);
			if (mList.size() < 20) {
				smartRefreshLayout.finishLoadMoreWithNoMoreData();
			}
		} else {
			getData(true, false);
		}
	}

	/**
	 * Each call here passes exactly one of refresh and loadMore as true. Refresh restarts at page
	 * 0. Load-more asks for the next page and undoes the step on failure: page 2 becomes 3 for the
	 * request and returns to 2 if it fails.
	 */
	private void getData(final boolean refresh, final boolean loadMore) {
		if (refresh) {
			page = 0;
			if (-1 == type) {
				type = getType();
			}
		}
		if (loadMore) {
			page++;
		}
		RetrofitManager.getInstance().getAccountService().getSeckillGoods(type, page, 20,Long.parseLong(mArgument))
				.enqueue(new Callback<BaseResultEntity<List<SecKillBean>>>() {
					@Override
					public void onResponse(Call<BaseResultEntity<List<SecKillBean>>> call, Response<BaseResultEntity<List<SecKillBean>>> response) {
						if (HttpURLConnection.HTTP_OK == response.code()) {
							BaseResultEntity<List<SecKillBean>> listBaseResultEntity = response.body();
							if (listBaseResultEntity != null) {
								if (listBaseResultEntity.getObj() != null) {
									List<SecKillBean> list = listBaseResultEntity.getObj();
									// A full page of 20 leaves load-more open; anything shorter
									// means there are no more pages.
									if (list.size() < 20) {
										smartRefreshLayout.finishLoadMoreWithNoMoreData();
									} else {
										smartRefreshLayout.setNoMoreData(false);
									}
								// A refresh replaces the adapter data; a load-more appends to it.
								if (refresh) {
										smartRefreshLayout.finishRefresh();
										seckillAdapter.setDatas(list,isInTheSnap);

								}
								if (loadMore) {
									smartRefreshLayout.finishLoadMore();
									seckillAdapter.addDatas(list);
								}
								return;
							}
						}
					}
					// A non-200 status, an empty body or a null payload takes the failure path, so
					// the spinner stops and the page step is rolled back.
					onFailure(call, null);
				}

					@Override
					public void onFailure(Call<BaseResultEntity<List<SecKillBean>>> call, Throwable t) {
						if (refresh) {
							smartRefreshLayout.finishRefresh(false);
						}
						if (loadMore) {
							if (page > 0) {
								page--;
							}
							smartRefreshLayout.finishLoadMore(false);
						}
					}
				});
		}

		/**
		 * Takes the id from a hosting SeckillListActivity. With any other host it returns -1, so
		 * type stays unresolved and is asked for again on the next refresh.
		 */
		private int getType () {
			FragmentActivity activity = getActivity();
			if (activity instanceof SeckillListActivity) {
				return ((SeckillListActivity) activity).getId();
			}
			return -1;
		}
	}
