/*
 * Holds the chat layer's shared constants: log file names, the XMPP resource and extension
 * namespaces, intent actions, message type strings, numeric status, role and kind codes, timing
 * limits, and the icon and label resource arrays for the chat "more" panels. The class has no
 * methods, so other code reads these fields directly. For example, the roster listener below
 * broadcasts DB_CHAT_ACTION_CONTACT and passes SESSION_TYPE_SINGLE_CHAT when a contact is removed.
 * Several numeric families reuse the same values, so a code has meaning only together with the
 * family it came from. The recallSuccess flag and the public int arrays are not final, so they are
 * mutable static state shared by every caller in the process.
 */
package com.synoria.chat.utils;

import com.login.R;

public class Const
{
    /**
     * Resource string used for the XMPP login. The log names that follow are bare file names, each
     * ending in .txt, with no directory part.
     */
    public static final String XMPP_RESOURCE = "boobuzV1.1";
    public static final String CHECK_SERVICE_EXIST = "existService.txt";
    public static final String LOG_LOGIN_XMPP = "loginXmpp.txt";
    public static final String LOG_LOG_OUT = "foreLogOut.txt";
    public static final String SEND_MOM = "sendMon.txt";
    public static final String LOG_PUSH_SERVICE = "receiveNotify.txt";
    public static final String LOG_IS_CONNECTED = "isConnected.txt";

    public static final String CHAT_ALL_BACKGROUND = "chat_all_background";
    public static final String COMMENTS_OR_CONCERNS = "commentsAndConcerns";
    public static final String COMMENTS_OR_CONCERNS2 = "commentsAndConcerns2";
    public static final String ENDOFPLAY = "jieshu";
    /**
     * Session type labels. ContactRemoveListener passes SESSION_TYPE_SINGLE_CHAT to delSession
     * when a roster removal arrives.
     */
    public static final String SESSION_TYPE_SINGLE_CHAT = "chat";
    public static final String SESSION_TYPE_GROUP_CHAT = "groupChat";
    public static final String SESSION_TYPE_CALLCENTER_CHAT = "callcenterChat";
    public static final String TRANSLATED = "translate";
    public static final String BOOBUZ_TRIP = "Boobuz_Trip";
    public static final String BOOBUZ_MAP = "Boobuz_Map";
    public static final String STATE = "ordinary";
    public static final String REAL_TIME_LOCATION_START = "real_time_location_start";
    public static final String REAL_TIME_LOCATION_END = "real_time_location_end";
    public static final String REAL_TIME_LOCATION_CONFIRM = "real_time_location_confirm";

    public static final String GET_RECALL_ID = "888-7777";
    //发消息失败时间限于
    public static final long MESSAGE_SEND_FAILED_TIME = 60 * 60 * 1000;
    public static final long WAIT_RECEIPT_TIME = 30000;
    // 呼叫等待对方应答的最长时间（毫秒）
    public static final int CALL_WAIT_RESPONSE_MAX_TIME = 90000;

    //延迟获取等待时间
    public static final long OPERAT_HISTORY_WAIT_TIME = 20 * 1000;
    public static final String CHAT_NOTIFY_TAG = "chat_tag";
    //等待撤回触发问题
    public static boolean recallSuccess = false;
    //callcenter先默认用户
    public static final String CALLCENTER_NAMESPACE = "org.jingcailvtu.callcenter.iq";
    /**
     * Namespace and element name pair for the callcenter extension. The element name "data" is
     * also the value of MULTI_ELEMENTNAME_ROOM, so only the namespace tells the two apart.
     */
    public final static String CALLCENTER_ELEMENTNAME = "data";
    /**
     * Callcenter type codes are 4, 3 and 2. private_callcenter_chat below is also 4, but it
     * belongs to the chat-kind family and is a separate code.
     */
    public final static int CALLCENTER_TYPE_PRIVATE = 4;
    public final static int CALLCENTER_TYPE_COUNTRY = 3;
    public static final int CALLCENTER_TYPE_WORLD = 2;
    /**
     * Unlike the small integer codes around it, this holds a string resource id from R. It must be
     * resolved through resources before display and is not comparable with the type codes.
     */
    public static final int CALLCENTER_TYPE_TITLE = R.string.title;
    /**
     * Role codes are spaced 10, 30 and 50, so none of them overlaps the type codes 2 to 4 above.
     */
    public static final int CALLCENTER_ROLE_OWER = 10;
    public static final int CALLCENTER_ROLE_MEMBER = 30;
    //游客的身份
    public static final int CALLCENTER_ROLE_VISTOR = 50;
    //单聊
    public static final int single_chat = 0;
    //多聊
    public static final int multi_chat = 1;
    //群组
    public static final int callcenter_chat = 2;
    //工单
    public static final int qa_chat = 3;
    //群组
    public static final int private_callcenter_chat = 4;
    //照片宽度
    public static final int IMAGE_MAX_SIZE = 200;
    //照片宽度
    public static final int THUMB_IMAGE_MAX_SIZE = 50;
    /**
     * Float factors grouped as height and width pairs per context: 0.6/0.5, chat 0.5/0.5, show 1/1
     * and edit text 0.58/0.58. Used as a multiplier, a factor of 1f leaves a size unchanged.
     */
    public static final float emoji_height = 0.6f;
    public static final float emoji_width = 0.5f;
    public static final float chat_emoji_height = 0.5f;
    public static final float chat_emoji_width = 0.5f;
    public static final float show_emoji_height = 1f;
    public static final float show_emoji_width = 1f;

