/*
 * Holds shared constants for the chat client: action strings, message type tags, numeric status
 * codes, element name and namespace pairs, and time limits. It also holds parallel drawable and
 * string resource arrays for single, group and call-center chats. Callers compare against these
 * values, so editing a value changes what matches everywhere.
 */
package com.synoria.buz.utils;

import com.synoria.worldlist.R;

/**
 * All members are static, and every field except the int[] arrays is final. The int and long
 * fields built from literal arithmetic such as 5 * 60 * 1000 are compile-time constants, which
 * Java inlines into the classes that use them.
 */
public class Consts {
	/**
	 * These values are compared as plain strings, so each must stay distinct from every other
	 * action value in this class.
	 */
	public static final String DB_CHAT_ACTION_MULTI_MSG = "db.chat.action.multi.msg";
	public static final String DB_CHAT_ACTION_CALLCENTER_MSG = "db.chat.action.callcenter.msg";
	public static final String DB_CHAT_ACTION_GROUPNAME_CHANGE = "db.chat.action.groupname.change";
	
	/**
	 * The value is "db.notification.action.change", without the "msg" that the constant name
	 * carries.
	 */
	public static final String DB_NOTIFICATION_ACTION_MSG_CHANGE = "db.notification.action.change";
	
	public static final String REAL_TIME_LOCATION_START = "real_time_location_start";
	public static final String REAL_TIME_LOCATION_END = "real_time_location_end";
	public static final String REAL_TIME_LOCATION_CONFIRM = "real_time_location_confirm";

	public static final String MSG_TYPE_BOOBUZ = "msg_type_boobuz";
	public static final String MSG_TYPE_TRAVELBOOK = "msg_type_travelbook";
	public static final String MSG_TYPE_TRIP = "msg_type_trip";
	public static final String MSG_TYPE_TEXT = "msg_type_text";
	public static final String MSG_TYPE_IMG = "msg_type_img";
	public static final String MSG_TYPE_POI = "msg_type_poi";
	public static final String MSG_TYPE_VOICE = "msg_type_voice";
	public static final String MSG_TYPE_FILE = "msg_type_file";
	public static final String MSG_TYPE_ADD_FRIEND = "msg_type_add_friend";
	public static final String MSG_TYPE_ADD_FRIEND_SUCCESS = "msg_type_add_friend_success";
	public static final String MSG_TYPE_LOCATION = "msg_type_location";
	public static final String MSG_TYPE_VIDEO = "msg_type_video";
	public static final String MSG_TYPE_VOICE_CALL = "msg_type_voice_call";
	public static final String MSG_TYPE_VIDEO_CALL = "msg_type_video_call";
	/**
	 * The value is "msg_type_share_poi", not "msg_type_share".
	 */
	public static final String MSG_TYPE_SHARE = "msg_type_share_poi";
	public static final String MSG_TYPE_SHARE_APP = "msg_type_share_app";
	public static final String MSG_TYPE_SNAP = "msg_type_snap";
	public static final String MSG_TYPE_RECALL = "msg_type_recall";
	public static final String MSG_TYPE_RESERVED_FIELD = "msg_type_reserved_field";
	/**
	 * Unlike the other message types, this value has no "msg_type_" prefix.
	 */
	public static final String MSG_TYPE_DELETE_CONTACT = "delete_contact";

	public static final String MSG_TYPE_NODISPLAY = "msg_type_nodisplay";

	/**
	 * The failed status is "failure", while CONN_STATE_FAILED uses "failed", so the two are not
	 * interchangeable.
	 */
	public static final String MSG_ACCEPT_STATUS_LOADING = "loading";
	public static final String MSG_ACCEPT_STATUS_SUCCESS = "success";
	public static final String MSG_ACCEPT_STATUS_FAILED = "failure";

	/**
	 * 0 marks a received message and 1 a sent one.
	 */
	public static final int MESSAGE_TYPE_ACCEPT = 0;
	public static final int MESSAGE_TYPE_SEND = 1;

	public static final int MESSAGE_UNREAD = 0;
	public static final int MESSAGE_READ = 1;

