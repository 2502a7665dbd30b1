package com.synoria.worldlist;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a value object (as JSON) to a service of the legacy launcher and returns the reply, or
 * "fail" when the server cannot be reached or answers with an error.
 */
public class ServerConnection {

    private static final int TIMEOUT = 15 * 1000;

    public static String connect(String urlStr, Object vo) {
        HttpURLConnection conn = null;
        try {
            byte[] body = new Gson().toJson(vo).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "fail";
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                return result.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
