/*
 * Pairs an IP string with a domain string; the pair is valid only when neither string is null or
 * empty.
 */
package com.albetor.sdk.diagnose;

import android.text.TextUtils;

public final class AddressPair
{
    private String domain;
    private String ip;
    
    private AddressPair(final String ip, final String domain) {
        this.ip = ip;
        this.domain = domain;
    }
    
    private boolean isValid() {
        return !TextUtils.isEmpty(this.ip) && !TextUtils.isEmpty(this.domain);
    }
}
