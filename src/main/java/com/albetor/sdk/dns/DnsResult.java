/*
 * Holds the DNS records from one lookup, keyed by name. Callers can get a record's IPs as one
 * semicolon-joined string, or its alias. After invalidate clears the valid flag, IP lookups return
 * an empty string.
 */
package com.albetor.sdk.dns;

import java.util.List;
import java.util.Map;

public class DnsResult {
    final String domain;
    final Map<String, DnsRecord> records;
    public final int errorCode;
    /**
     * This is set true on construction and cleared by invalidate. Nothing here sets it back to
     * true.
     */
    private boolean valid;

    DnsResult(int errorCode, String domain,
              Map<String, DnsRecord> records) {
        this.errorCode = errorCode;
        this.domain = domain;
        this.records = records;
        this.valid = true;
    }

    /**
     * This returns empty both after invalidation and when the alias has no record. A record with
     * no IPs also gives empty, so callers cannot tell these cases apart.
     */
    public final String getJoinedIps(String alias) {
        if (!valid) return "";
        DnsRecord dnsRecord = records.get(alias);
        return dnsRecord != null ? dnsRecord.joinIps() : "";
    }

    /**
     * Unlike getJoinedIps, this ignores the valid flag, so aliases stay readable after invalidate.
     */
    public final String getAlias(String hostName) {
        DnsRecord dnsRecord = records.get(hostName);
        return dnsRecord != null ? dnsRecord.alias : "";
    }

    final void invalidate(boolean force) {
        valid = false;
    }

    public final static class DnsRecord {
        public final String hostName;
        final List<String> ips;
        final String name;
        public String alias;

        DnsRecord(String hostName, String name,
                  String alias, List<String> ips) {
            this.hostName = hostName;
            this.ips = ips;
            this.name = name;
            this.alias = alias;
        }

        /**
         * A semicolon follows every IP, including the last: ips a and b give "a;b;", and an empty
         * list gives an empty string.
         */
        public final String joinIps() {
            StringBuilder sb = new StringBuilder();
            int len = this.ips.size();
            for (int i = 0; i < len; ++i) {
                sb.append(this.ips.get(i));
                sb.append(";");
            }
            return sb.toString();
        }
    }
}
