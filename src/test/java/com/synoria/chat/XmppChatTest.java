package com.synoria.chat;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.BuzSearchActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.ChatActivity;
import com.synoria.chat.activitys.ContactInfoActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.InitChatLoginActivity;
import com.synoria.chat.activitys.ManageGroupActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.activitys.sideslipchat.ChatInterfaceActivity;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.CallcenterChatListener;
import com.synoria.chat.utils.ChatLoginUtil;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.MapJobTest;
import com.synoria.map.logics.GroupQrCodeActivity;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.synoria.views.LongPressNotifiDialog;
import com.synoria.views.MenuView;
import com.synoria.worldlist.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.synoria.chat.ChatServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The XMPP chat against the local chat server (prosody, see ChatServer): the app's user (1001,
 * Alice) logs in through the app's own login and chat code, a second user (1002, Bob) is another
 * phone on the same server; Carol (1003) is only invited.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the chat screens size their input row by the font's line height
@LazyApplication(LazyApplication.LazyLoad.ON)
public class XmppChatTest {

    private static final long ALICE = 1001;
    private static final long BOB = 1002;
    private static final String CALLCENTER_IQ = "org.jingcailvtu.callcenter.iq";

    private Application app;
    private Backend backend;
    private XMPPConnection bob;

    @BeforeClass
    public static void startServer() throws Exception {
        ChatServer.start("1001", "pw-1001", "1002", "pw-1002", "1003", "pw-1003");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatServer.stop();
    }