	/**
	 * Send status codes are 0 sending, 1 success and 2 failed. MSG_LOAD_* uses 0 success, 1
	 * failure and 2 loading, and VIDEO_* uses 0 default, 1 loading and 2 fail. A stored int must
	 * therefore be read with the same set it was written with.
	 */
	public static final int MSG_SEND_STATUS_SENDING = 0;
	public static final int MSG_SEND_STATUS_SUCCESS = 1;
	public static final int MSG_SEND_STATUS_FAILED = 2;

	/**
	 * Command codes start at 1, so 0 is not a command here.
	 */
	public static final int START_CHAT_COMMAND = 1;
	public static final int ACCEPT_CHAT_COMMAND = 2;
	public static final int HANGUP_CHAT_COMMAND = 3;
	
	/**
	 * These session strings ("chat", "groupChat", "callcenterChat") differ from PRIVATE_CHAT and
	 * GROUP_CHAT and from the int codes single_chat to callcenter_chat, so each field must keep to
	 * one set.
	 */
	public static final String SESSION_TYPE_SINGLE_CHAT = "chat";
	public static final String SESSION_TYPE_GROUP_CHAT = "groupChat";
	public static final String SESSION_TYPE_CALLCENTER_CHAT = "callcenterChat";

	/**
	 * "data" is also the value of CALLCENTER_ELEMENTNAME, so only the namespace tells the two
	 * apart.
	 */
	public static final String MULTI_NAMESPACE_ROOM = "com.synoria.multi.room";
	public static final String MULTI_ELEMENTNAME_ROOM = "data";
	
	/**
	 * The codes are the strings "1" to "4", matched as text.
	 */
	public static final String MULTI_SPECIAL_MSG_REMOVED_GRPUP = "1";
	public static final String MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME = "2";
	public static final String MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER = "3";
	public static final String MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER = "4";

	public static final String XMPP_RESOURCE = "boobuzV1.1";

	public static final String SEARCH_FIELD = "Name";

	/**
	 * 5 * 60 * 1000 = 300000, which is five minutes if read as milliseconds.
	 */
	public static final int msg_send_time_interval = 5 * 60 * 1000;

	/**
	 * History kinds are 1 for single and 2 for group, which does not line up with single_chat = 0
	 * and multi_chat = 1.
	 */
	public static final int get_chat_history_single = 1;
	public static final int get_chat_history_mult = 2;

	public static final String PERMISSION_ELEMENTNAME = "permission";
	public static final String PERMISSION_NAMESPACE = "com.synoria.permission";

	public static final String PERMISSION_IQ_GET = "getPermission";
	public static final String PERMISSION_IQ_UPDATE = "updatePermission";
	public static final String PERMISSION_IQ_INSERT = "insertPermission";

	public static final String CONTACT_DEFAULT_PERMISSION = "default";

	public static final String MEDIA_NAMESPACE = "com.synoria.media";
	public static final String MEDIA_ELEMENTNAME = "media";

	public static final String HISTORY_NAMESPACE = "com.synoria.history";
	public static final String HISTORY_ELEMENTNAME = "history";

	public static final String CONN_STATE_FAILED = "failed";
	
	public static final String ACTION_SEND_IMAGE = "action_send_image";

	/**
	 * 0 * 1000 evaluates to 0, so any wait based on this value is zero.
	 */
	public static final long OPERAT_HISTORY_WAIT_TIME = 0 * 1000;

	public static final int time_interval_unit = 10;

	/**
	 * 60 * 60 * 1000 = 3600000, one hour in milliseconds, declared as long.
	 */
	public static final long MESSAGE_SEND_FAILED_TIME = 60 * 60 * 1000;

	public static final String CONTACT_NOTIFY_ACTION = "adapter.notify";
	public static final String CHAT_NOTIFY_TAG = "chat_tag";

	public static final int single_chat = 0;
	public static final int multi_chat = 1;
	public static final int callcenter_chat = 2;
	public static final String PRIVATE_CHAT = "private_chat";
	public static final String GROUP_CHAT="group_chat";