    public static final float edittext_emoji_height = 0.58f;
    public static final float edittext_emoji_width = 0.58f;
    /**
     * 最大视频录制时间
     */
    public static final int RECORD_VIDEO_MAX_TIME = 121000;
    /**
     * 5 * 1000 = 5,000 as an int. The heartbeat value on the next line is a bare 30 with no
     * multiplier.
     */
    public static final int login_auth_wait_time = 5 * 1000;
    public static final int ASMACK_SEND_HEARTBEAT_INTERVAL_TIME = 30;

    /**
     * Most values carry the msg_type_ prefix, but MSG_TYPE_DELETE_CONTACT's value is plain
     * delete_contact. Some values also differ from their field names, for example MSG_TYPE_SHARE
     * is msg_type_share_poi. Always compare against the field itself, never against a string
     * rebuilt from the name.
     */
    public static final String MSG_TYPE_BOOBUZ = "msg_type_boobuz";
    public static final String MSG_TYPE_TEXT = "msg_type_text";
    public static final String MSG_TYPE_IMG = "msg_type_img";
    public static final String MSG_TYPE_VIDEO = "msg_type_video";
    public static final String MSG_TYPE_LOCATION = "msg_type_location";
    public static final String MSG_TYPE_VOICE = "msg_type_voice";
    public static final String MSG_TYPE_VOICE_CALL = "msg_type_voice_call";
    public static final String MSG_TYPE_VIDEO_CALL = "msg_type_video_call";
    public static final String MSG_TYPE_ADD_FRIEND = "msg_type_add_friend";
    public static final String MSG_TYPE_DELETE_CONTACT = "delete_contact";
    //多聊的特殊消息标记
    public static final String MULTI_ELEMENTNAME_ROOM = "data";
    /**
     * Namespace for multi-room special messages. The codes that follow are the strings "1" to "4",
     * not ints, so they must be compared as strings with equals.
     */
    public static final String MULTI_NAMESPACE_ROOM = "com.synoria.multi.room";
    public static final String DB_CHAT_ACTION_MULTI_MSG = "db.chat.action.multi.msg";
    //移除群
    public static final String MULTI_SPECIAL_MSG_REMOVED_GRPUP = "1";
    //修改群名称
    public static final String MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME = "2";
    //添加群成员
    public static final String MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER = "3";
    //移除群成员
    public static final String MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER = "4";
    public static final String MSG_TYPE_ADD_FRIEND_SUCCESS = "msg_type_add_friend_success";
    /**
     * The value msg_type_i_add_friend does not spell out the field name, which is one more reason
     * to match on the constant.
     */
    public static final String MSG_TYPE_I_AGREE_ADD_FRIEND = "msg_type_i_add_friend";
    public static final String MSG_TYPE_OTHER_SIDE_AGREE_ADD_FRIEND = "msg_type_other_side_agree_add_friend";
    public static final String MSG_TYPE_GROUP = "msg_type_group";
    public static final String MSG_TYPE_SHARE = "msg_type_share_poi";
    public static final String MSG_TYPE_SHARE_APP = "msg_type_share_app";
    public static final String MSG_TYPE_POI = "msg_type_poi";
    public static final String MSG_TYPE_LIST = "msg_type_list";
    public static final String MSG_TYPE_LIST_HOTEL = "msg_type_list_hotel";
    public static final String MSG_TYPE_TRAVELBOOK = "msg_type_travelbook";
    public static final String MSG_TYPE_FILE = "msg_type_file";
    public static final String MSG_TYPE_SNAP = "msg_type_snap";
    public static final String MSG_TYPE_TRIP = "msg_type_trip";
    //不显示的消息
    public static final String MSG_TYPE_NODISPLAY = "msg_type_nodisplay";
    //撤回的消息
    public static final String MSG_TYPE_RECALL = "msg_type_recall";
    //保留消息类型
    public static final String MSG_TYPE_RESERVED_FIELD = "msg_type_reserved_field";

