package com.albetor.sdk.ping.evaluate;

import java.util.ArrayList;
import java.util.List;

/**
 * Which findings the evaluation may report: by default every finding that has a text.
 */
public final class PingConfig {
    private final List<Integer> codes = new ArrayList<Integer>();

    public PingConfig() {
        for (int code : MessageTemplates.codes()) {
            codes.add(code);
        }
    }

    public List<Integer> getCodes() {
        return codes;
    }
}
