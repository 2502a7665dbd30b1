/*
 * Empty package-private final class with no members.
 */
package com.albetor.sdk.reflect;

final class Helpers {
}
