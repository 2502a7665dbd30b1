// Stands in for OkGo 3's com.lzy.okgo.model.HttpHeaders (not served): request headers in the order they were put.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public Map<String, String> getHeaders() {
        return headersMap;
    }
}
