/*
 * Gathers the app's shared constants: server base URLs with scene codes to choose among them,
 * category and sort codes, action strings, key name strings, payment result and method codes, and
 * layout heights. Most fields are final. xAuthToken, type, the two mid POI heights and
 * SHOPPING_TYPE are plain statics, so any class can read or overwrite them as process-wide state.
 * Debuglog reads DEBUG_LOG_OUTPUT to switch its level methods on or off.
 */
package com.synoria.shopplatform.utils;

public class Constant {
  
/**
 * All three server base URLs hold the same string, so the scene codes below pick the same host.
 */
public static final  String DEVELOP_SERVER_URL = "https://api.shop.example:8087/TravelAction/outer/";
    public static final  String ONLINE_SERVER_URL = "https://api.shop.example:8087/TravelAction/outer/";

        public static final  String ADVANCE_SERVER_URL =  "https://api.shop.example:8087/TravelAction/outer/";
   
/**
 * Category codes are strings, not ints, so they must be compared with equals.
 */
public static final String ALl = "-1";
    public static final String COSTUME = "2";
    public static final String  ELECTRONICS = "1";
    public static final String  OTHER = "0";

    public static  final int MAX_PAGE_NUMBER = 20;
    public static final int DESC = 1;
    public static final int ASC = 2;


    public static final int UNGET = 0;
    public static final int GET = 1;


    public static final int RECOMMEND_NUM = 4;

    public static final String GOODSRECOMMENDMENUBARID   = "menubarId";
    public static final int ONLINE_SCENE = 6;//正式服务器
    public static final int DEVELOP_SCENE = 5;//开发服务器
    public static final int ADVANCE_SCENE = 4;//备用服务器

    public static final String Panoramic720 =  "AppFuntion://720Panoramic";

    public static final String Navigation =  "AppFuntion://Navigation";            //Navigation     导航
    public static final String Map =  "AppFuntion://Map";                          //Map          二维地图
    public static final String SatelliteMap =  "AppFuntion://SatelliteMap";        //SatelliteMap  卫星地图
    public static final String RealPictureMap =  "AppFuntion://360RealPictureMap";    //RealPictureMap 360 实景图
    public static final String Real720PictureMap =  "AppFuntion://720RealPictureMap";
    public static final String ARMap =  "AppFuntion://ARMap";                      //ARMap          181AR
    public static final String SmartList =  "AppFuntion://SmartList";              //SmartList      周边服务/附近搜索
    public static final String NearbyList =  "AppFuntion://NearbyList";            //NearbyList     周边/附近搜索
    public static final String NearbyByPlace =  "AppFuntion://NearbyByPlace";      //NearbyByPlace  按地
    public static final String NearbyEat =  "AppFuntion://NearbyEat";              //NearbyEat      吃
    public static final String NearbySleep =  "AppFuntion://NearbySleep";          //NearbySleep    住
    public static final String NearbyService =  "AppFuntion://NearbyService";      //NearbyService  设施服务
    public static final String NearbyVisit =  "AppFuntion://NearbyVisit";          //NearbyVisit    参观
    public static final String NearbyPlay =  "AppFuntion://NearbyPlay";            //NearbyPlay     玩
    public static final String TravelBook =  "AppFuntion://TravelBook";            //TravelBook      旅行手册
    public static final String DIYTour =  "AppFuntion://DIYTour";
    public static final String Pub =  "AppFuntion://Pub";
    public static final String HikingMap =  "AppFuntion://HikingMap";
    public static final String MomentList =  "AppFuntion://MomentList";
    public static final String BoobuzList =  "AppFuntion://BoobuzList";
    public static final String MyBoobuz =  "AppFuntion://MyBoobuz";
    public static final String VoiceAssistant =  "AppFuntion://VoiceAssistant";
    public static final String  HelicopterModel =  "AppFuntion://HelicopterModel";
    public static final String  Expressway =  "AppFuntion://Expressway";           //Expressway      高速公路
    public static final String  Streetview720 =  "AppFuntion://720Streetview";


    public static final String  MyCar        = "AppFuntion://MyCar";
    public static final String  MyTrip       = "AppFuntion://MyTrip";
    public static final String  GOTO_SHOPPING_CAR = "goto_shopping_car://MyTrip";
    public static final String  Sports       = "AppFuntion://sports";
    public static final String  APPRAISE     = "Appraise";



        public static final String KEY = "key";
        public static final String TIME = "time";
        /**
         * Result codes 1 to 6 are distinct, so a single switch on the int separates each outcome.
         */
        public static final int RESULT_NO_WX = 1;
        public static final int RESULT_ORDER_FAIl = 2;
        public static final int RESULT_PAY_SUCCESS = 3;
        public static final int RESULT_PAY_FAIL = 4;
        public static final int RESULT_PAY_CANCEL = 5;
        public static final int RESULT_NET_ERROR = 6;

        /**
         * Payment method codes 3 and 4 share values with RESULT_PAY_SUCCESS and RESULT_PAY_FAIL,
         * so the two sets must not be mixed in one field.
         */
        public static final int PAYMENT_ALIPAY = 3;
        public static final int PAYMENT_WECHAT = 4;
        /**
         * Starts empty and is non-final, so any code may replace it and every reader sees the
         * latest value.
         */
        public static String xAuthToken = "";
        public static final String ID = "id";
        public static final String PRODUCT = "product";
        /**
         * Non-final code string that starts at "0", the same value as OTHER.
         */
        public static String type = "0";
        public static final String direction = "direction";
        public static final int POI_DEFAULT_SHOW_HEIGHT_BOTTOM_MIN = 115;
        public static final int POI_DEFAULT_SHOW_HEIGHT_BOTTOM_MAX = 145;
        /**
         * Both mid heights start at 185 + 55 = 240. Unlike the bottom bounds 115 and 145, they can
         * be reassigned.
         */
        public static int POI_DEFAULT_SHOW_HEIGHT_MID = 185 + 55;
        public static int POI_DEFAULT_SHOW_HEIGHT_MIDS = 185 + 55;
        public static final String M_TYPE = "mtype";
        public static final int VIEW_TYPE_PRODUCT_PARAMETERS = 1;
        public static final int VIEW_TYPE_REVIEW = 2;
            public static final String TITLE = "title";


    public static final int GOODS_SHOP_TYPE_POI = 2;
    public static final int GOODS_SHOP_TYPE_PERSONAL = 1;

    public static final String  POSITION = "position";

    //服务的选择
    public static int SHOPPING_TYPE = 1000;

    /**
     * Every Debuglog level method checks this flag, but show does not, so turning it off leaves
     * show logging.
     */
    public static final boolean DEBUG_LOG_OUTPUT = true;
}
