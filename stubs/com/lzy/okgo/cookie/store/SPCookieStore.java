// Stands in for OkGo 3's com.lzy.okgo.cookie.store.SPCookieStore (not served): cookies per host, the persistent ones kept in
// SharedPreferences so that they outlive the process until they expire.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {

    private static final String PREFS = "okgo_cookie";

    private final SharedPreferences prefs;
    /** host -> (name@domain@path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            try {
                JSONArray array = new JSONArray(String.valueOf(e.getValue()));
                for (int i = 0; i < array.length(); i++) {
                    Cookie cookie = decode(array.getJSONObject(i));
                    if (cookie.expiresAt() > System.currentTimeMillis()) {
                        hostCookies.put(key(cookie), cookie);
                    }
                }
            } catch (JSONException | IllegalArgumentException ignored) {
                // an unreadable entry is dropped
            }
            cookies.put(e.getKey(), hostCookies);
        }
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : newCookies) {
            if (cookie.expiresAt() <= System.currentTimeMillis()) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        persist(url.host(), hostCookies);
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return result;
        }
        boolean expired = false;
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= System.currentTimeMillis()) {
                it.remove();
                expired = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (expired) {
            persist(url.host(), hostCookies);
        }
        return result;
    }

    private void persist(String host, Map<String, Cookie> hostCookies) {
        JSONArray array = new JSONArray();
        for (Cookie cookie : hostCookies.values()) {
            if (cookie.persistent()) {
                array.put(encode(cookie));
            }
        }
        prefs.edit().putString(host, array.toString()).apply();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + "@" + cookie.path();
    }

    private static JSONObject encode(Cookie cookie) {
        JSONObject o = new JSONObject();
        try {
            o.put("name", cookie.name()).put("value", cookie.value()).put("expiresAt", cookie.expiresAt())
                    .put("domain", cookie.domain()).put("path", cookie.path()).put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly()).put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Cookie decode(JSONObject o) throws JSONException {
        Cookie.Builder builder = new Cookie.Builder().name(o.getString("name")).value(o.getString("value"))
                .expiresAt(o.getLong("expiresAt")).path(o.getString("path"));
        if (o.getBoolean("hostOnly")) {
            builder.hostOnlyDomain(o.getString("domain"));
        } else {
            builder.domain(o.getString("domain"));
        }
        if (o.getBoolean("secure")) {
            builder.secure();
        }
        if (o.getBoolean("httpOnly")) {
            builder.httpOnly();
        }
        return builder.build();
    }
}
