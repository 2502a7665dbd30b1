package com.albetor.sdk.ping.evaluate;

import android.util.SparseArray;

/**
 * The text of each finding PingEvaluator can report; %s stands for a host.
 */
final class MessageTemplates {
    private static final SparseArray<String> TEMPLATES = new SparseArray<String>();

    static {
        TEMPLATES.put(3000, "Some of the reference hosts did not answer: the network is unreliable.");
        TEMPLATES.put(3001, "None of the reference hosts answered: the network seems to be down.");
        TEMPLATES.put(3002, "Most reference hosts answer with heavy packet loss: the network is unstable.");
        TEMPLATES.put(3003, "The reference hosts answer slowly for this kind of network: the network is slow.");
        TEMPLATES.put(4000, "%s loses some packets.");
        TEMPLATES.put(4001, "%s does not answer; %s may be unreachable from this network.");
        TEMPLATES.put(4002, "The connection to %s is unstable.");
        TEMPLATES.put(4003, "%s answers slowly.");
        TEMPLATES.put(5000, "The proxy node %s loses packets.");
        TEMPLATES.put(5001, "The connection to the proxy node %s is unstable.");
        TEMPLATES.put(5002, "The proxy node %s answers slowly.");
    }

    private MessageTemplates() {
    }

    static String get(int code) {
        String template = TEMPLATES.get(code);
        return template != null ? template : "Finding " + code + ".";
    }

    /**
     * Every code that has a text.
     */
    static int[] codes() {
        int[] codes = new int[TEMPLATES.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = TEMPLATES.keyAt(i);
        }
        return codes;
    }
}
