package com.synoria.im;

import android.app.Application;
import android.content.Intent;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.service.WSClientService;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.tablebean.UserInfo;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat servers of IM v2 on 127.0.0.1: its REST server (login, receipts, sending; the answers
 * are {"code":1} unless a test sets another) and its websocket push server. point() sets the
 * app's URL settings to them.
 */
public class ImServers {

    public static final long USER_ID = 1001;

    public final MockWebServer http = new MockWebServer();
    /** Requests the REST server got, in order. */
    public final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<RecordedRequest>();
    /** Answers by path; other paths get {"code":1}. */
    public final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    /** The websocket connections' request paths (with the auth token), in order. */
    public final BlockingQueue<String> opened = new LinkedBlockingQueue<String>();
    public final WebSocketServer ws;
    private final CountDownLatch wsStarted = new CountDownLatch(1);

    public ImServers() throws Exception {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                int query = path.indexOf('?');
                String answer = answers.get(query < 0 ? path : path.substring(0, query));
                MockResponse response = new MockResponse().setBody(answer != null ? answer : "{\"code\":1}");
                if (path.startsWith("/u/loginById")) {
                    response.setHeader("xAuthToken", "token-" + USER_ID);
                }
                return response;
            }
        });
        http.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                opened.add(handshake.getResourceDescriptor());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                wsStarted.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        assertTrue(wsStarted.await(10, TimeUnit.SECONDS));
    }

    private String[] pointedFrom;

    /** Points the app's chat and service URLs at these servers (stop() sets them back). */
    public void point() {
        pointedFrom = new String[]{ChatHttpImp.baseUrl, ChatHttpImp.serviceUrl, ChatHttpImp.websocketUrl, CommonVersionDef.SERVICEURL};
        ChatHttpImp.baseUrl = http.url("/").toString();
        ChatHttpImp.serviceUrl = http.url("/auth/").toString();
        ChatHttpImp.websocketUrl = "ws://127.0.0.1:" + ws.getPort() + "/";
        CommonVersionDef.SERVICEURL = http.url("/outer/").toString();
    }

    /** What a sign-in left on the device: the user's record (the only one). */
    public static void signIn() {
        UserInfoOperDb.getInstance().deleteUserInfo();
        UserInfo user = new UserInfo();
        user.setUserId(USER_ID);
        user.setNickName("Ana");
        user.setPassword("secret");
        UserInfoOperDb.getInstance().saveOrUpdateUser(user);
    }

    /** Runs the WSClientService the app asked Android to start, as Android does. */
    public static ServiceController<WSClientService> startStartedService(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (WSClientService.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildService(WSClientService.class, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("WSClientService was not started");
    }

    /** The next REST request to this path (query left out), skipping others. */
    public RecordedRequest next(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            com.synoria.StartApp.idleAll();
            RecordedRequest request = requests.poll(100, TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().startsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /** Waits for the app's websocket to open; returns its path. */
    public String awaitSocket() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            com.synoria.StartApp.idleAll();
            String path = opened.poll(100, TimeUnit.MILLISECONDS);
            if (path != null) {
                return path;
            }
        }
        throw new AssertionError("the app opened no websocket");
    }

    /** Pushes a frame of the given type, its message a JSON text, to every connected client. */
    public void push(int type, String message) throws Exception {
        org.json.JSONObject frame = new org.json.JSONObject();
        frame.put("type", type);
        frame.put("message", message);
        ws.broadcast(frame.toString());
    }

    public void stop() throws Exception {
        if (pointedFrom != null) {
            ChatHttpImp.baseUrl = pointedFrom[0];
            ChatHttpImp.serviceUrl = pointedFrom[1];
            ChatHttpImp.websocketUrl = pointedFrom[2];
            CommonVersionDef.SERVICEURL = pointedFrom[3];
        }
        ws.stop(1000);
        http.shutdown();
    }
}
