/*
 * Immutable carrier of one page load's raw timing JSON text, page name, extra info and before- and
 * after-load timestamps, which TimingRecord.fromRecord turns into durations.
 */
package com.zalsario.sdk.monitor;

/*package*/ final class RawTimingRecord {

    final int errorCode;

    final String rawTiming;

    final String pageName;

    final long beforeLoadTime;

    final String extraInfo;

    final long afterLoadTime;

    RawTimingRecord(String rawTiming, String pageName, long beforeLoadTime, long afterLoadTime, String extraInfo) {
        // Records built here carry errorCode 0, which makes fromRecord parse rawTiming.
        this(0, rawTiming, pageName, beforeLoadTime, afterLoadTime, extraInfo);
    }

    private RawTimingRecord(int errorCode, String rawTiming, String pageName, long beforeLoadTime,
                           long afterLoadTime, String extraInfo) {
        this.errorCode = errorCode;
        this.rawTiming = rawTiming;
        this.pageName = pageName;
        this.beforeLoadTime = beforeLoadTime;
        this.extraInfo = extraInfo;
        this.afterLoadTime = afterLoadTime;
    }

    private RawTimingRecord(int errorCode, String pageName) {
        this(errorCode, "", pageName, 0, 0, "");
    }
}
