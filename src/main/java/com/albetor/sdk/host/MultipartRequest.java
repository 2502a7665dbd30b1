package com.albetor.sdk.host;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST: form fields and file parts collected first, sent by execute().
 */
public class MultipartRequest {
    private static final String CRLF = "\r\n";

    private final String url;
    private final String boundary = "----MaaBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<byte[]> parts = new ArrayList<byte[]>();
    private Proxy proxy;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private HttpURLConnection connection;
    private byte[] responseBody;

    protected MultipartRequest(String url) {
        this.url = url;
    }

    public static MultipartRequest create(String url) {
        return new MultipartRequest(url);
    }

    public void setProxy(String host, int port) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }

    /**
     * A header without a name is not sent.
     */
    public void addHeader(String name, String value) {
        if (!TextUtils.isEmpty(name) && value != null) {
            headers.put(name, value);
        }
    }

    /**
     * A field part; a non-null fileName marks it as a file.
     */
    public void addFormField(String name, String fileName, String value) {
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append(CRLF);
        head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            head.append("; filename=\"").append(fileName).append('"');
        }
        head.append(CRLF).append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF);
        head.append(value == null ? "" : value).append(CRLF);
        parts.add(utf8(head.toString()));
    }

    /**
     * A file part read fully from the stream now.
     */
    public void addFilePart(String fileName, String fieldName, String contentType, InputStream content) throws IOException {
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append(CRLF);
        head.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(TextUtils.isEmpty(fileName) ? fieldName : fileName).append('"').append(CRLF);
        head.append("Content-Type: ").append(contentType).append(CRLF).append(CRLF);
        part.write(utf8(head.toString()));
        byte[] buffer = new byte[8192];
        int n;
        while ((n = content.read(buffer)) != -1) {
            part.write(buffer, 0, n);
        }
        part.write(utf8(CRLF));
        parts.add(part.toByteArray());
    }

    /**
     * Sends the request and returns the HTTP status; the response body is kept for reading.
     */
    public int execute() throws IOException {
        URL target = new URL(url);
        connection = (HttpURLConnection) (proxy != null ? target.openConnection(proxy) : target.openConnection());
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        try {
            for (byte[] part : parts) {
                out.write(part);
            }
            out.write(utf8("--" + boundary + "--" + CRLF));
            out.flush();
        } finally {
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        responseBody = in == null ? new byte[0] : readAll(in);
        return status;
    }

    /**
     * A response header, or null before execute or for a nameless header.
     */
    public String getHeader(String name) {
        if (connection == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return connection.getHeaderField(name);
    }

    protected byte[] getResponseBytes() {
        return responseBody;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
