/*
 * Shows a row of emoji category tabs in a RecyclerView. Each bind resolves the tab's icon from the
 * current theme's attributes, so the icons follow the active theme. Taps go to the registered
 * listener with the holder's position.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.worldlist.R;

import java.io.Serializable;

public class EmojiTabAdapter extends RecyclerView.Adapter<EmojiTabAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Indices into the themed TypedArray, not drawable ids; each one is passed to
     * TypedArray.getDrawable.
     */
    private int[] imgs;
    private PoiInfoPhotoAdapter.RvOnItemClickListener itemClickListener;

    public EmojiTabAdapter(Context context, int[] ints) {
        mContext = context;
        imgs = ints;

    }
    @Override
    public int getItemCount() {
        // A null array gives zero tabs.
        return (imgs == null) ? 0 : imgs.length;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The context must be an Activity because of this cast. The themed array is fetched again
        // on each bind and recycled after one drawable is read.
        TypedArray tpy = ThemeChangeLogic.getViewTyped((Activity) mContext);
        holder.img.setImageDrawable(tpy.getDrawable(imgs[position]));
        tpy.recycle();
    }

    public void setOnItemClickListener(PoiInfoPhotoAdapter.RvOnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is stored as the root view's tag.
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_tap_item, null);
        view.setTag(viewType);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public ImageView img;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.emoji_tap_item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }

}
