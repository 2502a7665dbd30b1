/*
 * Holds permission name strings, in this package's namespace, for processing push messages and for
 * reading and writing the push provider.
 */
package com.synoria.worldlist;

public final class Manifest {
	public static final class permission {
		public static final String PROCESS_PUSH_MSG="com.synoria.worldlist.permission.PROCESS_PUSH_MSG";
		public static final String PUSH_PROVIDER="com.synoria.worldlist.permission.PUSH_PROVIDER";
		public static final String PUSH_WRITE_PROVIDER="com.synoria.worldlist.permission.PUSH_WRITE_PROVIDER";
	}
}
