package com.common.utils.enums;

/**
 * APN of a mobile connection (China's operators).
 */
public enum EApnType {
    APN_UNKNOWN("unknown"),
    APN_CMNET("cmnet"),
    APN_CMWAP("cmwap"),
    APN_UNINET("uninet"),
    APN_UNIWAP("uniwap"),
    APN_3GNET("3gnet"),
    APN_3GWAP("3gwap"),
    APN_CTNET("ctnet"),
    APN_CTWAP("ctwap");

    private String mValue;

    private EApnType(String value) {
        mValue = value;
    }

    /**
     * The type whose APN name equals the given one, ignoring case; APN_UNKNOWN for null or an APN
     * not listed.
     */
    public static EApnType valueof(String apn) {
        if (apn != null) {
            String name = apn.trim();
            for (EApnType type : values()) {
                if (type.mValue.equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return APN_UNKNOWN;
    }
}