	public static final String ACTION_MSG_OPER = "com.android.qq.msgoper";
	public static final String ACTION_ADDFRIEND = "com.android.qq.addfriend";
	public static final String ACTION_LOGIN_SUCCESS = "action.login.success";
	public static final String ACTION_READD_LISTENER = "action.readd.listeners";
	public static final String ACTION_OTHER_LOGIN = "action.other.login";
	public static final String ACTION_OTHER_LOGIN_REFUSE = "action.other.login.refuse";
	public static final String ACTION_SHOW_SINGLE_CHAT_NOTIFICATION = "action.show.single.chat.notification";
	public static final String ACTION_SHOW_GROUP_CHAT_NOTIFICATION = "action.show.group.chat.notification";
	public static final String ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION = "action.show.callcenter.chat.notification";

	public static final String ACTION_RECENT_EMOJI = "action_recent_emoji";
	public static final String DB_CHAT_ACTION_CONTACT = "db.chat.action.contact";
	public static final String DB_CHAT_ACTION_MSG = "db.chat.action.msg";
	public static final String DB_CHAT_ACTION_SESSION = "db.chat.action.session";
	public static final String DB_CHAT_BACK_ACTION_SESSION = "db.chat.back.action.session";
	public static final String DB_CHAT_DRAFT_ACTION_SESSION = "db.chat.draft.action.session";
	public static final String DB_CHAT_ACTION_UNREAD_MSG = "db.chat.action.unread.msg";

	public static final int MSG_LOAD_SUCCESS = 0;
	public static final int MSG_LOAD_FAILURE = 1;
	public static final int MSG_LOADING = 2;

	public static final int VIDEO_DEFAULT = 0;
	public static final int VIDEO_LOADING = 1;
	public static final int VIDEO_FAIL = 2;
	public static final long WAIT_RECEIPT_TIME = 30 * 1000;

	public static final String continentId = "100000001";
	public static final String TRANSLATED="translate";
	public static final String VOC = "amr";
	public static final String FOLLOWER_ACTION_CHANGE = "follower.action.change";
	public static final String MATCH_ACTION_CHANGE = "match.action.change";
	
	/**
	 * Prefix for a 320 by 240 static map image at zoom 17. It ends with the open center parameter,
	 * so callers append the coordinates directly.
	 */
	public static final String LOCATION_URL_S = 
			"http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=";
	/**
	 * Same request at 480 by 800, keeping zoom 17.
	 */
	public static final String LOCATION_URL_L = 
			"http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=";

	
	

	
	/**
	 * Resource kinds run 1 to 8 with no gaps and no 0.
	 */
	public static final int POIResourceType_Offline = 1;
	public static final int POIResourceType_Online = 2;
	public static final int POIResourceType_Boobuz = 3;
	public static final int POIResourceType_Product = 4;
	public static final int POIResourceType_TrafficObject = 5;
	public static final int POIResourceType_Trip = 6;
	public static final int POIResourceType_TravelBook = 7;
	public static final int POIResourceType_Exeprience = 8;
	
	/**
	 * 90 * 1000 = 90000, three times WAIT_RECEIPT_TIME's 30000, but declared as int where that one
	 * is long.
	 */
	public static final int CALL_WAIT_RESPONSE_MAX_TIME = 90 * 1000;
	/**
	 * Matching uses these values, so renaming a constant leaves the exchanged text unchanged.
	 */
	public static final String SIGNALLONG_TYPE_OFFER = "offer";
	public static final String SIGNALLONG_TYPE_ANSWER = "answer";
	public static final String SIGNALLONG_TYPE_CANDIDATE = "candidate";
	public static final String SIGNALLONG_TYPE_REMOVE_CANDIDATES = "remove_candidates";
	public static final String SIGNALLONG_TYPE_HANG_UP = "hang_up";
	public static final String SIGNALLONG_TYPE_OTHER_BUSY = "other_busy";
	
