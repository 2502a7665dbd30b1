package com.dravifen;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.common.utils.tools.CommonAmazonS3Util;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.logic.MediaInfo;
import com.dravifen.logic.MessageLogic;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.StartApp;
import com.synoria.chat.activitys.CustomerServiceChatActivity;
import com.synoria.map.MapJobTest;
import com.synoria.utils.Constant;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.LineSeparator;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer-service chat: the splash starts CustomerService, whose netty client binds a
 * session with the customer-service server and then receives and sends chat messages, each
 * confirmed by the other side. The server here is a small netty server on 127.0.0.1 speaking the
 * client's framing (one JSON object a line, "p"/"q" heartbeat).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomerServiceChatTest {

    private static final String HOST = VersionDef.CUSTOMER_SERVICE_HOST;
    private static final int PORT = VersionDef.CUSTOMER_SERVICE_PORT;
    private CsServer server;

    @Before
    public void startServer() throws Exception {
        server = new CsServer();
        VersionDef.CUSTOMER_SERVICE_HOST = "127.0.0.1";
        VersionDef.CUSTOMER_SERVICE_PORT = server.port;
    }

    @After
    public void stopClientAndServer() throws Exception {
        CustomerClient.getInstance().close();
        server.stop();
        VersionDef.CUSTOMER_SERVICE_HOST = HOST;
        VersionDef.CUSTOMER_SERVICE_PORT = PORT;
        // the client's connect thread pauses 5 s after its channel closes before it ends
        for (int i = 0; i < 80 && connectThreadAlive(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void translatingAHeldMessageThatFailsHidesTheTranslationAgain() throws Exception {
        Activity main = StartApp.followStart(System.out);
        Application app = main.getApplication();
        startStartedCustomerService(app);
        JSONObject bind = server.next("BindSession");
        server.send("{\"type\":\"BindSessionResponse\",\"reqid\":\"" + bind.getString("reqid") + "\",\"sessionid\":\"s1\"}");
        waitFor("the bind handshake", () -> CustomerClient.getInstance().isConnection());
        // as on a first start, the chat fetches the history (the setting outlives a test in its singleton)
        com.common.utils.tools.CommonSettingUtil.getInstance(app).setIsGetCustomerHistoryRecord(false);
        MapJobTest.showMenuRow(main, R.id.buz_question_view).performClick();
        Activity chat = Robolectric.buildActivity(CustomerServiceChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        long now = System.currentTimeMillis();
        server.send("{\"type\":\"HistoryMsgResponse\",\"reqid\":\"" + server.next("HistoryMsg").getString("reqid") + "\",\"messages\":[{\"type\":\"Message\","
                + "\"reqid\":\"t1\",\"from\":\"synoria_kefu\",\"to\":\"me\",\"msg\":\"Bonjour\",\"createTime\":" + now
                + ",\"properties\":{\"msgType\":\"msg_type_text\",\"clientTime\":" + now + "}}]}");
        waitFor("the chat shows the message", () -> shows(chat, "Bonjour"));

        // held over half a second, the text opens the message menu; its translate fails (no Youdao here)
        ArrayList<View> text = new ArrayList<View>();
        chat.getWindow().getDecorView().findViewsWithText(text, "Bonjour", View.FIND_VIEWS_WITH_TEXT);
        View row = (View) text.get(0).getParent();
        text.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(600);
        text.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 6, 6, 0));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.translate_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(row.findViewById(R.id.translate_view).isShown());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void splashConnectsAndAMessageOfTheServiceIsStoredAndNotified() throws Exception {
        Activity main = StartApp.followStart(System.out);
        Application app = main.getApplication();
        startStartedCustomerService(app);

        JSONObject bind = server.next("BindSession");
        assertEquals("map/" + Constant.CUSTOMER_SERVICE_DEVICEID, bind.getString("token"));
        assertEquals(Constant.CUSTOMER_SERVICE_DEVICEID, bind.getString("deviceid"));
        server.send("{\"type\":\"BindSessionResponse\",\"reqid\":\"" + bind.getString("reqid") + "\",\"sessionid\":\"s1\"}");
        waitFor("the bind handshake", () -> CustomerClient.getInstance().isConnection());

        long now = System.currentTimeMillis();
        server.send("{\"type\":\"Message\",\"reqid\":\"m1\",\"from\":\"synoria_kefu\",\"to\":\"me\",\"msg\":\"Welcome\","
                + "\"createTime\":" + now + ",\"properties\":{\"msgType\":\"msg_type_text\",\"clientTime\":" + now + "}}");

        assertEquals("m1", server.next("MessageResponse").getString("reqid"));
        waitFor("the message stored", () -> stored(app, "m1") != null);
        CustomerChatBean row = stored(app, "m1");
        assertEquals("Welcome", row.getMsgBody());
        assertEquals(0, row.getIsComing());
        assertEquals(0, row.getIsReaded());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).getNotification(null, "synoria_kefu".hashCode()) != null);

        // the menu's customer service opens the chat, which fetches the history once and shows it
        MapJobTest.showMenuRow(main, R.id.buz_question_view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomerServiceChatActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(CustomerServiceChatActivity.class, open).setup().get();
        JSONObject history = server.next("HistoryMsg");
        assertEquals("synoria_kefu", history.getString("to"));
        server.send("{\"type\":\"HistoryMsgResponse\",\"reqid\":\"" + history.getString("reqid") + "\",\"messages\":[{\"type\":\"Message\","
                + "\"reqid\":\"h1\",\"from\":\"synoria_kefu\",\"to\":\"me\",\"msg\":\"How can we help?\",\"createTime\":" + (now - 60000)
                + ",\"properties\":{\"msgType\":\"msg_type_text\",\"clientTime\":" + (now - 60000) + "}}]}");
        waitFor("the chat shows both messages", () -> shows(chat, "How can we help?") && shows(chat, "Welcome"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    private static boolean shows(Activity activity, String text) {
        List<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sending: a message is stored as sending, then marked sent on the server's receipt or failed
     * on any other answer; one that is pending when the session binds is sent again with its id.
     * Receiving: a repeated message is confirmed again but stored once; "p" is answered "q".
     */
    @Test
    public void sentMessagesFollowTheReceiptAndRepeatsAreStoredOnce() throws Exception {
        Application app = StartApp.prepare(System.out);
        CustomerChatBean pending = MessageLogic.getInstance().getChatInfoTo("synoria_kefu", "me", "still there?", "msg_type_text");
        pending.setMessageId("pending1");
        CustomerServiceOperDb.getInstance().insertCustomerChatMsg(app, pending);

        CustomerClient.getInstance().startCustomerService(app, VersionDef.CUSTOMER_SERVICE_PORT, VersionDef.CUSTOMER_SERVICE_HOST, "map/d1", "d1", "map", "v1.2");
        startStartedCustomerService(app);
        JSONObject bind = server.next("BindSession");
        server.send("{\"type\":\"BindSessionResponse\",\"reqid\":\"" + bind.getString("reqid") + "\",\"sessionid\":\"s1\"}");

        JSONObject resent = server.next("Message");
        assertEquals("pending1", resent.getString("reqid"));
        assertEquals("still there?", resent.getString("msg"));
        server.send("{\"type\":\"MessageResponse\",\"reqid\":\"pending1\",\"receiptTime\":1}");
        waitFor("the pending message sent", () -> stored(app, "pending1").getSendStatus() == 1);

        MessageLogic.getInstance().sendMsgText(app, "map/d1", "synoria_kefu", "hello");
        JSONObject sent = server.next("Message");
        assertEquals("hello", sent.getString("msg"));
        assertEquals(0, stored(app, sent.getString("reqid")).getSendStatus());
        server.send("{\"type\":\"BaseMsgResponse\",\"reqid\":\"" + sent.getString("reqid") + "\"}");
        waitFor("the refused message failed", () -> stored(app, sent.getString("reqid")).getSendStatus() == 2);

        String message = "{\"type\":\"Message\",\"reqid\":\"m2\",\"from\":\"synoria_kefu\",\"to\":\"me\",\"msg\":\"[/g01]\","
                + "\"createTime\":1,\"properties\":{\"msgType\":\"msg_type_text\",\"clientTime\":1}}";
        server.send(message);
        assertEquals("m2", server.next("MessageResponse").getString("reqid"));
        server.send(message);
        assertEquals("m2", server.next("MessageResponse").getString("reqid"));
        server.send("p");
        assertEquals("q", server.nextLine());
        int rows = 0;
        for (CustomerChatBean row : CustomerServiceOperDb.getInstance().getChatRecordList(app)) {
            if ("m2".equals(row.getMessageId())) {
                rows++;
            }
        }
        assertEquals(1, rows);
    }

    /** A page of the history asks the server for that page, of that many messages. */
    @Test
    public void aHistoryPageAsksForItsPageAndSize() throws Exception {
        Application app = StartApp.prepare(System.out);
        CustomerClient.getInstance().startCustomerService(app, VersionDef.CUSTOMER_SERVICE_PORT, VersionDef.CUSTOMER_SERVICE_HOST, "map/d1", "d1", "map", "v1.2");
        startStartedCustomerService(app);
        JSONObject bind = server.next("BindSession");
        server.send("{\"type\":\"BindSessionResponse\",\"reqid\":\"" + bind.getString("reqid") + "\",\"sessionid\":\"s1\"}");
        waitFor("the bind handshake", () -> CustomerClient.getInstance().isConnection());

        new Thread(() -> MessageLogic.getInstance().getHistoryRecordByPage("synoria_kefu", System.currentTimeMillis(), 3, 20)).start();
        JSONObject page = server.next("HistoryMsgPage");
        assertEquals(3, page.getInt("page"));
        assertEquals(20, page.getInt("size"));
        server.send("{\"type\":\"HistoryMsgResponse\",\"reqid\":\"" + page.getString("reqid") + "\",\"messages\":[]}");
    }

    /** An image whose upload fails (no network to the file store) is marked failed, for a resend. */
    @Test
    public void anImageWhoseUploadFailsIsMarkedFailed() throws Exception {
        Application app = StartApp.prepare(System.out);
        CommonAmazonS3Util.getChinaS3Client().setEndpoint("http://127.0.0.1:9");
        CommonAmazonS3Util.getFrankfurtS3Client().setEndpoint("http://127.0.0.1:9");
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaInfo image = new MediaInfo();
        image.setZipPath(photo.getPath());
        MessageLogic.getInstance().sendImageMsg(app, "map/d1", "synoria_kefu", image);
        waitFor("the image marked failed", () -> CustomerServiceOperDb.getInstance().getChatRecordList(app).stream()
                .anyMatch(row -> "msg_type_img".equals(row.getType()) && row.getSendStatus() == 2));
    }

    /** Runs the service the app asked Android to start, as Android does. */
    private static void startStartedCustomerService(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CustomerService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(CustomerService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("CustomerService was not started");
    }

    private static CustomerChatBean stored(Context context, String messageId) {
        List<CustomerChatBean> rows = CustomerServiceOperDb.getInstance().getChatRecordList(context);
        if (rows != null) {
            for (CustomerChatBean row : rows) {
                if (messageId.equals(row.getMessageId())) {
                    return row;
                }
            }
        }
        return null;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return;
            }
            StartApp.idleAll();
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static boolean connectThreadAlive() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(CustomerClient.class.getName()) && frame.getMethodName().equals("connect")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The customer-service server: one line of UTF-8 a frame, the lines it received in order. */
    static class CsServer {
        final int port;
        private final EventLoopGroup group = new NioEventLoopGroup(1);
        private final Channel serverChannel;
        private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        private volatile Channel client;

        CsServer() throws InterruptedException {
            ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            client = ch;
                            ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024),
                                    new StringDecoder(CharsetUtil.UTF_8),
                                    new LineEncoder(LineSeparator.UNIX, CharsetUtil.UTF_8),
                                    new SimpleChannelInboundHandler<String>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, String line) {
                                            received.add(line);
                                        }
                                    });
                        }
                    });
            serverChannel = bootstrap.bind("127.0.0.1", 0).sync().channel();
            port = ((java.net.InetSocketAddress) serverChannel.localAddress()).getPort();
        }

        void send(String line) {
            client.writeAndFlush(line);
        }

        String nextLine() throws InterruptedException {
            String line = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no frame from the client", line);
            return line;
        }

        /** The next frame, which must be a JSON object of this type. */
        JSONObject next(String type) throws Exception {
            JSONObject json = new JSONObject(nextLine());
            assertEquals(json.toString(), type, json.getString("type"));
            return json;
        }

        void stop() throws InterruptedException {
            serverChannel.close().sync();
            if (client != null) {
                client.close().sync();
            }
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync();
        }
    }
}
