/*
 * Base fragment that wraps a RecyclerView together with a progress bar, a no-result view and a
 * reload tap target. onCreateView inflates the layout, and initView binds the views, hooks the
 * fail layout to onReLoad and installs the subclass's layout manager and adapter. The state
 * methods switch visibility among the progress bar, the no-result view and the list. Reaching the
 * end of the list after a scroll calls onBottom.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.worldlist.R;

/**
 * Encapsulated RecycleView
 */
public abstract class BaseRecycleViewListFragment extends Fragment{
	View noResultView;
	TextView firstTooltipTv;
	TextView secondTooltipTv;
	ProgressBar progressBar;
	View loadFailView;


    private RecyclerView mRecycleView;

	private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's own layout attributes are not applied.
        view = inflater.inflate(R.layout.fragment_recycleview_item_view, null);
        initView();
        return view;
    }

    private void initView(){
		noResultView = view.findViewById(R.id.no_result_view);
		firstTooltipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
		secondTooltipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_img);

		// Tapping the fail layout starts a reload, which shows the progress bar until a subclass
		// reports a result.
		view.findViewById(R.id.layout_fail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onReLoad();
			}
		});

        mRecycleView = (RecyclerView) view.findViewById(R.id.recycleview_list);
		initRecycleView();
    }


    private void initRecycleView(){
		// The scroll listener calls getLayoutManager() again on each idle state, so it must return
		// this same instance for the bottom check to read correct positions.
		RecyclerView.LayoutManager layoutManager = getLayoutManager();
		mRecycleView.setLayoutManager(layoutManager);
		RecyclerView.Adapter adapter = getAdapter();
		mRecycleView.setAdapter(adapter);


		mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_IDLE){
					int totalItemCount = getLayoutManager().getItemCount();
					int lastVisibleItem = getLayoutManager().findLastVisibleItemPosition() + 1;
					// Last visible index plus one equals the item count when the end is visible.
					// With an empty list, -1 + 1 = 0 equals the count 0, so onBottom also runs.
					if (totalItemCount == lastVisibleItem){
						onBottom();
					}
				}

			}
		});

	}



	public abstract LinearLayoutManager getLayoutManager();
	public abstract RecyclerView.Adapter getAdapter();
	public final RecyclerView getRecycleView(){
		return mRecycleView;
	}


	public final void showRecycleView() {
		mRecycleView.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * message is a string resource id, passed to setText(int), unlike the String overload below.
	 */
	public final void noResult(int message) {
		noResultView.setVisibility(View.VISIBLE);
		mRecycleView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		firstTooltipTv.setText(message);
	}
	public final void noResult(String key) {
		noResultView.setVisibility(View.VISIBLE);
		mRecycleView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		firstTooltipTv.setText(key);
	}
	public final void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		mRecycleView.setVisibility(View.GONE);
	}
	/**
	 * Hides only the progress bar and leaves the list and the no-result view as they were.
	 */
	public final void loadComplete() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Subclasses may override this to start loading. Calling super keeps the progress bar shown
	 * and the other views hidden.
	 */
	public void onReLoad(){
		progressBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		mRecycleView.setVisibility(View.GONE);
	}

	public void onBottom(){

	}

}
