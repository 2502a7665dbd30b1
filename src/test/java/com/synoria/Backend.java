package com.synoria;


import com.common.utils.tools.CommonVersionDef;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.shopplatform.base.http.HttpUtil;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.utils.VersionDef;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's HTTP backends on this machine: a MockWebServer on 127.0.0.1 that answers each path the
 * test has given an answer for (the path's end, without the query), and 404 for any other. It keeps
 * every request. {@link #pointAppAt()} sets the app's URL settings to it.
 * <p>
 * No request of a test may leave this machine: from the first Backend on, every HTTP client built
 * afterwards (OkHttp, HttpURLConnection) asks the default ProxySelector, which sends a request for
 * any host but this one to a closed local port (no name is looked up); {@link #outside} lists them.
 */
public class Backend extends Dispatcher implements AutoCloseable {

    /** Requests the app tried to send to another host (refused on this machine). */
    public static final List<URI> outside = new CopyOnWriteArrayList<URI>();

    static {
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                outside.add(uri);
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * One server for the whole run: some of the app's classes keep the URL they read when they
     * are first used (HttpUtiils: static final URLs from VersionDef.SERVICEURL), so the address
     * stays the same for every test of this JVM; each Backend has its own answers and requests.
     */
    private static MockWebServer shared;
    private static Backend current;

    public final MockWebServer server;
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<String, MockResponse>();

    public Backend() throws IOException {
        synchronized (Backend.class) {
            if (shared == null) {
                shared = new MockWebServer();
                shared.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                        Backend backend = current;
                        return backend != null ? backend.dispatch(request) : new MockResponse().setResponseCode(404);
                    }
                });
                shared.start(InetAddress.getByName("127.0.0.1"), 0);
            }
            server = shared;
            current = this;
        }
    }

    /** Answers a request whose path ends with pathEnd with this body (HTTP 200). */
    public Backend answer(String pathEnd, String body) {
        return answer(pathEnd, new MockResponse().setBody(body));
    }

    public Backend answer(String pathEnd, MockResponse response) {
        answers.put(pathEnd, response);
        return this;
    }

    /** The server's URL for this path ("/outer/" gives http://127.0.0.1:port/outer/). */
    public String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Points the app's URL settings (CommonVersionDef, VersionDef) at this server. Call it after
     * the Application is created: its onCreate sets some of them.
     */
    public void pointAppAt() {
        CommonVersionDef.SERVICEURL = VersionDef.SERVICEURL = url("/outer/");
        CommonVersionDef.UPLOADSERVICEURL = VersionDef.UPLOADSERVICEURL = url("/social/");
        CommonVersionDef.UPLOADFILEURL = VersionDef.UPLOADFILEURL = url("/files/");
        CommonVersionDef.MAPPURCHASEURL = VersionDef.MAPPURCHASEURL = url("/purchase/");
        CommonVersionDef.SERVICEURL_STATISTIC = VersionDef.SERVICEURL_STATISTIC = url("/statistics/");
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = url("/zip/");
        CommonVersionDef.VERSION_FILE_URL = url("/zip/Version_16.json");
        CommonVersionDef.ONLINEMAP_SERVICEURL = url("/es/");
        CommonVersionDef.ONLINEMAP_DATA = url("/mapdata/");
        VersionDef.NEW_APK_URL = url("/apk/update.apk");
        ChatHttpImp.baseUrl = url("/im/");
        RetrofitManager.baseUrl = url("/mall/");
        HttpUtil.getInstance().startConfig().setBaseUrl(url("/outer/"));
        // no chat or customer-service server here: their connections are refused on this machine
        CommonVersionDef.XMPP_HOST = VersionDef.XMPP_HOST = "127.0.0.1";
        CommonVersionDef.XMPP_PORT = VersionDef.XMPP_PORT = 9;
        VersionDef.CUSTOMER_SERVICE_HOST = "127.0.0.1";
        // the uploads go to the local S3 server (refused unless the test started it, S3Server)
        CommonVersionDef.S3_FRANKFURT_ENDPOINT = CommonVersionDef.S3_CHINA_ENDPOINT = S3Server.ENDPOINT;
    }

    /** The first request whose path (without the query) ends with pathEnd, or null. */
    public RecordedRequest request(String pathEnd) {
        for (RecordedRequest r : requests) {
            if (pathOf(r).endsWith(pathEnd)) {
                return r;
            }
        }
        return null;
    }

    /** How many requests to a path (without the query) ending with pathEnd arrived. */
    public long count(String pathEnd) {
        return requests.stream().filter(r -> pathOf(r).endsWith(pathEnd)).count();
    }

    /** Whether a request to a path ending with pathEnd carried this text (in its query or form). */
    public boolean sent(String pathEnd, String text) {
        for (RecordedRequest r : requests) {
            if (pathOf(r).endsWith(pathEnd)
                    && (r.getPath().contains(text) || r.getBody().clone().readUtf8().contains(text))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = pathOf(request);
        for (Map.Entry<String, MockResponse> e : answers.entrySet()) {
            if (path.endsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static String pathOf(RecordedRequest r) {
        String path = r.getPath();
        int q = path.indexOf('?');
        return q < 0 ? path : path.substring(0, q);
    }

    /** The form fields of a POST's url-encoded body (decoded); the body stays readable. */
    public static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> fields = new java.util.HashMap<String, String>();
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * Runs the app's main looper and handler threads until the condition holds (the app's answers
     * arrive on other threads and are handed to the main thread); false after timeoutMs.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            StartApp.idleAll();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        StartApp.idleAll();
        return condition.getAsBoolean();
    }

    @Override
    public void close() throws IOException {
        for (URI uri : outside) {
            System.out.println("  refused, not on this machine: " + uri);
        }
        outside.clear();
        synchronized (Backend.class) {
            if (current == this) {
                current = null;
            }
        }
    }
}
