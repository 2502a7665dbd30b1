package com.synoria.chat;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat server of the chat tests: Debian's prosody on 127.0.0.1:25222 for the app's domain,
 * run by build/xmpp-server.sh (which installs prosody when it is missing), and the client of a
 * second user (another phone) on the same Smack client the app uses.
 */
public final class ChatServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 25222;

    /** Where build/xmpp-server.sh's server (mod_synoria_iq) reads its answers to the app's IQs. */
    private static final File ANSWERS = new File("target/xmpp/iq");

    private static boolean startedHere;

    private ChatServer() {
    }

    /** Starts the server unless it already answers, and creates the accounts (user, password, ...). */
    public static void start(String... accounts) throws Exception {
        startedHere = !script("start").contains("already answers");
        for (int i = 0; i + 1 < accounts.length; i += 2) {
            script("adduser", accounts[i], accounts[i + 1]);
        }
    }

    /**
     * Gives the server's answer to the app's own IQ (namespace, action): the JSON text the app's
     * chat server answered with. Without one the server answers with an error.
     */
    public static void answerIq(String namespace, String action, String json) throws IOException {
        File file = new File(ANSWERS, namespace + "/" + action + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Takes back every answer answerIq gave. */
    public static void clearIqAnswers() {
        delete(ANSWERS);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Stops the server if start() started it. */
    public static void stop() throws Exception {
        if (startedHere) {
            script("stop");
            startedHere = false;
        }
    }

    /** Points the app's chat settings at this server (the domain stays the app's own). */
    public static void pointAppAt() {
        VersionDef.XMPP_HOST = HOST;
        VersionDef.XMPP_PORT = PORT;
    }

    private static String script(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File("build/xmpp-server.sh").getAbsolutePath();
        System.arraycopy(args, 0, command, 1, args.length);
        File log = File.createTempFile("xmpp-server", ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        int rc = process.waitFor();
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        log.delete();
        if (rc != 0) {
            throw new IOException("build/xmpp-server.sh " + String.join(" ", args) + " failed:\n" + output);
        }
        return output;
    }

    /** A second user logged in on another client (resource "phone"), its presence sent. */
    public static XMPPConnection peer(String user, String password) throws Exception {
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(HOST, PORT, VersionDef.XMPP_SERVICE_NAME));
        connection.connect();
        connection.login(user, password, "", "phone");
        return connection;
    }

    /** The JID of a user of the app's domain. */
    public static String jid(long userId) {
        return userId + "@" + VersionDef.XMPP_SERVICE_NAME;
    }

    /** Collects the messages of this type with a body (not the server's confirmations) that reach the peer. */
    public static PacketCollector messages(XMPPConnection peer, final Message.Type type) {
        return peer.createPacketCollector(new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return packet instanceof Message && ((Message) packet).getType() == type
                        && ((Message) packet).getBody() != null
                        && packet.getExtension("received", "urn:xmpp:received") == null;
            }
        });
    }

    /**
     * Lets the app run as on a phone until the condition holds: its clock moves on a frame at a
     * time (16 ms) and its loopers run what is due; false after timeoutMs. The chat screens lay
     * themselves out again on every frame (onGlobalLayout sets layout params), so frames must be
     * paced, as a display paces them (ShadowChoreographer paused, 16 ms frame delay).
     */
    public static boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            StartApp.idleAll();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Whether a shown TextView under the view shows this text. */
    public static boolean shows(View view, String text) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
