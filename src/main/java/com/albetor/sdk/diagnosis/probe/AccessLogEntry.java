/*
 * Parses one tab-separated access log line into typed fields and derives a few flags from them.
 * parse fills the fields in place, so an instance holds the values of the last line given to it.
 * The other methods only read those fields, mainly the via marker letters and the two port
 * numbers.
 */
package com.albetor.sdk.diagnosis.probe;

public final class AccessLogEntry {
    /**
     * Zero-based column positions in the tab-split line; columns not listed, such as 2, 12 and 16
     * to 18, are ignored.
     */
    private static final int INDEX_TIMESTAMP        = 0;
    private static final int INDEX_VIA              = 1;
    private static final int INDEX_HOST             = 3;
    private static final int INDEX_SERVER           = 4;
    private static final int INDEX_STATUS           = 5;
    private static final int INDEX_DNS_COST         = 6;
    private static final int INDEX_CONNECT_COST     = 7;
    private static final int INDEX_SEND_COST        = 8;
    private static final int INDEX_WAIT_COST        = 9;
    private static final int INDEX_READ_COST        = 10;
    private static final int INDEX_SEQUENCE         = 11;
    private static final int INDEX_PROXY_PORT       = 13;
    private static final int INDEX_PORT             = 14;
    private static final int INDEX_PORT_ALT         = 15;
    private static final int INDEX_URL              = 19;
    private static final int INDEX_CLIENT_IP        = 20;
    private static final int INDEX_FLAGS            = 23;
    private static final int INDEX_USER_AGENT       = 30;
    private static final int INDEX_PROXY_INFO       = 33;
    private static final int INDEX_RETRIES          = 34;
    private static final int INDEX_ERROR_TEXT       = 48;
    public long timestamp = 0;
    public String via = "";
    private String host = "";
    public int status = 200;
    public int dnsCost = 0;
    public int connectCost = 0;
    public int retries = 0;
    public int sendCost = 0;
    public int waitCost = 0;
    public int readCost = 0;
    private int sequence = 0;
    private int flags = 0;
    public int port = 0;
    public String url = "";
    public String server = "";
    private String clientIp = "";
    public String errorText = "";
    public String userAgent = "";
    public String proxyInfo = "";
    private String rawLine = "";
    public int proxyPort = 0;
    /**
     * Returns false instead of throwing when the line is null, has 48 or fewer columns, or any
     * column fails to convert; fields set before the failing column keep their new values.
     */
    public final boolean parse(String rawLine) {
        try {
            String[] fields = rawLine.split("\t");
            if (fields == null || fields.length <= INDEX_ERROR_TEXT) {
                return false;
            }

            // The first column is seconds with a fraction, turned into truncated milliseconds:
            // "12.3456" becomes 12345.
            timestamp = (long) (Double.valueOf(fields[INDEX_TIMESTAMP]) * 1000);
            via = fields[INDEX_VIA];
            host = unquote(fields[INDEX_HOST]);
            status = Integer.valueOf(fields[INDEX_STATUS]);
            url = unquote(fields[INDEX_URL]);
            clientIp = unquote(fields[INDEX_CLIENT_IP]);
            errorText = unquote(fields[INDEX_ERROR_TEXT]);
            proxyInfo = unquote(fields[INDEX_PROXY_INFO]);
            server = unquote(fields[INDEX_SERVER]);
            userAgent = unquote(fields[INDEX_USER_AGENT]);

            // Each numeric column must be a plain decimal int; an empty or non-numeric value
            // throws NumberFormatException, which the catch below turns into false.
            dnsCost = parseInt(fields[INDEX_DNS_COST]);
            connectCost = parseInt(fields[INDEX_CONNECT_COST]);
            retries = parseInt(fields[INDEX_RETRIES]);
            sendCost = parseInt(fields[INDEX_SEND_COST]);
            waitCost = parseInt(fields[INDEX_WAIT_COST]);
            readCost = parseInt(fields[INDEX_READ_COST]);
            sequence = parseInt(fields[INDEX_SEQUENCE]);
            flags = parseInt(fields[INDEX_FLAGS]);

            proxyPort = parseInt(fields[INDEX_PROXY_PORT]);
            // For example, columns 14 and 15 holding 80 and 0 give port 80, while 80 and 8080 give
            // 8080.
            int orign = parseInt(fields[INDEX_PORT]);
            int altOrign = parseInt(fields[INDEX_PORT_ALT]);

            // the alternate port wins when it is set
            port = (altOrign <= 0)? orign : altOrign;
            // Stored only after every column has converted.
            this.rawLine = rawLine;
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Strips one pair of surrounding double quotes and leaves inner quotes alone; a field made of
     * a single quote character passes both checks and makes substring(1, 0) throw, which parse
     * turns into false.
     */
    private static String unquote(String str) {
        if (str.startsWith("\"") && str.endsWith("\"")) {
            return str.substring(1, str.length()-1);
        }
        return str;
    }

    private static int parseInt(String str) {
        return Integer.valueOf(str);
    }

    /**
     * The five costs are summed as int and only then widened to long.
     */
    private long totalCost() {
        return dnsCost + connectCost + sendCost + waitCost + readCost;
    }

    private boolean hasSecureFlag() {
        return via.contains("S") || via.contains("s");
    }

    public final boolean isViaProxy() {
        return via.contains("P") || via.contains("p");
    }

    /**
     * Both ports default to 0, so an unparsed entry reports no change, and a negative port on
     * either side also reports none.
     */
    public final boolean hasPortChange() {
        return proxyPort >= 0 && port >= 0 && proxyPort != port;
    }
}
