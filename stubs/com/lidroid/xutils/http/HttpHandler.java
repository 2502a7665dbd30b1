// Stands in for xUtils 2 HttpHandler: runs one request or download over OkHttp on a worker thread, reports to the
// RequestCallBack on the main thread, and can be cancelled (a resumable download keeps its partial file).
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class HttpHandler<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final Pattern FILE_NAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final OkHttpClient client;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile boolean cancelled;
    private volatile Call call;
    private long lastProgress;

    /** A request whose body becomes a String result, or, when target is given, a download into that file. */
    public HttpHandler(OkHttpClient client, HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, String target, boolean autoResume, boolean autoRename) {
        this.client = client;
        this.method = method == null ? HttpRequest.HttpMethod.GET : method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
    }

    /** Stops the request; the callback gets onCancelled and nothing after it. */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        if (callBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCancelled();
                }
            });
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            File file = target == null ? null : new File(target);
            long existing = autoResume && file != null && file.isFile() ? file.length() : 0;
            Request request = buildRequest(existing);
            Call newCall = client.newCall(request);
            call = newCall;
            if (cancelled) {
                newCall.cancel();
                return;
            }
            Response response = newCall.execute();
            try {
                if (file == null) {
                    readString(response);
                } else {
                    readFile(response, file, existing);
                }
            } finally {
                response.close();
            }
        } catch (HttpException e) {
            fail(e, e.getMessage());
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        } catch (RuntimeException e) {
            fail(new HttpException(e), e.getMessage());
        }
    }

    private Request buildRequest(long rangeStart) throws HttpException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim());
        if (parsed == null) {
            throw new HttpException("bad url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        Request.Builder builder = new Request.Builder();
        String contentType = null;
        if (params != null) {
            for (NameValuePair pair : params.getQueryStringParams()) {
                urlBuilder.addQueryParameter(pair.getName(), pair.getValue());
            }
            for (Object[] header : params.getHeaders()) {
                String name = (String) header[0];
                String value = (String) header[1];
                if (name == null || value == null) {
                    continue;
                }
                if ("Content-Type".equalsIgnoreCase(name)) {
                    contentType = value;
                } else if ((Boolean) header[2]) {
                    builder.header(name, value);
                } else {
                    builder.addHeader(name, value);
                }
            }
        }
        if (rangeStart > 0) {
            builder.header("Range", "bytes=" + rangeStart + "-");
        }
        builder.url(urlBuilder.build());
        RequestBody body = null;
        if (method == HttpRequest.HttpMethod.POST) {
            HttpEntity entity = params == null ? null : params.getEntity();
            if (entity != null) {
                if (contentType == null && entity.getContentType() != null) {
                    contentType = entity.getContentType().getValue();
                }
                body = new EntityBody(entity, contentType == null ? null : MediaType.parse(contentType));
            } else {
                body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), new byte[0]);
            }
        } else if (contentType != null) {
            builder.header("Content-Type", contentType);
        }
        builder.method(method.name(), body);
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private void readString(Response response) throws IOException, HttpException {
        checkStatus(response);
        ResponseBody body = response.body();
        byte[] bytes = body.bytes();
        String text = new String(bytes, charsetOf(body));
        long length = body.contentLength() >= 0 ? body.contentLength() : bytes.length;
        succeed(new ResponseInfo<T>((T) text, length));
    }

    @SuppressWarnings("unchecked")
    private void readFile(Response response, File file, long existing) throws IOException, HttpException {
        if (response.code() == 416 && existing > 0) {
            // The range starts at the end of the file: it is already complete.
            succeed(new ResponseInfo<T>((T) file, 0));
            return;
        }
        checkStatus(response);
        boolean append = existing > 0 && response.code() == 206;
        long done = append ? existing : 0;
        ResponseBody body = response.body();
        long length = body.contentLength();
        long total = length >= 0 ? done + length : -1;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        progress(total, done, false, true);
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                progress(total, done, false, false);
            }
        } finally {
            out.close();
        }
        if (cancelled) {
            return;
        }
        progress(total, done, false, true);
        File result = file;
        if (autoRename) {
            String disposition = response.header("Content-Disposition");
            Matcher m = disposition == null ? null : FILE_NAME.matcher(disposition);
            if (m != null && m.find()) {
                File renamed = new File(file.getParentFile(), new File(m.group(1).trim()).getName());
                if (!renamed.exists() && file.renameTo(renamed)) {
                    result = renamed;
                }
            }
        }
        succeed(new ResponseInfo<T>((T) result, length));
    }

    private static void checkStatus(Response response) throws HttpException {
        if (response.code() >= 300) {
            String reason = response.message();
            throw new HttpException(reason == null || reason.length() == 0 ? "HTTP " + response.code() : reason);
        }
    }

    private static java.nio.charset.Charset charsetOf(ResponseBody body) {
        MediaType type = body.contentType();
        java.nio.charset.Charset utf8 = java.nio.charset.Charset.forName("UTF-8");
        return type == null ? utf8 : type.charset(utf8);
    }

    private void progress(final long total, final long current, final boolean uploading, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastProgress < PROGRESS_INTERVAL_MS) {
            return;
        }
        lastProgress = now;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private void succeed(final ResponseInfo<T> info) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** Runs a callback method on the main thread unless the request was cancelled by then. */
    private void deliver(final Runnable step) {
        if (callBack == null || cancelled) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    step.run();
                }
            }
        });
    }

    /** Hands an HttpEntity to OkHttp and reports upload progress as it is written. */
    private final class EntityBody extends RequestBody {
        private final HttpEntity entity;
        private final MediaType type;

        EntityBody(HttpEntity entity, MediaType type) {
            this.entity = entity;
            this.type = type;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return entity.getContentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = entity.getContentLength();
            OutputStream out = new FilterOutputStream(sink.outputStream()) {
                private long written;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    written += len;
                    progress(total, written, true, written == total);
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    written++;
                    progress(total, written, true, written == total);
                }
            };
            entity.writeTo(out);
            out.flush();
        }
    }
}
