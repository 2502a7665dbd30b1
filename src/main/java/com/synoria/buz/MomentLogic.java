/*
 * Routes a tapped notification to a screen by reading the msgType of its JSON payload. A match
 * opens BoobuzMatchActivity directly. Several boobuz-related types open a user page through
 * jump2BoobuzPage, which first checks that someone is logged in. The types that show a moment
 * build an InfoBarItem of kind 2 (snapshot types and "famous boobuz") or kind 8 (experience
 * types), plus a list built from stored "notifi_moment" notifications, and hand both to jumpToMap,
 * which resets map state and opens MapActivity. Comment replies and likes go through
 * replyAndLikeComm, which picks among the same routes by the payload's objType.
 */
package com.synoria.buz;

import android.content.Context;
import android.content.Intent;

import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static methods, so callers use clickNotification without an instance.
 */
public class MomentLogic {
    /**
     * Parses sMsg once. Malformed JSON raises JSONException, which is only printed, so nothing
     * opens. Missing keys do not throw: optLong gives 0 and optString gives an empty string. An
     * empty or unrecognised msgType matches no branch, so the tap does nothing.
     */
    public static void clickNotification(Context context, String sMsg) {
        try {
            JSONObject jsonObject = new JSONObject(sMsg);
            // This value is passed on as the user id for the match screen and for several
            // user-page branches; it is 0 when the key is absent, and that 0 is passed on
            // unchanged.
            long from = jsonObject.optLong("from");
            jsonObject.optLong("to");
            String nickName = jsonObject.optString("nickName");
            String msgType = jsonObject.optString("msgType");
            if ("match boobuz".equals(msgType)) {
                String imgUrl = jsonObject.optString("image");
                // A match skips the login check that jump2BoobuzPage does and passes the sender
                // id, nickname and image URL as extras.
                Intent intent = new Intent(context, BoobuzMatchActivity.class);
                intent.putExtra("userId", from);
                intent.putExtra("nickName", nickName);
                intent.putExtra("imgUrl", imgUrl);
                context.startActivity(intent);
            } else if ("like boobuz".equals(msgType)) {
                jump2BoobuzPage(context,from,"notifi_boobuz");
            } else if ("like snapshot".equals(msgType)) {
                //首先通过HashSet去重
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,2);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                // When stored moment notifications exist, the list sent to the map is built only
                // from them; the clicked item is still passed on separately as the focused item.
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    // Set.add returns false for an id already seen, so only the first notification
                    // for each msgTypeId is kept, in stored order. Example: stored ids 5, 7, 5
                    // give two items, for 5 and 7.
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        // Every stored body is converted with the same kind as the clicked message
                        // (2 in this branch).
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),2);
                        itemList.add(tempItem);
                    }
                }else{
                    // With no stored moments, the map still gets a one-item list that holds only
                    // the clicked moment.
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            } else if ("like experience".equals(msgType)) {
                // The experience branches repeat the snapshot steps but convert with kind 8, both
                // for the clicked payload and for each stored body.
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,8);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),8);
                        itemList.add(tempItem);
                    }
                }else{
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            } else if ("comment boobuz".equals(msgType)) {
                // The page id comes from settings, not from the payload, so this opens the current
                // user's own page; when no one is logged in, that id is -1 and jump2BoobuzPage
                // stops at its login check.
                long boobuzUserId = SettingUtil.getInstance().getUserId();
                jump2BoobuzPage(context,boobuzUserId,"notifi_boobuz");
            } else if ("comment snapshot".equals(msgType)) {
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,2);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),2);
                        itemList.add(tempItem);
                    }
                }else{
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            }
            else if ("comment experience".equals(msgType)) {
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,8);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),8);
                        itemList.add(tempItem);
                    }
                }else{
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            } else if ("experience published".equals(msgType)) {
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,8);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),8);
                        itemList.add(tempItem);
                    }
                }else{
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            } else if ("boobuz update".equals(msgType)) {
                // Uses the sender id from the payload, like "like boobuz", "famous snapshot" and
                // "read boobuz".
                jump2BoobuzPage(context,from,"notifi_boobuz");
            } else if ("snapshot published".equals(msgType)) {
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,2);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),2);
                        itemList.add(tempItem);
                    }
                }else{
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            } else if ("famous boobuz".equals(msgType)) {
                // "famous boobuz" takes the map route with kind 2, while "famous snapshot" below
                // opens a user page.
                InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,2);
                List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(notificationList!=null && notificationList.size()>0){
                    List<NotificationBean>result = new ArrayList<NotificationBean>();
                    Set<Long> msgTypeIdTemp = new HashSet<Long>();
                    for (NotificationBean notification:notificationList){
                        if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                            result.add(notification);
                        }
                    }
                    for (NotificationBean notification:result){
                        InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),2);
                        itemList.add(tempItem);
                    }
                }else{
                    itemList.add(item);
                }
                jumpToMap(context,item,itemList);
            } else if ("famous snapshot".equals(msgType)) {
                jump2BoobuzPage(context,from,"notifi_boobuz");
            }else if ("reply comment".equals(msgType)){
                // Both comment branches pass the raw string, which replyAndLikeComm parses again
                // to read objType and objId.
                replyAndLikeComm(context,sMsg);
            }else if ("like comment".equals(msgType)){
                replyAndLikeComm(context,sMsg);
            }else if ("read boobuz".equals(msgType)){
                jump2BoobuzPage(context,from,"notifi_boobuz");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the route from objType: 2 shows a snapshot on the map, 3 opens the page of user
     * objId, and 8 shows an experience. Any other objType, including 0 when the key is absent,
     * does nothing. A JSONException is only printed.
     */
    private static void replyAndLikeComm(Context context,String sMsg){
        try {
            JSONObject jsonObject = new JSONObject(sMsg);
            int objType = jsonObject.optInt("objType");
            long objId = jsonObject.optLong("objId");
            switch (objType){
                case 2:
                    InfoBarItem item = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,2);
                    List<InfoBarItem>itemList = new LinkedList<InfoBarItem>();
                    List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                    if(notificationList!=null && notificationList.size()>0){
                        List<NotificationBean>result = new ArrayList<NotificationBean>();
                        Set<Long> msgTypeIdTemp = new HashSet<Long>();
                        for (NotificationBean notification:notificationList){
                            if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                                result.add(notification);
                            }
                        }
                        for (NotificationBean notification:result){
                            InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),2);
                            itemList.add(tempItem);
                        }
                    }else{
                        itemList.add(item);
                    }
                    jumpToMap(context,item,itemList);
                    break;
                case 3:
                    // Here the page id is objId from the payload, not the sender id that
                    // clickNotification uses.
                    jump2BoobuzPage(context,objId,"notifi_boobuz");
                    break;
                case 8:
                    InfoBarItem itemExperience = NotificationLogic.getInstance().moment2InfoBarItem(sMsg,8);
                    List<InfoBarItem>itemListExperience = new LinkedList<InfoBarItem>();
                    // Same dedup-and-convert steps as clickNotification's experience branches,
                    // with kind 8 for every stored body.
                    List<NotificationBean> notificationListExperience = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                    if(notificationListExperience!=null && notificationListExperience.size()>0){
                        List<NotificationBean>result = new ArrayList<NotificationBean>();
                        Set<Long> msgTypeIdTemp = new HashSet<Long>();
                        for (NotificationBean notification:notificationListExperience){
                            if(msgTypeIdTemp.add(notification.getMsgTypeId())){
                                result.add(notification);
                            }
                        }
                        for (NotificationBean notification:result){
                            InfoBarItem tempItem = NotificationLogic.getInstance().moment2InfoBarItem(notification.getMsgBody(),8);
                            itemListExperience.add(tempItem);
                        }
                    }else{
                        itemListExperience.add(itemExperience);
                    }
                    jumpToMap(context,itemExperience,itemListExperience);
                    break;
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * A user id of -1 from settings means no one is logged in: a toast shows sFriendLogin and no
     * page opens. Example: a "like boobuz" tap while logged out only shows the toast.
     */
    private static void jump2BoobuzPage(Context context,long userId,String notificaitonType){
        if (SettingUtil.getInstance().getUserId()==-1){
            Tools.showToast(R.string.sFriendLogin);
            return;
        }
        Tools.jump2BoobuzPage(context, userId);
    }

    /**
     * Clears any existing map stack, the current highlight and all flags before starting
     * MapActivity, so the new item is shown on a reset map.
     */
    private static void jumpToMap(Context context,InfoBarItem item,List<InfoBarItem>list){
        if(ActivityUtils.isExist2Map()){
            ActivityUtils.clearMap2Map();
        }
        MapLogic.cancelHighLight();
        MapLogic.removeAllFlags();
        Intent intent = new Intent(context, MapActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a Context that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isShowFullPoi", true);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem",item);
        // The cast selects the Serializable overload of putExtra. The list is a LinkedList, and
        // its InfoBarItem elements must also be serializable for the extras to be written.
        intent.putExtra("InfoBarList", (Serializable)list);
        intent.putExtra("mode",1);
        intent.putExtra("poiHighLight",1);
        context.startActivity(intent);
    }
}
