/*
 * Holds an immutable set of diagnosis settings, built through a mutable nested Builder: network
 * type, target host, TCP and UDP ports, ping and trace counts, hop limit, concurrency, proxy and
 * verbose flags and an extra string. The Builder starts from fixed defaults, and each setter
 * overwrites one field. build() copies every field into the final public fields of a new
 * ProxyConfig, so later setter calls on the same Builder do not change configs already built.
 */
package com.albetor.sdk.config2;

import com.albetor.sdk.service.MaaServiceHolder;

public final class ProxyConfig {

    public static final class Builder {
        private int tcpPort;
        private int udpPort;
        /**
         * The network type has no setter, so it is fixed by the Builder constructor.
         */
        private final int netType;
        private int pingCount;
        private String host;
        private int traceCount;
        private int maxHops;
        private boolean viaProxy;
        private int concurrency;
        private boolean verbose;
        private String extra;

        public Builder(final int netType) {
            this.pingCount = 3;
            this.traceCount = 2;
            this.maxHops = 4;
            this.concurrency = 1;
            this.host = "diagnosis.example";
            this.extra = "";
            this.tcpPort = 6480;
            this.udpPort = 6443;
            this.viaProxy = false;
            // The verbose default is read from the shared service config each time a Builder is
            // created, so that holder must already have a config at that point.
            this.verbose = MaaServiceHolder.getInstance().getConfig().verboseDiagnosis;
            this.netType = netType;
        }

        public final void setHost(final String host) {
            this.host = host;
        }

        public final void setPingCount(final int pingCount) {
            this.pingCount = pingCount;
        }

        public final void setTraceCount(final int traceCount) {
            this.traceCount = traceCount;
        }

        public final void setTcpPort(final int n) {
            this.tcpPort = n;
        }

        public final void setMaxHops(final int maxHops) {
            this.maxHops = maxHops;
        }

        public final void setUdpPort(final int udpPort) {
            this.udpPort = udpPort;
        }

        public final void setViaProxy(final boolean viaProxy) {
            this.viaProxy = viaProxy;
        }

        public final void setConcurrency(final int concurrency) {
            this.concurrency = concurrency;
        }

        public final void setVerbose(final boolean verbose) {
            this.verbose = verbose;
        }

        public final void setExtra(final String extra) {
            this.extra = extra;
        }

        /**
         * Each call returns a new snapshot, so one Builder can produce several configs that differ
         * only in fields changed between calls.
         */
        public final ProxyConfig build() {
            return new ProxyConfig(this);
        }
    }

    public final int netType;
    public final int pingCount;
    public final int traceCount;
    public final String host;
    public final int maxHops;
    public final int tcpPort;
    public final int udpPort;
    public final boolean viaProxy;
    public final int concurrency;
    public final boolean verbose;
    public final String extra;

    /**
     * Gives a config with only the network type chosen and every other field at its default. For
     * example, new ProxyConfig(t) has pingCount 3, traceCount 2, maxHops 4, concurrency 1, ports
     * 6480 and 6443, and viaProxy false.
     */
    public ProxyConfig(final int netType) {
        this(new Builder(netType));
    }

    private ProxyConfig(final Builder builder) {
        this.netType = builder.netType;
        this.pingCount = builder.pingCount;
        this.host = builder.host;
        this.traceCount = builder.traceCount;
        this.tcpPort = builder.tcpPort;
        this.maxHops = builder.maxHops;
        this.udpPort = builder.udpPort;
        this.concurrency = builder.concurrency;
        this.viaProxy = builder.viaProxy;
        this.verbose = builder.verbose;
        this.extra = builder.extra;
    }
}
