/*
 * RecyclerView adapter that shows one image per entry of an int array of drawable resource ids and
 * reports taps on a row to an optional listener by position. A null array gives zero rows. Each
 * ViewHolder registers its own click handler, which reads the listener field when the tap happens,
 * so a listener set after rows exist still receives taps.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.worldlist.R;

import java.io.Serializable;

public class ExpressionTabAdapter extends RecyclerView.Adapter<ExpressionTabAdapter.ViewHolder> {

    private OnItemClickListener itemClickListener;
    private Context mContext;
    private int[] imgs;

    public ExpressionTabAdapter(Context context,int[] urls){
        mContext = context;
        imgs = urls;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        abstract void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return imgs==null?0:imgs.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position stays within 0..length-1 because getItemCount returns the array length, and a
        // null array yields zero rows, so this index is never out of range.
        int img = imgs[position];
        holder.image.setImageResource(img);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_expression_tab,null);
        view.setTag(viewType);
        return new ViewHolder(view);
    }

    // 内部类
    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public ImageView image;
        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(com.login.R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setOnItemClickListener is called are ignored.
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }
}
