/*
 * Turns a RawTimingRecord into page-load durations and writes them as one tab-separated line.
 * fromRecord parses the raw timing JSON and subtracts pairs of timestamps through the private
 * chained setters. MonitorDispatcher then sets errorCode, pageStart and pageUrl directly, which is
 * why those three fields are package-visible. toString gives the form that both the log file and
 * the upload buffer store.
 */
package com.zalsario.sdk.monitor;

import com.albetor.sdk.reflect.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the performance time fragment of webview load.
 */
public final class TimingRecord {

    private static final String LOG_TAG = "WebMonitorData";

    /**
     * Set by MonitorDispatcher, but joinFields does not write it.
     */
    String pageUrl = "";

    private String pageName = "";

    /**
     * fromRecord changes this only for raw records with a nonzero errorCode, so -1 remains
     * otherwise until MonitorDispatcher sets it.
     */
    int errorCode = -1;

    long pageStart = 0;

    private long totalLoadTime = 0;

    private long afterLoadDelay = 0;

    private long domInteractiveTime = 0;

    private long beforeLoadDelay = 0;

    private long requestDelay = 0;

    private long dnsTime = 0;

    private long responseDelay = 0;

    private long responseTime = 0;

    private long connectTime = 0;

    private long sslTime = 0;

    private long totalNetTime = 0;

    private long domProcessTime = 0;

    private long onloadTime = 0;

    private String extraInfo = "";

    private TimingRecord() {}

    // Cascading builder for the performance attributes.

    private TimingRecord errorCode(int _errorCode) {
        errorCode = _errorCode;
        return this;
    }

    private TimingRecord pageName(String _pageName) {
        pageName = _pageName;
        return this;
    }

    private TimingRecord pageStart(long timestamp) {
        pageStart = timestamp;
        return this;
    }

    private TimingRecord totalLoadTime(long _totalLoadTime) {
        totalLoadTime = _totalLoadTime;
        return this;
    }

    private TimingRecord afterLoadDelay(long _afterLoadDelay) {
        afterLoadDelay = _afterLoadDelay;
        return this;
    }

    private TimingRecord domInteractiveTime(long _domInteractiveTime) {
        domInteractiveTime = _domInteractiveTime;
        return this;
    }

    private TimingRecord beforeLoadDelay(long _beforeLoadDelay) {
        beforeLoadDelay = _beforeLoadDelay;
        return this;
    }

    private TimingRecord requestDelay(long _requestDelay) {
        requestDelay = _requestDelay;
        return this;
    }

    private TimingRecord dnsTime(long _dnsTime) {
        dnsTime = _dnsTime;
        return this;
    }

    private TimingRecord responseDelay(long _responseDelay) {
        responseDelay = _responseDelay;
        return this;
    }

    private TimingRecord responseTime(long _responseTime) {
        responseTime = _responseTime;
        return this;
    }

    private TimingRecord connectTime(long _connectTime) {
        connectTime = _connectTime;
        return this;
    }

    private TimingRecord sslTime(long _sslTime) {
        sslTime = _sslTime;
        return this;
    }

    private TimingRecord totalNetTime(long _totalNetTime) {
        totalNetTime = _totalNetTime;
        return this;
    }

    private TimingRecord domProcessTime(long _domProcessTime) {
        domProcessTime = _domProcessTime;
        return this;
    }

    private TimingRecord onloadTime(long _onloadTime) {
        onloadTime = _onloadTime;
        return this;
    }

    private TimingRecord extraInfo(String _extraInfo) {
        extraInfo = _extraInfo;
        return this;
    }

    /**
     * Emits 17 values in a fixed order, with sep after each but the last; pageName and extraInfo
     * are wrapped in double quotes.
     */
    private static String joinFields(TimingRecord record, String sep) {
        String data = "";
        data += record.pageStart + sep;
        data += "\"" + record.pageName + "\"" + sep;
        data += record.errorCode + sep;
        data += record.totalLoadTime + sep;
        data += record.afterLoadDelay + sep;
        data += record.domInteractiveTime + sep;
        data += record.beforeLoadDelay + sep;
        data += record.requestDelay + sep;
        data += record.dnsTime + sep;
        data += record.responseDelay + sep;
        data += record.responseTime + sep;
        data += record.connectTime + sep;
        data += record.sslTime + sep;
        data += record.totalNetTime + sep;
        data += record.domProcessTime + sep;
        data += record.onloadTime + sep;
        data += "\"" + record.extraInfo + "\"";
        return data;
    }

