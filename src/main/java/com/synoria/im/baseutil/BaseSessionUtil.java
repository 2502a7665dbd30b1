/*
 * A process-wide holder for conversation entries; it can also delete a single conversation both on
 * the server and in the local ImDb store.
 */
package com.synoria.im.baseutil;

import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;

import java.io.Serializable;
import java.util.List;

public class BaseSessionUtil implements Serializable {
    public static BaseSessionUtil instance;
    private List<ConversationBean> obj;

    public List<ConversationBean> getObj() {
        return obj;
    }

    public void setObj(List<ConversationBean> obj) {
        this.obj = obj;
    }
    public static BaseSessionUtil getInstance() {
        if (null == instance) {
            synchronized (BaseSessionUtil.class) {
                if (null == instance) {
                    instance = new BaseSessionUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the server delete with no callback, then removes the local conversation and messages
     * on a new thread. callback.del always receives true, whatever the server outcome.
     */
    public void delConversion(final long rid, final int ctype, final DelConversionCallback callback) {
        ChatHttpImp.deleteSession(rid, ctype, null);
        new Thread() {
            @Override
            public void run() {
                super.run();
                ImDb.delConversionAndMsg(rid, ctype);
                if (callback != null)
                    callback.del(true);
            }
        }.start();
    }

    public interface DelConversionCallback {
        void del(boolean isSuccess);
    }
}
