/*
 * Binds call-center rooms into a RecyclerView as header rows and contact rows. getItemViewType
 * picks the row kind from each bean's type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts to the matching holder and calls its fillView. A tap on a contact row
 * builds a ChatSessionBean and opens ImTabChatActivity, passing the values last given to
 * setIsFromNavi and setSessionList. A long press can delete the room: the delete call runs on a
 * worker thread, and the row is then removed on the UI thread.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CircleImageView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.StarCheckBox;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class CallCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int ITEM_TYPE_TITLE = 0;
    private final int ITEM_TYPE_DATA = 1;

    private LayoutInflater mInflater;
    /**
     * Stays null until setDatas is called, in which case getItemCount reports 0.
     */
    private List<CallCenterRoomBean> mList;
    private Context mContext;
    private boolean isFromNavi = false;


    public CallCenterAdapter(Context c){
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }


    /**
     * The caller's list is kept by reference, not copied, so rows removed after a delete also
     * disappear from the caller's list.
     */
    public void setDatas(List<CallCenterRoomBean> list){
        mList = list;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type number is compared with the resource id R.string.title. Any other value,
        // including 2 and 4, gives a contact row.
        if (mList.get(position).getCallcenterType() == R.string.title) {
            return ITEM_TYPE_TITLE;
        } else {
            return ITEM_TYPE_DATA;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast is valid only because onCreateViewHolder built the holder for the same view
        // type that getItemViewType returns here.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_TITLE:
                TitleViewHolder mChannelHolder = (TitleViewHolder) holder;
                mChannelHolder.fillView(mList.get(position),position);
                break;
            case ITEM_TYPE_DATA:
                ContactViewHolder mContactHolder = (ContactViewHolder) holder;
                mContactHolder.fillView(mList.get(position),position);
                break;
        }
    }

    /**
     * Set through setSessionList and read only when a contact row is tapped. It is sent as the
     * "chatList" extra, so it must hold Serializable content.
     */
    List<ChatSessionBean> sessionList;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case ITEM_TYPE_TITLE:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.callcenter_title,parent, false);
                return new TitleViewHolder(view);
            case ITEM_TYPE_DATA:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact,parent, false);
                return new ContactViewHolder(view);
        }
        // getItemViewType only ever returns the two types above, so this return is not reached.
        return null;
    }

    /**
     * Read inside the click listener, so a change takes effect on the next tap without rebinding.
     */
    public void setIsFromNavi(boolean isFromNavi)
    {
        this.isFromNavi = isFromNavi;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public TitleViewHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_world_title);
        }

        public void fillView(CallCenterRoomBean bean, int position) {
            titleTv.setText(bean.getCallcenterName());
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView userNameTv;
        public View view;
        public TextView tipTv;
        public CircleImageView avatarImg;
        public StarCheckBox checkBox;
        public View itemView;
        public View lineView;

        /**
         * The tip, checkbox and divider are hidden once when the holder is created, and fillView
         * never shows them again.
         */
        public ContactViewHolder(final View view) {
            super(view);
            itemView = view;
            avatarImg = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            checkBox = (StarCheckBox) view.findViewById(com.synoria.worldlist.R.id.checkbox_select);
            userNameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_username);
            this.view = view.findViewById(com.synoria.worldlist.R.id.view);
            tipTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_tip);
            lineView = view.findViewById(com.synoria.worldlist.R.id.view_line);
            tipTv.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        public void fillView(final CallCenterRoomBean bean, final int position) {
            // Type 4 rooms take their name and avatar URL from the bean, and Glide shows
            // login_nophoto if the load fails. Every other type looks up resources by its name: a
            // name "Support" would look up drawable "support" and string "Support". When no string
            // is found, getIdentifier returns 0 and "--" is shown.
            if (bean.getCallcenterType() == 4) {
                userNameTv.setText(bean.getCallcenterName());
                Glide.with(mContext).load(bean.getCallcenterImgurl()).apply(new RequestOptions().error(R.drawable.login_nophoto)).into(avatarImg);
            } else {
                // built-in call centers: avatar and label are resolved from resources by name
                String name = bean.getCallcenterName();
                int imgRes = mContext.getResources().getIdentifier(name.toLowerCase(), "drawable", mContext.getPackageName());
                avatarImg.setImageResource(imgRes);

                int textRes = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
                if(textRes > 0) {
                    userNameTv.setText(textRes);
                } else {
                    userNameTv.setText("--");
                }
            }
            // The listeners are set again on every bind, so they capture the current bean and
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImTabChatActivity.class);
                    ChatSessionBean sessionBean = new ChatSessionBean();
                    // The room JID and the sender JID are both the call center's JID, while the
                    // recipient is the logged-in user. The session starts empty, unread and
                    // timestamped now.
                    sessionBean.setRoomJid(bean.getCallcenterJID());
                    sessionBean.setFromJid(bean.getCallcenterJID());
                    sessionBean.setRoomName(bean.getCallcenterName());
                    sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                    sessionBean.setRoomID(bean.getCallcenterID());
                    sessionBean.setContent("");
                    sessionBean.setType("msg_type_text");
                    sessionBean.setIsdispose("0");
                    sessionBean.setChatType("callcenterChat");
                    sessionBean.setNotReadCount(0);
                    sessionBean.setTime(DateUtils.getCurrTime());
                    // The session, the navigation flag, the room bean, the "contact" origin and
                    // the session list all travel as extras to ImTabChatActivity.
                    intent.putExtra("ChatSessionBean", sessionBean);
                    intent.putExtra("isFromNavi", isFromNavi);
                    intent.putExtra("CallCenterRoomBean", bean);
                    intent.putExtra("type", "contact");
                    intent.putExtra("chatList", (Serializable) sessionList);
                    mContext.startActivity(intent);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Type 2 rooms consume the long press without showing a dialog, so they cannot
                    // be deleted here.
                    if (bean.getCallcenterType() == 2) {
                        return true;
                    } else if (bean == null) {
                        return false;
                    } else {
                        final GeneralDialog hDialog = new GeneralDialog(mContext);
                        hDialog.setTitleStr(bean.getShowRoomName());
                        // The dialog offers a single item, so index 0 is the delete choice.
                        String items[] = new String[]{mContext.getString(R.string.sDelete)};
                        hDialog.setCancelStr(R.string.sCancel);
                        hDialog.setItems(items, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int which) {
                                hDialog.dismiss();
                                if (which == 0) {
                                    // A loading dialog is shown before the worker thread starts,
                                    // and it is dismissed on both outcomes below.
                                    DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
                                    // Deletion runs off the UI thread. Row removal, refresh,
                                    // dialog dismissal and the failure toast go through
                                    // runOnUiThread, which needs mContext to be an Activity. The
                                    // loading dialog is dismissed on both outcomes.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (CallCenterLogic.getInstance().deleteCallCenterToContact(bean.getCallcenterID())) {
                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Removes the row at the position captured at bind
                                                        // time, then refreshes the whole list.
                                                        mList.remove(position);
                                                        notifyDataSetChanged();
                                                        if (DialogShowLogic.isDialogShowing()) {
                                                            DialogShowLogic.dimissDialog();
                                                        }
                                                    }
                                                });
                                            } else {
                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (DialogShowLogic.isDialogShowing()) {
                                                            DialogShowLogic.dimissDialog();
                                                        }
                                                        Toast.makeText(mContext, mContext.getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                        hDialog.show();
                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire.
                        return true;
                    }
                }
            });
        }
    }

    /**
     * Pass the session list before rows are tapped, because the click handler reads this field
     * when it runs.
     */
    public void setSessionList(List<ChatSessionBean> sessionList)
    {
        this.sessionList = sessionList;
    }
}
