/*
 * Declares an empty package-private final class with no members.
 */
package com.albetor.sdk.service;

final class ServiceMarker {
}
