package com.synoria.utils;

import android.content.Context;
import android.os.Environment;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.worldlist.R;

/**
 * Keys, codes and tables shared by the map, chat, login and trip screens, and the checks that sort
 * POI types into the groups those screens treat alike.
 *
 * POI type codes used below. Codes 15000 and up are the online catalogue: the recommended groups
 * listed in RECOM_* and, for every other code there, sponsor (brand) types such as 15193 or 15295.
 * Below that the engine's own types, where the app gives these their own meaning:
 * 22 and 141 admin areas, 171 boobuz, 173 and 183 other user items (shown like boobuz and
 * moments), 174 moment, 175 contact position,
 * 601 street, 602 road, 701 to 799 traffic signs, 801 current position,
 * 802 parking position, 900 footprint, 901 trip, 902 travel book, 903 experience, 904 experience
 * photo. Every other positive code is an ordinary place.
 */
public class Constant {

    // ---- FileProvider, keys shared with the manifest ----
    /** Authority of the app's FileProvider; the manifest's provider must declare the same. */
    public static final String APPID_PROVIDER = "com.synoria.worldlist.fileprovider";

    // ---- map purchase ----
    /**
     * Package id of the world map subscription. Country packages use their country id (1 and up),
     * and the expiry records use "country_" + id, so the world package is "0".
     */
    public static final String BUY_WORLD_MAP_PAGCKAGEID = "0";

    // ---- customer service session, set once at start-up ----
    public static String CUSTOMER_SERVICE_TOKEN = "";
    public static String CUSTOMER_SERVICE_DEVICEID = "";

    /** Set once the native navigation system has been initialised. */
    public static boolean bInitNavSystem = false;
    /** True while a share goes to WeChat friends, false for the moments timeline. */
    public static boolean bShareWechatFriends = false;

    // ---- preference keys (SettingUtil's file; none of these is used by SettingUtil itself) ----
    public static final String DISTRUB_LIST = "distrub_list";
    public static final String FESTIVAL = "festival";
    public static final String FESTIVAL_DEFAULT = "";
    public static final String STEPS = "steps";
    public static final int STEPS_DEFAULT = 0;
    public static final String FIRST_COUNT_STEPS = "first_count_steps";
    public static final int FIRST_COUNT_STEPS_DEFAULT = 0;
    public static final String START_STEP_TIME = "start_step_time";
    public static final long START_STEP_TIME_DEFAULT = 0L;

    // ---- festival data (server JSON keys and language values) ----
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_FRE = "fr";
    /** Folder of the downloaded festival splash images, with a trailing separator. */
    public static final String FestivalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.synoria.worldlist/festival/";

    // ---- extras of the hot recommendation screens ----
    public static final String HOT_RECOMMEND = "hot_recommend";
    public static final String HOT_RECOMMEND_TYPE = "hot_recommend_type";
    public static final String SHOW_HOT_POITYPE = "show_hot_poitype";
    public static final String SHOW_TOUR_TYPE = "show_tour_type";

    // ---- languages ----
    /**
     * Engine language code for each entry of the language list (R.array.language_type), which is
     * the index SettingUtil.getLanguage() stores: 0 Chinese (4), 1 English (8), 2 French (10).
     */
    public static final int[] LANGUAGE_LIST = {4, 8, 10};
    /** Language values the boobuz profile stores on the server, in LANGUAGE_LIST order. */
    public static final String[] LANGUAGE_LIST_STR = {"zh", "en", "fr"};

    // ---- route options: stored choice index -> engine option value ----
    /** Shortest path (0), shortest time (1). */
    public static final int[] PATHOPT_EXPRESSARR = {0, 1};
    /** With highways (engine 2), most highways (engine 0), no highways (engine 1). */
    public static final int[] PATHOPT_HIGHWAYARR = {2, 0, 1};
    /** With tolls (0), no tolls (1). */
    public static final int[] PATHOPT_TOLLARR = {0, 1};
    /** Fewer manoeuvres (0), normal (1). */
    public static final int[] PATHOPT_TURNARR = {0, 1};
    /** With ferries (0), no ferries (1). */
    public static final int[] PATHOPT_FERRYARR = {0, 1};
    /** No unpaved roads (0), with unpaved roads (1). */
    public static final int[] PATHOPT_PAVEARR = {0, 1};
    /** Respect one-way streets (0), ignore them (1). */
    public static final int[] PATHOPT_DIRECTIONARR = {0, 1};

