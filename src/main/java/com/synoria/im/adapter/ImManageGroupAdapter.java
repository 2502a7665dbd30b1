/*
 * Shows group members in a RecyclerView, followed by extra tiles that depend on the mode passed to
 * the constructor. Mode 0 appends an add tile and a delete tile after the members. Mode 1 appends
 * only the add tile, and any other mode shows the members alone. Every tile, the add and delete
 * ones included, reports its position to the registered OnItemClickListener. The listener tells
 * the tiles apart by comparing that position with the member count.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class ImManageGroupAdapter extends RecyclerView.Adapter {

    private List<GroupMemberBean> datas;

    private Context mContext;

    private OnItemClickListener mItemClickListener;

    private LayoutInflater mInflater;

    /**
     * Tile mode that getItemCount reads: 0, 1 or any other value, as described above.
     */
    private int type;

    private BitmapUtils bitmapUtils;

    public ImManageGroupAdapter(Context context, int t){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        type = t;
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * Until this is called the list is null and counts as zero members.
     */
    public void setDatas(List<GroupMemberBean> list) {
        this.datas = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(com.synoria.worldlist.R.layout.item_group_manage, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder h = (ViewHolder) holder;
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes the position captured at bind time. With no listener set, a
                // click does nothing.
                if (mItemClickListener != null){
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        // Positions past the members hold the extra tiles. Example: with 3 members, position 3 is
        // the add tile and position 4 is the delete tile.
        int count = datas == null ? 0 : datas.size();
        // With no members, the add tile sits at 0 and the delete tile at 1, and the bind ends
        // there.
        if (count == 0){
            if (position == 0){
                h.avatarImg.setImageResource(R.drawable.add_image);
                // The name is made invisible rather than gone, so the tile keeps the same size as
                // a member tile.
                h.nameTv.setVisibility(View.INVISIBLE);
            }else if(position == 1){
                h.avatarImg.setImageResource(R.drawable.delete_image);
                h.nameTv.setVisibility(View.INVISIBLE);
            }
            return;
        }else {
            if (position == count){
                h.avatarImg.setImageResource(R.drawable.add_image);
                h.nameTv.setVisibility(View.INVISIBLE);
                return;
            }else if (position == count+1){
                h.avatarImg.setImageResource(R.drawable.delete_image);
                h.nameTv.setVisibility(View.INVISIBLE);
                return;
            }
        }
        // Only positions below the member count reach this line.
        h.fillView(datas.get(position), position);

    }

    @Override
    public int getItemCount() {
        // Example: with 3 members, mode 0 gives 5 items, mode 1 gives 4, and any other mode gives
        // 3.
        if (type == 0) {
            int count = 0;
            if (datas != null) {
                count = datas.size();
            }
            return count + 2;
        } else if (type == 1) {
            int count = 0;
            if (datas != null) {
                count = datas.size();
            }
            return count + 1;
        }
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarImg;

        TextView nameTv;

        public ViewHolder(View view) {
            super(view);
            avatarImg = view.findViewById(com.synoria.worldlist.R.id.image_avatar);
            nameTv = view.findViewById(com.synoria.worldlist.R.id.textview_name);
        }

        public void fillView(GroupMemberBean bean, int position) {
            // Visibility is restored because a recycled holder may last have shown an add or
            // delete tile with the name hidden.
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(bean.userName);
            Glide.with(mContext).load(bean.userImage).apply(new RequestOptions().placeholder(R.drawable.login_nophoto)
                    .error(R.drawable.login_nophoto)).into(avatarImg);
        }


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mItemClickListener = listener;
    }

    /**
     * Receives the adapter position of the tapped tile, whether it is a member or the add or
     * delete tile.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
