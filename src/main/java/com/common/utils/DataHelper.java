/*
 * A process-wide key/value store that holds each value only through a weak reference, so a saved
 * object can be collected once nothing else refers to it, and getData then returns null.
 */
package com.common.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHelper {

    private static final DataHelper helper = new DataHelper();

    public static DataHelper getInstance() {
        return helper;
    }

    Map<String, WeakReference<Object>> data = new HashMap<>();


    public void saveData(String key, Object object) {
        data.put(key, new WeakReference<>(object));
    }


    public Object getData(String key) {
        return data.get(key).get();
    }

}
