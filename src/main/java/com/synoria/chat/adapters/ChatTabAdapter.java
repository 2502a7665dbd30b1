/*
 * Binds chat sessions to a RecyclerView of tabs, one tab per session. Each bind sizes the tab from
 * the screen width and the item count, shows or hides the unread badge, and renders the tab in one
 * of three ways by chat type: a single user's avatar and name, a call-center avatar and label
 * looked up in resources by room name, or a composite group avatar. Taps go to the registered
 * listener with the holder's position.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ChatTabAdapter extends RecyclerView.Adapter<ChatTabAdapter.ViewHolder> {
    private Context mContext;

    /**
     * The caller's list is kept by reference, not copied; a null list gives zero tabs.
     */
    private List<ChatSessionBean> datas;
    private PoiInfoPhotoAdapter.RvOnItemClickListener itemClickListener;
    private BitmapUtils bitmapUtils;

    public ChatTabAdapter(Context context, List<ChatSessionBean> list) {
        mContext = context;
        datas = list;
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        // When DateUtils.isDayNight() is true the plain placeholder is used for loading and
        // failure, otherwise its night variant.
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    @Override
    public int getItemCount() {
        // Because a null list counts as zero, onBindViewHolder is never called with a null list
        // and the width divisions below never divide by zero.
        return (datas == null) ? 0 : datas.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatSessionBean bean = datas.get(position);
        View view = holder.itemView;
        int width = Tools.getScreenWidth(mContext);
        boolean isLandscape = Tools.isLandscape(mContext);
        int size;
        // Tabs share the screen width, at most 8 per row in landscape and 5 in portrait
        if (isLandscape) {
            int c;
            if (getItemCount() < 8) {
                c = getItemCount();
                size = width / c;
            } else {
                size = width / 8;
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int c;
            // In portrait on a 1080 px screen, 7 tabs are capped at 5, giving 216 px each; 2 tabs
            // get 540 px each.
            if (getItemCount() < 5) {
                c = getItemCount();
            } else {
                c = 5;
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(width / c, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int unreadMessageCount = bean.getNotReadCount();
        // A zero count hides the badge with GONE, so a recycled tab does not keep another
        // session's number.
        if (unreadMessageCount != 0) {
            holder.unReadTv.setVisibility(View.VISIBLE);
            holder.unReadTv.setText(unreadMessageCount + "");
        } else {
            holder.unReadTv.setVisibility(View.GONE);
        }
        // The literal is compared first, so a null chat type falls through to the group branch
        // instead of throwing.
        if ("chat".equals(bean.getChatType())) {
            holder.avatarImg.setVisibility(View.VISIBLE);
            holder.groupImg.setVisibility(View.GONE);
            Tools.fillUserInfo(mContext, bean.getFromUserId(), holder.nameTv, holder.avatarImg, null);
        } else if ("callcenterChat".equals(bean.getChatType())) {
            holder.avatarImg.setVisibility(View.VISIBLE);
            holder.groupImg.setVisibility(View.GONE);
            String userName = bean.getRoomName();
            // The room name, lowercased, is used as a drawable resource name, and the same name in
            // its original case as a string resource name.
            int resid = mContext.getResources().getIdentifier(userName.toLowerCase(), "drawable", mContext.getPackageName());
            holder.avatarImg.setImageResource(resid);
            holder.nameTv.setText(mContext.getResources().getIdentifier(userName, "string", mContext.getPackageName()));
        } else {
            holder.avatarImg.setVisibility(View.GONE);
            holder.groupImg.setVisibility(View.VISIBLE);
            GroupChatAvatarLogic.getInstance().loadGroupImages(holder.groupImg, bean.getRoomID(), bean.getRoomJid());
            // Room names containing this marker are replaced by the default group name string.
            if (bean.getRoomName().contains("%-1*!")) {
                holder.nameTv.setText(R.string.sDefaultGroupName);
            } else {
                holder.nameTv.setText(bean.getRoomName());
            }
        }
    }

    public void setOnItemClickListener(PoiInfoPhotoAdapter.RvOnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is stored as the root view's tag.
        View view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.item_contact_tab, null);
        view.setTag(viewType);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public CircleImageView avatarImg;
        public CircularImageView groupImg;
        public TextView nameTv;
        public TextView unReadTv;

        public ViewHolder(View view) {
            super(view);
            avatarImg = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.user_avatar);
            nameTv = (TextView) view.findViewById(R.id.tab_name);
            groupImg = (CircularImageView) view.findViewById(com.synoria.worldlist.R.id.group_avatar);
            unReadTv = (TextView) view.findViewById(R.id.unread_msg_number);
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
