package com.synoria.baiduspeech.core.mini;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.baiduspeech.core.wakeup.MyWakeup;
import com.synoria.baiduspeech.core.wakeup.WakeUpResult;
import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice assistant: the wake word heard by the splash's wake-up listener opens
 * ActivityMiniUnit, which listens through the device's speech recognition service and carries
 * out the spoken command, then closes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceAssistantTest {

    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    @After
    public void forgetWakeUpEngine() {
        SynoriaApplication.myWakeup = null;
    }

    /**
     * From the start the main map listens for the wake word with the app's keyword file, through
     * the wake-up engine of the process (a splash makes one only when there is none).
     */
    @Test
    public void theMainMapListensForTheWakeWord() throws Exception {
        Application app = StartApp.prepare(System.out);
        final List<Map<String, Object>> listening = new ArrayList<Map<String, Object>>();
        SynoriaApplication.myWakeup = new MyWakeup(app, null) {
            @Override
            public void start(Map<String, Object> params) {
                listening.add(params);
            }
        };
        assertTrue(StartApp.followStart(app, System.out) instanceof MapActivity);
        assertEquals(1, listening.size());
        assertEquals("assets:///WakeUp.bin", listening.get(0).get("kws-file"));
    }

    @Test
    public void theWakeWordOpensTheAssistantWhichCarriesOutTheSpokenCommand() throws Exception {
        Application app = StartApp.prepare(System.out);
        addRecognitionService(app);
        ActivityController<ActivityMiniUnit> controller = wakeUp(app);
        ActivityMiniUnit assistant = controller.get();
        AudioManager audio = (AudioManager) assistant.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals("旅图正在听", text(assistant, R.id.tvstatue));
        recognizer.triggerOnResults(results("增大音量？"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("增大音量", text(assistant, R.id.tvResult));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertClosed(controller);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "voice.disappeared".equals(i.getAction())));

        AudioManager sound = (AudioManager) wakeUp(app).get().getSystemService(Context.AUDIO_SERVICE);
        sound.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("静音"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mute", 0, sound.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Without a recognition service the assistant says so and closes 3 s later; a phrase it does
     * not know closes it without acting; a wake word while it is open opens no second one.
     */
    @Test
    public void theAssistantClosesWhenNothingIsRecognised() throws Exception {
        Application app = StartApp.prepare(System.out);
        ActivityController<ActivityMiniUnit> controller = wakeUp(app);
        ActivityMiniUnit assistant = controller.get();
        assertEquals("旅图正在说", text(assistant, R.id.tvstatue));
        assertEquals(View.GONE, assistant.findViewById(R.id.ll_bottom).getVisibility());
        assertFalse(assistant.isFinishing());
        hearWakeWord();
        assertNull(startedAssistant(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertClosed(controller);

        addRecognitionService(app);
        controller = wakeUp(app);
        assistant = controller.get();
        AudioManager audio = (AudioManager) assistant.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("唱首歌"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("唱首歌", text(assistant, R.id.tvResult));
        assertClosed(controller);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** On a first start the permission dialog pauses the assistant, which stays open. */
    @Test
    public void thePermissionDialogLeavesTheAssistantOpen() throws Exception {
        Application app = StartApp.prepare(System.out);
        addRecognitionService(app);
        ActivityController<ActivityMiniUnit> controller = wakeUp(app);
        controller.pause();
        assertFalse(controller.get().isFinishing());
    }

    /** The wake-up engine tells the splash, its listener, that it heard the wake word. */
    private static void hearWakeWord() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onSuccess("小旅小旅", new WakeUpResult("小旅小旅", 0, null));
    }

    private ActivityController<ActivityMiniUnit> wakeUp(Application app) {
        hearWakeWord();
        Intent next = startedAssistant(app);
        if (next == null) {
            throw new AssertionError("the assistant did not open");
        }
        ActivityController<ActivityMiniUnit> controller = Robolectric.buildActivity(ActivityMiniUnit.class, next).setup();
        opened.add(controller);
        return controller;
    }

    /** The assistant the app asked to open (other screens, like the permission dialog, skipped). */
    private static Intent startedAssistant(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && ActivityMiniUnit.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The assistant closed itself; Android then destroys it (one assistant at a time). */
    private static void assertClosed(ActivityController<ActivityMiniUnit> controller) {
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** The device's speech recognition service (a phone has one). */
    private static void addRecognitionService(Application app) {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.RecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
        return bundle;
    }

    private static String text(ActivityMiniUnit assistant, int id) {
        return ((TextView) assistant.findViewById(id)).getText().toString();
    }
}