    /**
     * Public transport types, parallel by index: train, metro, tram, bus. The stored value is 0
     * when the type is allowed and 1 when it is left out; the engine takes 1 for allowed.
     */
    public static final String[] PATHOPT_PUB_SAVE_NAME = {"PATHOPT_PUB_TRAIN", "PATHOPT_PUB_MRTRO", "PATHOPT_PUB_TRAM", "PATHOPT_PUB_BUS"};
    public static final int[] PATHOPT_PUB_NAME = {304, 301, 302, 303};
    public static final int[] PATHOPT_PUB_DEFAULT = {0, 0, 0, 0};
    public static final int[][] PATHOPT_PUB_ARRNAME = {{1, 0}, {1, 0}, {1, 0}, {1, 0}};

    // ---- detail panel heights, in dp ----
    public static int POI_DEFAULT_SHOW_HEIGHT_MID = 240;
    public static final int RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM = 300;
    /** Reset by PublicTransportMapActivity to half the screen height. */
    public static int PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID = 240;

    /** Search radius in metres of the nearby world moments. */
    public static final int[] RADIUS_WORLDSNAPSHOT = {15000};

    /** The search page's state when it was opened from the map (SynoriaApplication.currState). */
    public static final int STATE_DEFAULT = 0;

    /** Module ids whose request flag (SettingUtil.isReq) is reset for a new device. */
    public static final int[] moduleValues = {100, 101};

    // ---- local database tables ----
    public static final String TABLE_ADRESS_HISTORY_RECORD = "address_history_record";
    public static final String TABLE_POI_HISTORY_RECORD = "poi_history_record";
    public static final String TABLE_TRIP_RECORD = "poi_trip_record";
    public static final String TABLE_TRIP_DETAIL_RECORD = "poi_trip_detail_record";
    public static final String TABLE_DOWNLOAD_DATA = "download_data";
    public static final String TABLE_FAVORITE = "favorite";
    public static final String TABLE_COMMON_ADDR = "common_addr";
    public static final String TABLE_GPS_DATA = "gps_data";

    // ---- boobuz profile ----
    /** Server category values in the order the profile list shows them. */
    public static final int[] PROFILE_TYPE_ARR = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    /** Cartoon avatars; the client number is the 1-based position in the gender's array. */
    public static final int[] boobuz_man_avatar = {
            R.drawable.boobuz_avatar_man_1, R.drawable.boobuz_avatar_man_2, R.drawable.boobuz_avatar_man_3,
            R.drawable.boobuz_avatar_man_4, R.drawable.boobuz_avatar_man_5, R.drawable.boobuz_avatar_man_6,
            R.drawable.boobuz_avatar_man_7, R.drawable.boobuz_avatar_man_8};
    public static final int[] boobuz_woman_avatar = {
            R.drawable.boobuz_avatar_woman_1, R.drawable.boobuz_avatar_woman_2, R.drawable.boobuz_avatar_woman_3,
            R.drawable.boobuz_avatar_woman_4, R.drawable.boobuz_avatar_woman_5, R.drawable.boobuz_avatar_woman_6,
            R.drawable.boobuz_avatar_woman_7, R.drawable.boobuz_avatar_woman_8};

    /** Mileage from which each hat level starts; below the first there is no hat (level 0). */
    private static final int[] HAT_MILES = {100, 500, 2000, 5000, 10000};

    // ---- POI type groups ----
    private static final int[] RECOM_HOTEL = {15001, 15002, 15003, 15004, 15244, 15251, 15252};
    private static final int[] RECOM_RESTAURANT = {15005, 15006, 15007, 15243, 15249};
    private static final int[] RECOM_SHOPPING = {15008, 15009, 15010, 15246};
    private static final int[] RECOM_ATTRACTION = {15241, 15242, 15245, 15247, 15248, 15250};
    private static final int ONLINE_TYPE_FIRST = 15000;

    private static final int TYPE_ADMIN = 22;
    private static final int TYPE_ADMIN_AREA = 141;
    private static final int TYPE_BOOBUZ = 171;
    private static final int TYPE_USER_ITEM = 173;
    private static final int TYPE_MOMENT = 174;
    private static final int TYPE_CONTACT_POSITION = 175;
    private static final int TYPE_USER_ITEM_2 = 183;
    private static final int TYPE_STREET = 601;
    private static final int TYPE_ROAD = 602;
    private static final int TYPE_TRAFFIC_SIGN_FIRST = 701;
    private static final int TYPE_TRAFFIC_SIGN_LAST = 799;
    private static final int TYPE_CURRENT_POSITION = 801;
    private static final int TYPE_PARKING_POSITION = 802;
    private static final int TYPE_FOOTPRINT = 900;
    private static final int TYPE_TRIP = 901;
    private static final int TYPE_TRAVEL_BOOK = 902;
    private static final int TYPE_EXPERIENCE = 903;
    private static final int TYPE_EXPERIENCE_PHOTO = 904;

