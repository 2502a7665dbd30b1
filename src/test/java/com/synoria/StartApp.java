package com.synoria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.facebook.soloader.SoLoader;
import com.synoria.map.MapActivity;
import com.synoria.map.WelcomePageActivity;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does and follows it to the main screen: the Application of the
 * manifest is created (SynoriaApplication.onCreate), then the launcher activity of the manifest's
 * MAIN/LAUNCHER filter is opened, and each screen that the app opens next is opened in
 * turn until the main map (MapActivity) shows. Where a screen waits for the user, the runner does
 * what a user does on a first start: it presses the welcome page's agree button (the start fails
 * when the page has none) and grants the permissions the splash asks for. It prints each screen's
 * class and the main screen's visible texts, and saves a picture of the main screen as
 * target/start-main-screen.png.
 * <p>
 * Robolectric has no native libraries: before the Application is created, Facebook's SoLoader
 * (under Fresco, which the Application initialises) is put in its test mode, as Fresco's
 * documentation says for Robolectric; the Application is therefore created lazily.
 * <p>
 * Run with {@code mvn -B test -Dtest=StartApp}; {@code mvn -B test} leaves it out (the name is not
 * a test name) and runs StartAppTest instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /** Steps of 100 ms (of the app's clock) a screen may take to open the next one. */
    private static final int MAX_WAIT_STEPS = 300;
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        PrintStream out = System.out;
        Activity main = followStart(out);
        if (main == null) {
            throw new AssertionError("the main screen (MapActivity) did not open");
        }
        out.println("main screen texts:");
        printTexts(main.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("dialog over it:");
            printTexts(dialog.getWindow().getDecorView(), out);
        }
        File png = new File("target/start-main-screen.png");
        screenshot(main, png);
        out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Opens the launcher activity and every screen the app opens after it; returns the main map
     * screen, or null when the start stops before it.
     */
    public static Activity followStart(PrintStream out) throws Exception {
        return followStart(prepare(out), out);
    }

    /**
     * The same from an Application that prepare() booted, for a test that first puts on the
     * device what an earlier run left there (a logged-in user, settings).
     */
    public static Activity followStart(Application app, PrintStream out) throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        return follow(next, out);
    }

    /**
     * Opens this screen of the app as its starter's intent says, and every screen the app opens
     * after it; returns the main map screen, or null when the start stops before it.
     */
    public static Activity follow(Intent next, PrintStream out) throws Exception {
        for (int screens = 0; screens < MAX_SCREENS && next != null; screens++) {
            String name = next.getComponent().getClassName();
            out.println("screen: " + name);
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            idleAll();
            if (activity instanceof MapActivity) {
                return activity;
            }
            next = waitForNextScreen(activity, out);
        }
        return null;
    }

    /**
     * Only boots the Application of the manifest (SoLoader test mode, crash capture, a mounted
     * shared storage volume), for a test that opens a screen itself as its starter does.
     */
    public static Application prepare(PrintStream out) {
        SoLoader.setInTestMode();
        retrofitOnAndroid();
        Application app = RuntimeEnvironment.getApplication();
        out.println("application: " + app.getClass().getName());
        reportCrashes(out);
        mountSharedStorage(app);
        return app;
    }

    /**
     * Retrofit (the mall's client) tells Android apart by the VM's name, which is "Dalvik" on a
     * phone and not under Robolectric; there it would answer on OkHttp's threads instead of the
     * main thread. Its platform is settled once, on first use: here, with the phone's VM name.
     */
    private static void retrofitOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StartApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Uncaught exceptions of the app's threads, in the order they happened. */
    public static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

    /**
     * An uncaught exception ends an Android app. Here it is printed and kept in crashes (instead
     * of reaching the crash reporter the Application installs, which would end the whole run).
     */
    private static void reportCrashes(final PrintStream out) {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                out.println("  crash on thread " + thread.getName() + ":");
                e.printStackTrace(out);
                crashes.add(e);
            }
        });
    }

    /**
     * The device: Robolectric's has no storage volume at all, a phone has its shared storage
     * mounted (the app keeps its maps there and stops at once without one).
     */
    private static void mountSharedStorage(Application app) {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageVolume volume = new StorageVolumeBuilder("emulated;0", root, "Internal shared storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(volume);
    }

    /** Runs the app's clock and loopers until the screen opens another one of this app. */
    private static Intent waitForNextScreen(Activity activity, PrintStream out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        PackageManager pm = app.getPackageManager();
        boolean agreed = false;
        boolean granted = false;
        for (int i = 0; i < MAX_WAIT_STEPS; i++) {
            Intent started;
            while ((started = shadowApp.getNextStartedActivity()) != null) {
                ComponentName target = started.getComponent() != null ? started.getComponent() : started.resolveActivity(pm);
                if (target != null && app.getPackageName().equals(target.getPackageName())) {
                    started.setComponent(target);
                    return started;
                }
                out.println("  (opens outside the app: " + started + ")");
            }
            if (!agreed && activity instanceof WelcomePageActivity) {
                agreed = true;
                out.println("  the user agrees to the terms");
                View agree = activity.findViewById(R.id.agree);
                if (agree == null || !agree.performClick()) {
                    throw new AssertionError("the welcome page has no agree button to press");
                }
            }
            if (!granted) {
                granted = grantRequestedPermissions(activity, out);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idleAll();
        }
        out.println("  " + activity.getClass().getName() + " opened no other screen");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("  it shows a dialog:");
            printTexts(dialog.getWindow().getDecorView(), out);
        }
        return null;
    }

    /** Answers the screen's permission request as a user who allows everything. */
    private static boolean grantRequestedPermissions(Activity activity, PrintStream out) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        out.println("  the user grants " + String.join(", ", request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Lets the main looper and the app's own handler threads run what is due. */
    public static void idleAll() {
        shadowOf(Looper.getMainLooper()).idle();
        idle(CommonApplication.zorroHandler);
        idle(SynoriaApplication.serviceHandler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(Handler handler) {
        if (handler != null && handler.getLooper() != Looper.getMainLooper() && handler.getLooper().getThread().isAlive()) {
            shadowOf(handler.getLooper()).idle();
        }
    }

    /**
     * The user as the login stores it (one row of UserInfo). The app keeps one user, and its
     * database handles are static and outlive a test: an earlier test's user is removed first.
     */
    public static void logIn(long userId) {
        UserInfoOperDb.getInstance().deleteUserInfo();
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setLoginId("login" + userId);
        user.setNickName("user" + userId);
        user.setMobile("600000" + userId);
        user.setImage("avatar/" + userId + ".jpg");
        UserInfoOperDb.getInstance().saveOrUpdateUser(user);
    }

    /**
     * The screen the app opened last (Robolectric hands them out last first), after the app's
     * loopers ran for up to 5 s; fails when none opened.
     */
    public static Intent nextScreen() throws InterruptedException {
        Intent[] next = new Intent[1];
        Backend.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        if (next[0] == null) {
            throw new AssertionError("no screen opened");
        }
        return next[0];
    }

    /** The device's task list: the app's task with this screen on top (Robolectric keeps none). */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        SynoriaApplication.isBackgroud = false;
    }

    /** Prints the text of every shown TextView (buttons included), one a line. */
    public static void printTexts(View view, PrintStream out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Labels that a layout pass made from view ids and put on the main jobs' screens. */
    static final List<String> ID_LABELS = Arrays.asList("Linearlayout route", "Reservation top", "Top fl", "Lineview",
            "Take pitcure", "Layout fail", "Common top title", "Menu list", "Relative layout top", "Title bar", "Lin item",
            "Fl hotel on map", "Wifi atuo download", "Snapshort", "Taxi calculatin");

    /** Fails if a visible TextView of the view's tree (a list row too) shows a label made from a view id. */
    public static void assertNoIdLabels(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (ID_LABELS.contains(text)) {
                throw new AssertionError("label made from a view id: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assertNoIdLabels(group.getChildAt(i));
            }
        }
    }

    /** The shown TextViews under this view whose whole text is the given text. */
    public static List<TextView> shownWithText(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        List<TextView> shown = new ArrayList<TextView>();
        for (View v : found) {
            if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                shown.add((TextView) v);
            }
        }
        return shown;
    }

    /** Whether the view is on the screen whole: no part cut off by its parents or the window. */
    public static boolean whole(View view) {
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible) && visible.height() == view.getHeight() && visible.width() == view.getWidth();
    }

    /**
     * Scrolls the view's scrolling parents as a user does until the view is on the screen, and
     * tells whether it is then whole there.
     */
    public static boolean scrolledWhole(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        return whole(view);
    }

    /**
     * A finger's tap at the centre of the view as the screen shows it: the touch goes to the
     * window, and whatever is drawn on top there takes it. Fails if the view isn't whole on it.
     */
    public static void tap(View view) {
        if (!whole(view)) {
            throw new AssertionError(view + " is not whole on the screen");
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        System.out.println("tap " + view.getResources().getResourceEntryName(view.getId()) + " [" + xy[0] + "," + xy[1] + " "
                + view.getWidth() + "x" + view.getHeight() + "] in " + view.getRootView().getWidth() + "x" + view.getRootView().getHeight());
        drag(view.getRootView(), xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2, 0);
    }

    /** A finger put on the window at (x, y), moved by dy in steps of 20 px, and lifted. */
    public static void drag(View window, int x, int y, int dy) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int moved = 20; moved <= Math.abs(dy); moved += 20) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + moved, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * moved, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(dy) + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view's top on the screen. */
    public static int screenTop(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[1];
    }

    /** Draws the screen's window into a PNG (real drawing in Robolectric's native graphics). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
