/*
 * Holds an immutable host and IP pair; with a private constructor and accessors, only this class
 * can build or read one.
 */
package com.albetor.sdk.diagnose;

import android.text.TextUtils;

public final class HostIpPair
{
  private final String host;
  private final String ip;
  
  private HostIpPair(String host, String ip)
  {
    this.host = host;
    this.ip = ip;
  }
  
  private String getIp()
  {
    return this.ip;
  }
  
  private String getHost()
  {
    return this.host;
  }
  
  private boolean isValid()
  {
    return (!TextUtils.isEmpty(this.host)) && (!TextUtils.isEmpty(this.ip));
  }
  
  public final String toString()
  {
    return "host=" + (this.host == null ? "" : this.host) + "ip=" + (this.ip == null ? "" : this.ip);
  }
}
