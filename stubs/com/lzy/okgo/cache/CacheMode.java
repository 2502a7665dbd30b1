// Stands in for OkGo 3's com.lzy.okgo.cache.CacheMode (not served).
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Every request goes to the network and nothing is cached. */
    NO_CACHE
}
