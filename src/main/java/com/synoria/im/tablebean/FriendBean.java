package com.synoria.im.tablebean;

/**
 * This is a plain field holder: selfId is not filled in automatically, and there is no equals
 * override, so instances compare by reference.
 */
public class FriendBean {
    public int key;                 //主键ID，自增长
    public String id;               //消息唯一ID
    public String clientid;         //消息客户端生成的唯一客户端ID(用于检索)
    public int type;                //消息对象类型
    public long fromId;             //发送方ID
    public long toId;               //接收方ID（用户或群组ID）
    public int ctype;               //消息会话类型
    public long ct;                 //消息客户端发送时间
    public String content;          //消息内容
    public int rev;                 //接收回执 0用户对方尚未收到，1代表对方已收到
    public int off;                 //离线消息标记（1：是）
    public int sendStatus;          //发送状态 0：发送失败 1：发送成功
    public String image;            //对象头像
    public String nickName;         //对象姓名
    public long selfId;             //当前用户Id

}
