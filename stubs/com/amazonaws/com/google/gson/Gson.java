// Stands in for the Gson copy repackaged inside early aws-android-sdk-core (not served): hands each call on to com.google.gson.Gson.
package com.amazonaws.com.google.gson;

public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
