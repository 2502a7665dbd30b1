/*
 * Feeds a RecyclerView of picture thumbnails in which every item is a fixed fraction of the screen
 * width: a sixth in landscape and a third in portrait. It works in two modes. Helicopter-visit
 * mode loads each bean's picture from offline data for the city when that exists, or online
 * otherwise. Street-scape mode loads thumbnails from a second list through Glide. The public
 * position field marks the selected item, which is drawn with a highlight background. A click on
 * an item reports its position to the listener and then stores it as the new selection.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class HelicopterVisitAdapter extends RecyclerView.Adapter<HelicopterVisitAdapter.ViewHolder>{

    private Context mContext;
    private List<HeliVisitBean> mDates;
    /**
     * Only the first constructor sets this field, and it is read only on the helicopter-visit
     * path, not in street-scape mode.
     */
    private int cityID;
    private int screenWidth;
    private OnRecyclerViewItemClickListener itemClickListener = null;
    private int itemWidth = 0;
    /**
     * Index of the highlighted item. It starts at 0, so the first item is highlighted until a
     * click or the caller changes it.
     */
    public int position = 0;
    /**
     * Truncated from the float density, so 1.5 becomes 1.
     */
    private int screenDensity;
    private List<StreetScapeBean> streetScapeBeans;
    private boolean isStreetScape;

    private int recyclerWidth;


    public HelicopterVisitAdapter(Context context, List<HeliVisitBean> dates, int cityID) {
        this.mContext = context;
        this.mDates = dates;
        this.cityID=cityID;
        screenDensity = (int) context.getResources().getDisplayMetrics().density;
        screenWidth = Tools.getScreenWidth(context);
        // Item widths are derived from the full screen width, which assumes the list spans the
        // whole screen.
        recyclerWidth = screenWidth;

        if(Tools.isLandscape(mContext)) {
			// Integer division drops the remainder. For example, 1080 px gives 180 per item in
			// landscape and 360 in portrait, and 1081 px also gives 180 in landscape.
			itemWidth = recyclerWidth / 6;
		} else {
			itemWidth = recyclerWidth / 3;
		}
    }

    /**
     * Street-scape constructor. isStreetScape selects the Glide path in onBindViewHolder, and the
     * item count still comes from dates.
     */
    public HelicopterVisitAdapter(Context context, List<HeliVisitBean> dates, boolean is, List<StreetScapeBean> streetScapeBeans, boolean isStreetScape) {
        this.mContext = context;
        this.mDates = dates;
        screenDensity = (int) context.getResources().getDisplayMetrics().density;
        screenWidth = Tools.getScreenWidth(context);
        recyclerWidth = screenWidth;
        this.streetScapeBeans = streetScapeBeans;
        this.isStreetScape = isStreetScape;
        if(Tools.isLandscape(mContext)) {
            itemWidth = recyclerWidth / 6;
        } else {
            itemWidth = recyclerWidth / 3;
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * 当RecyclerView需要一个新的ViewHolder的时，会调用这个方法
     * 实际上这个就是替代ListView中BaseAdapter中的getView方法
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_heli_visit_recyclerview, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * 替代ListView中BaseAdapter中的getView中的填充数据的那个操作
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The width is reapplied on every bind, because the row was inflated without a parent and
        // would otherwise keep no fixed size.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Read in both modes, so mDates must hold an entry at every position even when the
        // pictures come from streetScapeBeans.
        HeliVisitBean bean = mDates.get(position);
        if(!isStreetScape){
            if(Tools.hasOfflineHelicopterData(cityID)){
                Bitmap bm = Tools.getLandMarkBitmap(bean.getPicName(), cityID,screenDensity);
                if(bm!=null)
                    holder.itemImageView.setImageBitmap(bm);
                else
                    holder.itemImageView.setImageDrawable(null);

            }else{
                Tools.displayOnlineHelicopterPhoto(mContext,bean.getPicName(),cityID,holder.itemImageView);

            }
        }else{
            RequestOptions options = new RequestOptions();
            options.placeholder(com.login.R.drawable.poiphoto_loading);
            options.error(com.login.R.drawable.poiphoto_loading);
            // streetScapeBeans is indexed by the same position as mDates, so it must hold at least
            // getItemCount() entries. The loading drawable serves as both placeholder and error
            // image.
            Glide.with(mContext)
                    .load(streetScapeBeans.get(position).getThumb())
                    .apply(options)
                    .into(holder.itemImageView);
        }
        // Both branches set a background, so a recycled holder always loses a highlight left from
        // its earlier position.
        if(this.position==position){
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.custom_selected));
        }else{
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.none_color));
        }

    }

    /**
     * 得到当前RecyclerView的Item项个数，用以判断创建多少个ViewHolder对象
     * @return
     */
    @Override
    public int getItemCount() {
        return null == mDates ? 0 : mDates.size();
    }

    /**
     * 自定义一个ViewHolder继承RecyclerView.ViewHolder
     */
     class ViewHolder extends RecyclerView.ViewHolder
    {

        private ImageView itemImageView;


        /**
         * RecyclerView强制要求我们写的
         * @param view ，就是我们为每个Item项编写的布局文件对应的View对象
         */
        public ViewHolder(View view)
        {
            super(view);
            //一定要保证Item布局文件中有其中声明的View对象，否则此处要报错呢
            itemImageView = (ImageView) view.findViewById(R.id.imageview_picture);
            // The listener is attached once per holder. getPosition is read at click time, so it
            // reflects the item the holder shows now rather than the one it was created for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null) {
                        itemClickListener.onItemClick(getPosition());
                        // The listener runs before the selection is stored, and nothing is stored
                        // when no listener is set. The new highlight appears only when items are
                        // bound again, because this handler does not refresh them.
                        position = getPosition();
                    }
                }
            });
        }
    }



    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(int position);
    }

}
