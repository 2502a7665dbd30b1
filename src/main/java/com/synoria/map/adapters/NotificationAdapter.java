/*
 * Feeds a ListView with one row per NotificationBean, whose message body is a JSON string carrying
 * the sender id, nickname and message type. getView inflates or recycles a row and its
 * NotifiHolderView, and fillView then sets the time, the unread badge and the text.
 * getNofiticationMsg parses the JSON, fills the sender's name and avatar and picks a formatted
 * sentence. Tapping an avatar re-parses every body to open the contact page positioned on that
 * sender. The adapter keeps the caller's list itself, so setDatas, remove and getDatas all act on
 * that same list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.bean.NotificationBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {
    private Context mContext ;
    private List<NotificationBean> mNotificationList;
    private BitmapUtils bitmapUtils;
    /**
     * The placeholder pair is picked once here from DateUtils.isDayNight, with true selecting the
     * day image, so a later day/night switch is not picked up by this adapter.
     */
    public NotificationAdapter(Context context, List<NotificationBean> list) {
        mContext = context;
        mNotificationList = list;
        bitmapUtils =new BitmapUtils(mContext,Tools.getPhotoPath(mContext));
        if(DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }
    /**
     * Stores the reference rather than a copy; null is accepted, and getCount then reports 0 rows.
     */
    public void setDatas(List<NotificationBean> list) {
        mNotificationList = list;
        notifyDataSetChanged();
    }

    /**
     * The position must be in range, or List.remove throws IndexOutOfBoundsException; the refresh
     * rebinds the visible rows, so avatar listeners pick up the shifted positions.
     */
    public void remove(int position) {
        mNotificationList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNotificationList == null ? 0 : mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after remove and do not follow a notification.
        return position;
    }

    /**
     * Caches the row's child views; one instance is made per inflated row and kept in that row's
     * tag.
     */
    class NotifiHolderView{
        View itemView;
        CircleImageView avatarImg;
        TextView nameTv;
        TextView timeTv;
        TextView msgTv;
        TextView unreadMsgTv;

        public void fillView(final NotificationBean bean, final int position){
            // The bean time is divided by 1000 before formatting, so 90000 becomes 90.
            timeTv.setText(Tools.getChatShowTimeStr(mContext,bean.getTime()/1000));
            // Only a value of exactly 1 hides the badge; 0 or any other value shows it.
            if(bean.getIsReaded()==1){
                unreadMsgTv.setVisibility(View.GONE);
            }else{
                unreadMsgTv.setVisibility(View.VISIBLE);
            }

            // getNofiticationMsg sets msgTv itself and also fills nameTv and avatarImg, so this
            // one call binds three views.
            msgTv.setText(getNofiticationMsg(bean.getMsgBody(),nameTv,msgTv,avatarImg));
            avatarImg.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                    // On tap, every body is parsed again to collect sender ids in list order, with
                    // duplicates kept, and the id at the captured position becomes the selected
                    // one; it stays -1 if that position is past the end. A missing from field
                    // gives 0 from optLong, and one unparsable body throws JSONException and
                    // cancels the jump.
                    try {
                        List<Long> userIds = new ArrayList<>();
                        long userId = -1;
                        for (int i = 0; i < mNotificationList.size(); i++) {
                            NotificationBean bean = mNotificationList.get(i);
                            JSONObject jsonobj = new JSONObject(bean.getMsgBody());
                            long sendUserId = jsonobj.optLong("from");
                            if (i == position) {
                                userId = sendUserId;
                            }
                            userIds.add(sendUserId);
                        }
                        ContactLogic.getInstance().jump2ContactInfopage(mContext, userIds, userId,null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    };
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifiHolderView holderView;
        if(convertView==null){
            // Runs only when no recycled row is offered; the child lookups happen once, and the
            // holder is stored in the tag for reuse.
            convertView = View.inflate(mContext, com.synoria.worldlist.R.layout.item_notification_list, null);
            holderView=new NotifiHolderView();
            holderView.itemView=convertView.findViewById(com.synoria.worldlist.R.id.item_view);
            holderView.avatarImg= (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.avatar);
            holderView.nameTv= (TextView) convertView.findViewById(com.synoria.worldlist.R.id.name);
            holderView.unreadMsgTv= (TextView) convertView.findViewById(R.id.unread_msg_number);
            holderView.timeTv= (TextView) convertView.findViewById(com.synoria.worldlist.R.id.time_tv);
            holderView.msgTv= (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(holderView);
        }else{
            holderView=(NotifiHolderView)convertView.getTag();
        }
        holderView.fillView(mNotificationList.get(position),position);

        return convertView;
    }

    /**
     * Parses the body, fills name and avatar from the from id, then maps msgType to a format
     * string with the nickname as its argument. The result is empty for an unknown type or bad
     * JSON, and message is set to it in every case, so a recycled row does not keep an older
     * sentence.
     */
    private String getNofiticationMsg(String msg,TextView nameTv,TextView message,ImageView avatarImg) {
        Debuglog.i("notigetView","start time" + System.currentTimeMillis());
        String nofiticationMsg = "";
        try {
            JSONObject jsonobj = new JSONObject(msg);
            long sendUserId = jsonobj.optLong("from");
            Tools.fillUserInfo(mContext,sendUserId, nameTv, avatarImg, null);
            String nickname = jsonobj.optString("nickName");
            String type = jsonobj.optString("msgType");
            // optString returns an empty string for a missing key, so the switch never sees null,
            // and an empty type matches no case. Several types share one string; for example, like
            // experience and like snapshot both use sNF_likeMoments.
            switch (type) {
                case "like boobuz":
                    nofiticationMsg = Tools.formateString(R.string.sNF_likeboobuz, new Object[]{nickname});
                    break;
                case "comment boobuz":
                    nofiticationMsg = Tools.formateString(R.string.sNF_commentboobuz, new Object[]{nickname});//commented about a Boobuz
                    break;
                case "like experience":
                    nofiticationMsg = Tools.formateString(R.string.sNF_likeMoments,new Object[]{nickname});
                    break;
                case "comment experience":
                    nofiticationMsg = Tools.formateString(R.string.sNF_commentMoments,new Object[]{nickname});//commented about a initial post
                    break;
                case "experience published":
                    nofiticationMsg = Tools.formateString(R.string.sNF_sendMoments, new Object[]{nickname});//sent a new Moments
                    break;
                case "boobuz update":
                    nofiticationMsg = Tools.formateString(R.string.sNF_updateboobuz, new Object[]{nickname});//updated one of her Boobuz
                    break;
                case "like snapshot":
                    nofiticationMsg = Tools.formateString(R.string.sNF_likeMoments, new Object[]{nickname});
                    break;
                case "comment snapshot":
                    nofiticationMsg = Tools.formateString(R.string.sNF_commentMoments,new Object[]{nickname});//commented about a initial post
                    break;
                case "snapshot published":
                    nofiticationMsg = Tools.formateString(R.string.sNF_sendMoments, new Object[]{nickname});
                    break;
                case "famous boobuz":
                    nofiticationMsg = Tools.formateString(R.string.sNF_famousMoments, new Object[]{nickname});
                    break;
                case "famous snapshot":
                    nofiticationMsg = Tools.formateString(R.string.sNF_famousboobuz,new Object[]{nickname});
                    break;
                case "match boobuz":
                    nofiticationMsg = Tools.formateString(R.string.sNewMatchContent, new Object[]{nickname});
                    break;
                case "reply comment":
                    nofiticationMsg = Tools.formateString(R.string.sNF_reply, new Object[]{nickname});
                    break;
                case "like comment":
                    nofiticationMsg = Tools.formateString(R.string.sNF_likereview,new Object[]{nickname});
                    break;
                case "read boobuz":
                    nofiticationMsg = Tools.formateString(R.string.sNF_visitboobuz,new Object[]{nickname});
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(nofiticationMsg);
        return nofiticationMsg;
    }
    /**
     * Returns the live list, not a copy; changes made to it show only after notifyDataSetChanged.
     */
    public List<NotificationBean> getDatas() {
        return mNotificationList;
    }

}
