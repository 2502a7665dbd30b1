package com.synoria.services;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.common.utils.tools.CommonVersionDef;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.db.NotificationOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.huaweipush.HuaWeiHmsMsgService;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.receivers.NoticPushReceiver;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PushLogic;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: PushService keeps an MQTT connection to the push broker (Debian's mosquitto,
 * started here by build/mqtt-server.sh on 127.0.0.1:1888, the broker port PushService picks for a
 * user id ending in 8) on the device's topic; each message published there goes to the push
 * handler (DealPushMsgService): for the signed-in user it is stored in the notification list and
 * shown as a notification, whose tap opens its page, or for a taxi order it opens the order's screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushServiceTest {

    private static final long USER_ID = 1008;
    private static final int BROKER_PORT = 1888;
    private static String mqttDomain;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker("start");
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker("stop");
    }

    @Test
    public void aMessagePublishedForTheUserIsStoredAndNotified() throws Exception {
        Application app = StartApp.prepare(System.out);
        signIn();
        MockWebServer http = new MockWebServer();
        QueueDispatcher answers = new QueueDispatcher(); // every request answered: a late one of another test takes none from this test's
        answers.setFailFast(new MockResponse().setBody("{\"success\":false}"));
        http.setDispatcher(answers);
        http.start();
        String serviceUrl = CommonVersionDef.SERVICEURL;
        CommonVersionDef.SERVICEURL = http.url("/outer/").toString();

        ServiceController<PushService> service = connect(app);
        try {
            publish("nav/" + Tools.getIemi(), "{\"msgType\":\"like boobuz\",\"from\":2002,\"to\":" + USER_ID
                    + ",\"nickName\":\"Sam\",\"createTime\":" + System.currentTimeMillis() + "}");
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> {
                handlePushes(app);
                return pushNotification(nm, "showChanelMoreNotice") != null;
            });
            List<NotificationBean> stored = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
            assertEquals(2002, stored.get(0).getMsgTypeId());
            assertEquals(0, stored.get(0).getIsReaded());
            Intent tap = shadowOf(pushNotification(nm, "showChanelMoreNotice").contentIntent).getSavedIntent();
            assertEquals(NoticPushReceiver.class.getName(), tap.getComponent().getClassName());
            assertEquals("like boobuz", ((Intent) tap.getParcelableExtra("realIntent")).getStringExtra("pushType"));
            RecordedRequest asked; // the sender's info this push asks for, not a late request of another test
            do {
                asked = http.takeRequest(5, TimeUnit.SECONDS);
            } while (asked != null && !(asked.getPath().startsWith("/outer/user/getUserInfo.do") && "2002".equals(asked.getRequestUrl().queryParameter("userId"))));
            assertNotNull("no user/getUserInfo.do for the sender", asked);
        } finally {
            disconnect(app, service);
            http.shutdown();
            CommonVersionDef.SERVICEURL = serviceUrl;
        }
    }

    /**
     * The passenger submitted a taxi order and went back to the map; the push that a driver took
     * it opens the order's screen with the order as the server now has it.
     */
    @Test
    public void aDriverTakingTheSubmittedTaxiOrderOpensItsScreen() throws Exception {
        Activity map = StartApp.followStart(System.out);
        Application app = map.getApplication();
        try (Backend backend = new Backend()) {
            backend.pointAppAt();
            signIn();
            TaxiOperDb.getInstance().deleteOrderById(USER_ID);
            backend.answer("order/submitOrderNew.do", "{\"code\":\"00\",\"id\":501}");
            backend.answer("order/getOrderInforPassenger.do", "{\"code\":\"00\",\"userOrder\":{\"orderId\":501,\"fromUserId\":"
                    + USER_ID + ",\"toUserId\":88,\"state\":12,\"depAdd\":\"Gare du Nord\",\"desAdd\":\"Orly\"}}");
            OrderBean order = new OrderBean();
            order.setFromUserId(USER_ID);
            order.setState(2);
            order.setDepAdd("Gare du Nord");
            order.setDesAdd("Orly");
            PaymentLogic.passengerPayForCreateOrder(map, order, null);
            assertEquals(ReceiveOrderInfoActivity.class.getName(), StartApp.nextScreen().getComponent().getClassName());
            StartApp.onTop(map);

            ServiceController<PushService> service = connect(app);
            try {
                publish("nav/" + Tools.getIemi(), "{\"msgType\":\"0012\",\"from\":88,\"to\":" + USER_ID + ",\"orderId\":501}");
                Intent[] opened = new Intent[1];
                waitFor(() -> {
                    handlePushes(app);
                    return (opened[0] = shadowOf(app).getNextStartedActivity()) != null;
                });
                assertEquals(ReceiveOrderInfoActivity.class.getName(), opened[0].getComponent().getClassName());
                assertEquals(12, ((OrderBean) opened[0].getSerializableExtra("orderBean")).getState());
                assertEquals(12, TaxiOperDb.getInstance().getOrderById(501, USER_ID).getState());
            } finally {
                disconnect(app, service);
            }
        }
    }

    /**
     * A push addressed to another user is dropped; a sold trip-sharing push shows a notification
     * whose tap opens the sharing; a customer-service message that arrived while offline is
     * stored in the customer-service chat; a new Huawei push token while signed in means the
     * account was signed in elsewhere.
     */
    @Test
    public void pushesAreHandledByTypeAndAddressee() throws Exception {
        Application app = StartApp.prepare(System.out);
        signIn();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        int stored = NotificationOperDb.getInstance().getAllNotification().size();
        push(app, "{\"msgType\":\"like boobuz\",\"from\":2002,\"to\":999,\"nickName\":\"Sam\"}");
        assertEquals(stored, NotificationOperDb.getInstance().getAllNotification().size());
        assertNull(pushNotification(nm, "showChanelMoreNotice"));

        push(app, "{\"msgType\":\"sharing_sold\",\"from\":2002,\"to\":" + USER_ID
                + ",\"sharingName\":\"Louvre tour\",\"sharingId\":77}");
        PendingIntent tap = pushNotification(nm, "DealPushMsgService").contentIntent;
        tap.send();
        StartApp.idleAll();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishSharingDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("sharingId"));

        push(app, "{\"msgType\":\"OFFLINE_MESSAGE\",\"text\":{\"type\":\"Message\",\"reqid\":\"off-1\","
                + "\"from\":\"synoria_kefu\",\"to\":\"me\",\"msg\":\"We are back\",\"createTime\":1,"
                + "\"properties\":{\"msgType\":\"msg_type_text\",\"clientTime\":1}}}");
        CustomerChatBean row = null;
        for (CustomerChatBean bean : CustomerServiceOperDb.getInstance().getChatRecordList(app)) {
            if ("off-1".equals(bean.getMessageId())) {
                row = bean;
            }
        }
        assertNotNull(row);
        assertEquals("We are back", row.getMsgBody());

        SettingUtil.getInstance().setHuaweiPushToken("hms-1");
        Robolectric.buildService(HuaWeiHmsMsgService.class).create().get().onNewToken("hms-2");
        assertEquals(ForceLogoutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app's 20 s push task, whose first run is at the app's start, starts PushService again for a signed-in user. */
    @Test
    public void theAppsPushTaskSurvivesItsFirstRun() throws Exception {
        Application app = StartApp.prepare(System.out);
        signIn();
        Intent[] started = new Intent[1];
        assertTrue("no PushService within the task's period", Backend.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && PushService.class.getName().equals(started[0].getComponent().getClassName()), 25000));
    }

    /**
     * The system creates PushService again after its process died while it was started: it
     * connects to the broker again (on the broker port it has before a start picks one).
     */
    @Test
    public void aServiceCreatedAgainWhileStartedConnectsAgain() throws Exception {
        Application app = StartApp.prepare(System.out);
        app.getSharedPreferences("pushMSG", Context.MODE_PRIVATE).edit().putBoolean(PushService.PREF_STARTED, true).commit();
        mqttDomain = VersionDef.MQTT_DOMAIN;
        VersionDef.MQTT_DOMAIN = "127.0.0.1";
        try (ServerSocket broker = new ServerSocket(1883, 1, InetAddress.getByName("127.0.0.1"))) {
            broker.setSoTimeout(5000);
            ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
            try {
                broker.accept().close();
            } finally {
                disconnect(app, service);
            }
        }
    }

    /** PushService connected to the broker (MQTT_DOMAIN on this machine) for the signed-in user. */
    private static ServiceController<PushService> connect(Application app) throws Exception {
        mqttDomain = VersionDef.MQTT_DOMAIN;
        VersionDef.MQTT_DOMAIN = "127.0.0.1";
        PushService.actionStart();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        for (Class<?> pushes : new Class<?>[]{PushService.class, DealPushMsgService.class}) {
            assertEquals("its foreground type (SDK 34)", ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING, app.getPackageManager()
                    .getServiceInfo(new ComponentName(app, pushes), 0).getForegroundServiceType());
        }
        waitFor(PushService::isConnected);
        return service;
    }

    private static void disconnect(Application app, ServiceController<PushService> service) {
        service.get().onStartCommand(new Intent(app, PushService.class).setAction("nav.STOP"), 0, 2);
        VersionDef.MQTT_DOMAIN = mqttDomain;
    }

    /** A push as the push connection hands it on. */
    private static void push(Application app, String json) {
        PushLogic.startPushMsgServiec(json);
        handlePushes(app);
    }

    /** Runs the push handler for each push handed on, as the system starts the service. */
    private static void handlePushes(Application app) {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (DealPushMsgService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(DealPushMsgService.class, start).create().startCommand(0, 1);
            }
        }
    }

    /** The notification the push handler shows on this channel, or null. */
    private static Notification pushNotification(NotificationManager nm, String channel) {
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            if (channel.equals(notification.getChannelId())) {
                return notification;
            }
        }
        return null;
    }

    private static void signIn() {
        UserInfoOperDb.getInstance().deleteUserInfo();
        UserInfo user = new UserInfo();
        user.setUserId(USER_ID);
        user.setNickName("Ana");
        UserInfoOperDb.getInstance().saveOrUpdateUser(user);
    }

    /** Publishes as the push server does. */
    private static void publish(String topic, String json) throws Exception {
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + BROKER_PORT, "push-server", new MemoryPersistence());
        server.connect();
        server.publish(topic, json.getBytes("UTF-8"), 1, false);
        server.disconnect();
        server.close();
    }

    private static void broker(String command) throws Exception {
        Process process = new ProcessBuilder("bash", "build/mqtt-server.sh", command)
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        assertEquals("build/mqtt-server.sh " + command, 0, process.waitFor());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return;
            }
            StartApp.idleAll();
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
