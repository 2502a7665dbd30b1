package com.common.utils.enums;

/**
 * 网络类型
 */
public enum ENetworkType {
    NETWORK_UNKNOWN,
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G
}
