package com.synoria.map.logics;

import android.content.Context;

import com.synoria.CTopWnd;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.SynoriaApplication;
import com.login.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLogic {

    private static NotificationLogic instance;

    private NotificationLogic() {
    }

    /**
     * Created lazily on first call. The class lock stops two threads from each creating one.
     */
    public static NotificationLogic getInstance() {
        if (instance == null) {
            synchronized (NotificationLogic.class) {
                if (instance == null) {
                    instance = new NotificationLogic();
                }
            }
        }

        return instance;
    }

    /**
     * 把时刻转换成InfoBarItem
     */
    public InfoBarItem moment2InfoBarItem(String content, int momentType) {
        InfoBarItem item = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optString gives "" for a missing key, so the equals checks below cannot hit null.
            String msgType = jsonObject.optString("msgType");
            item = new InfoBarItem();
            item.notificationMsgType = msgType;
            item.momentType = momentType;
            item.m_fx = jsonObject.optDouble("x", 0);
            item.m_fy = jsonObject.optDouble("y", 0);
            item.m_strSimpleName = SynoriaApplication.getInstance().getString(R.string.sMoments);

            item.m_OrigPoitype = 903;

            long fcatogory;
            if (msgType.equals("reply comment") || msgType.equals("like comment")) {
                fcatogory = jsonObject.optLong("objId", 0);// 如果是评论或者点赞，取ID时，用objId
            } else {
                fcatogory = jsonObject.optLong("id", 0);
            }
            // The id is narrowed to int, so values outside the int range wrap.
            item.experienceId = (int) fcatogory;
            item.m_nPoiId = CTopWnd.GetPoiIdByOnLineId(item.experienceId);
            item.experienceInfo = null;

            item.typeNameRemark = SynoriaApplication.getInstance().getString(R.string.sMomentsNotification);
            item.isClickNotification = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Marks stored notifications read first, then the chat ones.
     */
    public void markAllNotificationToReaded() {
        NotificationOperDb.getInstance().markAllUnreadToReadNotification();
        markAllChatNotificationToReaded();
    }

    public void chatUnreadToRead(Context context, ChatSessionBean chatSessionBean) {

    }

    public void markAllChatNotificationToReaded() {
    }
}
