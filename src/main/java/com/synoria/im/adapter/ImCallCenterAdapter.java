/*
 * Lists call-center entries in a RecyclerView that mixes title rows and contact rows, both built
 * from one list of BaseContactBean. Beans with itemType 1 become title rows that show only the
 * name; every other bean becomes a contact row. A contact row with callcenterType 4 shows its name
 * and image URL directly. For any other type, the name is used as a key to look up a drawable and
 * a string resource by name. Tapping a contact row opens ImTabChatActivity for that bean's rid,
 * with ctype fixed at 3 and the current isFromNavi flag.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.synoria.worldlist.R;

import java.util.List;

public class ImCallCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns ITEM_TYPE_TITLE only for itemType 1; any other itemType, including 0
     * or an unknown value, becomes ITEM_TYPE_DATA.
     */
    private final int ITEM_TYPE_TITLE = 1;
    private final int ITEM_TYPE_DATA = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<BaseContactBean> mList;
    /**
     * isFromNavi is read when a row is clicked, not when it is bound, so setIsFromNavi also
     * affects rows that are already on screen.
     */
    private boolean isFromNavi = false;
    List<ChatSessionBean> sessionList;

    public ImCallCenterAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<BaseContactBean> list) {
        // The caller's list is kept by reference and the view is redrawn. Later edits to that list
        // show only after another notify.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setDatas runs, a null list means zero rows, so getItemViewType and
        // onBindViewHolder never touch mList while it is null.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        BaseContactBean bean = mList.get(position);
        if (bean.itemType == 1) {
            return ITEM_TYPE_TITLE;
        } else {
            return ITEM_TYPE_DATA;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These casts hold because onCreateViewHolder builds the matching holder class for the
        // same view type that getItemViewType returns here.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_TITLE:
                ((TitleViewHolder) holder).fillView(mList.get(position));
                break;
            case ITEM_TYPE_DATA:
                ((ContactViewHolder) holder).fillView(mList.get(position), position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns the two types handled below, so the switch always
        // assigns a holder.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case ITEM_TYPE_TITLE:
                view = mInflater.inflate(R.layout.callcenter_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case ITEM_TYPE_DATA:
                view = mInflater.inflate(R.layout.item_contact, parent, false);
                holder = new ContactViewHolder(view);
                break;
        }
        return holder;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.textview_world_title);
        }

        public void fillView(BaseContactBean bean) {
            titleTv.setText(bean.name);
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public CircleImageView avatarImg;
        public StarCheckBox checkBox;
        public TextView userNameTv;
        public TextView tipTv;
        public View lineView;
        public View itemView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarImg = (CircleImageView) itemView.findViewById(R.id.imageview_avart);
            checkBox = (StarCheckBox) itemView.findViewById(R.id.checkbox_select);
            userNameTv = (TextView) itemView.findViewById(R.id.textview_username);
            view = itemView.findViewById(R.id.view);
            tipTv = (TextView) itemView.findViewById(R.id.textview_tip);
            lineView = itemView.findViewById(R.id.view_line);
            // The tip, checkbox and divider are hidden once, when the holder is created. fillView
            // never shows them, so a recycled row cannot bring them back.
            tipTv.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        public void fillView(final BaseContactBean bean, int position) {
            // Type 4 entries carry a real name and image URL. Other types use name as a resource
            // key, so no URL is loaded for them.
            if (bean.callcenterType == 4) {
                userNameTv.setText(bean.name);
                Glide.with(mContext).load(bean.image).apply(new RequestOptions().error(com.login.R.drawable.login_nophoto)).into(avatarImg);
            } else {
                String imgName = bean.name;
                // The drawable is looked up by the lowercased name but the string by the name
                // exactly as given. For example, "Help" finds drawable "help" but string "Help".
                // getIdentifier returns 0 when nothing matches.
                int resId = mContext.getResources().getIdentifier(imgName.toLowerCase(), "drawable", mContext.getPackageName());
                avatarImg.setImageResource(resId);
                int resTextId = mContext.getResources().getIdentifier(imgName, "string", mContext.getPackageName());
                // A positive id means the string resource exists. Otherwise the label falls back
                // to "--".
                if (resTextId > 0) {
                    userNameTv.setText(resTextId);
                } else {
                    userNameTv.setText("--");
                }

            }

            // A new listener is set on each bind and captures that bind's bean, so a recycled row
            // always opens the contact it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImTabChatActivity.class);
                    intent.putExtra("rid", bean.rid);
                    // Every call-center row opens the chat with ctype 3, whatever ctype the bean
                    // itself has.
                    intent.putExtra("ctype", 3);
                    intent.putExtra("isFromNavi", isFromNavi);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void setIsFromNavi(boolean isFromNavi) {
        this.isFromNavi = isFromNavi;
    }

    public void setSessionList(List<ChatSessionBean> sessionList){
        this.sessionList = sessionList;
    }
}
