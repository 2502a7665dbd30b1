/*
 * Holds one private static flag and exposes no methods.
 */
package com.albetor.sdk.reflect;

public final class FeatureFlags {
	private static boolean enabled;
}
