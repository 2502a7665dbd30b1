/*
 * Holds one stored chat message row: its ids, sender and receiver, direction, delivery and read
 * flags, media paths and translation state. The sender name and avatar getters fill missing values
 * lazily from the friend contact table through ImDb. Each also fills the other field when that one
 * is empty, so one lookup usually serves both. Equality matches rows either by a positive key or
 * by the client-generated id.
 */
package com.synoria.im.tablebean;

import android.text.TextUtils;

import com.synoria.im.dbutil.ImDb;
import com.synoria.im.util.Constant;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*
聊天table，保存聊天记录相关字段
 */
public class BaseChatMsgBean implements Serializable {
    /**
     * Auto-increment primary key; equals only trusts it when it is positive, so unsaved rows with
     * the default 0 are never matched to one another by key.
     */
    @Id
    public int key;//主键ID，自增长
    public String id;//消息唯一ID
    public String clientid;//消息客户端生成的客户端ID
    public String content;//消息内容
    public int type = Constant.MESSAGE_TYPE_ACCEPT;//消息发送类型，MESSAGE_TYPE_SEND  MESSAGE_TYPE_ACCEPT
    public long fromId;//发送方ID
    public long toId;//接收方ID（用户ID或群ID）
    public long ct;//消息客户端发送时间
    public boolean isSend = false;//发送回执(是否发出去了)
    public boolean isShowTranslatedText = false;//是否显示翻译出来的文本（默认为false）
    public int rev;//接收回执
    public int off;//离线消息标记（1：是）
    public int ctype;//消息类型
    public int sendStatus;//消息发送状态（0：发送失败 1：发送成功）
    public int progress;//进度
    public int downLoadMode;//语音下载方式（0:自动下载 1：手动下载）
    public String s3Id;//S3上传文件后获取的id，用于文件转发时传参使用到的id
    public boolean isReaded;
    public String nickName;
    public String image;
    /**
     * Captured from the current login when the object is built, so a message keeps the user id
     * that was active at its creation.
     */
    public long selfId = SettingUtil.getInstance().getUserId();
    public String translatedText;
    public String roomNumber = "";//关联的roomNumber，主要用于呼叫中心相关的扩展功能，其他聊天功能不要使用
    public String fullPhotoPath;//原图地址或者视频地址
    public String voiptype;//视频通话的通话状态
    public long fullPhotoSize;//原图或者视频大小
    public int voiceReaded;//音频是否阅读0是没阅读，1是阅读过
    public int max;
    public String mediaThumbNativePath;
    public String mediaNativePath;
    public long visitorId;


    /**
     * A positive visitorId marks the message as a reply; 0 or a negative value means it is not
     * one.
     */
    public boolean isReplyMsg(){
        return visitorId > 0;
    }

    /**
     * Looks up the sender by fromId as a friend contact only while nickName is empty, and stores
     * the name it finds so later calls skip the lookup; if no contact exists, the empty value is
     * returned and the lookup repeats on the next call.
     */
    public String getNickName() {
        if(TextUtils.isEmpty(nickName)){
            BaseContactBean user = ImDb.getContact(fromId, Constant.CONTACT_TYPE_FRIEND);
            if(user != null){
                nickName = user.name;
                if(TextUtils.isEmpty(image)){
                    image = user.image;
                }
            }
        }
        return nickName;
    }

    public String getImage() {
        if(TextUtils.isEmpty(image)){
            BaseContactBean user = ImDb.getContact(fromId, Constant.CONTACT_TYPE_FRIEND);
            if(user != null){
                image = user.image;
                if(TextUtils.isEmpty(nickName)){
                    nickName = user.name;
                }
            }
        }
        return image;
    }

    /**
     * Counts as equal when it is the same object, when both keys are equal and positive, or when
     * both clientids are equal and non-null; for example, two unsaved copies with key 0 and
     * clientid "a" match by clientid.
     */
    @Override
    public boolean equals(Object o) {
        BaseChatMsgBean itemData = (BaseChatMsgBean) o;
        if (this == o) {
            return true;
        }
        if(key > 0 && key == itemData.key){
            return true;
        }
        return clientid != null && clientid.equals(itemData.clientid);
    }
}
