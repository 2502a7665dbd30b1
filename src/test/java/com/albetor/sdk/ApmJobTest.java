package com.albetor.sdk;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albetor.sdk.accesslog.AccessLogManager;
import com.albetor.sdk.accesslog.LogLine;
import com.albetor.sdk.accesslog.LogListener;
import com.albetor.sdk.debugging.DebugSettings;
import com.albetor.sdk.debugging.MaaDebuggingActivity;
import com.albetor.sdk.event.EventMonitor;
import com.albetor.sdk.event.EventRecord;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.proxy.Version;
import com.albetor.sdk.reflect.CertUtil;
import com.facebook.soloader.SoLoader;
import com.synoria.Backend;
import com.zalsario.sdk.monitor.MonitorWebChromeClient;
import com.zalsario.sdk.monitor.SceMonitor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The apm job: the network SDK the Application starts, and its debugging screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApmJobTest {

    /**
     * The Application starts the SDK once. The service unpacks the proxy's CA certificate from
     * the asset wspx.png and trusts it, then starts the native proxy, which this build doesn't
     * carry (its natives answer defaults: the server exits at once): the service stops there and
     * the app's requests go direct.
     */
    @Test
    public void applicationStartsTheSdk() throws Exception {
        // Each process starts the SDK once; the test runner keeps static state between tests, so
        // the flag is put back as a new process has it.
        Field started = Proxy.class.getDeclaredField("started");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);
        SoLoader.setInTestMode();
        RuntimeEnvironment.getApplication();
        assertTrue(Backend.idleUntil(() -> logged("Failed to initialize the proxy: WSPX exited while starting"), 5000));
        assertNotNull("the proxy's CA is not trusted", CertUtil.getSslSocketFactory());
        ProxyManager manager = ProxyManager.getInstance();
        assertFalse(manager.isProxyActive());
        assertNull(manager.getAddress());

        assertEquals(1, count("Failed to initialize the proxy"));
        Proxy.start(RuntimeEnvironment.getApplication());
        Thread.sleep(300);
        assertEquals("a second start in the process does nothing", 1, count("Failed to initialize the proxy"));
    }

    /**
     * The debugging screen shows the versions; five taps on each version title reveal the
     * advanced switches (a long press on the app version starts the count again); each switch
     * sets the SDK's setting.
     */
    @Test
    public void debuggingScreen() throws Exception {
        SoLoader.setInTestMode();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaaDebuggingActivity.class);
        intent.putExtra("uuid", "device-1");
        MaaDebuggingActivity screen = Robolectric.buildActivity(MaaDebuggingActivity.class, intent).setup().get();
        assertEquals("device-1", text(screen.findViewById(R.id.tv_user_id)));
        assertEquals(Version.sdkVersion(), text(screen.findViewById(R.id.tv_sdk_version)));

        View advanced = screen.findViewById(R.id.llyt_advanced_features);
        View sdkHint = screen.findViewById(R.id.tv_sdk_version_hint);
        View rewriteHint = screen.findViewById(R.id.tv_rewrite_version_hint);
        assertEquals(View.GONE, advanced.getVisibility());
        tap(sdkHint, 6);
        tap(rewriteHint, 5);
        assertEquals("six taps are one too many", View.GONE, advanced.getVisibility());
        screen.findViewById(R.id.tv_app_version_hint).performLongClick();
        tap(sdkHint, 5);
        tap(rewriteHint, 5);
        assertEquals(View.VISIBLE, advanced.getVisibility());

        CheckBox okHttp3 = (CheckBox) screen.findViewById(R.id.cb_okhttp3_proxy);
        boolean before = DebugSettings.Holder.INSTANCE.isOkHttp3ProxyEnabled();
        assertEquals(before, okHttp3.isChecked());
        okHttp3.performClick();
        assertEquals(!before, DebugSettings.Holder.INSTANCE.isOkHttp3ProxyEnabled());
        CheckBox closeSdk = (CheckBox) screen.findViewById(R.id.cb_close_sdk);
        closeSdk.performClick();
        assertEquals(closeSdk.isChecked(), DebugSettings.Holder.INSTANCE.isSdkClosed());
        closeSdk.performClick();
    }

    /**
     * The access log recorder hands on each line of the proxy's access log once and whole, also
     * a line the proxy is still writing when the recorder reads.
     */
    @Test
    public void accessLogLinesArriveWhole() throws Exception {
        File log = File.createTempFile("access", ".log");
        write(log, "first\nsec");
        final List<String> lines = new CopyOnWriteArrayList<String>();
        AccessLogManager recorder = AccessLogManager.getInstance();
        recorder.stop();
        recorder.start(log.getPath());
        LogListener listener = new LogListener() {
            @Override
            public void onLogLine(LogLine line) {
                lines.add(line.line);
            }
        };
        recorder.addListener(listener);
        recorder.flush();
        try {
            assertTrue(Backend.idleUntil(() -> !lines.isEmpty(), 5000));
            write(log, "ond\n");
            assertTrue(Backend.idleUntil(() -> lines.size() >= 2, 5000));
            assertEquals(Arrays.asList("first", "second"), lines);
        } finally {
            recorder.removeListener(listener);
            recorder.stop();
            log.delete();
        }
    }

    /**
     * An auth failure is kept as an event, one line of tab-separated fields, for the next upload;
     * the config answer's error, which quotes a name, reads back whole.
     */
    @Test
    public void authFailureEventReadsBack() throws Exception {
        SoLoader.setInTestMode();
        Field initialized = EventMonitor.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(EventMonitor.getInstance(), false);
        EventMonitor.getInstance().init(RuntimeEnvironment.getApplication(), "key");
        ProxyUtils.notifyAuthFailure(null, "[1]No \"code\" found in response");

        String stored = null;
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.maa.sdk/event");
        for (File process : dir.listFiles()) {
            for (File file : process.listFiles()) {
                for (String line : Files.readAllLines(file.toPath())) {
                    stored = line.contains("found in response") ? line : stored;
                }
            }
        }
        assertNotNull(stored);
        assertEquals(stored, new EventRecord.Builder(stored).build().serialize());
    }

    /**
     * A page's timing report, answered through the monitor's prompt, is kept in the monitor's log
     * file, also on a fresh install whose com.maa.sdk folder doesn't exist yet.
     */
    @Test
    public void webTimingRecordIsLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = SceMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SceMonitor.initialize(app);
        File log = new File(app.getExternalFilesDir(null), "com.maa.sdk/web_monitor_data.log");
        assertFalse(log.getParentFile().exists());

        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(new MonitorWebChromeClient().onJsPrompt(new WebView(app), null, "maa_result\t{}", "", result));
        assertTrue(Backend.idleUntil(() -> log.length() > 0, 5000));
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        }
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean logged(String text) {
        return count(text) > 0;
    }

    private static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
