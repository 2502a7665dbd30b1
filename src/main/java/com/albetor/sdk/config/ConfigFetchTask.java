/*
 * Fetches a configuration reply on a worker thread and reports the outcome through a
 * ConfigCallback, trying up to three times. Subclasses supply the raw reply through readResponse.
 * For each attempt, run resets the result fields, passes non-empty text to parseResponse, and then
 * delivers a configuration, delivers an error message, or waits one second and tries again.
 * parseResponse fills responseCode, responseBody, errorCode, errorText and errorMessage, which run
 * reads straight afterwards, and it stores received configuration through the ClientConfig taken
 * from the service. setCallback must be called before run, because run uses the callback without a
 * null check.
 */
package com.albetor.sdk.config;

import android.os.SystemClock;
import android.text.TextUtils;

import com.albetor.sdk.event.EventMonitor;
import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.service.ProxyService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigFetchTask implements Runnable
{
    /**
     * These are server result codes. The switches in run and isDone use the same numbers as
     * literals: 0 and 1 deliver a configuration, 2 and 100 retry, and 3 to 5 end the fetch through
     * onErrorMessage.
     */
    private static final int CODE_BLOCKED = 5;
    private static final int CODE_CACHED = 1;
    private static final int CODE_DISABLED = 4;
    private static final int CODE_MISSING = -1;
    private static final int CODE_OK = 0;
    private static final int CODE_REJECTED = 3;
    private static final int CODE_SERVER_ERROR = 100;
    private static final int CODE_TRY_AGAIN = 2;
    private static final int INITIAL_STATE = 0;
    private static final String KEY_CODE = "code";
    private static final String KEY_CONFIGURATION = "configuration";
    private static final String KEY_CONTENT_MD5 = "contentMD5";
    private static final String KEY_ERROR_MSG = "errorMsg";
    private static int lastCode = -1;
    private static int sCodeCachedValue = 1;
    private static int sCodeRejectedValue = 3;
    private static int sCodeRetryValue = 2;
    private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * The constructor increments this counter, and run increments it again when all attempts fail;
     * its current value prefixes the error texts built in parseResponse, as in "[3]Auth json
     * exception:...".
     */
    static int instanceCount = 0;
    private ConfigCallback callback;
    private boolean cancelled;
    /**
     * run loads this from the store at its start; a code-1 reply that finds no stored
     * configuration clears it, both here and in the store.
     */
    String cachedConfig;
    /**
     * Zero means the attempt produced a readable reply; parseResponse sets 3 when "code" is absent
     * or the JSON is malformed, and run hands the last attempt's value to onFinished.
     */
    int errorCode;
    private String errorMessage;
    String errorText;
    protected final ClientConfig configStore;
    private int responseCode;
    private String responseBody;
    private EventMonitor reporter;
    final int requestId;
    protected final ProxyService serviceContext;
    int retryCount;
    
    public ConfigFetchTask(final int requestId, final ProxyService serviceContext) {
        this.requestId = requestId;
        this.serviceContext = serviceContext;
        this.configStore = serviceContext.getPrefs();
        this.reporter = EventMonitor.getInstance();
        this.cancelled = false;
        ++ConfigFetchTask.instanceCount;
    }
    
    // Returns true when the request has to be repeated.
    private boolean isDone() {
        // Applies the same decision as run. An error recorded by parseResponse is logged and
        // counts as a repeat before the response code is checked.
        if (this.errorCode != 0) {
            this.reporter.logEvent(2, this.errorCode, this.errorText);
            return true;
        }
        switch (this.responseCode) {
            case 0:
            case 1: {
                if (!TextUtils.isEmpty((CharSequence)this.responseBody)) {
                    this.callback.onConfigReceived(this.responseBody, this.responseCode == 1, this.requestId);
                    return false;
                }
                return true;
            }
            case 100:
            case 2: {
                return true;
            }
            case 3:
            case 4:
            case 5: {
                this.callback.onErrorMessage(this.errorMessage);
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * Expects a JSON object with an integer "code". For example, {"code":0,"configuration":{...}}
     * stores and returns the configuration object, {"code":1} reuses the stored configuration, and
     * any other code records only "errorMsg".
     */
    private void parseResponse(final String s) {
        try {
            final JSONObject jsonObject = new JSONObject(s);
            this.responseCode = jsonObject.optInt("code", ConfigFetchTask.CODE_MISSING);
            // optInt returns -1 when the key is absent, so a reply without a code is treated as
            // malformed and gets error code 3.
            if (this.responseCode == ConfigFetchTask.CODE_MISSING) {
                this.errorCode = ConfigFetchTask.CODE_REJECTED;
                DeviceInfo.debug(ConfigFetchTask.TAG, this.errorText = String.format(Locale.US, "[%d]No \"code\" found in response", ConfigFetchTask.instanceCount));
                return;
            }
            if (this.responseCode == ConfigFetchTask.CODE_OK) {
                final JSONObject optJSONObject = jsonObject.optJSONObject("configuration");
                // Without a configuration object, responseBody stays empty because run cleared it
                // before parsing, so run retries rather than delivering.
                if (optJSONObject == null) {
                    DeviceInfo.debug(ConfigFetchTask.TAG, "No \"configuration\" found in response");
                    return;
                }
                // The object is serialized again and saved together with its contentMD5, or with
                // an empty string when that key is absent.
                final String optString = optJSONObject.optString("contentMD5", "");
                this.responseBody = optJSONObject.toString();
                this.configStore.saveConfiguration(optString, this.responseBody);
                DeviceInfo.debugFormat(ConfigFetchTask.TAG, "Auth succeed, contentMD5=%s", optString);
            }
            else if (this.responseCode == ConfigFetchTask.CODE_CACHED) {
                // Code 1 reuses the configuration saved earlier. If nothing is stored,
                // cachedConfig is cleared both in memory and in the store, and run then retries
                // because the body is empty.
                this.responseBody = this.configStore.getStoredConfiguration("");
                final Object[] cacheArgs = { this.responseBody };
                if (TextUtils.isEmpty((CharSequence)this.responseBody)) {
                    this.configStore.setCachedConfig(this.cachedConfig = "");
                }
            }
            else {
                // Other codes carry only a message, which run forwards through onErrorMessage when
                // the code is 3, 4 or 5.
                this.errorMessage = jsonObject.optString("errorMsg", "");
                final Object[] errorArgs = { this.responseCode, this.errorMessage };
            }
        }
        catch (JSONException ex) {
            // Malformed JSON gets the same error code as a missing "code", so run logs it and
            // retries.
            this.errorCode = ConfigFetchTask.CODE_REJECTED;
            DeviceInfo.errorWithThrowable(ConfigFetchTask.TAG, "Auth json exception", ex);
            this.errorText = String.format(Locale.US, "[%d]Auth json exception:%s", ConfigFetchTask.instanceCount, ex.getMessage());
        }
    }
    
    /**
     * Only sets the flag that isCancelled reports.
     */
    final void cancel() {
        this.cancelled = true;
    }
    
    final boolean isCancelled() {
        return this.cancelled;
    }
    
    /**
     * Returns the raw server reply for one attempt. A null or empty result counts as a failed
     * attempt and leads to a retry.
     */
    protected abstract String readResponse();
    
    final void setCallback(final ConfigCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        // retryCount counts finished attempts. With the limit of 3 below, at most three requests
        // are sent and at most two one-second pauses are taken.
        this.retryCount = 0;
        this.cachedConfig = this.configStore.getCachedConfig("");
        final String managerTag = ConfigManager.TAG;
        final Object[] retryArgs = { this.callback.getMaxRetries() };
        while (true) {
            // Each attempt resets the result fields, so values left from an earlier attempt cannot
            // decide this one; responseBody is cleared only when a reply actually arrived.
            this.responseCode = ConfigFetchTask.CODE_MISSING;
            this.errorCode = ConfigFetchTask.CODE_OK;
            this.errorMessage = "";
            final String readResponse = this.readResponse();
            if (!TextUtils.isEmpty((CharSequence)readResponse)) {
                this.responseBody = "";
                this.parseResponse(readResponse);
            }
            else {
                DeviceInfo.debugFormat(ConfigFetchTask.TAG, "getResponse is empty, errorCode=%d", this.errorCode);
            }
            Label_0161: {
                // A nonzero errorCode is reported to the EventMonitor with type 2, and the attempt
                // is then repeated.
                if (this.errorCode != ConfigFetchTask.CODE_OK) {
                    this.reporter.logEvent(2, this.errorCode, this.errorText);
                }
                else {
                    switch (this.responseCode) {
                        case 0:
                        case 1: {
                            // Codes 0 and 1 deliver only when the body is non-empty. The boolean
                            // tells the callback whether the configuration came from the stored
                            // copy (code 1).
                            if (TextUtils.isEmpty((CharSequence)this.responseBody)) {
                                break Label_0161;
                            }
                            this.callback.onConfigReceived(this.responseBody, this.responseCode == ConfigFetchTask.sCodeCachedValue, this.requestId);
                            return;
                        }
                        case 100:
                        case 2: {
                            break Label_0161;
                        }
                        case 3:
                        case 4:
                        case 5: {
                            this.callback.onErrorMessage(this.errorMessage);
                            return;
                        }
                        default: {
                            break Label_0161;
                        }
                    }
                }
            }
            ++this.retryCount;
            // Example: three attempts that each receive code 2 raise retryCount to 1, 2 and then
            // 3; the third increment leaves the loop without sleeping.
            if (this.retryCount >= 3) {
                break;
            }
            DeviceInfo.debugFormat(ConfigFetchTask.TAG, "Auth retry.no: %d", this.retryCount);
            SystemClock.sleep(1000L);
        }
        // Reached only when every attempt failed. onFinished receives the last attempt's
        // errorCode, which is 0 if that attempt failed on its response code rather than on
        // parsing.
        ++ConfigFetchTask.instanceCount;
        this.callback.onFinished(this.errorCode);
    }
}
