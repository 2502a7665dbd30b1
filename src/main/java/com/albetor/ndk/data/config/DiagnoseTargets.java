package com.albetor.ndk.data.config;

import com.albetor.ndk.model.diagnosis.DiagnosisTargets;

import java.util.List;

/**
 * The targets of the manual diagnosis, as the configuration names them: bare hosts to ping and
 * the https URLs to probe.
 */
public final class DiagnoseTargets extends DiagnosisTargets {
    public DiagnoseTargets(List<String> hosts, List<String> urls) {
        super(hosts, urls);
    }
}