    /**
     * Send status codes run contiguously from 0: sending 0, success 1, failed 2.
     */
    public static final int MSG_SEND_STATUS_SENDING = 0;
    public static final int MSG_SEND_STATUS_SUCCESS = 1;
    public static final int MSG_SEND_STATUS_FAILED = 2;
    public static final String FOLLOWER_ACTION_CHANGE = "follower.action.change";
    public static final String MATCH_ACTION_CHANGE = "match.action.change";
    /**
     * Call commands are declared in reverse of their numbering: start is 1, accept is 2 and hang
     * up is 3.
     */
    public static final int HANGUP_CHAT_COMMAND = 3;
    public static final int ACCEPT_CHAT_COMMAND = 2;
    public static final int START_CHAT_COMMAND = 1;
    /**
     * Read flags use 1 for read and 0 for unread. MESSAGE_VOICE_READ and MESSAGE_VOICE_UNREAD
     * reuse the same two values for voice messages.
     */
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_UNREAD = 0;

    public static final int MESSAGE_VOICE_READ = 1;
    public static final int MESSAGE_VOICE_UNREAD = 0;

    // 1为单聊 2为多聊
    public static final int SINGLECHAT = 1;
    /**
     * These differ from single_chat 0 and multi_chat 1 above. The value 1 means single chat here
     * but multi chat in that family, so a value must be checked against the family that produced
     * it. get_chat_history_single 1 and get_chat_history_mult 2 line up with this family.
     */
    public static final int GROUPCHAT = 2;


    /**
     * Direction flag: 0 marks a received (accepted) message and 1 a sent one.
     */
    public static final int MESSAGE_TYPE_ACCEPT = 0;
    public static final int MESSAGE_TYPE_SEND = 1;

    /**
     * Signalling labels come in three pairs: offer and answer, hang up and the other side being
     * busy, and adding and removing candidates. Multiword labels use underscores.
     */
    public static final String SIGNALLONG_TYPE_OFFER = "offer";
    public static final String SIGNALLONG_TYPE_ANSWER = "answer";
    public static final String SIGNALLONG_TYPE_HANG_UP = "hang_up";
    public static final String SIGNALLONG_TYPE_OTHER_BUSY = "other_busy";
    public static final String SIGNALLONG_TYPE_CANDIDATE = "candidate";
    public static final String SIGNALLONG_TYPE_REMOVE_CANDIDATES = "remove_candidates";

    public static final String VOC = "aac";
    public static final String ACTION_ADDFRIEND = "com.android.qq.addfriend";
    // 是否登陆成功
    public static final String ACTION_IS_LOGIN_SUCCESS = "com.android.qq.is_login_success";
    // 刷新聊天消息的界面广播
    public static final String ACTION_MSG_OPER = "com.android.qq.msgoper";
    public static final String ACTION_NO_SET_MAP_CENTER = "com.synoria.need.set.map.center";

