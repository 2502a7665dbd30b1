/*
 * Fills a two-level list of nearby-place categories, where each outer row shows a title, an icon
 * and a coloured stripe, and holds its own three-column grid of subtypes. setParentAdapter must be
 * called before setData, because setData refreshes through the header/footer wrapper and not
 * through this adapter. Icons and subtype texts are looked up by resource name from the integer
 * type codes each time a row is bound. A tap on a title or a subtype opens a nearby search, and
 * the global SynoriaApplication.currState picks which screen opens and whether it may scroll.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.synoria.map.MapActivity;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * Outer adapter with one row per SearchPlaceNearbyBean. The rows use the outer BodyViewHolder
 * declared at the end of this class, not the holder nested in InnerAdapter.
 */
public class PoiTypeAdapter extends RecyclerView.Adapter {
    /**
     * Set only by setData. getItemCount reads it directly, so a list must be supplied before the
     * view is laid out.
     */
    private List<SearchPlaceNearbyBean> dataList;

    private Context mContext;
    /**
     * Column count used by InnerAdapter's divider arithmetic.
     */
    private static final int COLOUM_NUM = 3;
    /**
     * Wrapper that contains this adapter. setData notifies it so that header and footer positions
     * are refreshed together with the body rows.
     */
    private HeardAndFootWrapper heardAndFootWrapper;
    public PoiTypeAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * Keeps the caller's list itself and redraws everything. It needs setParentAdapter to have
     * been called first.
     */
    public void setData(List<SearchPlaceNearbyBean> data) {
        this.dataList = data;
        heardAndFootWrapper.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new BodyViewHolder(layoutInflater.inflate(R.layout.item_poitype_outer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
        bodyViewHolder.getTextView().setText(dataList.get(position).getPlaceNearbyName());
        ImageView imageView = bodyViewHolder.getImageView();
        // getIdentifier returns 0 when no drawable named icon_poitype_<type> exists. In that case
        // the image view keeps whatever it showed before.
        int drawableResId = mContext.getResources().getIdentifier("icon_poitype_"+dataList.get(position).getPlaceNearbyType(), "drawable", mContext.getPackageName());
        if(drawableResId>0){
            imageView.setImageResource(drawableResId);
        }
        View outer_bottom_divider = bodyViewHolder.getBottomDividerView();
        // Only the last outer row shows its bottom divider. With 4 rows, only position 3 shows it.
        outer_bottom_divider.setVisibility(position==getItemCount()-1?View.VISIBLE:View.GONE);
        View left_color_view = bodyViewHolder.getLeftColorView();
        // mutate() gives this view its own drawable state. Without it, setColor could recolour
        // other rows that share the same background drawable.
        GradientDrawable background = (GradientDrawable) left_color_view.getBackground().mutate();
        // Stays 0 for any type code the switch does not list. The stripe then keeps its current
        // colour.
        int colorIdn = 0;
        // Category colour of the left stripe
        switch (dataList.get(position).getPlaceNearbyType()){
            case  3001:
                colorIdn = com.login.R.color.category_visit;
                break;
            case    3002:
                colorIdn = com.login.R.color.category_sleep;
                break;
            case   3003:
                colorIdn = com.login.R.color.category_eat;
                break;
            case   3004:
                colorIdn = com.login.R.color.category_play;
                break;
            case   3005:
                colorIdn = com.login.R.color.category_shop;
                break;
            case   3006:
                colorIdn = com.login.R.color.category_out;
                break;
            case   3007:
                colorIdn = com.login.R.color.category_service;
                break;
        }
        if(colorIdn>0){
            int color = mContext.getResources().getColor(colorIdn);
            background.setColor(color);
        }

        RecyclerView innerRecyclerView = bodyViewHolder.getInnerRecyclerView();
        // A new InnerAdapter and grid manager are built on every bind. This keeps the inner grid
        // in step with the row's current subtype array and category.
        innerRecyclerView.setAdapter(new InnerAdapter(dataList.get(position).getTypeArrays(), dataList.get(position).getPlaceNearbyType()));
        // Three columns, matching COLOUM_NUM, which the inner divider logic assumes.
        GridLayoutManager inner_manager = new GridLayoutManager(mContext, 3);
        inner_manager.setOrientation(OrientationHelper.VERTICAL);
        innerRecyclerView.setLayoutManager(inner_manager);
        bodyViewHolder.getTitleContainerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position from bind time. The bounds check avoids an
                // index error if the list was replaced by a shorter one before the tap.
                if(position<dataList.size()){
                    // In the default state the map screen opens a scrollable nearby-search
                    // fragment through a Bundle. In any other state NewNearbyFragmentActivity is
                    // started with scrolling turned off.
                    if(SynoriaApplication.currState== Constant.STATE_DEFAULT){
                        Bundle args = new Bundle();
                        args.putBoolean("canScroll", true);
                        args.putInt("category", dataList.get(position).getPlaceNearbyType());
                        // The first subtype is sent as the initial selection only when the
                        // category has subtypes. An empty array leaves subType out of the
                        // arguments.
                        if (dataList.get(position).getTypeArrays().length>0)
                            args.putInt("subType", dataList.get(position).getTypeArrays()[0]);
                        args.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(PoiTypeAdapter.this.mContext, args);
                    }else {
                        Intent intent = new Intent(PoiTypeAdapter.this.mContext, NewNearbyFragmentActivity.class);
                        intent.putExtra("canScroll", false);
                        intent.putExtra("category", dataList.get(position).getPlaceNearbyType());
                        if (dataList.get(position).getTypeArrays().length>0)
                            intent.putExtra("subType", dataList.get(position).getTypeArrays()[0]);
                        PoiTypeAdapter.this.mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
    /**
     * Must be called before setData, because setData notifies this wrapper.
     */
    public void setParentAdapter(HeardAndFootWrapper heardAndFootWrapper){
        this.heardAndFootWrapper = heardAndFootWrapper;
    }

    /**
     * Adapter for one category's subtype grid. It holds that category's subtype codes together
     * with the parent category code, and both are sent when a subtype is tapped.
     */
    public class InnerAdapter extends RecyclerView.Adapter {
        /**
         * One grid cell per entry. Its length is the item count.
         */
        private int[] poitypes;
        private int nPoiCategory;
        public InnerAdapter(int[] typeArrays, int placeNearbyType) {
            poitypes = typeArrays;
            nPoiCategory = placeNearbyType;
        }

        /**
         * Holder for a grid cell. It finds its views once, with bottom_divider taken from the
         * com.login resource package.
         */
        public class BodyViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView textView;
            private ImageView imageview_picture;
            private View right_divider;
            private View bottom_divider;
            private View bottomleft_divider;
            private View bottomright_divider;

            public BodyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.textView = (TextView) itemView.findViewById(R.id.item_tv);
                this.imageview_picture = (ImageView) itemView.findViewById(R.id.imageview_picture);
                this.right_divider = itemView.findViewById(R.id.right_divider);
                this.bottom_divider = itemView.findViewById(com.login.R.id.bottom_divider);
                this.bottomleft_divider = itemView.findViewById(R.id.bottomleft_divider);
                this.bottomright_divider = itemView.findViewById(R.id.bottomright_divider);
            }

            public View getItemView() {
                return itemView;
            }

            public TextView getTextView() {
                return textView;
            }

            public ImageView getImageView() {
                return imageview_picture;
            }

            public View getRightDivider() {
                return right_divider;
            }

            public View getBottomDivider() {
                return bottom_divider;
            }

            public View getBottomLeftDivider() {
                return bottomleft_divider;
            }

            public View getBottomRightDivider() {
                return bottomright_divider;
            }

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new BodyViewHolder(layoutInflater.inflate(R.layout.item_poitype_inner, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
            TextView textView = bodyViewHolder.getTextView();
            // The label is set only when Tools returns an id above 0. Otherwise a recycled cell
            // keeps its previous text.
            int typeTextId = Tools.getPoiTypeTextId(mContext.getResources(), poitypes[position], mContext.getPackageName());
            if(typeTextId>0){
                textView.setText(typeTextId);
            }

            ImageView imageView = bodyViewHolder.getImageView();
            // Only the first grid row, positions 0 to 2, shows an icon. Later cells hide theirs
            // with GONE.
            if(position<3){
                imageView.setVisibility(View.VISIBLE);
                int drawableResId = mContext.getResources().getIdentifier("icon_poitype_"+poitypes[position], "drawable", mContext.getPackageName());
                if(drawableResId>0){
                    imageView.setImageResource(drawableResId);
                }
            }else {
                imageView.setVisibility(View.GONE);
            }

            View right_divider = bodyViewHolder.getRightDivider();
            // The vertical divider is hidden after the last cell and after every third column.
            // With 5 cells, positions 2 and 4 hide it, and positions 0, 1 and 3 show it.
            right_divider.setVisibility(position==getItemCount()-1||(position+1)%COLOUM_NUM==0?View.GONE:View.VISIBLE);
            View inner_bottom_divider = bodyViewHolder.getBottomDivider();
            // Only items above the last grid row get a bottom divider
            if(position<getItemCount()-(getItemCount()-1)%COLOUM_NUM-1){
                inner_bottom_divider.setVisibility(View.VISIBLE);
                View bottom_left_divider =  bodyViewHolder.getBottomLeftDivider();
                // The first column hides its left bottom segment, and the right bottom segment is
                // hidden for the third column. Both are INVISIBLE, not GONE, so the cell keeps its
                // layout space.
                bottom_left_divider.setVisibility(position%COLOUM_NUM==0?View.INVISIBLE:View.VISIBLE);
                View bottom_right_divider =  bodyViewHolder.getBottomRightDivider();
                bottom_right_divider.setVisibility((position%COLOUM_NUM==2)?View.INVISIBLE:View.VISIBLE);
            }else {
                inner_bottom_divider.setVisibility(View.GONE);
            }
            View itemView = bodyViewHolder.getItemView();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches open MapActivity with the same category, subtype and fragment
                    // name. Only canScroll differs, and it is true in the default state.
                    if(SynoriaApplication.currState==Constant.STATE_DEFAULT){
                        Bundle args = new Bundle();
                        args.putInt("category", nPoiCategory);
                        args.putInt("subType", poitypes[position]);
                        args.putBoolean("canScroll", true);
                        args.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(PoiTypeAdapter.this.mContext, args);
                    }else {
                        Bundle args = new Bundle();
                        args.putInt("category", nPoiCategory);
                        args.putInt("subType", poitypes[position]);
                        args.putBoolean("canScroll", false);
                        args.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(PoiTypeAdapter.this.mContext, args);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty subtype array gives an empty grid.
            return poitypes.length;
        }
    }
    /**
     * Holder for an outer category row. It finds the title, icon, inner grid, bottom divider,
     * colour stripe and clickable title area once, when the row is inflated.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imageview_picture;
        private RecyclerView recycler_inner;
        private View outer_bottom_divider;
        private View left_color_view;
        private View title_container;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.item_tv);
            this.imageview_picture = (ImageView) itemView.findViewById(R.id.imageview_picture);
            this.recycler_inner = (RecyclerView) itemView.findViewById(R.id.recycler_inner);
            this.outer_bottom_divider = itemView.findViewById(R.id.outer_bottom_divider);
            this.left_color_view = itemView.findViewById(R.id.left_color_view);
            this.title_container = itemView.findViewById(R.id.title_container);
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageview_picture;
        }

        public RecyclerView getInnerRecyclerView() {
            return recycler_inner;
        }

        public View getBottomDividerView() {
            return outer_bottom_divider;
        }

        public View getLeftColorView() {
            return left_color_view;
        }

        public View getTitleContainerView() {
            return title_container;
        }
    }

}