	/**
	 * STATE_DEFAULT is 0, so an int field that was never set reads as the default state.
	 */
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_ROUTEPLAN = 1;
	public static final int STATE_CREATETRIP = 2;
	public static final int STATE_ADDFAV = 3;
	public static final int STATE_OWNPLACE = 4;
	public static final int STATE_ADDEXPERIENCE = 5;
	public static final int STATE_MAP_CENTER = 6;
	public static final int STATE_SEND_LOCATION = 7;
	public static final int STATE_SHOW_RECOMMEND_POI = 8;
	
	public static final int CALLCENTER_TYPE_WORLD = 1;
	public static final int CALLCENTER_TYPE_COUNTRY = 2;
	public static final int CALLCENTER_TYPE_PRIVATE = 3;
	
	/**
	 * Role codes are 10, 30 and 50, not consecutive, so compare against these constants rather
	 * than assuming a range.
	 */
	public static final int CALLCENTER_ROLE_OWER = 10;
	public static final int CALLCENTER_ROLE_MEMBER = 30;
	public static final int CALLCENTER_ROLE_VISTOR = 50;
	
	public static final int HEADER_FILE_MAX_SIZE = 15;
	
	public static final String CALLCENTER_ELEMENTNAME="data";
	public static final String CALLCENTER_NAMESPACE="org.jingcailvtu.callcenter.iq";
	public static final String defaultGroupName = "%-1*!";
	public static final String default_online="http://";
	/**
	 * 5 * 60 = 300, already in seconds, unlike the millisecond products above.
	 */
	public static final int flushUserPhotoSecond = 5 * 60;
	public static final String S3_FILE_GROUP_CHAT = "s3_file_group_chat";
	public static final String S3_FILE_PRIVATE_CHAT = "s3_file_private_chat";
	public static final String S3_FILE_CUSTOM_SERVICE_CHAT = "s3_file_custom_service_chat";
	public static final String S3_FILE_USER_HEADER = "s3_file_user_header";
	
	/**
	 * Width and height pairs: emoji_* is 0.5 by 0.6, the chat_* and edittext_* pairs are square at
	 * 0.5 and 0.58, and show_* is 1 by 1.
	 */
	public  static final float emoji_width=(float)0.5;
	public  static final float emoji_height=(float)0.6;
	public static final float chat_emoji_width=(float) 0.5;
	public static final float chat_emoji_height=(float) 0.5;
	public static final float show_emoji_width=(float) 1;
	public static final float show_emoji_height=(float) 1;
	public static final float edittext_emoji_width=(float) 0.58;
	public static final float edittext_emoji_height=(float) 0.58;
	
	public static final int IMAGE_MAX_SIZE = 200;
	public static final int THUMB_IMAGE_MAX_SIZE = 50;
	public static final int login_auth_wait_time = 5000;
	public static final String CHAT_ALL_BACKGROUND = "chat_all_background";
	/**
	 * Four insert and update pairs, one each for sessions and for private, group and
	 * custom-service messages.
	 */
	public static final String ACTION_INSERT_SESSION = "action_insert_session";
	public static final String ACTION_UPDATE_SESSION = "action_update_session";
	public static final String ACTION_INSERT_PRIVATE_MSG = "action_insert_private_msg";
	public static final String ACTION_UPDATE_PRIVATE_MSG = "action_update_private_msg";
	public static final String ACTION_INSERT_GROUP_MSG = "action_insert_group_msg";
	public static final String ACTION_UPDATE_GROUP_MSG = "action_update_group_msg";
	public static final String ACTION_INSERT_CUSTOM_SERVICE_MSG = "action_insert_custom_service_msg";
	public static final String ACTION_UPDATE_CUSTOM_SERVICE_MSG = "action_update_custom_service_msg";
	public static final String CUSTOM_SERVICE_CHAT = "custom_service_chat";
	public final static String CAMERA_HEADER_FILE_NAME="cameraheader.png";
	public final static String CROP_HEADER_FILE_NAME="cropheader.png";
	public final static String ACTION_USER_ID_CHANGE="user_id_change";
	public final static String ACTION_USER_INFO_CHANGE="user_info_change";
	public final static String ACTION_SET_PASSWORD_COMPLETE="action_set_password_complete";
	
