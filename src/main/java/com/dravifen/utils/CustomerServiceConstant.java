package com.dravifen.utils;

/**
 * Shared constants for the customer-service chat. The string values are compared exactly
 * elsewhere, so renaming a value breaks every sender or receiver using the old text.
 */
public class CustomerServiceConstant {

	/**customerservice version**/
	public static final String CUSTOMER_SERVICE_VERSION = "v1.2";
	
	/**msg send time interval**/
	public static final int msg_send_time_interval = 5 * 60 * 1000; 
	
	/**resource-china**/
	public static final String FILE_URL_DOMAIN_CHINA = "http://resource.example/";
	/**resource-frankfurt**/
    public static final String FILE_URL_DOMAIN_FRANKFURT = "http://resourceeu.example/";
    /**default request http address**/
	public static final String default_online = "http://";
	
	/**cloud file save path**/
	public static final String s3_customer_service_file_save_path_chat = "customer_service";
    
    /**last longest time to accept the confirm message from server**/
    public static final  long WAIT_RECEIPT_TIME = 30*1000;
    
    /**msg *read=1; unread=0**/
    public static final int MESSAGE_READ = 1;
    /**
     * Only 0 and 1 are defined as read states.
     */
    public static final int MESSAGE_UNREAD = 0;
	
	/**action of receiving file push messgae**/
	public static final String PUSH_ACTION_NOTI_CUSTOMERSERVICE = "com.synoria.noti.customerservice";
	
	/**
	 * Action and key names, which senders and receivers must spell identically.
	 */
	public static final String DB_CUSTOMER_MSG_CHANGE = "customer_msg_change";
	public static final String ACTION_INSERT_CUSTOM_SERVICE_MSG = "action_insert_custom_service_msg";
	public static final String ACTION_UPDATE_CUSTOM_SERVICE_MSG = "action_update_custom_service_msg";
	public static final String ACTION_UPDATE_SERVICE_NOTICE = "action_update_service_notice";
	
	/**thumbImge longest edge length**/
	public static final int THUMB_IMAGE_MAX_SIZE=50; //PIXEL
	
	/**send image max edge resolution*/
	public final static int PHOTO_MAX_EDGE_RESOLUTION=1024; //PIXEL
    
	/**single chat**/
    /**the single chat send msg message types**/
    public static final String MSG_TYPE_BOOBUZ = "msg_type_boobuz";
    /**
     * Message type tags. Each value must stay unique so that types can be told apart.
     */
    public static final String MSG_TYPE_VOICE = "msg_type_voice";//voice类型
    public static final String MSG_TYPE_IMG = "msg_type_img";//img类型
    public static final String MSG_TYPE_TRAVELBOOK = "msg_type_travelbook"; // travelbook
    public static final String MSG_TYPE_VIDEO = "msg_type_video";
    public static final String MSG_TYPE_TEXT = "msg_type_text";//text type
    public static final String MSG_TYPE_POI = "msg_type_poi";//POI type   
    public static final String MSG_TYPE_TRIP = "msg_type_trip";  
    public static final String MSG_TYPE_SNAP = "msg_type_snap";
    public static final String MSG_TYPE_SHARE = "msg_type_share_poi";
    public static final String MSG_TYPE_FILE = "msg_type_file";
    /**recent emoji changed action**/
   	public static final String ACTION_RECENT_EMOJI_CHANGED = "com.action.recent_emoji_change";
   	
   	/**the emoji gif's height and width of chat**/
    public static final float chat_emoji_height = 0.5f;
	/**
	 * These are fractions, not pixels. Width equals height, so emoji keep their proportions.
	 */
	public static final float chat_emoji_width = 0.5f;
	
	/**the emoji gif's height and width of gridview**/
	public static final float edittext_emoji_height = 0.58f;
	public static final float edittext_emoji_width = 0.58f;
	
	/**ActivityForResult**/
	/**single Activity button sequence**/
	public static final int STATE_DEFAULT = 0;
	/**
	 * Request states 0 through 8. A new state needs a value not already taken.
	 */
	public static final int STATE_ROUTEPLAN = 1;
	public static final int STATE_CREATETRIP = 2;
	public static final int STATE_ADDFAV = 3;
	public static final int STATE_OWNPLACE = 4;
	public static final int STATE_ADDEXPERIENCE = 5;
	public static final int STATE_MAP_CENTER = 6;
	public static final int STATE_SEND_LOCATION = 7;
	public static final int STATE_SHOW_RECOMMEND_POI = 8;
	
	/**MessageHandler*/
	public final static int MESSAGE_TYPE_ACCEPT = 0; 
    public final static int MESSAGE_TYPE_SEND = 1;
    
    /**sending status*/
    public static final int MSG_SEND_STATUS_SENDING = 0;//sending
    /**
     * Send status runs 0..2. Sending shares 0 with MESSAGE_UNREAD and MESSAGE_TYPE_ACCEPT, so
     * these fields must not be mixed.
     */
    public static final int MSG_SEND_STATUS_SUCCESS = 1;//success
    public static final int MSG_SEND_STATUS_FAILED = 2; //failed
	
	/**
	 *operate sequence
	 *@remarks:
	 *	BindSession-BindSessionResponse-Message-MessageResponse
	 */
	public static final String MESSAGE_TYPE_BIND_SESSION="BindSession";
	/**
	 * SocketReadClientHandler matches these, case-sensitively, against the JSON "type" field. A
	 * type not listed leaves the parsed message null.
	 */
	public static final String MESSAGE_TYPE_BIND_SESSION_RESPONSE="BindSessionResponse";
	public static final String MESSAGE_TYPE_MESSAGE="Message";
	public static final String MESSAGE_TYPE_MESSAGE_RESPONSE="MessageResponse";
	public static final String MESSAGE_TYPE_HISTORY_MESSAGE_RESPONSE="HistoryMsgResponse";
	public static final String MESSAGE_TYPE_BASE_MESSAGE_RESPONSE = "BaseMsgResponse";
	/**
	 * CSTHR status:
	 * loading/success/failure
	 */
	public static final String MSG_ACCEPT_STATUS_LOADING = "loading";
	public static final String MSG_ACCEPT_STATUS_SUCCESS = "success";
	public static final String MSG_ACCEPT_STATUS_FAILED = "failure";
	
	/**CSTHR customerservice to**/
	public static final String CUSTOMER_SERVICE_TO = "synoria_kefu";
}
