package com.common.utils;

import com.synoria.CTopWnd;
import com.synoria.utils.Constant;

/**
 * POI type rules of the online search: the recommended groups, the guide (category) types the
 * online hot and sorted searches take, sponsor types and train/subway stations.
 */
public class POITYPE {

    /**
     * Guide types of the online hot and sorted searches, as HotRecommendActivity sends them for
     * the recommended categories: attractions 10 (sights 29), hotels 11, restaurants 12,
     * shopping 20.
     */
    private static final int GUIDE_ATTRACTION = 10;
    private static final int GUIDE_HOTEL = 11;
    private static final int GUIDE_RESTAURANT = 12;
    private static final int GUIDE_SHOPPING = 20;
    private static final int GUIDE_SIGHT = 29;

    /**
     * The sights type (the "visit" tab), the one with a guide type of its own.
     */
    private static final int TOURIST_TYPE_SIGHT = 15250;

    public static boolean IsRecom_HOTEL(int recommendedType) {
        return Constant.IsRecom_HOTEL(recommendedType);
    }

    public static boolean IsRecom_ATTRACTION(int recommendedType) {
        return Constant.IsRecom_ATTRACTION(recommendedType);
    }

    /**
     * The guide type the online search takes for a recommended (tourist) POI type: the guide type
     * of its group. A type of no group is sent as it is.
     */
    public static int MatchTouristType2GuideType(int touristType) {
        if (touristType == TOURIST_TYPE_SIGHT) {
            return GUIDE_SIGHT;
        }
        if (Constant.IsRecom_HOTEL(touristType)) {
            return GUIDE_HOTEL;
        }
        if (Constant.IsRecom_RESTAURANT(touristType)) {
            return GUIDE_RESTAURANT;
        }
        if (Constant.IsRecom_SHOPPING(touristType)) {
            return GUIDE_SHOPPING;
        }
        if (Constant.IsRecom_ATTRACTION(touristType)) {
            return GUIDE_ATTRACTION;
        }
        return touristType;
    }

    /**
     * The sponsor type of an online result as the icon lookup takes it: the sponsor (brand) code
     * when it is one, else 0, so that the icon falls back to the recommended or original type.
     */
    public static int ConverOnlineResultSponsorType(int onlineSponsorType) {
        return Constant.isSponsorType(onlineSponsorType) ? onlineSponsorType : 0;
    }

    /**
     * Train and subway stations, whose icons the engine gives per line and city: the engine turns
     * their type into a line icon name and hands any other type back as its number.
     */
    public static boolean isSubwayTrainType(int origPoiType) {
        String icon = CTopWnd.ConvertTrainSubwayIcons(origPoiType, 0, 0);
        return icon != null && icon.length() > 0 && !icon.equals(String.valueOf(origPoiType));
    }
}
