/*
 * Shows photos from a list of SmartBean.PoiCentradVo, one smart_img_layout item each, loading
 * every image with Glide and showing a loading drawable or a failure drawable. Each item is sized
 * at bind time from the screen width, and a tap on the picture reports the item position to the
 * listener set by setOnItemClickListener.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.shopplatform.bean.SmartBean;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class SmartRecyclerAdapter extends RecyclerView.Adapter<SmartRecyclerAdapter.ViewHolder> {

    /**
     * Kept as given; getItemCount treats null as empty.
     */
    private List<SmartBean.PoiCentradVo> photoList;
    private Context mContext;
    private OnItemClickListener itemClickListener;


    public SmartRecyclerAdapter(Context context,List<SmartBean.PoiCentradVo> list){
        this.photoList=list;
        this.mContext=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.smart_img_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fillView(photoList.get(position),position);
    }

    @Override
    public int getItemCount() {
        return photoList!=null?photoList.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView pic_img;
        private View view;
        public ViewHolder(View itemView) {
            super(itemView);
            view= itemView;
            pic_img=view.findViewById(R.id.pic_img);

        }
        public void fillView(SmartBean.PoiCentradVo photo, final int position){

            // Set on each bind so the captured position follows the holder's current item; with no
            // listener set, taps are ignored.
            pic_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(position);
                    }
                }
            });


            // Width left after taking 30 dp off the screen width; each item is a third of it wide
            // and a quarter of it high, so for 990 px a tile is 330 by 247 px, the integer
            // division dropping the half.
            int screenWidth=Tools.getScreenWidth(mContext)-Tools.dp2Px(mContext,30);
            int picWidth=screenWidth/3,picHeight=screenWidth/4;
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams( picWidth,picHeight);
            // Only the first item has no left margin; every later one gets 5 dp.
            if(position==0){
                params.leftMargin=Tools.dp2Px(mContext,0);
            }else{
                params.leftMargin= Tools.dp2Px(mContext,5);
            }
            view.setLayoutParams(params);
            SmartBean.PoiCentradVo photo1=photoList.get(position);

            // Shows the loading drawable until the image arrives and the failure drawable if
            // loading fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(com.login.R.drawable.poiphoto_loading_s)
                    .error(com.login.R.drawable.poiphoto_loading_fail);
            Glide.with(mContext).load(photo1.getImage()).apply(options).into(pic_img);


        }

    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener=listener;
    }
    public interface OnItemClickListener{
        void onItemClick(int position);
    }



}
