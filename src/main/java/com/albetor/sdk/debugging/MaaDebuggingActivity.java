/*
 * Displays a debug screen: the user id passed in the launching intent's "uuid" extra, the SDK,
 * rewrite, app and Android versions, and one checkbox per flag held by the DebugSettings
 * singleton. onCreate reads every flag into its checkbox and only then attaches this activity as
 * listener, so from then on each toggle is written straight back to DebugSettings by
 * onCheckedChanged. A hidden advanced-features layout is revealed by a tap sequence on the two
 * version hints. onClick counts those taps, and a long press on the app version hint resets the
 * counts. Tapping the share-log view passes this activity to Proxy.shareLog.
 */
package com.albetor.sdk.debugging;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetor.sdk.AppInfo;
import com.albetor.sdk.R;
import com.albetor.sdk.reflect.Logger;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.Version;
import com.albetor.sdk.reflect.DeviceInfo;

/**
 * Acts as the single listener for all eight checkboxes, the two version-hint taps, the share-log
 * tap and the app-version long press, telling them apart by view id.
 */
public class MaaDebuggingActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
    CompoundButton.OnCheckedChangeListener {
  private static final String logTag = Logger.getTag("");

  /**
   * Exact tap count both version hints must have reached when the reveal check runs. Counts only
   * rise, so overshooting either one blocks the reveal until the long-press reset.
   */
  private static final int clickThreshold = 5;

  private TextView userIdView;
  private TextView sdkVersionView;
  private TextView rewriteVersionView;
  private TextView appVersionView;
  private TextView androidVersionView;
  private CheckBox webViewProxyCheckBox;
  private CheckBox urlConnectionProxyCheckBox;
  private CheckBox apacheClientProxyCheckBox;
  private CheckBox commonClientProxyCheckBox;
  private CheckBox okHttp2ProxyCheckBox;
  private CheckBox okHttp3ProxyCheckBox;
  private CheckBox closeSdkCheckBox;
  private CheckBox webMonitorCheckBox;
  private LinearLayout advancedFeaturesLayout;

  /**
   * Taps on the SDK version hint, counted only while the advanced layout is hidden. Only a long
   * press on the app version hint brings it back to zero.
   */
  private int sdkVersionClickCount = 0;
  /**
   * Taps on the rewrite version hint, counted the same way. The reveal is tested only when this
   * count changes.
   */
  private int rewriteVersionClickCount = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById below, or every lookup returns null and the
    // setText calls fail.
    setContentView(R.layout.activity_maa_debugging);

    userIdView = (TextView) findViewById(R.id.tv_user_id);
    sdkVersionView = (TextView) findViewById(R.id.tv_sdk_version);
    rewriteVersionView = (TextView) findViewById(R.id.tv_rewrite_version);
    appVersionView = (TextView) findViewById(R.id.tv_app_version);
    androidVersionView = (TextView) findViewById(R.id.tv_android_version);
    webViewProxyCheckBox = (CheckBox) findViewById(R.id.cb_webview_proxy);
    urlConnectionProxyCheckBox = (CheckBox) findViewById(R.id.cb_url_connection_proxy);
    apacheClientProxyCheckBox = (CheckBox) findViewById(R.id.cb_apache_client_proxy);
    commonClientProxyCheckBox = (CheckBox) findViewById(R.id.cb_common_client_proxy);
    okHttp2ProxyCheckBox = (CheckBox) findViewById(R.id.cb_okhttp2_proxy);
    okHttp3ProxyCheckBox = (CheckBox) findViewById(R.id.cb_okhttp3_proxy);
    closeSdkCheckBox = (CheckBox) findViewById(R.id.cb_close_sdk);
    webMonitorCheckBox = (CheckBox) findViewById(R.id.cb_web_monitor);

    TextView sdkVersionHintView = (TextView) findViewById(R.id.tv_sdk_version_hint);
    TextView rewriteVersionHintView = (TextView) findViewById(R.id.tv_rewrite_version_hint);
    TextView appVersionHintView = (TextView) findViewById(R.id.tv_app_version_hint);
    TextView shareLogView = (TextView) findViewById(R.id.tv_share_log);

    advancedFeaturesLayout = (LinearLayout) findViewById(R.id.llyt_advanced_features);

    // A missing "uuid" extra yields null, which setText shows as empty text.
    String userId = getIntent().getStringExtra("uuid");
    userIdView.setText(userId);
    sdkVersionView.setText(Version.sdkVersion());
    rewriteVersionView.setText(Version.maaRewriteVersion());
    appVersionView.setText(AppInfo.getAppVersion(getApplicationContext()));
    androidVersionView.setText(DeviceInfo.getOsVersion());
    // No listener is attached yet, so these setChecked calls do not reach onCheckedChanged and
    // write the stored values back.
    webViewProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isWebViewProxyEnabled());
    urlConnectionProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isUrlConnectionProxyEnabled());
    apacheClientProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isApacheClientProxyEnabled());
    commonClientProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isCommonClientProxyEnabled());
    okHttp2ProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isOkHttp2ProxyEnabled());
    okHttp3ProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isOkHttp3ProxyEnabled());
    closeSdkCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isSdkClosed());
    webMonitorCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isWebMonitorEnabled());

    // From here on, every checked-state change is written to DebugSettings, including a later
    // programmatic setChecked that actually changes the state.
    webViewProxyCheckBox.setOnCheckedChangeListener(this);
    urlConnectionProxyCheckBox.setOnCheckedChangeListener(this);
    apacheClientProxyCheckBox.setOnCheckedChangeListener(this);
    commonClientProxyCheckBox.setOnCheckedChangeListener(this);
    okHttp2ProxyCheckBox.setOnCheckedChangeListener(this);
    okHttp3ProxyCheckBox.setOnCheckedChangeListener(this);
    closeSdkCheckBox.setOnCheckedChangeListener(this);
    webMonitorCheckBox.setOnCheckedChangeListener(this);

    // Both version hints count short taps, while the app version hint reacts only to a long press,
    // which clears both counters.
    sdkVersionHintView.setOnClickListener(this);
    rewriteVersionHintView.setOnClickListener(this);
    appVersionHintView.setOnLongClickListener(this);
    shareLogView.setOnClickListener(this);
  }

  private void refreshViews() {
    String userId = getIntent().getStringExtra("uuid");
    userIdView.setText(userId);
    sdkVersionView.setText(Version.sdkVersion());
    rewriteVersionView.setText(Version.maaRewriteVersion());
    appVersionView.setText(AppInfo.getAppVersion(getApplicationContext()));
    androidVersionView.setText(DeviceInfo.getOsVersion());
    webViewProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isWebViewProxyEnabled());
    urlConnectionProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isUrlConnectionProxyEnabled());
    apacheClientProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isApacheClientProxyEnabled());
    commonClientProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isCommonClientProxyEnabled());
    okHttp2ProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isOkHttp2ProxyEnabled());
    okHttp3ProxyCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isOkHttp3ProxyEnabled());
    closeSdkCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isSdkClosed());
    webMonitorCheckBox.setChecked(DebugSettings.Holder.INSTANCE.isWebMonitorEnabled());
  }

  private void bindViews() {
    userIdView = (TextView) findViewById(R.id.tv_user_id);
    sdkVersionView = (TextView) findViewById(R.id.tv_sdk_version);
    rewriteVersionView = (TextView) findViewById(R.id.tv_rewrite_version);
    appVersionView = (TextView) findViewById(R.id.tv_app_version);
    androidVersionView = (TextView) findViewById(R.id.tv_android_version);
    webViewProxyCheckBox = (CheckBox) findViewById(R.id.cb_webview_proxy);
    urlConnectionProxyCheckBox = (CheckBox) findViewById(R.id.cb_url_connection_proxy);
    apacheClientProxyCheckBox = (CheckBox) findViewById(R.id.cb_apache_client_proxy);
    commonClientProxyCheckBox = (CheckBox) findViewById(R.id.cb_common_client_proxy);
    okHttp2ProxyCheckBox = (CheckBox) findViewById(R.id.cb_okhttp2_proxy);
    okHttp3ProxyCheckBox = (CheckBox) findViewById(R.id.cb_okhttp3_proxy);
    closeSdkCheckBox = (CheckBox) findViewById(R.id.cb_close_sdk);
    webMonitorCheckBox = (CheckBox) findViewById(R.id.cb_web_monitor);

    TextView sdkVersionHintView = (TextView) findViewById(R.id.tv_sdk_version_hint);
    TextView rewriteVersionHintView = (TextView) findViewById(R.id.tv_rewrite_version_hint);
    TextView appVersionHintView = (TextView) findViewById(R.id.tv_app_version_hint);
    TextView shareLogView = (TextView) findViewById(R.id.tv_share_log);

    advancedFeaturesLayout = (LinearLayout) findViewById(R.id.llyt_advanced_features);

    refreshViews();

    webViewProxyCheckBox.setOnCheckedChangeListener(this);
    urlConnectionProxyCheckBox.setOnCheckedChangeListener(this);
    apacheClientProxyCheckBox.setOnCheckedChangeListener(this);
    commonClientProxyCheckBox.setOnCheckedChangeListener(this);
    okHttp2ProxyCheckBox.setOnCheckedChangeListener(this);
    okHttp3ProxyCheckBox.setOnCheckedChangeListener(this);
    closeSdkCheckBox.setOnCheckedChangeListener(this);
    webMonitorCheckBox.setOnCheckedChangeListener(this);

    sdkVersionHintView.setOnClickListener(this);
    rewriteVersionHintView.setOnClickListener(this);
    appVersionHintView.setOnLongClickListener(this);
    shareLogView.setOnClickListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    // Maps the changed box to its DebugSettings setter by view id; a box whose id matches none of
    // the eight branches is ignored. Each change is applied at once, with no confirm step.
    int id = buttonView.getId();
    if (id == R.id.cb_webview_proxy) {
      DebugSettings.Holder.INSTANCE.setWebViewProxyEnabled(isChecked);
    } else if (id == R.id.cb_url_connection_proxy) {
      DebugSettings.Holder.INSTANCE.setUrlConnectionProxyEnabled(isChecked);
    } else if (id == R.id.cb_apache_client_proxy) {
      DebugSettings.Holder.INSTANCE.setApacheClientProxyEnabled(isChecked);
    } else if (id == R.id.cb_common_client_proxy) {
      DebugSettings.Holder.INSTANCE.setCommonClientProxyEnabled(isChecked);
    } else if (id == R.id.cb_okhttp2_proxy) {
      DebugSettings.Holder.INSTANCE.setOkHttp2ProxyEnabled(isChecked);
    } else if (id == R.id.cb_okhttp3_proxy) {
      DebugSettings.Holder.INSTANCE.setOkHttp3ProxyEnabled(isChecked);
    } else if (id == R.id.cb_close_sdk) {
      DebugSettings.Holder.INSTANCE.setSdkClosed(isChecked);
    } else if (id == R.id.cb_web_monitor) {
      DebugSettings.Holder.INSTANCE.setWebMonitorEnabled(isChecked);
    }

  }

  @Override
  public void onClick(View v) {

    // Counting depends on the advanced layout being GONE, so once it is shown, further hint taps
    // change nothing.
    int id = v.getId();
    if (id == R.id.tv_sdk_version_hint && advancedFeaturesLayout.getVisibility() == View.GONE) {
      ++sdkVersionClickCount;
      Logger.debug(logTag, "clickSdkVersionCount: %d", sdkVersionClickCount);
    } else if (id == R.id.tv_rewrite_version_hint && advancedFeaturesLayout.getVisibility() == View.GONE) {
      ++rewriteVersionClickCount;
      Logger.debug(logTag, "clickRewriteVersionCount: %d", rewriteVersionClickCount);
      // Advanced features are revealed after tapping both version hints the required number of times
      if (sdkVersionClickCount == clickThreshold && rewriteVersionClickCount == clickThreshold)
        advancedFeaturesLayout.setVisibility(View.VISIBLE);
    } else if (id == R.id.tv_share_log) {
      DebugSettings settings = DebugSettings.Holder.INSTANCE;
      // Share-log handling runs whether or not the advanced features are visible.
      Proxy.shareLog(this);
    }

  }

  @Override
  public boolean onLongClick(View v) {

    // Resetting both counters lets a user who overshot either threshold start the tap sequence
    // over.
    if (v.getId() == R.id.tv_app_version_hint) {
      sdkVersionClickCount = rewriteVersionClickCount = 0;
    }

    // Returning false reports the long press as not consumed.
    return false;
  }
}
