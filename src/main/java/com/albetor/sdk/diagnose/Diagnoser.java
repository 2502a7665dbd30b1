package com.albetor.sdk.diagnose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.albetor.sdk.diagnosis.diagnose.ping.PingEntry;
import com.albetor.sdk.diagnosis.diagnose.ping.PingNode;
import com.albetor.sdk.ping.evaluate.PingConfig;
import com.albetor.sdk.ping.evaluate.PingEvaluator;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.reflect.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Runs the diagnosis of the diagnosis screen and shows its progress and findings in the screen's
 * WebView. The proxy service runs the diagnosis when it is connected; otherwise the device and
 * network facts are collected here (DiagnoserLocalTask). When the final page has loaded
 * (DiagnoserWebViewClient), a picture of it is saved (DiagnoserPictureSaver).
 */
public final class Diagnoser {
    static final String logTag = DeviceInfo.resolveLogTag("");

    static final int MSG_LOCAL_RESULT = 100;
    static final int MSG_SERVICE_DATA = 101;
    static final int MSG_PAGE_FINISHED = 206;

    private static Diagnoser current;

    final Context context;
    final String sessionId;
    final DiagnosisParams params;
    final Handler handler;
    private final WebView webView;
    private boolean finished;
    private boolean pictureSaved;
    private boolean stopped;

    public Diagnoser(Activity activity, WebView webView, String userId) {
        this.context = activity.getApplicationContext();
        this.webView = webView;
        this.sessionId = userId == null ? "" : userId;
        this.params = DiagnosisParams.create(context, DiagnosisParams.MODE_MANUAL);
        this.handler = new ResultHandler(this);
    }

    /**
     * Starts the diagnosis; auto tells the service whether it runs on its own schedule.
     */
    public void start(boolean auto) {
        synchronized (Diagnoser.class) {
            current = this;
        }
        webView.setWebViewClient(new DiagnoserWebViewClient(this));
        showPage(progressPage(0));
        if (!ProxyManager.getInstance().startNetDiagnosis(auto, new ServiceObserver(this))) {
            DeviceInfo.info(logTag, "proxy service not connected, diagnosing locally");
            new Thread(new DiagnoserLocalTask(this), "MAA-Diagnoser").start();
        }
    }

