package com.synoria.map.MyRecyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows footer views after the items of its adapter. Footers may be added
 * before or after setAdapter.
 */
public class HeaderRecyclerView extends RecyclerView {

	private final List<View> footerViews = new ArrayList<View>();
	private FooterAdapter wrapAdapter;

	public HeaderRecyclerView(Context context) {
		super(context);
	}

	public HeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addFooterView(View view) {
		footerViews.add(view);
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (wrapAdapter != null) {
			wrapAdapter.inner.unregisterAdapterDataObserver(wrapAdapter.observer);
		}
		wrapAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(wrapAdapter);
	}

	/**
	 * The given adapter's items followed by the footers; view types below 0 are the footers.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private class FooterAdapter extends Adapter<ViewHolder> {

		private final Adapter inner;
		private final AdapterDataObserver observer;

		FooterAdapter(Adapter inner) {
			this.inner = inner;
			inner.registerAdapterDataObserver(observer = new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyItemRangeChanged(positionStart, itemCount);
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyItemRangeInserted(positionStart, itemCount);
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyItemRangeRemoved(positionStart, itemCount);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return inner.getItemCount() + footerViews.size();
		}

		@Override
		public int getItemViewType(int position) {
			int count = inner.getItemCount();
			if (position >= count) {
				return -1 - (position - count);
			}
			return inner.getItemViewType(position);
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType < 0) {
				FrameLayout holderView = new FrameLayout(parent.getContext());
				holderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				return new ViewHolder(holderView) {
				};
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			int count = inner.getItemCount();
			if (position >= count) {
				FrameLayout holderView = (FrameLayout) holder.itemView;
				View footer = footerViews.get(position - count);
				if (footer.getParent() != holderView) {
					if (footer.getParent() instanceof ViewGroup) {
						((ViewGroup) footer.getParent()).removeView(footer);
					}
					holderView.removeAllViews();
					holderView.addView(footer);
				}
				return;
			}
			inner.onBindViewHolder(holder, position);
		}

		@Override
		public void onViewRecycled(@NonNull ViewHolder holder) {
			if (holder.getItemViewType() >= 0) {
				inner.onViewRecycled(holder);
			}
		}

		@Override
		public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
			if (holder.getItemViewType() >= 0) {
				inner.onViewAttachedToWindow(holder);
			}
		}

		@Override
		public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
			if (holder.getItemViewType() >= 0) {
				inner.onViewDetachedFromWindow(holder);
			}
		}
	}
}
