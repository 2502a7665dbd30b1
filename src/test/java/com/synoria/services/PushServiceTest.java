package com.synoria.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.common.utils.tools.CommonVersionDef;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.StartApp;
import com.synoria.db.NotificationOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.huaweipush.HuaWeiHmsMsgService;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.receivers.NoticPushReceiver;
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
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: PushService keeps an MQTT connection to the push broker (Debian's mosquitto,
 * started here by build/mqtt-server.sh on 127.0.0.1:1888, the broker port PushService picks for a
 * user id ending in 8) on the device's topic; each message published there for the signed-in
 * user is stored in the notification list and shown as a notification, whose tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushServiceTest {

    private static final long USER_ID = 1008;
    private static final int BROKER_PORT = 1888;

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
        http.enqueue(new MockResponse().setBody("{\"success\":false}"));
        http.start();
        String serviceUrl = CommonVersionDef.SERVICEURL;
        String mqttDomain = VersionDef.MQTT_DOMAIN;
        CommonVersionDef.SERVICEURL = http.url("/outer/").toString();
        VersionDef.MQTT_DOMAIN = "127.0.0.1";

        PushService.actionStart();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        try {
            waitFor(PushService::isConnected);

            publish("nav/" + Tools.getIemi(), "{\"msgType\":\"like boobuz\",\"from\":2002,\"to\":" + USER_ID
                    + ",\"nickName\":\"Sam\",\"createTime\":" + System.currentTimeMillis() + "}");
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> pushNotification(nm) != null);
            List<NotificationBean> stored = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
            assertEquals(2002, stored.get(0).getMsgTypeId());
            assertEquals(0, stored.get(0).getIsReaded());
            Intent tap = shadowOf(pushNotification(nm).contentIntent).getSavedIntent();
            assertEquals(NoticPushReceiver.class.getName(), tap.getComponent().getClassName());
            assertEquals("like boobuz", ((Intent) tap.getParcelableExtra("realIntent")).getStringExtra("pushType"));
            assertTrue(http.takeRequest().getPath().startsWith("/outer/user/getUserInfo.do"));
        } finally {
            service.get().onStartCommand(new Intent(app, PushService.class).setAction("nav.STOP"), 0, 2);
            http.shutdown();
            CommonVersionDef.SERVICEURL = serviceUrl;
            VersionDef.MQTT_DOMAIN = mqttDomain;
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
        PushLogic.dealPushMsg("{\"msgType\":\"like boobuz\",\"from\":2002,\"to\":999,\"nickName\":\"Sam\"}");
        assertEquals(stored, NotificationOperDb.getInstance().getAllNotification().size());
        assertEquals(0, shadowOf(nm).size());

        PushLogic.dealPushMsg("{\"msgType\":\"sharing_sold\",\"from\":2002,\"to\":" + USER_ID
                + ",\"sharingName\":\"Louvre tour\",\"sharingId\":77}");
        assertEquals(1, shadowOf(nm).size());
        PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
        tap.send();
        StartApp.idleAll();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishSharingDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("sharingId"));

        PushLogic.dealPushMsg("{\"msgType\":\"OFFLINE_MESSAGE\",\"text\":{\"type\":\"Message\",\"reqid\":\"off-1\","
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

    private static Notification pushNotification(NotificationManager nm) {
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            if ("PushLogic".equals(notification.getChannelId())) {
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