    /**
     * Transforms a raw to a formatted record.
     *
     * @param rawRecord The raw record.
     * @return The created record.
     */
    /*package*/ static TimingRecord fromRecord(RawTimingRecord rawRecord) {
        TimingRecord record = new TimingRecord();
        record.pageName(rawRecord.pageName);

        // A nonzero raw errorCode returns at once: the record keeps only pageName and that code,
        // with every duration at 0.
        if (rawRecord.errorCode != 0) {
            return record.errorCode(rawRecord.errorCode);
        }

        long pageStart, domainLookupStart, domainLookupEnd;
        long connectStart, connectEnd, secureConnectionStart;
        long requestStart, responseStart, responseEnd;
        long domInteractive, domContentLoadedEventEnd, pageFinish;

        try {
            // An empty or malformed string, or a missing or non-numeric key, throws JSONException;
            // the catch then returns the record with only pageName set and errorCode still -1.
            JSONObject perf = new JSONObject(rawRecord.rawTiming);
            pageStart = perf.getLong("pageStart");
            domainLookupStart = perf.getLong("domainLookupStart");
            domainLookupEnd = perf.getLong("domainLookupEnd");
            connectStart = perf.getLong("connectStart");
            connectEnd = perf.getLong("connectEnd");
            secureConnectionStart = perf.getLong("secureConnectionStart");
            requestStart = perf.getLong("requestStart");
            responseStart = perf.getLong("responseStart");
            responseEnd = perf.getLong("responseEnd");
            domInteractive = perf.getLong("domInteractive");
            domContentLoadedEventEnd = perf.getLong("domContentLoadedEventEnd");
            pageFinish = perf.getLong("pageFinish");
        } catch (JSONException e) {
            DeviceInfo.errorWithThrowable(LOG_TAG, "parse performance json string error", e);
            return record;
        }

        record.pageStart(pageStart);
        // Durations are offsets between timestamps. The example used below is pageStart 1000,
        // domainLookupStart 1010, domainLookupEnd 1030, connectStart 1030, connectEnd 1080,
        // requestStart 1090, responseStart 1150, responseEnd 1200, domInteractive 1300,
        // domContentLoadedEventEnd 1350 and pageFinish 1500, giving totalLoadTime 500 and
        // domInteractiveTime 300.
        record.totalLoadTime(pageFinish - pageStart);
        // A zero or negative afterLoadTime yields 0 instead of a negative offset; otherwise it is
        // measured from pageStart, so 1600 gives 600.
        long afterLoadDelay = 0 >= rawRecord.afterLoadTime ? 0 : rawRecord.afterLoadTime - pageStart;
        record.afterLoadDelay(afterLoadDelay);
        record.domInteractiveTime(domInteractive - pageStart);
        // Same rule as afterLoadDelay, applied to beforeLoadTime.
        long beforeLoadDelay = 0 >= rawRecord.beforeLoadTime ? 0 : rawRecord.beforeLoadTime - pageStart;
        record.beforeLoadDelay(beforeLoadDelay);

        // Without a secure connection the whole connect span counts as connect time.
        if (secureConnectionStart == 0) {
            // With the example values, connect is 50, requestDelay is 1090 - 1000 - 20 - 50 = 20,
            // and sslTime is 0.
            long connect = connectEnd - connectStart;
            record.requestDelay(requestStart - pageStart - (domainLookupEnd - domainLookupStart) -
                    connect);
            record.sslTime(0).connectTime(connect);
        } else {
            // With secureConnectionStart 1060, the connect span splits into ssl 20 and connect 30,
            // so requestDelay is 1090 - 1000 - 20 - 20 - 30 = 20.
            long ssl = connectEnd - secureConnectionStart;
            long connect = secureConnectionStart - connectStart;
            record.requestDelay(requestStart - pageStart - (domainLookupEnd - domainLookupStart) -
                    ssl - connect);
            record.sslTime(ssl).connectTime(connect);
        }

        // Example: dnsTime 20, responseDelay 60 and responseTime 50; totalNetTime is 1200 - 1010 -
        // (1090 - 1080) = 180, leaving out the gap between connectEnd and requestStart.
        record.dnsTime(domainLookupEnd - domainLookupStart).responseDelay(responseStart - requestStart);
        record.responseTime(responseEnd - responseStart);
        record.totalNetTime(responseEnd - domainLookupStart - (requestStart - connectEnd));
        // Both are measured from responseEnd: domProcessTime 1350 - 1200 = 150 and onloadTime 1500
        // - 1200 = 300.
        record.domProcessTime(domContentLoadedEventEnd - responseEnd).onloadTime(
                pageFinish - responseEnd);
        record.extraInfo(rawRecord.extraInfo);

        return record;
    }

    @Override
    public String toString() {
        // Tab-separated. LogFileStore and RecordUploader each add a newline after this string.
        return joinFields(this, "\t");
    }
}
