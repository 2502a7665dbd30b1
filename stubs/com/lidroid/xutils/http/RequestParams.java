// Stands in for xUtils 2 RequestParams: query-string and body parameters, files (sent as multipart), headers or a whole body entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    static final String CHARSET = "UTF-8";

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<MultipartEntity.FilePart> fileParams = new ArrayList<MultipartEntity.FilePart>();
    /** Header lines in order; a set header replaces the earlier ones of its name, an added one doesn't. */
    private final List<Object[]> headers = new ArrayList<Object[]>();
    private HttpEntity bodyEntity;

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, null);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new MultipartEntity.FilePart(name, file, mimeType));
    }

    public void addHeader(String name, String value) {
        headers.add(new Object[]{name, value, Boolean.FALSE});
    }

    public void setHeader(String name, String value) {
        headers.add(new Object[]{name, value, Boolean.TRUE});
    }

    /** Replaces the body parameters and files: the request body is this entity. */
    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /** The request body: the entity given, multipart when there are files, else the url-encoded form; null when empty. */
    public HttpEntity getEntity() {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        if (!fileParams.isEmpty()) {
            return new MultipartEntity(bodyParams, fileParams);
        }
        if (bodyParams.isEmpty()) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : bodyParams) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(pair.getName()));
            if (pair.getValue() != null) {
                form.append('=').append(encode(pair.getValue()));
            }
        }
        ByteArrayEntity entity = new ByteArrayEntity(form.toString().getBytes(Charset.forName(CHARSET)));
        entity.setContentType("application/x-www-form-urlencoded; charset=" + CHARSET);
        return entity;
    }

    List<Object[]> getHeaders() {
        return headers;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
