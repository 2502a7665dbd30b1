/*
 * Immutable description of a connection made of a numeric class, a name and two flags. The class
 * is -1 for unknown, 0 for none, 1 for Wi-Fi, and 2, 3 and 4 for the 2G, 3G and 4G constants. The
 * flags record whether the class was estimated from a mobile subtype and whether detection
 * succeeded. getCurrent reads ConnectivityManager's active network, maps Wi-Fi directly and sends
 * mobile through fromSubtype; typeFromName converts names back to numeric classes.
 */
package com.albetor.sdk.reflect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkType {
    private static int TYPE_UNKNOWN_ID = -1;
    private static int TYPE_NONE_ID = 0;
    private static int TYPE_WIFI_ID = 1;
    private static int TYPE_2G_ID = 2;
    private static int TYPE_3G_ID = 3;
    private static int TYPE_4G_ID = 4;
    private static String UNKNOWN_NAME = "Unknown";

    private final String name;
    private final int type;
    /**
     * True only for values built by fromSubtype, that is, mobile connections classified from the
     * radio subtype.
     */
    private final boolean estimated;
    /**
     * False only when getCurrent caught a Throwable; every other constructor path passes true.
     */
    private final boolean precise;

    /**
     * The public default is unknown, not estimated and precise.
     */
    public NetworkType() {
        this(TYPE_UNKNOWN_ID, false);
    }

    private NetworkType(int type, boolean estimated){
        this(type, nameOfType(type), estimated);
    }

    private NetworkType(int type, String name, boolean estimated){
        this(type, name, estimated, true);
    }

    private NetworkType(int type, String name, boolean estimated, boolean precise){
        this.name = name;
        this.type = type;
        this.estimated = estimated;
        this.precise = precise;
    }

    public static NetworkType getCurrent(Context context) {
        return getCurrent(context, null);
    }

    public static NetworkType getCurrent(Context context, NetworkTypeListener networkTypeListener) {
        try {

            ConnectivityManager connectivityManager = DeviceInfo2.getConnectivityManager(context);
            // Outcomes: no manager gives unknown, and no active network gives none. A network that
            // is not both available and connected also gives none. Wi-Fi gives type 1, mobile goes
            // to fromSubtype, and any other transport, such as Ethernet, gives unknown.
            if (connectivityManager == null) {
                return new NetworkType(TYPE_UNKNOWN_ID, false);
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo == null){
                return new NetworkType(TYPE_NONE_ID, false);
            }
            if(networkInfo.isAvailable() && networkInfo.isConnected()){
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    return new NetworkType(TYPE_WIFI_ID, false);
                }else if( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                    return  fromSubtype(networkInfo.getSubtype(), networkInfo.getSubtypeName());
                }
                return new NetworkType(TYPE_UNKNOWN_ID, false);
            }else {
                return new NetworkType(TYPE_NONE_ID, false);
            }
        }catch (Throwable e){
            // Any Throwable, such as a SecurityException from getActiveNetworkInfo, yields unknown
            // with precise set to false, which isPrecise exposes to tell a failed probe from an
            // unknown network.
            DeviceInfo.errorWithThrowable("WspxNetworkType", "getCurrentNetworkType error", e);
            return new NetworkType(TYPE_UNKNOWN_ID, UNKNOWN_NAME, false, false);
        }
    }

    public static NetworkType fromSubtype(int subtype, String subtypeName) {
        // The 2G cases carry an explicit name because nameOfType has no name for type 2; 3G and 4G
        // take theirs from nameOfType.
        switch (subtype){
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return new NetworkType(TYPE_UNKNOWN_ID, true);
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return new NetworkType(TYPE_2G_ID, "GPRS", true);
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return new NetworkType(TYPE_2G_ID, "EDGE", true);
            case TelephonyManager.NETWORK_TYPE_UMTS:	// 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:	// 3G
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return new NetworkType(TYPE_3G_ID, true);
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return new NetworkType(TYPE_2G_ID, "CDMA", true);
            case TelephonyManager.NETWORK_TYPE_LTE:	// 4G
            case 19:	// LTE_CA, hidden in the SDK
                return new NetworkType(TYPE_4G_ID, true);
            // Subtype codes not listed above, such as NETWORK_TYPE_NR, fall back to the subtype
            // name, matched case-insensitively. For example, an unlisted code named "wcdma"
            // becomes 3G, and anything else becomes unknown.
            default:
                if ("TD-SCDMA".equalsIgnoreCase(subtypeName) || // TDMA:3G
                        "WCDMA".equalsIgnoreCase(subtypeName) || // WCDMA:3G
                        "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    return new NetworkType(TYPE_3G_ID, true);
                }
                return new NetworkType(TYPE_UNKNOWN_ID, true);
        }
    }

    public final String getName() {
        return name;
    }

    public final boolean isPrecise() {
        return precise;
    }

    public final int getType() {
        return type;
    }

    public final boolean isWifi(){
        return type == TYPE_WIFI_ID;
    }

    public final boolean isEstimated(){
        return estimated;
    }

    public final boolean isConnected(){
        return type != TYPE_NONE_ID;
    }

    /**
     * Type 2 always displays as "2G", hiding GPRS, EDGE or CDMA; other types show their stored
     * name.
     */
    public final String getDisplayName() {
        if (type == TYPE_2G_ID) {
            return "2G";
        }
        return name;
    }

    /**
     * Name and estimated are ignored, so a GPRS value and an EDGE value compare as the same; a
     * null argument throws NullPointerException.
     */
    public final boolean isSameAs(NetworkType r) {
        return this.type == r.type &&
                this.precise == r.precise;
    }

    /**
     * Uses an exact, case-sensitive match; any other string, including "CDMA", "Unknown" and null,
     * gives -1.
     */
    public static int typeFromName(String name){
        if ("WIFI".equals(name)) {
            return TYPE_WIFI_ID;
        } else if ("3G".equals(name)) {
            return TYPE_3G_ID;
        } else if ("2G".equals(name) || "EDGE".equals(name) || "GPRS".equals(name)) {
            return TYPE_2G_ID;
        } else if ("LTE".equals(name)) {
            return TYPE_4G_ID;
        } else if ("None".equals(name)) {
            return TYPE_NONE_ID;
        }
        return TYPE_UNKNOWN_ID;
    }

    private static String nameOfType(int type){
        // Type 2 and any unlisted value fall through to "Unknown".
        String typeName = UNKNOWN_NAME;
        switch (type){
            case -1:
                typeName = "Unknown";
                break;
            case 0 :
                typeName = "None";
                break;
            case 1 :
                typeName = "WIFI";
                break;
            case 3:
                typeName = "3G";
                break;
            case 4:
                typeName = "LTE";
                break;
            default:
                break;
        }
        return typeName;
    }

    public interface NetworkTypeListener{
        void onResult();
    }
}
