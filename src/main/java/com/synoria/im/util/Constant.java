/*
 * Gathers the integer codes the messaging layer shares: message content kinds, group and friend
 * events, message direction, server result codes, chat and contact kinds, websocket frame types
 * and call-center room types, plus two broadcast action strings. Values are plain ints compared
 * directly, so changing one alters the meaning of rows already stored with it.
 */
package com.synoria.im.util;

public class Constant {
	/**
	 * Values 1 to 15 are regular message content kinds, while the codes from 100 up are group,
	 * friend and contact events.
	 */
	public static final int CHAT_TYPE_TEXT = 1;
	public static final int CHAT_TYPE_IMG = 2;
	public static final int CHAT_TYPE_VIDEO = 3;
	public static final int CHAT_TYPE_VOICE = 4;
	public static final int CHAT_TYPE_FILE = 5;
	public static final int CHAT_TYPE_VOIP_VOICE = 6;
	public static final int CHAT_TYPE_VOIP_VOIDE = 7;
	public static final int CHAT_TYPE_SHARE = 8;
	public static final int CHAT_TYPE_LIST = 9;
	public static final int CHAT_TYPE_SHARE_APP = 10;  //分享地点 活动 推广服务 分享好友 Erlinyou客户端
	public static final int CHAT_TYPE_RECALL = 11;     //撤回
	public static final int CHAT_TYPE_LOCATION = 12;	//现场的位置
	public static final int CHAT_TYPE_NODISPLAY = 13;	//在自己手机上不显示
	public static final int CHAT_TYPE_RESERVED_FIELD = 14;	//视频认证预留字段
	public static final int CHAT_TYPE_MODIFY_PERMISSION = 15;	//修改权限
	
	public static final int CHAT_TYPE_CREATE_GROUP = 100;
	public static final int CHAT_TYPE_JOIN_GROUP = 101;
	public static final int CHAT_TYPE_EXIT_GROUP = 102;
	public static final int CHAT_TYPE_DUSSOLUTION_GROUP = 103;
	public static final int CHAT_TYPE_REMOVE_GROUP_MEMBER = 104;
	public static final int CHAT_TYPE_UPDATE_GROUP_NAME = 105;

	public static final int CHAT_TYPE_ADD_FRIEND_APPLY = 110;
	public static final int CHAT_TYPE_REJECT_FRIEND_APPLY = 111;
	public static final int CHAT_TYPE_AGREE_FRIEND_APPLY = 112;

	public static final int CHAT_TYPE_DELETE_CONTACT = 113;//编辑状态删除联系人操作

	/**
	 * ACCEPT is 0, so the default type field in the message and conversation beans means a
	 * received item.
	 */
	public static final int MESSAGE_TYPE_SEND = 1;
	public static final int MESSAGE_TYPE_ACCEPT = 0;

	public static final int APPLY_ADD_FRIEND = 1;
	public static final int REFUSE_ADD_FRIEND = 2;
	public static final int AGREE_ADD_FRIEND = 3;


	/**
	 * Result codes are listed out of numeric order, so check the existing values rather than their
	 * position before adding a new one.
	 */
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_LOGIN_FAILED = 2;
	public static final int CODE_NO_LOGIN = 3;
	public static final int CODE_SOURCE_ERROR = 4;
	public static final int CODE_UNKNOWN_ERROR = 99;
	public static final int CODE_GROUP_OR_USER_NO_EXIST = 11;
	public static final int CODE_YOU_REMOVED = 12;
	public static final int CODE_GET_MEMBER_FAILED = 23;
	public static final int CODE_MEMBER_NO_EXIST = 22;
	public static final int CODE_UPDATE_GROUP_NAME_FAILED = 24;
	public static final int CODE_MSG_EXIST = 10;//消息收已存在，不需要重复存储
	public static final int CODE_CANNOT_REPEAT_ADD = 31;//你们已经是好友
	public static final int CODE_USER_NO_EXIST = 32;//用户不存在

	/**
	 * Chat kinds share the values 1 to 3 with the contact types below, which lets ConversationBean
	 * pass its ctype straight to a contact lookup.
	 */
	public static final int SINGLE_CHAT = 1;
	public static final int GROUP_CHAT = 2;
	public static final int CALLCENTER_CHAT = 3;

	public static final int CONTACT_TYPE_FRIEND = 1;
	public static final int CONTACT_TYPE_GROUP = 2;
	public static final int CONTACT_TYPE_CALLCENTER = 3;
	
	
	public static final int CHAT_BACKGROUND_ALL = 1;
	public static final int CHAT_BACKGROUND_PERSONAL = 2;
	
	public static final String ACTION_PERMISSION_CHANGE = "action.permission.change";

	/**
	 * Frame type values are not contiguous, since 3 and 5 are unused here.
	 */
	public static final int WEBSOCKET_MESSAGE_TYPE_IM = 1;
	public static final int WEBSOCKET_MESSAGE_TYPE_SYSTEM= 2;
	public static final int WEBSOCKET_MESSAGE_TYPE_OFFLINE = 4;
	public static final int WEBSOCKET_MESSAGE_TYPE_VOIPCOMMAND = 6;
	public static final int WEBSOCKET_MESSAGE_TYPE_VOIPSIGNALLING = 7;
	public static final String ACTION_ADD_FRIEND_CHANGE="action.add.friend.change";

	/**
	 * Only world and country rooms get localized names in BaseContactBean; private rooms keep
	 * their raw name.
	 */
	public static final int CALLCENTER_TYPE_WORLD = 2;
	public static final int CALLCENTER_TYPE_COUNTRY = 3;
	public static final int CALLCENTER_TYPE_PRIVATE = 4;
}
