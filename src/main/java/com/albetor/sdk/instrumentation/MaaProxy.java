/*
 * Pairs a java.net.Proxy with a handshake flag, and only code in this package can construct one.
 * toString prints the proxy, or "null" when there is none, then ",handshake=" and the flag.
 */
package com.albetor.sdk.instrumentation;

import java.net.Proxy;

public class MaaProxy {
  public final Proxy proxy;
  final boolean handshake;

  MaaProxy(Proxy proxy, boolean handshake) {
    this.proxy = proxy;
    this.handshake = handshake;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(proxy != null ? proxy.toString() : "null");

    builder.append(",").append("handshake=").append(handshake);

    return builder.toString();
  }
}