    private static boolean contains(int[] arr, int value) {
        for (int v : arr) {
            if (v == value)
                return true;
        }
        return false;
    }

    public static boolean IsRecom_HOTEL(int recommendedType) {
        return contains(RECOM_HOTEL, recommendedType);
    }

    public static boolean IsRecom_RESTAURANT(int recommendedType) {
        return contains(RECOM_RESTAURANT, recommendedType);
    }

    public static boolean IsRecom_SHOPPING(int recommendedType) {
        return contains(RECOM_SHOPPING, recommendedType);
    }

    public static boolean IsRecom_ATTRACTION(int recommendedType) {
        return contains(RECOM_ATTRACTION, recommendedType);
    }

    /**
     * True for the four recommended groups (hotels, restaurants, shopping, attractions); 0, the
     * value of a POI that is not recommended, is none of them.
     */
    public static boolean IsRecommendedPoiType(int recommendedType) {
        return IsRecom_HOTEL(recommendedType) || IsRecom_RESTAURANT(recommendedType)
                || IsRecom_SHOPPING(recommendedType) || IsRecom_ATTRACTION(recommendedType);
    }

    /**
     * Sponsor (brand) types are the online catalogue codes that are not recommended groups.
     */
    public static boolean isSponsorType(int type) {
        return type >= ONLINE_TYPE_FIRST && !IsRecommendedPoiType(type);
    }

    public static boolean IsTrafficSignPoi(int origPoiType) {
        return origPoiType >= TYPE_TRAFFIC_SIGN_FIRST && origPoiType <= TYPE_TRAFFIC_SIGN_LAST;
    }

    public static boolean isStreetOrRoad(int origPoiType) {
        return origPoiType == TYPE_STREET || origPoiType == TYPE_ROAD;
    }

    /** Streets, roads and the signs on them. */
    public static boolean IsRoadRelatedPoiType(int origPoiType) {
        return isStreetOrRoad(origPoiType) || IsTrafficSignPoi(origPoiType);
    }

    /** Places made of a user's photos and text: moments and experiences. */
    public static boolean IsPhotoTextPOIType(int origPoiType) {
        return origPoiType == TYPE_MOMENT || origPoiType == TYPE_EXPERIENCE || origPoiType == TYPE_EXPERIENCE_PHOTO;
    }

    /**
     * POIs that come from the server rather than the offline map carry no positive engine id: 0
     * when they are not loaded into the engine, a negative id while they are.
     */
    public static boolean IsOnlinePOI(long poiId) {
        return poiId <= 0;
    }

    /** A photo-text place kept on the server. */
    public static boolean IsOnlinePhotoTextPOI(int origPoiType, long poiId, long onlinePoiId) {
        return IsPhotoTextPOIType(origPoiType) && (onlinePoiId != 0 || IsOnlinePOI(poiId));
    }

    /** The app's own item types (people, posts, positions, trips), which are no map places. */
    private static boolean isAppItemType(int origPoiType) {
        switch (origPoiType) {
            case TYPE_BOOBUZ:
            case TYPE_USER_ITEM:
            case TYPE_MOMENT:
            case TYPE_CONTACT_POSITION:
            case TYPE_USER_ITEM_2:
            case TYPE_CURRENT_POSITION:
            case TYPE_PARKING_POSITION:
            case TYPE_FOOTPRINT:
            case TYPE_TRIP:
            case TYPE_TRAVEL_BOOK:
            case TYPE_EXPERIENCE:
            case TYPE_EXPERIENCE_PHOTO:
                return true;
            default:
                return false;
        }
    }

    private static boolean isAdminType(int origPoiType) {
        return origPoiType == TYPE_ADMIN || origPoiType == TYPE_ADMIN_AREA;
    }

    /** An ordinary place: a map POI that is none of the app's items, areas, roads or signs. */
    private static boolean isOrdinaryPlace(int origPoiType) {
        return !isAppItemType(origPoiType) && !isAdminType(origPoiType)
                && !IsRoadRelatedPoiType(origPoiType);
    }

    /**
     * An ordinary place of the offline map, i.e. one with a positive engine id.
     */
    public static boolean IsClassicPoiType(long poiId, int origPoiType) {
        return poiId > 0 && isOrdinaryPlace(origPoiType);
    }

