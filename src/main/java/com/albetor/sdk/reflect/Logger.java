/*
 * Static logging facade in which every helper formats its message and hands it to print along with
 * an android.util.Log priority. print forwards to a shared, replaceable ChunkedLogForwarder.
 * Overloads differ by level, by whether a Throwable's stack trace is appended, and by the
 * restrictLength flag passed to the forwarder. Formatting always uses Locale.US, so output does
 * not vary with the device locale, and stack traces are dropped when the cause chain contains an
 * UnknownHostException.
 */
package com.albetor.sdk.reflect;

import android.text.TextUtils;
import android.util.Log;

import com.albetor.sdk.logging2.ChunkedLogForwarder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Locale;

public final class Logger {
    private static String DEFAULT_TAG = "MAA";
    /**
     * Shared tag used by the tag-less overloads; setTag replaces it only with a non-empty value.
     */
    private static String tag = DEFAULT_TAG;
    /**
     * Setting null through setPrinter silences every level, since print skips a null forwarder.
     */
    private static ChunkedLogForwarder printer = new ChunkedLogForwarder();

    private Logger() {

    }

    private static void verbose(String tag, String message) {
        print(Log.VERBOSE, tag, message);
    }

    /**
     * The info overloads log at Log.DEBUG priority, while the debug overloads below use Log.INFO.
     */
    public static void info(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    /**
     * A call with exactly two String arguments resolves to info(tag, message), because Java
     * prefers a non-varargs match. This overload is therefore reached only when there is no
     * argument after the format, or when that argument is not a String.
     */
    public static void info(String format, Object... args) {
        print(Log.DEBUG, getTag(), String.format(Locale.US, format, args));
    }

    public static void info(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, String.format(Locale.US, format, args));
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    /**
     * The message and trace are joined by a newline. With a null throwable or a host-lookup
     * failure the trace part is empty, leaving a trailing newline.
     */
    public static void error(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message + "\n" + stackTraceToString(throwable));
    }

    public static void error(String tag, Throwable throwable) {
        print(Log.ERROR, tag, stackTraceToString(throwable));
    }

    public static void error(String tag, String format, Object... args) {
        print(Log.ERROR, tag, String.format(Locale.US, format, args));
    }

    /**
     * The NoStack, 2, Formatted and errorThrowable variants differ from their siblings only by
     * passing restrictLength as true.
     */
    public static void errorNoStack(String tag, String message) {
        print(Log.ERROR, tag, message, true);
    }

    private static void errorThrowable(String tag, Throwable throwable) {
        print(Log.ERROR, tag, stackTraceToString(throwable), true);
    }

    public static void error2(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message + "\n" + stackTraceToString(throwable), true);
    }

    public static void error2(String tag, String format, Object... args) {
        print(Log.ERROR, tag, String.format(Locale.US, format, args), true);
    }

    public static void debug(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void debug(String tag, String format, Object... args) {
        print(Log.INFO, tag, String.format(Locale.US, format, args));
    }

    private static void debug(String format, Object... args) {
        print(Log.INFO, tag, String.format(Locale.US, format, args));
    }

    public static void debug2(String tag, String format, Object... args) {
        print(Log.INFO, tag, String.format(Locale.US, format, args), true);
    }

    public static void debugNoStack(String tag, String message) {
        print(Log.INFO, tag, message, true);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void warn(String tag, String format, Object... args) {
        print(Log.WARN, tag, String.format(Locale.US, format, args));
    }

    private static void warnThrowable(String tag, String message, Throwable throwable) {
        print(Log.WARN, tag, message + "\n" + stackTraceToString(throwable));
    }

    private static void warnThrowable(String tag, Throwable throwable) {
        print(Log.WARN, tag, stackTraceToString(throwable));
    }

    public static void warnNoStack(String tag, String message) {
        print(Log.WARN, tag, message, true);
    }

    private static void warnFormatted(String tag, String format, Object... args) {
        print(Log.WARN, tag, String.format(Locale.US, format, args), true);
    }

    private static void setTag(String customTag) {
        if (!TextUtils.isEmpty(customTag)) {
            tag = customTag;
        }
    }

    public static String getTag() {
        return tag;
    }

    /**
     * The name argument is ignored; both getTag overloads return the shared tag.
     */
    public static String getTag(String name) {
        return tag;
    }

    /**
     * Always reports false, regardless of the printer or tag.
     */
    public static boolean isEnabled() {
        return false;
    }

    public static void setPrinter(ChunkedLogForwarder printer) {
        Logger.printer = printer;
    }

	/* private static methods */

    private static void print(int priority, String tag, String message) {
        print(priority, tag, message, false);
    }

    private static void print(int priority, String tag, String message, boolean restrictLength) {
        // Read once into a local so the null check and the call use the same forwarder, even if
        // setPrinter runs in between.
        ChunkedLogForwarder printer = Logger.printer;
        if (printer != null) {
            printer.printChunked(priority, tag, message, restrictLength);
        }
    }

    private static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }

        // Walks the whole cause chain. For example, an IOException caused by UnknownHostException
        // returns an empty string instead of a trace.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        // printStackTrace also writes the cause chain and any suppressed exceptions into the
        // buffer.
        e.printStackTrace(pw);
        pw.flush();

        return errors.toString();
    }
}
