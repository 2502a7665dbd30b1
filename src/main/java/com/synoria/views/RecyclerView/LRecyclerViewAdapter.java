package com.synoria.views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and shows one optional header view above its rows (full width in
 * grid layouts). Changes of the inner adapter's data refresh this adapter as well.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter innerAdapter;
    private View headerView;
    private int headerType = TYPE_HEADER;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter, Context context) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** Sets (or replaces) the header shown above the rows. */
    public void addHeaderView(View view) {
        if (view == null) {
            return;
        }
        if (view != headerView) {
            headerType++;
        }
        headerView = view;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyDataSetChanged();
        }
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return headerType;
        }
        return innerAdapter.getItemViewType(position - headerCount());
    }

    @Override
    public long getItemId(int position) {
        if (position < headerCount()) {
            return RecyclerView.NO_ID;
        }
        return innerAdapter.getItemId(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerType && headerView != null) {
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            if (!(headerView.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                int height = headerView.getLayoutParams() != null ? headerView.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
                headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headerCount()) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - headerCount());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < headerCount()) {
                        return grid.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position - headerCount()) : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getLayoutPosition() < headerCount()) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
