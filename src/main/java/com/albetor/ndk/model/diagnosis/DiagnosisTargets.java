package com.albetor.ndk.model.diagnosis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a diagnosis probes: the URLs it downloads (domains) and the hosts it pings.
 */
public class DiagnosisTargets {
    public final List<String> domains;
    public final List<String> pingHosts;

    public DiagnosisTargets(List<String> pingHosts, List<String> domains) {
        this.pingHosts = pingHosts == null ? Collections.<String>emptyList() : new ArrayList<String>(pingHosts);
        this.domains = domains == null ? Collections.<String>emptyList() : new ArrayList<String>(domains);
    }

    /**
     * Usable when there is at least one URL to probe.
     */
    public boolean isValid() {
        return !domains.isEmpty();
    }
}
