/*
 * Turns the ping results held in a DiagnosisResult into parallel lists of numeric codes and
 * formatted messages. Work is lazy: the first call to getMessages, getCodes or hasNoIssues runs
 * prepare, which splits the ping nodes into four baseline samples and the extras after them, picks
 * a latency threshold from the network type and subtype, and summarizes the baseline into
 * PingStats. Status checks (3000 codes), per-extra-sample checks (4000 codes) and proxy node
 * checks (5000 codes) then append results in that order. After that first run the lists are
 * returned as built, without re-evaluating.
 */
package com.albetor.sdk.ping.evaluate;

import com.albetor.sdk.diagnose.DiagnosisResult;
import com.albetor.sdk.diagnosis.diagnose.ping.PingEntry;
import com.albetor.sdk.diagnosis.diagnose.ping.PingNode;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.NetworkCodes;
import com.albetor.sdk.reflect.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PingEvaluator {

    private static final String logTag = DeviceInfo.resolveLogTag("");

    private final DiagnosisResult diagnosis;
    private final PingConfig config;
    /**
     * Kept in step with messages: each addMessage appends to both, so the code at index i belongs
     * to the message at index i.
     */
    private final List<Integer> codes = new ArrayList<>(8);
    private final List<String> messages = new ArrayList<>(8);
    private final List<PingNode> samples = new ArrayList<>(4);
    private final List<PingNode> extraSamples = new ArrayList<>();
    private PingStats stats;
    private boolean evaluated = false;
    private boolean skipSamples = false;
    /**
     * Stays -1 when the network has no threshold, which turns off every latency-based check and
     * the flagged state.
     */
    private int threshold = -1;

    public PingEvaluator(DiagnosisResult diagnosis,PingConfig config) {
        this.diagnosis = diagnosis;
        this.config = config;
    }

    public final boolean hasNoIssues() {
        return getMessages().isEmpty();
    }

    public final List<String> getMessages() {
        evaluate();
        return messages;
    }

    public final List<Integer> getCodes() {
        evaluate();
        return codes;
    }

    /**
     * The order matters: prepare sets stats and threshold, which every later step reads, and
     * evaluateStatus sets skipSamples before evaluateSamples checks it.
     */
    private void evaluate() {
        if (evaluated) {
            return;
        }
        prepare();
        evaluateStatus();
        evaluateSamples();
        evaluateNodes();

        evaluated = true;
    }

    /**
     * True if any configured code lies in the range 3000 to 3999; an empty list gives false.
     */
    private boolean hasSpecialCode() {
        List<Integer> codes = config.getCodes();

        for (int code : codes) {
            if (3000 <= code && code < 4000) {
                return true;
            }
        }

        return false;
    }

    /**
     * If the baseline has at most one error, a status from 1 to 99 gives 4000 and a status of 100
     * gives 4001. A status-0 node slower than 1.5 times the threshold gives 4003 when there were
     * no baseline errors and stats are not flagged. For example, with a threshold of 200 the limit
     * is latency over 300. Otherwise an unstable status-0 node gives 4002.
     */
    private void evaluateSamples() {
        if (skipSamples) {
            return;
        }

        for (PingNode node : extraSamples) {
            if (stats.errorCount <= 1) {
                if (node.status > 0 && node.status < 100) {
                    addMessage(4000, node.host);
                } else if (node.status == 100) {
                    addMessage(4001, node.host, node.host);
                }
            }

            if (stats.errorCount == 0
                    && node.status == 0
                    && threshold != -1
                    && (float) node.latency > (float) (threshold * 1.5)
                    && !stats.flagged) {
                addMessage(4003, node.host);
            } else if (node.status == 0 && isUnstable(node)) {
                addMessage(4002, node.host);
            }
        }
    }

    /**
     * Runs only for diagnoses made via proxy; an empty entry list is logged and yields nothing.
     */
    private void evaluateNodes() {

        if (!diagnosis.viaProxy) {
            DeviceInfo.info(logTag, "execute maa ping node disable");
            return;
        }

        List<PingEntry> nodes = diagnosis.pingEntries;

        if (nodes.isEmpty()) {
            DeviceInfo.info(logTag, "No node ping data found");
            return;
        }

        for (PingEntry entry : nodes) {
            evaluateNode(entry);
        }
    }

    /**
     * Uses the same latency rule as the extra samples, with codes 5002 and 5001. A failed node
     * gives 5000 only when the baseline had no errors. Entries without a node are skipped.
     */
    private void evaluateNode(PingEntry entry) {
        PingNode node = entry.node;

        if (node == null) {
            return;
        }

        if (node.status == 0
                && stats.errorCount == 0
                && !stats.flagged
                && threshold != -1
                && (float) node.latency > (float) (threshold * 1.5)) {
            addMessage(5002, node.host);
        } else if (node.status == 0 && isUnstable(node)) {
            addMessage(5001, node.host);
        } else if (stats.errorCount == 0 && node.status > 0) {
            addMessage(5000, node.host);
        }
    }

    private void evaluateStatus() {
        // Two or three failed baseline samples give 3000.
        if (stats.errorCount == 2 || stats.errorCount == 3) {
            addMessage(3000);
        }
        Object[] arg ={ hasSpecialCode()};
        // All four samples at status 100 give 3001, but only when a 3000-range code is configured.
        if (stats.fullLossCount == 4 && hasSpecialCode()) {
            addMessage(3001);
        }

        // With a clean baseline, flagged gives 3003 and also turns off the per-sample checks;
        // otherwise 3 or 4 unstable samples give 3002.
        if (stats.errorCount == 0) {
            if (stats.flagged) {
                addMessage(3003);
            } else if (3 == stats.unstableCount || 4 == stats.unstableCount) {
                addMessage(3002);
            }
            skipSamples = stats.flagged;
        }
    }

    private void prepare() {
        int i = 0;

        // The first four results form the baseline sample set; the rest are checked one by one.
        for (PingNode node : diagnosis.pingNodes) {
            if (i < 4) {
                samples.add(node);
            } else {
                extraSamples.add(node);
            }

            i++;
        }

        int networkState = NetworkType.typeFromName(diagnosis.network);
        int networkSubtype = NetworkCodes.typeCode(diagnosis.connectionInfo);
        // The type comes from the network name and the subtype from the connection info; both also
        // feed PingStats.
        threshold = getThreshold(networkState, networkSubtype);
        stats = PingStats.summarize(samples, threshold, networkState, networkSubtype);
    }

    /**
     * A round trip strictly between 0 and 150 is never unstable; otherwise a loss rate above 50
     * is. For example, rtt 200 with loss 60 counts as unstable.
     */
    static boolean isUnstable(PingNode node) {

        if (node.rtt > 0 && node.rtt < 150) {
            return false;
        }
        return node.getLossRate() > 50.0F;
    }

    private void addMessage(int code, Object... data) {
        // The template is chosen by code and formatted with the US locale.
        String message = String.format(Locale.US, MessageTemplates.get(code), data);
        codes.add(code);
        messages.add(message);
    }

    /**
     * Type 2 gives 500. Type 3 gives 300 with subtype 0 and 200 with subtype 1 or 2. Types 4 and 1
     * give 150. Anything else, including type 3 with another subtype, gives -1.
     */
    private static int getThreshold(int networkState, int networkSubtype) {
        if (2 == networkState) {
            return 500;
        } else if (0 == networkSubtype && 3 == networkState) {
            return 300;
        } else if ((1 == networkSubtype || 2 == networkSubtype) && 3 == networkState) {
            return 200;
        } else if (4 == networkState) {
            return 150;
        } else {
            return 1 == networkState ? 150 : -1;
        }
    }

    /**
     * True only when 3 or 4 samples were slow and the network matches one of the cases in
     * getThreshold that yield a real threshold.
     */
    @SuppressWarnings("RedundantIfStatement")
    private static boolean isAcceptableCombination(int networkState, int networkSubtype, int slowCount) {
        if (2 == networkState && (3 == slowCount || 4 == slowCount)) {
            return true;
        } else if (0 == networkSubtype && 3 == networkState && (3 == slowCount || 4 == slowCount)) {
            return true;
        } else if ((1 == networkSubtype || 2 == networkSubtype) && 3 == networkState && (3 == slowCount || 4 == slowCount)) {
            return true;
        } else if (4 == networkState && (3 == slowCount || 4 == slowCount)) {
            return true;
        } else if (1 == networkState && (3 == slowCount || 4 == slowCount)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Immutable tallies over the four baseline samples.
     */
    static final class PingStats {
        final int errorCount;
        final int unstableCount;
        final int fullLossCount;
        /**
         * Set when 3 or 4 samples exceed the threshold on a network that has one.
         */
        final boolean flagged;

        /**
         * The argument order differs from the field order: fullLossCount comes second.
         */
        private PingStats(int errorCount, int fullLossCount, int unstableCount, boolean flagged) {
            this.errorCount = errorCount;
            this.unstableCount = unstableCount;
            this.fullLossCount = fullLossCount;
            this.flagged = flagged;
        }

        /**
         * One node can count in several tallies; a status of 100 counts both as an error and as a
         * full loss.
         */
        public static PingStats summarize(List<PingNode> samples, int threshold, int networkState, int networkSubtype) {
            int errorCount = 0;
            int slowCount = 0;
            int unstableCount = 0;
            int fullLossCount = 0;

            for (PingNode node : samples) {
                if (node.status > 0) {
                    errorCount++;
                }

                if (isUnstable(node)) {
                    unstableCount++;
                }

                if (node.status == 100) {
                    fullLossCount++;
                }

                // Latency must be strictly above the threshold; a threshold of -1 counts nothing
                // as slow.
                if (threshold != -1 && node.latency > threshold) {
                    slowCount++;
                }
            }

            boolean flagged = false;
            if (threshold != -1) {
                flagged = isAcceptableCombination(networkState, networkSubtype, slowCount);
            }

            return new PingStats(errorCount, fullLossCount, unstableCount, flagged);
        }
    }
}
