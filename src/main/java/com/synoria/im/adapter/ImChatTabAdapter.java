/*
 * Draws a strip of conversation tabs in a RecyclerView, one ConversationBean per tab. Each bind
 * sizes the tab so the screen width is shared by the item count, with at most 8 tabs across in
 * landscape and 5 in portrait. The bind also hides and then refreshes the unread badge. It then
 * picks the icon and label by ctype: 3 is a call-center room, 2 is a group, and any other value is
 * a single user. Taps are passed, as the holder's position, to an optional
 * RvTabOnItemClickListener.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.CallToMainThreadUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class ImChatTabAdapter extends RecyclerView.Adapter<ImChatTabAdapter.TabViewHolder> {

    private Context mContext;

    /**
     * The list is held by reference, so the caller must notify the adapter after changing it.
     */
    private List<ConversationBean> datas;

    public ImChatTabAdapter(Context context, List<ConversationBean> datas) {
        mContext = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.fillView(datas.get(position), position);
    }

    /**
     * This listener is optional; while it is null, taps do nothing. It is read when a tab is
     * tapped, so setting it later also works for holders that already exist.
     */
    private RvTabOnItemClickListener itemClickListener;

    public void setOnItemClickListener(RvTabOnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout root's own size attributes are not
        // applied. fillView sets the width explicitly on every bind instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_tab, null);
        view.setTag(viewType);
        return new TabViewHolder(view);
    }

    public interface RvTabOnItemClickListener {
        void onItemClick(int position);
    }

    public class TabViewHolder extends RecyclerView.ViewHolder implements Serializable {

        public CircleImageView avatarImg;
        public TextView nameTv;
        public CircleImageView groupImg;
        public TextView unReadTv;

        public TabViewHolder(View itemView) {
            super(itemView);
            avatarImg = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            nameTv = (TextView) itemView.findViewById(com.login.R.id.tab_name);
            groupImg = (CircleImageView) itemView.findViewById(R.id.group_avatar);
            unReadTv = (TextView) itemView.findViewById(com.login.R.id.unread_msg_number);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is the holder's current adapter position at tap time, not
                        // the one it had when it was bound.
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }

        public void fillView(final ConversationBean bean, final int position) {
            // Example: portrait, 1080 px wide, 3 tabs gives 1080/3 = 360 each; 7 tabs is capped at
            // 5, giving 216 each. Landscape, 1920 px wide, 10 tabs is capped at 8, giving 240
            // each. A bind always implies at least one item, so the division never uses zero.
            int screenWidth = Tools.getScreenWidth(mContext), itemWidth;
            if (Tools.isLandscape(mContext)) {
                if (getItemCount() < 8) {
                    itemWidth = screenWidth / getItemCount();
                } else
                    itemWidth = screenWidth / 8;
            } else {
                if (getItemCount() < 5) {
                    itemWidth = screenWidth / getItemCount();
                } else
                    itemWidth = screenWidth / 5;
            }
            // New params are set on every bind, so the width follows the current orientation and
            // item count when rows are rebound.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);

            // The badge is hidden first so a recycled tab does not show the previous
            // conversation's count. The utility decides whether to show it again for this rid and
            // ctype.
            unReadTv.setVisibility(View.GONE);
            CallToMainThreadUtil.fillUnreadMsgCount(unReadTv, bean.rid, bean.ctype, null);

            if (bean.ctype == 3) {
                groupImg.setVisibility(View.VISIBLE);
                avatarImg.setVisibility(View.GONE);
                groupImg.setImageResource(R.drawable.em_groups_icon);
                // A call-center room with a room bean takes its label and icon from that bean. A
                // type 4 room loads a URL, and other types use a drawable resource id. Without a
                // room bean, the tab falls back to the conversation's nickName and image.
                BaseContactBean callcenterRoomBean = bean.getCallcenterRoomBean();
                if (callcenterRoomBean != null) {
                    nameTv.setText(callcenterRoomBean.getShowCallcenterName());
                    if(callcenterRoomBean.callcenterType==4){
                        Glide.with(mContext).load(callcenterRoomBean.getImage()).apply(new RequestOptions().error(R.drawable.em_groups_icon)).into(groupImg);
                    }else {
                        groupImg.setImageResource(callcenterRoomBean.getShowCallcenterImgResId());
                    }
                } else {
                    nameTv.setText(bean.nickName);
                    Glide.with(mContext).load(bean.image).apply(new RequestOptions().error(R.drawable.em_groups_icon)).into(groupImg);
                }
            } else if (bean.ctype == 2) {
                groupImg.setVisibility(View.VISIBLE);
                groupImg.setImageResource(R.drawable.em_groups_icon);
                avatarImg.setVisibility(View.GONE);
                nameTv.setText(bean.getName());
                // For a group, the group icon is both the placeholder while loading and the
                // fallback when the load fails.
                Glide.with(mContext).load(bean.getImage()).apply(
                        new RequestOptions().error(R.drawable.em_groups_icon)
                .placeholder(R.drawable.em_groups_icon)).into(groupImg);
            } else {
                groupImg.setVisibility(View.GONE);
                avatarImg.setVisibility(View.VISIBLE);
                // For a single user, the avatar is filled by the utility from the rid. Anyone who
                // is not a friend gets the sInstantMessage label added in brackets after the name.
                CallToMainThreadUtil.fillUserInfo(mContext, bean.rid, null, avatarImg, null);
                if (ImDb.isFriend(bean.rid))
                    nameTv.setText(bean.getName());
                else
                    nameTv.setText(bean.getName() + "(" + mContext.getString(com.login.R.string.sInstantMessage) + ")");
            }
        }
    }
}
