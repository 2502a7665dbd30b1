package com.synoria.im;

import android.app.Application;
import android.content.Intent;

import com.synoria.Backend;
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
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat servers of IM v2 on 127.0.0.1: its REST server (a Backend; the chat paths /u/ and /im/
 * that no test answered answer {"code":1}, the login with a token header, the receipts of
 * refusedReceipts {"code":0}) and its websocket push server. point() sets the app's URL settings
 * to them.
 */
public class ImServers {

    public static final long USER_ID = 1001;

    public final Backend http;
    /** Server ids of the pushed messages whose receipt the server does not take ({"code":0}). */
    public final Set<String> refusedReceipts = ConcurrentHashMap.newKeySet();
    /** The websocket connections' request paths (with the auth token), in order. */
    public final BlockingQueue<String> opened = new LinkedBlockingQueue<String>();
    public final WebSocketServer ws;
    private final CountDownLatch wsStarted = new CountDownLatch(1);

    public ImServers() throws Exception {
        http = new Backend() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = super.dispatch(request);
                String path = request.getPath();
                if (!path.startsWith("/u/") && !path.startsWith("/im/") || !answer.getStatus().contains(" 404 ")) {
                    return answer;
                }
                String code = "1";
                if (path.startsWith("/im/receiptMessage")) {
                    String body = request.getBody().clone().readUtf8();
                    for (String id : refusedReceipts) {
                        if (body.contains("msgid=" + id)) {
                            code = "0";
                        }
                    }
                }
                MockResponse chat = new MockResponse().setBody("{\"code\":" + code + "}");
                if (path.startsWith("/u/loginById")) {
                    chat.setHeader("xAuthToken", "token-" + USER_ID);
                }
                return chat;
            }
        };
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

    /** Points the app's URL settings at these servers (after the Application is created). */
    public void point() {
        http.pointAppAt();
        ChatHttpImp.baseUrl = http.url("/");
        ChatHttpImp.serviceUrl = http.url("/auth/");
        ChatHttpImp.websocketUrl = "ws://127.0.0.1:" + ws.getPort() + "/";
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

    private int seen;

    /** The next REST request to this path (query left out), skipping others. */
    public RecordedRequest next(String path) throws InterruptedException {
        RecordedRequest[] found = new RecordedRequest[1];
        Backend.idleUntil(() -> {
            for (; found[0] == null && seen < http.requests.size(); seen++) {
                if (http.requests.get(seen).getPath().startsWith(path)) {
                    found[0] = http.requests.get(seen);
                }
            }
            return found[0] != null;
        }, 10000);
        if (found[0] == null) {
            throw new AssertionError("no request to " + path);
        }
        return found[0];
    }

    /** Waits for the app's websocket to open; returns its path. */
    public String awaitSocket() throws InterruptedException {
        String[] path = new String[1];
        assertTrue("the app opened no websocket", Backend.idleUntil(() -> (path[0] = opened.poll()) != null, 10000));
        return path[0];
    }

    /** Pushes a frame of the given type, its message a JSON text, to every connected client. */
    public void push(int type, String message) throws Exception {
        org.json.JSONObject frame = new org.json.JSONObject();
        frame.put("type", type);
        frame.put("message", message);
        ws.broadcast(frame.toString());
    }

    public void stop() throws Exception {
        ws.stop(1000);
        http.close();
    }
}
