package com.synoria.chat.activitys;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.im.ImServers;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.service.WSClientService;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice and video calls: the call signalling travels over the IM chat (commands pushed on the
 * websocket, sent through the chat server's sendvoip), the media through WebRTC. WebRTC's native
 * library can't load here, so a call screen ends on the code's own error path: a failed-call
 * record, the "could not connect" toast and the screen closed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the controls are as wide and high as their words
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallActivityTest {

    private static final String ICE_HOST = VersionDef.CALL_ICE_HOST;
    private ImServers servers;
    private ServiceController<WSClientService> service;
    private Application app;

    @Before
    public void start() throws Exception {
        servers = new ImServers();
        app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        VersionDef.CALL_ICE_HOST = "127.0.0.1";
    }

    @After
    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
        }
        servers.stop();
        VersionDef.CALL_ICE_HOST = ICE_HOST;
    }

    @Test
    public void anIncomingCallOpensTheCallScreenWhichRecordsTheFailedCall() throws Exception {
        WSClientService.actionStart();
        service = ImServers.startStartedService(app);
        servers.awaitSocket();

        servers.push(6, command("v1", System.currentTimeMillis(), 1, "room-1"));
        assertEquals("msgid=v1", servers.next("/im/receiptMessage").getBody().readUtf8());
        Intent intent = nextScreen();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3003, intent.getLongExtra("toUserId", 0));
        assertEquals("room-1", intent.getStringExtra("roomNumber"));
        assertFalse(intent.getBooleanExtra("isInitiator", true));

        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        assertEquals(app.getString(com.login.R.string.sChatInvitedToVoiceChat),
                ((TextView) call.findViewById(R.id.voice_prompt_tv)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.accept_call_view).getVisibility());
        assertTrue("Hang up or Answer is not whole on the screen", StartApp.whole(call.findViewById(R.id.hang_up_view)) && StartApp.whole(call.findViewById(R.id.accept_call_view)));

        waitFor(call::isFinishing);
        assertEquals(app.getString(com.login.R.string.sChatConnectFail), ShadowToast.getTextOfLatestToast());
        BaseChatMsgBean record = ImDb.getLastMsgBean(3003, 1);
        assertEquals(6, record.type);
        assertEquals("failed", new JSONObject(record.content).getString("connState"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The caller's screen sends the call command (a new room) before it sets up the media; a
     * call command older than 90 s opens no screen; the other side's hang-up is recorded once a
     * room.
     */
    @Test
    public void callCommandsFollowTheSignallingRules() throws Exception {
        Intent outgoing = new Intent(app, CallActivity.class);
        outgoing.putExtra("toUserId", 3003L);
        outgoing.putExtra("isInitiator", true);
        outgoing.putExtra("callType", "msg_type_voice_call");
        CallActivity call = Robolectric.buildActivity(CallActivity.class, outgoing).setup().get();
        assertFalse("the caller is offered Accept", call.findViewById(R.id.accept_tv).isShown());
        Map<String, String> form = form(servers.next("/im/sendvoip").getBody().readUtf8());
        assertEquals("3003", form.get("to"));
        assertEquals("6", form.get("type"));
        assertEquals("true", form.get("isOff"));
        JSONObject sent = new JSONObject(form.get("content"));
        assertEquals(1, sent.getInt("callCommand"));
        assertTrue(sent.getString("roomNumber").length() >= 37);
        StartApp.tap(call.findViewById(R.id.hang_up_view)); // a finger on Hang up sends the hang-up command
        assertEquals(3, new JSONObject(form(servers.next("/im/sendvoip").getBody().readUtf8()).get("content")).getInt("callCommand"));
        waitFor(call::isFinishing);

        VoipUtil.getInstance().dealCommandMsg(command("v2", System.currentTimeMillis() - 91 * 1000, 1, "room-old"));
        StartApp.idleAll();
        assertNull(shadowOf(app).getNextStartedActivity());

        VoipUtil.getInstance().dealCommandMsg(command("v3", System.currentTimeMillis(), 3, "room-2"));
        VoipUtil.getInstance().dealCommandMsg(command("v4", System.currentTimeMillis(), 3, "room-2"));
        int records = 0;
        for (BaseChatMsgBean msg : ImDb.getAllChatMsg()) {
            if ("room-2".equals(msg.roomNumber)) {
                records++;
                assertEquals("0", msg.voiptype);
                assertFalse(msg.isSend);
            }
        }
        assertEquals(1, records);
        assertNotNull(ImDb.findConversationBean(3003, 1));
    }

    @Test
    public void theScreenComesBackWhenThePhoneLeavesTheEarInAVoiceCall() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        Intent outgoing = new Intent(app, CallActivity.class);
        outgoing.putExtra("toUserId", 3003L);
        outgoing.putExtra("isInitiator", true);
        outgoing.putExtra("callType", "msg_type_voice_call");
        Robolectric.buildActivity(CallActivity.class, outgoing).setup();
        for (float distance : new float[]{0f, 5f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{distance}).build());
            assertEquals("screen off at distance " + distance, distance == 0f, ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    /** A call command of user 3003 (the caller) as the chat server pushes it. */
    private static String command(String id, long ct, int callCommand, String room) throws Exception {
        JSONObject content = new JSONObject();
        content.put("callCommand", callCommand);
        content.put("callType", "msg_type_voice_call");
        content.put("roomNumber", room);
        content.put("fromUserId", 3003);
        content.put("fromUserName", "Sam");
        content.put("isInitiator", true);
        JSONObject msg = new JSONObject();
        msg.put("id", id);
        msg.put("ct", ct);
        msg.put("content", content.toString());
        return msg.toString();
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private Intent nextScreen() throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            StartApp.idleAll();
            Thread.sleep(50);
        }
        throw new AssertionError("no screen opened");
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
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