    /**
     * Stops the running diagnosis; its later results are not shown.
     */
    public static void stop(boolean auto) {
        Diagnoser diagnoser;
        synchronized (Diagnoser.class) {
            diagnoser = current;
            current = null;
        }
        ProxyManager.getInstance().stopNetDiagnosis(auto);
        if (diagnoser != null) {
            diagnoser.stopped = true;
            diagnoser.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Saves the picture as PNG under the SDK's diagnosis directory; returns its path, or null when
     * it could not be written.
     */
    static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File dir = new File(ProxyUtils.getStorageDir(context, true), "diagnosis");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(logTag, "save diagnosis picture", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    void onLocalResult(DiagnosisResult result) {
        finished = true;
        showPage(resultPage(result, 100));
    }

    void onServiceData(int progress, String json) {
        DiagnosisResult result = parse(json);
        if (progress >= 100) {
            finished = true;
        }
        showPage(result != null ? resultPage(result, progress) : progressPage(progress));
    }

    /**
     * Saves a picture of the final page once it has been laid out and loaded.
     */
    void onPageFinished() {
        if (!finished || pictureSaved || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return;
        }
        pictureSaved = true;
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        new Thread(new DiagnoserPictureSaver(this, bitmap, "diagnosis_" + params.id), "MAA-Diagnoser").start();
    }

    private void showPage(String html) {
        if (!stopped) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    private static String progressPage(int progress) {
        return page("<p>Diagnosing the network&hellip; " + progress + "%</p>");
    }

    private String resultPage(DiagnosisResult result, int progress) {
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(progress >= 100 ? "Diagnosis finished" : "Diagnosing&hellip; " + progress + "%")
                .append("</p><table>");
        row(body, "Diagnosis", params.id);
        row(body, "Network", TextUtils.isEmpty(result.network) ? result.networkType : result.network);
        row(body, "Connection", result.connectionInfo);
        row(body, "Through proxy", result.viaProxy ? "yes" : "no");
        row(body, "Local address", result.localAddress);
        row(body, "IP addresses", result.ipAddresses);
        row(body, "Model", result.model);
        row(body, "URLs probed", result.urlProbes.size() + " / " + result.urlProbeTotal);
        for (PingNode node : result.pingNodes) {
            row(body, "Ping " + node.host, node.status == 100 ? "no reply"
                    : node.rtt + " ms, " + Math.round(node.getLossRate()) + "% lost");
        }
        body.append("</table>");
        if (progress >= 100) {
            List<String> findings = new PingEvaluator(result, new PingConfig()).getMessages();
            body.append("<h3>Findings</h3>");
            if (findings.isEmpty()) {
                body.append("<p>No problem found.</p>");
            } else {
                body.append("<ul>");
                for (String finding : findings) {
                    body.append("<li>").append(TextUtils.htmlEncode(finding)).append("</li>");
                }
                body.append("</ul>");
            }
        }
        return page(body.toString());
    }

    private static void row(StringBuilder body, String name, String value) {
        body.append("<tr><td>").append(TextUtils.htmlEncode(name)).append("</td><td>")
                .append(TextUtils.htmlEncode(value == null ? "" : value)).append("</td></tr>");
    }

    private static String page(String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
                + "<h2>Network diagnosis</h2>" + body + "</body></html>";
    }

    /**
     * Reads the parts of the service's JSON result that the page shows; null when it is no JSON.
     */
    private static DiagnosisResult parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            DiagnosisResult result = new DiagnosisResult();
            result.success = object.optBoolean("success");
            result.network = object.optString("network");
            result.networkType = object.optString("networkType");
            result.connectionInfo = object.optString("connectionInfo");
            result.viaProxy = object.optBoolean("viaProxy");
            result.localAddress = object.optString("localAddress");
            result.ipAddresses = object.optString("ipAddresses");
            result.model = object.optString("model");
            result.urlProbeTotal = object.optInt("urlProbeTotal");
            JSONArray nodes = object.optJSONArray("pingNodes");
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                result.pingNodes.add(parseNode(nodes.getJSONObject(i)));
            }
            JSONArray entries = object.optJSONArray("pingEntries");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject node = entry.optJSONObject("node");
                result.pingEntries.add(new PingEntry(entry.optString("name"), entry.optString("ip"),
                        node == null ? null : parseNode(node)));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    private static PingNode parseNode(JSONObject json) {
        PingNode node = new PingNode(json.optString("host"));
        node.ip = json.optString("ip");
        node.status = json.optInt("status");
        node.latency = json.optInt("latency");
        node.rtt = json.optInt("rtt");
        node.sent = json.optInt("sent");
        node.received = json.optInt("received");
        node.pinged = true;
        return node;
    }

    /**
     * Runs on the main thread: results, service data and finished pages.
     */
    static final class ResultHandler extends Handler {
        private final Diagnoser diagnoser;

        ResultHandler(Diagnoser diagnoser) {
            super(Looper.getMainLooper());
            this.diagnoser = diagnoser;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCAL_RESULT:
                    diagnoser.onLocalResult((DiagnosisResult) msg.obj);
                    break;
                case MSG_SERVICE_DATA:
                    diagnoser.onServiceData(msg.arg1, (String) msg.obj);
                    break;
                case MSG_PAGE_FINISHED:
                    diagnoser.onPageFinished();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hands the service's diagnosis data to the main thread.
     */
    static final class ServiceObserver implements ProxyManager.DiagnosisObserver {
        private final Diagnoser diagnoser;

        ServiceObserver(Diagnoser diagnoser) {
            this.diagnoser = diagnoser;
        }

        @Override
        public void onDiagnosisData(int progress, String json) {
            diagnoser.handler.obtainMessage(MSG_SERVICE_DATA, progress, 0, json).sendToTarget();
        }
    }
}
