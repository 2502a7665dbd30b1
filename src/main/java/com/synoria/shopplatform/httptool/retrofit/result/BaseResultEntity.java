package com.synoria.shopplatform.httptool.retrofit.result;

import java.util.Map;

/**
 * The envelope of an answer of the shop services: whether it succeeded, its code (1 for success),
 * the message, the data (obj) and extra values (attributes).
 */
public class BaseResultEntity<T> {
    private boolean success;
    private int code;
    private String msg;
    private T obj;
    private Map<String, Object> attributes;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
