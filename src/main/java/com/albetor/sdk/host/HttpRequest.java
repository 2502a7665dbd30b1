package com.albetor.sdk.host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A form upload whose file content is text, as the web monitor sends its records.
 */
public final class HttpRequest extends MultipartRequest {

    private HttpRequest(String url) {
        super(url);
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    public void addField(String name, String fileName, String value) {
        addFormField(name, fileName, value);
    }

    public void addFile(String fieldName, String fileName, String contentType, String content) {
        try {
            addFilePart(fileName, fieldName, contentType, new ByteArrayInputStream(content.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body of the last response as UTF-8 text, "" before execute.
     */
    public String getResponseBody() {
        byte[] body = getResponseBytes();
        if (body == null) {
            return "";
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }
}