    /**
     * Items whose map flag carries a photo: ordinary places, boobuz, moments and experiences.
     */
    public static boolean IsShowClickPhotoPoiType(int origPoiType) {
        return isOrdinaryPlace(origPoiType) || origPoiType == TYPE_BOOBUZ
                || origPoiType == TYPE_MOMENT || origPoiType == TYPE_EXPERIENCE;
    }

    /**
     * Places whose detail page shows their type icon on top instead of asking for a photo:
     * sponsor places and traffic signs.
     */
    public static boolean isPoiPageShowTopIconType(InfoBarItem item) {
        if (item == null)
            return false;
        return isSponsorType(item.m_poiSponsorType) || IsTrafficSignPoi(item.m_OrigPoitype);
    }

    /**
     * The invitation to write information is offered for an ordinary place outside a trip that
     * has no information yet (no summary and no shop opening hours).
     */
    public static boolean isShowShareInformationBtn(long serverPoiId, int origPoiType, long tripId, boolean hasInformation) {
        if (tripId != 0 || hasInformation)
            return false;
        return isOrdinaryPlace(origPoiType) && !IsPhotoTextPOIType(origPoiType);
    }

    /** Trips take places, areas and streets, but no people, posts, positions or other trips. */
    public static boolean isAllowAddToTrip(long poiId, int origPoiType) {
        return !isAppItemType(origPoiType) && !IsTrafficSignPoi(origPoiType);
    }

    /** Home, work and other common addresses: ordinary places, streets and the current position. */
    public static boolean isAllowSetCommAddr(long poiId, int origPoiType) {
        if (origPoiType == TYPE_CURRENT_POSITION || origPoiType == TYPE_PARKING_POSITION)
            return true;
        return !isAppItemType(origPoiType) && !isAdminType(origPoiType) && !IsTrafficSignPoi(origPoiType);
    }

    /** Only an ordinary place can be claimed by its owner. */
    public static boolean isAllowOwnByUser(long poiId, int origPoiType) {
        return isOrdinaryPlace(origPoiType);
    }

    /**
     * Sorts 0 and 5 rank a whole admin area; every other sort works on places found around the
     * map centre.
     */
    public static boolean isNearbyKindSort(int sortType) {
        return sortType != 0 && sortType != 5;
    }

    /**
     * Zoom level for a jump to a place: the city level (12.4) where an offline map package covers
     * the point, else the wider level used for online maps (15).
     */
    public static float getZoomLevelForPoiJump(int mapID) {
        return mapID > 0 ? 12.4f : 15f;
    }

    /** Hat level 0 (none) to 5 for a boobuz's mileage. */
    public static int GetBoobuzHatByMile(int miles) {
        int level = 0;
        for (int i = 0; i < HAT_MILES.length; i++) {
            if (miles >= HAT_MILES[i])
                level = i + 1;
        }
        return level;
    }

    /**
     * Server avatar numbers: 1..n for the man set, n+1..2n for the woman set, where n is the size
     * of a set. The client number is the 1-based position in the gender's set; 0 stays 0.
     */
    public static int GetAvatarNoForServer(boolean bMale, int clientNo) {
        if (clientNo <= 0)
            return clientNo;
        return bMale ? clientNo : clientNo + boobuz_man_avatar.length;
    }

    public static int GetAvatarNoForClient(int serverNo) {
        if (serverNo <= 0)
            return 0;
        if (serverNo <= boobuz_man_avatar.length)
            return serverNo;
        int no = serverNo - boobuz_man_avatar.length;
        return no <= boobuz_woman_avatar.length ? no : 0;
    }

    /** Profile names in PROFILE_TYPE_ARR order. */
    public static String[] getProfiles(Context context) {
        String[] profiles = new String[PROFILE_TYPE_ARR.length];
        for (int i = 0; i < PROFILE_TYPE_ARR.length; i++) {
            profiles[i] = getProfileName(context, PROFILE_TYPE_ARR[i]);
        }
        return profiles;
    }

    /** Profile names indexed by the server category value. */
    public static String[] getfiles(Context context) {
        int max = 0;
        for (int type : PROFILE_TYPE_ARR) {
            max = Math.max(max, type);
        }
        String[] names = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            names[i] = getProfileName(context, i);
        }
        return names;
    }

    private static String getProfileName(Context context, int type) {
        int resId = context.getResources().getIdentifier("sBoobuzProfile" + type, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : "";
    }
}