    /**
     * Single-chat panel, Test variant. The icon, night icon and name arrays each hold 10 entries
     * in the same order, so index i describes one button in all three. For example, index 2 is the
     * call icon with sChatVoiceCall. Adding or moving a button means editing all three arrays at
     * the same index.
     */
    public static int[] singlechatMoreIconsTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo, com.synoria.worldlist.R.drawable.icon_chat_add_camera, R.drawable.z_sys_call, com.synoria.worldlist.R.drawable.icon_chat_video_call, com.synoria.worldlist.R.drawable.icon_chat_send_position, R.drawable.icon_username, com.synoria.worldlist.R.drawable.icon_chat_send_place, R.drawable.z_151, com.synoria.worldlist.R.drawable.icon_chat_send_file, R.drawable.z_share};
    public static int[] singlechatMoreIconsNightTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo_night, com.synoria.worldlist.R.drawable.icon_chat_add_camera_night, R.drawable.z_sys_call_night, com.synoria.worldlist.R.drawable.icon_chat_video_call_night, com.synoria.worldlist.R.drawable.icon_chat_send_position_night, R.drawable.icon_username_night, com.synoria.worldlist.R.drawable.icon_chat_send_place_night, R.drawable.z_151, com.synoria.worldlist.R.drawable.icon_chat_send_file_night, R.drawable.z_share_night};
    public static int[] singlechatMoreNamesTest = new int[]{R.string.sFromGallery, R.string.sChatSendCamera,R.string.sChatVoiceCall,R.string.sChatVideoCall, R.string.sShareLocation,R.string.sContact,R.string.sPlace, R.string.sList, R.string.sFile, R.string.sApp};

    /**
     * Multi-chat Test variant with 8 aligned entries. It is the single-chat list without the voice
     * call and video call buttons.
     */
    public static int[] multichatMoreIconsTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo, com.synoria.worldlist.R.drawable.icon_chat_add_camera, com.synoria.worldlist.R.drawable.icon_chat_send_position, R.drawable.icon_username, com.synoria.worldlist.R.drawable.icon_chat_send_place, R.drawable.z_151, com.synoria.worldlist.R.drawable.icon_chat_send_file, R.drawable.z_share};
    public static int[] multichatMoreIconsNightTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo_night, com.synoria.worldlist.R.drawable.icon_chat_add_camera_night, com.synoria.worldlist.R.drawable.icon_chat_send_position_night, R.drawable.icon_username_night, com.synoria.worldlist.R.drawable.icon_chat_send_place_night, R.drawable.z_151, com.synoria.worldlist.R.drawable.icon_chat_send_file_night, R.drawable.z_share_night};
    public static int[] multichatMoreNamesTest = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sShareLocation, R.string.sContact,R.string.sPlace, R.string.sList, R.string.sFile, R.string.sApp};

    /**
     * Callcenter Test variant with 7 aligned entries. Unlike the multi-chat list it has no
     * share-location button, and it puts place and list before contact.
     */
    public static int[] callcenterchatMoreIconsTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo, com.synoria.worldlist.R.drawable.icon_chat_add_camera, com.synoria.worldlist.R.drawable.icon_chat_send_place, R.drawable.z_151, R.drawable.icon_username, com.synoria.worldlist.R.drawable.icon_chat_send_file, R.drawable.z_share};
    public static int[] callcenterchatMoreIconsNightTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo_night, com.synoria.worldlist.R.drawable.icon_chat_add_camera_night, com.synoria.worldlist.R.drawable.icon_chat_send_place_night, R.drawable.z_151, R.drawable.icon_username_night, com.synoria.worldlist.R.drawable.icon_chat_send_file_night, R.drawable.z_share_night};
    public static int[] callcenterchatMoreNamesTest = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sPlace, R.string.sList, R.string.sContact, R.string.sFile, R.string.sApp};

    /**
     * Question chat Test variant with 4 aligned entries and no night array. qachatMoreIcons and
     * qachatMoreNames below hold the same four buttons, gallery, camera, place and file, with the
     * btn-style icons.
     */
    public static int[] qachatMoreIconsTest = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo, com.synoria.worldlist.R.drawable.icon_chat_add_camera, com.synoria.worldlist.R.drawable.icon_chat_send_place, com.synoria.worldlist.R.drawable.icon_chat_send_file};
    public static int[] qachatMoreNamesTest = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sPlace, R.string.sFile};

    public static int[] qachatMoreIcons = new int[]{R.drawable.icon_chat_btn_gallery, R.drawable.icon_chat_btn_camera, R.drawable.icon_chat_btn_place, R.drawable.icon_chat_btn_file};
    public static int[] qachatMoreNames = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sPlace, R.string.sFile};
    public final static int time_interval_unit = 10;
    /**
     * Namespace and element name pair for media extensions. HISTORY and PERMISSION below follow
     * the same pairing.
     */
    public final static String MEDIA_NAMESPACE = "com.synoria.media";
    public final static String MEDIA_ELEMENTNAME = "media";
    /**
     * Load states: success is 0, failure is 1 and loading is 2, so 0 does not mean "not started".
     */
    public final static int MSG_LOAD_SUCCESS = 0;
    public final static int MSG_LOAD_FAILURE = 1;
    public final static int MSG_LOADING = 2;
    public final static String LOG_SINGLE_SEND_TEXT = "sendText.txt";
    public final static String LOG_SEND_PIC = "sendPic.txt";
    public final static String LOG_RECONNECTED = "reConnect.txt";
    public final static String LOG_FAILED_TEXT = "logFailed.txt";
    public final static String LOG_GROUP_SEND_TEXT = "sendTextGroup.txt";
    public final static String LOG_RECONNECT_LISTENER = "reConnectListener.txt";
    public final static String SEARCH_FIELD = "Name";
    public static final String ACTION_AGREE_BECOME_FRIEND = "action.agree.become.friend";
    public static final String ACTION_REFUSE_BECOME_FRIEND = "action.refuse.become.friend";
    public static final String ACTION_SHOW_CHAT_NOTIFICATION = "action.show.chat.notification";
    public static final String ACTION_SHOW_SINGLE_CHAT_NOTIFICATION = "action.show.single.chat.notification";
    public static final String ACTION_SHOW_GROUP_CHAT_NOTIFICATION = "action.show.group.chat.notification";
    public static final String ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION = "action.show.callcenter.chat.notification";

    public static final String ACTION_READD_LISTENER = "action.readd.listeners";
    public static final String CONTACT_DEFAULT_PERMISSION = "default";
    public static final String CONTACT_NOTIFY_ACTION = "adapter.notify";
    public final static String defaultGroupName = "%-1*!";
    /**
     * Static map image URL prefixes ending in center=, so callers append a center value. The S
     * variant requests 320x240 and the L variant 480x800, both at zoom 17.
     */
    public final static String LOCATION_URL_S = "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=";
    public final static String LOCATION_URL_L = "http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=";
    /**
     * 5 * 60 * 1000 = 300,000 as an int.
     */
    public final static int msg_send_time_interval = 5 * 60 * 1000;

    public final static int get_chat_history_single = 1;
    public final static int get_chat_history_mult = 2;
    public static final String CONN_STATE_FAILED = "failed";
    public static final String CONN_STATE_OUT_TIME = "outTime";
    public static final String GET_SESSION_ACTION_HISTORY_STATUS = "getsession.action.status";
    /**
     * Broadcast action strings. ContactRemoveListener sends DB_CHAT_ACTION_CONTACT after deleting
     * a contact from the database.
     */
    public static final String DB_CHAT_ACTION_GROUPNAME_CHANGE = "db.chat.action.groupname.change";
    public static final String DB_ACTION_ADD_NEW_GROUP_MUMBER = "db.action.add.new.group.mumber";
    public static final String DB_ACTION_REMOVE_GROUP_MUMBER = "db.action.remove.group.mumber";
    public static final String DB_CHAT_ACTION_CONTACT = "db.chat.action.contact";
    public static final String DB_CHAT_ACTION_SESSION = "db.chat.action.session";
    public static final String DB_CHAT_BACK_ACTION_SESSION = "db.chat.back.action.session";
    public static final String DB_CHAT_DRAFT_ACTION_SESSION = "db.chat.draft.action.session";
    public static final String DB_CHAT_ACTION_UNREAD_MSG = "db.chat.action.unread.msg";
    public static final String DB_CHAT_ACTION_MSG = "db.chat.action.msg";

    public final static String HISTORY_NAMESPACE = "com.synoria.history";
    public final static String HISTORY_ELEMENTNAME = "history";
    public final static String PERMISSION_NAMESPACE = "com.synoria.permission";
    public final static String PERMISSION_ELEMENTNAME = "permission";
    /**
     * Permission IQ operation names, one each for get, update and insert, used with the PERMISSION
     * namespace and element pair above.
     */
    public final static String PERMISSION_IQ_GET = "getPermission";
    public final static String PERMISSION_IQ_UPDATE = "updatePermission";
    public final static String PERMISSION_IQ_INSERT = "insertPermission";
    public static final String DB_NOTIFICATION_ACTION_MSG_CHANGE = "db.notification.action.change";


    /**
     * History fetch states: 0 NO_GET, 1 GET_IN, 2 SUCCESS and 3 FAILED. The two end states hold
     * the two largest values.
     */
    public static final int GET_HISTORY_SESSION_NO_GET = 0;
    public static final int GET_HISTORY_SESSION_GET_IN = 1;
    public static final int GET_HISTORY_SESSION_SUCCESS = 2;
    public static final int GET_HISTORY_SESSION_FAILED = 3;

    public static final String DB_CHAT_ACTION_CALLCENTER_MSG = "db.chat.action.callcenter.msg";
    /**
     * 5 * 60 = 300.
     */
    public static final int flushUserPhotoSecond = 5 * 60;

    // 报道不文明的网址
    public final static String report = "www.app.example/report.html";
    public final static String default_online = "http://";

    public static final String ChatBean_PHOTOSTRING = "photoString";
    public static final String ChatBean_NICKNAME = "nickName";
    public static final String ChatBean_IMGURL = "imgUrl";
    public static final String ChatBean_VIDEOURL = "videoUrl";
    public static final String ChatBean_SNAPSHOTID = "snapshotId";
    public static final String ChatBean_MSTRSIMPLENAME = "m_strSimpleName";

    public final static String subWayUrl = "http://partner.maps.example:8011/Subway/";

    public static int[] singlechatMoreIconsNight = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo_night, com.synoria.worldlist.R.drawable.icon_chat_add_camera_night, R.drawable.z_sys_call_night, com.synoria.worldlist.R.drawable.icon_chat_video_call_night, com.synoria.worldlist.R.drawable.icon_chat_send_position_night, R.drawable.icon_username_night, com.synoria.worldlist.R.drawable.icon_chat_send_place_night, R.drawable.z_share_night, com.synoria.worldlist.R.drawable.icon_chat_send_file_night};
    public static int[] singlechatMoreIcons = new int[]{R.drawable.icon_chat_btn_gallery, R.drawable.icon_chat_btn_camera, R.drawable.icon_chat_btn_voicecall, R.drawable.icon_chat_btn_videocall, R.drawable.icon_chat_btn_location, R.drawable.icon_chat_btn_contact, R.drawable.icon_chat_btn_place, R.drawable.icon_chat_btn_app, R.drawable.icon_chat_btn_file};
    public static int[] singlechatMoreNames = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sChatVoiceCall, R.string.sChatVideoCall, R.string.sShareLocation, R.string.sContact, R.string.sPlace, R.string.sApp, R.string.sFile, R.string.sGDV_P50};

    public static int[] multichatMoreIconsNight = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo_night, com.synoria.worldlist.R.drawable.icon_chat_add_camera_night, com.synoria.worldlist.R.drawable.icon_chat_send_position_night, R.drawable.icon_username_night, com.synoria.worldlist.R.drawable.icon_chat_send_place_night, com.synoria.worldlist.R.drawable.icon_chat_send_file_night, R.drawable.z_share_night};
    /**
     * Day icons and names for multi chat pair one to one, 7 entries each: gallery, camera,
     * location, contact, place, app and file.
     */
    public static int[] multichatMoreIcons = new int[]{R.drawable.icon_chat_btn_gallery, R.drawable.icon_chat_btn_camera, R.drawable.icon_chat_btn_location, R.drawable.icon_chat_btn_contact, R.drawable.icon_chat_btn_place, R.drawable.icon_chat_btn_app, R.drawable.icon_chat_btn_file};
    public static int[] multichatMoreNames = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sShareLocation, R.string.sContact, R.string.sPlace, R.string.sApp, R.string.sFile};

    public static int[] callcenterchatMoreIconsNight = new int[]{com.synoria.worldlist.R.drawable.icon_chat_add_photo_night, com.synoria.worldlist.R.drawable.icon_chat_add_camera_night, com.synoria.worldlist.R.drawable.icon_chat_send_place_night, R.drawable.icon_username_night, com.synoria.worldlist.R.drawable.icon_chat_send_file_night, R.drawable.z_share_night};
    public static int[] callcenterchatMoreIcons = new int[]{R.drawable.icon_chat_btn_gallery, R.drawable.icon_chat_btn_camera, R.drawable.icon_chat_btn_contact, R.drawable.icon_chat_btn_place, R.drawable.icon_chat_btn_app, R.drawable.icon_chat_btn_file};
    public static int[] callcenterchatMoreNames = new int[]{R.string.sFromGallery, R.string.sChatSendCamera, R.string.sContact, R.string.sPlace, R.string.sApp, R.string.sFile, R.string.sGDV_P50};
}
