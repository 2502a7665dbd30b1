/*
 * Binds LikeItem rows, each with an avatar, a name and a date string formatted by the caller, into
 * the lvtusport_like_item layout. The list is held by reference: the owner may change it and call
 * setData, which also notifies, to redraw. Avatars load through BitmapUtils, with the no-photo
 * drawable used for both loading and failure.
 */
package com.synoria.lvtusport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.adapters.MineAdapter;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class LvtuSportLikeAdapter extends RecyclerView.Adapter {
    private MineAdapter.OnItemClickListener onItemclickListener;
    private Context mContext;
    private List<LikeItem> data;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;

    public LvtuSportLikeAdapter(Context context, MineAdapter.OnItemClickListener onItemClickListener, List<LikeItem> data) {
        this.onItemclickListener = onItemClickListener;
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        // Images are cached under Tools.getPhotoPath; the default images cover the time before a
        // load finishes and failed loads.
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(com.synoria.worldlist.R.layout.lvtusport_like_item,parent,false);
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataViewHolder viewHolder = (DataViewHolder) holder;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewHolder.fillView(data.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return  data == null ? 0 : data.size();
    }

    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView ivIcon ;
        private TextView tvName ;
        private TextView tvDate ;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ivIcon = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.ivIcon);
            tvName = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.tvName);
            tvDate = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.tvDate);
        }

        public void fillView(final LikeItem likeItem) {
            // With an empty URL no load starts, so the ImageView shows the placeholder.
            if(!TextUtils.isEmpty(likeItem.myIconUrl)){
                bitmapUtils.display(ivIcon,likeItem.myIconUrl);
            } else {
                ivIcon.setImageResource(R.drawable.login_nophoto_night);
            }
            // Name and date are shown exactly as given; LikeItem does no formatting.
            tvName.setText(likeItem.myName);
            tvDate.setText(likeItem.myDate);
        }
    }



    /**
     * Immutable once built; the private fields are still readable by DataViewHolder because both
     * are nested in this adapter.
     */
    public static class LikeItem{
        private String myIconUrl;
        private String myName;
        private String myDate;

        public LikeItem(String myIconUrl,String myName,String myDate){
            this.myIconUrl = myIconUrl;
            this.myName = myName;
            this.myDate = myDate;
        }

    }



    /**
     * Stores the reference and rebinds every row; the activity passes the same list it gave the
     * constructor, so the call's effect there is the notify.
     */
    public void setData(List<LikeItem> data){
        this.data = data;
        notifyDataSetChanged();
    }
}
