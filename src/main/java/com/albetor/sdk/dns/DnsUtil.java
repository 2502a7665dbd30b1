/*
 * Declares an empty package-private final class with no members.
 */
package com.albetor.sdk.dns;

final class DnsUtil {
}
