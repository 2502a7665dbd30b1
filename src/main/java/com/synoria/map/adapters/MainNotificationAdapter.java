/*
 * Renders one mixed RecyclerView list of chat sessions, notifications, a customer service entry
 * and section titles, and routes taps and long presses on those rows to the matching screen or
 * database update. getItemViewType sends every session, every notification and every menu type 8
 * item to the notice layout. Any other item uses its own menu type as its view type, so type 0
 * gets the title layout. NoticeViewHolder chooses a fill routine by the item's runtime class, and
 * while binding it reads last messages, drafts and unread counts from database singletons. The
 * adapter shares its list with the caller, and a tap removes the tapped item from that same list
 * before redrawing every row.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravifen.db.CustomerServiceOperDb;
import com.synoria.buz.MomentLogic;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.CustomerServiceChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.CustomerServiceMenuBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.StringUtil;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnReadUtils;
import com.synoria.views.CircleImageView;
import com.synoria.views.LongPressNotifiDialog;
import com.login.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two row kinds share one adapter. Notice rows hold the listeners and the database-backed content,
 * and title rows show a section header that depends only on the item's child view type.
 */
public class MainNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * BUZ_MAIN_TYPE_TITLE is compared directly with a MenuBean's menu type, because
     * getItemViewType returns getViewMenuType unchanged for plain menu items. A header item must
     * therefore carry menu type 0.
     */
    public final static int BUZ_MAIN_TYPE_TITLE = 0;
    public final static int BUZ_MAIN_TYPE_NOTICE = 1;

    /**
     * The list is held by reference, so removals made by item clicks also change the list the
     * caller passed in. It is null after the one-argument constructor until setDatas is called.
     */
    private List<MenuBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Replaces the whole list and redraws every row, so the new list is likewise shared with the
     * caller.
     */
    public void setDatas(List<MenuBean> dList) {
        this.mList = dList;
        notifyDataSetChanged();
    }

    public MainNotificationAdapter(Context context, List<MenuBean> chatSessionBeanList) {
        this.mList = chatSessionBeanList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Leaves mList null, and getItemCount then reports zero rows, so nothing is bound until
     * setDatas supplies a list.
     */
    public MainNotificationAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // The class checks come before the menu type is read. A ChatSessionBean or
        // NotificationBean becomes type 1 whatever its own menu type is, while a plain MenuBean
        // with menu type 0 yields 0 and gets the title layout.
        MenuBean imBean = mList.get(position);
        // chat sessions, notifications and the customer service entry (menu type 8) all use the notice layout
        if (!(imBean instanceof ChatSessionBean) && !(imBean instanceof NotificationBean) && 8 != imBean.getViewMenuType())
            return imBean.getViewMenuType();
        else
            return BUZ_MAIN_TYPE_NOTICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type picks its own layout and holder class. onBindViewHolder casts the holder
        // back using the same type values, so these two switches must stay in step.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case BUZ_MAIN_TYPE_NOTICE:
                View item = mInflater.inflate(com.synoria.worldlist.R.layout.menu_view_notification_list_item, parent, false);
                holder = new NoticeViewHolder(item);
                break;
            case BUZ_MAIN_TYPE_TITLE:
                View titleView = mInflater.inflate(R.layout.item_common_title, parent, false);
                holder = new TitleViewHolder(titleView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is worked out again from the position instead of being read from the holder.
        // This is only correct while the item at this position still has the type it had when its
        // holder was created.
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case BUZ_MAIN_TYPE_NOTICE:
                NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
                noticeViewHolder.fillView(mList.get(position), position);
                break;
            case BUZ_MAIN_TYPE_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.fillView(mList.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Every notice kind shares one layout. Each fill routine therefore sets the visibility of both
     * avatar views and the badge itself, because a recycled holder keeps whatever the previous
     * item left in them.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        CircularImageView circularImgView;
        ImageView avatarImg;
        TextView nameTv;
        TextView unreadMsgNumTv;
        TextView timeTv;
        TextView msgTv;
        ImageView msgStateImg;
        /**
         * The field points at the same view as the base class's itemView. The listeners below are
         * attached to it.
         */
        View itemView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The avatar is looked up as a CircleImageView but stored as a plain ImageView. The
            // group avatar uses the separate circularImgView instead.
            avatarImg = (CircleImageView) itemView.findViewById(com.synoria.worldlist.R.id.avatar);
            nameTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.name);
            unreadMsgNumTv = (TextView) itemView.findViewById(R.id.unread_msg_number);
            timeTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.time_tv);
            msgTv = (TextView) itemView.findViewById(R.id.message);
            msgStateImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.msg_state);
            circularImgView = (CircularImageView) itemView.findViewById(com.synoria.worldlist.R.id.circularImgView);
        }

        /**
         * The class checks run in order, and a menu type 8 item that is not a session or
         * notification is cast to CustomerServiceMenuBean. The listeners set on every bind capture
         * this menuBean and position, and replace those from any earlier bind of the holder.
         */
        public void fillView(final MenuBean menuBean, final int position) {
            if (menuBean instanceof ChatSessionBean) {
                fillView((ChatSessionBean) menuBean);
            } else if (menuBean instanceof NotificationBean) {
                fillView((NotificationBean) menuBean);
            } else if (menuBean.getViewMenuType() == 8) {
                fillViewCustomer((CustomerServiceMenuBean) menuBean);
            }
            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(position);
                    return true;
                }
            });
            // The click opens a target that depends on the item kind. After that, every kind is
            // removed from the list and the rows are redrawn.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到新界面
                    if (menuBean instanceof ChatSessionBean) {
                        ChatSessionBean bean = (ChatSessionBean) menuBean;
                        // A friend-request session has its unread count reset and saved before the
                        // contact page opens. getType is called without a null check, so a session
                        // with a null type makes this throw.
                        if (bean.getType().equals("msg_type_add_friend")) {
                            bean.setNotReadCount(0);
                            ChatOperDb.getInstance().updateSession(bean);
                            ContactLogic.getInstance().jump2contactInfoPage(mContext, bean.getFromUserId(), null, null, 0);
                        } else if (bean.getChatType().equals("chat")) {
                            Intent intent = new Intent(mContext, SingleChatActivity.class);
                            intent.putExtra("toUserId", bean.getFromUserId());
                            intent.putExtra("toUserNickname", bean.getFromUserNickName());
                            mContext.startActivity(intent);
                        } else if (bean.getChatType().equals("groupChat")) {
                            Intent intent = new Intent(mContext, MultiChatActivity.class);
                            intent.putExtra("ChatSessionBean", bean);
                            mContext.startActivity(intent);
                        } else if (bean.getChatType().equals("callcenterChat")) {
                            // This intent is built with the application instance as its context,
                            // but it is still started through mContext like the others.
                            Intent intent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
                            intent.putExtra("ChatSessionBean", bean);
                            mContext.startActivity(intent);
                        }

                    } else if (menuBean instanceof NotificationBean) {
                        // The steps run in this order: open the notification's target from its
                        // JSON body, cancel the matching system notification, delete the stored
                        // moment record, then mark the notification read.
                        NotificationBean bean = (NotificationBean) menuBean;
                        MomentLogic.clickNotification(mContext, bean.getMsgBody());
                        Tools.cancelNotification(bean.getNotificationId(), mContext);
                        NotificationOperDb.getInstance().deletePublishMoment(bean.getMsgTypeId() ,bean.getMsgBody());
                        NotificationOperDb.getInstance().unreadToReaded(bean.getId(), bean.getMsgType());
                    } else if (menuBean instanceof CustomerServiceMenuBean) {
                        mContext.startActivity(new Intent(mContext, CustomerServiceChatActivity.class));
                    }
                    // This uses remove(Object), so it drops the first element equal to menuBean.
                    mList.remove(menuBean);
                    // A full redraw is used because removing an item shifts the positions after
                    // it. Rebinding gives the remaining rows listeners that capture their new
                    // positions.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The item is read again from the list using the position captured at bind time. The
         * dialog callback receives the id of the option view the user tapped.
         */
        public void onItemLongClick(final int position) {
            final MenuBean obj = mList.get(position);
            final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mContext, mContext.getString(R.string.sMenuNotification));
            notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    // Deleting one item only changes stored data. A session is marked read on a
                    // worker thread, a notification row is deleted on the calling thread, and a
                    // customer service message is deleted by its message id; mList and the rows
                    // are not touched.
                    if (id == com.synoria.worldlist.R.id.del_view) {
                        if (obj instanceof ChatSessionBean) {
                            final ChatSessionBean sessionBean = (ChatSessionBean) obj;
                            // The session work runs on a new thread, and the dialog is dismissed
                            // straight away without waiting for it to finish.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationLogic.getInstance().chatUnreadToRead(mContext, sessionBean);
                                }
                            }).start();
                        } else if (obj instanceof NotificationBean) {
                            final NotificationBean notificationBean = (NotificationBean) obj;
                            NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                        }else if (obj instanceof CustomerServiceMenuBean) {
                            CustomerServiceMenuBean customerServiceMenuBean=(CustomerServiceMenuBean)obj;
                            CustomerServiceOperDb.getInstance().deleteMsgByMsgId(mContext,customerServiceMenuBean.getMessageId());
                        }
                        notifiDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.delete_all_view) {
                        Tools.cancelAllNotification(mContext);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationOperDb.getInstance().deleteAllUnreadNotification();
                                NotificationLogic.getInstance().markAllChatNotificationToReaded();
                            }
                        }).start();
                        notifiDialog.dismiss();
                    } else if (id == R.id.cancel_view) {
                        notifiDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.marked_as_read_view) {
                        if (obj instanceof ChatSessionBean) {
                            final ChatSessionBean sessionBean = (ChatSessionBean) obj;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationLogic.getInstance().chatUnreadToRead(mContext, sessionBean);
                                }
                            }).start();
                        } else if (obj instanceof NotificationBean) {
                            final NotificationBean notificationBean = (NotificationBean) obj;
                            Tools.cancelNotification(notificationBean.getNotificationId(), mContext);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), notificationBean.getMsgType());
                                }
                            }).start();
                        }
                        notifiDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.mark_all_as_read_view) {
                        Tools.cancelAllNotification(mContext);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationLogic.getInstance().markAllNotificationToReaded();
                            }
                        }).start();
                        notifiDialog.dismiss();
                    }
                }
            });
        }

        /**
         * bean.getTime is divided by 1000 before formatting, so the stored time is in milliseconds
         * and Tools.getChatShowTimeStr takes seconds; for example 90000 becomes 90. getType is
         * compared with equals on the bean's value, so it must not be null, while chat types are
         * compared from the constant side and tolerate null.
         */
        public void fillView(ChatSessionBean bean) {
            String time =Tools.getChatShowTimeStr(mContext, bean.getTime() /1000);
            Debuglog.i("------tester:","  time 2 "+time);
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getTime() / 1000));
            if (bean.getType().equals("msg_type_add_friend")) {
                fillFriendView(bean);
            } else if ("chat".equals(bean.getChatType())) {
                fillSingleChatView(bean);
            } else if ("groupChat".equals(bean.getChatType())) {
                fillGroupChatView(bean);
            } else if ("callcenterChat".equals(bean.getChatType())) {
                fillCallCenterView(bean);
            }
        }

        /**
         * A friend-request row shows the requester's nickname as its message and a fixed
         * new-friends title. Tools.fillUserInfo receives msgTv as its name target and also fills
         * the avatar. The unread badge is always hidden for this row.
         */
        private void fillFriendView(ChatSessionBean bean) {
            circularImgView.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            msgTv.setText(bean.getFromUserNickName());
            avatarImg.setTag(Long.valueOf(999999L));
            Tools.fillUserInfo(mContext, bean.getFromUserId(), msgTv, avatarImg, null);
            nameTv.setText(R.string.sChatNewFriends);
            unreadMsgNumTv.setVisibility(View.GONE);
        }

        /**
         * The last-message text is set first, then the peer's name and avatar are filled from the
         * user id, and the unread badge comes last.
         */
        public void fillSingleChatView(ChatSessionBean bean) {
            circularImgView.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            setSingleSessionContent(bean);
            Tools.fillUserInfo(mContext, bean.getFromUserId(), nameTv, avatarImg, null);
            updateUnReadView(bean);
        }

        /**
         * The badge is hidden when the count is zero or negative. Its text is still set through
         * UnReadUtils.adjustUnReadCount, so a later visible state shows the formatted count.
         */
        private void updateUnReadView(ChatSessionBean bean) {
            int count = bean.getNotReadCount();
            unreadMsgNumTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unreadMsgNumTv.setText(UnReadUtils.adjustUnReadCount(count));
        }

        /**
         * Group rows swap to the composite circular avatar. getRoomName must not be null, and a
         * name containing the marker string is shown as the default group name instead.
         */
        public void fillGroupChatView(ChatSessionBean bean) {
            avatarImg.setVisibility(View.GONE);
            circularImgView.setVisibility(View.VISIBLE);
            if (bean.getRoomName().contains("%-1*!"))
                nameTv.setText(R.string.sDefaultGroupName);
            else
                nameTv.setText(bean.getRoomName());
            setMultiSessionContent(bean);
            // The group avatar is loaded asynchronously or synchronously by GroupChatAvatarLogic,
            // keyed on both the room id and the room jid.
            GroupChatAvatarLogic.getInstance().loadGroupImages(circularImgView, bean.getRoomID(), bean.getRoomJid());
            updateUnReadView(bean);
        }

        /**
         * The call-center name and avatar are looked up as resources named after the room name.
         * The string is looked up by the exact name and the drawable by the lowercased name, so
         * those resources must exist under those names.
         */
        private void fillCallCenterView(final ChatSessionBean bean) {
            circularImgView.setVisibility(View.GONE);
            nameTv.setText(mContext.getResources().getIdentifier(bean.getRoomName(), "string",
                    mContext.getPackageName()));
            avatarImg.setVisibility(View.VISIBLE);
            avatarImg.setImageResource(mContext.getResources().getIdentifier(bean.getRoomName().toLowerCase(), "drawable",
                    mContext.getPackageName()));
            // The draft is looked up with a key built from the current user id and the room id. A
            // draft that exists and is non-empty replaces the last-message preview.
            ChatDraftBean draftBean = ChatDraftOperDb.getInstance().getDraft(SettingUtil.getInstance().getUserId() + bean.getRoomID());
            if (draftBean != null) {
                String draft = draftBean.getDraft();
                if (!TextUtils.isEmpty(draft)) {
                    // DateUtils.isDayNight chooses between two colour pairs for the draft label
                    // and the draft text. The draft is placed into the HTML unchanged before
                    // Html.fromHtml parses it.
                    if (DateUtils.isDayNight()) {
                        String draftStr = "<font color=\"#0069d2\">" + mContext.getString(R.string.sChatDraft) + "</font>" + "<font color=\"#a0a0a0\">  " + draft + "</font>";
                        msgTv.setText(Html.fromHtml(draftStr));
                    } else {
                        String draftStr = "<font color=\"#00c3ff\">" + mContext.getString(R.string.sChatDraft) + "</font>" + "<font color=\"#ffffff\">  " + draft + "</font>";
                        msgTv.setText(Html.fromHtml(draftStr));
                    }
                } else {
                    // A stored but empty draft falls back to the last message, just as a missing
                    // draft does.
                    setMultiSessionContent(bean);
                }
            } else {
                setMultiSessionContent(bean);
            }
            updateUnReadView(bean);
        }

        /**
         * The chat type selects which table supplies the last message. Any other chat type leaves
         * lastBean null, so the preview is cleared and the status icon hidden.
         */
        private void setMultiSessionContent(ChatSessionBean bean) {
            MultiChatMsgBean lastBean = null;
            if (bean.getChatType().equals("groupChat"))
                lastBean = MultiChatOperDb.getInstance().getMultiLastMsg(bean.getRoomJid());
            else if (bean.getChatType().equals("callcenterChat"))
                lastBean = CallcenterChatOperDb.getInstance().getMultiLastMsg(bean.getRoomJid());
            if (lastBean == null) {
                msgTv.setText("");
                msgStateImg.setVisibility(View.GONE);
            } else {
                // The status icon only applies when isComing is 1. Status 0 only makes the icon
                // visible and keeps its current image, status 2 switches it to the failure image,
                // and any other status hides it.
                if (lastBean.getIsComing() == 1) {
                    if (lastBean.getSendStatus() == 0) {
                        msgStateImg.setVisibility(View.VISIBLE);
                    } else if (lastBean.getSendStatus() == 2) {
                        msgStateImg.setVisibility(View.VISIBLE);
                        msgStateImg.setImageResource(com.synoria.worldlist.R.drawable.icon_sendfail);
                    } else {
                        msgStateImg.setVisibility(View.GONE);
                    }
                } else {
                    msgStateImg.setVisibility(View.GONE);
                }
                setTextMsg(lastBean, msgTv);
            }
        }

        /**
         * A nickname prefix is used only when isComing is 0 and the message is not a call-center
         * message. For example, nick "Ann" with text "hi" shows "Ann: " followed by "hi" with
         * emoji spans. Type checks come first, then the bak2 value "2", then types "3" and "4".
         */
        private void setTextMsg(MultiChatMsgBean bean, TextView tv) {
            String nick = "";
            String specialStr = bean.getBak2();

            if (bean.getIsComing() == 0) {
                if (bean instanceof CallCenterChatMsgBean) {
                    nick = "";
                } else {
                    nick = bean.getFromUserNickName();
                }
            }

            if ("msg_type_text".equals(bean.getType())) {
                if (!TextUtils.isEmpty(bean.getContent())) {
                    // Text containing "[/g" is shown as the sticker label instead of being parsed.
                    if (bean.getContent().contains("[/g")) {
                        setNickMsg(nick, R.string.sChatSticker, tv);
                    } else {
                        SpannableString spannableString = NewExpressionUtil.getText(mContext, bean.getContent(), 0.5f);
                        // append keeps the spans of the expression text after the plain nickname
                        // prefix, which setText with one concatenated string would not.
                        if (!(nick.equals(""))) {
                            tv.setText(nick + ": ");
                            tv.append(spannableString);
                        } else {
                            tv.setText(spannableString);
                        }
                    }
                } else {
                    if (!(nick.equals(""))) {
                        tv.setText(nick + ": " + bean.getContent());
                    } else {
                        tv.setText(bean.getContent());
                    }
                }
            } else if ("msg_type_img".equals(bean.getType())) {
                setNickMsg(nick, R.string.sChatPicture, tv);
            } else if ("msg_type_video".equals(bean.getType())) {
                setNickMsg(nick, R.string.sChatVideo, tv);
            } else if ("msg_type_voice".equals(bean.getType())) {
                setNickMsg(nick, R.string.sChatVoice, tv);
            } else if (!TextUtils.isEmpty(specialStr) && specialStr.equals("2")) {
                String msgStr;
                if (bean.getIsComing() == 0)
                    msgStr = Tools.formateString(R.string.sChangeGroupNameTo, bean.getFromUserNickName(), bean.getRoomName());//设置内容为xxx把群名字改成xxx
                else
                    msgStr = Tools.formateString(R.string.sYouChangeGroupNameTo, bean.getRoomName());//设置内容为你把群名字改成xxx
                tv.setText(msgStr);
            } else if ("3".equals(bean.getType())) {
                // Type "3" content is JSON holding the invited member. If parsing fails,
                // invitedUserId stays 0 and invitedName stays empty, and the text is still built
                // from those values.
                long invitedUserId = 0;
                String invitedName = "";
                try {
                    JSONObject jsonObj = new JSONObject(bean.getContent());
                    invitedUserId = jsonObj.optLong("invitedUserId");
                    invitedName = jsonObj.optString("invitedName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msgStr = "";
                // The current user's own id selects the "added you" wording. If isComing is
                // neither 0 nor 1, msgStr stays empty.
                if (bean.getIsComing() == 0)
                    if (invitedUserId == SettingUtil.getInstance().getUserId())
                        msgStr = Tools.formateString(R.string.sAddYouGroupMember, bean.getFromUserNickName());//设置内容为xxx把你添加到群里面来了
                    else
                        msgStr = Tools.formateString(R.string.sAddGroupMember, bean.getFromUserNickName(), invitedName);//设置内容为xxx把xxx添加到了群里
                else if (bean.getIsComing() == 1)
                    msgStr = Tools.formateString(R.string.sYouAddGroupMember, invitedName);//设置内容为你把xxx添加到了群里
                tv.setText(msgStr);
            } else if ("4".equals(bean.getType())) {
                // For type "4", the content holds the removed member's name directly, not JSON.
                String removeGroupMsg;
                if (bean.getIsComing() == 0)
                    removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, bean.getFromUserNickName(), bean.getContent());//设置内容为xxx把xxx踢出了群里
                else
                    removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, bean.getContent());//设置内容为你把xxx踢出了群里
                tv.setText(removeGroupMsg);
            } else if ("msg_type_share_poi".equals(bean.getType())) {
                if (!(nick.equals("")))
                    tv.setText(nick + ": " + mContext.getString(R.string.sShare));
                else
                    tv.setText(R.string.sShare);
            } else if ("msg_type_video_call".equals(bean.getType())) {
                tv.setText(R.string.sChatVoiceCallDisplay);
            } else if ("msg_type_voice_call".equals(bean.getType())) {
                tv.setText(R.string.sChatVideoCallDisplay);
            } else if ("msg_type_reserved_field".equals(bean.getType()) || "msg_type_nodisplay".equals(bean.getType())) {
                //do nothing
            } else if ("msg_type_location".equals(bean.getType())) {
                // Only the start and end markers change the text, and getContent must not be null.
                // Any other location content leaves whatever text the view already held.
                if (bean.getContent().equals("real_time_location_start")) {
                    if (bean.getIsComing() == 0)
                        tv.setText(bean.getFromUserNickName() + ": " + mContext.getString(R.string.sChatLocationSharing));
                    else
                        tv.setText(mContext.getString(R.string.sYou) + ": " + mContext.getString(R.string.sChatLocationSharing));
                }
                if (bean.getContent().equals("real_time_location_end")) {
                    if (bean.getIsComing() == 0)
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, bean.getFromUserNickName()));
                    else
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, mContext.getString(R.string.sYou)));
                }
            } else if ("msg_type_file".equals(bean.getType())) {
                // Incoming file messages append the sender's nickname after the file label.
                if (bean.getIsComing() == 0)
                    tv.setText(mContext.getString(R.string.Files) + bean.getFromUserNickName());
                else
                    tv.setText(R.string.Files);
            } else if ("msg_type_share_app".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else if ("msg_type_list".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else
                tv.setText("");
        }

        /**
         * Adds the "nick: " prefix only when a nickname is present. Otherwise the string resource
         * is set by id.
         */
        private void setNickMsg(String nick, int id, TextView tv) {
            if (!(nick.equals(""))) {
                tv.setText(nick + ": " + mContext.getString(id));
            } else {
                tv.setText(id);
            }
        }

        /**
         * The last message is looked up by the peer's user id. Here a failed send (status 2) uses
         * the exclamation image, not the sendfail image used for groups.
         */
        private void setSingleSessionContent(ChatSessionBean bean) {
            ChatMsgBean lastBean = ChatOperDb.getInstance().getLastMsg(bean.getFromUserId());
            if (lastBean == null) {
                msgTv.setText("");
                msgStateImg.setVisibility(View.GONE);
            } else {
                if (lastBean.getIsComing() == 1) {
                    if (lastBean.getSendStatus() == 0) {
                        msgStateImg.setVisibility(View.VISIBLE);
                    } else if (lastBean.getSendStatus() == 2) {
                        msgStateImg.setVisibility(View.VISIBLE);
                        msgStateImg.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                    } else {
                        msgStateImg.setVisibility(View.GONE);
                    }
                } else {
                    msgStateImg.setVisibility(View.GONE);
                }
                setTextMsg(lastBean, msgTv);
            }
        }

        /**
         * Single-chat previews never carry a nickname prefix. Text goes through
         * StringUtil.Unicode2GBK before emoji parsing, which the group path does not do.
         */
        private void setTextMsg(ChatMsgBean bean, TextView tv) {
            if ("msg_type_text".equals(bean.getType())) {
                if (!TextUtils.isEmpty(bean.getContent())) {
                    if (bean.getContent().contains("[/g")) {
                        tv.setText(R.string.sChatSticker);
                    } else {
                        tv.setText(NewExpressionUtil.getText(mContext, StringUtil.Unicode2GBK(bean.getContent()), 0.5f));
                    }
                } else {
                    tv.setText(bean.getContent());
                }
            } else if ("msg_type_img".equals(bean.getType()))
                tv.setText(R.string.sChatPicture);
            else if ("msg_type_video".equals(bean.getType()))
                tv.setText(R.string.sChatVideo);
            else if ("msg_type_voice".equals(bean.getType()))
                tv.setText(R.string.sChatVoice);
            else if ("msg_type_share_poi".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else if ("msg_type_video_call".equals(bean.getType()))
                tv.setText(R.string.sChatVoiceCallDisplay);
            else if ("msg_type_voice_call".equals(bean.getType()))
                tv.setText(R.string.sChatVideoCallDisplay);
            else if ("msg_type_reserved_field".equals(bean.getType())) {
                tv.setText("");
            } else if ("msg_type_nodisplay".equals(bean.getType())) {
                tv.setText("");
            } else if ("msg_type_location".equals(bean.getType())) {
                if (bean.getContent().equals("real_time_location_start")) {
                    if (bean.getIsComing() == 0)
                        tv.setText(bean.getFromUserNickName() + ": " + mContext.getString(R.string.sChatLocationSharing));
                    else
                        tv.setText(mContext.getString(R.string.sYou) + ": " + mContext.getString(R.string.sChatLocationSharing));
                }
                if (bean.getContent().equals("real_time_location_end")) {
                    if (bean.getIsComing() == 0)
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, bean.getFromUserNickName()));
                    else
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, mContext.getString(R.string.sYou)));
                }
            } else if ("msg_type_file".equals(bean.getType()))
                tv.setText(R.string.Files);
            else if ("msg_type_share_app".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else if ("msg_type_list".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else
                tv.setText("");
        }

        /**
         * Name, avatar and message all come from the JSON body through getNofiticationMsg. The
         * unread badge is hidden and its text cleared, because notifications have no count.
         */
        public void fillView(NotificationBean bean) {
            circularImgView.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            String time =Tools.getChatShowTimeStr(mContext, bean.getTime() /1000);
            Debuglog.i("------tester:","  time 1 "+time);
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getTime() / 1000));
            // getNofiticationMsg already sets msgTv, and setting the returned string here writes
            // the same text a second time.
            msgTv.setText(getNofiticationMsg(bean.getMsgBody(), nameTv, msgTv, avatarImg));
            unreadMsgNumTv.setVisibility(View.GONE);
            unreadMsgNumTv.setText("");
        }

        /**
         * The unread badge is always shown, and its count comes from the whole customer service
         * store, not from this bean. The send-status icon is only changed when isComing is
         * non-zero; otherwise it keeps its previous state.
         */
        public void fillViewCustomer(CustomerServiceMenuBean bean) {
            nameTv.setText(R.string.sBoobuz);
            circularImgView.setVisibility(View.GONE);
            avatarImg.setImageResource(R.drawable.scallcentergroup1);
            avatarImg.setVisibility(View.VISIBLE);
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getTime()/ 1000));

            unreadMsgNumTv.setVisibility(View.VISIBLE);
            // The count is queried with the application instance and formatted through
            // UnReadUtils.adjustUnReadCount, the same formatter the session badges use.
            unreadMsgNumTv.setText( UnReadUtils.adjustUnReadCount(CustomerServiceOperDb.getInstance().findUnReadCount(SynoriaApplication.getInstance())));

            if (bean.getIsComing() != 0) {
                switch (bean.getSendStatus()) {
                    case 0://sending
                        msgStateImg.setVisibility(View.VISIBLE);
                        msgStateImg.setImageResource(com.synoria.worldlist.R.drawable.icon_sending);
                        break;
                    case 1://sent success
                        msgStateImg.setVisibility(View.GONE);
                        break;
                    case 2://fail
                        msgStateImg.setVisibility(View.VISIBLE);
                        msgStateImg.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                        break;
                    default:break;
                }
            }

            setTextMsg(bean, msgTv);
        }

        /**
         * This works like the single-chat preview but reads getMsgBody and covers fewer types.
         * Location, call and list messages fall through to empty text.
         */
        private void setTextMsg(CustomerServiceMenuBean bean, TextView tv) {
            if ("msg_type_text".equals(bean.getType())) {
                if (!TextUtils.isEmpty(bean.getMsgBody())) {
                    if (bean.getMsgBody().contains("[/g")) {
                        tv.setText(R.string.sChatSticker);
                    } else {
                        tv.setText(NewExpressionUtil.getText(mContext, StringUtil.Unicode2GBK(bean.getMsgBody()), 0.5f));
                    }
                } else {
                    tv.setText(bean.getMsgBody());
                }
            } else if ("msg_type_img".equals(bean.getType()))
                tv.setText(R.string.sChatPicture);
            else if ("msg_type_video".equals(bean.getType()))
                tv.setText(R.string.sChatVideo);
            else if ("msg_type_voice".equals(bean.getType()))
                tv.setText(R.string.sChatVoice);
            else if ("msg_type_share_poi".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else if ("msg_type_file".equals(bean.getType()))
                tv.setText(R.string.Files);
            else if ("msg_type_reserved_field".equals(bean.getType())) {
                tv.setText("");
            } else if ("msg_type_nodisplay".equals(bean.getType())) {
                tv.setText("");
            } else if ("msg_type_share_app".equals(bean.getType()))
                tv.setText(R.string.sShare);
            else
                tv.setText("");
        }

        /**
         * Parses the notification body, fills the avatar from the "from" id (0 if that key is
         * missing) and the nickname from "nickName", then maps "msgType" to a formatted template.
         * For example, msgType "like snapshot" with nickName "Ann" formats sNF_likeMoments with
         * "Ann". An unknown type gives empty text; a parse failure does too, and it also leaves
         * the name and avatar from the previous bind.
         */
        private String getNofiticationMsg(String jsonStr, TextView nickNameTv, TextView msgTv, ImageView avatarImg) {
            String msgStr = "";
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                long fromId = jsonObj.optLong("from");
                Tools.fillUserInfo(mContext, fromId, null, avatarImg, null);
                String nickName = jsonObj.optString("nickName");
                nickNameTv.setText(nickName);
                String msgType = jsonObj.optString("msgType");
                if ("match boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNewMatchContent, nickName);
                } else if ("like boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likeboobuz, nickName);
                } else if ("like snapshot".equals(msgType)) { //like moments
                    msgStr = Tools.formateString(R.string.sNF_likeMoments, nickName);
                } else if ("like experience".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likeMoments, nickName);
                } else if ("comment boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_commentboobuz, nickName);
                } else if ("comment snapshot".equals(msgType)) { //comment moments
                    msgStr = Tools.formateString(R.string.sNF_commentMoments, nickName);
                } else if ("comment experience".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_commentMoments, nickName);
                } else if ("experience published".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_sendMoments, nickName);
                } else if ("boobuz update".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_updateboobuz, nickName);
                } else if ("snapshot published".equals(msgType)) { //send moments
                    msgStr = Tools.formateString(R.string.sNF_sendMoments, nickName);
                } else if ("famous boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_famousMoments, nickName);
                } else if ("famous snapshot".equals(msgType)) { //famous moments
                    msgStr = Tools.formateString(R.string.sNF_famousboobuz, nickName);
                } else if ("reply comment".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_reply, nickName);
                } else if ("like comment".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likereview, nickName);
                } else if ("read boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_visitboobuz, nickName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msgTv.setText(msgStr);
            return msgStr;
        }
    }

    /**
     * A header row with no listeners. Its icon and title come from the child view type alone.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_title);
            title = (TextView) itemView.findViewById(R.id.common_title);
        }

        public void fillView(MenuBean menuBean) {
            // Only MenuBean.IS_NOTICE selects the notification header. Every other child view type
            // shows the moments header.
            if (menuBean.getChildViewType() == MenuBean.IS_NOTICE) {
                image.setImageResource(com.synoria.worldlist.R.drawable.icon_notification_selected);
                title.setText(R.string.sMenuNotification);
            } else {
                image.setImageResource(R.drawable.icon_chat_experience_selected);
                title.setText(R.string.sMoments);
            }
        }
    }
}