	public final static String ACTION_IS_LOGIN_SUCCESS="com.android.qq.is_login_success";
	
	public final static int ASMACK_SEND_HEARTBEAT_INTERVAL_TIME = 60;


	/**
	 * Nine drawables matched by index with singlechatMoreNames and singlechatMoreIconsNight. For
	 * example, index 2 pairs z_sys_call with sChatVoiceCall. An entry added or moved in one array
	 * must be mirrored in the other two.
	 */
	public static int[] singlechatMoreIcons = new int[]{
		R.drawable.icon_chat_add_photo,R.drawable.icon_chat_add_camera,
		com.login.R.drawable.z_sys_call,R.drawable.icon_chat_video_call,
		R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,
		com.login.R.drawable.icon_username,R.drawable.icon_chat_send_file,
		com.login.R.drawable.z_share
		
	
	};
	/**
	 * Same order and length as singlechatMoreIcons, with each drawable swapped for its _night
	 * version.
	 */
	public static int[] singlechatMoreIconsNight = new int[]{
		R.drawable.icon_chat_add_photo_night,R.drawable.icon_chat_add_camera_night,
		com.login.R.drawable.z_sys_call_night,R.drawable.icon_chat_video_call_night,
		R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,
		com.login.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,
		com.login.R.drawable.z_share_night
		
	
	};
	
	public static int[] singlechatMoreNames = new int[]{
		com.login.R.string.sFromGallery,com.login.R.string.sChatSendCamera,
		com.login.R.string.sChatVoiceCall,com.login.R.string.sChatVideoCall,
		com.login.R.string.sShareLocation,com.login.R.string.sPlace,
		com.login.R.string.sContact,com.login.R.string.sFile,com.login.R.string.sApp
		
	};
	/**
	 * Seven entries: the single-chat set without the voice and video call items, matched by index
	 * with multichatMoreNames and multichatMoreIconsNight.
	 */
	public static int[] multichatMoreIcons = new int[]{
		R.drawable.icon_chat_add_photo,R.drawable.icon_chat_add_camera,		
		R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,
		com.login.R.drawable.icon_username,R.drawable.icon_chat_send_file,
		com.login.R.drawable.z_share
	};
	
	
	public static int[] multichatMoreIconsNight = new int[]{
		R.drawable.icon_chat_add_photo_night,R.drawable.icon_chat_add_camera_night,		
		R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,
		com.login.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,
		com.login.R.drawable.z_share_night
	};
	
	public static int[] multichatMoreNames = new int[]{
		com.login.R.string.sFromGallery,com.login.R.string.sChatSendCamera,com.login.R.string.sShareLocation,
		com.login.R.string.sPlace,com.login.R.string.sContact,com.login.R.string.sFile,com.login.R.string.sApp
	};
		
	
	/**
	 * Six entries: the group set without send position, so index 2 is send place and pairs with
	 * sPlace.
	 */
	public static int[] callcenterchatMoreIcons = new int[]{
			R.drawable.icon_chat_add_photo,R.drawable.icon_chat_add_camera,		
			R.drawable.icon_chat_send_place,
			com.login.R.drawable.icon_username,R.drawable.icon_chat_send_file,
			com.login.R.drawable.z_share
	};
	
	public static int[] callcenterchatMoreIconsNight = new int[]{
			R.drawable.icon_chat_add_photo_night,R.drawable.icon_chat_add_camera_night,		
			R.drawable.icon_chat_send_place_night,
			com.login.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,
			com.login.R.drawable.z_share_night
	};
	
	/**
	 * Six labels in the same order as callcenterchatMoreIcons, so sShareLocation is left out here
	 * just as the position icon is.
	 */
	public static int[] callcenterchatMoreNames = new int[]{
			com.login.R.string.sFromGallery,com.login.R.string.sChatSendCamera,
			com.login.R.string.sPlace,com.login.R.string.sContact,com.login.R.string.sFile,com.login.R.string.sApp
	};
}
