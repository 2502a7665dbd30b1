/*
 * Shows a strip of InfoBarItem cards in which the one position held in highItem is drawn enlarged,
 * with a shadow background and three text lines, while every other card is shrunk to two lines.
 * The constructor works out all card sizes once from the screen width, and both fillView (on bind)
 * and select (on tap) apply them. A tap grows the tapped holder, shrinks the previously
 * highlighted holder found through holdMap, moves highItem and then notifies the listeners.
 * Pictures come from a zip-backed bitmap, or from an online URL loaded by Glide with that bitmap
 * as placeholder.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.utils.tools.Tools;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.views.TripPositionView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripPositionAdapter extends RecyclerView.Adapter<TripPositionAdapter.ViewHold> {
    private TripPositionView.SelectedListener listener;
    private TripPositionView.SelectedScrollListener scrollListener;
    /**
     * Position drawn enlarged; starting at 0 means the first item binds as selected, and both
     * fillView and the click handler read it.
     */
    private int highItem=0;
    /**
     * The adapter's own list: the constructor and setData clear it and add the caller's items, so
     * later changes to the caller's list are not seen until setData runs.
     */
    List<InfoBarItem> list=new ArrayList<>();
    private int itemWidth=0;
    private int itemHeight=0;
    private int bigMarginLeft=0;
    private int bigMarginRight=0;
    private int marginTop=0;
    private int marginBottom=0;
    private int marginLeft=0;
    private int marginRight=0;
    private int padding=0;
    private Context mContext;
    RecyclerView recyclerView;
    /**
     * Holder last bound at each position, which lets a tap shrink the old highlighted card
     * directly instead of rebinding it.
     */
    private Map<Integer, ViewHold> holdMap = new HashMap<>();

    public TripPositionAdapter(Context context,List<InfoBarItem> data,RecyclerView mRecyclerView) {
        mContext=context;
        list.clear();
        recyclerView=mRecyclerView;
        list.addAll(data);
        // Three cards share the screen width minus 60dp; for example, with a 1080px screen and
        // 60dp converting to 180px, itemWidth is 900/3 = 300 and, with 16dp as 48px, itemHeight is
        // 252.
        itemWidth=( Tools.getScreenWidth(context)-Tools.dp2Px(mContext,60))/3;
        itemHeight=itemWidth-Tools.dp2Px(context,16);
        bigMarginLeft=Tools.dp2Px(context,8);
        bigMarginRight=bigMarginLeft;
        marginTop=Tools.dp2Px(context,13);
        marginBottom=marginTop;
        marginLeft=Tools.dp2Px(context,20);
        marginRight=marginLeft;
        padding=Tools.dp2Px(context,2);
        bitmapUtils= Utils.configBitmapUtil(context, bitmapUtils, true, com.synoria.utils.Tools.getPhotoPath(context));
        // The cast truncates, so a density of 2.75 becomes 2 before it is passed to the zip
        // picture decoder.
        screenDensity = (int) mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.trip_position_item, null);
        ViewHold vh= new ViewHold(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHold holder, int position) {
        if (holder instanceof ViewHold){
            // Recorded so a later tap can find the holder of the old highItem.
            holdMap.put(position, holder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollListener!=null){
                    // The scroll listener hears about every tap, including a repeat tap on the
                    // current item.
                    scrollListener.selectScroll(position);
                }
                // Tapping the already highlighted card only notifies the listener again, with no
                // resizing.
                if(highItem==position){
                    if(listener!=null) listener.select(position,list.get(position));
                    return;
                }
                select(position,holder,true);

                // The old highlighted holder is shrunk only when it is known and is not the same
                // holder object as the tapped one; otherwise the card just enlarged would be
                // shrunk again.
                if (holdMap != null && holdMap.get(highItem) != null && holdMap.get(highItem) != holder) {
                    ViewHold temholder = holdMap.get(highItem);
                    select(highItem,temholder,false);
                }
                // Updated only after both resizes, because the shrink step needs the previous
                // value of highItem.
                highItem=position;
                if(listener!=null ){
                    listener.select(position,list.get(position));
                }

            }
        });
        // Must run on every bind, because fillView picks the enlarged or shrunk layout by
        // comparing this position with highItem.
        holder.fillView(list.get(position),position);

    }

    /**
     * Replaces the contents and rebinds everything; highItem is not reset, so the same index stays
     * highlighted.
     */
    public void setData(List<InfoBarItem> data){
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Resizes a bound holder in place: the enlarged picture is narrowed by 8dp on each side and
     * its text background is further inset by padding, while the shrunk picture and background are
     * inset by 20dp horizontally and 13dp vertically (with the numbers above and 20dp at 60px, 300
     * wide becomes 180).
     */
    private void select(int p, ViewHold holder, boolean isBig){
        RelativeLayout.LayoutParams imgParams=( RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
        RelativeLayout.LayoutParams rlParams=( RelativeLayout.LayoutParams) holder.item.getLayoutParams();
        RelativeLayout.LayoutParams backParams=( RelativeLayout.LayoutParams) holder.txtBackground.getLayoutParams();
        rlParams.width=itemWidth;
        rlParams.height=itemHeight;

        if(isBig){
            holder.textView.setMaxLines(3);
            imgParams.width=itemWidth-bigMarginLeft*2;
            imgParams.height=itemHeight;
            backParams.width=itemWidth-bigMarginLeft*2-padding*2;
            backParams.height=itemHeight-padding*2;
            holder.pic.setPadding(padding,padding,padding,padding);
            holder.pic.setBackgroundResource(com.login.R.drawable.icon_travel_shdow);
        }else{
            imgParams.width=itemWidth-marginLeft*2;
            imgParams.height=itemHeight-marginTop*2;
            holder.textView.setMaxLines(2);
            backParams.width=itemWidth-marginLeft*2;
            backParams.height=itemHeight-marginTop*2;
            holder.pic.setPadding(0,0,0,0);
            holder.pic.setBackgroundColor(0);
        }
        // Assigning the params back is what makes the changed sizes take effect in layout.
        holder.item.setLayoutParams(rlParams);
        holder.pic.setLayoutParams(imgParams);
        holder.txtBackground.setLayoutParams(backParams);
    }


    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }
    class ViewHold extends RecyclerView.ViewHolder{
        private ImageView pic;
        private RelativeLayout item;
        private TextView textView;
        private RelativeLayout txtBackground;

        public ViewHold(View itemView) {
            super(itemView);
            pic=(ImageView) itemView.findViewById(R.id.pic);
            item=(RelativeLayout)itemView.findViewById(R.id.rl);
            textView=(TextView)itemView.findViewById(com.login.R.id.text);
            txtBackground=(RelativeLayout)itemView.findViewById(R.id.rl_background);
        }
        /**
         * Uses the same size rules as select and also sets the text and image, so a size change in
         * one must be made in the other.
         */
        public void fillView(InfoBarItem bean,int p){
            textView.setText(bean.m_strSimpleName);
            RelativeLayout.LayoutParams imgParams=( RelativeLayout.LayoutParams) pic.getLayoutParams();
            RelativeLayout.LayoutParams rlParams=( RelativeLayout.LayoutParams) item.getLayoutParams();
            RelativeLayout.LayoutParams backParams=( RelativeLayout.LayoutParams) txtBackground.getLayoutParams();
            rlParams.width=itemWidth;
            rlParams.height=itemHeight;
            if(p==highItem){      //类似button的press
                textView.setMaxLines(3);
                imgParams.width=itemWidth-bigMarginLeft*2;
                imgParams.height=itemHeight;
                backParams.width=itemWidth-bigMarginLeft*2-padding*2;
                backParams.height=itemHeight-padding*2;
                pic.setPadding(padding,padding,padding,padding);
                pic.setBackgroundResource(com.login.R.drawable.icon_travel_shdow);
                setImv(pic,bean);
            }else{
                textView.setMaxLines(2);
                imgParams.width=itemWidth-marginLeft*2;
                imgParams.height=itemHeight-marginTop*2;
                backParams.width=itemWidth-marginLeft*2;
                backParams.height=itemHeight-marginTop*2;
                pic.setPadding(0,0,0,0);
                setImv(pic,bean);
                pic.setBackgroundColor(0);
            }
            item.setLayoutParams(rlParams);
            pic.setLayoutParams(imgParams);
            txtBackground.setLayoutParams(backParams);
        }
    }

    public int getItemWidth(){
        return itemWidth;
    }
    private BitmapUtils bitmapUtils;
    private int screenDensity;
    /**
     * The zip bitmap is decoded in every case: offline items show it directly, and online items
     * use it as the placeholder and error image.
     */
    private void setImv(ImageView imageView, InfoBarItem bean){
        Bitmap bmp = com.synoria.utils.Tools.getZipPicByZipPath(bean.m_nSmallPicId, bean.m_sZipFullPath, screenDensity);
        if(!bean.isLoadOnLineInfo){
            imageView.setImageBitmap(bmp);
        }else{
            // Without a relative path or a picture id no URL can be built, and the zip bitmap
            // (or nothing) is shown.
            if (TextUtils.isEmpty(bean.m_sOnlineRelativePath) || bean.m_nSmallPicId == 0) {
                // Clearing cancels any earlier Glide request on this recycled view, so it cannot
                // later overwrite the bitmap set next.
                Glide.with(mContext).clear(imageView);
                imageView.setImageBitmap(bmp);
                return;
            }
            String relativePath = bean.m_sOnlineRelativePath;
            // The URL is built from the relative path and the picture id turned into a string.
            String fullPath = com.synoria.utils.Tools.getOnlinePicUrl(relativePath, bean.m_nSmallPicId + "", false);
            try {
                if(bmp != null){
                    // The same drawable serves as placeholder while loading and as the image shown
                    // if the load fails.
                    BitmapDrawable defBitmapDrawable = new BitmapDrawable(bmp);
                    Glide.with(mContext)
                            .load(fullPath)
                            .apply(new RequestOptions().placeholder(defBitmapDrawable).error(defBitmapDrawable))
                            .into(imageView);
                }else{
                    Glide.with(mContext)
                            .load(fullPath)
                            .into(imageView);
                }
            } catch (Exception e) {
                // image loading failures are ignored
            }
        }
    }

    /**
     * The listener receives the position and item on each tap, including a repeat tap on the
     * highlighted card.
     */
    public void setSelectedListener(TripPositionView.SelectedListener listener){
        this.listener=listener;
    }

    public void setSelectedScrollListener(TripPositionView.SelectedScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
