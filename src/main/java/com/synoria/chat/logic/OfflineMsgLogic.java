/*
 * Routes each incoming XMPP message to the chat, group, call-center or media handler according to
 * its type. For the three chat types, the last flag passed on is true only when more than 5000 ms
 * have passed since the stored last-notification time. That stored time is reset after every call,
 * whatever the type.
 */
package com.synoria.chat.logic;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;

import org.jivesoftware.smack.packet.Message;

public  class OfflineMsgLogic {
    public static OfflineMsgLogic instance;
    private OfflineMsgLogic() {

    }
    public static OfflineMsgLogic getInstance() {
        if (instance == null) {
            synchronized (OfflineMsgLogic.class) {
                if (instance == null) {
                    instance = new OfflineMsgLogic();
                }
            }
        }
        return instance;
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void dealOfflineMsg( Message message,    boolean isoffline) {
        Message.Type type = message.getType();
        Debuglog.i("messagecontent", "message=" + message.toXML());
        long lastTime = SettingUtil.getInstance().getLastShowChatNotiTime();
        long duration = System.currentTimeMillis() - lastTime;
        Debuglog.i("notificationTime", "time=" + duration);
        if (type == Message.Type.chat) {
            if (duration > 5000) {
                ChatLogic.getInstance().dealSingleChatMsg(message, true, false, true);
            } else {
                ChatLogic. getInstance().dealSingleChatMsg(message, true, false, false);
            }
        } else if (type == Message.Type.groupchat) {
            if (duration > 5000) {
                MultiChatLogic.getInstance().dealGroupChat(message, true, false, true);
            } else {
                MultiChatLogic.getInstance().dealGroupChat(message, true, false, false);
            }
        }else if (type == Message.Type.callcenterchat) {
            if (duration > 5000) {
                CallCenterLogic.getInstance().dealCallCenterChat(message, true, false, true);
            } else {
                CallCenterLogic.getInstance().dealCallCenterChat(message, true, false, false);
            }
        }
        else if(type== Message.Type.media){
            // Media messages are handed on only when isoffline is false. Otherwise they are
            // dropped here, though the time below is still updated.
            if(!isoffline) {
                Log.i("callM","offline");
                MediaLogic.getInstance().dealoffMediaMsg(message,false);
            }
        }
        SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
    }
}
