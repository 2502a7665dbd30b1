/*
 * Binds the chat conversation list to a RecyclerView and handles taps on its rows. A tap opens
 * ImTabChatActivity with the row's rid and ctype. A long press offers deletion through a bottom
 * dialog, and a successful delete removes the row on the UI thread. Each row is drawn by
 * ViewHolder.fillView according to ctype: 3 is a call center room, 2 is a group, and any other
 * value is a one-to-one contact. The Context must be an Activity, because it is cast to one for
 * the transition animation and for runOnUiThread.
 */
package com.synoria.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.baseutil.BaseSessionUtil;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.CallToMainThreadUtil;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class ImConversationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ConversationBean> mSessionList;
    private LayoutInflater mInflater;

    public ImConversationAdapter(Context context, List<ConversationBean> list) {
        this.mContext = context;
        mSessionList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference and redraws every row. The list is assigned, not copied, so the
     * caller and this adapter share it.
     */
    public void setDatas(List<ConversationBean> list) {
        this.mSessionList = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.chat_session_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder h = (ViewHolder) holder;
        // At click time the listener reads the bean at the position captured in this binding, so
        // the row must be rebound whenever positions shift.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConversationBean sb = mSessionList.get(position);
                Intent intent = new Intent();
                intent.setClass(mContext, ImTabChatActivity.class);
                intent.putExtra("rid", sb.rid);
                intent.putExtra("ctype", sb.ctype);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final ConversationBean sb = mSessionList.get(position);
                int[] viewIds = {R.id.del_view, com.login.R.id.cancel_view};
                // Bottom-anchored dialog that reports taps on its del_view and cancel_view ids
                // through onClickBack.
                final DialogUtil dialog = new DialogUtil(mContext, R.layout.del_session_dialog_view, viewIds, Gravity.BOTTOM, 0, 0, 0, 0);
                dialog.showDialog(new DialogUtil.DialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        if (id == R.id.del_view) {
                            // deleting the session
                            BaseSessionUtil.getInstance().delConversion(sb.rid, sb.ctype, new BaseSessionUtil.DelConversionCallback() {
                                @Override
                                public void del(boolean result) {
                                    // The list change and the notifications are posted to the UI
                                    // thread, and only after the delete reports success.
                                    if (result) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSessionList.remove(position);
                                                notifyItemRemoved(position);
                                                // Rebinding the rows after the removed one refreshes
                                                // the positions their listeners captured. Example:
                                                // removing row 2 of 6 leaves 5 rows, so rows 2 to 4
                                                // are rebound.
                                                notifyItemRangeChanged(position, mSessionList.size() - position);
                                            }
                                        });

                                    }
                                }
                            });
                            // The dialog closes at once, and the deletion result arrives later
                            // through the callback.
                            dialog.dismiss();
                        } else if (id == com.login.R.id.cancel_view) {
                            dialog.dismiss();
                        }
                    }
                });
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        h.fillView(mSessionList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mSessionList == null ? 0 : mSessionList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they change when rows are removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {

        CircleImageView avatarImg;
        TextView nameTv;
        TextView groupNameTv;
        TextView unreadMsgNumTv;
        TextView timeTv;
        TextView msgTv;
        ImageView msgStateImg;
        ImageView circularImgView;

        public ViewHolder(View view) {
            super(view);
            avatarImg = view.findViewById(R.id.avatar);
            nameTv = view.findViewById(R.id.name);
            groupNameTv = view.findViewById(R.id.group_name);
            unreadMsgNumTv = view.findViewById(com.login.R.id.unread_msg_number);
            timeTv = view.findViewById(com.login.R.id.time);
            msgTv = view.findViewById(com.login.R.id.message);
            msgStateImg = view.findViewById(R.id.msg_state);
            circularImgView = view.findViewById(R.id.circularImgView);
        }

        public void fillView(final ConversationBean bean, int position) {

            // uptime is divided by 1000 before it is formatted as the row's time label.
            timeTv.setText(Tools.getShowTimeString(mContext, bean.uptime / 1000));
            // The tag marks which bean this holder currently shows. The friend-check callback
            // below compares against it to drop answers meant for a bean the recycled holder no
            // longer shows.
            nameTv.setTag(bean);

            if (bean.ctype == 3) { // call center conversation
                nameTv.setVisibility(View.GONE);
                groupNameTv.setVisibility(View.VISIBLE);
                circularImgView.setVisibility(View.VISIBLE);
                avatarImg.setVisibility(View.GONE);
                // The group icon is set before any load, so the view does not show a previous
                // row's image while the room data resolves.
                circularImgView.setImageResource(R.drawable.em_groups_icon);
                BaseContactBean baseContactBean = bean.getCallcenterRoomBean();
                if (baseContactBean != null) {
                    groupNameTv.setText(baseContactBean.getShowCallcenterName());
                    // Only call center rooms with callcenterType 4 load a remote image. The others
                    // use a bundled resource chosen by the room bean.
                    if (baseContactBean.callcenterType == 4) {
                        Glide.with(mContext).load(baseContactBean.getImage())
                                .apply(new RequestOptions().error(R.drawable.em_groups_icon)).into(circularImgView);
                    } else {
                        // Clearing cancels any Glide load still pending into this recycled view;
                        // when such a load finished, it could replace the resource set on the next
                        // line.
                        Glide.with(mContext).clear(circularImgView);
                        circularImgView.setImageResource(baseContactBean.getShowCallcenterImgResId());
                    }
                } else {
                    // Without room data the row falls back to the conversation's own nickName and
                    // image.
                    groupNameTv.setText(bean.nickName);
                    Glide.with(mContext).load(bean.image).apply(new RequestOptions().error(R.drawable.em_groups_icon)
                            .placeholder(R.drawable.em_groups_icon)).into(circularImgView);
                }
            } else if (bean.ctype == 2) { // group conversation
                nameTv.setVisibility(View.GONE);
                groupNameTv.setVisibility(View.VISIBLE);
                circularImgView.setVisibility(View.VISIBLE);
                circularImgView.setImageResource(R.drawable.em_groups_icon);
                avatarImg.setVisibility(View.GONE);
                groupNameTv.setText(bean.getName());
                Glide.with(mContext).load(bean.getImage()).apply(new RequestOptions().error(R.drawable.em_groups_icon)
                        .placeholder(R.drawable.em_groups_icon)).into(circularImgView);
            } else { // 1V1 contact
                // One-to-one rows swap to avatarImg and nameTv. The name text is set only by the
                // friend check below.
                circularImgView.setVisibility(View.GONE);
                avatarImg.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.VISIBLE);
                groupNameTv.setVisibility(View.GONE);
                Glide.with(mContext).load(bean.image).apply(new RequestOptions().error(com.login.R.drawable.login_nophoto)
                        .placeholder(com.login.R.drawable.login_nophoto)).into(avatarImg);

                // The friend check answers asynchronously. The result is applied only if this holder
                // still shows this bean and its rid and ctype match. Friends show nickName, or getName() when nickName is
                // empty. Others show nickName plus a suffix in parentheses.
                CallToMainThreadUtil.isFriend(bean.rid, new CallToMainThreadUtil.TaskCallback() {
                    @Override
                    public void onCallback(Object object, long rid, int ctype) {
                        if (object != null && nameTv.getTag() == bean && bean.rid == rid && bean.ctype == ctype) {
                            boolean isFriend = (boolean) object;
                            if (isFriend) {
                                if (TextUtils.isEmpty(bean.nickName)) {
                                    nameTv.setText(bean.getName());
                                } else {
                                    nameTv.setText(bean.nickName);
                                }
                            } else {
                                nameTv.setText(bean.nickName + "(" + mContext.getString(com.login.R.string.sInstantMessage) + ")");
                            }
                        }
                    }
                });

            }
            // The message preview, the send-state icon and the unread badge are filled by
            // CallToMainThreadUtil for every conversation type.
            CallToMainThreadUtil.fillConversatioContentTv(msgTv, msgStateImg, bean);
            CallToMainThreadUtil.fillUnreadMsgCount(unreadMsgNumTv, bean.rid, bean.ctype, null);
        }
    }
}