    @Before
    public void bootApp() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        app = StartApp.prepare(System.out);
        backend = new Backend();
        backend.pointAppAt();
        ChatServer.pointAppAt();
        ChatServer.clearIqAnswers();
        clearChatTables();
        bob = ChatServer.peer("1002", "pw-1002");
    }

    /** The app's database handle is static and outlives a test: each test starts with no chat rows. */
    private static void clearChatTables() throws Exception {
        for (Class<?> table : new Class<?>[]{ChatMsgBean.class, ChatSessionBean.class, MultiChatMsgBean.class,
                CallCenterChatMsgBean.class, ContactBean.class}) {
            DbUtilDao.getDb().deleteAll(table);
        }
    }

    @After
    public void logOut() throws Exception {
        if (SynoriaApplication.xmppConnection != null) {
            SynoriaApplication.xmppConnection.disconnect();
            SynoriaApplication.xmppConnection = null;
        }
        bob.disconnect();
        backend.close();
    }

    /** Alice logs in to the app: UserLogic.loginSuccess with the login server's answer, as LoginActivity does. */
    private static void aliceLogsIn() throws Exception {
        UserLogic.loginSuccess("{\"userId\":1001,\"nickName\":\"Alice\"}", "13800000001", "pw-1001");
        assertTrue("the chat session did not log in after the app's login", until(() ->
                SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated(), 10000));
        assertEquals(ChatServer.jid(ALICE), SynoriaApplication.xmppConnection.getUser().split("/")[0]);
    }

    /** A message of Bob's app: a body and the properties the app reads. */
    private static Message fromBob(String to, Message.Type type, String text) {
        Message message = new Message(to, type);
        message.setBody(text);
        message.setProperty("msgType", "msg_type_text");
        message.setProperty("fromNickName", "Bob");
        message.setProperty("fromImgUrl", "");
        message.setProperty("clientTime", System.currentTimeMillis());
        return message;
    }

    private static boolean shows(Activity activity, String text) {
        return ChatServer.shows(activity.getWindow().getDecorView(), text);
    }

    /** Types into the screen's input field and sends; the field, "+" and send are whole on the screen. */
    private static void type(Activity activity, String text) throws Exception {
        EditText field = activity.findViewById(R.id.et_msg);
        View send = activity.findViewById(R.id.btnSend);
        assertTrue("the empty input or its \"+\" is not whole on the screen",
                StartApp.whole(field) && StartApp.whole(activity.findViewById(R.id.img_more)));
        until(() -> false, 300); // a user types a moment after the screen settles: its layout listener skips layouts within 200 ms of the last
        field.setText(text);
        // the screen lays out again while a user types on (its listener skipped a layout within 200 ms of another)
        assertTrue("the input or send is not whole on the screen", until(() -> {
            boolean ready = StartApp.whole(field) && StartApp.whole(send)
                    && send.getHeight() >= send.getPaddingTop() + ((TextView) send).getLineHeight() + send.getPaddingBottom();
            if (!ready) field.requestLayout();
            return ready;
        }, 2000));
        StartApp.tap(send);
    }

    @Test
    public void loggedInUsersChatFromTheSingleChatScreen() throws Exception {
        aliceLogsIn();
        PacketCollector toBob = ChatServer.messages(bob, Message.Type.chat);

        bob.sendPacket(fromBob(ChatServer.jid(ALICE), Message.Type.chat, "Hi Alice"));
        // the session is stored first, then counted unread
        assertTrue("Bob's message was not stored", until(() -> ChatOperDb.getInstance().findAllSessions() != null
                && ChatOperDb.getInstance().findAllSessions().size() == 1
                && ChatOperDb.getInstance().findAllSessions().get(0).getNotReadCount() == 1, 10000));
        ChatSessionBean session = ChatOperDb.getInstance().findAllSessions().get(0);
        assertEquals(BOB, session.getFromUserId());
        assertEquals("Hi Alice", session.getContent());
        assertEquals(1, session.getNotReadCount());

        // the main map's side menu: the unread conversation, long pressed there, is marked read
        Activity main = StartApp.followStart(app, System.out);
        assertTrue(until(() -> StartApp.whole(main.findViewById(com.login.R.id.menu_list)), 5000));
        StartApp.tap(main.findViewById(com.login.R.id.menu_list));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        MapJobTest.settle(main); // the drawer slides in as frames are drawn
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        MenuView menu = main.findViewById(R.id.menuView);
        menu.initData(); // the menu's unread list, as UserLogic.getMenuUserInfo loads it
        assertTrue(until(() -> menu.onItemLongClick(null, null, 1, 0) && ShadowDialog.getLatestDialog() instanceof LongPressNotifiDialog, 5000));
        View markRead = ShadowDialog.getLatestDialog().findViewById(R.id.marked_as_read_view);
        assertTrue(until(() -> StartApp.whole(markRead), 2000));
        StartApp.tap(markRead);
        assertTrue("the conversation stays in the menu's unread list",
                until(() -> SessionLogic.getInstance().getTop6UnreadSessionMsgs().isEmpty(), 5000));

        // the session list opens the chat as MenuView does
        Intent intent = new Intent(app, SingleChatActivity.class);
        intent.putExtra("toUserId", session.getFromUserId());
        intent.putExtra("toUserNickname", session.getFromUserNickName());
        Activity chat = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        assertTrue("Bob's message is not on the chat screen", until(() -> shows(chat, "Hi Alice"), 10000));

        // the screen asks the server whether Bob may be written to; a user waits for that answer
        Object chatFragment = ReflectionHelpers.getField(chat, "fragment");
        assertTrue("the screen never learned that Bob may be written to",
                until(() -> ReflectionHelpers.<Boolean>getField(chatFragment, "isCanChat"), 10000));
        type(chat, "Hello Bob");
        Message got = (Message) toBob.nextResult(10000);
        assertNotNull("Bob got no message", got);
        assertEquals("Hello Bob", got.getBody());
        assertEquals("msg_type_text", got.getProperty("msgType"));
        assertEquals("Alice", got.getProperty("fromNickName"));
        assertTrue("the reply is not on the chat screen", until(() -> shows(chat, "Hello Bob"), 10000));
        List<ChatMsgBean> rows = ChatOperDb.getInstance().getChatRecordList(BOB, ALICE);
        assertEquals(2, rows.size());
        assertEquals("the server's confirmation marks it sent", 1, rows.get(1).getSendStatus());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void groupMadeFromContactsCarriesMessagesBothWays() throws Exception {
        aliceLogsIn();
        // Alice picks Bob and Carol and makes a group
        List<ContactBean> picked = new ArrayList<ContactBean>();
        for (long id : new long[]{BOB, 1003}) {
            ContactBean contact = new ContactBean();
            contact.setUserId(id);
            contact.setOwnerId(ALICE);
            contact.setNickName(id == BOB ? "Bob" : "Carol");
            picked.add(contact);
        }
        Intent create = new Intent(app, CreateGroupActivity.class);
        create.putExtra("list", (Serializable) picked);
        Activity creator = Robolectric.buildActivity(CreateGroupActivity.class, create).setup().get();
        until(() -> false, 500);
        creator.findViewById(R.id.send_btn).performClick();
        assertTrue("the group was not made", until(() -> groupSession() != null, 15000));
        ChatSessionBean session = groupSession();
        String room = session.getRoomJid();
        assertTrue(room, room.endsWith("@conference." + VersionDef.XMPP_SERVICE_NAME));
        assertTrue("Bob did not follow the invitation", until(() -> new MultiUserChat(bob, room).isJoined(), 10000));

        PacketCollector inRoom = ChatServer.messages(bob, Message.Type.groupchat);
        // Alice has left the app (Android trims a hidden app's memory); Bob's post is notified
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Message post = fromBob(room, Message.Type.groupchat, "Hi all");
        post.setProperty("roomName", session.getRoomName()); // as Bob's app sends them (MultiChatLogic.getMessageBean)
        post.setProperty("roomId", session.getRoomID());
        bob.sendPacket(post);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("Bob's post was not notified", until(() -> shadowOf(nm).getNotification((int) session.getRoomID()) != null, 10000));
        // the notification tapped while the app runs opens the room (through the start when it doesn't run)
        StartApp.onTop(creator);
        shadowOf(nm).getNotification((int) session.getRoomID()).contentIntent.send();
        Intent intent = StartApp.nextScreen();
        assertEquals(MultiChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatSessionBean notified = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
        assertNotNull("the notification's screen gets no ChatSessionBean", notified);
        assertEquals(room, notified.getRoomJid());
        Activity chat = Robolectric.buildActivity(MultiChatActivity.class, intent).setup().get();
        assertTrue("Bob's post is not on the group screen", until(() -> shows(chat, "Hi all"), 10000));
        type(chat, "Hello group");
        Message got = (Message) inRoom.nextResult(10000);
        while (got != null && !"Hello group".equals(got.getBody())) {
            got = (Message) inRoom.nextResult(10000); // the member-added notices come first
        }
        assertNotNull("the group message did not reach Bob", got);
        assertEquals(room + "/" + ALICE, got.getFrom());
        assertTrue("the message is not on the group screen", until(() -> shows(chat, "Hello group"), 10000));
        List<MultiChatMsgBean> rows = MultiChatOperDb.getInstance().getMultiChatRecordList(room, ALICE);
        List<String> texts = new ArrayList<String>();
        for (MultiChatMsgBean row : rows) {
            if ("msg_type_text".equals(row.getType())) {
                texts.add(row.getContent() + "/" + row.getIsComing() + "/" + row.getSendStatus());
            }
        }
        // Alice's own post is stored once (the room's copy of it is dropped) and confirmed
        assertTrue(texts.toString(), texts.contains("Hello group/1/1"));
        assertTrue(texts.toString(), texts.contains("Hi all/0/0"));
        assertEquals(texts.toString(), 2, texts.size());

        // the group's settings: its QR code screen gets the room's name and id
        StartApp.tap(chat.findViewById(R.id.img_manage_group));
        Activity manage = Robolectric.buildActivity(ManageGroupActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertTrue(until(() -> StartApp.scrolledWhole(manage.findViewById(R.id.qr_code)), 2000));
        StartApp.tap(manage.findViewById(R.id.qr_code));
        Intent qr = shadowOf(manage).getNextStartedActivity();
        Robolectric.buildActivity(GroupQrCodeActivity.class, qr).setup();
        assertEquals(session.getRoomName() + "/" + session.getRoomID(), qr.getStringExtra("groupName") + "/" + qr.getLongExtra("rid", 0));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    private static ChatSessionBean groupSession() {
        List<ChatSessionBean> sessions = ChatOperDb.getInstance().findAllSessions();
        if (sessions != null) {
            for (ChatSessionBean s : sessions) {
                if ("groupChat".equals(s.getChatType())) {
                    return s;
                }
            }
        }
        return null;
    }

    /** Alice's account on the phone (the login's user record) without the chat logged in yet. */
    private static void aliceIsSignedUp(String password) {
        UserInfo alice = new UserInfo();
        alice.setUserId(ALICE);
        alice.setNickName("Alice");
        alice.setPassword(password);
        UserLogic.loginSuccess(alice);
    }

    /**
     * The chat's start screen: it starts MsfService, which logs in and reports (the Application
     * may have started PushService before, as it does for a signed-up user).
     */
    private Activity openChatLoginScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(InitChatLoginActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !MsfService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the login screen started no MsfService", service);
        Robolectric.buildService(MsfService.class, service).create().startCommand(0, 1);
        return screen;
    }

    @Test
    public void chatLoginScreenLogsInAndListsConversations() throws Exception {
        aliceIsSignedUp("pw-1001");
        Activity login = openChatLoginScreen();
        assertTrue("the chat did not open", until(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
        assertTrue(login.isFinishing());
        assertTrue(SynoriaApplication.xmppConnection.isAuthenticated());

        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        bob.sendPacket(fromBob(ChatServer.jid(ALICE), Message.Type.chat, "Are you there?"));
        assertTrue("the conversation is not listed", until(() -> shows(chat, "Are you there?"), 10000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void chatLoginWithARefusedPasswordClosesTheLoginScreen() throws Exception {
        aliceIsSignedUp("wrong");
        Activity login = openChatLoginScreen();
        assertTrue("the login screen stayed", until(login::isFinishing, 10000));
        assertEquals("初始化聊天失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        assertFalse(SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated());
    }

    @Test
    public void textWrittenOfflineIsSentWhenTheChatLogsIn() throws Exception {
        aliceIsSignedUp("pw-1001");
        assertFalse(XmppTools.isConnected());
        ChatLogic.getInstance().sendMsgText(BOB, "Bob", "Sent later");
        List<ChatMsgBean> rows = ChatOperDb.getInstance().getChatRecordList(BOB, ALICE);
        assertEquals(1, rows.size());
        assertEquals("not sent while offline", 0, rows.get(0).getSendStatus());

        PacketCollector toBob = ChatServer.messages(bob, Message.Type.chat);
        ChatLoginUtil.getInstance().startChat().get();
        Message got = (Message) toBob.nextResult(10000);
        assertNotNull("the kept message was not sent at login", got);
        assertEquals("Sent later", got.getBody());
        assertEquals("the same message (its id), not a copy", rows.get(0).getMessageId(), got.getPacketID());
        assertTrue(until(() -> ChatOperDb.getInstance().getChatRecordList(BOB, ALICE).get(0).getSendStatus() == 1, 10000));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a taller phone: the input row's height there comes from the code
    public void callcenterScreenSendsIntoTheServiceRoom() throws Exception {
        String room = serviceRoom(1, "boobuzteam", "Travel help");
        aliceLogsIn();

        // the menu's service entry opens the room as MenuView does
        CallCenterRoomBean roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(1L);
        assertNotNull("the server's room was not read", roomBean);
        ChatSessionBean session = new ChatSessionBean();
        session.setRoomJid(roomBean.getCallcenterJID());
        session.setRoomName(roomBean.getCallcenterName());
        session.setToUserId(SettingUtil.getInstance().getUserId());
        session.setRoomID(roomBean.getCallcenterID());
        session.setContent("");
        session.setType("msg_type_text");
        session.setIsdispose("0");
        session.setChatType("callcenterChat");
        session.setNotReadCount(0);
        session.setTime(DateUtils.getCurrTime());
        Intent intent = new Intent(app, CallcenterChatActivity.class);
        intent.putExtra("ChatSessionBean", session);
        intent.putExtra("CallCenterRoomBean", roomBean);
        intent.putExtra("softinput", true);
        Activity chat = Robolectric.buildActivity(CallcenterChatActivity.class, intent).setup().get();
        until(() -> false, 500);
        type(chat, "Where is my hotel?");
        assertTrue("the question is not on the service screen", until(() -> shows(chat, "Where is my hotel?"), 10000));
        assertTrue("the server did not confirm it", until(() -> {
            List<CallCenterChatMsgBean> rows = CallcenterChatOperDb.getInstance().getMultiChatRecordList(room, ALICE);
            return rows != null && rows.size() == 1 && rows.get(0).getSendStatus() == 1;
        }, 10000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The service chat of a booking (the "chat" of the page its partner button opens): the "+"
     * panel's contact entry lists Alice's contacts, and the one she picks goes to the room as a card.
     */
    @Test
    public void callcenterChatSharesAContactPickedFromTheContacts() throws Exception {
        String room = serviceRoom(2, "expedia", "Expedia help");
        aliceLogsIn();
        ContactBean friend = new ContactBean(); // Bob among Alice's contacts on the phone
        friend.setUserId(BOB);
        friend.setOwnerId(ALICE);
        friend.setNickName("Bob");
        ContactOperDb.getInstance().save(friend);

        Intent agreement = new Intent(app, UserAgreementActivity.class); // as HotelOrderDetailActivity opens it
        agreement.putExtra("type", 5);
        Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get().findViewById(R.id.chat_view).performClick();
        Activity chat = Robolectric.buildActivity(CallcenterChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        until(() -> false, 500);
        chat.findViewById(R.id.img_more).performClick();
        until(() -> false, 300);
        // the panel's contact entry, by its place in the panel
        GridView panel = (GridView) chat.findViewById(R.id.chatsendmoreview);
        assertTrue(panel.isShown());
        int position = 0;
        while (!Integer.valueOf(com.login.R.string.sContact).equals(panel.getAdapter().getItem(position))) {
            position++;
        }
        panel.performItemClick(null, position, position);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CreateGroupActivity.class.getName(), pick.intent.getComponent().getClassName());

        Activity contacts = Robolectric.buildActivity(CreateGroupActivity.class, pick.intent).setup().get();
        assertTrue("Bob is not listed", until(() -> shows(contacts, "Bob"), 5000));
        View row = StartApp.shownWithText(contacts.findViewById(R.id.listview_contact), "Bob").get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(contacts.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertTrue("the card was not sent and confirmed", until(() -> {
            List<CallCenterChatMsgBean> rows = CallcenterChatOperDb.getInstance().getMultiChatRecordList(room, ALICE);
            return rows != null && rows.size() == 1 && rows.get(0).getSendStatus() == 1
                    && rows.get(0).getContent().contains("\"nickName\":\"Bob\"");
        }, 10000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void callcenterKeepsWhatOthersWriteAndDropsTheRoomsCopyOfItsOwn() throws Exception {
        aliceIsSignedUp("pw-1001");
        String room = "boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME;
        CallcenterChatListener listener = new CallcenterChatListener();
        listener.processPacket(relayed(room, "1002", "Agent here"));
        listener.processPacket(relayed(room, "1001", "my own question"));
        List<CallCenterChatMsgBean> rows = CallcenterChatOperDb.getInstance().getMultiChatRecordList(room, ALICE);
        assertEquals(1, rows.size());
        assertEquals("Agent here", rows.get(0).getContent());
        assertEquals(0, rows.get(0).getIsComing());
        List<ChatSessionBean> sessions = ChatOperDb.getInstance().findAllSessions();
        assertEquals(1, sessions.size());
        assertEquals(room, sessions.get(0).getRoomJid());
        assertEquals("Agent here", sessions.get(0).getContent());
        assertEquals(1, sessions.get(0).getNotReadCount());
    }

    @Test
    public void hotelListBobSharesIsListedAsAConversation() throws Exception {
        aliceLogsIn();
        Message list = fromBob(ChatServer.jid(ALICE), Message.Type.chat, "{\"type\":\"msg_type_list_hotel\",\"sortType\":1}");
        list.setProperty("msgType", "msg_type_list");
        bob.sendPacket(list);
        assertTrue("the shared list is not in the conversation list", until(() -> {
            List<ChatSessionBean> sessions = ChatOperDb.getInstance().findAllSessions();
            return sessions != null && sessions.size() == 1 && sessions.get(0).getFromUserId() == BOB
                    && sessions.get(0).getNotReadCount() == 1;
        }, 10000));
    }

    @Test
    public void hotelListSharedInTheServiceRoomIsListedAsAConversation() throws Exception {
        aliceIsSignedUp("pw-1001");
        String room = "boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME;
        Message list = relayed(room, "1002", "{\"type\":\"msg_type_list_hotel\",\"sortType\":1}");
        list.setProperty("msgType", "msg_type_list");
        new CallcenterChatListener().processPacket(list);
        List<ChatSessionBean> sessions = ChatOperDb.getInstance().findAllSessions();
        assertNotNull("the shared list is not in the conversation list", sessions);
        assertEquals(1, sessions.size());
        assertEquals(room, sessions.get(0).getRoomJid());
        assertEquals(1, sessions.get(0).getNotReadCount());
    }

    @Test
    public void memberAddedToTheServiceRoomIsListedAsAConversation() throws Exception {
        aliceIsSignedUp("pw-1001");
        String room = "boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME;
        // Bob's notice as CallCenterLogic.sendAddGroupMemberMsg writes it: no reply id or role
        Message notice = fromBob(ChatServer.jid(ALICE) + "/boobuzV1.1", Message.Type.callcenterchat, "{\"invitedUserId\":1003,\"invitedName\":\"Carol\"}");
        notice.setFrom(room + "/1002@" + VersionDef.XMPP_SERVICE_NAME);
        notice.setProperty("msgType", "3");
        notice.setProperty("roomName", "Travel help");
        notice.setProperty("roomId", 1L);
        new CallcenterChatListener().processPacket(notice);
        assertEquals(1, CallcenterChatOperDb.getInstance().getMultiChatRecordList(room, ALICE).size());
        List<ChatSessionBean> sessions = ChatOperDb.getInstance().findAllSessions();
        assertNotNull("the notice is not in the conversation list", sessions);
        assertEquals(room, sessions.get(0).getRoomJid());
    }

    @Test
    public void friendAskedForFromTheContactPageIsAContactOnceBobAgrees() throws Exception {
        backend.answer("search/getBoobuzInforList.do", "{\"boobuzInfo\":[{\"id\":1002,\"nickname\":\"Bob\",\"image\":\"\"}]}");
        aliceLogsIn();
        PacketCollector requests = bob.createPacketCollector(packet -> packet instanceof Presence
                && ((Presence) packet).getType() == Presence.Type.subscribe);

        // a search result's contact page: its button asks Bob to be friends
        SearchUserResultBean found = new SearchUserResultBean();
        found.setUserId(BOB);
        found.setNickName("Bob");
        Intent intent = new Intent(app, ContactInfoActivity.class);
        intent.putExtra("searchresult", found);
        Activity page = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        until(() -> false, 200);
        page.findViewById(R.id.textview_chat).performClick();
        Presence request = (Presence) requests.nextResult(10000);
        assertNotNull("Bob got no friend request", request);
        assertEquals(ChatServer.jid(ALICE), request.getFrom().split("/")[0]);

        // Bob's app agrees (ContactLogic.agreedToBeFriends)
        Presence agreed = new Presence(Presence.Type.subscribed);
        agreed.setTo(ChatServer.jid(ALICE));
        agreed.setProperty("jsonStr", "{\"msgBody\":\"Hello friend\",\"fromUserName\":\"Bob\",\"fromImgUrl\":\"\"}");
        bob.sendPacket(agreed);
        assertTrue("Bob is not in Alice's contacts", until(() -> {
            List<ContactBean> contacts = ContactOperDb.getInstance().getAllContacts(ALICE);
            return contacts != null && contacts.size() == 1 && "Bob".equals(contacts.get(0).getNickName());
        }, 10000));
        assertTrue("no conversation with the new friend", until(() -> {
            List<ChatSessionBean> sessions = ChatOperDb.getInstance().findAllSessions();
            return sessions != null && sessions.size() == 1 && "Hello friend".equals(sessions.get(0).getContent());
        }, 10000));

        // a second friend, Carol, agrees too; her profile answer names both friends:
        // each friend is stored once
        backend.answer("search/getBoobuzInforList.do", "{\"boobuzInfo\":[{\"id\":1002,\"nickname\":\"Bob\",\"image\":\"\"},"
                + "{\"id\":1003,\"nickname\":\"Carol\",\"image\":\"\"}]}");
        XMPPConnection carol = ChatServer.peer("1003", "pw-1003");
        assertTrue(ContactLogic.getInstance().addFriend(1003, "", "Hi", "Alice")); // the page's button
        until(() -> false, 300);
        Presence carolAgrees = new Presence(Presence.Type.subscribed);
        carolAgrees.setTo(ChatServer.jid(ALICE));
        carol.sendPacket(carolAgrees);
        List<Long> ids = new ArrayList<Long>();
        assertTrue("Carol is not in Alice's contacts", until(() -> { // the answer's last row stored
            ids.clear();
            for (ContactBean contact : ContactOperDb.getInstance().getAllContacts(ALICE)) {
                ids.add(contact.getUserId());
            }
            return ids.contains(1003L);
        }, 10000));
        assertEquals(Arrays.asList(BOB, 1003L), ids);
        carol.disconnect();
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void contactPageLeftWhileItsFriendRequestIsOnItsWay() throws Exception {
        aliceLogsIn();
        Robolectric.buildActivity(BuzSearchActivity.class).setup(); // the search that found Bob stays open below
        SearchUserResultBean found = new SearchUserResultBean();
        found.setUserId(BOB);
        found.setNickName("Bob");
        Intent intent = new Intent(app, ContactInfoActivity.class);
        intent.putExtra("searchresult", found);
        org.robolectric.android.controller.ActivityController<ContactInfoActivity> page =
                Robolectric.buildActivity(ContactInfoActivity.class, intent).setup();
        until(() -> false, 200);
        // a slow network: the request is still being written when Alice goes back
        synchronized (ReflectionHelpers.getField(SynoriaApplication.xmppConnection, "writeLock")) {
            page.get().findViewById(R.id.textview_chat).performClick();
            page.pause().stop().destroy();
        }
        until(() -> false, 1000); // the request goes out and the page's thread ends
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void contactPageLeftWhileItsAgreementIsOnItsWay() throws Exception {
        aliceLogsIn();
        Robolectric.buildActivity(ChatActivity.class).setup(); // the contacts that list Bob's request stay open below
        ChatSessionBean asked = new ChatSessionBean(); // Bob asked to be friends
        asked.setFromUserId(BOB);
        asked.setFromUserNickName("Bob");
        asked.setToUserId(ALICE);
        asked.setType("msg_type_add_friend");
        asked.setIsdispose("0");
        ContactBean contact = new ContactBean();
        contact.setUserId(BOB);
        contact.setNickName("Bob");
        contact.setbRequst(true);
        contact.setChatSessionBean(asked);
        Intent intent = new Intent(app, ContactInfoActivity.class);
        intent.putExtra("contact", contact);
        org.robolectric.android.controller.ActivityController<ContactInfoActivity> page =
                Robolectric.buildActivity(ContactInfoActivity.class, intent).setup();
        until(() -> false, 200);
        // a slow network: the agreement is still being written when Alice goes back
        synchronized (ReflectionHelpers.getField(SynoriaApplication.xmppConnection, "writeLock")) {
            page.get().findViewById(R.id.textview_agree).performClick();
            page.pause().stop().destroy();
        }
        assertTrue("Bob is not in Alice's contacts", until(() -> {
            List<ContactBean> contacts = ContactOperDb.getInstance().getAllContacts(ALICE);
            return contacts != null && contacts.size() == 1;
        }, 10000));
        until(() -> false, 500);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void contactPageCountsAFriendRequestAndTakesALongPressOnItsHeaders() throws Exception {
        ChatSessionBean request = new ChatSessionBean(); // Bob asked to be friends, not yet answered
        request.setFromUserId(BOB);
        request.setToUserId(SettingUtil.getInstance().getUserId());
        request.setType("msg_type_add_friend");
        request.setIsdispose("0");
        DbUtilDao.getDb().save(request);
        Activity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView[] contacts = new ListView[1];
        assertTrue("no contact page", until(() -> {
            View letters = chat.findViewById(R.id.listview_contact);
            contacts[0] = letters == null ? null : (ListView) ((android.view.ViewGroup) letters).getChildAt(0);
            return contacts[0] != null && contacts[0].getAdapter() != null;
        }, 10000));
        TextView badge = contacts[0].getAdapter().getView(0, null, contacts[0]).findViewById(R.id.new_friend_unread_tv);
        assertTrue("the friend request is not counted", until(() ->
                badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 10000));

        // a long press on the call-center header (the list's second header) is not a contact's
        assertEquals(2, contacts[0].getHeaderViewsCount());
        assertFalse(contacts[0].getOnItemLongClickListener().onItemLongClick(contacts[0], null, 1, 0));
    }

    @Test
    public void contactPageTakesATapOnItsCallCenterHeader() throws Exception {
        Activity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView[] contacts = new ListView[1];
        assertTrue("no contact page", until(() -> {
            View letters = chat.findViewById(R.id.listview_contact);
            contacts[0] = letters == null ? null : (ListView) ((android.view.ViewGroup) letters).getChildAt(0);
            return contacts[0] != null && contacts[0].getAdapter() != null;
        }, 10000));
        contacts[0].performItemClick(null, 1, 0); // the call-center header is not a contact's
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void callcenterSettingsOpenWhileTheChatIsOffline() throws Exception {
        Intent intent = new Intent(app, com.synoria.chat.activitys.CallCenterManageActivity.class);
        intent.putExtra("groupName", "Travel help");
        intent.putExtra("roomId", 1L);
        intent.putExtra("roomJid", "boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME);
        Activity manage = Robolectric.buildActivity(com.synoria.chat.activitys.CallCenterManageActivity.class, intent).setup().get();
        android.widget.AdapterView<?> members = manage.findViewById(R.id.gridview_member);
        assertTrue("the member grid is not set up", until(() -> members.getAdapter() != null, 10000));
        assertTrue(shows(manage, "Travel help"));
    }

    @Test
    public void textTypedInOneGroupIsNotLeftInTheNextGroupOpened() throws Exception {
        Intent[] opens = new Intent[2];
        for (int i = 0; i < 2; i++) {
            ChatSessionBean group = new ChatSessionBean();
            group.setRoomID(71 + i);
            group.setRoomName("Group " + i);
            group.setRoomJid("group" + i + "@conference." + VersionDef.XMPP_SERVICE_NAME);
            opens[i] = new Intent(app, MultiChatActivity.class).putExtra("ChatSessionBean", group);
            MultiChatMsgBean earlier = new MultiChatMsgBean();
            earlier.setRoomJid(group.getRoomJid());
            earlier.setToUserId(SettingUtil.getInstance().getUserId());
            earlier.setType("msg_type_text");
            earlier.setContent("Welcome");
            earlier.setDate(DateUtils.getCurrTime() - 60000);
            MultiChatOperDb.getInstance().insertMultiChatMsgNorefresh(earlier);
        }
        org.robolectric.android.controller.ActivityController<MultiChatActivity> chat = Robolectric.buildActivity(MultiChatActivity.class, opens[0]).setup();
        EditText field = chat.get().findViewById(R.id.et_msg);
        field.setText("For group 0 only");
        chat.newIntent(opens[1]);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aMembersRecallShowsInTheGroup() throws Exception {
        ChatSessionBean group = new ChatSessionBean();
        group.setRoomID(81);
        group.setRoomName("Trip group");
        group.setRoomJid("trip@conference." + VersionDef.XMPP_SERVICE_NAME);
        MultiChatMsgBean recalled = new MultiChatMsgBean();
        recalled.setRoomJid(group.getRoomJid());
        recalled.setToUserId(SettingUtil.getInstance().getUserId());
        recalled.setFromJid(group.getRoomJid() + "/" + BOB);
        recalled.setFromUserNickName("Bob");
        recalled.setIsComing(0);
        recalled.setType("msg_type_recall");
        recalled.setContent("");
        recalled.setDate(DateUtils.getCurrTime() - 60000);
        MultiChatOperDb.getInstance().insertMultiChatMsgNorefresh(recalled);
        Activity chat = Robolectric.buildActivity(MultiChatActivity.class,
                new Intent(app, MultiChatActivity.class).putExtra("ChatSessionBean", group)).setup().get();
        assertTrue("Bob's recall is not on the group screen", until(() -> shows(chat, "Bob recalled a message"), 10000));
    }

    @Test
    public void textSentFromTheSideSlipGroupChatKeepsItsRoomId() throws Exception {
        ChatSessionBean group = new ChatSessionBean();
        group.setRoomID(91);
        group.setRoomName("Hike group");
        group.setRoomJid("hike@conference." + VersionDef.XMPP_SERVICE_NAME);
        group.setFromJid(group.getRoomJid());
        group.setChatType("groupChat");
        Intent intent = new Intent(app, ChatInterfaceActivity.class);
        intent.putExtra("chatList", new ArrayList<ChatSessionBean>(Arrays.asList(group)));
        Activity chat = Robolectric.buildActivity(ChatInterfaceActivity.class, intent).setup().get();
        until(() -> false, 300);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("See you at nine");
        chat.findViewById(R.id.btnSend).performClick();
        List<MultiChatMsgBean> rows = MultiChatOperDb.getInstance().getMultiChatRecordList(group.getRoomJid(), SettingUtil.getInstance().getUserId());
        assertEquals(1, rows.size());
        assertEquals("See you at nine", rows.get(0).getContent());
        assertEquals(91, rows.get(0).getRoomID());
    }

    @Test
    public void contactSearchFindsAFriendBesideAContactWithoutNickname() throws Exception {
        for (long id : new long[]{BOB, 1003}) {
            ContactBean contact = new ContactBean();
            contact.setUserId(id);
            contact.setOwnerId(SettingUtil.getInstance().getUserId());
            contact.setNickName(id == BOB ? "Bob" : null);
            ContactOperDb.getInstance().save(contact);
        }
        Activity search = Robolectric.buildActivity(BuzSearchActivity.class).setup().get();
        until(() -> false, 300);
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText("bo");
        Object contacts = ReflectionHelpers.getField(search, "buzSearchContactFragment");
        assertTrue("Bob is not among the found contacts", until(() ->
                ReflectionHelpers.<List<?>>getField(contacts, "mList").size() == 1, 5000));
        until(() -> false, 300);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void searchLeftBeforeItsContactsAreSearchedEndsQuietly() throws Exception {
        leaveSearch("hike"); // a group's name, no contact's
    }

    @Test
    public void searchLeftBeforeItsGroupsAreSearchedEndsQuietly() throws Exception {
        leaveSearch("bob"); // a contact's name, no group's
    }

    /**
     * With the contact Bob and the group Hike, types the word into the chat's search and leaves
     * the search at once: its pages' searches end after the screen is gone.
     */
    private void leaveSearch(String word) throws Exception {
        for (int type : new int[]{0, 7}) {
            ContactBean contact = new ContactBean();
            contact.setUserId(type == 0 ? BOB : 91);
            contact.setOwnerId(SettingUtil.getInstance().getUserId());
            contact.setNickName(type == 0 ? "Bob" : "Hike");
            contact.setType(type);
            ContactOperDb.getInstance().save(contact);
        }
        Robolectric.buildActivity(ChatActivity.class).setup(); // the chat stays open below the search
        org.robolectric.android.controller.ActivityController<BuzSearchActivity> search =
                Robolectric.buildActivity(BuzSearchActivity.class).setup();
        until(() -> false, 300);
        ((EditText) search.get().findViewById(com.login.R.id.search_edit)).setText(word);
        search.pause().stop().destroy();
        until(() -> false, 1000); // the searches end
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void contactSearchClearedBeforeItsResultShowsNoResult() throws Exception {
        ContactBean contact = new ContactBean();
        contact.setUserId(BOB);
        contact.setOwnerId(SettingUtil.getInstance().getUserId());
        contact.setNickName("Bob");
        ContactOperDb.getInstance().save(contact);
        Activity search = Robolectric.buildActivity(BuzSearchActivity.class).setup().get();
        until(() -> false, 300);
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText("bo");
        android.support.v4.app.Fragment contacts = ReflectionHelpers.getField(search, "buzSearchContactFragment");
        assertTrue(until(() -> ReflectionHelpers.<List<?>>getField(contacts, "mList").size() == 1, 5000));
        // in the contacts page Alice types on, then clears its field before that search has answered
        View page = contacts.getView();
        ((EditText) page.findViewById(R.id.edit_search)).setText("bob");
        page.findViewById(com.login.R.id.ivclearbutton).performClick();
        until(() -> false, 300);
        assertEquals("the cleared search shows a result", View.GONE, page.findViewById(R.id.mScrollView).getVisibility());
    }

    @Test
    public void groupSearchFindsAGroupBesideAGroupWithoutNickname() throws Exception {
        for (long id : new long[]{71, 72}) {
            ContactBean group = new ContactBean();
            group.setUserId(id);
            group.setOwnerId(SettingUtil.getInstance().getUserId());
            group.setType(7); // a group, as ContactOperDb.getAllGroups lists them
            group.setNickName(id == 71 ? "Bonn trip" : null);
            ContactOperDb.getInstance().save(group);
        }
        Activity search = Robolectric.buildActivity(BuzSearchActivity.class).setup().get();
        until(() -> false, 300);
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText("bo");
        Object groups = ReflectionHelpers.getField(search, "buzSearchGroupFragment");
        assertTrue("the Bonn trip is not among the found groups", until(() ->
                ReflectionHelpers.<List<?>>getField(groups, "mList").size() == 1, 5000));
        until(() -> false, 300);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void groupSearchOfAUserWhoNeverHadAContactFindsNothing() throws Exception {
        DbUtilDao.getDb().dropTable(ContactBean.class); // no contact or group was ever stored
        Activity search = Robolectric.buildActivity(BuzSearchActivity.class).setup().get();
        until(() -> false, 300);
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText("bo");
        android.support.v4.app.Fragment groups = ReflectionHelpers.getField(search, "buzSearchGroupFragment");
        assertTrue("the group page shows no \"no result\"", until(() -> ((TextView) groups.getView()
                .findViewById(R.id.textview_tip)).getVisibility() == View.VISIBLE, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The chat server's answer for the service room with this id; returns the room's address. */
    private static String serviceRoom(long id, String localPart, String name) throws Exception {
        String room = localPart + "@callcenter." + VersionDef.XMPP_SERVICE_NAME;
        ChatServer.answerIq(CALLCENTER_IQ, "callcenterInfoByIds", "{\"callcenters\":[{\"callcenterID\":" + id + ","
                + "\"callcenterJID\":\"" + room + "\",\"callcenterName\":\"" + name + "\",\"callcenterRole\":0}]}");
        return room;
    }

    /** A call-center message as the app's chat server relays it: from the room, the writer as resource. */
    private static Message relayed(String room, String writer, String text) {
        Message message = fromBob(ChatServer.jid(ALICE) + "/boobuzV1.1", Message.Type.callcenterchat, text);
        message.setFrom(room + "/" + writer + "@" + VersionDef.XMPP_SERVICE_NAME);
        message.setProperty("roomName", "Travel help");
        message.setProperty("roomId", 1L);
        message.setProperty("replyUserId", 0L);
        message.setProperty("replyNickName", "");
        message.setProperty("senderRole", 1);
        message.setProperty("isReplyMsg", 0);
        return message;
    }
}
