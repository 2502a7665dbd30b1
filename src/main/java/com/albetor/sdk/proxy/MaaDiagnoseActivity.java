/*
 * A portrait-locked activity that fills its window with a WebView, reads the "userid" intent extra
 * and passes both to a Diagnoser, which it starts at once. Destruction calls the static
 * Diagnoser.stop only if creation got as far as building the diagnoser.
 */
package com.albetor.sdk.proxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.albetor.sdk.diagnose.Diagnoser;
import com.albetor.sdk.reflect.DeviceInfo;

public class MaaDiagnoseActivity extends Activity {
    private static final String TAG = "MaaDiagnoseActivity";
    private WebView webView;
    private Diagnoser diagnoser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        createWebView();
        // Read as-is, with no check; a missing extra gives null, which is logged and passed on.
        String maaUserId = getIntent().getStringExtra("userid");
        DeviceInfo.infoFormat(TAG, "Intent user id:%s", maaUserId);
        this.diagnoser = new Diagnoser(this, webView, maaUserId);
        // The false argument is passed unchanged; what it selects is up to Diagnoser.
        this.diagnoser.start(false);
    }

    @Override
    public void onDestroy() {
        if (diagnoser != null) {
            DeviceInfo.info(TAG, "MaaDiagnoseActivity onDestroy");
            // Stop is static and gets false, so it acts on Diagnoser's shared state rather than on
            // this instance.
            Diagnoser.stop(false);
        }
        super.onDestroy();
    }

    private void createWebView() {
        // Built on the application context, not the activity, so the view holds no reference to
        // this activity.
        webView = new WebView(this.getApplicationContext());
        webView.setId(100);
        // Both -1 values are MATCH_PARENT, so the view fills the layout.
        webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setContentView(webView);
        webView.requestFocusFromTouch();
    }
}
