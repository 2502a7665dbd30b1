/*
 * Holds one conversation list row for a friend, group or call-center chat, identified by rid and
 * ctype. Name, image and contact are re-read from ImDb on every call, with ctype passed as the
 * contact type. The looked-up values overwrite the cached nickName and image, so those fields keep
 * the last known value when the contact is missing.
 */
package com.synoria.im.tablebean;

import android.text.TextUtils;

import com.synoria.im.dbutil.ImDb;
import com.synoria.im.util.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.login.R;

import java.io.Serializable;

/*
消息会话table，保存聊天会话相关字段
 */
public class ConversationBean implements Serializable {
    public int id;//主键ID，自增长
    public long rid;//所要接收方（好友ID或者群ID）
    public String image;//用户／群组头像
    public String nickName;//好友姓名
    public long uptime;//最近一条聊天记录的时间（毫秒数）
    public int type = Constant.MESSAGE_TYPE_ACCEPT;//聊天会话类型（0：接收 1：发送 ）
    public int ctype;//消息会话类型
    public int noreadnum;//未读的消息数
    public String content;//最近一条聊天记录的内容缓存
    public long selfId = SettingUtil.getInstance().getUserId();
    private BaseContactBean callcenterRoomBean;

    /**
     * Refreshes from the call-center table only for call-center conversations. For other types the
     * field is returned unchanged, and it stays null unless this method set it earlier.
     */
    public BaseContactBean getCallcenterRoomBean() {
        if(ctype == Constant.CALLCENTER_CHAT){
            callcenterRoomBean = ImDb.getCallcenterInfo(rid);
        }
        return callcenterRoomBean;
    }

    public String getName() {
        BaseContactBean user = ImDb.getContact(rid, ctype);
        if(user != null){
            nickName = user.name;
        }
        // Group names that contain the marker sequence are replaced by the localized default group
        // name, and the replacement is also stored back into nickName.
        if(ctype == Constant.GROUP_CHAT && !TextUtils.isEmpty(nickName)){
            if(nickName.contains("%-1*!")){
                nickName = SynoriaApplication.getInstance().getString(R.string.sDefaultGroupName);
            }
        }
        return nickName;
    }

    public String getImage() {
        BaseContactBean user = ImDb.getContact(rid, ctype);
        if(user != null){
            image = user.image;
        }
        return image;
    }

    public BaseContactBean getContact(){
        return ImDb.getContact(rid, ctype);
    }

    @Override
    public boolean equals(Object o) {
        ConversationBean itemData = (ConversationBean) o;
        if (this == o) {
            return true;
        } else {
            // Conversations match on the rid and ctype pair alone, so a friend chat and a group
            // chat with the same id stay distinct.
            return this.rid == itemData.rid && this.ctype == itemData.ctype;
        }
    }
}
